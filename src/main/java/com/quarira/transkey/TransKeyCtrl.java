/*
 * Runs an on-screen password keypad inside a host Activity and keeps what the user types only as
 * encrypted 16-byte blocks. One of the init overloads binds the views and calls
 * loadIntentSettings, which reads Intent extras into a DialogState, picks or derives the cipher
 * key and resets the input. showKeypad then attaches a KeypadView, whose key presses come back
 * through onKey and onDrawPopup. Each accepted key is encrypted by appendKey into
 * settings.cipherData, a random printable character is added to settings.dummyData, and a key or
 * mask image is shown, with a Handler-posted runnable masking it later. Done and cancel go through
 * finishWithMessage or finishWithError, which pack hex cipher text, MACs, padding and the key into
 * an Intent for the ITransKeyActionListener.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.Pbkdf2;
import com.quarira.transkey.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

/**
 * Listens for the clear button through View.OnClickListener and for KeypadView events through
 * IKeypadActionListener; most methods read `settings`, so one init overload must run before
 * showKeypad or any getter.
 */
public class TransKeyCtrl implements View.OnClickListener, IKeypadActionListener
{
    /**
     * Drawable resource name of the masking image that replaces a character in the input box, in
     * the cursor spacer and in the guide view.
     */
    static String INPUT_PASSWORD_RES = "transkey_input_password";
    private static final String LOG_TAG = "TransKeyCtrl";
    /**
     * Static, so every instance shares it. When true, DONE in onKey clears the input instead of
     * finishing, and reaching maxLength finishes the session on its own.
     */
    protected static boolean autoFocusing;
    public static boolean useAltKeyImage = false;
    static String cursorName = "transkey_cursor";

    // 입력된 문자 이미지 리소스 이름의 접두어
    static String[] keyNamePrefixes = {Pbkdf2.decodeString(""),
            StringDecoderAlt.decode(""),
            Pbkdf2.decodeString(""),
            StringDecoderAlt.decode(""),
            Pbkdf2.decodeString("")};

    String labelText;
    ITransKeyActionListener actionListener;
    /**
     * SoundPool sample id loaded by initSoundPool; it stays 0 when the resource is missing, and
     * playKeySound then plays nothing.
     */
    private int spaceSoundId;
    /**
     * Popup background for keys whose popupType is neither 0 nor 10.
     */
    private Drawable shiftDrawable; // 자판 이미지
    /**
     * Last keypad type requested through showKeypad or showKeypadType;
     * showKeypad_changeOrientation redraws this type after rotation.
     */
    int keypadType;
    private HorizontalScrollView scrollView;
    private Drawable enterDrawable; // 자판 이미지
    /**
     * KeypadView currently attached to keypadFrame. onKey, appendKey and the popup code read its
     * keypadType, so it must be non-null once keys arrive.
     */
    private KeypadView keypadView;
    /**
     * Captured in loadIntentSettings before the hint size is applied, so masked characters are
     * sized from the EditText's original text size.
     */
    private float textSize;     // edittext의 기본 텍스트 사이즈
    LinearLayout inputContainer;
    private Drawable plainDrawable; // 자판 이미지
    ITransKeyCallbackListener callbackListener;
    String hintText;
    private ImageView passwordImageView;
    private LinearLayout.LayoutParams cursorLayoutParams;
    /**
     * Holds the session key and encrypts each 16-byte key block; the same key is reported in the
     * result extras and used for the MACs.
     */
    private TransKeyCipher cipher;
    String uid;
    EditText editText;
    private SoundPool soundPool;
    ITransKeyActionListenerEx exListener;
    private FrameLayout keypadFrame;
    private Drawable backgroundDrawable; // qwerty 자판 이미지
    /**
     * The hide runnable and DelayedRetry both post through this Handler, so their UI work runs on
     * the thread that built the controller.
     */
    private Handler handler = new Handler(); // 입력된 키를 숨기기 위해
    CtrlCallback ctrlCallback = new CtrlCallback(this);
    /**
     * Posted with a delay of hideTimerDelay seconds after each character and removed on delete,
     * clear and DONE, so only the latest character stays visible.
     */
    private Runnable hideRunnable = new HideInputRunnable(this);
    /**
     * Incremented before exListener.input for append and clear, decremented only by BackSpace;
     * showKeypad(type, idx) sets it directly.
     */
    private int currentIdx = 0;
    /**
     * Per-session state: key count, cipher buffer, dummy string, limits and options. It is null
     * until loadIntentSettings runs.
     */
    private DialogState settings = null;
    /**
     * Top of the visible window frame, subtracted from popup Y positions; updateWindowOffset
     * computes it once and sets offsetComputed.
     */
    int statusBarOffset = 0;
    boolean offsetComputed = false;
    String naviPrefix = "";      // 접근성을 위한 입력 가이드 이미지 접두어
    String currentImageName = "";        // 자판을 눌렀을때의 이미지이름
    /**
     * Seconds the last typed character stays visible; multiplied by 1000 for postDelayed.
     */
    int hideTimerDelay = 2;
    /**
     * Set before the re-layout key redraws the keypad and passed to every KeypadView constructor;
     * showKeypadType clears it once the view is built.
     */
    boolean keyPressedFlag = false;
    /**
     * These three copy settings.keypadMargin, keypadTopMargin and keypadHighestTopMargin, already
     * converted to pixels, for the KeypadView constructors.
     */
    int keypadHeightCache = 0;
    int customDummy = 0;
    int buttonMargin = 0;
    int inputTypeCache = 0;
    boolean useTalkBack = false;
    boolean supportSpeakPassword = false;
    boolean useClearButton = true;
    Window window = null;
    Toast toast = null;
    RelativeLayout buttonLayer = null;
    ImageButton clearButton = null;
    boolean shiftOn = false;
    /**
     * Scale reported by the current KeypadView; popup sizes, text sizes and image sizes in the
     * input box are multiplied by it.
     */
    float scaleRate = 0.0F;
    boolean preventCapture = false;
    boolean useKeypadAnimation = false;
    boolean reArrangeKeypad = true;
    boolean keepKeypadVisible = false;
    boolean numpadCancelBtn = false;
    /**
     * Raw key material from the Intent; when present with cryptType 1, generateKey derives the
     * session key from it.
     */
    byte[] rawKey = null;
    String alertTitle = "";
    boolean disableButtonEffect = false;
    boolean customMaxAlert = false;
    boolean customMinAlert = false;
    private boolean customCursor = false;
    private boolean firstCursorDraw = true;
    /**
     * First non-zero scaleRate seen when an image is sized; kept so key images keep one size even
     * after a keypad with another scale is shown.
     */
    private float imageScaleCache = 0.0F;
    /**
     * When true, bytes 2 to 15 of each block are random, so pressing the same key twice gives
     * different cipher blocks; when false they stay zero.
     */
    boolean sameKeyEncrypt = true;
    /**
     * Set by setHeightOnKeypress. A non-zero value is added to popup Y positions and turns popups
     * off on keypad type 4.
     */
    private int heightOnKeypress = 0;
    private int cursorHeight = 0;
    private final String keypadPrefix;
    /**
     * Cache of reusable keypads: slot 0 holds type 5, slot 1 type 6 and slot 4 type 9; types 4, 7
     * and 8 are rebuilt on every switch and not cached.
     */
    private KeypadView[] keypadViews;
    /**
     * A true entry makes showKeypadType build a new view for that slot instead of re-arranging the
     * cached one; building sets it back to false.
     */
    private boolean[] keypadReady;
    /**
     * Base64 X.509 public key from the Intent; when non-empty, putResultExtras adds the
     * mTK_rsa_data_format extra built by rsaEncrypt.
     */
    private String rsaPublicKey;
    Context context;
    Resources resources;
    private float scaledDensity;

    /**
     * The context must be an Activity: the constructor casts it to get the Window, and the init
     * overloads call findViewById and setFlags through the same cast.
     */
    public TransKeyCtrl(Context context) throws Exception {
        keypadPrefix = "";
        keypadViews = new KeypadView[5];
        keypadReady = new boolean[5];
        rsaPublicKey = "";
        this.context = context;
        this.resources = context.getResources();
        // 윈도우 위치를 구하기 위해 Activity의 Window를 멤버 변수에 저장
        window = ((Activity) this.context).getWindow();
        // Multiplies the margin extras in loadIntentSettings and the 3-unit gap between masked
        // characters.
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
    }

    // controller 초기화
    public void init(Intent intent, FrameLayout keypadFrame, EditText editText, HorizontalScrollView scrollView, LinearLayout inputContainer, ImageButton clearButton, RelativeLayout buttonLayer) {
        // Views are stored before loadIntentSettings because it reads scrollView, clearButton,
        // editText and inputContainer; inputContainer and scrollView must be non-null here, as
        // they are used at once.
        this.keypadFrame = keypadFrame;
        this.editText = editText;
        this.inputContainer = inputContainer;
        this.inputContainer.setContentDescription(Pbkdf2.decodeString(""));
        this.scrollView = scrollView;
        this.scrollView.setContentDescription(StringDecoderAlt.decode(""));
        this.buttonLayer = buttonLayer;
        this.clearButton = clearButton;
        // 전달된 인텐트의 정보를 읽어 controller 초기화
        loadIntentSettings(intent);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays. The early
        // return only skips the second log call.
        if (preventCapture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            DebugLog.info("TransKeyCtrl", Pbkdf2.decodeString(""));
            return;
        }
        DebugLog.info("TransKeyCtrl", StringDecoderAlt.decode(""));
    }

    // controller 초기화
    public void init(Intent intent, int keypadFrameId, int editTextId, int scrollViewId, int inputContainerId, int clearButtonId, int buttonLayerId) {
        // Looks the views up in the Activity by id; ids for inputContainer and scrollView must
        // resolve, because both are dereferenced on the next lines.
        this.keypadFrame = (FrameLayout) ((Activity) this.context).findViewById(keypadFrameId);
        this.editText = (EditText) ((Activity) this.context).findViewById(editTextId);
        this.inputContainer = (LinearLayout) ((Activity) this.context).findViewById(inputContainerId);
        this.inputContainer.setContentDescription(StringDecoderAlt.decode(""));
        this.scrollView = (HorizontalScrollView) ((Activity) this.context).findViewById(scrollViewId);
        this.scrollView.setContentDescription(Pbkdf2.decodeString(""));
        this.buttonLayer = (RelativeLayout) ((Activity) this.context).findViewById(buttonLayerId);
        this.clearButton = (ImageButton) ((Activity) this.context).findViewById(clearButtonId);
        // 전달된 인텐트의 정보를 읽어 controller 초기화
        loadIntentSettings(intent);
        if (preventCapture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            DebugLog.info("TransKeyCtrl", StringDecoderAlt.decode(""));
            return;
        }
        DebugLog.info("TransKeyCtrl", Pbkdf2.decodeString(""));
    }

    /**
     * Rebuilds the session from scratch: a new DialogState, a new TransKeyCipher with a chosen or
     * derived key, normalised limits, static layout options on TransKeyActivity, cleared input and
     * hidden keypad. Each init overload calls it.
     */
    private void loadIntentSettings(Intent intent) {
        this.settings = new DialogState();
        // 암호화 key 생성
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        // Only 0 and 1 are accepted; any other value behaves as 0, so a fresh random key is
        // generated.
        if (cryptType != 0 && cryptType != 1)
            cryptType = 0;
        String cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlgorithm == null) {
            // With no algorithm extra, the cipher is built with "SEED".
            cryptAlgorithm = "SEED";
        }
        cipher = new TransKeyCipher(cryptAlgorithm);

