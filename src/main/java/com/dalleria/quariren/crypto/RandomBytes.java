package com.dalleria.quariren.crypto;

import java.security.SecureRandom;

/** Random bytes from SecureRandom; the three names are the callers'. */
public final class RandomBytes {
    private final SecureRandom random = new SecureRandom();

    public byte[] randomBytes(int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }

    public byte[] nextBytes(int n) {
        return randomBytes(n);
    }

    public byte[] generate(int n) {
        return randomBytes(n);
    }
}
