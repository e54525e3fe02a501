package com.dalleria.quariren.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session layer's codec under SecureChannel and SecureSession. Its hello and the check of the server's answer are
 * the Diffie-Hellman calls of KSNative; how the outer layer wraps a message is not in the tree, so encode and decode
 * pass it on as it is (the inner layer is SEED-CBC and HMAC).
 */
public final class SessionCodec {

    public byte[] encode(byte[] data) {
        return data;
    }

    public byte[] decode(byte[] data) {
        return data;
    }

    /** HMAC-SHA1 of the data. */
    public byte[] mac(byte[] key, byte[] data) throws ProtocolException {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key, "HmacSHA1"));
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new ProtocolException();
        }
    }

    /** The client hello: our Diffie-Hellman public key, or null. */
    public byte[] readBlock() {
        byte[] out = new byte[512];
        int n = KSNative.nativeGetDHPubKey(out);
        if (n <= 0) {
            return null;
        }
        byte[] hello = new byte[n];
        System.arraycopy(out, 0, hello, 0, n);
        return hello;
    }

    /** Agrees on the key with the server's answer; above 0 when it holds. */
    public int check(byte[] answer) {
        return KSNative.nativeGetDHK(new byte[512], answer);
    }
}
