package com.dalleria.quariren.crypto;

/** OIDs (as TLVs) of the private-key file's encryption schemes; EnvelopeCodec's mode number is the last arc. */
public final class KeyFileOids {
    /** pbeWithSHA1AndSEED-CBC, 1.2.410.200004.1.15 */
    public static final byte[] PBE_SHA1_SEED_CBC = {0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x0F};
    /** seedCBC, 1.2.410.200004.1.4 */
    public static final byte[] SEED_CBC = {0x06, 0x08, 0x2A, (byte) 0x83, 0x1A, (byte) 0x8C, (byte) 0x9A, 0x44, 0x01, 0x04};
    /** PBES2, 1.2.840.113549.1.5.13 */
    public static final byte[] PBES2 = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0D};
    /** PBKDF2, 1.2.840.113549.1.5.12 */
    public static final byte[] PBKDF2 = {0x06, 0x09, 0x2A, (byte) 0x86, 0x48, (byte) 0x86, (byte) 0xF7, 0x0D, 0x01, 0x05, 0x0C};
}
