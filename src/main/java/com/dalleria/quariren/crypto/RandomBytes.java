/*
 * Hands out new random byte arrays of the requested length from one shared SecureRandom.
 */
package com.dalleria.quariren.crypto;

import java.security.SecureRandom;

/** Random bytes from SecureRandom. */
public final class RandomBytes {
    private final SecureRandom random = new SecureRandom();

    /**
     * An n of zero gives an empty array, and a negative n throws.
     */
    public byte[] nextBytes(int n) {
        byte[] out = new byte[n];
        random.nextBytes(out);
        return out;
    }
}
