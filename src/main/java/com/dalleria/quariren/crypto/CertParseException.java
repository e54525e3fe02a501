/*
 * Error raised when certificate data, such as a distinguished name, fails to parse.
 */
package com.dalleria.quariren.crypto;

public class CertParseException extends CryptoException {
    private static final long serialVersionUID = 1L;

    public CertParseException(final String s) {
        super(s);
    }
}
