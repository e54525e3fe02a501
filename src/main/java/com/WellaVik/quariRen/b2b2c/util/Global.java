package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import kr.co.zendero.smartoffice.R;

/** Settings shared by the scan screens for one process. */
public final class Global {
    public static boolean debug = false;
    /** Send the result code to the host as a broadcast as well as by setResult. */
    public static boolean useBroadcast = true;
    public static boolean bDualEngine = false;
    public static boolean bShowToast = true;
    public static boolean bShowWarning = true;
    public static boolean checkRootProcess = false;
    /** -1 not set yet, 0 scan in the foreground, 1 scan in the background. */
    public static int bBackgroundScan = -1;
    /** -1 not set yet, 0 no about screen, 1 about screen. */
    public static int bShowAbout = -1;
    /** The banners of the about screen, as StringHolder (link, title, text). */
    public static List mainBtmBanners = new ArrayList();

    /** Shows the short notice of a scan screen message: 5 no scan, 9 and 13 update failed, 12 update check, 14 no network, 15 root check. */
    public static void ToastMessage(Context context, int code) {
        int text;
        switch (code) {
            case 5: text = R.string.quariren_toast_no_scan; break;
            case 9: text = R.string.quariren_toast_update_failed; break;
            case 12: text = R.string.quariren_toast_update_check; break;
            case 13: text = R.string.quariren_toast_engine_failed; break;
            case 14: text = R.string.quariren_toast_no_network; break;
            case 15: text = R.string.quariren_toast_root_check; break;
            default: return;
        }
        boolean warning = code == 9 || code == 13 || code == 14;
        if (warning ? bShowWarning : bShowToast) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
