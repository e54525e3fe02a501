/*
 * Error type under CryptoException with no message constructor of its own.
 */
package com.dalleria.quariren.crypto;

public class HsmException extends CryptoException {
    private static final long serialVersionUID = 1L;
}
