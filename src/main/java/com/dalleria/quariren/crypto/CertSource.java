package com.dalleria.quariren.crypto;

/** Marks a source of local certificates. */
public interface CertSource {
}
