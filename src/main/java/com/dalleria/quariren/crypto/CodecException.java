/*
 * Error raised when DER decoding of a key structure fails.
 */
package com.dalleria.quariren.crypto;

public class CodecException extends CryptoException {
    private static final long serialVersionUID = 1L;

    public CodecException(final String s) {
        super(s);
    }
}
