package com.dalleria.quariren.crypto;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/** The TCP connection of KSHsmNet and StorageSession, plus the decoders of hidden strings kept under this name. */
public final class StringTableC {
    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;

    public StringTableC(String host, int port) throws IOException {
        socket = new Socket(host, port);
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    /** StorageSession's form; the company code and document count are the session's own, the connection needs neither. */
    public StringTableC(String host, int port, String companyCode, int docCount) throws IOException {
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

    // The hidden values are not in the tree: each decoder hands its argument back.
    public static String lookup(String s) {
        return s;
    }
    public static String get(String s) {
        return s;
    }
    public static String decode(String s) {
        return s;
    }
    public static String unscramble(String s) {
        return s;
    }
}
