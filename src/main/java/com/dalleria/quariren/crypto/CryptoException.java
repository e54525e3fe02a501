package com.dalleria.quariren.crypto;

public final class CryptoException extends Exception {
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
