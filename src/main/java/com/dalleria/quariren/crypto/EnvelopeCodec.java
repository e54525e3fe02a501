/*
 * Builds and parses a password-protected key envelope made of nested TLV elements read and written
 * through Asn1Codec. On reading, decryptData enters the outer sequence, parseCipher matches the
 * algorithm OID and fills mode, iv and iterations (and on the PBES2 branch also version, keyType
 * and wrappedKey), then decryptPayload picks a BlockCipher call by mode. These fields are shared
 * instance state, so parseCipher must run before decryptPayload on the same object. On writing,
 * buildKeyEnvelope calls encodeHeader, which draws a fresh iv, before encryptKey encrypts with
 * that iv and iterations.
 */
package com.dalleria.quariren.crypto;

/** 봉투(Envelope) 형식의 암호문을 생성하거나 해석한다. */
public class EnvelopeCodec {

    public Asn1Codec coder = new Asn1Codec();

    /**
     * Set by generateSeed when writing and by parseParams when reading; both encryptKey and
     * decryptPayload use it.
     */
    public byte[] iv;
    public int iterations;
    public int mode;

    /**
     * Filled only on the PBES2 branch by parseKeyType; decryptPayload uses it, together with
     * keyType, only when mode is 13.
     */
    public byte[] wrappedKey;
    public int version;
    public int keyType;

    /**
     * Mode 15 is the value parseCipher gives the PBE_SHA1_SEED_CBC OID, and 1024 is the count
     * generateSeed encodes unless the public field is changed first.
     */
    public EnvelopeCodec() {
        mode = 15;
        iterations = 1024;
    }

    public void setMode(int n) {
        mode = n;
    }

    public int getMode() {
        return mode;
    }


    /**
     * The PBE_SHA1_SEED_CBC constant's bytes are copied as they are, ahead of the seed sequence,
     * whatever mode holds, so parseCipher reads such a header back as mode 15.
     */
    public byte[] encodeHeader() throws EnvelopeException {
        byte data[] = KeyFileOids.PBE_SHA1_SEED_CBC;
        byte data1[] = generateSeed();
        byte data2[] = new byte[data.length + data1.length];
        System.arraycopy(data, 0, data2, 0, data.length);
        System.arraycopy(data1, 0, data2, data.length, data1.length);
        return coder.encodeSequence(data2);
    }


    public byte[] buildKeyEnvelope(byte[] rsaKey, byte[] password, byte[] randomNum) throws EnvelopeException {
        byte[] buf;
        byte[] buf2;
        byte[] buf_new;
        try {
            // encodeHeader must come first because it replaces iv, which encryptKey then uses.
            buf = encodeHeader();

            PrivateKeyInfo privateKey = new PrivateKeyInfo();
            buf_new = encryptKey(privateKey.setKey(rsaKey, randomNum), password);

            buf2 = new byte[buf.length + buf_new.length];
            System.arraycopy(buf, 0, buf2, 0, buf.length);
            System.arraycopy(buf_new, 0, buf2, buf.length, buf_new.length);
        } catch (EnvelopeException ex) {
            throw ex;
        }
        return coder.encodeSequence(buf2);

    }


    public byte[] decryptPayload(byte[] keyFile, int offset, byte[] password) throws EnvelopeException {
        int i;
        byte[] bytes = null;

        int nIndex = offset;

        // The payload is the octet string at offset, and its contents are the ciphertext.
        TlvNode tlvNode = coder.decodeOctetString(keyFile, nIndex);
        bytes = tlvNode.value;
        i = tlvNode.headerLength;
        nIndex += i;

        byte[] toDecrypt = bytes;
        // Modes 15 and 4 come from the parseParams branches and need only password, iv and
        // iterations; mode 13 comes from the PBES2 branch and also needs wrappedKey and keyType.
        if (mode == 15 || mode == 4) {
            LogUtil.logDebugTagged(StringLookup.lookup(""), StringTableD.text(""));
            BlockCipher cipher2 = new BlockCipher();
            cipher2.setMode(mode);
            return cipher2.decrypt(toDecrypt, password, iv, iterations);
        } else if (mode == 13) {
            // 래핑된 키와 키 종류로 복호화한다
            LogUtil.logDebugTagged(StringLookup.lookup(""), StringTableD.text(""));
            BlockCipher c = new BlockCipher(wrappedKey);
            c.setMode(keyType);
            return c.decryptWithKey(toDecrypt, password, iv, iterations);
        } else {
            throw new EnvelopeException(StringLookup.lookup(""));
        }
    }

    /**
     * Returns the number of bytes consumed from base; offsets advance by each node's headerLength.
     * A zero from compareRange counts as a match, OIDs are tried in the order PBES2, SEED_CBC,
     * PBE_SHA1_SEED_CBC, and an OID that matches none of them throws.
     */
    public int parseCipher(byte[] buf, int base) throws EnvelopeException {
        int index = base;

        int len = coder.decodeSequence(buf, index).headerLength;
        index += len;

        TlvNode node = coder.decodeOid(buf, index);
        byte oid[] = node.value;
        len = node.headerLength;
        index += len;

        int flag = coder.compareRange(oid, 0, KeyFileOids.PBES2, 2, oid.length);
        if (flag == 0) {

            mode = 13;

            len = parseHeader(buf, index);
            index+=len;

        } else {
            flag = coder.compareRange(oid, 0, KeyFileOids.SEED_CBC, 2, oid.length);

            if (flag == 0) {
                mode = 4;

                len = parseParams(buf, index);
                index+=len;
            } else {
                flag = coder.compareRange(oid, 0, KeyFileOids.PBE_SHA1_SEED_CBC, 2, oid.length);
                if (flag == 0) {
                    mode = 15;

                    len = parseParams(buf, index);
                    index+=len;

                } else {
                    throw new EnvelopeException(StringLookup.lookup(""));
                }
            }
        }

        return index - base;
    }

