package com.dalleria.quariren.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** The TCP connection of KSHsmNet and StorageSession. */
public final class ServerConnection {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public ServerConnection(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** StorageSession's form; the company code and document count are the session's own, the connection needs neither. */
    public ServerConnection(String host, int port, String companyCode, int docCount) throws IOException {
        this(host, port);
    }

    /** Fills the buffer or throws EOFException. */
    public void readFully(byte[] buffer) throws IOException {
        in.readFully(buffer);
    }

    public void write(byte[] data) throws IOException {
        out.write(data);
        out.flush();
    }

    public void close() throws CryptoException {
        try {
            socket.close();
        } catch (IOException e) {
            throw new CryptoException(e.toString());
        }
    }
}
