/*
 * onCreate reads the launching Intent and sets TransKeyCtrl.autoFocusing. It then prepares a
 * TransKeyCipher, builds the keypad view and registers this activity as its listener. As a result,
 * done and cancel each set the result code and finish the activity.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

// The full-screen keypad: a TransKeyView built from the Intent's mTK_* extras; its done or cancel Intent is the result.
public class TransKeyActivity extends Activity implements ITransKeyActionListener {

	// keypad options shared with KeypadView (TransKeyCtrl sets them from its Intent)
	public static float keyHeightScale = 0.0F;
	public static float numberKeyHeightScale = 0.0F;
	public static float keyMarginRate = 1.0F;
	public static float numberKeyMarginRate = 1.0F;
	public static boolean useDummyKeyIndex = false;
	public static boolean trackPressedKey = false;
	public static boolean extraOption = false;
	public static boolean useAltKeyImage = false;
	public static boolean useShiftOption = false;
	public static String disabledChars = null;
	public static String titleText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		TransKeyCtrl.autoFocusing = in.getBooleanExtra("mTK_use_auto_focusing", false);
		String algorithm = in.getStringExtra("mTK_cryptAlgorithm");
		// A missing mTK_cryptAlgorithm falls back to SEED.
		TransKeyCipher cipher = new TransKeyCipher(algorithm == null ? "SEED" : algorithm);
		byte[] key = in.getByteArrayExtra("mTK_secureKey");
		// The Intent's key is used only when mTK_cryptType is 1 and a key is present. Otherwise a
		// fresh key is generated, even if a key was passed with another crypt type.
		if (in.getIntExtra("mTK_cryptType", 0) == 1 && key != null)
			cipher.setSecureKey(key);
		else
			cipher.generateSecureKey();
		try {
			// Defaults when an extra is absent: keypad type 5, input type 0, max length 16, min
			// length 0 and same-key encryption on.
			TransKeyView view = new TransKeyView(this, cipher, in.getIntExtra("mTK_keypadType", 5),
					in.getIntExtra("mTK_inputType", 0), in.getStringExtra("mTK_label"), in.getIntExtra("mTK_maxLength", 16),
					in.getIntExtra("mTK_minLength", 0), in.getIntExtra(StringDecoder.decode(""), 0),
					in.getBooleanExtra("mTK_disableSymbol", false), in.getBooleanExtra("mTK_disableSpace", false),
					in.getBooleanExtra("mTK_sequencialkey", false), in.getStringExtra("mTK_setHint"),
					in.getStringExtra("mTK_maxLengthMessage"), in.getStringExtra("mTK_minLengthMessage"),
					in.getBooleanExtra("mTK_SameKeyEncrypt", true), in.getStringExtra("mTK_alertdialog_title"),
					in.getBooleanExtra("mTK_DisableButtonEffect", false));
			view.setTransKeyListener(this);
			view.setWindow(getWindow());
			setContentView(view);
		} catch (Exception e) {
			// Any failure while building or attaching the view ends the activity as canceled. The
			// result carries mTK_error 0 and the exception's text, so the caller still gets a
			// result Intent.
			Intent error = new Intent();
			error.putExtra("mTK_error", 0);
			error.putExtra("mTK_errorMessage", String.valueOf(e));
			cancel(error);
		}
	}

	@Override
	public void done(Intent data) {
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void cancel(Intent data) {
		setResult(RESULT_CANCELED, data);
		finish();
	}

}