    /**
     * The result is wrapped as an octet string, the same element decryptPayload later reads as
     * ciphertext.
     */
    public byte[] encryptKey(byte[] data, byte[] password) throws EnvelopeException {
        try {
            BlockCipher c = new BlockCipher();
            data = c.transformKey(data, password, iv, iterations);
            data = coder.encodeOctetString(data);
        } catch (EnvelopeException ex) {
            throw ex;
        }
        return data;
    }

    /**
     * Expects a sequence holding an octet-string iv followed by an integer iteration count,
     * overwrites both fields and returns the bytes consumed.
     */
    public int parseParams(byte[] buf, int off) throws EnvelopeException {
        TlvNode tlvNode;
        int index = off;
        int i = coder.decodeSequence(buf, index).headerLength;
        index += i;
        tlvNode = coder.decodeOctetString(buf, index);
        i = tlvNode.headerLength;
        iv = tlvNode.value;
        index += i;

        tlvNode = coder.decodeInteger(buf, index);
        i = tlvNode.headerLength;
        int n = tlvNode.intValue;
        index += i;

        iterations = n;
        return index - off;
    }

    /**
     * PBES2 parameters are a sequence of the key-derivation part (parseVersion) followed by the
     * cipher part (parseKeyType), read in that fixed order.
     */
    public int parseHeader(byte[] br, int nindex) throws EnvelopeException {

        int i;
        int n = nindex;
        i = coder.decodeSequence(br, n).headerLength;
        n += i;

        i = parseVersion(br, n);
        n += i;

        i = parseKeyType(br, n);
        n += i;

        return n - nindex;
    }

    public byte[] generateSeed() throws EnvelopeException {
        RandomBytes random = new RandomBytes();
        // Each call replaces iv with eight new random bytes, so every envelope gets its own iv.
        iv = random.nextBytes(8);

        byte data[] = coder.encodeOctetString(iv);
        byte data2[] = coder.encodeInteger(iterations);
        byte ret[] = new byte[data.length + data2.length];
        System.arraycopy(data, 0, ret, 0, data.length);
        System.arraycopy(data2, 0, ret, data.length, data2.length);
        return coder.encodeSequence(ret);
    }

    public int parseVersion(byte[] buf, int offset) throws EnvelopeException {

        int index = offset;
        int i = coder.decodeSequence(buf, index).headerLength;
        index += i;

        TlvNode node = coder.decodeOid(buf, index);
        byte oid[] = node.value;
        i = node.headerLength;
        index += i;

        // Only PBKDF2 is accepted; on a match version becomes 12 and the nested parameters set iv
        // and iterations.
        if (0 != coder.compareRange(oid, 0, KeyFileOids.PBKDF2, 2, oid.length)) {
            throw new EnvelopeException(StringTableD.text(""));
        } else {
            version = 12;
            i = parseParams(buf, index);
            index+=i;
        }
        return index - offset;
    }

    public int parseKeyType(byte[] buf, int offset) throws EnvelopeException {

        int index = offset;

        int i = coder.decodeSequence(buf, index).headerLength;
        index += i;

        TlvNode tlvNode = coder.decodeOid(buf, index);
        byte oid[] = tlvNode.value;
        i = tlvNode.headerLength;
        index += i;

        // SEED_CBC gives keyType 4 and PBE_SHA1_SEED_CBC gives 15, the same numbers decryptPayload
        // accepts as modes; the octet string that follows becomes wrappedKey.
        int flag = coder.compareRange(oid, 0, KeyFileOids.SEED_CBC, 2, oid.length);
        if (flag == 0) {
            keyType = 4;
        } else {
            flag = coder.compareRange(oid, 0, KeyFileOids.PBE_SHA1_SEED_CBC, 2, oid.length);
            if (flag == 0) {
                keyType = 15;
            } else {
                throw new EnvelopeException(StringTableD.text(""));
            }
        }

        tlvNode = coder.decodeOctetString(buf, index);
        i = tlvNode.headerLength;
        wrappedKey = tlvNode.value;
        index += i;

        return index - offset;
    }

    public PrivateKeyInfo decryptData(byte[] keyFile, byte[] password) throws EnvelopeException {

        PrivateKeyInfo privateKey = null;
        byte[] data = null;

        int i, n;
        n = 0;
        // Parsing starts at offset 0, so the envelope must begin at the first byte of keyFile.
        i = coder.decodeSequence(keyFile, n).headerLength;
        n += i;

        i = parseCipher(keyFile, n);
        n += i;

        data = decryptPayload(keyFile, n, password);
        // A null payload is logged and turned into a null return instead of an exception.
        if (null != data) {
            privateKey = new PrivateKeyInfo(data);
        } else {
            LogUtil.logDebugTagged(StringTableD.text(""), StringLookup.lookup(""));
            return null;
        }

        if (null == privateKey) {
            LogUtil.logDebugTagged(StringTableD.text(""), StringLookup.lookup(""));
        }

        return privateKey;
    }
}
