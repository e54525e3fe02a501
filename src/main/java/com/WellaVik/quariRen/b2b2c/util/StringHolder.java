package com.WellaVik.quariRen.b2b2c.util;

/** One banner of the about screen: the link (a package name or an address), its title and its text. */
public final class StringHolder {
    private final String key;
    private final String title;
    private final String value;

    public StringHolder(String key, String title, String value) {
        this.key = key;
        this.title = title;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    /** Decoder of hidden strings: hands its argument back unchanged. */
    public static String decode(String s) {
        return s;
    }
}
