/*
 * Error type under CryptoException holding a message string.
 */
package com.dalleria.quariren.crypto;

public class SecureException extends CryptoException {
    private static final long serialVersionUID = 1L;

    public SecureException(final String s) {
        super(s);
    }
}
