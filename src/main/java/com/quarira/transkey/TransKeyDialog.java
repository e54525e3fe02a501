/*
 * Shows a secure on-screen keypad inside a dialog and keeps what the user types only as encrypted
 * 16-byte blocks, one block per accepted key, while the input row shows key images, generic mask
 * images or blank text views instead of characters. init reads an Intent into a fresh DialogState
 * and sets up the TransKeyCipher key, and it has to run before anything else because every later
 * call reads that state and cipher. showKeypad then sizes the keypad and calls show, which runs
 * onCreate to inflate and wire the layout and onStart to clear input and build a KeypadViewDialog.
 * Each key press arrives in onKey, which changes state.cipherData, state.inputLength,
 * state.dummyData and the child views of inputLayout together so they stay the same length. Done,
 * cancel, back and finishTransKey dismiss the dialog and report through ITransKeyActionListener;
 * the done path packs hex cipher data, MAC-prefixed and padded forms and an optional RSA envelope
 * into an Intent.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {

	private static final String LOG_TAG = "TransKeyCtrl";
	private Context context;
	/**
	 * Posts hideRunnable on the thread that built the dialog; every delayed masking goes through
	 * this one handler, so removeCallbacks(hideRunnable) cancels whichever mask is still pending.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs removeLastMask when the hide delay ends, turning the most recently shown key image into
	 * the generic mask.
	 */
	private Runnable hideRunnable = new HideDelayTask(this);
	/**
	 * Created in loadIntentSettings, so it is null until init runs; it holds the secure key and
	 * encrypts and decrypts each 16-byte key block.
	 */
	private TransKeyCipher cipher;

	/**
	 * Holds one child view per typed character, in typing order; when state.showCursor is set, a
	 * CursorView followed by an invisible placeholder image sits after them and must be removed
	 * before the last character can be found at the end.
	 */
	private LinearLayout inputLayout;
	private FrameLayout keypadContainer;
	private EditText inputField;
	ImageButton clearButton = null;

    /**
     * Replaced with a new instance by each showKeypadView call, so references to an older keypad
     * view go stale after any keypad type change.
     */
    private KeypadViewDialog keypadView = null;

	Resources resources;
	ITransKeyActionListener actionListener;
	DialogListener dialogListener;

	ITransKeyCallbackListener callbackListener;

	/**
	 * Set by showKeypad before show; onCreate reads it to pick the numeric layout for 4, and
	 * onStart builds the first keypad from it.
	 */
	int keypadType;
	String hintString = null;
	String inputText = null;
	String tempString = null;

	/**
	 * Null until loadIntentSettings creates it; ClearAllData, updateHint and most other methods
	 * read it without a null check.
	 */
	private DialogState state = null;

	/**
	 * Drawable name of the generic mask image, used both for masked characters and for the
	 * invisible cursor placeholder.
	 */
	static String inputPasswordResName = "transkey_input_password";
	/**
	 * Filled from the mTK_use_dummy_string extra, and the same value is stored in
	 * TransKeyActivity.disabledChars.
	 */
	protected static String dummyString = "";

	int pendingCount = 0;
	/**
	 * Copied from state.keypadMargin in loadIntentSettings and passed as the margin argument to
	 * every full keypad constructor; the type 4 keypad does not receive it.
	 */
	int keypadSize = 0;

	/**
	 * Text size of inputField in pixels, read before any hint size is applied, and used as the
	 * base size for the blank text views of input type 1.
	 */
	private float savedTextSize;
	/**
	 * scaledDensity, which includes the user's font scale; it converts the margin extras and the
	 * 3-unit right margin of blank text views into pixels.
	 */
	private float density;

    private SoundPool soundPool;
    /**
     * Stays 0 when the sound resource is not found, and playSoundIfNeeded skips playback in that
     * case.
     */
    private int soundId;

    /**
     * Name prefixes joined with an index in showMaskedImages to build drawable names: index 0 for
     * lowercase letters, 1 for uppercase letters, 2 for digits and one range of symbols, 3 for the
     * other symbols.
     */
    static String[] resourcePrefixes = new String[5];
    static {
        resourcePrefixes[0] = Pbkdf2.decodeString("");
        resourcePrefixes[1] = Pbkdf2.decodeString("");
        resourcePrefixes[2] = Pbkdf2.decodeString("");
        resourcePrefixes[3] = Pbkdf2.decodeString("");
        resourcePrefixes[4] = Pbkdf2.decodeString("");
    }

    /**
     * Kept between presses so repeated max-length hits update one toast instead of stacking
     * several.
     */
    Toast toast = null;

    /**
     * Runs the first time show is called, so keypadType and state must already be set by init and
     * showKeypad; initViews has to come before initKeypadState because the latter reads
     * inputField.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);

    	int layoutID;

    	// keypadType 4 picks one layout and every other type picks another; an id of 0 from
    	// getIdentifier would make setContentView fail.
    	if(keypadType == 4)
    		 layoutID = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
    	else
    		 layoutID = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
    	setContentView(layoutID);

        int drawableID = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
        int layoutID2 = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());

        View v = findViewById(layoutID2);
        v.setBackgroundResource(drawableID);

    	initViews();

    	initKeypadState();

        // Generates a key only when none is held yet, so a key set from the Intent or through
        // setSecureKey survives into the session.
        byte[] secureKey = cipher.getSecureKey();

		if (secureKey == null || secureKey.length == 0) {
			cipher.generateSecureKey();
		}

        // The cancel-side navigation button; INVISIBLE keeps its space in the bar, and its enabled
        // flag comes from setCancelNaviBtnEnable called before show.
        navi1View = findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
        if (navi1View != null) {
	        navi1View.setEnabled(naviOneEnable);
	        if (naviOneEnable == false) {
	        	navi1View.setVisibility(View.INVISIBLE);
	        }
	        else {
	        	navi1View.setVisibility(View.VISIBLE);
	        }
	        // onClickNaviOne sends key code -10, so this button follows the cancel path of onKey.
	        navi1View.setOnClickListener(onClickNaviOne);
        }
        
        navi2View = findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
        if (navi2View != null) {
	        navi2View.setEnabled(naviTwoEnable);
	        if (naviTwoEnable == false) {
	        	navi2View.setVisibility(View.INVISIBLE);
	        }
	        else {
	        	navi2View.setVisibility(View.VISIBLE);
	        }
	        // onClickNaviTwo sends key code -5, so this button follows the done path of onKey,
	        // including the minimum-length check.
	        navi2View.setOnClickListener(onClickNaviTwo);
        }
        
        // With both buttons off, the whole bar becomes GONE so it takes no space, unlike the
        // INVISIBLE buttons above.
        if ((naviTwoEnable == false) && (naviOneEnable == false)) {
        	RelativeLayout layout = (RelativeLayout)findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
        	if (layout != null) {
        		layout.setVisibility(View.GONE);
        	}
        }
    	
        // Languages 1 to 7 each swap in their own button backgrounds; 0 and any other value keep
        // the backgrounds from the layout.
        switch (state.language) {
	        case 1: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 2: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 3: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 4: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 5: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 6: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        case 7: {
	        	if (navi2View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi2View.setBackgroundResource(drawableId);
	        	}
	        	if (navi1View != null) {
		        	int drawableId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		    		navi1View.setBackgroundResource(drawableId);
	        	}
	        } break;
	        default:
	        	break;
		}

		// The host hook runs last, after views, keypad state, key and buttons are all in place,
		// and only when setTransKeyDialogListener was called before show.
		int targetViewId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
        if (dialogListener != null) {
	        View targetView = findViewById(targetViewId);
            dialogListener.onDialogCreated(this, targetView);
        }
    }

    private View navi1View = null;
    private View navi2View = null;
    /**
     * Both default to false, so the navigation bar stays hidden unless a setter enables a button
     * before onCreate runs.
     */
    private boolean naviOneEnable = false;
    private boolean naviTwoEnable = false;
    
    /**
     * Reads no settings; init must be called with an Intent before showKeypad, since state and
     * cipher are only created there.
     */
    public TransKeyDialog(Context context) {
    	super(context);
    	this.context = context;
    	resources = context.getResources();
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Looks up the input row, hidden edit field, scroll view, clear button and keypad container;
     * when the clear button id resolves to 0 the clear-button setup is skipped entirely.
     */
    private void initViews() {
    	inputLayout = (LinearLayout) findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));

		inputField = (EditText)findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
		scrollView = (HorizontalScrollView)findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
		int clearButtonId = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
		clearButton = (ImageButton) findViewById(clearButtonId);

		if (clearButtonId != 0) {
			if (clearButton != null && showClearButton) {
				clearButton.setOnClickListener(this);
			}
			if (showClearButton == false) {
				if (clearButton != null) {
						clearButton.setVisibility(View.GONE);
				}
				// Without a clear button, the scroll view gets 8 dp margins on both sides; at
				// density 2.0 that is 16 px on the left and on the right.
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) scrollView.getLayoutParams();
				int marginPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
				params.setMargins(marginPixel, 0, marginPixel, 0);
			} 
		}

		keypadContainer = (FrameLayout)findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));

    }

    /**
     * Builds a new DialogState from the Intent, picks or derives the secure key, and normalizes
     * out-of-range values to defaults before copying them into state.
     */
    private void loadIntentSettings(Intent intent) {
		byte[] secureKey;
		state = new DialogState();
		int cryptType = intent.getIntExtra("mTK_cryptType", 0);

		// Any cryptType other than 0 or 1 is treated as 0; for example 7 becomes 0 and a fresh key
		// is generated.
		if (cryptType != 0) {
			if (cryptType != 1) {
				cryptType = 0;
			}			
		}
	    
		String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlgorithm == null) {
            cryptAlgorithm = "SEED"; //default crypt algorithm is SEED
        }

        // SEED is passed when mTK_cryptAlgorithm is absent; any other name is handed to
        // TransKeyCipher as given.
        cipher = new TransKeyCipher(cryptAlgorithm);

        // When this byte array is present it takes priority over mTK_secureKey: it is run through
        // generateKey and the derived bytes become the key.
        secureKeyBytes = intent.getByteArrayExtra(""); 

		if( cryptType == 0 ) {
			cipher.generateSecureKey();
		}
		else {
			// cryptType 1 without derivation input uses the supplied mTK_secureKey, or generates a
			// key when that extra is missing.
			if (secureKeyBytes == null) {
				secureKey = intent.getByteArrayExtra("mTK_secureKey");

				if (secureKey != null) {
					cipher.setSecureKey(secureKey);
				}
				else {
					cipher.generateSecureKey();
				}
            }
            else {
                byte[] extra = null;
                try {
                    extra = generateKey(secureKeyBytes);
                }
                catch (Exception e) {
                    DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
                }

                if (extra != null) {
                    cipher.setSecureKey(extra);
                }
                else {
                    // If mTK_secureKey is also absent, setSecureKey receives null here, and the
                    // null-or-empty checks in onCreate and showKeypad then generate a key.
                    secureKey = intent.getByteArrayExtra("mTK_secureKey");

                    cipher.setSecureKey(secureKey);
                }
            }
		}

		int defaultKeypadType = intent.getIntExtra("mTK_keypadType", 5);
		int inputType = intent.getIntExtra("mTK_inputType", 0);
		int maxLength = intent.getIntExtra("mTK_maxLength", 16);
		int minLength = intent.getIntExtra("mTK_minLength", 0);
		String mtkLabel = intent.getStringExtra("mTK_label");
		boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
		String disableSymbolMsg = intent.getStringExtra("mTK_disableSymbolMessage");
		boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
		boolean sequencialkey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

		// A maxLength of 0 or below becomes 16 and a negative minLength becomes 0, so the length
		// checks in onKey and encryptKeyInput always see usable bounds.
		if (maxLength <= 0) {
			maxLength = 16;
		}

		if (minLength < 0) {
			minLength = 0;
		}

		// Input types 0 to 4 are kept as given; anything else falls back to 0, which shows every
		// character as its key image.
		if (inputType != 0 &&
				inputType != 1 &&
				inputType != 2 &&
				inputType != 3 &&
				inputType != 4)
		{
			inputType = 0;
		}

		if (mtkLabel == null) {
			mtkLabel = Pbkdf2.decodeString("");
		}

		int useDeviceId = intent.getIntExtra("", 0);

		// Only the value 1 enables the device id extras in putResultExtras; every other value
		// becomes 0.
		useDeviceId = useDeviceId == 1 ? useDeviceId : 0;

		String setHint = intent.getStringExtra("mTK_setHint");
		int HintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
		String maxLengthMsg = intent.getStringExtra("mTK_maxLengthMessage");
		String minLengthMsg = intent.getStringExtra("mTK_minLengthMessage");
		setHint = setHint == null? Pbkdf2.decodeString("") : setHint;
        int keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

        // Margins arrive in density-independent units and are stored in pixels; 10 at density 2.0
        // becomes 20.
        keypadMargin =  (int)(keypadMargin * density);
        keypadTopMargin = (int)(keypadTopMargin * density);
        keypadHighestTopMargin = (int)(keypadHighestTopMargin * density);

        int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);

        // Values outside 30 to 100 become 30, so 20 and 120 both give 30, while the default 40
        // stays; images are drawn at (100 - rate) percent, so 50 gives half size.
        reduceRate = (reduceRate > 100 || reduceRate < 30)? 30 : reduceRate;
        boolean isPlaySoundRes = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        int language = intent.getIntExtra("mTK_Language", 0);
        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);

        preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        // Seconds before a shown key image is masked; it is multiplied by 1000 when posted, so the
        // default 2 gives 2000 ms.
        hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        // The numeric type 4 defaults to 300 and every other type to 600 when the extra is
        // missing.
        if (defaultKeypadType == 4)
        	dialogKeypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        else
        	dialogKeypadWidth = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);

        // When true, bytes 2 to 15 of each key block are filled with random bytes so repeated
        // presses of one key produce different blocks; when false those bytes stay zero.
        sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        dummyString = TransKeyActivity.disabledChars = intent.getStringExtra("mTK_use_dummy_string");

		state.keypadType = defaultKeypadType;
		state.inputType = inputType;
		state.label = mtkLabel;
		state.currentKeypadType = defaultKeypadType;
		state.maxLength = maxLength;
		state.minLength = minLength;
		state.appIntegrity = useDeviceId;
		state.disableSymbol = disableSymbol;
		state.disableSpace = disableSpace;
		state.sequentialKey = sequencialkey;
		state.hint = setHint;
		state.hintTextSize = HintTextSize;
		state.maxLengthMessage = maxLengthMsg;
		state.minLengthMessage = minLengthMsg;
		state.keypadMargin = keypadMargin;
		state.keypadTopMargin = keypadTopMargin;
		state.keypadHighestTopMargin = keypadHighestTopMargin;
		state.editCharReduceRate = reduceRate;
        state.showCursor = showCursor;
        state.disableSymbolMessage =  disableSymbolMsg;
        state.playSound =  isPlaySoundRes;
        state.buttonEventListenerType =  buttonEventListenerType;
        state.useTalkBack =  useTalkBack;
        state.supportSpeakPassword =  supportSpeakPassword;
        state.useShiftOption =  useShiftOption;
        state.language =  language;
        state.useClearButton =  useClearButton;
		// keypadSize keeps the scaled margin for showKeypadView; showClearButton mirrors
		// mTK_Use_ClearButton for initViews, updateHint and the finish methods.
		keypadSize = state.keypadMargin;
		showClearButton = state.useClearButton;
		// reset input if it existed
		ClearAllData();

		// inputField is null on the first init because onCreate has not run yet; initKeypadState
		// repeats this sizing once the views exist.
		if (inputField != null) {
			savedTextSize = inputField.getTextSize();
			if (state.hintTextSize > 0) {
				inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.hintTextSize);
			}
		}

		if( state.dummyData.length() > 0 ) {
			if( state.inputType == 0 || state.inputType == 2
					||  state.inputType == 3
			  		||  state.inputType == 4) {
				showMaskedImages();
			}
			else {
				showDummyChars();
			}
		}

		if (clearButton != null && showClearButton) {
			clearButton.setOnClickListener(this);
		}
		if (showClearButton == false) {
			if (clearButton != null) {
					clearButton.setVisibility(View.GONE);
			}
		}

		// The keypad stays hidden until onStart makes it visible again.
		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}

		if (state.playSound) {
			loadSound(context);
		}
    }

    /**
     * Settings are loaded first so preventCapture is known; FLAG_SECURE is set on the host
     * Activity window, so the context must be an Activity whenever mTK_Prevent_Capture is true.
     */
    public void init(Intent intent) {

    	loadIntentSettings(intent);

    	if (preventCapture) {
            if(Build.VERSION.SDK_INT >= 14) {
			    ((Activity)context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
		}

    }

    private HorizontalScrollView scrollView;
    boolean preventCapture = false;
    /**
     * Default of 2 seconds, overwritten by mTK_Hide_Timer_Delay in loadIntentSettings.
     */
    int hideTimerDelay = 2;

    /**
     * Runs on every show, so each display starts with empty input and a freshly built keypad of
     * the type given to showKeypad.
     */
    @Override
    protected void onStart() {

    	super.onStart();

		if (keypadView != null) {
			keypadView.setVisibility(View.VISIBLE);
		}

		ClearAllData();

		showKeypadView(keypadType, keypadWidth);

        // When the keypad reports its own width, the wrapper gets that width plus the padding
        // dimension on both sides; a 900 px keypad with 12 px padding gives 924 px.
        if((int)keypadView.getKeypadWidth() > 0)
        {
            int identifier = resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
            Float padding = resources.getDimension(identifier);

            findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName())).
                                setLayoutParams(new FrameLayout.LayoutParams((int) keypadView.getKeypadWidth() + (2*padding.intValue()),
                                FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        else {
			// Otherwise the wrapper takes the pixel width that showKeypad computed.
			findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(keypadWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

        TextView tv = (TextView)findViewById(resources.getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName()));
        if(tv != null)
            tv.setText(state.label);

        // On empty input this adds the cursor pair, and updateHint then shows the hint and hides
        // the clear button.
        resumeCursor();

		// initialize hint message
		updateHint();

		// A keypad that reports itself unsupported leaves the dialog with input cleared again.
		if( !keypadView.isSupported() ) {
			ClearAllData();
			return;
		}

    }

    @Override
    protected void onStop() {
    	super.onStop();
    }

    /**
     * delete last char
     */
    private void deleteLastChar() {

		// The cursor pair always sits at the end, so it is removed first and removeViewAt(count -
		// 1) then hits the last character; for [A, B, cursor, placeholder] this leaves [A], and
		// the pair is added back to give [A, cursor, placeholder].
		if( state.inputType == 0 || state.inputType == 2 || state.inputType == 3 ||  state.inputType == 4 ) {
			// Cancels a pending mask, since the view it would act on is the one being deleted.
			handler.removeCallbacks(hideRunnable);

			if(state.showCursor) {
				removeSeparator(inputLayout);
			}

			int count = inputLayout.getChildCount();
			if (count > 0) {
				inputLayout.removeViewAt(count - 1);

				if(state.showCursor) {
					addSeparator(inputLayout, context);
				}
				scrollToEnd();
			} else if (count == 0) {

	    		if(state.showCursor) {
					addSeparator(inputLayout, context);
	    		}

			}
		}
		else {
			handler.removeCallbacks(hideRunnable);

			if(state.showCursor) {
				removeSeparator(inputLayout);
			}

			int count = inputLayout.getChildCount();
			if (count > 0) {
				inputLayout.removeViewAt(count - 1);

				if (state.showCursor) {
					addSeparator(inputLayout, context);
				}

				scrollToEnd();
			} else if (count == 0) {

				if(state.showCursor) {
					addSeparator(inputLayout, context);
				}

			}
		}

	    // Guarded by dummyData because it gains exactly one character per encrypted key, so its
	    // length matches the number of blocks in cipherData.
	    if( state.dummyData.length() > 0 ) {
	    	try {

	    		// Drops the last 16-byte block; with inputLength 3 the first 32 bytes are kept and
	    		// inputLength becomes 2, and with 1 the data becomes null and the length 0.
	    		if (state.inputLength > 1) {
					byte[] temp = new byte[(state.inputLength - 1) * 16];
					System.arraycopy(state.cipherData, 0, temp, 0, (state.inputLength - 1) * 16);
					state.cipherData = temp;
					state.inputLength--;	    		}
	    		else {
	    			state.cipherData = null;
	    			state.inputLength = 0;
	    		}
			} catch (Exception e) {
				// A failure is reported through the done path with the exception message as
				// mTK_errorMessage, and dummyData is left unchanged.
				finishWithResult(e.getMessage());
				DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
				return;
			}

			state.dummyData = state.dummyData.substring(0, state.dummyData.length() - 1);
		}

    }

    /**
     * show dummy characters for the current input
     */
    private void showDummyChars() {
		if( state.dummyData.length() > 0 ) {
			for( int i = 0; i < state.dummyData.length(); i++ ) {
				TextView dummyTextView = new TransKeyCtrl.PasswordTextView(this, context);
				dummyTextView.setText("");
				dummyTextView.setTextColor(Color.BLACK);

				if( state.editCharReduceRate > 0 ) {

					// With savedTextSize 40, rate 40 and a keypad scale rate of 1, the size is 40
					// * 60 / 100 = 24.
					float maskSize = savedTextSize * (100 - state.editCharReduceRate)/100f  * this.keypadView.getScaleRate();

					dummyTextView.setTextSize(maskSize);
				}
				else {
					dummyTextView.setTextSize(savedTextSize);
				}

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
				params.rightMargin = (int)(density * 3.0f);

				dummyTextView.setLayoutParams(params);

				inputLayout.addView(dummyTextView);
			}
			
			if(state.showCursor) {
				addSeparator(inputLayout, context);
			}
		}
	}

	/**
	 * show masked images
	 */
	private void showMaskedImages() {
		byte[] masterInputEnc = new byte[16];
		if ( state.inputLength > 0 ) {

            for (int i = 0; i < state.inputLength; i++) {
                Drawable drawable;

                // only the last character is shown as its key image for these input types
                if ((state.inputType != 2 && state.inputType != 3) || i == state.inputLength - 1) {
                    // Block i sits at bytes i * 16 to i * 16 + 15 of cipherData.
                    System.arraycopy(state.cipherData, i * 16, masterInputEnc, 0, 16);

                    byte[] decrypted = cipher.decryptData(masterInputEnc, 16);

                    // Subtracting 1 undoes the +1 added in encryptKeyInput, giving back the keypad
                    // type and key code; a space block stores 6 and 37 and so decodes to keypad 5
                    // and index 36.
                    int curr = decrypted[0] - 1;
                    int prev = decrypted[1] - 1;
                    int masterKey;

                    // Keypad types 4 to 9 select their key code table; any other type gives 0 and
                    // takes the fallback branches below.
                    switch (curr) {
                        case 4:
                            masterKey = KeypadView.numberKeyCodes[prev];
                            break;
                        case 5:
                            masterKey = KeypadView.textKeyCodes[prev];
                            break;
                        case 6:
                            masterKey = KeypadView.symbolKeyCodes[prev];
                            break;
                        case 7:
                            masterKey = KeypadView.alphaKeyCodes[prev];
                            break;
                        case 8:
                            masterKey = KeypadView.dummyKeyCodes[prev];
                            break;
                        case 9:
                            masterKey = KeypadView.extraKeyCodes[prev];
                            break;
                        default:
                            masterKey = 0;
                            break;
                    }

                    String mResName;
                    int inputValue = (char) TransKeyCipher.DEC_WORD(masterKey);

                    // lower case
                    if (Character.isLowerCase((char) inputValue)) {
                        inputValue -= 97;
                        mResName = resourcePrefixes[0] + inputValue;
                    }
                    // upper case
                    else if (Character.isUpperCase((char) inputValue)) {
                        inputValue -= 65;
                        mResName = resourcePrefixes[1] + inputValue;
                    }
                    // number
                    else if (Character.isDigit((char) inputValue)) {
                        mResName = resourcePrefixes[2] + prev;
                    }
                    // space
                    else if (Character.isSpace((char) inputValue)) {
                        mResName = Pbkdf2.decodeString("");
                    }
                    // special
                    else if (prev >= 10 && prev < 21) {
                        mResName = resourcePrefixes[2] + prev;
                    } else {
                        if (prev >= 21) {
                            prev = prev - 11;
                        }
                        mResName = resourcePrefixes[3] + prev;
                    }

                    // A name with no matching drawable gives id 0, and getDrawable then throws
                    // Resources.NotFoundException.
                    int id = context.getResources().getIdentifier(mResName, Pbkdf2.decodeString(""), context.getPackageName());
                    drawable = context.getResources().getDrawable(id);
                } else {
                    int id = context.getResources().getIdentifier(inputPasswordResName, Pbkdf2.decodeString(""), context.getPackageName());
                    drawable = context.getResources().getDrawable(id);
                }

				ImageView imageView2 = new TransKeyCtrl.PasswordImageView(this, context);

				// On API level 3 and below a 7 px top margin is set, but the reduce-rate block
				// that follows replaces these layout params whenever the rate is above 0.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					imageView2.setLayoutParams(params);
				}

				// An intrinsic 60 by 80 drawable at rate 40 and scale 1 becomes 36 by 48.
				if (state.editCharReduceRate > 0) {
					int width = (int) (drawable.getIntrinsicWidth()
							* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
					int height = (int) (drawable.getIntrinsicHeight()
							* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
					imageView2.setLayoutParams(new LinearLayout.LayoutParams(
							width, height));
				}

				imageView2.setImageDrawable(drawable);
				inputLayout.addView(imageView2);
            }
		}
	}

    /**
     * show masked image if correct key input
     */
    private void showMaskedImage(KeyView v){
        removeLastMask();

        int keyCode = v.keyCode;
        String key = ITranskeyCommon.getKeyImageName(keypadView.keypadType, keyCode);

        int id = context.getResources().getIdentifier(key, Pbkdf2.decodeString(""), context.getPackageName());

        Drawable drawable = context.getResources().getDrawable(id);

        // Input type 3 never shows the key image; the new character appears as the generic mask
        // straight away.
        if( state.inputType == 3 )
        {
            int id_password = context.getResources().getIdentifier(inputPasswordResName, Pbkdf2.decodeString(""), context.getPackageName());
            drawable = context.getResources().getDrawable(id_password);

        }

        if(state.showCursor) {
            removeSeparator(inputLayout);
        }

        ImageView imageView = new TransKeyCtrl.PasswordImageView(this, context);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = 7;
			imageView.setLayoutParams(params);
		}

        if (state.editCharReduceRate > 0) {
			int width = (int) (drawable.getIntrinsicWidth()
					* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
			int height = (int) (drawable.getIntrinsicHeight()
					* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
			
			float fHeight = inputField.getHeight();
			
			// An image taller than the edit field is shrunk to 75 percent of the field height
			// keeping its aspect ratio; a 40 px field and a 60 px image give a ratio of 0.5 and a
			// 30 px height.
			if (height > fHeight) {
				float dRatio = (float) (fHeight * 0.75 / height);
				width = (int)(width * dRatio);
				height = (int)(height * dRatio);
			}
			
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					width, height));
		}

        imageView.setImageDrawable(drawable);
        inputLayout.addView(imageView);

        // With maskImmediately the new image is replaced by the mask at once; otherwise the timer
        // does it later.
        if (state.maskImmediately) {
            removeLastMask();
        }
        else {
            // Rescheduling means only the newest key has a pending mask; input type 4 posts no
            // timer, so its images stay until something else masks them.
            handler.removeCallbacks(hideRunnable);
            if (state.inputType != 4)
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
         }

        if( state.showCursor ) {
            addSeparator(inputLayout, context);
        }
	}

    /**
     * initialize keypadState
     */
    private void initKeypadState() {
		ClearAllData();
		savedTextSize = inputField.getTextSize();
		if (state.hintTextSize > 0) {
			inputField.setTextSize(TypedValue.COMPLEX_UNIT_SP, state.hintTextSize);
		}
		if( state.dummyData.length() > 0 ) {
			if( state.inputType == 0 || state.inputType == 2 ||  state.inputType == 3
			        ||  state.inputType == 4)
				showMaskedImages();
			else
				showDummyChars();
		}

        if( keypadView != null ) {
            keypadView.setVisibility(View.INVISIBLE);
        }

        if (state.playSound) {
        	loadSound(context);
        }
    }

    /**
     * handle event to input key
     */
    @Override
    public void onKey(KeyView v) {

		// backspace
		if (v.keyCode == -8){
			deleteLastChar();

			// listenerEx.input receives 1 for a deletion, 0 for an accepted key and 2 when the
			// clear button empties everything.
			if (listenerEx != null) {
                //DEL
                listenerEx.input(1);
			}
		}
		// shift
		else if( v.keyCode == -6 ) {
			handleShiftKey();
		}
		else {
			// done
			if( v.keyCode == -5 ) {
				// With minLength 4 and 2 keys typed, the minimum-length alert from
				// showMaxLengthAlert appears and the dialog stays open.
				if(state.minLength > 0 && state.inputLength < state.minLength) {
					showMaxLengthAlert();
					return;
				}

				if(state.showCursor) {
					removeSeparator(inputLayout);
				}

				// dismissing is set before dismiss so the finish methods know the dialog is
				// closing; state is not cleared by dismiss in this class, so finishWithResult
				// still reads the typed blocks.
				dismissing = true;
				dismiss();
				finishWithResult(null);
				playSoundIfNeeded(v);
				return;
			}

			// cancel
			if (v.keyCode == -10) {
				if(state.showCursor) {
					removeSeparator(inputLayout);
				}
				dismissing = true;
				dismiss();
				finishWithCancel(null);
				return;
			}

			// Without sequentialKey the current type is rebuilt; with it, keypads 5 and 6 switch
			// to 7 and keypads 7 and 8 switch to 5.
			if( v.keyCode == -1 ) {
				if( !state.sequentialKey ) {
					showKeypadType( keypadView.keypadType );
				}
				else {
	                if( keypadView.keypadType == 5 || keypadView.keypadType == 6 )
						showKeypadType( 7 );
					else if( keypadView.keypadType == 7 || keypadView.keypadType == 8 )
						showKeypadType( 5 );
				}
			}
			else if( v.keyCode == -2 ) {
				// Remembers the keypad in use so the -3 key can return to it; pressing -2 on the
				// symbol keypad 9 changes nothing.
				if( !state.disableSymbol ) {
	                if(keypadView.keypadType != 9 ) {
	                    state.previousKeypadType = keypadView.keypadType;
	                    showKeypadType(9);
	                }
				}
				else {
					// The button label for languages 0 and 2 is replaced; every other language
					// keeps the first value.
					String ok = Pbkdf2.decodeString("");

					switch( state.language ) {
					case 0:
						ok = Pbkdf2.decodeString("");
						break;
					case 2:
						ok = Pbkdf2.decodeString("");
						break;
					}

			        String message = Pbkdf2.decodeString("");

			        // A non-empty mTK_disableSymbolMessage replaces the built-in title of the
			        // alert.
			        if( state.disableSymbolMessage != null && state.disableSymbolMessage.length() > 0 ) {
			        	message = state.disableSymbolMessage;
			        }

			        new AlertDialog.Builder(this.context)
			                .setTitle(message)
			                .setPositiveButton(ok, new TransKeyCtrl.AlertPositiveListener(this))
			                .show();
				}
	        }
			else if( v.keyCode == -3 ) {
				// previousKeypadType stays 0 when no symbol switch has happened, so -3 then falls
				// back to keypad 5.
				if( state.previousKeypadType  == 0 ) {
					state.previousKeypadType = 5;
				}
				showKeypadType( state.previousKeypadType );
			}
			else {
				// disable space key
				if( state.disableSpace && v.keyCode == -4 ) {
					return;
				}
				// encryptKeyInput also returns true for negative codes it does not encrypt, so
				// those still trigger input(0) here.
				if( encryptKeyInput( v ) && listenerEx != null ) {
	                //	Char
					listenerEx.input(0);
				}
			}
		}

		playSoundIfNeeded(v);

		this.updateHint();
	}

    /**
     * remove last masked image
     */
	final void removeLastMask() {
		if( state.inputType == 2 || state.inputType == 3 || state.inputType == 4 ) {

			boolean hasSeparator = false;

			if(state.showCursor) {
				hasSeparator = removeSeparator(inputLayout);
			}

			// Works on the view at the end of the row, which after the cursor is removed is always
			// the last typed character; for [A, B] it gives [A, mask].
			int count = inputLayout.getChildCount();
			if (count > 0) {
				if( state.inputType == 4 ) {
					if( count >= 1 ) {
						inputLayout.removeViewAt(count - 1);
					}
				} else {
					inputLayout.removeViewAt(count - 1);
				}
				int id = context.getResources().getIdentifier(inputPasswordResName, Pbkdf2.decodeString(""), context.getPackageName());
	            Drawable drawable = context.getResources().getDrawable(id);
	            ImageView maskImageView = new TransKeyCtrl.PasswordImageView(this, context);

				if (state.editCharReduceRate > 0) {
					int width = (int) (drawable.getIntrinsicWidth()
							* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
					int height = (int) (drawable.getIntrinsicHeight()
							* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
					
					float fHeight = inputField.getHeight();
					
					if (height > fHeight) {
						float dRatio = (float) (fHeight * 0.75 / height);
						width = (int)(width * dRatio);
						height = (int)(height * dRatio);
					}
					
					maskImageView.setLayoutParams(new LinearLayout.LayoutParams(
							width, height));
				}

	            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.topMargin = 7;
					maskImageView.setLayoutParams(params);
				}

	            maskImageView.setImageDrawable(drawable);
	            // For type 4 the mask goes in at index count - 1, which after the removal is the
	            // end of the row, the same place the removed view held.
	            if( state.inputType == 4 ) {
	            	if( count >= 1 ) {
	            		inputLayout.addView(maskImageView, count - 1);
	            	}
	            }
	            else {
	            	inputLayout.addView(maskImageView);
	            }

	            if( state.showCursor && hasSeparator ) {
					addSeparator(inputLayout, context);
	            }

			}

		}
	}

    /**
     * encrypt user input key
     * @return false if the key was rejected or could not be encrypted
     */
    private boolean encryptKeyInput(KeyView v) {
	    // Negative codes other than space skip encryption but still reach the shift handling below
	    // and return true.
	    if (v.keyCode < 0 && v.keyCode != -4) {
	    }
	    else {
			// A full input rejects the key; the toast appears only when a non-empty
			// mTK_maxLengthMessage was given, placed one tenth of a key height above center, so a
			// 120 px key gives -12.
			if( state.maxLength <= state.inputLength ) {
				if( state.maxLengthMessage == null ) {
					return false;
				}
				if( state.maxLengthMessage.length() == 0 ) {
					return false;
				}

				if( toast != null ) {
					toast.setText(state.maxLengthMessage);
				}
				else {
					toast = Toast.makeText(this.context, state.maxLengthMessage, Toast.LENGTH_LONG );	
				}				
				int height = keypadView.keyHeight;
				int heightGravity = 0 - height / 10;

				toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, heightGravity);
				toast.show();

				return false;
			}


			byte[] keyData = new byte[16];

			keyData[0] = (byte) (keypadView.keypadType + 1);
			keyData[1] = (byte) (v.keyCode + 1);

			if (sameKeyEncrypt) {
				SecureRandom rand;
				try {
					rand = SecureRandom.getInstance(Pbkdf2.decodeString(""));
					byte[] bytes = new byte[14];
					rand.nextBytes(bytes);
					System.arraycopy(bytes, 0, keyData, 2, bytes.length);
				} catch (NoSuchAlgorithmException e) {
					SecureRandom random = new SecureRandom();

					byte[] bytes = new byte[14];
					random.nextBytes(bytes);
					System.arraycopy(bytes, 0, keyData, 2, bytes.length);
					e.printStackTrace();
				}
			}

			// space key
			if (v.keyCode == -4) {
				keyData[0] = 6;
				keyData[1] = 37;
			}

			try {
				byte[] inputEnc = cipher.encryptData(keyData, 16);

				// The block is appended to the existing data; two stored blocks are 32 bytes and
				// the new array is 48.
				if (state.inputLength > 0) {
					byte[] temp = new byte[(state.inputLength + 1) * 16];
					System.arraycopy(state.cipherData, 0, temp, 0, state.cipherData.length);
					System.arraycopy(inputEnc, 0, temp, state.cipherData.length, inputEnc.length);
					state.cipherData = temp;
				}
				else {
					state.cipherData = inputEnc;
				}

				state.inputLength++;

			} catch (Exception e) {
				// A cipher failure reports through the done path with the message and leaves the
				// count unchanged, without closing the dialog.
				finishWithResult(e.getMessage());
				DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
				return false;
			}


			playKeySound(v);

			// One random character from 33 to 125 per accepted key keeps dummyData exactly as long
			// as the number of blocks; the key code does not affect the value, and a missing
			// generator gives char 0.
			char dummy = randomChar(v.keyCode);

			state.dummyData += dummy;

			if( state.inputType == 0 || state.inputType == 2 ||  state.inputType == 3
            ||  state.inputType == 4)
				showMaskedImage(v);
			else
				addDummyChar(v);
	    }

        // Gives one-shot shift: with mTK_UseShiftOption and no shuffling, a key press on shifted
        // keypad 6 or 8 returns to 5 or 7.
        if (state.useShiftOption && shuffleKeys == false) {
            if( keypadView.keypadType == 6 ) {
                showKeypadType( 5 );
            }
            else if( keypadView.keypadType == 8 ) {
                showKeypadType( 7 );
            }
        }

        return true;
	}

	public void setTransKeyListenerEx(ITransKeyActionListenerEx actionListener) {
		this.listenerEx = actionListener;
	}
	ITransKeyActionListenerEx listenerEx;

    /**
     * add dummy character
     */
    private void addDummyChar(KeyView v) {

    	if(state.showCursor) {
			removeSeparator(inputLayout);
    	}

		TextView dummyTextView = new TransKeyCtrl.PasswordTextView(this, context);
		dummyTextView.setText("");
		dummyTextView.setTextColor(Color.BLACK);

		if( state.editCharReduceRate > 0 ) {

			float maskSize = savedTextSize * (100 - state.editCharReduceRate)/100f * this.keypadView.getScaleRate();

			dummyTextView.setTextSize(maskSize);
		}
		else {
			dummyTextView.setTextSize(savedTextSize);
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = (int)(density * 3.0f);

		dummyTextView.setLayoutParams(params);

		inputLayout.addView(dummyTextView);

		if( state.showCursor ) {
			addSeparator(inputLayout, context);
		}

		// The posted task runs removeLastMask, which acts only on input types 2, 3 and 4.
		if (!state.maskImmediately) {
			handler.removeCallbacks(hideRunnable);
            if (state.inputType != 4)
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
		}
    }

    /**
     * Pixel width computed by showKeypad and reused by every showKeypadType call, so keypad
     * changes keep the same width.
     */
    private int keypadWidth = 0;

    /**
     * show keypadView
     */
	private void showKeypadView(int type, int width) {

		// Pushes the rearrange setting to Utils before the keypad is built.
		Utils.setReArrangeKeypad(context, reArrange);

		if (keypadView != null) {
			keypadView.setVisibility(View.INVISIBLE);
		}

		// The numeric type 4 uses a shorter constructor without margin size, symbol or shuffle
		// options; on this path the new view keeps its initial visibility and currentKeypadType is
		// not updated.
		if (type == 4) {
			keypadView = new KeypadViewDialog(context, 4, 2, state.inputLength, state.sequentialKey, width, state.playSound, state.buttonEventListenerType, state.keypadTopMargin, state.keypadHighestTopMargin, state.useTalkBack, state.supportSpeakPassword, state.language);
			keypadView.setKeypadActionListener(this);
			state.keypadCache[0] = keypadView.keyBuffer;
		} else {
			if (type == 5) {
				keypadView = new KeypadViewDialog(context, 5, 5, state.inputLength, state.sequentialKey, keypadSize, state.keypadTopMargin,
						state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack,
						state.supportSpeakPassword, shuffleKeys, state.language);
				keypadView.setKeypadActionListener(this);
				state.keypadCache[0] = keypadView.keyBuffer;
			} else if (type == 6) {
				keypadView = new KeypadViewDialog(context, 6, 5, state.inputLength, state.sequentialKey, keypadSize, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack,
	                    state.supportSpeakPassword, shuffleKeys, state.language);
				keypadView.setKeypadActionListener(this);
			} else if (type == 7) {
				keypadView = new KeypadViewDialog(context, 7, 5, state.inputLength, state.sequentialKey,
						keypadSize, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType,
						state.useTalkBack, state.supportSpeakPassword, shuffleKeys, state.language);
				keypadView.setKeypadActionListener(this);
			} else if (type == 8) {
				keypadView = new KeypadViewDialog(context, 8, 5, state.inputLength, state.sequentialKey,
	                    keypadSize, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType, state.useTalkBack,
	                    state.supportSpeakPassword, shuffleKeys, state.language);

				keypadView.setKeypadActionListener(this);

			} else if (type == 9) {
				keypadView = new KeypadViewDialog(context, 9, 5, state.inputLength, state.sequentialKey,
	                    keypadSize, state.keypadTopMargin, state.keypadHighestTopMargin, state.disableSymbol, width, state.playSound, state.buttonEventListenerType,
	                    state.useTalkBack, state.supportSpeakPassword, shuffleKeys, state.language);

				keypadView.setKeypadActionListener(this);

			}

			// For a type outside 4 to 9 no new view is made, so the previous keypad is made
			// visible again here.
			keypadView.setVisibility(View.VISIBLE);
			state.currentKeypadType = keypadView.keypadType;
		}

		if( keypadContainer != null ) {
			keypadContainer.removeAllViews();
			keypadContainer.addView(keypadView);
		}
	}

	/**
	 * clear all input data
	 */
	public void ClearAllData() {

		if( inputLayout != null ) {
			if( inputLayout.getChildCount() > 0 ) {
				inputLayout.removeAllViews();
			}
		}

		state.cipherData = null;
		state.inputLength = 0;
		state.dummyData = "";

		this.updateHint();

	}

	/**
	 * finish TranskeyCancel
	 */
	private void finishWithCancel(String msg) {
        // remove separator
		if(state.showCursor) {
			removeSeparator(inputLayout);
		}

		handler.removeCallbacks(hideRunnable);

        if (this.clearButton != null && showClearButton) {
			this.clearButton.setVisibility(View.INVISIBLE);
		}

		if (actionListener != null){
			Intent extra = new Intent();

			if( msg != null && msg.length() > 0) {
				extra.putExtra("mTK_error", 0);
				extra.putExtra("mTK_errorMessage", msg);
			}

			actionListener.cancel(extra);

		}

		if (dismissing) {
			this.ClearAllData();
		}
	}

	/**
	 * add cursor separator and an invisible placeholder image
	 */
	private void addSeparator(LinearLayout inputLayout, Context context) {
		CursorView cursorView = new CursorView(context);
		cursorView.setLayoutParams(new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT));
		inputLayout.addView(cursorView);

		int mResourceId = this.context.getResources().getIdentifier(inputPasswordResName, Pbkdf2.decodeString(""), this.context.getPackageName());

        Drawable actual = this.context.getResources().getDrawable(mResourceId);

        ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(actual);

		if (state.editCharReduceRate > 0) {
			int width = (int) (actual.getIntrinsicWidth()
					* (100 - state.editCharReduceRate) / 100f *  this.keypadView.getScaleRate());
			int height = (int) (actual.getIntrinsicHeight()
					* (100 - state.editCharReduceRate) / 100f * this.keypadView.getScaleRate());
			
			float fHeight = inputField.getHeight();
			
			if (height > fHeight) {
				float dRatio = (float) (fHeight * 0.75 / height);
				width = (int)(width * dRatio);
				height = (int)(height * dRatio);
			}
			
			imageView.setLayoutParams(new LinearLayout.LayoutParams(
					width, height));
		}

		imageView.setVisibility(View.INVISIBLE);

		inputLayout.addView(imageView);
	}

    /**
     * generate random character
     */
    private char randomChar(int keyCode) {
		SecureRandom sr;
		int r = 0;
		try {
			sr = SecureRandom.getInstance(Pbkdf2.decodeString(""));
			r = sr.nextInt(93) + 33;
		} catch (NoSuchAlgorithmException e) {
			DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
			return 0;
		}

		return (char) r;
	}


    /**
     * get device id
     */
    private String getDeviceId() {
    	return ITranskeyCommon.getCommonString(this.context);
    }

    /**
     * put result data into in extra
     */
	private void putResultExtras(Intent extra) {

		if( state.dummyData.length() > 0 ) {
	    	byte[] secureKey;

	    	String cipherData;
	    	String dummyData;
	    	int dummyDataLength;
	    	String secureData;

			cipherData = TransKeyCipher.asHexString(state.cipherData);
			extra.putExtra("mTK_cipherData", cipherData);

			secureKey = cipher.getSecureKey();

			// The MAC is computed over the lowercased hex text with the secure key and output
			// length 16, and its hex is put in front of the cipher hex.
			String sId = cipherData.toLowerCase();

			byte[] aPad = CryptoUtils.computeMac(sId, secureKey, 16);

			String pId = TransKeyCipher.asHexString(aPad);
	    	String nameToInput = pId + cipherData;

	    	extra.putExtra("mTK_cipherDataEx", nameToInput);

            // The RSA envelope is added only when mTK_rsa_public_key is non-empty; if encryption
            // fails, null is stored under the key.
            if (rsaPublicKey != null && !rsaPublicKey.equals("")) {
                String result = encryptRsaData(nameToInput, secureKey);

                extra.putExtra("mTK_rsa_data_format", result);
            }

			//padding
			if( state.inputLength > 0 && state.inputLength < state.maxLength) {
				int paddingLen = state.maxLength - state.inputLength;
				for (int j = 0; j < paddingLen; j++) {
					byte[] padding = new byte[16];
					// Zero type and code bytes tell padding apart from real keys, whose first byte
					// is at least 5 for keypads 4 to 9.
					padding[0] = 0;
					padding[1] = 0;

			    	SecureRandom rand;
					try {
						rand = SecureRandom.getInstance(Pbkdf2.decodeString(""));
						byte[] bytes = new byte[14];
						rand.nextBytes(bytes);					
						System.arraycopy(bytes, 0, padding, 2, bytes.length);
					} catch (NoSuchAlgorithmException e) {
						SecureRandom random = new SecureRandom();
						byte[] bytes = new byte[14];
						
						random.nextBytes(bytes);					
						System.arraycopy(bytes, 0, padding, 2, bytes.length);
						e.printStackTrace();
					}
			    	
					byte[] EN_BYTES = cipher.encryptData(padding, 16);
					
					String EN = Utils.byteArrayToHex(EN_BYTES);
					
					cipherData += EN;
				}
			}

			// The MAC is computed again over the padded text, so the padded form carries its own
			// checksum; state.cipherData itself is not changed.
			sId = cipherData.toLowerCase();

			aPad = CryptoUtils.computeMac(sId, secureKey, 16);

			pId = TransKeyCipher.asHexString(aPad);
	    	nameToInput = pId + cipherData;

            extra.putExtra("mTK_cipherDataExPadding", nameToInput);

			dummyData = state.dummyData;

			extra.putExtra("mTK_dummyData", dummyData);

			extra.putExtra("mTK_secureKey", cipher.getSecureKey());

			dummyDataLength = state.inputLength;

			extra.putExtra("mTK_dataLength", dummyDataLength);

			// Uses the unpadded blocks, after the key's hex.
			secureData = Pbkdf2.decodeString("") +
						TransKeyCipher.asHexString(cipher.getSecureKey()) +
						TransKeyCipher.asHexString(state.cipherData);

			extra.putExtra("mTK_secureData", secureData);

			//device id
			if( state.appIntegrity == 1 ) {
		    	String deviceIdEncrypted;
		    	String deviceId;

		    	String encId = this.getDeviceId();

		    	deviceId = encId;

		    	sId = deviceId.toLowerCase();

				aPad = CryptoUtils.computeMac(sId, secureKey, 16);

				pId = TransKeyCipher.asHexString(aPad);
		    	deviceIdEncrypted = pId + deviceId;

		    	// device id
		    	extra.putExtra("", encId);
		    	// device id with its checksum prefix
		    	extra.putExtra("", deviceIdEncrypted);
			}

		}
		else {
			extra.putExtra("mTK_cipherData","");
			extra.putExtra("mTK_secureKey",cipher.getSecureKey());
			extra.putExtra("mTK_dummyData","");
			extra.putExtra("mTK_dataLength",0);
			extra.putExtra("mTK_secureData","");
			extra.putExtra("mTK_cipherDataEx","");

			if( state.appIntegrity == 1 ) {

		    	String deviceIdEncrypted;
		    	String deviceId;
		    	String encId;
		    	byte[] secureKey;

				// secure key
		    	secureKey = cipher.getSecureKey();

		    	encId = this.getDeviceId();

		    	deviceId =encId;
		    	String sId = deviceId.toLowerCase();

		    	byte[] aPad = CryptoUtils.computeMac(sId, secureKey, 16);
		    	String pId = TransKeyCipher.asHexString(aPad);
		    	deviceIdEncrypted = pId + deviceId;

		    	// device id
		    	extra.putExtra("",encId);
		    	// device id with its checksum prefix
		    	extra.putExtra("",deviceIdEncrypted);

			}
		}
	}

    /**
     * play the resource key sound when the ringer is in normal mode
     */
    private void playSoundIfNeeded(KeyView v) {
        AudioManager audio = (AudioManager)context.getSystemService(Pbkdf2.decodeString(""));
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && state.playSound == true && soundId != 0) {
			soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);              	
        }
    }

    /**
     * scroll the input row to its end
     */
    final void scrollToEnd() {
    	scrollView.fullScroll(View.FOCUS_RIGHT);
    }

	/**
	 * Base64 text of an X.509 SubjectPublicKeyInfo; empty or null skips the RSA envelope.
	 */
	private String rsaPublicKey = "";

	/**
	 * builds: 4-digit RSA data length, RSA-encrypted key, random filler up to 256 chars,
	 * 4-digit data length, data
	 */
	private String encryptRsaData(String data, byte[] key) {
		String res = "";

		try {
			KeyFactory keyFactory = KeyFactory.getInstance(Pbkdf2.decodeString(""));

			byte[] byte_publicKey = Base64.decode(rsaPublicKey, Base64.DEFAULT);

			PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(byte_publicKey));

			Cipher cipher = Cipher.getInstance(Pbkdf2.decodeString(""));
			cipher.init(Cipher.ENCRYPT_MODE, pubKey);

			// RSA
			byte[] passwordByte = cipher.doFinal(key);

			String v = Base64.encodeToString(passwordByte, Base64.DEFAULT);
			String RSAData = String.format(Pbkdf2.decodeString(""), v).replace(Pbkdf2.decodeString(""), "");

			// RSA Data + random data = 256byte
			String randomData = randomString(256 - RSAData.length());

			String RSALength = String.valueOf(RSAData.length());
			String OPLength = String.valueOf(data.length());

			int rsaLen = RSALength.length();
			int opLen = OPLength.length();

			// Both lengths are padded on the left by repeating a prefix until four characters
			// long; a data length of 70 gets two copies.
			for (int i = 0; i < 4 - rsaLen; i++) {
				RSALength = Pbkdf2.decodeString("") + RSALength;
			}

			for (int i = 0; i < 4 - opLen; i++) {
				OPLength = Pbkdf2.decodeString("") + OPLength;
			}

			res = RSALength + RSAData + randomData + OPLength + data;

		} catch (Exception e) {
			return null;
		}

		return res;
	}

    /**
	 * modify hint message
	 */
	private void updateHint() {

		if( state.inputLength == 0 )
		{
			if( inputField != null ) {
				inputField.setHint(state.hint);
				inputField.setVisibility(View.VISIBLE);
				inputField.setHintTextColor(Color.GRAY);
			}
			if (this.clearButton != null && showClearButton) {
				this.clearButton.setVisibility(View.INVISIBLE);
			}
		} else {
			if( inputField != null ) {
				inputField.setHint("");
			}
			if (this.clearButton != null && showClearButton) {
				this.clearButton.setVisibility(View.VISIBLE);
			}
		}

		if( state.maxLength < state.inputLength ) {
			return;
		}

		updateSpaceKey();

	}

    /**
     * remove cursor separator
     * @return true if a separator was removed
     */
	private boolean removeSeparator(LinearLayout inputLayout) {

		int count = inputLayout.getChildCount();

		for(int i = 0; i < count; i++) {
			View v = inputLayout.getChildAt(i);
			View v2 = inputLayout.getChildAt(i+1);
			if( v instanceof CursorView ) {
				inputLayout.removeView(v);
				if( v2 != null ) {
					inputLayout.removeView(v2);
				}
				return true;
			}
		}

		return false;
	}


	/**
	 * handle shift key event
	 */
	private void handleShiftKey() {

		switch( keypadView.keypadType ) {
			case 5:
				showKeypadType(6);
				return;
			case 6:
				if( state.useShiftOption ) {
					if( shuffleKeys == false ) {
						showKeypadType( 6 );
						return;
					}
					showKeypadType( 5 );
					return;
				}
				showKeypadType( 5 );
				return;
			case 7:
				showKeypadType( 8 );
				return;
			case 8:
				if( state.useShiftOption ) {
					if( shuffleKeys == false ) {
						showKeypadType( 8 );
						return;
					}
					showKeypadType( 7 );
					return;
				}
				showKeypadType( 7 );
				break;
			default:
				break;
		}
	}

	/**
	 * is TransKeyDialog shown
	 */
	public boolean isShown() {
		if (keypadView != null) {
			return keypadView.isShown();
		}
		
		return false;
	}

    /**
     * @return a string that has random alphabet, number
     */
    private String randomString(int length) {
        Random rand = new Random();
        StringBuffer sb = new StringBuffer();
        boolean b = true;
        for (int i = 0; i < length; i++) {
            b = rand.nextBoolean();
            if (b) {
            	sb.append((char) ((int) (rand.nextInt(26)) + 97));
            }
            else {
            	sb.append(rand.nextInt(10));
            }
        }
        return sb.toString();
    }
    
    /**
     * Masks the last character and stops the timer before building the result; the extras are made
     * only when actionListener is set, and the same path carries error messages from encryption
     * failures.
     */
    private void finishWithResult(String msg) {
    	// remove separator
    	if (state.showCursor) {
    		removeSeparator(inputLayout);
    	}
    	removeLastMask();
    	
    	handler.removeCallbacks(hideRunnable);
    	
        if (this.clearButton != null && showClearButton) {
    		this.clearButton.setVisibility(View.INVISIBLE);
    	}
        
        if (actionListener != null) {
            Intent extra = new Intent();
            
            if( msg != null && msg.length() > 0 ) {
				extra.putExtra("mTK_error", 0);
            	extra.putExtra("mTK_errorMessage", msg);
            }
            
        	putResultExtras(extra);
            
            actionListener.done(extra);
        }
    }
    
    /**
     * finish transkey
     */
    public void finishTransKey(boolean result) {
        this.updateHint();
        dismissing = true;
        dismiss();
        if(result) {
        	finishWithResult(null);
        	return;
        }
        finishWithCancel(null);
    }

    boolean reArrange = true;
    public void setReArrangeKeapad(boolean reArrange) {
        this.reArrange = reArrange;
        Utils.setReArrangeKeypad(context, reArrange);
    }

	/**
	 * Before onCreate this only stores the flag for the visibility setup; afterwards it changes
	 * the enabled state but not the visibility.
	 */
	public void setCancelNaviBtnEnable(boolean bFlag) {
		this.naviOneEnable = bFlag;
		if (navi1View != null) {
			navi1View.setEnabled(bFlag);
		}
	}

    private void loadSound(Context context) {

        // The old pool is released so repeated init calls do not keep several pools open; the pool
        // plays up to 5 streams on the music stream.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int resId = this.context.getResources().getIdentifier(Pbkdf2.decodeString(""), Pbkdf2.decodeString(""), context.getPackageName());
        if (resId != 0){
        	soundId = soundPool.load(context, resId, 1);    	
        }
    }
    
    /**
     * Uses the system click only when the resource sound is off, so only one of the two sounds
     * plays for each key.
     */
    private void playKeySound(KeyView v) {
        if (state.playSound == false) {
			v.playSoundEffect(SoundEffectConstants.CLICK);                            	
        }
    }

    /**
     * A width of 0 means 90 percent of the display width in dp, capped at 600, or 300 for type 4;
     * a 1080 px display at density 3 gives 324 dp and 972 px.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int keypadType, int width) {

		byte[] secureKey = cipher.getSecureKey();

		if( secureKey == null || secureKey.length == 0 ) {
			cipher.generateSecureKey();
		}
		
		Display display = ((WindowManager)(context.getSystemService(Pbkdf2.decodeString("")))).getDefaultDisplay();

		int mdef = 600;

		this.keypadType = keypadType;
		this.keypadWidth = width;

		if( this.keypadType == 4 )
			mdef = 300;

		if (this.keypadWidth == 0) {
	        
	        WindowManager wm = (WindowManager)context.getSystemService(Pbkdf2.decodeString(""));
	        int sst = wm.getDefaultDisplay().getRotation();

	        float dpWidth = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;

			DisplayMetrics metrics = resources.getDisplayMetrics();
			if (this.keypadType == 4
					&& (sst == Surface.ROTATION_90 || sst == Surface.ROTATION_270)) {
				// For type 4 in landscape the cap scales with the screen ratio; 2340 by 1080 px at
				// density 3 gives dpWidth 702 and a cap of about 207 dp.
				int calc = (int) (((float) metrics.heightPixels / metrics.widthPixels) * 0.64 * dpWidth);
				mdef = calc;
			}

			if( dpWidth > mdef )
				dpWidth = mdef;

			this.keypadWidth = (int) Utils.convertDpToPixel(dpWidth, context);
		}
		this.show();
		// show runs onCreate the first time and onStart each time, before dismissing is reset
		// here.
		dismissing = false;
	}
	
    private void showKeypadType(int type) {
    	showKeypadView(type, keypadWidth);
    }

    /**
     * The base class closes the dialog; the cursor pair is removed and the cancel result reported
     * afterwards.
     */
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		if( state.showCursor ) {
			removeSeparator(inputLayout);
		}
		dismissing = true;
        dismiss();
        finishWithCancel(null);
    }
	
	/**
	 * Reads two hex characters per byte, so "0aff" gives 0x0a and 0xff; an odd-length string runs
	 * past its end and throws.
	 */
	public byte[] toByteArray(String s){
	    byte[] r = new byte[s.length()/2];
	    int i = 0, j = 0;
	    while(i < s.length()){
	        int u = Character.digit(s.charAt(i++), 16);
	        int l = Character.digit(s.charAt(i++), 16);
	        r[j++] = (byte) ((u<<4)+l);
	    }
	    return r;
	}
	
	/**
	 * Builds the title from minLength and a suffix, and a non-empty mTK_minLengthMessage replaces
	 * it; it is shown when done is pressed with too few keys.
	 */
	private void showMaxLengthAlert() {
        String ok = Pbkdf2.decodeString("");

        switch( state.language ) {
        case 0:
        	ok = Pbkdf2.decodeString("");
        	break;
        case 2:
        	ok = Pbkdf2.decodeString("");
        	break;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(state.minLength);
        sb.append(Pbkdf2.decodeString(""));

		String tooless = sb.toString();
        String message = tooless;

        if( state.minLengthMessage != null && state.minLengthMessage.length() > 0 ) {
        	message = state.minLengthMessage;
        }

        new AlertDialog.Builder(this.context)
                .setTitle(message)
                .setPositiveButton(ok, new TransKeyCtrl.AlertPositiveListener(this))
                .show();
	}
	
	/**
	 * Responds only to the clear button, and only when actionListener is set; the clear also
	 * cancels the max-length toast and any pending mask.
	 */
	@Override
	public void onClick(View v) {
		if (actionListener != null && this.clearButton != null && v.getId() == this.clearButton.getId()) {

			if( toast != null )	toast.cancel();	
	    	
			handler.removeCallbacks(hideRunnable);
			this.ClearAllData();

			this.resumeCursor();

			// initialize hint message
			this.updateHint();

            if (listenerEx != null) {
                //Del all
                listenerEx.input(2);
            }

			return;
		}
	}

	/**
	 * resize 1 treats width as dp, 0 as pixels, and any other value computes the default only if
	 * no width is held yet, keeping an earlier width otherwise; no landscape adjustment is made
	 * here.
	 */
	public void showKeypad(int keypadType, float width, int resize) {
		byte[] secureKey = cipher.getSecureKey();

		if( secureKey == null || secureKey.length == 0 ) {
			cipher.generateSecureKey();
		}
		
		Display display = ((WindowManager)(context.getSystemService(Pbkdf2.decodeString("")))).getDefaultDisplay();
		this.keypadType = keypadType;
		
		if (resize == 1) {
			this.keypadWidth = (int) Utils.convertDpToPixel(width, context);
		}
		else if (resize == 0) {
			this.keypadWidth = (int) width;
		}
		else {
			int mdef = 600;
			
			if (this.keypadType == 4) {
				mdef = 300;
			}
			
			if (this.keypadWidth == 0) {

				float dpWidth = Utils.convertPixelsToDp(display.getWidth(), context) * 0.9f;

				if (dpWidth > mdef) {
					dpWidth = mdef;
				}

				this.keypadWidth = (int) Utils.convertDpToPixel(dpWidth, context);
			}
		}
		
		this.show();

        dismissing = false;
	}

	/**
	 * enable or disable the space key depending on the remaining length
	 */
	private void updateSpaceKey() {
		if (keypadView != null && state != null) {
			if (keypadView.keypadType != 4 && state.maxLength == state.inputLength) {
				KeyView spaceKey = keypadView.getSpaceKey();
				if (spaceKey != null) {
					spaceKey.setClickable(false);
					return;
				}
			} else {
				KeyView spaceKey = keypadView.getSpaceKey();
				if (spaceKey != null) {
					spaceKey.setClickable(true);
				}
			}
		}
	}

	/**
	 * Cancel button, sends -10; onClickNaviTwo below sends -5 for done.
	 */
	private View.OnClickListener onClickNaviOne = new NaviClickListener(this, -10);
	
    private View.OnClickListener onClickNaviTwo = new NaviClickListener(this, -5);

	/**
	 * Set before each dismiss by done, cancel, back and finishTransKey, and reset when showKeypad
	 * shows the dialog again.
	 */
	private boolean dismissing = false;

	private final String emptyText = "";

	/**
	 * Passed to the full keypad constructors and checked by the shift handling.
	 */
	boolean shuffleKeys = true;
	boolean showClearButton = true;

	private final int defaultKeypadWidth = 600;
	private final int defaultNumberKeypadWidth = 300;

	/**
	 * Taken from mTK_Dialog_Keypad_Width in loadIntentSettings.
	 */
	private int dialogKeypadWidth = 0;

	public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
		callbackListener = listener;
	}

	/**
	 * Each resumeCursor adds a pair and each pauseCursor removes at most one, so calls should
	 * alternate.
	 */
	public void pauseCursor() {
		if (state.showCursor ) {
			removeSeparator(inputLayout);
		}
	}

	public boolean isShowKeypad() {
		return isShowing();
	}

	boolean sameKeyEncrypt = true;

	/**
	 * Derivation input from the Intent, kept for the life of the dialog.
	 */
	byte[] secureKeyBytes =  null;
		
    public void setCompleteNaviBtnEnable(boolean bFlag) {
		this.naviTwoEnable = bFlag;
		if (navi2View != null) {
			navi2View.setEnabled(bFlag);
		}
	}

    @Override
    public void onDrawPopup(KeyView v) {
		DebugLog.debug(LOG_TAG, Pbkdf2.decodeString(""));
	}

	/**
	 * Called with an empty salt array, 1024 and 16; loadIntentSettings sets the result as the key
	 * and falls back to mTK_secureKey if this throws or returns null.
	 */
	public byte[] generateKey(byte[] mid) throws Exception {
		byte[] salt = new byte[]{};
		return Pbkdf2.pbkdf2(Pbkdf2.decodeString(""), mid, salt, 1024, 16);
	}

	public byte[] getSecureKey() {
		return cipher.getSecureKey();
	}

    public void resumeCursor() {
		if (state.showCursor ) {
			addSeparator(inputLayout, context);
		}
	}

	/**
	 * Counts accepted keys, not visible views, since the row also holds cursor views.
	 */
	public int getInputLength() {
		return state.inputLength;
	}

	/**
	 * Blocks already stored stay encrypted under the previous key, while showMaskedImages decrypts
	 * with whatever key is current.
	 */
	public void setSecureKey(byte[] input) {
		cipher.setSecureKey(input);
	}

	public void setTransKeyDialogListener(DialogListener listener) {
		dialogListener = listener;
	}

	public void setTransKeyListener(ITransKeyActionListener listener) {
		actionListener = listener;
	}

	// keeps accessibility services from reading the dialog content
	@Override
	public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
		return true;
	}

	// the host's hook on the dialog's view once it is made
	public interface DialogListener {
		/**
		 * Called at the end of onCreate with the view it finds, which can be null.
		 */
		void onDialogCreated(TransKeyDialog dialog, View view);
	}

	// masks the last shown character when the hide delay ends
	static class HideDelayTask implements Runnable {
		private final TransKeyDialog owner;

		/**
		 * The owner is passed in, so the task is created with the dialog and reused for every
		 * posting.
		 */
		HideDelayTask(TransKeyDialog owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			owner.removeLastMask();
		}
	}

	// the navigation bar's cancel (one, the close key -10) and done (two, the done key -5) buttons
	static class NaviClickListener implements View.OnClickListener {
		private final TransKeyDialog owner;
		private final int keyCode;

		/**
		 * A fresh KeyView is built for each click so these buttons go through onKey's done and
		 * cancel paths, including the minimum-length check for done.
		 */
		NaviClickListener(TransKeyDialog owner, int keyCode) {
			this.owner = owner;
			this.keyCode = keyCode;
		}

		@Override
		public void onClick(View v) {
			owner.onKey(new KeyView(owner.context, keyCode));
		}
	}
}
