package com.dalleria.quariren.crypto;

/** Base of this package's errors; unchecked, because the parsers' throws clauses name one another's subclasses. */
public class CryptoException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    
    public CryptoException(final String s) {
        super(s);
    }
    public CryptoException(final int n) {
        super(Integer.toString(n));
    }
    public CryptoException() {
    }
}
