package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;

import kr.co.zendero.smartoffice.R;

/** How many banners the about screen shows, and where the last showing began (kept in preferences). */
public final class BannerCountHelper {
    private static final String PREFS = "quariren_banner";
    private static final String CURRENT_INDEX = "current_index";

    public static int getMaxCount(Context context) {
        return context.getResources().getInteger(R.integer.quariren_banner_max_count);
    }

    public static int getCurrentIndex(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(CURRENT_INDEX, -1);
    }

    public static void setCurrentIndex(Context context, int index) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(CURRENT_INDEX, index).apply();
    }

    /** Decoder of hidden strings: hands its argument back unchanged. */
    public static String decode(String s) {
        return s;
    }

    /** Decoder of hidden strings: hands its argument back unchanged. */
    public static String unscramble(String s) {
        return s;
    }
}
