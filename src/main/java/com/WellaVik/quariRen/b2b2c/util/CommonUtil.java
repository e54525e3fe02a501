package com.WellaVik.quariRen.b2b2c.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/** Helpers of the scan screens: run flags, package lookups, device information and uploads. */
public final class CommonUtil {
    public static boolean isRun = false;
    public static boolean isRunFromScanActivity = false;
    public static boolean isRunFromBackgroundScanActivity = false;
    public static boolean isRunFgOrBg = false;
    /** Held while the update checks run, so that the root check does not run beside them. */
    public static ReentrantLock checkRootLock = new ReentrantLock();

    /** Sends the device information to the address that the host gave; nothing when it gave none. */
    public static void sendDeviceInfo(Context context, String address) {
        postText(address, getInfo(context, true));
    }

    /** POSTs text as UTF-8 to an http(s) address; false when the address is not one or the server refuses. */
    static boolean postText(String address, String text) {
        if (address == null || !(address.startsWith("http://") || address.startsWith("https://"))) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(text.getBytes(StandardCharsets.UTF_8));
            out.close();
            return connection.getResponseCode() / 100 == 2;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public static String getLibraryDir(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** The label of an installed package, or null when it is not installed. */
    public static String findRootingAppName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Writes the result list, one map a line, to files/scan_result_PACKAGE.txt; append adds to the file. */
    public static void localMapWritetoFile(Context context, ArrayList list, String packageName, boolean append) {
        File file = new File(context.getFilesDir(), "scan_result_" + packageName + ".txt");
        StringBuilder text = new StringBuilder();
        for (Object item : list) {
            Iterator entries = ((Map) item).entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry entry = (Map.Entry) entries.next();
                text.append(entry.getKey()).append('=').append(entry.getValue());
                text.append(entries.hasNext() ? "\t" : "\n");
            }
        }
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isSystemApp(PackageManager pm, String packageName) {
        try {
            return (pm.getApplicationInfo(packageName, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return false;
        }
    }

    public static CharSequence getAppLable(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager());
    }

    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Whether the app that a banner links to (a package name or a link with id=PACKAGE) is installed. */
    public static boolean isBannerUrlPkgInstalled(Context context, String link) {
        if (link == null) {
            return false;
        }
        String packageName = link;
        if (link.contains(":")) {
            packageName = Uri.parse(link).getQueryParameter("id");
        }
        return packageName != null && findRootingAppName(context, packageName) != null;
    }

    /** The device and app information string: model, Android version, and for the owner the app's package and version. */
    public static String getInfo(Context context, boolean isOwner) {
        StringBuilder info = new StringBuilder();
        info.append("model=").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
        info.append(";android=").append(Build.VERSION.RELEASE).append(";sdk=").append(Build.VERSION.SDK_INT);
        if (isOwner) {
            info.append(";package=").append(context.getPackageName());
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.append(";version=").append(pi.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return info.toString();
    }

    /** getInfo followed by the caller's extra values. */
    public static String getInfo(Context context, boolean isOwner, String[] extras) {
        StringBuilder info = new StringBuilder(getInfo(context, isOwner));
        if (extras != null) {
            for (String extra : extras) {
                info.append(';').append(extra);
            }
        }
        return info.toString();
    }
}