        rawKey = intent.getByteArrayExtra("");
        byte[] salt = intent.getByteArrayExtra("");
        // Passed as the iteration count to generateKey when a non-empty salt is present.
        int initalVector = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);

        // Key choice: type 0 always generates a key. Type 1 without raw key uses mTK_secureKey, or
        // generates one if that is absent. Type 1 with raw key derives one, with salt and
        // iterations when the salt is non-empty, and falls back to mTK_secureKey if derivation
        // throws.
        if (cryptType == 0) {
            cipher.generateSecureKey();
        } else if (rawKey == null) {
            byte[] secKey = intent.getByteArrayExtra("mTK_secureKey");
            if (secKey != null)
                cipher.setSecureKey(secKey);
            else
                cipher.generateSecureKey();
        } else {
            byte[] secKey;
            try {
                if (salt != null && salt.length != 0) {
                    secKey = generateKey(rawKey, salt, initalVector);
                } else {
                    secKey = generateKey(rawKey);
                }
            } catch (NoSuchAlgorithmException | InvalidKeySpecException | UnsupportedEncodingException e) {
                DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
                secKey = null;
            } catch (Exception e) {
                DebugLog.debug(StringDecoderAlt.decode(""), e.getStackTrace().toString());
                secKey = null;
            }

            if (secKey != null) {
                cipher.setSecureKey(secKey);
            } else {
                secKey = intent.getByteArrayExtra("mTK_secureKey");
                cipher.setSecureKey(secKey);
            }
        }

        // Defaults when an extra is missing: keypad type 5, input type 0, up to 16 characters, no
        // minimum.
        int keypadType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");  // 특수문자 비활성화 시 출력할 메시지
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequencialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        this.customMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false); // 최대값 초과시 등록된 callback 호출
        this.customMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false); // 최소 입력값 미달시 등록된 callback 호출
        autoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);
        this.customCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false); // 커서 이미지 변경
        this.hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2); // 마지막 글자를 표시해 두는 시간(초)
        // These TransKeyActivity fields are static, so the values apply to every keypad built
        // afterwards, not only to this controller.
        TransKeyActivity.keyMarginRate = intent.getFloatExtra("mTK_qwerty_button_margin", 1.0F);
        TransKeyActivity.numberKeyMarginRate = intent.getFloatExtra("mTK_number_button_margin", 1.0F);

        // Marks every cached keypad stale so the next showKeypadType builds fresh views with the
        // new options.
        resetKeypadFlags(true);

        // A non-positive maxLength becomes 16, a negative minLength becomes 0, and an inputType
        // outside 0..4 becomes 0.
        if (maxLength <= 0) maxLength = 16;
        if (minLength < 0) minLength = 0;
        if (inputType < 0 || inputType > 4) inputType = 0;
        if (label == null) label = Pbkdf2.decodeString("");

        int appIntegrity = intent.getIntExtra("", 0);
        // Any value other than 1 turns the app-integrity extras off.
        if (appIntegrity != 1) appIntegrity = 0;

        String setHint = intent.getStringExtra("mTK_setHint");
        int setHintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        int keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int keypadTopMarginPx = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int keypadHighestTopMarginPx = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        // The extras are scaled by scaledDensity and truncated, e.g. 10 with scaledDensity 2.75
        // gives 27 px.
        keypadMargin = (int) (keypadMargin * scaledDensity);
        keypadTopMarginPx = (int) (keypadTopMarginPx * scaledDensity);
        keypadHighestTopMarginPx = (int) (keypadHighestTopMarginPx * scaledDensity);
        int EditCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        // Used as a percentage by which input images and text shrink: size × (100 − rate) / 100.
        // Values outside 30..100 become 30, so the default 40 keeps 60 % of the size.
        if (EditCharReduceRate < 30 || EditCharReduceRate > 100) {
            EditCharReduceRate = 30;
        }
        float density = context.getResources().getDisplayMetrics().density;

        boolean playResButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        int leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        this.keepKeypadVisible = intent.getBooleanExtra("", false);

        int language = intent.getIntExtra("mTK_Language", 0);
        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        this.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        this.useKeypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
        this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        this.numpadCancelBtn = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);
        this.alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        this.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);
        this.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

        TransKeyActivity.keyHeightScale = intent.getFloatExtra("mTK_qwerty_height", 0.0F);
        TransKeyActivity.numberKeyHeightScale = intent.getFloatExtra("mTK_number_height", 0.0F);
        TransKeyActivity.useDummyKeyIndex = intent.getBooleanExtra("mTK_use_custom_dummy", false);
        TransKeyActivity.trackPressedKey = intent.getBooleanExtra("mTK_disable_drag_effect", false);
        TransKeyActivity.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);

        // A missing extra clears any string left in the static field by an earlier session.
        if (intent.getStringExtra("mTK_use_dummy_string") == null) {
            TransKeyActivity.disabledChars = null;
        } else {
            TransKeyActivity.disabledChars = intent.getStringExtra("mTK_use_dummy_string");
        }

        // 키패드 상태 업데이트
        settings.keypadType = keypadType;
        settings.inputType = inputType;
        settings.label = label;
        settings.currentKeypadType = keypadType;
        settings.maxLength = maxLength;
        settings.minLength = minLength;
        settings.appIntegrity = appIntegrity;
        settings.disableSymbol = disableSymbol;
        settings.disableSpace = disableSpace;
        settings.sequentialKey = sequencialKey;
        settings.hint = setHint;
        settings.hintTextSize = setHintTextSize;
        settings.maxLengthMessage = maxLengthMessage;
        settings.minLengthMessage = minLengthMessage;
        settings.keypadMargin = keypadMargin;
        settings.keypadTopMargin = keypadTopMarginPx;
        settings.keypadHighestTopMargin = keypadHighestTopMarginPx;
        settings.editCharReduceRate = EditCharReduceRate;
        settings.showCursor = showCursor;
        settings.disableSymbolMessage = disableSymbolMessage;
        settings.playSound = playResButtonSound;
        settings.buttonEventListenerType = buttonEventListenerType;
        settings.leftRightMargin = leftRightMargin;
        settings.useTalkBack = useTalkBack;
        settings.supportSpeakPassword = supportSpeakPassword;
        settings.useShiftOption = TransKeyActivity.useShiftOption;
        settings.language = language;
        settings.useClearButton = useClearButton;
        settings.alertTitle = this.alertTitle;

        keypadHeightCache = settings.keypadMargin;
        customDummy = settings.keypadTopMargin;
        buttonMargin = settings.keypadHighestTopMargin;
        this.useTalkBack = settings.useTalkBack;
        this.useClearButton = settings.useClearButton;
        this.supportSpeakPassword = settings.supportSpeakPassword;

        // Clicks on the clear button arrive in onClick, which clears the input.
        if (this.clearButton != null)
            this.clearButton.setOnClickListener(this);

        // Without a clear button, the scroll view gets 8 dp side margins; the margins are set on
        // its existing LayoutParams object.
        if (!this.useClearButton) {
            if (this.clearButton != null)
                this.clearButton.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F, context.getResources().getDisplayMetrics());
            p.setMargins(margin, 0, margin, 0);
        }

        // Empties the input box and resets cipherData, inputLength and dummyData before any key is
        // accepted.
        ClearAllData();

        // Read before the hint size is applied, so text sizes computed later start from the
        // original size, not the hint size.
        textSize = editText.getTextSize();
        if (settings.hintTextSize > 0)
            editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.hintTextSize);
        editText.setHintTextColor(Color.GRAY);

        // Removes any text from the EditText; it only carries the hint while the keys are shown in
        // inputContainer.
        Editable e = editText.getText();
        int size = e.length();
        if (size > 0) {
            e.delete(0, size);
        }

        if (settings.dummyData.length() > 0) {
            if (settings.inputType != 0 && settings.inputType != 2 && settings.inputType != 4 && settings.inputType != 3)
                buildPasswordFields();
            else
                rebuildDisplay();
        }

        // The keypad stays invisible until showKeypad makes the frame visible.
        if (keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }
        if (this.keypadFrame != null) {
            this.keypadFrame.setVisibility(View.INVISIBLE);
        }

        // The SoundPool is created only when the custom key sound is enabled; otherwise the system
        // click plays through playSoundEffect.
        if (settings.playSound) {
            initSoundPool(context);
        }
    }

    // 단일파일일 때 controller 초기화
    public void init(Intent intent, int keypadFrameId, int editTextId, int scrollViewId, int inputContainerId, int clearButtonId, int buttonLayerId, int ivId) {
        // Like the other id-based init, but also binds passwordImageView, which then shows a guide
        // image for the last key and a mask image for masked characters.
        this.keypadFrame = (FrameLayout) ((Activity) this.context).findViewById(keypadFrameId);
        this.editText = (EditText) ((Activity) this.context).findViewById(editTextId);
        this.inputContainer = (LinearLayout) ((Activity) this.context).findViewById(inputContainerId);
        this.inputContainer.setContentDescription(Pbkdf2.decodeString(""));
        this.scrollView = (HorizontalScrollView) ((Activity) this.context).findViewById(scrollViewId);
        this.scrollView.setContentDescription(StringDecoderAlt.decode(""));
        this.buttonLayer = (RelativeLayout) ((Activity) this.context).findViewById(buttonLayerId);
        this.clearButton = (ImageButton) ((Activity) this.context).findViewById(clearButtonId);
        this.passwordImageView = (ImageView) ((Activity) this.context).findViewById(ivId);

        // 전달된 인텐트의 정보를 읽어 controller 초기화
        loadIntentSettings(intent);
        if (preventCapture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            DebugLog.info("TransKeyCtrl", Pbkdf2.decodeString(""));
            return;
        }
        DebugLog.info("TransKeyCtrl", StringDecoderAlt.decode(""));
    }

    // 단일파일일 때 controller 초기화 - 2
    public void init(Intent intent, FrameLayout keypadFrame, EditText editText, HorizontalScrollView scrollView, LinearLayout inputContainer, ImageButton clearButton, RelativeLayout buttonLayer, ImageView passwordImageView) {
        // View-based variant that also binds passwordImageView; the same rule holds that
        // inputContainer and scrollView must be non-null.
        this.keypadFrame = keypadFrame;
        this.editText = editText;
        this.inputContainer = inputContainer;
        this.inputContainer.setContentDescription(StringDecoderAlt.decode(""));
        this.scrollView = scrollView;
        this.scrollView.setContentDescription(Pbkdf2.decodeString(""));
        this.buttonLayer = buttonLayer;
        this.clearButton = clearButton;
        this.passwordImageView = passwordImageView;
        // 전달된 인텐트의 정보를 읽어 controller 초기화
        loadIntentSettings(intent);
        if (preventCapture) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                ((Activity) this.context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            DebugLog.info("TransKeyCtrl", StringDecoderAlt.decode(""));
            return;
        }
        DebugLog.info("TransKeyCtrl", Pbkdf2.decodeString(""));
    }

    /**
     * Makes keypad type idx current: 5, 6 and 9 reuse cached views when allowed, while 7, 8 and 4
     * get a new view and the old one is recycled. Any other idx only hides and re-shows the
     * current keypadView.
     */
    private void showKeypadType(int idx) {
        keypadType = idx;
        // 키 이미지 로딩
        loadKeyDrawables();
        // 현재 키패드 invisible
        if (keypadView != null)
            keypadView.setVisibility(View.INVISIBLE);

        // Pushes the re-arrange flag to Utils before views are built or re-arranged, so both paths
        // see the current setting.
        Utils.setReArrangeKeypad(context, reArrangeKeypad);

        if (idx == 5) {
            // The cached view is reused and re-arranged only when it exists, sequentialKey is off
            // and its slot is not marked stale; otherwise a new view replaces it.
            if (keypadViews[0] != null && !settings.sequentialKey && !keypadReady[0]) {
                scaleRate = keypadViews[0].getScaleRate();
                keypadViews[0].reArrangeKey(5);
            } else {
                keypadViews[0] = new KeypadView(context, 5, 5, settings.inputLength, settings.sequentialKey, keypadHeightCache, customDummy, buttonMargin, settings.disableSymbol, settings.playSound, settings.buttonEventListenerType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
                keypadViews[0].setKeypadActionListener(this);
                scaleRate = keypadViews[0].getScaleRate();
                // Only keypad type 5 records its scale in settings.keypadScales.
                settings.keypadScales[0] = keypadViews[0].getScaleRate();
                keypadReady[0] = false;
            }
            keypadView = keypadViews[0];
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
        } else if (idx == 6) {
            if (keypadViews[1] != null && !settings.sequentialKey && !keypadReady[1]) {
                scaleRate = keypadViews[1].getScaleRate();
                // shift 키 이미지 변경
                if (settings.useShiftOption) {
                    String shift_normal;
                    if (shiftOn) {
                        shift_normal = Pbkdf2.decodeString("");
                        keypadViews[1].keyViews[33].setContentDescription(StringDecoderAlt.decode(""));
                    } else {
                        shift_normal = Pbkdf2.decodeString("");
                        keypadViews[1].keyViews[33].setContentDescription(StringDecoderAlt.decode(""));
                    }
                    keypadViews[1].setKeyImage(keypadViews[1].keyViews[33], shift_normal, shift_normal + Pbkdf2.decodeString(""));
                }
                keypadViews[1].reArrangeKey(5);
            } else {
                keypadViews[1] = new KeypadView(context, 6, 5, settings.inputLength, settings.sequentialKey, keypadHeightCache, customDummy, buttonMargin, settings.disableSymbol, settings.playSound, settings.buttonEventListenerType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
                keypadViews[1].setKeypadActionListener(this);
                scaleRate = keypadViews[1].getScaleRate();
                keypadReady[1] = false;
            }
            keypadView = keypadViews[1];
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
        } else if (idx == 7) {
            // The old view is kept until the new one is in the frame, then recycled, so the frame
            // never shows a recycled view.
            KeypadView previous = keypadView;
            keypadView = new KeypadView(context, 7, 5, settings.inputLength, settings.sequentialKey, keypadHeightCache, customDummy, buttonMargin, settings.disableSymbol, settings.playSound, settings.buttonEventListenerType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
            scaleRate = keypadView.getScaleRate();
            keypadView.setKeypadActionListener(this);
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
            recycleView(previous);
        } else if (idx == 8) {
            KeypadView previous = keypadView;
            keypadView = new KeypadView(context, 8, 5, settings.inputLength, settings.sequentialKey, keypadHeightCache, customDummy, buttonMargin, settings.disableSymbol, settings.playSound, settings.buttonEventListenerType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
            scaleRate = keypadView.getScaleRate();
            keypadView.setKeypadActionListener(this);
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
            recycleView(previous);
        } else if (idx == 9) {
            // Unlike types 5 and 6, the symbol keypad is reused even with sequentialKey on.
            if (keypadViews[4] != null && !keypadReady[4]) {
                scaleRate = keypadViews[4].getScaleRate();
                keypadViews[4].reArrangeKey(9);
            } else {
                keypadViews[4] = new KeypadView(context, 9, 5, settings.inputLength, settings.sequentialKey, keypadHeightCache, customDummy, buttonMargin, settings.disableSymbol, settings.playSound, settings.buttonEventListenerType, settings.leftRightMargin, settings.useTalkBack, settings.supportSpeakPassword, shiftOn, settings.language, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
                scaleRate = keypadViews[4].getScaleRate();
                keypadViews[4].setKeypadActionListener(this);
                keypadReady[4] = false;
            }
            // Key view 33 of the symbol keypad gets its description reset each time, whether the
            // view was reused or new.
            keypadViews[4].keyViews[33].setContentDescription(StringDecoderAlt.decode(""));
            keypadView = keypadViews[4];
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
        } else if (idx == 4) {
            KeypadView previous = keypadView;
            // Keypad type 4 uses another constructor, with 2 as the second argument and fewer
            // layout values than the other types.
            keypadView = new KeypadView(context, 4, 2, settings.inputLength, settings.sequentialKey, settings.playSound, settings.buttonEventListenerType, customDummy, buttonMargin, settings.useTalkBack, settings.supportSpeakPassword, settings.language, shiftOn, keyPressedFlag, keepKeypadVisible, numpadCancelBtn, disableButtonEffect);
            scaleRate = keypadView.getScaleRate();
            keypadView.getScaleRate();
            keypadView.setKeypadActionListener(this);
            keypadFrame.removeAllViews();
            keypadFrame.addView(keypadView);
            recycleView(previous);
        }

        // The flag is consumed by the constructors above, so it is cleared before the next switch.
        keyPressedFlag = false;
        keypadView.setVisibility(View.VISIBLE);
        // settings.currentKeypadType follows the view that is showing, not the requested idx.
        settings.currentKeypadType = keypadView.keypadType;
        DebugLog.debug("TransKeyCtrl", Pbkdf2.decodeString("") + idx + StringDecoderAlt.decode("") + keypadView);
    }

    /**
     * Shift key handling: 5 goes to 6 and 7 to 8. Without the shift option, 6 goes back to 5 and 8
     * to 7. With it, the first press on 6 or 8 sets shiftOn and redraws the same type, and the
     * second clears shiftOn and goes back.
     */
    private void switchShiftKeypad() {
        switch (keypadView.keypadType) {
        case 5:
            showKeypadType(6);
            return;
        case 6:
            if (settings.useShiftOption) {
                if (!shiftOn) {
                    shiftOn = true;
                    // upperFixMode follows shiftOn on the 5/6 pair only; the 7/8 pair leaves it
                    // unchanged.
                    settings.upperFixMode = true;
                    showKeypadType(6);
                    return;
                }
                shiftOn = false;
                settings.upperFixMode = false;
                showKeypadType(5);
                return;
            }
            showKeypadType(5);
            return;
        case 7:
            showKeypadType(8);
            return;
        case 8:
            if (settings.useShiftOption) {
                if (!shiftOn) {
                    shiftOn = true;
                    showKeypadType(8);
                    return;
                }
                shiftOn = false;
                showKeypadType(7);
                return;
            }
            showKeypadType(7);
            break;
        default:
            break;
        }
    }

    /**
     * Dispatch on key codes: −9 ignored, −8 delete, −6 shift, −5 done, −10 cancel, −1 re-layout or
     * switch, −2 symbols, −3 back from symbols, −4 space; other codes go to appendKey.
     */
    @Override
    public void onKey(KeyView keyEvent) {
        // 무시할 키
        if (keyEvent.keyCode == -9) {
            return;
        }

        // DELETE
        if (keyEvent.keyCode == -8) {
            // Reports 1 to exListener without changing currentIdx; only BackSpace decrements it.
            deleteLastKey();
            if (exListener != null)
                exListener.input(1);
        } else if (keyEvent.keyCode == -6) {
            switchShiftKeypad();
        } else {
            // DONE
            if (keyEvent.keyCode == -5) {
                // With autoFocusing, DONE clears the mask views, popups and timer plus the data,
                // then reports 2 to exListener instead of ending the session.
                if (autoFocusing) {
                    if (this.passwordImageView != null) {
                        this.passwordImageView.setImageDrawable(null);
                    }
                    if (toast != null) {
                        toast.cancel();
                    }
                    handler.removeCallbacks(hideRunnable);
                    // 데이터 잔존 방지 위해 clear
                    ClearAllData();
                    resumeCursor();
                    updateHintAndButtons();
                    if (exListener != null) {
                        currentIdx++;
                        exListener.input(2);
                    }
                } else if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                    // Below minLength, DONE only alerts: the built-in dialog or, with
                    // customMinAlert, the callback; the input is kept.
                    if (!this.customMinAlert) {
                        showMinLengthAlert();
                    } else if (callbackListener != null) {
                        callbackListener.minTextSizeCallback();
                    }
                } else {
                    // Normal DONE: slide the keypad out, drop the cursor and send the result
                    // through actionListener.done.
                    animateSlideIn(keypadFrame);
                    if (settings.showCursor) {
                        removeCursorView(inputContainer);
                    }
                    finishWithMessage(null);
                }
                // DONE returns after its sound, skipping the hint update and the auto-finish check
                // at the end of onKey.
                playKeySound(keyEvent);
                return;
            }
            // CANCEL
            if (keyEvent.keyCode == -10) {
                // CANCEL returns without a key sound; the result extras are still built and passed
                // to actionListener.cancel.
                if (settings.showCursor) {
                    removeCursorView(inputContainer);
                }
                finishWithError(null);
                return;
            }
            // −1 without sequentialKey redraws the same type so the keys are re-arranged; with
            // sequentialKey it toggles between the 5/6 pair and the 7/8 pair.
            if (keyEvent.keyCode == -1) {
                keyPressedFlag = true;
                if (!settings.sequentialKey) {
                    showKeypadType(keypadView.keypadType);
                } else if (keypadView.keypadType != 5 && keypadView.keypadType != 6) {
                    if (keypadView.keypadType == 7 || keypadView.keypadType == 8) {
                        showKeypadType(5);
                    }
                } else {
                    showKeypadType(7);
                }
            } else if (keyEvent.keyCode == -2) {
                // The keypad type shown before the symbols is saved only when leaving a non-symbol
                // keypad, so −3 can return to it.
                if (!settings.disableSymbol) {
                    if (keypadView.keypadType != 9) {
                        settings.previousKeypadType = keypadView.keypadType;
                        showKeypadType(9);
                    }
                } else {
                    // With symbols disabled, an alert shows disableSymbolMessage when set, else a
                    // built-in text; the button label depends on settings.language 0, 2 or other.
                    String msg = Pbkdf2.decodeString("");
                    if (settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0) {
                        msg = settings.disableSymbolMessage;
                    }
                    String mss = StringDecoderAlt.decode("");
                    switch (settings.language) {
                    case 0:
                        mss = StringDecoderAlt.decode("");
                        break;
                    case 2:
                        mss = Pbkdf2.decodeString("");
                        break;
                    default:
                        break;
                    }
                    if (alertTitle != null && alertTitle.length() > 0) {
                        new AlertDialog.Builder(context).setTitle(alertTitle).setMessage(msg)
                                .setPositiveButton(mss, new AlertPositiveListener(this)).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(msg)
                                .setPositiveButton(mss, new AlertPositiveListener(this)).show();
                    }
                }
            } else if (keyEvent.keyCode == -3) {
                // 0 means no keypad was saved yet, so −3 goes to type 5.
                if (settings.previousKeypadType == 0)
                    settings.previousKeypadType = 5;
                showKeypadType(settings.previousKeypadType);
            } else {
                // A space press is dropped entirely when spaces are disabled: no sound, no hint
                // update.
                if (settings.disableSpace && keyEvent.keyCode == -4)
                    return;
                // appendKey also returns true for negative codes it ignores, so such codes would
                // still report 0 to exListener.
                if (appendKey(keyEvent) && exListener != null) {
                    currentIdx++;
                    exListener.input(0);
                }
            }
        }

        playKeySound(keyEvent);
        updateHintAndButtons();

        // With autoFocusing, the session finishes as soon as the last allowed character is typed,
        // e.g. the 16th of 16.
        if (autoFocusing && settings.maxLength == settings.inputLength) {
            animateSlideIn(keypadFrame);
            if (settings.showCursor) {
                removeCursorView(inputContainer);
            }
            finishWithMessage(null);
        }
    }

    /**
     * Public end of a session: clears shift, removes the cursor, finishes as done or cancel, and
     * only then sets the Utils re-arrange flag back to true.
     */
    public void finishTransKey(boolean isDone) {
        shiftOn = false;
        if (settings.showCursor) {
            removeCursorView(inputContainer);
        }
        updateHintAndButtons();

        if (isDone)
            finishWithMessage(null);
        else
            finishWithError(null);

        Utils.setReArrangeKeypad(context, true);
    }

    /**
     * Adds one empty PasswordTextView per dummy character and, if a guide view is bound, shows the
     * mask image there; the cursor is added after the views so it stays last.
     */
    private void buildPasswordFields() {
        if (settings.dummyData.length() > 0) {
            for (int i = 0; i < settings.dummyData.length(); i++) {
                TextView txtView = new PasswordTextView(this, context);
                txtView.setText("");
                txtView.setTextColor(Color.BLACK);
                float size = textSize;
                if (settings.editCharReduceRate > 0) {
                    // Text size is textSize × (100 − rate) / 100 × scaleRate × 0.75, e.g. 40 × 0.6
                    // × 1.0 × 0.75 = 18.
                    txtView.setTextSize((float) (size * (100 - settings.editCharReduceRate) / 100.0F * scaleRate * 0.75));
                } else {
                    txtView.setTextSize(size);
                }

                LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A gap of 3 × scaledDensity pixels after each masked character, e.g. 9 px at
                // scaledDensity 3.
                txtLayout.rightMargin = (int) (scaledDensity * 3.0F); // 글씨 간격
                txtLayout.gravity = Gravity.CENTER;
                txtView.setLayoutParams(txtLayout);
                inputContainer.addView(txtView);

                int ss = context.getResources().getIdentifier("transkey_input_password", Pbkdf2.decodeString(""), context.getPackageName());
                Drawable severDrawable = context.getResources().getDrawable(ss);

                if (passwordImageView != null) {
                    passwordImageView.setImageDrawable(severDrawable);
                    passwordImageView.setFocusable(false);
                }
            }
            if (settings.showCursor) {
                addCursorView(inputContainer, context);
            }
        }
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Accepts character codes (≥ 0) and space (−4): checks the length limit, builds a 16-byte
     * block, encrypts it and appends it to settings.cipherData, then adds a dummy character and an
     * on-screen view. Returns false when the key is refused or encryption fails.
     */
    private boolean appendKey(KeyView keyEvent) throws NullPointerException {
        if (keyEvent.keyCode >= 0 || keyEvent.keyCode == -4) {
            // check max length
            if (settings.maxLength <= settings.inputLength) {
                // At the limit the key is always refused, but the toast or the custom max callback
                // happens only when maxLengthMessage is non-empty.
                if (settings.maxLengthMessage == null) return false;
                if (settings.maxLengthMessage.length() == 0) return false;
                if (!this.customMaxAlert) {
                    if (this.toast != null) {
                        toast.setText(settings.maxLengthMessage);
                    } else {
                        toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);
                    }
                    // Places the toast a tenth of a key height above centre, e.g. keyHeight 120
                    // gives yOffset −12.
                    int yOffset = 0 - keypadView.keyHeight / 10;
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, yOffset);
                    toast.show();
                } else if (callbackListener != null) {
                    callbackListener.maxTextSizeCallback();
                }
                hideButtons();
                return false;
            }

            // [0]: 키패드 종류+1, [1]: 키 코드+1, [2..15]: 랜덤 값
            byte[] item = new byte[16];
            // Header bytes are stored plus one, e.g. keypad type 5 and key code 12 become 6 and
            // 13; rebuildDisplay subtracts one again, and padding blocks use 0, 0.
            item[0] = (byte) (keypadView.keypadType + 1);
            item[1] = (byte) (keyEvent.keyCode + 1);

            if (sameKeyEncrypt) {
                try {
                    // If the named SecureRandom algorithm is missing, java.util.Random fills the
                    // 14 bytes instead.
                    SecureRandom rand = SecureRandom.getInstance(StringDecoderAlt.decode(""));
                    byte[] randomBytes = new byte[14];
                    rand.nextBytes(randomBytes);
                    System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                } catch (NoSuchAlgorithmException e1) {
                    Random rand = new Random();
                    byte[] randomBytes = new byte[14];
                    rand.nextBytes(randomBytes);
                    System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                    e1.printStackTrace();
                }
            }

            // Space is always stored as keypad byte 6 and key byte 37, so rebuildDisplay reads it
            // from the type-5 table at index 36 whatever keypad was showing.
            if (keyEvent.keyCode == -4) {
                item[0] = 6;
                item[1] = 37;
            }

            // Encrypt & Append to buf
            try {
                // Each block adds 16 bytes, so the buffer is always inputLength × 16 long, e.g.
                // the fourth key grows a 48-byte buffer to 64 bytes.
                byte[] encData = cipher.encryptData(item, 16);
                if (settings.inputLength > 0) {
                    byte[] newbuf = new byte[(settings.inputLength + 1) * 16];
                    System.arraycopy(settings.cipherData, 0, newbuf, 0, settings.cipherData.length);
                    System.arraycopy(encData, 0, newbuf, settings.cipherData.length, encData.length);
                    settings.cipherData = newbuf;
                } else {
                    settings.cipherData = encData;
                }
                settings.inputLength++;
            } catch (Exception e) {
                // An encryption failure ends the session through finishWithMessage with the
                // exception text as mTK_errorMessage.
                finishWithMessage(e.getMessage());
                DebugLog.debug(Pbkdf2.decodeString(""), e.getStackTrace().toString());
                return false;
            }

            // Append to Dummy
            playSoundEffect(keyEvent);
            // randomChar ignores its argument, so the dummy string holds random printable
            // characters, not the typed ones.
            char randomChar = randomChar(keyEvent.keyCode);
            settings.dummyData = settings.dummyData + randomChar;

            // Input type 1 gets masked text views; types 0, 2, 3 and 4 get key images.
            if (settings.inputType != 0 && settings.inputType != 2 && settings.inputType != 4 && settings.inputType != 3) {
                appendPasswordChar(keyEvent);
            } else {
                appendKeyImage(keyEvent);
            }

            // With the shift option and shiftOn false, one upper-case or shifted key returns the
            // keypad to its lower form; shiftOn keeps it locked.
            if (settings.useShiftOption && !shiftOn) {
                if (keypadView.keypadType == 6) {
                    showKeypadType(5);
                } else if (keypadView.keypadType == 8) {
                    showKeypadType(7);
                }
            }
        }
        return true;
    }

    // 비밀번호 문자를 하나씩 입력 받기
    private void appendPasswordChar(KeyView keyEvent) {
        // The cursor is removed before the new view and added back after it, so it is always the
        // last child of the input box.
        if (settings.showCursor) {
            removeCursorView(inputContainer);
        }

        TextView txtView = new PasswordTextView(this, context);
        txtView.setText("");
        txtView.setTextColor(Color.BLACK);
        float size = textSize;
        if (settings.editCharReduceRate > 0) {
            txtView.setTextSize((float) (size * (100 - settings.editCharReduceRate) / 100.0F * scaleRate * 0.75));
        } else {
            txtView.setTextSize(size);
        }
        LinearLayout.LayoutParams txtLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        txtLayout.rightMargin = (int) (scaledDensity * 3.0F); // 글씨 간격
        txtLayout.gravity = Gravity.CENTER;
        txtView.setLayoutParams(txtLayout);
        inputContainer.addView(txtView);

        int ss = context.getResources().getIdentifier("transkey_input_password", Pbkdf2.decodeString(""), context.getPackageName());
        Drawable severDrawable = context.getResources().getDrawable(ss);

        if (this.passwordImageView != null) {
            passwordImageView.setImageDrawable(severDrawable);
            passwordImageView.setFocusable(false);
        }

        if (settings.showCursor) {
            addCursorView(inputContainer, context);
        }
        hideButtons();
        // The hide timer is restarted on every key, so masking waits for the latest one; input
        // type 4 never schedules it.
        if (!settings.maskImmediately) {
            handler.removeCallbacks(hideRunnable);
            if (settings.inputType != 4) {
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000);
            }
        }
    }

    // 저장된 비밀번호 버퍼를 복호화해 화면을 갱신한다.
    private void rebuildDisplay() {
        // Redraws the whole input box from cipherData: input type 0 decrypts every block and shows
        // its key image, other types show the mask image for every position but the last, which is
        // decrypted and shown.
        byte[] item = new byte[16];
        if (settings.inputLength > 0) {
            for (int i = 0; i < settings.inputLength; i++) {
                Drawable severDrawable;
                if (settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4 && settings.inputType != 1 || i == settings.inputLength - 1) {
                    System.arraycopy(settings.cipherData, i * 16, item, 0, 16);
                    byte[] mItem = cipher.decryptData(item, 16);

                    // Undoes the +1 of appendKey: the first byte selects the key-code table for
                    // keypad types 4 to 9, the second is the index into it; other types give code
                    // 0.
                    int mKeyPadOrder = mItem[0] - 1;
                    int mKeyEvent = mItem[1] - 1;

                    int mKeyEventCode;
                    switch (mKeyPadOrder) {
                        case 4:
                            mKeyEventCode = KeypadView.numberKeyCodes[mKeyEvent];
                            break;
                        case 5:
                            mKeyEventCode = KeypadView.textKeyCodes[mKeyEvent];
                            break;
                        case 6:
                            mKeyEventCode = KeypadView.symbolKeyCodes[mKeyEvent];
                            break;
                        case 7:
                            mKeyEventCode = KeypadView.alphaKeyCodes[mKeyEvent];
                            break;
                        case 8:
                            mKeyEventCode = KeypadView.dummyKeyCodes[mKeyEvent];
                            break;
                        case 9:
                            mKeyEventCode = KeypadView.extraKeyCodes[mKeyEvent];
                            break;
                        default:
                            mKeyEventCode = 0;
                            break;
                    }

                    // Lower-case letters map to prefix 0 plus the letter offset, e.g. 'c' gives 2;
                    // upper case to prefix 1; digits and indexes 10 to 20 to prefix 2 plus the
                    // index; the rest to prefix 3, with 11 taken off indexes of 21 and above, e.g.
                    // 25 gives 14.
                    int kId = (char) TransKeyCipher.DEC_WORD(mKeyEventCode);
                    String fName;
                    if (Character.isLowerCase((char) kId)) {
                        kId -= 97;
                        fName = keyNamePrefixes[0] + kId;
                    } else if (Character.isUpperCase((char) kId)) {
                        kId -= 65;
                        fName = keyNamePrefixes[1] + kId;
                    } else if (Character.isDigit((char) kId)) {
                        fName = keyNamePrefixes[2] + mKeyEvent;
                    } else if (Character.isWhitespace((char) kId)) {
                        fName = Pbkdf2.decodeString("");
                    } else if (mKeyEvent >= 10 && mKeyEvent < 21) {
                        fName = keyNamePrefixes[2] + mKeyEvent;
                    } else {
                        if (mKeyEvent >= 21) {
                            mKeyEvent -= 11;
                        }
                        fName = keyNamePrefixes[3] + mKeyEvent;
                    }

                    // Also the base for the guide image of passwordImageView below.
                    currentImageName = fName;

                    int mLKPImageResourceId = context.getResources().getIdentifier(fName, StringDecoderAlt.decode(""), context.getPackageName());
                    severDrawable = context.getResources().getDrawable(mLKPImageResourceId);
                } else {
                    int ss = context.getResources().getIdentifier(INPUT_PASSWORD_RES, StringDecoderAlt.decode(""), context.getPackageName());
                    severDrawable = context.getResources().getDrawable(ss);
                }
                ImageView imageView = new PasswordImageView(this, context);
                // On API level 3 or lower a 7-pixel top margin is set, but the sized params below
                // replace it when editCharReduceRate is positive.
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 7;
                    imageView.setLayoutParams(lp);
                }
                // Image size is intrinsic × (100 − rate) / 100 × scaleRate, e.g. 100 × 120 at rate
                // 40 and scale 1.5 gives 90 × 108.
                if (settings.editCharReduceRate > 0) {
                    int widthCache = (int) (severDrawable.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0F * scaleRate);
                    int heightCache = (int) (severDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0F * scaleRate);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(widthCache, heightCache));
                }
                imageView.setImageDrawable(severDrawable);
                inputContainer.addView(imageView);
                if (this.passwordImageView != null) {
                    // 입력된 키에 해당하는 가이드 이미지 표시
                    int mLKPDataImageResourceId = context.getResources().getIdentifier(naviPrefix + currentImageName, StringDecoderAlt.decode(""), context.getPackageName());
                    Drawable naviDrawable = context.getResources().getDrawable(mLKPDataImageResourceId);
                    passwordImageView.setImageDrawable(naviDrawable);
                    passwordImageView.setFocusable(false);
                }
            }
        }
    }

    /**
     * 입력 결과(암호문, 보안키, 더미 데이터 등)를 intent에 담는다.
     * @param intent
     */
    private void putResultExtras(Intent intent) {
        // With input, the extras hold the cipher hex, MAC hex + cipher hex, an optional RSA
        // string, a variant padded to maxLength, the dummy string, key, length and a combined
        // string. With no input, the cipher, dummy and length extras are empty or 0, but the key
        // is still sent.
        if (settings.dummyData.length() > 0) {
            // cipher data
            String strCipherData = TransKeyCipher.asHexString(settings.cipherData);
            intent.putExtra("mTK_cipherData", strCipherData);

            byte[] secKey = cipher.getSecureKey();

            // The MAC is computed over the lower-case hex text, so the receiver must hash the same
            // lower-case form.
            String strCipherDataLen = TransKeyCipher.asHexString(CryptoUtils.computeMac(strCipherData.toLowerCase(), secKey, 16));
            String strCipherDataEx = strCipherDataLen + strCipherData;
            intent.putExtra("mTK_cipherDataEx", strCipherDataEx);
            // RSA Data Format
            if (rsaPublicKey != null && !rsaPublicKey.equals("")) {
                intent.putExtra("mTK_rsa_data_format", rsaEncrypt(strCipherDataEx, secKey));
            }
            // cipher data with padding
            if (settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
                // Fills up to maxLength with encrypted blocks whose header is 0, 0, e.g. 4 of 16
                // characters gives 12 padding blocks; the padded extra gets its own MAC over the
                // longer string.
                int padCount = settings.maxLength - settings.inputLength;
                for (int i = 0; i < padCount; i++) {
                    byte[] item = new byte[16];
                    item[0] = 0;
                    item[1] = 0;

                    if (sameKeyEncrypt) {
                        try {
                            SecureRandom rand = SecureRandom.getInstance(StringDecoderAlt.decode(""));
                            byte[] randomBytes = new byte[14];
                            rand.nextBytes(randomBytes);
                            System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                        } catch (NoSuchAlgorithmException e1) {
                            Random rand = new Random();
                            byte[] randomBytes = new byte[14];
                            rand.nextBytes(randomBytes);
                            System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                            e1.printStackTrace();
                        }
                    } else {
                        // Without sameKeyEncrypt nothing is copied, so every padding block
                        // encrypts sixteen zero bytes.
                        byte[] randomBytes = new byte[0];
                        System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                    }

                    String pastingData = Utils.byteArrayToHex(cipher.encryptData(item, 16));
                    strCipherData = strCipherData + pastingData;
                }
            }

            String strCipherDataLenPad = TransKeyCipher.asHexString(CryptoUtils.computeMac(strCipherData.toLowerCase(), secKey, 16));
            intent.putExtra("mTK_cipherDataExPadding", strCipherDataLenPad + strCipherData);

            // dummy data
            intent.putExtra("mTK_dummyData", settings.dummyData);

            // secure key
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());

            // data length
            intent.putExtra("mTK_dataLength", settings.inputLength);

            // secure data
            intent.putExtra("mTK_secureData", Pbkdf2.decodeString("") + TransKeyCipher.asHexString(cipher.getSecureKey()) + TransKeyCipher.asHexString(settings.cipherData));

            // With app integrity on, a string from ITranskeyCommon and its MAC are added too; the
            // return only skips the end of the method.
            if (settings.appIntegrity == 1) {
                String strCommon = getCommonString();
                String strCipherDataLenExtra = TransKeyCipher.asHexString(CryptoUtils.computeMac(strCommon.toLowerCase(), secKey, 16));
                String strCipherDataExExtra = strCipherDataLenExtra + strCommon;

                intent.putExtra("", strCommon);
                intent.putExtra("", strCipherDataExExtra);
                return;
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");

            // data length
            intent.putExtra("mTK_dataLength", 0);

            // secure data
            intent.putExtra("mTK_secureData", "");

            // cipherDataex
            intent.putExtra("mTK_cipherDataEx", "");

            if (settings.appIntegrity == 1) {
                byte[] secKey = cipher.getSecureKey();
                String strCommon = getCommonString();
                String strCipherDataLenExtra = TransKeyCipher.asHexString(CryptoUtils.computeMac(strCommon.toLowerCase(), secKey, 16));
                String strCipherDataExExtra = strCipherDataLenExtra + strCommon;

                intent.putExtra("", strCommon);
                intent.putExtra("", strCipherDataExExtra);
            }
        }
    }

    /**
     * Starts a session on keypad type `type` and stores idx as currentIdx. A key is generated if
     * the cipher has none, any earlier input is cleared, and the keypad is shown with the hint and
     * cursor.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int type, int idx) {
        if (keypadView != null && keypadView.keypadType == 4) {
            DebugLog.debug("TransKeyCtrl", StringDecoderAlt.decode("") + keypadView);
        } else {
            DebugLog.debug("TransKeyCtrl", Pbkdf2.decodeString("") + keypadView);
        }

        keypadType = type;
        currentIdx = idx;
        // 보안 키가 없다면 새로 생성
        byte[] key = cipher.getSecureKey();
        if (key == null || key.length == 0)
            cipher.generateSecureKey();

        animateSlideOut(this.keypadFrame);

        if (this.keypadFrame != null) {
            keypadFrame.setVisibility(View.VISIBLE);
        }
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.VISIBLE);
        }
        // Each showKeypad starts with an empty buffer, so input from an earlier session is
        // dropped.
        ClearAllData();
        // 키패드 변경 및 초기화
        showKeypadType(type);
        updateHintAndButtons();
        resumeCursor();
    }

    /**
     * Same as showKeypad(type, idx) but keeps the current currentIdx.
     */
    @SuppressLint("NewApi")
    public void showKeypad(int type) {
        keypadType = type;
        // 보안 키가 없다면 새로 생성
        byte[] key = cipher.getSecureKey();
        if (key == null || key.length == 0)
            cipher.generateSecureKey();

        animateSlideOut(this.keypadFrame);

        if (this.keypadFrame != null) {
            keypadFrame.setVisibility(View.VISIBLE);
        }
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.VISIBLE);
        }
        ClearAllData();

        // 키패드 변경 및 초기화
        showKeypadType(type);
        updateHintAndButtons();
        resumeCursor();
    }

    /**
     * True marks all five cached keypad slots stale so they are rebuilt; the shown code only
     * passes true.
     */
    private void resetKeypadFlags(boolean resetMode) {
        for (int i = 0; i < 5; i++) {
            keypadReady[i] = resetMode;
        }
    }

    /**
     * Draws the key-press preview in buttonLayer: a Button tagged 0 with a background picked by
     * popupType, and for keypads other than type 4 a Button tagged 1 showing the key image
     * resource idx at 1.5 times its size. Both buttons are reused across presses.
     */
    private void showPopupDrawable(int idx, KeyView keyEvent) {
        // On keypad type 4, no preview is shown once a keypad height has been set.
        if (getKeypadHeight() != 0 && keypadView.keypadType == 4) {
            return;
        }

        int kX = keyEvent.keyCenterX;
        int kY = keyEvent.keyTop;
        int k = keyEvent.popupType;

        Drawable drawable;
        // Type 4 always uses backgroundDrawable; other keypads use plainDrawable for popupType 0,
        // enterDrawable for 10 and shiftDrawable for the rest.
        if (keypadView.keypadType == 4) {
            drawable = backgroundDrawable;
        } else if (k != 0) {
            if (k != 10) {
                drawable = shiftDrawable;
            } else {
                drawable = enterDrawable;
            }
        } else {
            drawable = plainDrawable;
        }

        // Child tags are cast to Integer, so every view placed in buttonLayer must carry an
        // Integer tag or none.
        int kCnt = buttonLayer.getChildCount();
        Button button = null;
        if (kCnt > 0) {
            for (int i = 0; i < kCnt; i++) {
                View v = buttonLayer.getChildAt(i);
                Object tag = v.getTag();
                if (tag != null && ((Integer) tag).intValue() == 0) {
                    button = (Button) v;
                    button.setVisibility(View.VISIBLE);
                }
            }
        }
        if (button == null) {
            button = new Button(context);
            button.setTag(Integer.valueOf(0));
        }
        if (drawable == null) {
            return;
        }
        button.setBackgroundDrawable(drawable);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        int scaleW = (int) (w * this.scaleRate);
        int scaleH = (int) (h * this.scaleRate);
        DebugLog.debug(StringDecoderAlt.decode(""), Pbkdf2.decodeString("") + getKeypadHeight() + StringDecoderAlt.decode("") + this);

        // 팝업 위치 계산
        int Y = kY - (int) (scaleH * 0.8) - statusBarOffset + getKeypadHeight();
        // Y lifts the popup by 80 % of its height above the key top, e.g. keyTop 900, height 200,
        // offset 60, keypad height 0 gives 680; popupType 0 aligns to the key's left edge, 10 to
        // its right edge, the rest centre on the key.
        int X;
        if (k == 0) {
            X = keyEvent.keyLeft;
        } else if (k == 10) {
            X = keyEvent.keyRight - scaleW;
        } else {
            X = kX - scaleW / 2;
        }

        // Type 4 puts the background over the key's own top-left corner, with no lift and no inner
        // image.
        if (keypadView.keypadType == 4) {
            int widthX = keyEvent.keyLeft;
            int widthY = kY - statusBarOffset;
            lp.width = scaleW;
            lp.height = scaleH;
            lp.setMargins(widthX, widthY, 0, 0);
            // The popup is added only when buttonLayer is empty; otherwise the existing button
            // gets the new layout.
            if (kCnt == 0) {
                buttonLayer.addView(button, lp);
                return;
            }
            button.setLayoutParams(lp);
            return;
        }
        lp.width = scaleW;
        lp.height = scaleH;
        lp.setMargins(X, Y, 0, 0);
        if (kCnt == 0) {
            buttonLayer.addView(button, lp);
        } else {
            button.setLayoutParams(lp);
        }

        // Second pass for the inner key image, found by tag 1.
        int kCnt2 = buttonLayer.getChildCount();
        Button enter = null;
        if (kCnt2 > 0) {
            for (int i = 0; i < kCnt2; i++) {
                View v = buttonLayer.getChildAt(i);
                Object tag = v.getTag();
                if (tag != null && ((Integer) tag).intValue() == 1) {
                    enter = (Button) v;
                    enter.setVisibility(View.VISIBLE);
                }
            }
        }

        if (enter == null) {
            enter = new Button(context);
            enter.setTag(Integer.valueOf(1));
        }

        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        Drawable ed = resources.getDrawable(idx);
        enter.setBackgroundDrawable(ed);
        // The key image is drawn at 1.5 times its intrinsic size, then scaled by scaleRate.
        int w2 = (int) (ed.getIntrinsicWidth() * 1.5);
        int h2 = (int) (ed.getIntrinsicHeight() * 1.5);

        int scaleW2 = (int) (w2 * this.scaleRate);
        int scaleH2 = (int) (h2 * this.scaleRate);

        lp2.width = scaleW2;
        lp2.height = scaleH2;

        double addm_x;
        double margin_X;
        double margin_Y;
        // Orientation 2 is landscape; the factors move the inner image less there than in
        // portrait.
        if (this.context.getResources().getConfiguration().orientation == 2) {
            addm_x = 0.7;
            margin_X = 0.3;
            margin_Y = 1.1;
        } else {
            margin_X = 0.38;
            margin_Y = 1.5;
            addm_x = 0.65;
        }
        // Shift-style popups centre the image; plain and enter popups centre it on the first
        // addm_x of the width, e.g. width 150, image 90, portrait 0.65: (97.5 − 90) truncated to
        // 7, halved to 3.
        int offsetX;
        if (drawable != plainDrawable && drawable != enterDrawable) {
            offsetX = (scaleW - scaleW2) / 2;
        } else {
            offsetX = (int) (scaleW * addm_x - scaleW2) / 2;
        }
        // The vertical offset also uses the width difference; for enter popups the image is moved
        // right by a further margin_X of the popup width.
        int offsetY = (scaleW - scaleW2) / 2;
        lp2.setMargins(drawable == enterDrawable ? X + offsetX + (int) (scaleW * margin_X) : X + offsetX, Y + (int) (offsetY * margin_Y), 0, 0);

        // A count of 1 means only the background popup exists, so the image button is added;
        // otherwise its layout is updated.
        if (kCnt2 == 1) {
            buttonLayer.addView(enter, lp2);
            return;
        }
        enter.setLayoutParams(lp2);
    }

    /**
     * Plays the loaded key sound only in normal ringer mode with playSound on; silent or vibrate
     * mode mutes it.
     */
    private void playKeySound(KeyView keyEvent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(StringDecoderAlt.decode(""));
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && settings.playSound) {
            DebugLog.debug(Pbkdf2.decodeString(""), StringDecoderAlt.decode(""));
            if (spaceSoundId != 0) {
                soundPool.play(spaceSoundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    @Override
    public void onDrawPopup(KeyView keyEvent) {
        // Runs on each key press: works out the status bar offset once and hides the previous
        // popup before drawing a new one.
        updateWindowOffset();
        hideButtons();

        if (keyEvent == null) {
            return;
        }
        // No popup once the input is full, since the key would be refused anyway.
        if (settings.maxLength <= settings.inputLength) {
            return;
        }

        int k = keyEvent.keyCode;
        // The image name is also stored in currentImageName for the guide image.
        String imageName = currentImageName = ITranskeyCommon.getKeyImageName(keypadView.keypadType, k);
        showPopupDrawable(resources.getIdentifier(imageName, Pbkdf2.decodeString(""), context.getPackageName()), keyEvent);
    }

    private void updateWindowOffset() {
        // The offset is measured only on the first popup and cached, even if the window changes
        // later.
        if (this.offsetComputed) {
            return;
        }
        this.offsetComputed = true;
        Rect r = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        int t = r.top;

        // A non-zero left edge is treated as landscape; there, tops above 50 are ignored, e.g. top
        // 72 gives 0 and top 24 stays 24.
        if (r.left != 0) { // landscape
            if (t > 50) {
                this.statusBarOffset = 0;
                return;
            }
            this.statusBarOffset = t;
            return;
        }
        this.statusBarOffset = t;
    }

    @Override
    public void onClick(View have) {
        // Acts only for the clear button and only when an action listener is set; it does the same
        // reset as DONE in autoFocusing mode and reports 2.
        if (this.actionListener != null && this.clearButton != null && have.getId() == this.clearButton.getId()) {
            if (this.passwordImageView != null) {
                this.passwordImageView.setImageDrawable(null);
            }
            if (toast != null) {
                toast.cancel();
            }
            handler.removeCallbacks(hideRunnable);
            ClearAllData();
            resumeCursor();
            updateHintAndButtons();
            if (exListener != null) {
                currentIdx++;
                exListener.input(2);
            }
        }
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void updateHintAndButtons() {
        // Empty input shows the hint and hides the clear button; any input hides the hint but
        // keeps it as the content description.
        if (settings.inputLength == 0) {
            if (this.editText != null) {
                this.editText.setHint(settings.hint);
                this.editText.setContentDescription(settings.hint);
            }
            // 글자가 없을 때 초기화 버튼을 숨긴다.
            if (this.clearButton != null && useClearButton) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
        } else {
            if (this.editText != null) {
                this.editText.setHint("");
                this.editText.setContentDescription(settings.hint);
            }
            if (clearButton != null && useClearButton) {
                this.clearButton.setVisibility(View.VISIBLE);
            }
        }

        // updateSpaceKey is skipped only when inputLength is above maxLength.
        if (settings.maxLength < settings.inputLength) {
            return;
        }

        updateSpaceKey();
    }

    private void addCursorView(LinearLayout container, Context context2) {
        // Adds the cursor at the end of the input box: a custom image cursor or a 2-pixel default
        // cursor followed by an invisible spacer that holds the mask image.
        float currentEditHeight = this.editText.getHeight();

        // 입력창 높이가 아직 정해지지 않았으면 나중에 다시 시도
        if (currentEditHeight == 0.0F) {
            // Until the EditText is laid out its height is 0; DelayedRetry waits 100 ms and posts
            // this method again, and repeats while the height stays 0.
            new DelayedRetry(this).start();
            return;
        }

        CursorView cursor = new CursorView(context2);
        ImageView noeffect = new ImageView(context2);

        // A custom cursor creates its layout params only on the first draw and reuses them; the
        // default cursor gets new 2-pixel params each time.
        if (firstCursorDraw && this.customCursor) {
            cursorLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (!this.customCursor) {
            cursorLayoutParams = new LinearLayout.LayoutParams(2, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        cursor.setLayoutParams(cursorLayoutParams);
        if (this.customCursor) {
            cursor.useCustomImage = true;
            int cursorId = context2.getResources().getIdentifier(cursorName, Pbkdf2.decodeString(""), context2.getPackageName());
            Drawable severDrawable = context2.getResources().getDrawable(cursorId);
            cursor.setBackgroundDrawable(severDrawable);

            if (settings.editCharReduceRate > 0) {
                severDrawable.getIntrinsicWidth();
                // Height is intrinsic × (100 − rate) / 100 × scaleRate; if it passes edit height −
                // 20 it becomes 65 % of the edit height, e.g. 36 against 50 becomes 32.
                int height = (int) (severDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0F * scaleRate);
                float heightF = height;
                if (heightF > currentEditHeight - 20.0F) { // 실제 입력창보다 조금 작게
                    double editHeight = currentEditHeight;
                    if (editHeight != 0.0) {
                        height = (int) ((float) (editHeight * 0.65 / height) * heightF);
                    }
                }
                // When the computed height is 0, the container height is used instead.
                cursorHeight = container.getHeight();
                LinearLayout.LayoutParams params = height != 0 ? new LinearLayout.LayoutParams(2, height)
                        : new LinearLayout.LayoutParams(2, cursorHeight);
                params.gravity = Gravity.CENTER;
                cursor.setLayoutParams(params);
            }
        } else {
            // The invisible spacer carries the mask image with the same size as the cursor, so the
            // cursor matches the height of masked characters.
            cursor.useCustomImage = false;
            int ss = context.getResources().getIdentifier(INPUT_PASSWORD_RES, StringDecoderAlt.decode(""), context.getPackageName());
            Drawable severDrawable = context.getResources().getDrawable(ss);

            noeffect.setImageDrawable(severDrawable);

            if (settings.editCharReduceRate > 0) {
                severDrawable.getIntrinsicWidth();
                int height = (int) (severDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0F * scaleRate);
                float heightF = height;
                if (heightF > currentEditHeight - 20.0F) { // 실제 입력창보다 조금 작게
                    double editHeight = currentEditHeight;
                    if (editHeight != 0.0) {
                        height = (int) ((float) (editHeight * 0.65 / height) * heightF);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, height);
                params.gravity = Gravity.CENTER;
                cursor.setLayoutParams(params);
                noeffect.setLayoutParams(params);
            }
            noeffect.setVisibility(View.INVISIBLE);
        }
        // The spacer is added right after the cursor; removeCursorView relies on this order to
        // remove both.
        container.addView(cursor);
        if (!this.customCursor) {
            container.addView(noeffect);
        }
        firstCursorDraw = false;
    }

    /**
     * Returns MAC hex + cipher hex padded to maxLength, like mTK_cipherDataExPadding, but the
     * padding is always random, so two calls give different strings. With no input it returns an
     * empty string.
     */
    public String getCipherDataExWithPadding() {
        StringBuffer sb = new StringBuffer();
        if (settings.dummyData.length() > 0) {
            StringBuffer tem = new StringBuffer();
            tem.append(TransKeyCipher.asHexString(settings.cipherData));

            byte[] secKey = cipher.getSecureKey();

            if (settings.inputLength > 0 && settings.inputLength < settings.maxLength) {
                int padCount = settings.maxLength - settings.inputLength;
                for (int i = 0; i < padCount; i++) {
                    byte[] item = new byte[16];
                    item[0] = 0;
                    item[1] = 0;

                    try {
                        SecureRandom rand = SecureRandom.getInstance(StringDecoderAlt.decode(""));
                        byte[] randomBytes = new byte[14];
                        rand.nextBytes(randomBytes);
                        System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                    } catch (NoSuchAlgorithmException e1) {
                        Random rand = new Random();
                        byte[] randomBytes = new byte[14];
                        rand.nextBytes(randomBytes);
                        System.arraycopy(randomBytes, 0, item, 2, randomBytes.length);
                        e1.printStackTrace();
                    }

                    String pastingData = Utils.byteArrayToHex(cipher.encryptData(item, 16));
                    tem.append(pastingData);
                }
            }

            sb.append(TransKeyCipher.asHexString(CryptoUtils.computeMac(tem.toString().toLowerCase(), secKey, 16)));
            sb.append(tem);
        }
        if (sb != null) {
            return sb.toString();
        }
        return null;
    }

    private void finishWithMessage(String msg) {
        // Without a keypad view no result is sent at all.
        if (keypadView == null)
            return;
        DebugLog.debug("TransKeyCtrl", StringDecoderAlt.decode("") + keypadView.keypadType + Pbkdf2.decodeString("") + keypadView);
        animateSlideIn(keypadFrame);
        // keepKeypadVisible leaves the frame on screen after done; the slide animation is also off
        // in that case.
        if (!keepKeypadVisible) {
            this.keypadFrame.setVisibility(View.GONE);
        }

        if (this.passwordImageView != null) {
            this.passwordImageView.setImageDrawable(null);
        }

        if (this.clearButton != null && this.useClearButton) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
        // The error extras are added only for a non-empty message, then the result extras, then
        // done is called.
        if (this.actionListener != null) {
            Intent intent = new Intent();
            if (msg != null && msg.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", msg);
            }
            putResultExtras(intent);
            this.actionListener.done(intent);
        }
    }

    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    private boolean hasCursorView(LinearLayout container) {
        // Reports whether any child of the container is a CursorView.
        boolean hasCursor = false;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof CursorView) {
                hasCursor = true;
                break;
            }
        }
        return hasCursor;
    }

    private void deleteLastKey() {
        // Removes the last view in the input box, keeping the cursor last, then drops the last
        // 16-byte block and the last dummy character. Input types 1 and 4 also trigger System.gc.
        if (settings.inputType != 0 && settings.inputType != 2 && settings.inputType != 3) {
            handler.removeCallbacks(hideRunnable);
            if (settings.showCursor) {
                removeCursorView(inputContainer);
            }

            int lastIndex = inputContainer.getChildCount();

            if (lastIndex > 0) {
                inputContainer.removeViewAt(lastIndex - 1);
                if (settings.showCursor) {
                    addCursorView(inputContainer, context);
                }
                scrollToEnd();
            } else if (lastIndex == 0 && settings.showCursor) {
                addCursorView(inputContainer, context);
            }
            System.gc();
        } else {
            handler.removeCallbacks(hideRunnable);
            if (settings.showCursor) {
                removeCursorView(inputContainer);
            }

            int lastIndex = inputContainer.getChildCount();
            if (lastIndex > 0) {
                inputContainer.removeViewAt(lastIndex - 1);
                if (settings.showCursor) {
                    addCursorView(inputContainer, context);
                }
                scrollToEnd();
            } else if (lastIndex == 0 && settings.showCursor) {
                addCursorView(inputContainer, context);
            }
        }

        // The data is trimmed only when there is input; e.g. 3 keys leave a 32-byte buffer, and 1
        // key leaves a null buffer with length 0.
        if (settings.dummyData.length() > 0) {
            try {
                if (settings.inputLength > 1) {
                    byte[] newbuf = new byte[(settings.inputLength - 1) * 16];
                    System.arraycopy(settings.cipherData, 0, newbuf, 0, (settings.inputLength - 1) * 16);
                    settings.cipherData = newbuf;
                    settings.inputLength--;
                } else {
                    settings.cipherData = null;
                    settings.inputLength = 0;
                }
            } catch (Exception e) {
                finishWithMessage(e.getMessage());
                DebugLog.debug(StringDecoderAlt.decode(""), e.getStackTrace().toString());
                return;
            }
            // The dummy string loses its last character in step with the buffer.
            settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
        }

        if (this.passwordImageView != null) {
            this.passwordImageView.setImageDrawable(null);
        }
    }

    // 마지막으로 입력된 문자 이미지를 비밀번호 이미지로 바꾼다.
    final void refreshPasswordImage() {
        // Replaces the last shown key image with the mask image for input types 2, 3 and 4; other
        // types are left as they are. The hide runnable, appendKeyImage and the immediate-mask
        // option all call it.
        if (settings.inputType == 2 || settings.inputType == 3 || settings.inputType == 4) {
            // The cursor is taken out first so the last child is the character image, and is put
            // back only if it was there.
            boolean hadCursor = settings.showCursor ? removeCursorView(inputContainer) : false;

            int lastIndex = inputContainer.getChildCount();

            if (lastIndex > 0) {
                // Type 4 re-inserts the mask at the same position; the other types remove and
                // append, which gives the same place because the cursor was removed.
                if (settings.inputType == 4) {
                    if (lastIndex >= 1) {
                        inputContainer.removeViewAt(lastIndex - 1);
                    }
                } else {
                    inputContainer.removeViewAt(lastIndex - 1);
                }

                int mLKPDataImageResourceId = context.getResources().getIdentifier(INPUT_PASSWORD_RES, Pbkdf2.decodeString(""), context.getPackageName());
                Drawable severDrawable = context.getResources().getDrawable(mLKPDataImageResourceId);

                ImageView imageView = new PasswordImageView(this, context);

                if (this.imageScaleCache == 0.0F) {
                    this.imageScaleCache = this.scaleRate;
                }

                if (settings.editCharReduceRate > 0) {
                    // If the image is taller than the EditText, both sides scale to 75 % of its
                    // height, e.g. 90 × 120 against 100 gives ratio 0.625 and 56 × 75.
                    int widthCache = (int) (severDrawable.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0F * this.imageScaleCache);
                    int heightCache = (int) (severDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0F * this.imageScaleCache);
                    // 입력창보다 크면 입력창 높이에 맞춰 축소
                    float inputBoxHeight = this.editText.getHeight();
                    float currentHeight = heightCache;
                    if (currentHeight > inputBoxHeight) {
                        float ratio = (float) (inputBoxHeight * 0.75 / heightCache);
                        widthCache = (int) (widthCache * ratio);
                        heightCache = (int) (ratio * currentHeight);
                    }
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(widthCache, heightCache));
                }

                // On API level 3 or lower these wrap-content params replace the computed size.
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    lp.topMargin = 7;
                    imageView.setLayoutParams(lp);
                }

                imageView.setImageDrawable(severDrawable);

                if (settings.inputType == 4) {
                    if (lastIndex >= 1) {
                        inputContainer.addView(imageView, lastIndex - 1);
                    }
                } else {
                    inputContainer.addView(imageView);
                }

                if (settings.showCursor && hadCursor) {
                    addCursorView(inputContainer, context);
                }
            }
        }

        // Popups are hidden on every call, also for input types that mask nothing.
        hideButtons();
    }

    private char randomChar(int idx) {
        // Returns a character from 33 to 125: nextInt(93) gives 0 to 92, plus 33. If the algorithm
        // is missing it returns '\0', and that is appended to the dummy string.
        int r;
        try {
            r = SecureRandom.getInstance(Pbkdf2.decodeString("")).nextInt(93);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringDecoderAlt.decode(""), e.getStackTrace().toString());
            return '\0';
        }
        return (char) (r + 33);
    }

    final void scrollToEnd() {
        // Scrolls the input box to its right end so the newest character stays visible.
        scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    private void appendKeyImage(KeyView keyEvent) {
        // Masks the previous character first, then adds the new key image, except that input type
        // 3 adds the mask image directly.
        refreshPasswordImage();

        int k = keyEvent.keyCode;
        String imageName = ITranskeyCommon.getKeyImageName(keypadView.keypadType, k);
        currentImageName = imageName;
        int fontImageResourceId = context.getResources().getIdentifier(imageName, Pbkdf2.decodeString(""), context.getPackageName());
        Drawable severDrawable = context.getResources().getDrawable(fontImageResourceId);

        // Type 3 replaces the key image with the mask image; the key's own name is still kept for
        // the guide image.
        if (settings.inputType == 3) {
            fontImageResourceId = context.getResources().getIdentifier(INPUT_PASSWORD_RES, StringDecoderAlt.decode(""), context.getPackageName());
            severDrawable = context.getResources().getDrawable(fontImageResourceId);
        }

        if (settings.showCursor) {
            removeCursorView(inputContainer);
        }
        ImageView imageView = new PasswordImageView(this, context);
        if (Build.VERSION.SDK_INT <= 3) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = 7;
            imageView.setLayoutParams(lp);
        }

        // Same sizing rule as refreshPasswordImage, so shown and masked images share one size.
        if (settings.editCharReduceRate > 0) {
            if (this.imageScaleCache == 0.0F)
                this.imageScaleCache = this.scaleRate;

            int widthCache = (int) (severDrawable.getIntrinsicWidth() * (100 - settings.editCharReduceRate) / 100.0F * this.imageScaleCache);
            int heightCache = (int) (severDrawable.getIntrinsicHeight() * (100 - settings.editCharReduceRate) / 100.0F * this.imageScaleCache);
            // 입력창보다 크면 입력창 높이에 맞춰 축소
            float inputBoxHeight = this.editText.getHeight();
            float currentHeight = heightCache;
            if (currentHeight > inputBoxHeight) {
                float ratio = (float) (inputBoxHeight * 0.75 / heightCache);
                widthCache = (int) (widthCache * ratio);
                heightCache = (int) (ratio * currentHeight);
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(widthCache, heightCache));
        }
        imageView.setImageDrawable(severDrawable);
        inputContainer.addView(imageView);

        // With a guide view bound, it shows the image named naviPrefix + the key image name.
        if (this.passwordImageView != null) {
            int mLKPDataImageResourceId = context.getResources().getIdentifier(naviPrefix + currentImageName, Pbkdf2.decodeString(""), context.getPackageName());
            Drawable naviDrawable = context.getResources().getDrawable(mLKPDataImageResourceId);
            passwordImageView.setImageDrawable(naviDrawable);
            passwordImageView.setFocusable(false);
        }

        // Masking now calls refreshPasswordImage again, so with types 2, 3 and 4 the new image is
        // swapped at once.
        if (settings.maskImmediately) { // 입력 즉시 비밀번호 이미지로 바꿀지 여부
            this.refreshPasswordImage();
        } else {
            handler.removeCallbacks(hideRunnable);
            if (settings.inputType != 4) {
                handler.postDelayed(hideRunnable, hideTimerDelay * 1000); // 마지막 입력 값을 표시해 두는 시간
            }
        }

        if (settings.showCursor) {
            addCursorView(inputContainer, context);
        }
    }

    public void resumeCursor() {
        // Puts the cursor back when the cursor option is on, e.g. after clearing or on showKeypad.
        if (settings.showCursor) {
            addCursorView(inputContainer, context);
        }
    }

    private void showMinLengthAlert() {
        // The default text is minLength followed by a fixed suffix; a non-empty minLengthMessage
        // replaces it.
        String msg = settings.minLength + StringDecoderAlt.decode("");

        if (settings.minLengthMessage != null && settings.minLengthMessage.length() > 0) {
            msg = settings.minLengthMessage;
        }
        String mss = Pbkdf2.decodeString("");

        // The button label depends on settings.language: 0, 2 or any other value.
        switch (settings.language) {
        case 0:
            mss = Pbkdf2.decodeString("");
            break;
        case 2:
            mss = StringDecoderAlt.decode("");
            break;
        default:
            break;
        }

        if (alertTitle != null && alertTitle.length() > 0) {
            new AlertDialog.Builder(context).setTitle(alertTitle).setMessage(msg).setPositiveButton(mss, new AlertPositiveListener(this)).show();
        } else {
            new AlertDialog.Builder(context).setTitle(msg).setPositiveButton(mss, new AlertPositiveListener(this)).show();
        }
    }

    private String rsaEncrypt(String rawData, byte[] secKey) {
        try {
            // The public key is Base64-decoded and read as X.509; any failure along the way makes
            // the method return null.
            PublicKey publicKey = KeyFactory.getInstance(StringDecoderAlt.decode(""))
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(rsaPublicKey, Base64.DEFAULT)));

            Cipher rsaCipher = Cipher.getInstance(Pbkdf2.decodeString(""));
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encryptedData = rsaCipher.doFinal(secKey);

            // The cipher output is Base64 text passed through a format string with one replacement
            // removed; its length sets the filler below.
            String encryptSecKey = String.format(StringDecoderAlt.decode(""), Base64.encodeToString(encryptedData, Base64.DEFAULT)).replace(Pbkdf2.decodeString(""), "");
            // Random filler brings the key part up to 256 characters, e.g. a 172-character key
            // gets 84 filler characters; above 256 no filler is added.
            String dummyData = randomString(256 - encryptSecKey.length());

            // Each length is left-padded by prepending a pad string (4 − digit count) times, e.g.
            // 172 gets it once.
            String secKeyLen = String.valueOf(encryptSecKey.length());
            String dataLen = String.valueOf(rawData.length());
            int secKeyLenLen = secKeyLen.length();
            int dataLenLen = dataLen.length();

            // 길이 값을 4자리로 채운다
            for (int i = 0; i < 4 - secKeyLenLen; i++) {
                secKeyLen = StringDecoderAlt.decode("") + secKeyLen;
            }
            for (int i = 0; i < 4 - dataLenLen; i++) {
                dataLen = Pbkdf2.decodeString("") + dataLen;
            }

            // Layout: key length, encrypted key, filler, data length, then the MAC + cipher hex
            // string.
            return secKeyLen + encryptSecKey + dummyData + dataLen + rawData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void BackSpace() {
        // External backspace: same as the delete key, but also decrements currentIdx before
        // reporting 1.
        deleteLastKey();
        if (exListener != null) {
            currentIdx--;
            exListener.input(1);
        }
    }

    public void setSecureKey(byte[] newKey) {
        // Replaces the session key; blocks already in cipherData stay encrypted under the old key.
        cipher.setSecureKey(newKey);
    }

    /** 화면 회전시 키패드 새로 그리기 위해.. */
    @SuppressLint("NewApi")
    public void showKeypad_changeOrientation() {
        // Marks all cached keypads stale and, if the keypad is showing, rebuilds the current type;
        // the typed input is kept.
        resetKeypadFlags(true);
        if (this.isShown()) {
            // 보안 키가 없다면 새로 생성
            byte[] key = cipher.getSecureKey();
            if (key == null || key.length == 0)
                cipher.generateSecureKey();

            if (this.keypadFrame != null) {
                keypadFrame.setVisibility(View.VISIBLE);
            }
            // 키패드 변경 및 초기화
            showKeypadType(this.keypadType);
            updateHintAndButtons();
        }
    }

    private Drawable scaleDrawable(Drawable d) {
        // Only BitmapDrawable can be scaled this way; any other drawable type throws
        // ClassCastException.
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Only the height changes, e.g. 200 px with numberKeyHeightScale 1.2 becomes 240 px; the
        // width stays the same.
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight() * TransKeyActivity.numberKeyHeightScale), false);
        return new BitmapDrawable(resources, bitmapResized);
    }

    public String getCipherData() {
        // Hex of the raw cipher buffer without MAC or padding, or null when nothing was typed.
        return settings.dummyData.length() > 0 ? TransKeyCipher.asHexString(settings.cipherData) : null;
    }

    public byte[] toByteArray(String hexString) {
        // Two hex digits per byte, e.g. "1f" gives 31; an odd length makes charAt(i + 1) throw on
        // the last digit.
        int length = hexString.length();
        byte[] byteArray = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            byteArray[i / 2] = (byte) ((Character.digit(hexString.charAt(i), 16) << 4) + Character.digit(hexString.charAt(i + 1), 16));
        }
        return byteArray;
    }

    private void playSoundEffect(KeyView view) {
        // The system click plays only when the custom sound is off, so one key never gets both
        // sounds.
        if (!settings.playSound) {
            DebugLog.debug(Pbkdf2.decodeString(""), StringDecoderAlt.decode(""));
            view.playSoundEffect(SoundEffectConstants.CLICK);
        }
    }

    private String randomString(int DataLen) {
        // Each character is a lower-case letter or a single digit with even odds; a length of 0 or
        // below returns an empty string.
        Random rand = new Random();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < DataLen; i++) {
            if (rand.nextBoolean()) {
                result.append((char) (rand.nextInt(26) + 97));
            } else {
                result.append(rand.nextInt(10));
            }
        }
        return result.toString();
    }

    private void loadKeyDrawables() {
        // Loads the four popup backgrounds by name for showPopupDrawable; showKeypadType calls it
        // on every switch.
        String packageName = context.getPackageName();

        int imgResource = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), packageName);
        backgroundDrawable = resources.getDrawable(imgResource);

        // In portrait with a number key height scale set, the type-4 background is stretched
        // vertically by scaleDrawable.
        if (resources.getConfiguration().orientation != 2 && TransKeyActivity.numberKeyHeightScale != 0.0F) {
            backgroundDrawable = scaleDrawable(backgroundDrawable);
        }

        int imgResource2 = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), packageName);
        plainDrawable = resources.getDrawable(imgResource2);

        int imgResource3 = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), packageName);
        // getIdentifier returns 0 for a missing name, so a second name is tried for the shift
        // background.
        if (imgResource3 == 0) {
            imgResource3 = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), packageName);
        }
        shiftDrawable = this.resources.getDrawable(imgResource3);

        int imgResource4 = resources.getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), packageName);
        enterDrawable = this.resources.getDrawable(imgResource4);
    }

    public byte[] generateKey(byte[] keyBytes) throws Exception {
        // Derives the key with Pbkdf2.pbkdf2 using an empty salt, 1024 iterations and 16 as the
        // last argument.
        return Pbkdf2.pbkdf2(StringDecoderAlt.decode(""), keyBytes, new byte[]{}, 1024, 16);
    }

    public byte[] generateKey(byte[] keyBytes, byte[] salt, int iteration) throws Exception {
        // Same derivation with the given salt and iteration count; loadIntentSettings calls it
        // only for a non-empty salt.
        return Pbkdf2.pbkdf2(StringDecoderAlt.decode(""), keyBytes, salt, iteration, 16);
    }

    public String getCipherDataEx() {
        StringBuffer sb = null;
        // MAC hex + cipher hex, the same value as the mTK_cipherDataEx extra; null when nothing
        // was typed.
        if (settings.dummyData.length() > 0) {
            String strCipherData = TransKeyCipher.asHexString(settings.cipherData);
            byte[] secKey = cipher.getSecureKey();
            String strCipherDataLen = TransKeyCipher.asHexString(CryptoUtils.computeMac(strCipherData.toLowerCase(), secKey, 16));
            sb = new StringBuffer();
            sb.append(strCipherDataLen);
            sb.append(strCipherData);
        }

        if (sb != null) {
            return sb.toString();
        }
        return null;
    }

    public void setOption(final String hint, final String max) {
        // Takes effect at once: the hint is redrawn, and the new max message is used on the next
        // refused key.
        settings.hint = hint;
        settings.maxLengthMessage = max;
        updateHintAndButtons();
    }

    private void updateSpaceKey() {
        // At the length limit the space key stops taking clicks, on every keypad but type 4; below
        // the limit it is re-enabled.
        if (this.keypadView != null && settings != null) {
            if (keypadView.keypadType != 4 && settings.maxLength == settings.inputLength) {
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

    public void done() {
        // Public DONE: like the done key but without the autoFocusing branch; the key sound uses a
        // temporary KeyView with code −5.
        if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
            if (!this.customMinAlert) {
                showMinLengthAlert();
            } else if (this.callbackListener != null) {
                this.callbackListener.minTextSizeCallback();
            }
        } else {
            animateSlideIn(keypadFrame);
            if (settings.showCursor) {
                removeCursorView(inputContainer);
            }
            finishWithMessage(null);
        }
        playKeySound(new KeyView(context, -5));
    }

    @SuppressLint("NewApi")
    private void animateSlideIn(ViewGroup group) {
        // Slides the keypad down by its own full height over 300 ms; skipped when animation is off
        // or the keypad stays visible.
        if (this.useKeypadAnimation && !keepKeypadVisible) {
            AnimationSet set = new AnimationSet(true);
            Animation fadeAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F);
            fadeAnimation.setDuration(300L);
            set.addAnimation(fadeAnimation);
            group.startAnimation(set);
        }
    }

    public void setReArrangeKeapad(final boolean mode) {
        // Stores the flag and pushes it to Utils; showKeypadType applies it to the next build or
        // re-arrange.
        this.reArrangeKeypad = mode;
        Utils.setReArrangeKeypad(context, this.reArrangeKeypad);
    }

    private void finishWithError(String msg) {
        // Mirrors finishWithMessage but calls cancel, still with the full result extras.
        if (keypadView == null)
            return;
        DebugLog.debug("TransKeyCtrl", StringDecoderAlt.decode("") + keypadView.keypadType + Pbkdf2.decodeString("") + keypadView);
        animateSlideIn(this.keypadFrame);
        if (!this.keepKeypadVisible) {
            this.keypadFrame.setVisibility(View.GONE);
        }
        if (this.passwordImageView != null) {
            this.passwordImageView.setImageDrawable(null);
        }

        if (this.clearButton != null && useClearButton) {
            this.clearButton.setVisibility(View.INVISIBLE);
        }
        if (this.actionListener != null) {
            Intent intent = new Intent();
            if (msg != null && msg.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", msg);
            }
            putResultExtras(intent);
            this.actionListener.cancel(intent);
        }
    }

    public void cancel() {
        // Public cancel: removes the cursor and reports through actionListener.cancel.
        if (settings.showCursor) {
            removeCursorView(inputContainer);
        }
        finishWithError(null);
    }

    public void setCompleteBtnHide(final boolean flag) {
        // Needs a keypad already shown, as keypadView is dereferenced directly.
        keypadView.setCompleteBtnHide(flag);
    }

    private int getKeypadHeight() {
        // Last value passed to setHeightOnKeypress, 0 until then.
        return heightOnKeypress;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        this.exListener = listener;
    }

    @SuppressLint("NewApi")
    private void animateSlideOut(ViewGroup group) {
        // Mirror of animateSlideIn: the keypad rises from one height below into place over 300 ms.
        if (this.useKeypadAnimation && !keepKeypadVisible) {
            AnimationSet set = new AnimationSet(true);
            Animation fadeAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
            fadeAnimation.setDuration(300L);
            set.addAnimation(fadeAnimation);
            group.startAnimation(set);
        }
    }

    public void ClearAllData() {
        // Clears the views only if there are any, then always resets the buffer, length and dummy
        // string and refreshes the hint.
        if (inputContainer.getChildCount() > 0) {
            inputContainer.removeAllViews();
            recycleView(inputContainer);
        }

        settings.cipherData = null;
        settings.inputLength = 0;
        settings.dummyData = "";
        updateHintAndButtons();
    }

    private void recycleView(View container) {
        // Hands the view tree to RecycleUtils, then asks for a garbage collection.
        RecycleUtils.recursiveRecycle(container);
        System.gc();
    }

    public void pauseCursor() {
        // Removes the cursor, e.g. while the host covers the input box; resumeCursor adds it back.
        if (settings.showCursor) {
            removeCursorView(inputContainer);
        }
    }

    // 커서와 그 뒤의 빈 이미지 뷰를 제거한다.
    private boolean removeCursorView(LinearLayout container) {
        // Finds the first CursorView, removes it and the child that followed it, and clears that
        // child's image; that child must be an ImageView. Returns true if a cursor was removed.
        int childCount = container.getChildCount();
        int i = 0;
        while (i < childCount) {
            View child = container.getChildAt(i);
            i++;
            // The next child is read before the cursor is removed, since removing it shifts the
            // indexes.
            View noEffect = container.getChildAt(i);
            if (child instanceof CursorView) {
                container.removeView(child);
                DebugLog.debug(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""));
                if (noEffect != null) {
                    container.removeView(noEffect);
                    ((ImageView) noEffect).setImageDrawable(null);
                    DebugLog.debug(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""));
                }
                return true;
            }
        }
        return false;
    }

    public void setCustumNaviImagePrefix(final String prefix) {
        // A non-empty prefix gets a fixed suffix added; null or empty turns the guide prefix off.
        if (prefix != null && prefix.length() != 0) {
            naviPrefix = prefix + Pbkdf2.decodeString("");
            return;
        }
        naviPrefix = "";
    }

    public int getInputLength() {
        return settings.inputLength;
    }

    private void initSoundPool(Context context) {
        // Any earlier pool is released before a new one with 5 streams on the music stream is
        // made.
        if (soundPool != null)
            soundPool.release();
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

        int spaceSoundResourceId = this.context.getResources().getIdentifier(StringDecoderAlt.decode(""), Pbkdf2.decodeString(""), context.getPackageName());
        // The sound is loaded only if the resource exists; otherwise spaceSoundId stays 0.
        if (spaceSoundResourceId != 0) {
            spaceSoundId = soundPool.load(context, spaceSoundResourceId, 1);
        }
    }

    public boolean isShown() {
        // Uses View.isShown, which is true only when the view and all its ancestors are visible
        // and attached.
        if (this.keypadView != null) {
            return this.keypadView.isShown();
        }
        return false;
    }

    private void hideButtons() {
        // Hides, but does not remove, every popup button, so showPopupDrawable can reuse them.
        int childCount = this.buttonLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            buttonLayer.getChildAt(i).setVisibility(View.INVISIBLE);
        }
    }

    public void setHeightOnKeypress(int height) {
        DebugLog.debug(StringDecoderAlt.decode(""), Pbkdf2.decodeString("") + height + StringDecoderAlt.decode("") + this);
        // The stored height moves every popup down by this amount and turns off popups on keypad
        // type 4.
        heightOnKeypress = height;
    }

    public int getCurrentKeypadHeight() {
        // Height of the inflated keypad layout; 0 before layout, and keypadView must exist.
        return keypadView.inflatedView.getHeight();
    }

    public int getCurrentIdx() {
        // Count kept by append, clear and BackSpace; see currentIdx.
        return currentIdx;
    }

    public void setTransKeyListener(ITransKeyActionListener actionListener) {
        // Without this listener, done and cancel send no result and the clear button does nothing.
        this.actionListener = actionListener;
    }

    private String getCommonString() {
        // Used only when appIntegrity is 1, for the extra string and its MAC.
        return ITranskeyCommon.getCommonString(context);
    }

    public void clearKeypad() {
        // Recycles the current keypad view; it must not be shown again afterwards without
        // showKeypadType building a new one.
        recycleView(keypadView);
    }

    // kept for the host's callbacks; nothing more is held
    static class CtrlCallback {
        CtrlCallback(TransKeyCtrl owner) {
        }
    }

    // masks the last shown character when the hide delay ends
    static class HideInputRunnable implements Runnable {
        private final TransKeyCtrl owner;

        HideInputRunnable(TransKeyCtrl owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Runs on the controller's Handler after the delay, masking the last character.
            owner.refreshPasswordImage();
        }
    }

    // adds the cursor once the input box has its height
    static class DelayedRetry extends Thread {
        private final TransKeyCtrl owner;

        DelayedRetry(TransKeyCtrl owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Waits off the UI thread, then posts back, since views may only be touched on the
            // thread that owns them; an interrupt drops the retry.
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            // addCursorView may start another DelayedRetry if the height is still 0.
            owner.handler.post(() -> owner.addCursorView(owner.inputContainer, owner.context));
        }
    }

    // closes the alert; the input stays as it is (the alerts of TransKeyCtrl, TransKeyView and TransKeyDialog)
    static class AlertPositiveListener implements android.content.DialogInterface.OnClickListener {
        AlertPositiveListener(Object owner) {
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    }

    // the masked characters and key images in the input box of TransKeyCtrl, TransKeyView and TransKeyDialog
    static class PasswordTextView extends TextView {
        PasswordTextView(Object owner, Context context) {
            super(context);
        }
    }

    static class PasswordImageView extends ImageView {
        /**
         * Kept as its own type like PasswordTextView; the owner argument is not stored.
         */
        PasswordImageView(Object owner, Context context) {
            super(context);
        }
    }
}
