/*
 * Runs a fingerprint prompt for a WebView login page. startAuth records the entered ID, password
 * and mode, shows the biometric overlay and starts FingerprintManager authentication with this
 * object as the callback. The callbacks update the overlay text. On success they either store the
 * credentials in SecurePreferences (registration, saveYn true) or run an AppIron integrity check
 * and hand the session, token and stored credentials to the page's goLogin function. Every view
 * lookup casts the context to Activity, so the handler needs an Activity whose layout holds the
 * overlay views.
 */
package kr.co.zendero.smartoffice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Vibrator;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.barun.appiron.android.AppIron;

/**
 * The annotation only silences lint for API 23 calls; it adds no runtime version check.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerPrintHandler extends FingerprintManager.AuthenticationCallback
{

    private Context appContext;
    public SecurePreferences pref;
    public SecurePreferences.Editor editor;
    /**
     * Stays null until startAuth runs, which is why stopFingerAuth checks it first.
     */
    CancellationSignal cancellationSignal;
    private WebView mWebView;
    private String loginId = "";
    private String loginPassword = "";
    /**
     * True means registration and false means fingerprint login; it picks the branch in both the
     * failure and the success callbacks.
     */
    private boolean saveYn = false;
    /**
     * sessionId and token stay empty unless getAppIronSessionInfo receives the success code.
     */
    private String sessionId = "";
    private String token = "";

    // 안드로이드 6.0 지문 인식 생성자
    public FingerPrintHandler(Context context, WebView webview)
    {
        appContext = context;
        pref = new SecurePreferences(appContext);
        // All callbacks share this one editor, and their changes persist only when commit is
        // called.
        editor = pref.edit();
        mWebView = webview;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject, String id, String pwd, boolean yn)
    {
        loginId = id;
        loginPassword = pwd;
        saveYn = yn;
        // The listener is set again on each call; tapping cancel stops listening and hides the
        // overlay.
        Button bioCancelBtn = (Button) ((Activity)appContext).findViewById(R.id.btn_bio_cancel);
        final RelativeLayout rl_bio_view = (RelativeLayout) ((Activity)appContext).findViewById(R.id.rl_bio_view);
        bioCancelBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                stopFingerAuth();
                rl_bio_view.setVisibility(View.GONE);
            }
        });
        update("지문을 입력해주세요.", false);
        rl_bio_view.setVisibility(View.VISIBLE);
        // Each attempt gets a fresh signal, because a cancelled signal stays cancelled and would
        // abort the new request at once.
        cancellationSignal = new CancellationSignal();
        // A null handler makes the callbacks arrive on the main thread, so they can touch the
        // views directly.
        manager.authenticate(cryptoObject, cancellationSignal, 0, this, null);
    }

    // 지문인식 오류가 생겼을 경우 메소드
    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString)
    {
        // An error hides the overlay but leaves the failure counter unchanged.
        Toast.makeText(appContext, errString, Toast.LENGTH_LONG).show();
        RelativeLayout rl_bio_view = (RelativeLayout)((Activity)appContext).findViewById(R.id.rl_bio_view);
        rl_bio_view.setVisibility(View.GONE);
    }

    // 지문인식이 실패 후 도움이 필요할 경우 메소드
    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString)
    {
        Toast.makeText(appContext, helpString, Toast.LENGTH_LONG).show();
        // A help hint keeps the overlay open and shows the hint in it.
        update(helpString.toString(), false);
    }

    // 지문 인식이 실패가 됐을경우의 메소드
    @Override
    public void onAuthenticationFailed()
    {
        if(saveYn == false)
        {
            int failCnt = pref.getInt("prefFailCnt", 0);
            // The counter counts earlier failures, so a stored 3 becomes 4, and the next mismatch
            // reads 4 and clears the saved fingerprint login on the fifth failure.
            if(failCnt >= 4)
            {
                Toast.makeText(appContext, "지문이 5회 이상 틀려 다시 등록하셔야 합니다.", Toast.LENGTH_LONG).show();
                editor.putInt("prefFailCnt", 0);
                editor.putBoolean("prefBioYN", false);
                editor.putString("prefLoginId", "");
                editor.putString("prefLoginPw", "");
                // The 'N' flag tells the page that fingerprint login is now off for this ID.
                mWebView.loadUrl("javascript:fingerprintSave('"+escapeJs(loginId)+"','N')");
                editor.commit();
                stopFingerAuth();
            }
            else
            {
                int cnt = failCnt+1;
                Toast.makeText(appContext, "지문이 일치하지 않습니다.\n5회 이상 틀릴 시 지문을 다시 등록하셔야 합니다.(현재" + cnt + "회 틀림)", Toast.LENGTH_LONG).show();
                update("지문이 일치하지 않습니다.", false);
                editor.putInt("prefFailCnt", cnt);
                editor.commit();
            }
        }
        else
        {
            Toast.makeText(appContext, "지문이 일치하지 않습니다.", Toast.LENGTH_LONG).show();
            update("지문이 일치하지 않습니다.", false);
        }
    }

    // 지문인식이 성공됐을 경우의 메소드
    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result)
    {
        update("인증에 성공했습니다.", true);
        // In registration the credentials come from the startAuth arguments.
        if(saveYn)  // 지문 등록
        {
            mWebView.loadUrl("javascript:fingerprintSave('"+escapeJs(loginId)+"','Y')");
            editor.putBoolean("prefBioYN", saveYn);
            // The ID is stored in upper case, so later fingerprint logins send the upper-case
            // form.
            editor.putString("prefLoginId", loginId.toUpperCase());
            editor.putString("prefLoginPw", loginPassword);
            editor.putInt("prefFailCnt", 0);
            editor.commit();
        }
        else    // 지문 로그인
        {
            // Must run before goLogin because it fills sessionId and token.
            getAppIronSessionInfo();    // AppIron 세션 정보 구하기
            // Credentials are read from preferences rather than the fields, so login uses the
            // values saved at registration.
            mWebView.loadUrl("javascript:goLogin('"+escapeJs(sessionId)+"','"+escapeJs(token)+"','"+escapeJs(pref.getString("prefLoginId",""))+"','"+escapeJs(pref.getString("prefLoginPw", ""))+"')"); // 로그인
            editor.putInt("prefFailCnt", 0);
            editor.commit();
        }
    }

    // 지문 인식 중지 메소드
    public void stopFingerAuth()
    {
        if (cancellationSignal != null)
        {
            if(!cancellationSignal.isCanceled())
                cancellationSignal.cancel();
        }
        RelativeLayout rl_bio_view = (RelativeLayout)((Activity) appContext).findViewById(R.id.rl_bio_view);
        rl_bio_view.setVisibility(View.GONE);
    }

    // 인식 성공여부에 따른 화면 업데이트 메소드
    private void update(String message, boolean success)
    {
        TextView textView = (TextView)((Activity) appContext).findViewById(R.id.tv_bio_info);
        RelativeLayout rl_bio_view = (RelativeLayout)((Activity) appContext).findViewById(R.id.rl_bio_view);
        textView.setText(message);
        // Only success hides the overlay and vibrates for 500 ms; other messages leave the overlay
        // showing.
        if (success)
        {
            rl_bio_view.setVisibility(View.GONE);
            Vibrator v = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
            v.vibrate(500);
        }
    }

    // 자바스크립트 문자열 리터럴에 넣을 값의 역슬래시와 작은따옴표를 이스케이프
    private static String escapeJs(String value)
    {
        if (value == null)
            return null;
        // Backslashes are doubled first so the backslashes added before quotes aren't doubled
        // again; for example, a'b becomes a\'b.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    // AppIron 앱 무결성 검사 후 sessionId, token 을 설정해주는 메소드
    public void getAppIronSessionInfo()
    {
        AppIron appiron = AppIron.getInstance(appContext);
        //앱 무결성 체크
        String res = appiron.authApp(appContext.getResources().getString(R.string.appironUrl));
        //0000: 무결성 체크 성공
        if("0000".equals(res)){
            sessionId = appiron.getSessionId();
            token = appiron.getToken();
        }else if("1100".equals(res) || "1101".equals(res) || "1102".equals(res) || "1103".equals(res)){
            Toast.makeText(appContext, "네트워크 상태를 확인 해주세요.", Toast.LENGTH_SHORT).show();
            ((Activity)appContext).finish();
        }else{
            Toast.makeText(appContext, "변조된 앱은 사용하실 수 없습니다.", Toast.LENGTH_SHORT).show();
            ((Activity)appContext).finish();
        }
    }

}
