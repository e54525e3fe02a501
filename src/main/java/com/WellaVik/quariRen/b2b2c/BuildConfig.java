package com.WellaVik.quariRen.b2b2c;

public final class BuildConfig {
    public static final String buildType = "release";
    public static final boolean debugEnabled = false;
    public static final String emptyString = "";
    public static final String emptyText = "";
    public static final String version = "3.6.5";
    public static final int versionCode = 365;

    // Walks the string from the end, XOR-ing characters alternately with 'Q' and '5'.
    public static String decode(String str) {
        char[] cArr = new char[str.length()];
        int length = str.length();
        while (true) {
            length--;
            if (length < 0) {
                return new String(cArr);
            }
            cArr[length] = (char) (str.charAt(length) ^ 'Q');
            length--;
            if (length < 0) {
                return new String(cArr);
            }
            cArr[length] = (char) (str.charAt(length) ^ '5');
        }
    }

    // Decoder of hidden strings: hands its argument back unchanged.
    public static String unscramble(String str) {
        return str;
    }
}
