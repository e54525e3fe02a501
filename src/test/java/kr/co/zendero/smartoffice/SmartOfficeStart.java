/*
 * Runs a register-then-login pair through MainActivity, asserting nothing. show builds the
 * activity from an intent and prints the prompt before and after a fingerprint success. It then
 * prints the WebView's last URL and any toast. The first step's extras store the login the second,
 * extra-less step relies on, so the steps must run in this order with the server up.
 */
package kr.co.zendero.smartoffice;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import stubs.appiron.InspectServer;

// The README's start: launches MainActivity under Robolectric with the inspect server stand-in running,
// registers a fingerprint, then logs in with it, printing what the screen and the WebView show.
@RunWith(RobolectricTestRunner.class)
public class SmartOfficeStart {

    @Test
    public void start() throws Exception {
        int port = URI.create(RuntimeEnvironment.getApplication().getString(R.string.appironUrl)).getPort();
        // The registered package and version make the integrity check answer 0000 with a fresh
        // session id and token.
        InspectServer server = new InspectServer(port).register("kr.co.zendero.smartoffice", "1.0-1").start();
        try {
            show("register", new Intent().putExtra("loginId", "demo").putExtra("loginPw", "secret"));
            show("login", new Intent());
        } finally {
            // Stopped in finally so a failing step does not leave the port bound for later tests.
            server.stop();
        }
    }

    private static void show(String step, Intent intent) {
        // setup runs the activity through resume, so the prompt already reflects the intent's
        // extras when it is read.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View prompt = activity.findViewById(R.id.rl_bio_view);
        System.out.println(step + ": prompt " + (prompt.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", text: " + ((TextView) activity.findViewById(R.id.tv_bio_info)).getText());
        ShadowFingerprintManager sensor = Shadow.extract(activity.getSystemService(FingerprintManager.class));
        sensor.authenticationSucceeds();
        System.out.println(step + ": finger accepted, prompt " + (prompt.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + ", text: " + ((TextView) activity.findViewById(R.id.tv_bio_info)).getText());
        System.out.println(step + ": WebView got " + Shadow.<org.robolectric.shadows.ShadowWebView>extract(
                (WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println(step + ": toast " + ShadowToast.getTextOfLatestToast());
        }
    }
}
