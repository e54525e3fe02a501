/*
 * Holds a mode, 15 by default, and an optional IV. decrypt and transformKey go through run, which
 * derives the key, and for mode 15 the IV, by hashing password and salt repeatedly; decryptWithKey
 * uses PBKDF2 and the constructor's IV. All three end in seed, SEED in CBC mode with Bouncy
 * Castle's default PKCS7 padding. transformKey sets mode 15 on the instance, so a later decrypt
 * uses mode 15 even after setMode(4).
 */
package com.dalleria.quariren.crypto;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.generators.PKCS5S2ParametersGenerator;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * The private-key file's password-based SEED-CBC cipher. Mode 15 (pbeWithSHA1AndSEED-CBC) and mode 4 derive key and IV
 * from PBKDF1-SHA1; PBES2 (decryptWithKey) derives the key with PBKDF2-HMAC-SHA1 and takes the IV given to the constructor.
 */
public final class BlockCipher {
    private static final byte[] MODE_4_IV = "0123456789012345".getBytes();
    private int mode = 15;
    private byte[] iv;

    public BlockCipher() {
    }

    public BlockCipher(byte[] iv) {
        this.iv = iv;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** Decrypts with PBKDF1 key and IV; null when the padding is wrong (wrong password). */
    public byte[] decrypt(byte[] data, byte[] password, byte[] salt, int iterations) throws EnvelopeException {
        return run(false, data, password, salt, iterations);
    }

    /** Decrypts with a PBKDF2 key and the constructor's IV; null when the padding is wrong. */
    public byte[] decryptWithKey(byte[] data, byte[] password, byte[] salt, int iterations) throws EnvelopeException {
        PKCS5S2ParametersGenerator generator = new PKCS5S2ParametersGenerator(new SHA1Digest());
        generator.init(password, salt, iterations);
        // 128 bits gives the 16-byte key that SEED takes; the mode field plays no part here.
        return seed(false, data, ((KeyParameter) generator.generateDerivedParameters(128)).getKey(), iv);
    }

    /** Encrypts in mode 15 with PKCS#5 padding. */
    public byte[] transformKey(byte[] data, byte[] password, byte[] salt, int iterations) throws EnvelopeException {
        mode = 15;
        return run(true, data, password, salt, iterations);
    }

    private byte[] run(boolean encrypt, byte[] data, byte[] password, byte[] salt, int iterations) throws EnvelopeException {
        // Any other mode fails before hashing, with the mode number as the message.
        if (mode != 15 && mode != 4) {
            throw new EnvelopeException(Integer.toString(mode));
        }
        Sha1Digest sha1 = new Sha1Digest();
        // The first hash input is the password bytes followed by the salt bytes, for example 8
        // plus 8 giving 16 bytes.
        byte[] derived = new byte[password.length + salt.length];
        System.arraycopy(password, 0, derived, 0, password.length);
        System.arraycopy(salt, 0, derived, password.length, salt.length);
        // Each round hashes the previous output; with zero iterations the raw password and salt
        // are used, and their total must then reach 16 bytes or the copy below throws.
        for (int i = 0; i < iterations; i++) {
            derived = sha1.digest(derived);
        }
        byte[] key = new byte[16];
        System.arraycopy(derived, 0, key, 0, 16);
        // Mode 4 uses the fixed IV; only mode 15 derives one.
        byte[] cbcIv = MODE_4_IV;
        if (mode == 15) {
            byte[] tail = new byte[4];
            // Bytes 16 to 19 of the final hash are hashed once more, and the first 16 bytes of
            // that hash become the IV.
            System.arraycopy(derived, 16, tail, 0, 4);
            cbcIv = new byte[16];
            System.arraycopy(sha1.digest(tail), 0, cbcIv, 0, 16);
        }
        return seed(encrypt, data, key, cbcIv);
    }

    private static byte[] seed(boolean encrypt, byte[] data, byte[] key, byte[] iv) {
        PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        // getOutputSize is an upper bound, so the output is trimmed below to the bytes actually
        // produced.
        byte[] out = new byte[cipher.getOutputSize(data.length)];
        try {
            int n = cipher.processBytes(data, 0, data.length, out, 0);
            // On decryption doFinal strips the padding: 32 bytes of ciphertext holding 20 bytes of
            // data give n = 20; encrypting those 20 bytes gives 32.
            n += cipher.doFinal(out, n);
            byte[] result = new byte[n];
            System.arraycopy(out, 0, result, 0, n);
            return result;
        } catch (InvalidCipherTextException e) {
            // Only a padding failure is turned into null; other exceptions from the cipher reach
            // the caller.
            return null;
        }
    }
}
