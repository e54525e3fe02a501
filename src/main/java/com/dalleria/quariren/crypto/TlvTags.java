package com.dalleria.quariren.crypto;

/** OIDs (as TLVs) of the X.509 extensions that TlvParser keeps. */
public final class TlvTags {
    /** authorityKeyIdentifier */
    public static final byte[] TAG_CERT = {0x06, 0x03, 0x55, 0x1D, 0x23};
    /** subjectKeyIdentifier */
    public static final byte[] TAG_KEY = {0x06, 0x03, 0x55, 0x1D, 0x0E};
    /** keyUsage */
    public static final byte[] TAG_SIGN = {0x06, 0x03, 0x55, 0x1D, 0x0F};
    /** certificatePolicies, read by DerReader */
    public static final byte[] TAG_SIGNER = {0x06, 0x03, 0x55, 0x1D, 0x20};
    /** subjectAltName */
    public static final byte[] TAG_HASH = {0x06, 0x03, 0x55, 0x1D, 0x11};
    /** extKeyUsage */
    public static final byte[] TAG_EXTRA = {0x06, 0x03, 0x55, 0x1D, 0x25};
    /** cRLDistributionPoints */
    public static final byte[] TAG_NONCE = {0x06, 0x03, 0x55, 0x1D, 0x1F};
    /** authorityInfoAccess */
    public static final byte[] TAG_TAG = {0x06, 0x08, 0x2B, 0x06, 0x01, 0x05, 0x05, 0x07, 0x01, 0x01};
}
