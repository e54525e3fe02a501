/*
 * Error type under CryptoException that carries only a message string.
 */
package com.dalleria.quariren.crypto;

public class CertificateParseException extends CryptoException {
    private static final long serialVersionUID = 1L;

    public CertificateParseException(final String s) {
        super(s);
    }
}
