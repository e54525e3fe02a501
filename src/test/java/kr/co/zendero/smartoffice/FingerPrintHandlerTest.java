/*
 * Drives MainActivity's fingerprint screen under Robolectric against a local inspect server
 * started before each test. loginId and loginPw extras start a registration; with none, the login
 * saved in SecurePreferences is used. Tests fire sensor success or failure through the shadow
 * FingerprintManager. They then check the prompt view, toasts, the stored preferences and the
 * JavaScript URL loaded into the WebView.
 */
package kr.co.zendero.smartoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.net.URI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import stubs.appiron.InspectServer;

@RunWith(RobolectricTestRunner.class)
public class FingerPrintHandlerTest {

    private InspectServer server;

    @Before
    public void startServer() throws Exception {
        // Registers the app's package and version so the integrity check passes; tests that need a
        // refusal restart it with nothing registered.
        server = new InspectServer(serverPort()).register("kr.co.zendero.smartoffice", "1.0-1").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static int serverPort() {
        // Only the port is taken from the URL, because the server binds the loopback address on
        // that port.
        return URI.create(RuntimeEnvironment.getApplication().getString(R.string.appironUrl)).getPort();
    }

    private static MainActivity start(String id, String pw) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("loginId", id).putExtra("loginPw", pw);
        // setup takes the activity through create, start and resume, so the prompt is already
        // shown when this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static void registered(String id, String pw) {
        // commit writes synchronously, so the activity built next reads this registration.
        new SecurePreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("prefBioYN", true).putString("prefLoginId", id).putString("prefLoginPw", pw).commit();
    }

    private static ShadowFingerprintManager sensor(MainActivity activity) {
        return Shadow.extract(activity.getSystemService(FingerprintManager.class));
    }

    private static String lastUrl(MainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static int bioView(MainActivity activity) {
        return activity.findViewById(R.id.rl_bio_view).getVisibility();
    }

    @Test
    public void registrationKeepsTheLoginEncrypted() {
        MainActivity activity = start("user1", "pw'1");
        assertEquals(View.VISIBLE, bioView(activity));
        assertEquals("지문을 입력해주세요.", ((TextView) activity.findViewById(R.id.tv_bio_info)).getText().toString());

        // Success with an id and password in the intent registers them: the prompt hides, the
        // device vibrates for 500 ms and the page gets the id with Y.
        sensor(activity).authenticationSucceeds();

        assertEquals(View.GONE, bioView(activity));
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals("javascript:fingerprintSave('user1','Y')", lastUrl(activity));
        SecurePreferences pref = new SecurePreferences(activity);
        assertTrue(pref.getBoolean("prefBioYN", false));
        // The id comes back upper-cased, user1 as USER1, while the password keeps its quote.
        assertEquals("USER1", pref.getString("prefLoginId", ""));
        assertEquals("pw'1", pref.getString("prefLoginPw", ""));
        assertEquals(0, pref.getInt("prefFailCnt", -1));
        // The raw preferences map, read without SecurePreferences, must not hold either value as
        // plain text.
        String stored = activity.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE).getAll().toString();
        assertFalse(stored, stored.contains("USER1") || stored.contains("pw'1"));
    }

    @Test
    public void loginPassesTheIntegrityCheckThenLogsIn() {
        registered("USER1", "pw'1");
        MainActivity activity = start("", "");

        sensor(activity).authenticationSucceeds();

        // The two 36-character fields take the session id and token the server returns as UUIDs.
        // In the JavaScript string, the password's quote is escaped with a backslash.
        assertTrue(lastUrl(activity), lastUrl(activity).matches(
                "javascript:goLogin\\('[0-9a-f-]{36}','[0-9a-f-]{36}','USER1','pw\\\\'1'\\)"));
        // A passing integrity check keeps the activity open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fifthLoginFailureClearsTheRegistration() {
        registered("USER1", "pw");
        MainActivity activity = start(null, null); // no id handed in: the registered one is used
        for (int i = 1; i <= 4; i++) {
            sensor(activity).authenticationFails();
        }
        // Four failures leave the stored count at 4, show it in a toast and keep the prompt up.
        assertEquals(4, activity.fingerPrintHandler.pref.getInt("prefFailCnt", 0));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("4"));
        assertEquals(View.VISIBLE, bioView(activity));

        // The fifth failure clears the registration. The flag goes off, the id and password empty,
        // the count back to 0, the page gets N for the old id, listening is cancelled and the
        // prompt hides.
        sensor(activity).authenticationFails();

        SecurePreferences pref = activity.fingerPrintHandler.pref;
        assertFalse(pref.getBoolean("prefBioYN", true));
        assertEquals("", pref.getString("prefLoginId", null));
        assertEquals("", pref.getString("prefLoginPw", null));
        assertEquals(0, pref.getInt("prefFailCnt", -1));
        assertEquals("javascript:fingerprintSave('USER1','N')", lastUrl(activity));
        assertTrue(activity.fingerPrintHandler.cancellationSignal.isCanceled());
        assertEquals(View.GONE, bioView(activity));
    }

    @Test
    public void registrationFailureOnlyTellsTheUser() {
        MainActivity activity = start("user1", "pw");
        sensor(activity).authenticationFails();
        assertEquals("지문이 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
        // During registration a failure only shows a toast; no fail count is written, so the -1
        // default comes back.
        assertEquals(-1, activity.fingerPrintHandler.pref.getInt("prefFailCnt", -1));
        assertEquals(View.VISIBLE, bioView(activity));
    }

    @Test
    public void cancelHelpAndErrorUpdateThePrompt() {
        MainActivity activity = start("user1", "pw");
        // The cancel button cancels listening and hides the prompt, so a fresh activity is built
        // for the help and error checks.
        activity.findViewById(R.id.btn_bio_cancel).performClick();
        assertTrue(activity.fingerPrintHandler.cancellationSignal.isCanceled());
        assertEquals(View.GONE, bioView(activity));

        activity = start("user1", "pw");
        // Help text replaces the prompt line, while error text goes to a toast and hides the
        // prompt.
        activity.fingerPrintHandler.onAuthenticationHelp(1, "Move your finger");
        assertEquals("Move your finger", ((TextView) activity.findViewById(R.id.tv_bio_info)).getText().toString());
        activity.fingerPrintHandler.onAuthenticationError(7, "Too many attempts");
        assertEquals("Too many attempts", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, bioView(activity));
    }

    @Test
    public void unregisteredAppIsRefused() throws Exception {
        server.stop();
        // Restarted with nothing registered, so the server answers 8000, and the app shows its
        // refusal toast and finishes.
        server = new InspectServer(serverPort()).start();
        registered("USER1", "pw");
        MainActivity activity = start("", "");

        sensor(activity).authenticationSucceeds();

        assertEquals("변조된 앱은 사용하실 수 없습니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void serverDownIsANetworkError() throws Exception {
        // With no server listening the request fails, which the app reports with its network toast
        // before finishing.
        server.stop();
        registered("USER1", "pw");
        MainActivity activity = start("", "");

        sensor(activity).authenticationSucceeds();

        assertEquals("네트워크 상태를 확인 해주세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Started again so the After method has a running server to stop.
        server = new InspectServer(serverPort()).start();
    }
}
