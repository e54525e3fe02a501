/*
 * Keeps one instance per Context: getInstance reuses the cached instance only for the same Context
 * object. authApp runs authenticate on a new thread and waits for it, so the caller blocks for the
 * whole request. A success stores session id and token for the getters and returns "0000"; each
 * failure becomes a four-digit code.
 */
package com.barun.appiron.android;

import android.content.Context;

import com.eltenor.appiron.android.AppIronClient;
import com.eltenor.appiron.android.AppIronException;
import com.eltenor.appiron.android.AppIronResult;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

// The app-integrity check as its callers use it: result codes as strings ("0000" passed) over AppIronClient.
public class AppIron {

    private static AppIron instance;

    private final Context context;
    private String sessionId = "";
    private String token = "";

    private AppIron(Context context) {
        this.context = context;
    }

    public static synchronized AppIron getInstance(Context context) {
        // The test is by identity, so a different Context replaces the instance and loses the
        // stored session id and token.
        if (instance == null || instance.context != context) {
            instance = new AppIron(context);
        }
        return instance;
    }

    // AppIronClient refuses the main thread: run it on a worker and wait for its code.
    public String authApp(final String url) {
        final String[] code = new String[1];
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                code[0] = authenticate(url);
            }
        });
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and code[0] may still be null because the worker may
            // not have finished.
            Thread.currentThread().interrupt();
        }
        return code[0];
    }

    private String authenticate(String url) {
        try {
            AppIronResult result = AppIronClient.getInstance().authenticateApp(context, url);
            // Both values change only on success; a failed attempt leaves those of the last
            // success.
            sessionId = result.getSessionId();
            token = result.getToken();
            return "0000";
        } catch (AppIronException e) {
            // The library code is zero-padded, for example 7 gives "0007"; codes above 9999 give
            // more digits.
            return String.format("%04d", e.getCode());
        } catch (ConnectException e) {
            // The three subclasses of IOException must be caught before IOException itself, which
            // takes every other I/O failure as "1103".
            return "1100";
        } catch (SocketTimeoutException e) {
            return "1101";
        } catch (UnknownHostException e) {
            return "1102";
        } catch (IOException e) {
            return "1103";
        }
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getToken() {
        return token;
    }
}
