/*
 * Error raised by the cipher and RSA wrappers, carrying the failure text.
 */
package com.dalleria.quariren.crypto;

public class EnvelopeException extends CryptoException {
    private static final long serialVersionUID = 1L;

    public EnvelopeException(final String s) {
        super(s);
    }
}
