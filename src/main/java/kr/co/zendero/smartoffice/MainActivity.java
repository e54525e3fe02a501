package kr.co.zendero.smartoffice;

import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.webkit.WebView;

import java.util.Objects;

// The start: the WebView screen with its fingerprint prompt; registers a fingerprint for the id and password
// handed in, or logs in with the one registered.
public class MainActivity extends Activity
{
    FingerPrintHandler fingerPrintHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        fingerPrintHandler = new FingerPrintHandler(this, (WebView) findViewById(R.id.webview));
        FingerprintManager manager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);
        boolean register = !fingerPrintHandler.pref.getBoolean("prefBioYN", false);
        fingerPrintHandler.startAuth(manager, null,
                Objects.toString(getIntent().getStringExtra("loginId"), register ? "" : fingerPrintHandler.pref.getString("prefLoginId", "")),
                Objects.toString(getIntent().getStringExtra("loginPw"), ""), register);
    }
}
