/*
 * Checks SecureEnvelope's CMS output with the test certificate and the decrypted key. The trailing
 * signature of SignedData verifies against the certificate, the certificate can be left out,
 * EnvelopedData opens only with an intact wrapped key, and each envelope keeps its own key. It
 * also checks DataPacker's length byte.
 */
package com.dalleria.quariren.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.security.KeyPairGenerator;

import org.junit.Test;

/** Jobs 7 to 10: CMS SignedData and EnvelopedData through SecureEnvelope, with the test certificate and key; the VID block. */
public class EnvelopeTest {

    /**
     * Decrypts the test key file with its password on every call and returns the raw key bytes.
     */
    static byte[] rsaKey() throws Exception {
        return new EnvelopeCodec().decryptData(KeyFileTest.keyFile(), "test1234!".getBytes()).getBytes();
    }

    @Test
    public void signedDataCarriesContentCertificateAndValidSignature() throws Exception {
        byte[] cert = CertificateTest.cert();
        byte[] content = "sign me".getBytes();
        byte[] signed = new SecureEnvelope().sealPacket(content, cert, rsaKey());
        // The last 128 bytes are taken as the signature, which is as long as the certificate's
        // 1024-bit modulus.
        byte[] signature = new byte[128];
        System.arraycopy(signed, signed.length - 128, signature, 0, 128);
        // verify answers 0 on a match, and -1 once the content differs.
        assertEquals(0, new BlockTransform().verify(new SecureText(cert).toKeyHolder(), content, signature));
        assertEquals(-1, new BlockTransform().verify(new SecureText(cert).toKeyHolder(), "other".getBytes(), signature));
        assertEquals(1, indexOf(signed, cert));
        SecureEnvelope without = new SecureEnvelope();
        without.disableFlag();
        assertEquals(0, indexOf(without.sealPacket(content, cert, rsaKey()), cert));
    }

    /**
     * Counts every offset where part occurs in full, overlaps included, so it returns a count and
     * not a position.
     */
    private static int indexOf(byte[] data, byte[] part) {
        int found = 0;
        for (int i = 0; i + part.length <= data.length; i++) {
            if (java.util.Arrays.equals(java.util.Arrays.copyOfRange(data, i, i + part.length), part)) found++;
        }
        return found;
    }

    @Test
    public void envelopedDataOpensWithTheRecipientKey() throws Exception {
        byte[] plain = "a secret of more than one block".getBytes();
        byte[] sealed = new SecureEnvelope().buildEnvelopedData(plain, CertificateTest.cert());
        SecureEnvelope opener = new SecureEnvelope();
        opener.loadKeySchedule(rsaKey());
        assertArrayEquals(plain, opener.openEnvelope(sealed));
        sealed[sealed.length - 205] = (byte) 0xFF; // first byte of the RSA-wrapped session key, now above the modulus: fails every time
        try {
            opener.openEnvelope(sealed);
            fail();
        } catch (EnvelopeException expected) {
        }
    }

    @Test
    public void eachEnvelopeOpensWithTheKeyItLoaded() throws Exception {
        byte[] sealed = new SecureEnvelope().buildEnvelopedData("hello".getBytes(), CertificateTest.cert());
        SecureEnvelope opener = new SecureEnvelope();
        opener.loadKeySchedule(rsaKey());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        // A fresh RSA key is loaded into a different envelope. The test fails if that changes the
        // key opener decrypts with.
        new SecureEnvelope().loadKeySchedule(new PrivateKeyInfo(generator.generateKeyPair().getPrivate().getEncoded()).getBytes());
        assertArrayEquals("hello".getBytes(), opener.openEnvelope(sealed));
    }

    @Test
    public void vidBlockTakesTextOfMultiByteCharacters() throws Exception {
        byte[] packed = new DataPacker().pack(new byte[20], new byte[20], "홍길동");
        // The three Hangul characters take 9 bytes (3 each, as in UTF-8), so the byte at offset 42
        // is 9, not 3, and 9 text bytes follow the 43 before them.
        assertEquals(9, packed[42]);
        assertEquals(43 + 9, packed.length);
    }
}
