/*
 * Android helpers for the keypad. They keep a keypad-rearrange flag and three integer index lists
 * in private SharedPreferences, convert between dp and pixels using the screen density, and
 * convert byte arrays to and from hex text. Preference file names, keys and the list separator
 * come from Pbkdf2.decodeString. Integer lists are stored as one separator-terminated string by
 * saveIntListPrefs and parsed back by readIntArrayPrefs.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.quarira.transkey.crypto.Pbkdf2;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class Utils {

    /**
     * Returns true when the key is absent, and also when reading it throws, for example a
     * ClassCastException when the key holds a non-boolean value.
     */
    public static boolean getReArrangeKeypad(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                Pbkdf2.decodeString(""), Context.MODE_PRIVATE);
        try {
            return prefs.getBoolean(Pbkdf2.decodeString(""), true);
        } catch (Exception ex) {
            return true;
        }
    }

    public static void setReArrangeKeypad(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences(
                Pbkdf2.decodeString(""), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Pbkdf2.decodeString(""), value);
        // commit() writes synchronously before returning, and its success flag is ignored.
        editor.commit();
    }

    /**
     * readIntArrayPrefs returns an empty list when nothing is stored, so callers get a non-null,
     * modifiable list.
     */
    public static ArrayList<Integer> loadDummyNumberIndexList(Context context) {
        ArrayList<Integer> list = readIntArrayPrefs(Pbkdf2.decodeString(
                ""), context);

        if (list == null)
            list = new ArrayList<Integer>();

        return list;
    }
    public static ArrayList<Integer> loadDummySymbolIndexList(Context context) {
        ArrayList<Integer> list = readIntArrayPrefs(Pbkdf2.decodeString(
                ""), context);

        if (list == null)
            list = new ArrayList<Integer>();

        return list;
    }

    public static ArrayList<Integer> loadDummyTextIndexList(Context context) {
        ArrayList<Integer> list = readIntArrayPrefs(Pbkdf2.decodeString(
                ""), context);

        if (list == null)
            list = new ArrayList<Integer>();

        return list;
    }

    public static void saveDummyNumberIndexList(Context context, List<Integer> list) {
        saveIntListPrefs(Pbkdf2.decodeString(""), context, list);
    }

    public static void saveDummySymbolIndexList(Context context, List<Integer> list) {
        saveIntListPrefs(Pbkdf2.decodeString(""), context, list);
    }

    public static void saveDummyTextIndexList(Context context, List<Integer> list) {
        saveIntListPrefs(Pbkdf2.decodeString(""), context, list);
    }

    /**
     * Copies src[start..end) into a new array, so start 2 and end 5 give 3 bytes. If end is before
     * start, this throws NegativeArraySizeException; a range outside src makes System.arraycopy
     * throw.
     */
    public static byte[] copyOfRange(byte[] src, int start, int end) {
        final int length = end - start;
        final byte[] dest = new byte[length];
        System.arraycopy(src, start, dest, 0, length);
        return dest;
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi divided by the 160 dpi baseline gives the scale: at 480 dpi, 10 dp becomes 10
        // * 3 = 30 px.
        return dp * (metrics.densityDpi / 160f);
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
        return px / (metrics.densityDpi / 160f);
    }

    // convert a byte array to a hex string
    public static String byteArrayToHex(byte[] a) {
        // Returns null, not an empty string, for null or empty input.
        if (a == null || a.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(a.length * 2);

        for (int i = 0; i < a.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff" instead of
            // the sign-extended "ffffffff". Only the last two characters of the prefixed text are
            // kept for each byte.
            String byteval = Pbkdf2.decodeString("") + Integer.toHexString(
                    0xFF & a[i]);
            sb.append(byteval.substring(byteval.length() - 2));
        }
        return sb.toString();
    }

    // convert a hex string to a byte array
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // An odd trailing character is ignored, so "0aff1" yields {10, -1}. A pair that is not hex
        // makes Integer.parseInt throw NumberFormatException.
        byte[] ba = new byte[hex.length() / 2];
        for (int i = 0; i < ba.length; i++) {
            ba[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return ba;
    }

    public static void saveIntListPrefs(String pref, Context context, List<Integer> list) {
        SharedPreferences prefs = context.getSharedPreferences(Pbkdf2.decodeString(
                ""), Context.MODE_PRIVATE);
        String str = "";
        // Inserting str at index 0 and then appending is the same as appending to str. Each value
        // is therefore followed by the separator, so {3, 7} is stored as 3, separator, 7,
        // separator.
        for (Integer myInt : list) {
            str = new StringBuilder().insert(0, str).append(myInt).append(
                    Pbkdf2.decodeString("")).toString();
        }
        prefs.edit();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(pref, str);
        editor.commit();
    }

    public static ArrayList<Integer> readIntArrayPrefs(String pref, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Pbkdf2.decodeString(
                ""), Context.MODE_PRIVATE);
        // A missing key reads as empty text and yields an empty list. A token that is not an
        // integer makes Integer.parseInt throw NumberFormatException.
        String saved = prefs.getString(pref, "");
        StringTokenizer st = new StringTokenizer(saved, Pbkdf2.decodeString(
                ""));
        ArrayList<Integer> list = new ArrayList<Integer>();
        while (st.hasMoreTokens()) {
            list.add(Integer.parseInt(st.nextToken()));
        }

        return list;
    }

}
