package com.dalleria.quariren.crypto;

import java.io.IOException;

/** The client side of the certificate transfer handshake. */
public interface Protocol {
    byte[] createHello() throws IOException, SessionException;

    int verify(byte[] response) throws IOException, SessionException;
}
