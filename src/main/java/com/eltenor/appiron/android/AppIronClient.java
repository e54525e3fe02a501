/*
 * Runs an app authentication check through native code and turns its coded reply into a result or
 * an exception. A single shared instance is created lazily by the nested holder class, and the
 * class's static initializer loads the two native libraries before any native method can run.
 * authenticateApp checks the calling thread and its arguments, then passes the application
 * context, package name, a "name-code" version string and an HttpClient to a native call. That
 * call returns a string that starts with a four-digit code. A zero code makes two more native
 * calls that supply the session id and token; any other code raises AppIronException.
 */
package com.eltenor.appiron.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.IOException;
import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

public class AppIronClient {

    /**
     * Private, so the holder's INSTANCE is the only instance.
     */
    private AppIronClient() {
        // Do nothing
    }

    /**
     * Holder is initialized on first use, and the JVM runs its static initializer once, so every
     * caller gets the same object without extra locking.
     */
    public static AppIronClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Its return value starts with a four-character decimal code, and any text after those
     * characters is detail that authenticateApp appends to the message.
     */
    private native String IiiiiIIiiI(Context context, String hostAppName, String hostAppVersion, HttpClient httpClient);

    private native String iiIIiiIIIi();

    private native String IiiiIiiIII();

    public synchronized AppIronResult authenticateApp(Context context, String inpectServerUrl) throws IOException, AppIronException {
        // Uses 5000 ms connect and read timeouts and null trust managers, then delegates to the
        // full overload.
        return authenticateApp(context, inpectServerUrl, 5 * 1000, 5 * 1000, null);
    }

    public synchronized AppIronResult authenticateApp(
            Context context, String inspectServerUrl, int connectTimeout, int readTimeout, TrustManager[] trustManagers)
            throws IOException, AppIronException {

        // Throws before any validation or native work when called on the main looper's thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new RuntimeException("Run AppIron on background thread.");
        }

        if (context == null) {
            throw new InvalidParameterException("Invalid context value.");
        }

        if (inspectServerUrl == null || inspectServerUrl.length() == 0) {
            throw new InvalidParameterException("Invalid inpectServerUrl value.");
        }

        // Both timeouts are in milliseconds and must lie in 0..60000 inclusive.
        if (connectTimeout < 0 || connectTimeout > 60 * 1000) {
            throw new InvalidParameterException("Invalid connectTimeout value.");
        }

        if (readTimeout < 0 || readTimeout > 60 * 1000) {
            throw new InvalidParameterException("Invalid readTimeout value.");
        }

        // The application context, not the caller's context, is used for the package lookup and
        // passed to native code.
        Context applicationContext = context.getApplicationContext();
        PackageInfo packageInfo;
        try {
            packageInfo = applicationContext.getPackageManager().getPackageInfo(applicationContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is reported with the same error as a null context.
            throw new InvalidParameterException("Invalid context value.");
        }

        // For example, versionName "1.4" and versionCode 27 give the version string "1.4-27".
        String result = IiiiiIIiiI(
                applicationContext,
                packageInfo.packageName,
                packageInfo.versionName + "-" + packageInfo.versionCode,
                HttpClient.createHttpClient(inspectServerUrl, connectTimeout, readTimeout, trustManagers));

        // A reply such as "9002xyz" gives code 9002. A reply shorter than four characters throws
        // StringIndexOutOfBoundsException, and non-digit characters throw NumberFormatException.
        int resultCode = Integer.parseInt(result.substring(0, 4));

        StringBuilder out = new StringBuilder();

        switch (resultCode) {
            case 0: {
                break;
            }
            case 8000: {
                out.append("Unregistered package.");
                break;
            }
            case 9002: {
                out.append("Rooted device.");
                break;
            }
            case 9003: {
                out.append("Faked native library.");
                break;
            }
            case 9001: {
                out.append("Faked apk.");
                break;
            }
            case 9004: {
                out.append("Blackapp installed.");
                break;
            }
            default: {
                out.append("Other errors.");
                break;
            }
        }

        // Detail text is added in parentheses, so "9002xyz" becomes "Rooted device.(xyz)".
        if (result.length() > 4) {
            out.append("(");
            out.append(result.substring(4));
            out.append(")");
        }

        // Only code 0 reaches the result; every other code, including ones without their own case,
        // is thrown with its message.
        if (resultCode != 0) {
            throw new AppIronException(resultCode, out.toString());
        }

        AppIronResult appIronResult = new AppIronResult();
        // The method is synchronized, so no other authenticateApp call on this instance can run
        // between the native check and these two reads.
        appIronResult.setSessionId(iiIIiiIIIi());
        appIronResult.setToken(IiiiIiiIII());

        return appIronResult;
    }

    private static class Holder {
        static final AppIronClient INSTANCE = new AppIronClient();
    }

    static {
        // Loads the core library first, then the JNI library whose name is built here; both loads
        // happen once, when the class is initialized.
        System.loadLibrary("KeySharp_Android_Core");
        System.loadLibrary("AppIron-jni_v" + "2.12.3");
    }
}
