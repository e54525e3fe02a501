package com.dalleria.quariren.crypto;

/** Certificate-policy OIDs that pick SecureText.identifyVersion's usage label; no caller fixes their values, so they stay empty. */
public final class PolicyOids {
    public static final byte[] OID_1 = {};
    public static final byte[] OID_2 = {};
    public static final byte[] OID_3 = {};
    public static final byte[] OID_4 = {};
    public static final byte[] OID_5 = {};
    public static final byte[] OID_6 = {};
    public static final byte[] OID_7 = {};
    public static final byte[] OID_8 = {};
    public static final byte[] OID_9 = {};
    public static final byte[] OID_10 = {};
    public static final byte[] OID_11 = {};
    public static final byte[] OID_12 = {};
    public static final byte[] OID_13 = {};
    public static final byte[] OID_14 = {};
    public static final byte[] OID_15 = {};
}
