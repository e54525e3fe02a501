package com.dalleria.quariren.crypto;

/** A certificate found in the local store: the file read and the directory it lies in. */
public final class CertEntry {
    private final byte[] data;
    private final String path;

    public CertEntry(byte[] data, String path) {
        this.data = data;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /** Whether the entry is kept out of the count; nothing in the tree hides one. */
    public boolean isHidden() {
        return false;
    }
}
