package com.dalleria.quariren.crypto;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHPublicKeySpec;

/**
 * Diffie-Hellman (1024-bit group, so the public value fits StorageSession's one-byte length) for the certificate
 * transfer. The agreed secret gives IV, key and MAC key by the same SHA-1 chain as SecureChannel's session keys.
 */
public final class KeyExchange {
    private KeyPair pair;
    private final byte[] iv = new byte[16];
    private final byte[] key = new byte[16];
    /** MAC key of the server's hello. */
    public byte[] signingKey = new byte[20];

    /** A new key pair; returns our public value. */
    public byte[] generate() throws SessionException {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("DH");
            generator.initialize(1024);
            pair = generator.generateKeyPair();
            return unsigned(((DHPublicKey) pair.getPublic()).getY());
        } catch (GeneralSecurityException e) {
            throw new SessionException(e.toString());
        }
    }

    /** Agrees on the secret with the server's public value. */
    public void load(byte[] peer) throws SessionException {
        try {
            DHPublicKey own = (DHPublicKey) pair.getPublic();
            KeyAgreement agreement = KeyAgreement.getInstance("DH");
            agreement.init(pair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("DH").generatePublic(new DHPublicKeySpec(new BigInteger(1, peer),
                    own.getParams().getP(), own.getParams().getG())), true);
            SecureChannel.deriveKeys(agreement.generateSecret(), iv, key, signingKey);
        } catch (GeneralSecurityException e) {
            throw new SessionException(e.toString());
        }
    }

    /** SEED-CBC decryption with the agreed key, padding removed. */
    public byte[] decrypt(byte[] data) throws SessionException {
        byte[] plain = new CbcCipher().decrypt(data, iv, key);
        int pad = plain.length == 0 ? 0 : plain[plain.length - 1] & 0xFF;
        if (pad < 1 || pad > 16) {
            throw new SessionException(-206);
        }
        byte[] out = new byte[plain.length - pad];
        System.arraycopy(plain, 0, out, 0, out.length);
        return out;
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] != 0) {
            return bytes;
        }
        byte[] out = new byte[bytes.length - 1];
        System.arraycopy(bytes, 1, out, 0, out.length);
        return out;
    }
}
