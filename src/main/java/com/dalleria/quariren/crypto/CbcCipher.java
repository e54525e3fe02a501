/*
 * Runs SEED in CBC mode through BouncyCastle with no padding, in either direction, on data whose
 * length must already be a multiple of the 16-byte block; encrypt and decrypt only pick the
 * direction for run.
 */
package com.dalleria.quariren.crypto;

import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/** SEED-CBC without padding (the callers pad); the data length is a multiple of 16. */
public final class CbcCipher {

    public byte[] encrypt(byte[] data, byte[] iv, byte[] key) throws EnvelopeException {
        return run(true, data, iv, key);
    }

    public byte[] decrypt(byte[] data, byte[] iv, byte[] key) throws EnvelopeException {
        return run(false, data, iv, key);
    }

    private static byte[] run(boolean encrypt, byte[] data, byte[] iv, byte[] key) throws EnvelopeException {
        // Empty data passes this check and yields an empty array; any other misfit length is
        // rejected with the length as the message.
        if (data.length % 16 != 0) {
            throw new EnvelopeException(Integer.toString(data.length));
        }
        BufferedBlockCipher cipher = new BufferedBlockCipher(CBCBlockCipher.newInstance(new SEEDEngine()));
        cipher.init(encrypt, new ParametersWithIV(new KeyParameter(key), iv));
        byte[] out = new byte[data.length];
        // With whole blocks and no padding, processBytes writes every block out, so no doFinal
        // call follows.
        cipher.processBytes(data, 0, data.length, out, 0);
        return out;
    }
}
