/*
 * Runs a popover secure keypad: each stored key press is encrypted into a 16-byte block appended
 * to DialogState.cipherData. The field row shows only icons, masked icons or empty placeholders,
 * and dummyData gets a random character for each key. Callers run an init method, which reads
 * Intent extras into a fresh DialogState, picks the session key and binds the views, and then call
 * showKeypad, which builds a KeypadViewDialog inside the QuickAction popup. Key presses return
 * through onKey, and closing goes through finishWithError or cancelWithError, which fill an Intent
 * via putResultData for the listener. A Handler-posted task masks the newest character after
 * hideDelay seconds.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

import com.quarira.transkey.crypto.Pbkdf2;
import com.quarira.transkey.log.DebugLog;

/**
 * Acts as both the clear button's click listener and the keypad's action listener, so one instance
 * owns the popup, the cipher and the input state for a single entry field.
 */
public class TransKeyPopOver implements View.OnClickListener,IKeypadActionListener {
	private static final String TAG = "TransKeyCtrl";

	private Context context;
	private KeypadViewDialog keypad;
	private LinearLayout layout;
	private HorizontalScrollView scrollView;
	private EditText editText;
	private int keypadType;
	private int animStyle;
	/**
	 * Scaled density from the display metrics; applySettings multiplies the margin extras by it to
	 * turn them into pixels, and the placeholder spacing uses it too.
	 */
	private float density;
	/**
	 * Edit field text size captured before any hint size is applied; the placeholder TextViews are
	 * sized from it.
	 */
	private float textSize;
	/**
	 * Holds the session key: every input block and every padding block in putResultData is
	 * encrypted with it. It is created in applySettings, and showKeypad and changeOrientation
	 * generate a key if it has none.
	 */
	private TransKeyCipher cipher;
	
	int unusedCount = 0 ;

	/**
	 * Width caps in dp, one for the compact type 4 keypad and one for all other types, applied
	 * only when the caller passes a width of 0.
	 */
	private final int compactKeypadWidth = 200;
	private final int defaultKeypadWidth = 700;
	
	ITransKeyActionListener listener;
	ITransKeyCallbackListener callbackListener;
	
