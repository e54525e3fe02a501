/*
 * Error raised when the session MAC cannot be computed; it carries no message.
 */
package com.dalleria.quariren.crypto;

public class ProtocolException extends CryptoException {
    private static final long serialVersionUID = 1L;
}