	/**
	 * Both init methods later cast the context to Activity. The dismiss listener treats any
	 * dismissal not preceded by finished = true as a cancel, which is why the confirm and close
	 * paths set that flag before dismissing.
	 */
	public TransKeyPopOver(Context context) throws Exception {
		this.context = context;
		resources = context.getResources();
		
		density = context.getResources().getDisplayMetrics().scaledDensity;
		quickAction = new QuickAction(context);
		
		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				if(!finished){
					cancelWithError(null);
				}
			}
		});	
	}
	
	/**
	 * Created with the no-argument constructor, so hideTask runs on the looper of the thread that
	 * built this object.
	 */
	private Handler handler = new Handler();
	
	// masks the last entered character after the hide delay
	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			refreshCursorIcon();
		}
	};
	
	/**
	 * Replaced by applySettings on each init; nearly every method reads it, so no input method may
	 * run before init.
	 */
	private DialogState state = null;

	Resources resources;
	int keypadMargin = 0;
	/**
	 * Read by the shift logic: when useShiftOption is on and this is false, shift stays on its
	 * upper-case type and handleKeyInput returns to lower case after one character.
	 */
	boolean cursorAtEnd = true;
	
	Toast toast = null;
	ImageButton button = null;
	boolean clearButtonEnabled = true;
	boolean preventCapture = false;
	/**
	 * Seconds before hideTask masks a shown character; it is multiplied by 1000 for postDelayed,
	 * so the default 2 gives 2000 ms.
	 */
	int hideDelay = 2;
	boolean reArrangeKeypad = true ;
	/**
	 * Set just before the popup is dismissed on purpose and cleared after each show; the dismiss
	 * listener only cancels while it is false.
	 */
	boolean finished = false;
	private int keypadWidth = 0;
	/**
	 * When true, each input block gets 14 random bytes after its two key bytes; when false, those
	 * bytes stay zero.
	 */
	private boolean sameKeyEncrypt = true;
	private boolean hideInputLabel = false;
	String text;
	String pendingText;
	String hint;
	/**
	 * When this is set and the crypt type extra is 1, applySettings derives the session key from
	 * it with generateKey instead of taking the key from the Intent.
	 */
	byte[] keySource = null;

	String title = "";
	private final String emptyPrefix = "";
	/**
	 * Base64 X.509 public key from the Intent; when it is non-empty, putResultData adds an
	 * RSA-wrapped payload built by encryptPayload.
	 */
	private String rsaPublicKey = "";
	/**
	 * Static and assigned together with TransKeyActivity.disabledChars from the same extra, so all
	 * instances share the last value read.
	 */
	protected static String dummyString = "";
	
	/**
	 * The views must be stored before applySettings, because it reads editText, scrollView and
	 * layout. FLAG_SECURE is added to the Activity window when capture prevention is requested, on
	 * API 14 and later.
	 */
	public void init(Intent data, EditText editText, HorizontalScrollView scrollView,  LinearLayout layout, ImageButton button){
		this.editText = editText;
		this.layout = layout;
		this.scrollView = scrollView;
		this.button = button;
		applySettings(data);
		if(preventCapture == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	
	/**
	 * Same as the other init but looks the views up by id in the Activity; an id that is not found
	 * leaves the field null, and a null editText or layout fails inside applySettings.
	 */
	public void init(Intent data, int layoutInputViewBoxId, int layoutInputViewBox_scrollId, int layoutInputViewBox_boxId, int layoutInputEditViewBoxId, int layoutInputCopyViewBoxId){
		editText = (EditText) ((Activity)context).findViewById(layoutInputViewBoxId);
		layout = (LinearLayout) ((Activity)context).findViewById(layoutInputViewBox_boxId);
		scrollView = (HorizontalScrollView) ((Activity)context).findViewById(layoutInputViewBox_scrollId);
		button = (ImageButton) ((Activity)context).findViewById(layoutInputEditViewBoxId);
		applySettings(data);
		if(preventCapture == true && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
		}
	}
	
	/**
	 * cipher is created in applySettings, so this must follow init.
	 */
	public void setSecureKey(byte[] secureKey){
        cipher.setSecureKey(secureKey);
	}
	
	public void setTransKeyListener(ITransKeyActionListener listener){
		this.listener = listener;
	}

	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener){
		this.callbackListener = listener;
	}

	public byte[] getSecureKey(){
        return cipher.getSecureKey();
	}
	
	static String  passwordInputResName = "transkey_input_password";

	/**
	 * Saves the flag here and through Utils; showKeypadType passes the saved flag to Utils again
	 * before every rebuild.
	 */
	public void setReArrangeKeapad(boolean reArrange){
		reArrangeKeypad = reArrange;
		Utils.setReArrangeKeypad(context, reArrange);
	}

	ITransKeyActionListenerEx listenerEx;
	public void setTransKeyListenerEx(ITransKeyActionListenerEx listener){
		listenerEx = listener;
	}

	/**
	 * Builds a fresh DialogState from the Intent, turns bad values into defaults, then resets the
	 * view row and the clear button.
	 */
	private void applySettings(Intent data){
		state = new DialogState();
		// Crypt type 0 uses a newly generated key. Type 1 prefers a key derived from keySource,
		// then the mTK_secureKey extra, then a new key. Any other value falls back to 0.
		int cryptType = data.getIntExtra("mTK_cryptType", 0);
		String cryptAlgorithm = data.getStringExtra("mTK_cryptAlgorithm");
		if(cryptType != 0 && cryptType != 1){
			cryptType = 0;
		}
		if(cryptAlgorithm == null) cryptAlgorithm = "SEED";
		cipher = new TransKeyCipher(cryptAlgorithm);

		if(cryptType == 0){
			cipher.generateSecureKey();
		}else{
			if(keySource != null){
				byte[] key = null;
				try{
					key = generateKey(keySource);
				}catch(Exception ex){
					DebugLog.debug(Pbkdf2.decodeString(""), ex.getStackTrace().toString());
				}
				// If derivation threw, key is still null here and the Intent key is used instead.
				if(key != null){
					cipher.setSecureKey(key);
				}else{
					byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
					cipher.setSecureKey(secureKey);
				}
			}else{
				byte[] secureKey = data.getByteArrayExtra("mTK_secureKey");
				if(secureKey != null){
					cipher.setSecureKey(secureKey);
				}else{
					cipher.generateSecureKey();
				}
			}
		}

		int keypadType = data.getIntExtra("mTK_keypadType", 5);
		int inputType = data.getIntExtra("mTK_inputType", 0);
		int maxLength = data.getIntExtra("mTK_maxLength", 16);
		int minLength = data.getIntExtra("mTK_minLength", 0);

		String label = data.getStringExtra("mTK_label");

		boolean disableSymbol = data.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMessage = data.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = data.getBooleanExtra("mTK_disableSpace", false);
		boolean sequencialKey = data.getBooleanExtra("mTK_sequencialkey", false);

		boolean showCursor = data.getBooleanExtra("mTK_showCursor", false);

		// Out-of-range values fall back: a max length of 0 or less becomes 16, a negative minimum
		// becomes 0, and an input type outside 0 to 4 becomes 0.
		if(maxLength <= 0) maxLength = 16;
		if(minLength < 0) minLength = 0;
		if(inputType != 0
				&& inputType != 1
				&& inputType != 2
				&& inputType != 3
				&& inputType != 4) 
			inputType = 0;
		
		if(label == null) label = StringDecoderAlt.decode("");

		int random = data.getIntExtra("", 0);
		
		// Only 1 enables the integrity strings in putResultData; every other value becomes 0.
		if(random != 1)
			random = 0;
		
		String hint = data.getStringExtra("mTK_setHint");
		int setHintTextSize = data.getIntExtra("mTK_setHintTextSize", 0);
		
		String maxLengthMessage = data.getStringExtra("mTK_maxLengthMessage");
		String minLengthMessage = data.getStringExtra("mTK_minLengthMessage");
		if(hint == null) hint = Pbkdf2.decodeString("");

		int keypadMargin = data.getIntExtra("mTK_SetKeypadMargin", 0);
		int keypadTopMargin = data.getIntExtra("mTK_SetKeypadTopMargin", 0);
		int keypadHighestTopMargin = data.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

		// Margins arrive in scaled units; for example, 10 with a scaled density of 2.5 becomes 25
		// pixels after the int cast.
		keypadMargin = (int)(keypadMargin*density);
		keypadTopMargin = (int)(keypadTopMargin*density);
		keypadHighestTopMargin = (int)(keypadHighestTopMargin*density);

		int editCharReduceRate = data.getIntExtra("mTK_SetEditCharReduceRate", 40);
		// Rates outside 30 to 100 become 30. The rate is the percent by which input icons shrink,
		// so 40 keeps 60 percent of each icon's size.
		if(editCharReduceRate < 30 || editCharReduceRate > 100){
			editCharReduceRate = 30;
		}
		final boolean bSound = data.getBooleanExtra("mTK_PlayResButtonSound", false);
		
		int ButtonEventListenerType = data.getIntExtra("mTK_ButtonEventListenerType", 0);	
		
		final boolean isUseTalkBack = data.getBooleanExtra("mTK_UseTalkBack", false);		
		
		final boolean isSupportSpeakPassword = data.getBooleanExtra("mTK_SupportSpeakPassword", false);		
	
		boolean isUseShiftOption = data.getBooleanExtra("mTK_UseShiftOption", false);
		
		int mTK_Language = data.getIntExtra("mTK_Language", 0);
		
		// Defaults to true; when false, the clear button is hidden and the scroll row gets 8 dp
		// side margins instead.
		final boolean off = data.getBooleanExtra("mTK_Use_ClearButton", true);
		
		hideInputLabel = data.getBooleanExtra("mTK_popover_inputLabel_hide", false);
		preventCapture = data.getBooleanExtra("mTK_Prevent_Capture", false);
		hideDelay = data.getIntExtra("mTK_Hide_Timer_Delay", 2);
		sameKeyEncrypt = data.getBooleanExtra("mTK_SameKeyEncrypt", true);

		// May be null; the dialogs check for null before using it as a title.
		title = data.getStringExtra("mTK_alertdialog_title");
		
		dummyString = TransKeyActivity.disabledChars = data.getStringExtra("mTK_use_dummy_string");
		
		rsaPublicKey = data.getStringExtra("mTK_rsa_public_key");

		state.keypadType = keypadType;
		
		state.inputType = inputType;
		state.label = label;
		state.currentKeypadType = keypadType;
		state.maxLength = maxLength;
		state.minLength = minLength;
		state.appIntegrity = random;
		state.disableSymbol = disableSymbol;
		state.disableSpace = disableSpace;
		state.sequentialKey = sequencialKey;
		state.hint = hint;
		state.hintTextSize = setHintTextSize;
		
		state.maxLengthMessage = maxLengthMessage;
		state.minLengthMessage = minLengthMessage;
		
		state.keypadMargin = keypadMargin;
		
		state.keypadTopMargin = keypadTopMargin;
		state.keypadHighestTopMargin = keypadHighestTopMargin;
		
		state.editCharReduceRate = editCharReduceRate;

		state.showCursor = showCursor;
		
		state.disableSymbolMessage = disableSymbolMessage;
		
		state.playSound = bSound;
		state.buttonEventListenerType = ButtonEventListenerType;
		state.useTalkBack = isUseTalkBack;
		state.supportSpeakPassword = isSupportSpeakPassword;
		
		state.useShiftOption = isUseShiftOption;
		
		state.alertTitle = title;

		state.language = mTK_Language;
		
		state.useClearButton = off;
		clearButtonEnabled = state.useClearButton;
		
		this.keypadMargin = state.keypadMargin;
		// Clears the row and the input in the new state, so earlier characters never survive a
		// re-init.
		ClearAllData();
		
		// Read before the hint size is applied, so the placeholders keep the field's original
		// size.
		textSize = this.editText.getTextSize();
		if(state.hintTextSize > 0){
			this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.hintTextSize);
		}

		if(state.dummyData.length() > 0){
			if(state.inputType == 0 || state.inputType == 2 || state.inputType == 3 || state.inputType == 4){
				addPasswordIcons();
			}else{
				addDummyViews();
			}
		}
		
		if(button != null && clearButtonEnabled) button.setOnClickListener(this);
		
		if(clearButtonEnabled == false){
			if(button != null){
				button.setVisibility(View.GONE);
			}
			
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)scrollView.getLayoutParams();
			// 8 dp converted to pixels for the current display.
			int pixels4margin = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics()));
			params.setMargins(pixels4margin, 0, pixels4margin, 0);
			
		}
		
		// A keypad from an earlier session stays hidden until showKeypad runs.
		if(keypad != null){
			keypad.setVisibility(View.INVISIBLE);
		}
		
		if(state.playSound){
			loadSounds(context);
		}
		
	}
	
	// rebuilds the input icons from the encrypted input blocks
	private void addPasswordIcons(){
		// Each 16-byte block is decrypted back to its keypad row and key index. Input types 2 and
		// 3 show only the last character and mask all earlier ones with the password icon.
		byte[] midBuf = new byte[16];

		if(state.inputLength <= 0) return;
		
		for(int x = 0; x < state.inputLength; x++){
			Drawable icon = null;
			if((state.inputType != 2 && state.inputType != 3) || x == (state.inputLength - 1)){
				System.arraycopy(state.cipherData, (x * 16), midBuf, 0, 16);
				byte[] plain = cipher.decryptData(midBuf, 16);
			
				// Blocks store keypad type + 1 and key code + 1, so subtracting 1 restores them; a
				// space block stores 0x06 and 0x25, which gives row 5 and index 36.
				int row = plain[0] - 1;
				int col = plain[1] - 1;
				
				int v = 0;
				// Only rows 4 to 9 map to a code table; any other row leaves v at 0.
				switch(row){
				case 9: v =KeypadView.extraKeyCodes[col]; break;
				case 8: v =KeypadView.dummyKeyCodes[col]; break;
				case 7: v =KeypadView.alphaKeyCodes[col]; break;
				case 6: v =KeypadView.symbolKeyCodes[col]; break;
				case 5: v =KeypadView.textKeyCodes[col]; break;
				case 4: v =KeypadView.numberKeyCodes[col]; break;
				}
					
				v = (char)TransKeyCipher.DEC_WORD(v);
			
				String fName = "";
				String idName = StringDecoderAlt.decode("");
				
				char v2 = (char)v;
				
				// The drawable name is a prefix plus an index: 'c' gives the lower-case prefix
				// plus 2, and a digit uses its column. Symbols at column 21 or more drop 11, so
				// column 25 gives the symbol prefix plus 14.
				if(Character.isLowerCase(v2)){
					fName = resourcePrefixes[0] + (v - 'a');
				}else if(Character.isUpperCase(v2)){
					fName = resourcePrefixes[1] + (v - 'A');
				}else if(Character.isDigit(v2)){
					fName = resourcePrefixes[2] + col;
				}else if(Character.isSpace(v2)){
					fName = Pbkdf2.decodeString("");
				}else{
					if(col >= 10 && col < 21 ){
						fName = resourcePrefixes[2] + col;
					}else{
						if(col >= 21){
							col = col - 11;
						}
						fName = resourcePrefixes[3] + col;
					}
				}
				
				// getIdentifier returns 0 when no drawable has that name, and getDrawable then
				// throws.
				int iImage = this.context.getResources().getIdentifier(fName, idName, this.context.getPackageName());
				
				icon = this.context.getResources().getDrawable(iImage);
			}else{
				int iImage = this.context.getResources().getIdentifier(passwordInputResName, StringDecoderAlt.decode(""), this.context.getPackageName());
				icon = this.context.getResources().getDrawable(iImage);
			}
			// Returning false from onTouchEvent keeps the icon from consuming touches, so they
			// reach the parent row.
			ImageView iv = new ImageView(context){
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return false;
				}
			};
			// Applies only at API level 3 and below, where the icon gets a 7-pixel top margin.
			if(Build.VERSION.SDK_INT <= 3){
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				param.topMargin = 7;
				iv.setLayoutParams(param);
			}

			// The size is the intrinsic size times the kept percentage times the keypad scale, so
			// a 40-pixel icon at rate 40 and scale 1.0 becomes 24 pixels; keypad must already
			// exist here.
			if(state.editCharReduceRate > 0){
				int w = (int)(icon.getIntrinsicWidth() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
				int h = (int)(icon.getIntrinsicHeight() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
				iv.setLayoutParams(lp);
			}

			iv.setImageDrawable(icon);
			layout.addView(iv);		
		}
	}

	// shown when confirming with fewer characters than the minimum length
	private void showConfirmDialog(){
		// The button label depends on language: 0 and 2 pick their own strings, and other values
		// keep the default.
		String btn_ok = StringDecoderAlt.decode("");
		switch(state.language){
			case 0:
				btn_ok = StringDecoderAlt.decode("");
				break;
			case 2: 
				btn_ok = Pbkdf2.decodeString("");
				break;
		}
		// The default message is the minimum length followed by a fixed suffix; a non-empty custom
		// message replaces it.
		String msg = state.minLength + Pbkdf2.decodeString("");
		if(state.minLengthMessage != null && state.minLengthMessage.length() > 0){
			msg = state.minLengthMessage;
		}
		// With a title, the message goes in the body; without one, the message itself becomes the
		// dialog title.
		if(title != null && title.length() > 0){			
			new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btn_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface d, int w){
					d.cancel();
		        }
			}).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(btn_ok, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface d, int w){
				d.cancel();
	        }
		}).show();
	}
	
	/**
	 * Removes the last shown view, the last encrypted block and the last dummy character, keeping
	 * the three in step.
	 */
	private void deleteLastChar(){
		if(state.inputType != 0 && state.inputType != 2 && state.inputType != 3 && state.inputType != 4){
			// A pending mask is dropped because the view it would mask is about to be removed.
			handler.removeCallbacks(hideTask);
			
			// The cursor pair sits at the end of the row, so it must be removed first, or
			// removeViewAt would delete the cursor placeholder instead of the character.
			if(state.showCursor){
				removeCursorView(layout);
			}
			
			int index = layout.getChildCount();
			if(index > 0){
				layout.removeViewAt(index - 1);
				
				if(state.showCursor){
					addCursorView(layout, context);
				}
				
				scrollToEnd();
			}else if(index == 0){
				if(state.showCursor){
					addCursorView(layout, context);
				}
			}

		}else{
			handler.removeCallbacks(hideTask);
			
			if(state.showCursor){
				removeCursorView(layout);
			}
			
			int index = layout.getChildCount();
			if(index > 0){
				layout.removeViewAt(index - 1);
				
				if(state.showCursor){
					addCursorView(layout, context);
				}
				
				scrollToEnd();
			}else if(index == 0){
				if(state.showCursor){
					addCursorView(layout, context);
				}
			}
		}
		
		// Blocks are only trimmed while input exists: with two blocks the 32-byte array shrinks to
		// 16, and with one it becomes null.
		if(state.dummyData.length() > 0){
			try{
				if(state.inputLength > 1){
					byte[] midBuf = new byte[(state.inputLength - 1) * 16];
					System.arraycopy(state.cipherData, 0, midBuf, 0, ((state.inputLength - 1) * 16));
					state.cipherData = midBuf;
					state.inputLength--;
				}else{
					state.cipherData = null;
					state.inputLength = 0;
				}
			}catch(Exception ex){
				// A copy failure ends the session and passes the exception message to the
				// listener.
				finishWithError(ex.getMessage());
				DebugLog.debug(Pbkdf2.decodeString(""), ex.getStackTrace().toString());
				return;
			}
				
			state.dummyData = state.dummyData.substring(0, state.dummyData.length() - 1);
		}
	}
	
	@Override
	public void onKey(KeyView key) {
		// Negative key codes are commands: -8 delete, -6 shift, -5 confirm, -10 close, -1 keypad
		// toggle, -2 symbols, -3 back from symbols and -4 space. Codes 0 and up are characters.
		if(key.keyCode == -8) { 
			
			deleteLastChar();
			
			if(listenerEx != null){
				// listenerEx gets 1 for a delete, 0 for an accepted character and 2 from the clear
				// button.
				listenerEx.input(1); 
			} 
		
		}else if(key.keyCode == -6){
			// shift key
			switchKeypadOnShift();
		} else if(key.keyCode == -5){ // confirm
			
			// Confirming below the minimum only shows the dialog; with a minimum of 4 and 3
			// characters typed, the popup stays open.
			if(state.minLength > 0 && state.inputLength < state.minLength){
				showConfirmDialog();
				return;
			}
			
			if(state.showCursor){
				removeCursorView(layout);
			}
			// finished must be set before dismiss, or the dismiss listener would report a cancel
			// as well as done.
			finished = true;
			quickAction.dismiss();
			
			// A null message makes finishWithError report plain success through listener.done.
			finishWithError(null);
			playTouchSound(key);
	
			// Returns before the shared hint update at the end, having already played the sound.
			return;
		}else if(key.keyCode == -10) {
			
			if(state.showCursor){
				removeCursorView(layout);
			}
			finished = true;
			
			quickAction.dismiss();
			
			cancelWithError(null);
			// Returns without a sound or hint update; cancelWithError clears the input because
			// finished is already true.
			return;
		} else if(key.keyCode == -1){
			
			// Without sequential keys, the current type is rebuilt as it is. With them, 5 or 6
			// goes to 7, 7 or 8 goes to 5, and any other type does nothing.
			if(!state.sequentialKey){
				switchKeypad(keypad.keypadType);
			}else{
				if(keypad.keypadType == 5 || keypad.keypadType == 6){
					switchKeypad(7);
				}else if(keypad.keypadType == 7 || keypad.keypadType == 8){
					switchKeypad(5);
				}
			}
		} else if(key.keyCode == -2){

			if(!state.disableSymbol){
				// Remembers the type to return to; pressing the key again while already on 9 does
				// nothing.
				if(keypad.keypadType != 9){
					state.previousKeypadType = keypad.keypadType;
					switchKeypad(9);
				}
			}else{

				// Symbols are disabled, so a notice dialog is shown with the same title rules as
				// showConfirmDialog.
				String btn_ok = StringDecoderAlt.decode("");
				switch(state.language){
				case 0:
					btn_ok = StringDecoderAlt.decode("");
					break;
				case 2: 
					btn_ok = Pbkdf2.decodeString("");
					break;
				}
				String msg = Pbkdf2.decodeString("");
				if(state.disableSymbolMessage != null && state.disableSymbolMessage.length() > 0){
					msg = state.disableSymbolMessage;
				}
				if(title != null && title.length() > 0){			
					new AlertDialog.Builder(context).setTitle(title).setMessage(msg).setPositiveButton(btn_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface d, int w){
							d.cancel();
						}
					}).show();
				}else{
					new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(btn_ok, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface d, int w){
							d.cancel();
						}
					}).show();
				}
			}

		} else if(key.keyCode == -3){
			
			// 0 means no type was saved, so the return goes to type 5.
			if(state.previousKeypadType == 0){
				state.previousKeypadType = 5;
			}
			switchKeypad(state.previousKeypadType);
			
		} else{
			
			// Space is dropped silently when disabled, with no sound or hint update.
			if(state.disableSpace && key.keyCode == -4){
				return;
			}
			
			// Only an accepted character notifies listenerEx; a key refused at the maximum length
			// returns false.
			if(handleKeyInput(key) == true){
				
				if(listenerEx != null){
					listenerEx.input(0);
				}
			}
			
		}
		// Every key that falls through to here, refused characters included, plays the custom
		// sound and refreshes the hint and clear button.
		playTouchSound(key);
		
		updateHintAndButton();
	}

	/**
	 * Shows the grey hint and hides the clear button when the input is empty; otherwise clears the
	 * hint and shows the button.
	 */
	private void updateHintAndButton() {
		if(state.inputLength == 0){
			if(editText != null){
				editText.setHint(state.hint);
				editText.setVisibility(View.VISIBLE);
				editText.setHintTextColor(Color.GRAY);
			}
			if(button != null && clearButtonEnabled){
				button.setVisibility(View.INVISIBLE);
			}
		}else{
			if(editText != null){
				editText.setHint("");
			}
			
			if(button != null && clearButtonEnabled){
				button.setVisibility(View.VISIBLE);
			}
		}
		// The space key state is only updated while the length is within the maximum.
		if(state.maxLength < state.inputLength) return;
		updateSpaceKey();
	}

	// the space key is disabled once the maximum length is reached
	private void updateSpaceKey() {
		if(keypad == null || state == null) return;
		// On every keypad type except 4, the space key stops taking clicks at exactly the maximum
		// length and takes them again below it.
		if(keypad.keypadType != 4 && state.maxLength == state.inputLength){
			KeyView spacekey = keypad.getSpaceKey();
			if(spacekey != null){
				spacekey.setClickable(false);
			}
		}else{
			KeyView spacekey = keypad.getSpaceKey();
			if(spacekey != null){
				spacekey.setClickable(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Without a listener, clicks are ignored, and only the clear button's id is handled.
		if(listener == null) return;
		
		if(button != null){
			if(v.getId() != button.getId()) return;
		}else{
			return;
		}
		
		// Hides a pending max-length toast and drops the mask task before the input is wiped.
		if(toast != null){
			toast.cancel();
		}
		handler.removeCallbacks(hideTask);

		ClearAllData();
		// ClearAllData removes every child, cursor included, so the cursor is added back here.
		resumeCursor();
		updateHintAndButton();
		
		if(listenerEx != null){
			listenerEx.input(2);
		}
		
	}

	// replaces the last shown character with the password icon
	final void refreshCursorIcon(){
		// Acts only on input types 2, 3 and 4; for other types the shown views stay as they were
		// added.
		if(state.inputType == 2 || state.inputType == 3 || state.inputType == 4){
			boolean firstcursorRemoved = false;
			if(state.showCursor){
				// Remembers whether a cursor pair was present, so it is put back only in that
				// case.
				firstcursorRemoved = removeCursorView(layout);
			}
			int index = layout.getChildCount();
			if(index > 0){
				// After the removal the row has index - 1 children, so adding at index - 1 places
				// the icon at the end, the same spot the plain addView uses.
				if(state.inputType == 4){
					if(index >= 1)
						layout.removeViewAt(index - 1);
				}else{
					layout.removeViewAt(index - 1);
				}
				
				int iImage = this.context.getResources().getIdentifier(passwordInputResName, Pbkdf2.decodeString(""), this.context.getPackageName());
				Drawable d = this.context.getResources().getDrawable(iImage);
				ImageView iv = new ImageView(context){
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						return false;
					}
				};

				if(state.editCharReduceRate > 0){			
					int w = (int)(d.getIntrinsicWidth() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
					int h = (int) (d.getIntrinsicHeight() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
					// keep the icon within the edit field height
					float etHeight = editText.getHeight();
					if(h > etHeight){
						// Scales both sides so the height becomes 75 percent of the field; h 60 in
						// a 48-pixel field gives a factor of 0.6, so h becomes 36.
						float autoscale = (float)((etHeight * 0.75) / h);
						w = (int)(w * autoscale);
						h = (int)(h * autoscale);
					}
					LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(w, h);
					iv.setLayoutParams(mLayoutParams);
				}

				if(Build.VERSION.SDK_INT <= 3){
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					param.topMargin = 7;
					iv.setLayoutParams(param);
				}

				iv.setImageDrawable(d);
				
				if(state.inputType == 4){
					if(index >= 1)
						layout.addView(iv, index - 1);
				}else{
					layout.addView(iv);
				}
				
				if(state.showCursor){
					if(firstcursorRemoved)
						addCursorView(layout, context);
				}
			}
		}
	}

	/**
	 * Shift toggles 5 with 6 and 7 with 8. With useShiftOption on and cursorAtEnd false, 6 and 8
	 * are rebuilt rather than left. Other types are ignored.
	 */
	private void switchKeypadOnShift(){
		switch(keypad.keypadType){
		case 5:
			switchKeypad(6);
			return;
		case 6:
			if(state.useShiftOption){
				if(!cursorAtEnd){
					switchKeypad(6);
					return;
				}
				switchKeypad(5);
				return;
			}
			switchKeypad(5);
			return;
		case 7:
			switchKeypad(8);
			return;
		case 8:
			if(state.useShiftOption){
				if(!cursorAtEnd){
					switchKeypad(8);
					return;
				}
				switchKeypad(7);
				return;
			}
			switchKeypad(7);
			break;
		}
	}

	/**
	 * Encrypts the key with the RSA public key and builds the length-prefixed payload.
	 */
	private String encryptPayload(String payloadData, byte[] keyData){
		try{
			// Needs rsaPublicKey to hold a non-empty Base64 value; putResultData only calls this
			// in that case.
			PublicKey pub =  KeyFactory.getInstance(StringDecoderAlt.decode("")).generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));
			Cipher publicCipher = Cipher.getInstance(Pbkdf2.decodeString(""));
			publicCipher.init(Cipher.ENCRYPT_MODE, pub);
			byte[] data = publicCipher.doFinal(keyData);
			
			// The Base64 text is formatted and a fixed substring is removed before its length is
			// measured.
			String encryptedKey = String.format(StringDecoderAlt.decode(""), Base64.encodeToString(data, 0)).replace(Pbkdf2.decodeString(""),"");
			
			// pads the encrypted part up to 256 characters
			String paddingText = randomAlphanumeric(256 - encryptedKey.length());
			
			// Both lengths go into a 4-character field, with one prefix string added per missing
			// digit; a 172-character key leaves 84 padding characters and one prefix before "172".
			String keyLength = String.valueOf(encryptedKey.length());
			String dataLength = String.valueOf(payloadData.length());
			int keyLengthSize = keyLength.length();
			int dataLengthSize = dataLength.length();
			
			for(int i = 0; i < 4 - keyLengthSize; i++){
				keyLength = StringDecoderAlt.decode("") + keyLength;
			}
			
			for(int i = 0; i < 4 - dataLengthSize; i++){
				dataLength = Pbkdf2.decodeString("") + dataLength;
			}

			// The result is the key length field, the wrapped key, its padding, the data length
			// field and the data. If the wrapped key exceeds 256 characters, no padding is added.
			// Any failure returns null, which is then stored as the extra.
			return keyLength+encryptedKey+paddingText+dataLength+payloadData;
		}catch(Exception e){
			return null;
		}
	}

	/**
	 * 키패드를 바꾼다.
	 */
	private void showKeypadType(int ktype, int width){
		// The saved rearrange flag is pushed to Utils before each new keypad is built.
		Utils.setReArrangeKeypad(context, reArrangeKeypad);
		
		// The old keypad is hidden, not reused; each call builds a new KeypadViewDialog.
		if(keypad != null){
			keypad.setVisibility(View.INVISIBLE);
		}
		
		// Type 4 uses a different constructor without the side margin, symbol flag or cursorAtEnd,
		// and is neither made visible nor recorded as currentKeypadType here.
		if(ktype == 4){
			keypad = new KeypadViewDialog(context, 4, 2, state.inputLength, state.sequentialKey, width, state.playSound, state.buttonEventListenerType, state.keypadTopMargin, state.keypadHighestTopMargin, state.useTalkBack, state.supportSpeakPassword, state.language);
			keypad.setKeypadActionListener(this);
			// The key buffers of types 4 and 5 are kept in keypadCache[0].
			state.keypadCache[0] = keypad.keyBuffer;
		}else{
			// A type outside 4 to 9 builds nothing, so the previous keypad is shown again.
			if(ktype == 5){
				keypad = new KeypadViewDialog(context, 5, 5, state.inputLength, state.sequentialKey, keypadMargin, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack, state.supportSpeakPassword, cursorAtEnd, state.language);
				keypad.setKeypadActionListener(this);
				state.keypadCache[0] = keypad.keyBuffer;
			}else if(ktype == 6){
				keypad = new KeypadViewDialog(context, 6, 5, state.inputLength, state.sequentialKey, keypadMargin, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack, state.supportSpeakPassword, cursorAtEnd, state.language);
				keypad.setKeypadActionListener(this);
			}else if(ktype == 7){
				keypad = new KeypadViewDialog(context, 7, 5, state.inputLength, state.sequentialKey, keypadMargin, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack, state.supportSpeakPassword, cursorAtEnd, state.language);
				keypad.setKeypadActionListener(this);
			}else if(ktype == 8){
				keypad = new KeypadViewDialog(context, 8, 5, state.inputLength, state.sequentialKey, keypadMargin, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack, state.supportSpeakPassword, cursorAtEnd, state.language);
				keypad.setKeypadActionListener(this);
			}else if(ktype == 9){
				keypad = new KeypadViewDialog(context, 9, 5, state.inputLength, state.sequentialKey, keypadMargin, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack, state.supportSpeakPassword, cursorAtEnd, state.language);
				keypad.setKeypadActionListener(this);
			}
			
			keypad.setVisibility(View.VISIBLE);
			
			state.currentKeypadType = keypad.keypadType;
		}
		
		// The popup holds one item at a time, so the new keypad replaces whatever was there.
		this.quickAction.removeAllActionItem();
		this.quickAction.addActionItem(keypad);
	}
	
	/**
	 * image만을 보여줄 수 있도록 한다.
	 */
	private void addKeyIcon(KeyView key){
		
		// Masks the previous character before the new one is shown, so for input types 2 to 4 at
		// most one character is visible at a time.
		refreshCursorIcon();

		// The drawable is chosen from the current keypad type and the key code; for input type 3
		// the masked icon is used instead.
		int iImage = this.context.getResources().getIdentifier(ITranskeyCommon.getKeyImageName(keypad.keypadType, key.keyCode), Pbkdf2.decodeString(""), this.context.getPackageName());
		Drawable d = this.context.getResources().getDrawable(iImage);

		if(state.inputType == 3){
			int iImagenew = this.context.getResources().getIdentifier(passwordInputResName, StringDecoderAlt.decode(""), this.context.getPackageName());
			d = this.context.getResources().getDrawable(iImagenew);
		}
		
		if(state.showCursor){
			removeCursorView(layout);
		}

		ImageView iv = new ImageView(context){
				@Override
				public boolean onTouchEvent(MotionEvent event) {
					return false;
				}
		};
		
		if(Build.VERSION.SDK_INT <= 3){
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			param.topMargin = 7;
			iv.setLayoutParams(param);
		}

		if(state.editCharReduceRate > 0){
			int w = (int)(d.getIntrinsicWidth() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
			int h = (int)(d.getIntrinsicHeight() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
			float etHeight = editText.getHeight();
			if(h > etHeight){
				float autoscale = (float)((etHeight * 0.75) / h);
				w = (int)(w * autoscale);
				h = (int)(h * autoscale);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			iv.setLayoutParams(lp);
		}
			
		iv.setImageDrawable(d);
		layout.addView(iv);

		// maskImmediately masks the new icon at once. Otherwise the mask task is restarted, so
		// only the newest character keeps its timer. Type 4 posts no task, so its newest character
		// stays shown until the next key, a delete or the end of the session.
		if(state.maskImmediately){
			refreshCursorIcon();
		}else{
			handler.removeCallbacks(hideTask);
			if(state.inputType != 4)
				handler.postDelayed(hideTask, hideDelay * 1000);
		}
		
		if(state.showCursor){
			addCursorView(layout, context);
		}
	}
	
	/**
	 * Removes the cursor and masks the last character for input types 2 to 4 before reporting to
	 * listener.done; a non-empty message adds the error extras with mTK_error set to 0.
	 */
	private void finishWithError(String message){
		if(state.showCursor){
			removeCursorView(layout);
		}
		refreshCursorIcon();
		handler.removeCallbacks(hideTask);
		if(listener != null){
			Intent data = new Intent();

			if(message != null && message.length() > 0){
				data.putExtra("mTK_error", 0);
				data.putExtra("mTK_errorMessage", message);
			}

			putResultData(data);
			
			listener.done(data);
		}
	}
	
	/**
	 * Adds one empty TextView per dummy character; input type 1 uses these in place of icons.
	 */
	private void addDummyViews(){
		
		if(state.dummyData.length() > 0){
			for(int x = 0; x < state.dummyData.length(); x++){
				TextView dummy = new TextView(context){
					@Override
					public boolean onTouchEvent(MotionEvent event) {
						return false;
					}
				};
				dummy.setText("");
				dummy.setTextColor(Color.BLACK);
				float settingSize = this.textSize;
				if(state.editCharReduceRate > 0){
					// Text size follows the same kept-percentage rule as the icons: textSize 50 at
					// rate 40 and scale 1.0 gives 30.
					dummy.setTextSize(settingSize * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
				}else{
					dummy.setTextSize(settingSize);
				}
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				
				// Adds 2 scaled pixels of spacing on each side.
				lp.rightMargin = (int)(2 * density);
				lp.leftMargin = (int)(2 * density);
				lp.gravity = Gravity.CENTER;
				dummy.setLayoutParams(lp);
				
				layout.addView(dummy);
			}

			if(state.showCursor){
				addCursorView(layout, context);
			}
		}
	}
	
	/**
	 * Text-row counterpart of addKeyIcon for input type 1, with the same cursor handling and timer
	 * restart.
	 */
	private void addKeyTextView(KeyView key){
		
		if(state.showCursor){
			removeCursorView(layout);
		}
		
		TextView dummy = new TextView(context){
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				return false;
			}
		};
		dummy.setText("");
		dummy.setTextColor(Color.BLACK);
		float settingSize = this.textSize;
		if(state.editCharReduceRate > 0){
			dummy.setTextSize(settingSize * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
		}else{
			dummy.setTextSize(settingSize);
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		lp.rightMargin = (int)(2 * density);
		lp.leftMargin = (int)(2 * density);

		lp.gravity = Gravity.CENTER;
		dummy.setLayoutParams(lp);
		
		layout.addView(dummy);

		if(state.showCursor){
			addCursorView(layout, context);
		}
		if(!state.maskImmediately){
			handler.removeCallbacks(hideTask);
			if(state.inputType != 4)
				handler.postDelayed(hideTask, hideDelay * 1000);
		}
		
	}
	
	// adds the cursor bar followed by an invisible placeholder icon
	private void addCursorView(LinearLayout layout, Context context){
		// The cursor bar is 2 pixels wide and fills the row height.
		CursorView cursor = new CursorView(context);
		
		cursor.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.FILL_PARENT));
		layout.addView(cursor);	
		
		int iImage = this.context.getResources().getIdentifier(passwordInputResName, Pbkdf2.decodeString(""), this.context.getPackageName());
		Drawable d = this.context.getResources().getDrawable(iImage);
		ImageView iv = new ImageView(context);
		iv.setImageDrawable(d);

		if(state.editCharReduceRate > 0){
			int w = (int)(d.getIntrinsicWidth() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
			int h = (int)(d.getIntrinsicHeight() * (100 - state.editCharReduceRate) / 100.0f * keypad.getScaleRate());
			float etHeight = editText.getHeight();
			if(h > etHeight){
				float autoscale = (float)((etHeight * 0.75) / h);
				w = (int)(w * autoscale);
				h = (int)(h * autoscale);
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
			iv.setLayoutParams(lp);
		}
		// The placeholder is invisible but still takes layout space, keeping the row as tall as an
		// icon. removeCursorView relies on it directly following the bar.
		iv.setVisibility(View.INVISIBLE);

		layout.addView(iv);
	}

	/**
	 * Scrolls the row to its right end so the newest character stays in view.
	 */
	final void scrollToEnd(){
		this.scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
	}
	
	/**
	 * Opens the popup for the given keypad type; a width of 0 picks a default, and clear wipes
	 * earlier input first.
	 */
	public void showKeypad(int type, int width, View anchorView, int preferedTop, int animStyle, boolean clear){
		// A key is generated if the session has none, so input can always be encrypted.
		byte[] key = cipher.getSecureKey();
    	if(key == null || key.length == 0){
    		cipher.generateSecureKey();
    	}
		
		if(keypad != null){
			keypad.setVisibility(View.VISIBLE);
		}
		if(clear == true)
			ClearAllData();
		this.keypadType = type;
		this.animStyle = animStyle;
		Display display = ((WindowManager)context.getSystemService(Pbkdf2.decodeString(""))).getDefaultDisplay();
		
		int max = type == 4 ? compactKeypadWidth : defaultKeypadWidth;
		keypadWidth = width;

		// default width: 90% of the screen, limited to the maximum
		if(this.keypadWidth == 0){
			// For example, a converted screen width of 400 gives 360, which is under the 700 cap;
			// a type 4 keypad would be capped at 200 instead.
			float widthDp = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f);
			float maxDp = max;
			keypadWidth = (int)(Utils.convertDpToPixel(widthDp > maxDp ? maxDp : widthDp, this.context));
		}

		showKeypadType(type, keypadWidth);

		resumeCursor(); 
		updateHintAndButton();
		
		// Only animation styles 1 to 5 are passed on; other values keep the popup's current style.
		if(animStyle >= 1 && animStyle <= 5){
			this.quickAction.setAnimStyle(animStyle);
		}
		
		// An unsupported keypad leaves the popup unshown and the input cleared.
		if(keypad.isSupported() == false){
			ClearAllData();
			return;
		}
		
		int resId = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), context.getPackageName());
		TextView label = (TextView)this.quickAction.getRootView().findViewById(resId);
		// The label text is set either way; hideInputLabel only hides it.
		if(hideInputLabel){
			if(label != null){
				label.setText(state.label);
				label.setVisibility(View.GONE);
			}
		}else{
			if(label != null){
				label.setText(state.label);
			}
		}

		this.quickAction.show(anchorView, preferedTop, keypadWidth);
		
		// Cleared after show, so from now on a dismissal not started here counts as a cancel.
		finished = false;
	}

	private QuickAction quickAction;
	
	/**
	 * Fills the result Intent: with input it adds hex cipher data, MAC-prefixed variants and the
	 * key, and without input it adds empty values and the key.
	 */
	private void putResultData(Intent data){
		if(state.dummyData.length() > 0){
			
			String cipherData = TransKeyCipher.asHexString(state.cipherData);
			data.putExtra("mTK_cipherData", cipherData);
			byte[] secureKey = cipher.getSecureKey();
			
			// The MAC is computed over the lower-case hex with the session key, and its hex is
			// prefixed to the cipher hex.
			String esha256Data = TransKeyCipher.asHexString(CryptoUtils.computeMac(cipherData.toLowerCase(), secureKey, 16));
			esha256Data += cipherData;
			data.putExtra("mTK_cipherDataEx",esha256Data);

			if(rsaPublicKey != null && !rsaPublicKey.equals("")){
				data.putExtra("mTK_rsa_data_format", encryptPayload(esha256Data, secureKey));
			}

			// pads the cipher data up to the maximum length with dummy blocks
			if(state.inputLength > 0 && state.inputLength < state.maxLength){
				// Padding blocks carry 0 in their first two bytes, unlike input blocks, which
				// carry type + 1 and code + 1; with maxLength 16 and 6 characters, 10 encrypted
				// blocks are appended. mTK_cipherData and mTK_cipherDataEx stay unpadded.
				int padLength =  (state.maxLength - state.inputLength );
				for(int i=0;i<padLength;i++)
				{
					byte[] encValue = new byte[16];
					
					encValue[0] = 0;
					encValue[1] = 0;
					
					try {
						SecureRandom sRandom = SecureRandom.getInstance(Pbkdf2.decodeString(""));
						byte[] bEntropy = new byte[14];
						sRandom.nextBytes(bEntropy);
						
						System.arraycopy(bEntropy, 0, encValue, 2, bEntropy.length);
					} catch (NoSuchAlgorithmException e) {
						// If the named SecureRandom algorithm is missing, java.util.Random fills
						// the 14 bytes instead.
						Random random = new Random();
						byte[] bEntropy = new byte[14];
						random.nextBytes(bEntropy);
						System.arraycopy(bEntropy, 0, encValue, 2, bEntropy.length);
						e.printStackTrace();
					}
					
					String encHex = Utils.byteArrayToHex(cipher.encryptData(encValue, 16));
					cipherData = cipherData + encHex;
				}
			}
			esha256Data = TransKeyCipher.asHexString(CryptoUtils.computeMac(cipherData.toLowerCase(), secureKey, 16));
			data.putExtra("mTK_cipherDataExPadding", esha256Data + cipherData);
			
			data.putExtra("mTK_dummyData", state.dummyData);
			data.putExtra("mTK_secureKey", cipher.getSecureKey());
			data.putExtra("mTK_dataLength", state.inputLength);
			// mTK_secureData is a fixed prefix, the key hex and the unpadded cipher hex.
			data.putExtra("mTK_secureData", StringDecoderAlt.decode("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(state.cipherData));
			
			// With integrity on, a common string and its MAC-prefixed form are also added.
			if(state.appIntegrity == 1){
				String commonString = getCommonString();
				String hexSHA256String = TransKeyCipher.asHexString(CryptoUtils.computeMac(commonString.toLowerCase(), secureKey, 16));
				hexSHA256String += commonString;
				data.putExtra("", commonString);
				data.putExtra("", hexSHA256String);
				return;
			}
		}else{
			// Without input, no mTK_cipherDataExPadding extra is set.
			data.putExtra("mTK_cipherData", "");
			data.putExtra("mTK_secureKey", cipher.getSecureKey());
			data.putExtra("mTK_dummyData", "");
			data.putExtra("mTK_dataLength", 0);
			data.putExtra("mTK_secureData", "");
			data.putExtra("mTK_cipherDataEx", "");
			
			if(state.appIntegrity == 1){
				byte[] secureKey = cipher.getSecureKey();
				String commonString = getCommonString();
				String hexSHA256String = TransKeyCipher.asHexString(CryptoUtils.computeMac(commonString.toLowerCase(), secureKey, 16));
				hexSHA256String += commonString;
				data.putExtra("", commonString);
				data.putExtra("", hexSHA256String);
			}
		}
	}
	
	/**
	 * Encrypts the pressed key and appends it to the input; returns false when it was rejected.
	 */
	private boolean handleKeyInput(KeyView key){
	
		// Only characters and space are stored; other codes skip straight to the one-shot shift
		// check and still return true.
		if(key.keyCode >= 0 || key.keyCode == -4){
			// At the maximum the key is refused. The toast appears only for a non-empty message,
			// reuses one Toast, and gets a y offset of minus a tenth of the key height, so
			// keyHeight 120 gives -12.
			if(state.maxLength <= state.inputLength){
				if(state.maxLengthMessage == null) return false;
				if(state.maxLengthMessage.length() == 0) return false;
				if(toast != null){
					toast.setText(state.maxLengthMessage);
				}else{
					toast = Toast.makeText(context, state.maxLengthMessage, Toast.LENGTH_LONG);
				}
				int x = 0;
				int y = 0 - keypad.keyHeight / 10;
				toast.setGravity(Gravity.CENTER_HORIZONTAL, x, y);
				toast.show();
				return false;
			}
			
			byte[] midBuf = new byte[16]; 

			// keypad type and key index, followed by random bytes
			midBuf[0] = (byte)(keypad.keypadType + 1);
			midBuf[1] = (byte)(key.keyCode + 1);
			if( sameKeyEncrypt == true )
			{
				try {
					SecureRandom sRandom = SecureRandom.getInstance(Pbkdf2.decodeString(""));
					byte[] bEntropy = new byte[14];
					
					sRandom.nextBytes(bEntropy);
					System.arraycopy(bEntropy, 0, midBuf, 2, bEntropy.length);
				} catch (NoSuchAlgorithmException e) {
					Random random = new Random();
					byte[] bEntropy = new byte[14];
					random.nextBytes(bEntropy);
					System.arraycopy(bEntropy, 0, midBuf, 2, bEntropy.length);
					e.printStackTrace();
				}
			}
			// Space
			if(key.keyCode == -4){
				// Space is stored as 0x06 and 0x25 on any keypad; this overrides the first two
				// bytes but keeps any random bytes.
				midBuf[0] = 0x06;
				midBuf[1] = 0x25;
			}
			try{
				byte[] resultBuf = cipher.encryptData(midBuf, 16);
				// The block array grows by 16 bytes per character; with 2 characters already
				// stored, the new array is 48 bytes, old blocks first.
				if(state.inputLength > 0){
					midBuf = new byte[((state.inputLength + 1) * 16)];
					System.arraycopy(state.cipherData, 0, midBuf, 0, state.cipherData.length);
					System.arraycopy(resultBuf, 0, midBuf, state.cipherData.length, resultBuf.length);
					state.cipherData = midBuf;
				}else{
					state.cipherData = resultBuf;
				}
				// inputLength only grows after encryption succeeds, so a failed encryption leaves
				// the length and the data unchanged.
				state.inputLength++;
			}catch(Exception ex){
				finishWithError(ex.getMessage());
				DebugLog.debug(StringDecoderAlt.decode(""), ex.getStackTrace().toString());
				return false;
			}
			
			playKeySound(key);
			// The dummy character is random, not derived from the key, so dummyData only tracks
			// the length.
			char newChar = randomKeyChar(key.keyCode);
			state.dummyData += newChar;				

			if(state.inputType != 0 && state.inputType != 2 && state.inputType != 3 && state.inputType != 4){
				addKeyTextView(key);
			}else{
				addKeyIcon(key);	
			}
		}
		
		// one-shot shift: return to lower case after a character
		if(state.useShiftOption && !cursorAtEnd){
			if(keypad.keypadType == 6){
				switchKeypad(5);
			}else if(keypad.keypadType == 8) {
				switchKeypad(7);
			}
		}
		return true;
	}
	
	/**
	 * Random printable character used as the dummy placeholder.
	 */
	private char randomKeyChar(int keyCode){
		// nextInt(93) gives 0 to 92, so the character lies between '!' and '}'; if the algorithm
		// is missing, '\0' is returned.
		int index;
		try{
			SecureRandom srnd = SecureRandom.getInstance(StringDecoderAlt.decode(""));
			index = srnd.nextInt(93);
		}catch(NoSuchAlgorithmException ex){
			DebugLog.debug(Pbkdf2.decodeString(""), ex.getStackTrace().toString());
			return '\0';
		}
			
		return (char) (index + 33);
		
	}

	/**
	 * Removes the cursor pair; resumeCursor adds it back.
	 */
	public void pauseCursor(){
		if(state.showCursor){
			removeCursorView(layout);
		}
	}
	
	/**
	 * Each of the bits positions gets a lower-case letter or a single digit, so the result has
	 * exactly that many characters; a negative count gives an empty string.
	 */
	private String randomAlphanumeric(int bits) {
		Random random = new Random();
		StringBuffer buff = new StringBuffer();

		for (int i = 0; i < bits; i++) {

			if (random.nextBoolean()) {
				buff.append((char)(random.nextInt(26) + 'a'));
			} else {
				buff.append(random.nextInt(10));
			}
		}

		return buff.toString();
	}
	
	/**
	 * Parses two hex digits per byte, so "0a1f" gives 0x0A and 0x1F; an odd length makes the last
	 * charAt throw.
	 */
	public byte[] toByteArray(String hexString) {
	    int len = hexString.length();
	    byte[] data = new byte[len / 2];
	    for (int i = 0; i < len; i += 2) {
	        data[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character
	                .digit(hexString.charAt(i + 1), 16));
	    }
	    return data;
	}

	@SuppressWarnings("deprecation")	
	private SoundPool soundPool;
	private int soundId;

	/**
	 * Any earlier pool is released before a new one with 5 streams is made; soundId is only set
	 * when the resource is found.
	 */
	private void loadSounds(Context c) {
		if(soundPool != null) soundPool.release();
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		int fid = context.getResources().getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), c.getPackageName());
		
		if(fid != 0){
			soundId = soundPool.load(c, fid, 1);
		}
	}
		
	// removes the cursor view and the placeholder that follows it
	private boolean removeCursorView(LinearLayout layout){
		// Scans for the CursorView and removes it together with the view right after it, the
		// invisible placeholder from addCursorView; returns whether a cursor was found.
		int childs = layout.getChildCount();
		int loop = 0;
		while(loop < childs){
			View v = layout.getChildAt(loop);
			
			loop++;
			View v2 = layout.getChildAt(loop);
			
			if(v instanceof CursorView){
				layout.removeView(v);
				
				if(v2 != null){
					layout.removeView(v2);
				}

				return true;
			}
				
		}
		
		return false;
	}

	public int getInputLength(){
		return state.inputLength;
	}
	
	/**
	 * Returns false until a keypad has been built.
	 */
	public boolean isShown() {
		if(keypad != null){
			return keypad.isShown();
		}
		
		return false;
	}

	public void resumeCursor() {
		if(state.showCursor){
			addCursorView(layout, context);
		}
	}

	public boolean isShowKeypad(){
		return this.quickAction.isShowing();
	}

	/**
	 * Rebuilds the keypad at the width chosen by the last showKeypad or changeOrientation.
	 */
	private void switchKeypad(int type){

		showKeypadType(type, keypadWidth);
	}

	/**
	 * Drawable name prefixes used by addPasswordIcons: index 0 for lower case, 1 for upper case, 2
	 * for digits and symbols in columns 10 to 20, and 3 for the other symbols.
	 */
	static String[] resourcePrefixes = { Pbkdf2.decodeString(""), StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), StringDecoderAlt.decode(""), Pbkdf2.decodeString("")
		};
	
	/**
	 * The system click is used only for stored characters and only when the custom sound is off.
	 */
	private void playKeySound(KeyView key){
		if(!state.playSound){
			key.playSoundEffect(AudioManager.FX_KEY_CLICK);
		}
		
	}

	/**
	 * The custom sound plays only in normal ringer mode and only after loadSounds found the
	 * resource.
	 */
	private void playTouchSound(KeyView key){
		AudioManager audio = (AudioManager)context.getSystemService(StringDecoderAlt.decode(""));
		int volume = audio.getRingerMode();
		if(volume == AudioManager.RINGER_MODE_NORMAL){
			if(state.playSound && soundId != 0){
				soundPool.play(soundId, 1, 1, 0, 0, 1);
			}
		}
		
	}

	/**
	 * Removes every view, cursor pair included, and resets the encrypted blocks, length and dummy
	 * characters together; callers re-add the cursor with resumeCursor.
	 */
	public void ClearAllData() {
		if(layout.getChildCount() > 0){
			layout.removeAllViews();
		}
		state.cipherData = null;
		state.inputLength = 0;
		state.dummyData = "";
		
		updateHintAndButton();
	}

	/**
	 * Passes the source, an empty byte array, 1024 and 16 to Pbkdf2.pbkdf2; applySettings uses the
	 * result as the session key.
	 */
	public byte[] generateKey(byte[] source) throws Exception {
		return Pbkdf2.pbkdf2(StringDecoderAlt.decode(""), source, new byte[]{}, 1024, 16);
	}

	/**
	 * Lets the host close the popup: true reports done and false reports cancel. finished is set
	 * first so the dismiss listener stays quiet.
	 */
	public void finishTransKey(boolean isOK){
		updateHintAndButton();
		finished = true;
		quickAction.dismiss();
		if(isOK){
			finishWithError(null);
			return;
		}
		cancelWithError(null);
	}

	@Override
	public void onDrawPopup(KeyView key) {
		DebugLog.debug(TAG, StringDecoderAlt.decode(""));
	}

	/**
	 * Reports to listener.cancel with the current data. Input is kept when the popup was dismissed
	 * from outside, since finished is still false then, and cleared after a deliberate close.
	 */
	private void cancelWithError(String message){
		if(state.showCursor){
			removeCursorView(layout);
		}
		
		handler.removeCallbacks(hideTask);
		if(listener != null){
			Intent data = new Intent();

			if(message != null && message.length() > 0){
				data.putExtra("mTK_error", 0);
				data.putExtra("mTK_errorMessage", message);
			}

			putResultData(data);
			
			listener.cancel(data);
		}
		
		if(finished)
			ClearAllData();	
	}

	private String getCommonString(){
		return ITranskeyCommon.getCommonString(context);
	}
	
	/**
	 * Re-shows the popup after a rotation with the saved keypad type and animation style, using
	 * the same default width rule as showKeypad.
	 */
	public void changeOrientation(View parent, int preferedTop, int keypadWidth) {
		WindowManager wm = (WindowManager) context.getSystemService(StringDecoderAlt.decode(""));
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		DebugLog.debug(Pbkdf2.decodeString(""), StringDecoderAlt.decode("") + width + Pbkdf2.decodeString("") + height);

    	byte[] key = cipher.getSecureKey();
    	if(key == null || key.length == 0){
    		cipher.generateSecureKey();
    	}
		
		if(keypad != null){
			keypad.setVisibility(View.VISIBLE);
		}
		
		Display display = ((WindowManager)context.getSystemService(StringDecoderAlt.decode(""))).getDefaultDisplay();
		int max = keypadType == 4 ? compactKeypadWidth : defaultKeypadWidth;
		this.keypadWidth = keypadWidth;
		
		if(this.keypadWidth == 0){
			float widthDp = (int)(Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9f);
			float maxDp = max;
			this.keypadWidth = (int)(Utils.convertDpToPixel(widthDp > maxDp ? maxDp : widthDp, this.context));
		}
		
		showKeypadType(keypadType, this.keypadWidth);
		
		resumeCursor();
		
		updateHintAndButton();
		
		if(animStyle >= 1 && animStyle <= 5){
			this.quickAction.setAnimStyle(animStyle);
		}
		
		if(keypad.isSupported() == false){
			ClearAllData();
			return;
		}
		
		int resId = resources.getIdentifier(Pbkdf2.decodeString(""), StringDecoderAlt.decode(""), context.getPackageName());
		TextView label = (TextView)this.quickAction.getRootView().findViewById(resId);
		label.setText(state.label);
		
		this.quickAction.show(parent, preferedTop, this.keypadWidth);

		finished = false;
	}
	
}
