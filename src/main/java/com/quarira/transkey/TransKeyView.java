/*
 * Shows a secure on-screen keypad inside a LinearLayout. Each accepted key press becomes a 16-byte
 * block holding the keypad id, the key index and optional random filler; the block is encrypted
 * with TransKeyCipher and appended to the shared DialogState, while the screen shows only a key
 * image, a mask glyph or a blank text cell. Construction goes through one of the init methods,
 * which inflate the layout, bind the done, cancel and clear buttons and build the first
 * KeypadView; the keypad then calls back onKey and onDrawPopup, which hand off to handleCharacter,
 * handleBackspace, handleShift and showKeypad. In DialogState, cipherData, inputLength and
 * dummyData must move together: one block and one dummy character per key. The done, cancel and
 * auto-close paths all end in setIntentData, which packs the ciphertext, its MACs and the key into
 * an Intent for the ITransKeyActionListener.
 */
package com.quarira.transkey;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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

import java.io.Serializable;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Random;

import javax.crypto.Cipher;

import com.quarira.transkey.log.DebugLog;
import com.quarira.transkey.text.TextDecoder;

public class TransKeyView extends LinearLayout implements View.OnClickListener, IKeypadActionListener {
    /**
     * Drawable resource name of the custom cursor image; addCursorView reads it only when
     * m_useCustomCursor is set.
     */
    static String COMMON_INPUT_CURSOR = "";
    /**
     * Drawable resource name of the mask glyph that replaces a shown key image, fills rebuilt
     * password positions and sizes the invisible spacer beside the thin cursor.
     */
    static String KEY_PRE_STRING_INPUT_PASSWORD = "";
    private static final String LOG_TAG = "";
    /**
     * Image name prefixes used by DisplayImage to rebuild a key image from decrypted input: index
     * 0 for lowercase letters, 1 for uppercase, 2 for digits and key indexes 10 to 20, 3 for the
     * remaining symbols.
     */
    static String[] KEY_PRE_STRING_INPUT = {TextDecoder.decode(""),
            StringDecoder.decode(""),
            TextDecoder.decode(""),
            StringDecoder.decode(""),
            TextDecoder.decode("")};
    Context context;
    /**
     * Keypad currently shown; its keypadType is written into byte 0 of every block, and its scale
     * rate sizes the glyphs, cursor and popups.
     */
    private KeypadView curKeyPad;
    /**
     * Hint field above the typed row; it shows only the hint text, because typed keys go into
     * imageKeyContainer as separate views.
     */
    private EditText editText;
    /**
     * Row that holds one child view per typed character, plus a cursor view and, with the thin
     * cursor, a spacer after it.
     */
    private LinearLayout imageKeyContainer;
    /**
     * Text size read from editText before any hint size is applied, so typed text cells keep the
     * layout's own size.
     */
    private float inputTextSize;
    private FrameLayout keypadContainer;
    private HorizontalScrollView keyscrollView;
    ITransKeyActionListener listener;
    private RelativeLayout m_containerZoom;
    private Drawable m_dLeftQuertyPopup;
    private Drawable m_dMidQuertyPopup;
    private Drawable m_dNumberPopup;
    private Drawable m_dRightQuertyPopup;
    /**
     * Display scaledDensity, used to turn padding and margin settings into pixels.
     */
    private float m_iScale;
    /**
     * Optional preview image of the most recent key; it is cleared whenever input is finished,
     * cancelled, cleared or restored.
     */
    private ImageView m_lastInputView;
    /**
     * Lazily built keypads for types 5 to 9, stored at index type minus 5, so switching back
     * reuses the same view instead of building a new one.
     */
    private KeypadView[] normalKeypad;
    Resources resources;
    private SoundPool sound_pool;
    private int soundid;
    TransKeyCipher transKeyCipher;
    /**
     * State shared with copyFromData and saved sessions: settings, ciphertext, input count and
     * dummy characters all live here.
     */
    DialogState transKeyViewData;
    private ImageButton m_btnClearAll = null;
    ImageButton m_buttonDone = null;
    ImageButton m_buttonCancel = null;
    Window kWindow = null;
    /**
     * Status bar height in pixels, subtracted from popup positions because key coordinates include
     * it while the zoom container does not.
     */
    int m_iStatusBarHeight = 0;
    /**
     * Makes getStatusBarHeight measure only once per view.
     */
    boolean m_isGetStatusBar = false;
    /**
     * Prefix put before an image name to find the larger "last input" preview drawable; set by
     * setCustumNaviImagePrefix.
     */
    String m_CustomNaviLastInputImage_Prefix = "";
    /**
     * Caps lock state for the shifted keypads; while true, typing a character does not drop back
     * to the unshifted keypad.
     */
    public boolean m_isUpperFixMode = false;
    boolean m_useClearButton = true;
    /**
     * Name of the last key image shown, kept so reloadLastInput can redraw the preview.
     */
    protected String m_lastImageStr = null;
    /**
     * Seconds a typed character stays visible before HideTimerTask masks it; postDelayed receives
     * this times 1000.
     */
    protected int m_hideTimerDelay = 2;
    /**
     * When true, bytes 2 to 15 of each block get random filler, so two presses of the same key
     * encrypt to different blocks.
     */
    boolean m_SameKeyEncryptEnable = true;
    boolean m_UseNumpadCancelBtn = false;
    String popupTitleMsg = "";
    boolean bDisableButtonEffect = false;
    private boolean m_useCustomCursor = false;
    private String cipherPadding = "";
    /**
     * Set until the first cursor is added; the custom cursor gets wrap-content width only on that
     * first call, and later calls keep the default params unless the reduce rate resizes it.
     */
    private boolean bFirstCursor = true;
    /**
     * Base64 X.509 public key; when non-empty, setIntentData adds a wrapped copy of the secure
     * key.
     */
    private String pubKey = "";
    int m_line3Padding = 0;
    int m_topPadding = 0;
    int m_highestTopPadding = 0;
    /**
     * A single toast reused for the max-length message so repeated presses update one toast
     * instead of stacking new ones.
     */
    Toast m_toast = null;
    /**
     * Created on the constructing thread, so HideTimerTask runs on the UI thread that owns the
     * views.
     */
    private Handler handler = new Handler();
    private final String passwordChar;
    private Runnable threadTask;

    /**
     * Full-option constructor. Every argument goes into a fresh DialogState through the long init
     * overload; padding values arrive unscaled and are multiplied by scaledDensity in init. The
     * view can throw from init, for example when the cipher fails while restoring input.
     */
    public TransKeyView(Context context, TransKeyCipher cipher, int keypadType, int inputMode, String title,
            int maxLength, int minLength, int uniqueIdMode, boolean disableSymbol, boolean ignoreSpace,
            boolean cycleKeypad, String hint, String maxMessage, String minMessage, int line3Padding, int topPadding,
            int highestTopPadding, int imageScalePercent, boolean useCursor, String disableSymbolMessage, int textSize,
            boolean soundEnabled, int buttonEventListenerType, int leftRightMargin, boolean useTalkBack, boolean supportSpeakPassword,
            boolean shiftEnabled, int language, boolean useClearButton, boolean useNumpadCancel,
            boolean sameKeyEncrypt, String popupTitle, boolean disableButtonEffect, boolean customCursor,
            String publicKey) throws Exception {
        super(context);
        // passwordChar is final and must be assigned in every constructor; threadTask must exist
        // before any key press can post it.
        passwordChar = "";
        threadTask = new HideTimerTask(this);
        init(cipher, keypadType, inputMode, title, maxLength, minLength, uniqueIdMode, disableSymbol, ignoreSpace,
                cycleKeypad, hint, maxMessage, minMessage, line3Padding, topPadding, highestTopPadding,
                imageScalePercent, useCursor, disableSymbolMessage, textSize, soundEnabled, buttonEventListenerType, leftRightMargin, useTalkBack,
                supportSpeakPassword, shiftEnabled, language, useClearButton, useNumpadCancel, sameKeyEncrypt, popupTitle,
                disableButtonEffect, customCursor, publicKey);
    }

    /**
     * Shorter constructor: the fields it does not take keep DialogState defaults.
     */
    public TransKeyView(Context context, TransKeyCipher cipher, int keypadType, int inputMode, String title,
            int maxLength, int minLength, int uniqueIdMode, boolean disableSymbol, boolean ignoreSpace,
            boolean cycleKeypad, String hint, String maxMessage, String minMessage, boolean sameKeyEncrypt,
            String popupTitle, boolean disableButtonEffect) throws Exception {
        super(context);
        passwordChar = "";
        threadTask = new HideTimerTask(this);
        init(cipher, keypadType, inputMode, title, maxLength, minLength, uniqueIdMode, disableSymbol, ignoreSpace,
                cycleKeypad, hint, maxMessage, minMessage, sameKeyEncrypt, popupTitle, disableButtonEffect);
    }

    /**
     * Rebuilds a view from saved DialogState; the true flag makes init build a new numeric keypad
     * instead of reusing keypadCache.
     */
    TransKeyView(Context context, TransKeyCipher cipher, DialogState data) throws Exception {
        super(context);
        passwordChar = "";
        threadTask = new HideTimerTask(this);
        init(cipher, data, true);
    }

    /**
     * Packs the short constructor's arguments into a new DialogState and continues with the shared
     * init.
     */
    private void init(TransKeyCipher cipher, int keypadType, int inputMode, String title, int maxLength,
            int minLength, int uniqueIdMode, boolean disableSymbol, boolean ignoreSpace, boolean cycleKeypad, String hint,
            String maxMessage, String minMessage, boolean sameKeyEncrypt, String popupTitle,
            boolean disableButtonEffect) throws Exception {
        DialogState data = new DialogState();
        data.keypadType = keypadType;
        data.inputType = inputMode;
        data.label = title;
        // The starting keypad equals the configured type; showKeypad updates currentKeypadType
        // later as the user switches.
        data.currentKeypadType = keypadType;
        data.maxLength = maxLength;
        data.minLength = minLength;
        data.appIntegrity = uniqueIdMode;
        data.disableSymbol = disableSymbol;
        data.disableSpace = ignoreSpace;
        data.sequentialKey = cycleKeypad;
        data.hint = hint;
        data.maxLengthMessage = maxMessage;
        data.minLengthMessage = minMessage;
        // Instance initializers have already run, so this copies false and the session starts
        // without caps lock.
        data.upperFixMode = m_isUpperFixMode;
        data.sameKeyEncrypt = sameKeyEncrypt;
        data.alertTitle = popupTitle;
        data.disableButtonEffect = disableButtonEffect;
        init(cipher, data);
    }

    /**
     * Restores a view from a Serializable produced from DialogState; any other type makes the cast
     * throw ClassCastException.
     */
    public static TransKeyView copyFromData(Context context, TransKeyCipher cipher, Serializable serializable)
            throws Exception {
        return new TransKeyView(context, cipher, (DialogState) serializable);
    }

    /**
     * Packs the full constructor's arguments into a new DialogState, field by field, then
     * continues with the shared init.
     */
    private void init(TransKeyCipher cipher, int keypadType, int inputMode, String title, int maxLength,
            int minLength, int uniqueIdMode, boolean disableSymbol, boolean ignoreSpace, boolean cycleKeypad, String hint,
            String maxMessage, String minMessage, int line3Padding, int topPadding, int highestTopPadding,
            int imageScalePercent, boolean useCursor, String disableSymbolMessage, int textSize, boolean soundEnabled,
            int buttonEventListenerType, int leftRightMargin, boolean useTalkBack, boolean supportSpeakPassword, boolean shiftEnabled, int language,
            boolean useClearButton, boolean useNumpadCancel, boolean sameKeyEncrypt, String popupTitle,
            boolean disableButtonEffect, boolean customCursor, String publicKey) throws Exception {
        DialogState data = new DialogState();
        data.keypadType = keypadType;
        data.inputType = inputMode;
        data.label = title;
        data.currentKeypadType = keypadType;
        data.maxLength = maxLength;
        data.minLength = minLength;
        data.appIntegrity = uniqueIdMode;
        data.disableSymbol = disableSymbol;
        data.disableSpace = ignoreSpace;
        data.sequentialKey = cycleKeypad;
        data.hint = hint;
        data.maxLengthMessage = maxMessage;
        data.minLengthMessage = minMessage;
        data.line3Padding = line3Padding;
        data.topPadding = topPadding;
        data.highestTopPadding = highestTopPadding;
        data.editCharReduceRate = imageScalePercent;
        data.showCursor = useCursor;
        data.disableSymbolMessage = disableSymbolMessage;
        data.hintTextSize = textSize;
        data.playSound = soundEnabled;
        data.buttonEventListenerType = buttonEventListenerType;
        data.leftRightMargin = leftRightMargin;
        data.useTalkBack = useTalkBack;
        data.supportSpeakPassword = supportSpeakPassword;
        data.useShiftOption = shiftEnabled;
        data.language = language;
        data.useClearButton = useClearButton;
        data.upperFixMode = m_isUpperFixMode;
        data.useNumpadCancel = useNumpadCancel;
        data.sameKeyEncrypt = sameKeyEncrypt;
        data.alertTitle = popupTitle;
        data.disableButtonEffect = disableButtonEffect;
        data.customCursor = customCursor;
        data.publicKey = publicKey;
        init(cipher, data);
    }

    /**
     * Shared setup for new sessions. It inflates the layout, scales the paddings, builds the first
     * keypad, binds the title, done, cancel and clear buttons, finds the input row views, redraws
     * any stored input, then places the cursor and syncs the hint. Keypad type 4 reuses
     * keypadCache[0] when it is present.
     */
    private void init(TransKeyCipher transKeyCipher, DialogState transKeyViewData) throws Exception {
        this.transKeyViewData = transKeyViewData;
        this.transKeyCipher = transKeyCipher;
        context = getContext();
        resources = getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when the resource is absent, so the background is set only when
        // the app provides one.
        int backgroundId = resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName);
        if (backgroundId > 0) {
            setBackgroundResource(backgroundId);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(StringDecoder.decode(""));
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.init(context);
        // Picks a tablet or phone layout from ScreenInfo; it is inflated without a parent and then
        // added as this view's only child.
        addView(inflater.inflate(screenInfo.isTablet()
                ? resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName)
                : resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName), null));
        m_useClearButton = this.transKeyViewData.useClearButton;
        m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Converts the configured padding to pixels, for example 10 × 2.0 scaledDensity = 20 px.
        m_line3Padding = (int) (this.transKeyViewData.line3Padding * m_iScale);
        m_topPadding = (int) (this.transKeyViewData.topPadding * m_iScale);
        m_highestTopPadding = (int) (this.transKeyViewData.highestTopPadding * m_iScale);
        m_UseNumpadCancelBtn = transKeyViewData.useNumpadCancel;
        m_SameKeyEncryptEnable = transKeyViewData.sameKeyEncrypt;
        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        // One slot each for keypad types 5 to 9, filled on first use by showKeypad.
        normalKeypad = new KeypadView[5];
        popupTitleMsg = transKeyViewData.alertTitle;
        bDisableButtonEffect = transKeyViewData.disableButtonEffect;
        m_useCustomCursor = transKeyViewData.customCursor;
        pubKey = transKeyViewData.publicKey;
        // Type 4 is a single keypad with no switching, so it is built here directly instead of
        // through showKeypad.
        if (this.transKeyViewData.keypadType == 4) {
            getPopupRes();
            // Without cached keys a new keypad is built; otherwise the stored key buffer goes back
            // into the constructor, so a restored session gets the same key layout.
            if (this.transKeyViewData.keypadCache[0] == null) {
                curKeyPad = new KeypadView(context, 4, 2, this.transKeyViewData.inputLength,
                        this.transKeyViewData.sequentialKey, this.transKeyViewData.playSound,
                        this.transKeyViewData.buttonEventListenerType, this.transKeyViewData.topPadding,
                        this.transKeyViewData.highestTopPadding, this.transKeyViewData.useTalkBack,
                        this.transKeyViewData.supportSpeakPassword, this.transKeyViewData.language, m_isUpperFixMode, false,
                        false, m_UseNumpadCancelBtn, bDisableButtonEffect);
            } else {
                curKeyPad = new KeypadView(context, 4, 2, this.transKeyViewData.keypadCache[0],
                        this.transKeyViewData.inputLength, this.transKeyViewData.sequentialKey,
                        this.transKeyViewData.playSound, this.transKeyViewData.buttonEventListenerType,
                        this.transKeyViewData.useTalkBack, this.transKeyViewData.supportSpeakPassword,
                        this.transKeyViewData.language, m_isUpperFixMode, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
            }
            curKeyPad.setKeypadActionListener(this);
            // Saves the new keypad's key buffer so a later rebuild from this state can pass it
            // back in.
            this.transKeyViewData.keypadCache[0] = curKeyPad.keyBuffer;
            keypadContainer.addView(curKeyPad);
        } else {
            showKeypad(this.transKeyViewData.currentKeypadType);
        }
        ((TextView) findViewById(resources.getIdentifier(TextDecoder.decode(""), StringDecoder.decode(""),
                packageName))).setText(this.transKeyViewData.label);
        int doneId = resources.getIdentifier(TextDecoder.decode(""), StringDecoder.decode(""),
                packageName);
        // Skipped when the layout has no done button; the id must resolve before findViewById.
        if (doneId != 0) {
            m_buttonDone = (ImageButton) findViewById(doneId);
            String doneImage = TextDecoder.decode("");
            // Languages 1 to 7 add a suffix to the base image name; 0 or any other value keeps the
            // base image.
            switch (this.transKeyViewData.language) {
                case 1:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 2:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 3:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 4:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 5:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 6:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 7:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int doneImageId = resources.getIdentifier(doneImage,
                    TextDecoder.decode(""), packageName);
            // The id can resolve while the view is missing from the inflated layout, so the button
            // is checked for null before use.
            if (m_buttonDone != null) {
                m_buttonDone.setBackgroundResource(doneImageId);
                m_buttonDone.setOnClickListener(this);
            }
        }
        int cancelId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                packageName);
        if (cancelId != 0) {
            m_buttonCancel = (ImageButton) findViewById(cancelId);
            String cancelImage = StringDecoder.decode("");
            switch (this.transKeyViewData.language) {
                case 1:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 2:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                case 3:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 4:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 5:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                case 6:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(TextDecoder.decode("")).toString();
                    break;
                case 7:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int cancelImageId = resources.getIdentifier(cancelImage, StringDecoder.decode(""), packageName);
            if (m_buttonCancel != null) {
                m_buttonCancel.setBackgroundResource(cancelImageId);
                m_buttonCancel.setOnClickListener(this);
            }
        }
        // A title from TransKeyActivity replaces the title image; otherwise a title image is used,
        // with a suffix for languages 1 to 7.
        if (TransKeyActivity.titleText != null && !TransKeyActivity.titleText.equals("")) {
            ((TextView) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                    StringDecoder.decode(""), packageName))).setText(TransKeyActivity.titleText);
        } else {
            String titleImage = TextDecoder.decode("");
            int titleViewId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                    packageName);
            switch (this.transKeyViewData.language) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    titleImage = new StringBuilder().insert(0, titleImage).append(StringDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int titleImageId = resources.getIdentifier(titleImage,
                    TextDecoder.decode(""), packageName);
            ImageView view = (ImageView) findViewById(titleViewId);
            if (view != null) {
                view.setBackgroundResource(titleImageId);
            }
        }
        int clearId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                packageName);
        m_btnClearAll = (ImageButton) findViewById(clearId);
        // With the clear button disabled it is set to GONE, which frees its space for the scroll
        // view margin set below.
        if (clearId != 0) {
            if (m_useClearButton) {
                m_btnClearAll.setOnClickListener(this);
            } else {
                m_btnClearAll.setVisibility(8);
            }
        }
        editText = (EditText) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        // Read before the hint size is applied, so typed text cells keep the layout's own size and
        // not the hint's sp size.
        inputTextSize = editText.getTextSize();
        if (this.transKeyViewData.hintTextSize > 0) {
            editText.setTextSize(2, this.transKeyViewData.hintTextSize);
        }
        // 0xFF888888 grey; FetchComplete sets the same colour again whenever input becomes empty.
        editText.setHintTextColor(-7829368);
        m_lastInputView = (ImageView) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        imageKeyContainer = (LinearLayout) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        // Without a clear button, gives the scroll view 8 dp side margins.
        if (!m_useClearButton) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(1, 8.0F, getResources().getDisplayMetrics());
            layoutParams.setMargins(margin, 0, margin, 0);
        }
        // Restored input is redrawn. Input types 0, 2, 3 and 4 rebuild images from the ciphertext;
        // the others rebuild blank text cells, one per dummy character.
        if (this.transKeyViewData.dummyData.length() > 0) {
            if (this.transKeyViewData.inputType != 0 && this.transKeyViewData.inputType != 2
                    && this.transKeyViewData.inputType != 3 && this.transKeyViewData.inputType != 4) {
                displayText();
            } else {
                DisplayImage();
            }
        }
        // Removing before resuming leaves exactly one cursor, even after the redraw helpers above
        // added one.
        removeCursorView(imageKeyContainer);
        resumeCursor();
        FetchComplete();
        if (this.transKeyViewData.playSound) {
            loadSound(context);
        }
    }

    /**
     * Shows keypad type 5 to 9. The keypad is built on first use at normalKeypad[type−5]; on later
     * visits its keys are reshuffled with reArrangeKey. Any other id returns at once and leaves
     * curKeyPad unchanged. On success the old keypad is hidden, the new one shown,
     * currentKeypadType updated and the hint and space-key state refreshed.
     */
    private void showKeypad(int keypadId) {
        getPopupRes();
        if (keypadId == 5) {
            if (normalKeypad[0] == null) {
                normalKeypad[0] = new KeypadView(context, 5, 5, transKeyViewData.inputLength,
                        transKeyViewData.sequentialKey, m_line3Padding, m_topPadding, m_highestTopPadding,
                        transKeyViewData.disableSymbol, transKeyViewData.playSound, transKeyViewData.buttonEventListenerType,
                        transKeyViewData.leftRightMargin, transKeyViewData.useTalkBack, transKeyViewData.supportSpeakPassword,
                        m_isUpperFixMode, transKeyViewData.language, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
                normalKeypad[0].setKeypadActionListener(this);
                // Only type 5 writes its key buffer to keypadCache[0]; types 6 to 9 are not
                // cached.
                transKeyViewData.keypadCache[0] = normalKeypad[0].keyBuffer;
            } else {
                normalKeypad[0].reArrangeKey(5);
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[0]);
        } else if (keypadId == 6) {
            if (normalKeypad[1] == null) {
                normalKeypad[1] = new KeypadView(context, 6, 5, transKeyViewData.inputLength,
                        transKeyViewData.sequentialKey, m_line3Padding, m_topPadding, m_highestTopPadding,
                        transKeyViewData.disableSymbol, transKeyViewData.playSound, transKeyViewData.buttonEventListenerType,
                        transKeyViewData.leftRightMargin, transKeyViewData.useTalkBack, transKeyViewData.supportSpeakPassword,
                        m_isUpperFixMode, transKeyViewData.language, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
                normalKeypad[1].setKeypadActionListener(this);
            } else {
                normalKeypad[1].reArrangeKey(5);
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[1]);
        } else if (keypadId == 7) {
            if (normalKeypad[2] == null) {
                normalKeypad[2] = new KeypadView(context, 7, 5, transKeyViewData.inputLength,
                        transKeyViewData.sequentialKey, m_line3Padding, m_topPadding, m_highestTopPadding,
                        transKeyViewData.disableSymbol, transKeyViewData.playSound, transKeyViewData.buttonEventListenerType,
                        transKeyViewData.leftRightMargin, transKeyViewData.useTalkBack, transKeyViewData.supportSpeakPassword,
                        m_isUpperFixMode, transKeyViewData.language, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
                normalKeypad[2].setKeypadActionListener(this);
            } else {
                normalKeypad[2].reArrangeKey(5);
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[2]);
        } else if (keypadId == 8) {
            if (normalKeypad[3] == null) {
                normalKeypad[3] = new KeypadView(context, 8, 5, transKeyViewData.inputLength,
                        transKeyViewData.sequentialKey, m_line3Padding, m_topPadding, m_highestTopPadding,
                        transKeyViewData.disableSymbol, transKeyViewData.playSound, transKeyViewData.buttonEventListenerType,
                        transKeyViewData.leftRightMargin, transKeyViewData.useTalkBack, transKeyViewData.supportSpeakPassword,
                        m_isUpperFixMode, transKeyViewData.language, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
                normalKeypad[3].setKeypadActionListener(this);
            } else {
                normalKeypad[3].reArrangeKey(5);
            }
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[3]);
        } else {
            if (keypadId != 9) {
                return;
            }
            if (normalKeypad[4] == null) {
                normalKeypad[4] = new KeypadView(context, 9, 5, transKeyViewData.inputLength,
                        transKeyViewData.sequentialKey, m_line3Padding, m_topPadding, m_highestTopPadding,
                        transKeyViewData.disableSymbol, transKeyViewData.playSound, transKeyViewData.buttonEventListenerType,
                        transKeyViewData.leftRightMargin, transKeyViewData.useTalkBack, transKeyViewData.supportSpeakPassword,
                        m_isUpperFixMode, transKeyViewData.language, false, false, m_UseNumpadCancelBtn,
                        bDisableButtonEffect);
                normalKeypad[4].setKeypadActionListener(this);
            } else {
                normalKeypad[4].reArrangeKey(9);
            }
            // Resets the accessibility label of key 33 each time type 9 is shown.
            normalKeypad[4].keyViews[33]
                    .setContentDescription(TextDecoder.decode(""));
            keypadContainer.removeAllViews();
            keypadContainer.addView(normalKeypad[4]);
        }
        if (curKeyPad != null) {
            // INVISIBLE, not GONE; the container has already been emptied and refilled above.
            curKeyPad.setVisibility(4);
        }
        // Valid only for ids 5 to 9, which the early return guarantees; for example id 7 maps to
        // normalKeypad[2].
        curKeyPad = normalKeypad[keypadId - 5];
        curKeyPad.setVisibility(0);
        transKeyViewData.currentKeypadType = curKeyPad.keypadType;
        FetchComplete();
    }

    /**
     * Plays the loaded click sample only when the ringer is in normal mode (RINGER_MODE_NORMAL)
     * and sound is enabled; a soundid of 0 means nothing loaded, so no sound plays.
     */
    private void playBtnEffectOnlyResSound(KeyView key) {
        if (((AudioManager) context.getSystemService(StringDecoder.decode(""))).getRingerMode() == 2
                && transKeyViewData.playSound) {
            DebugLog.debug("",
                    TextDecoder.decode(""));
            if (soundid != 0) {
                sound_pool.play(soundid, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }
    }

    /**
     * Masks the most recent character for input types 2, 3 and 4: it removes the last child and
     * adds a mask glyph in its place, then restores the cursor. Every call, including those for
     * other types and those from HideTimerTask, ends by hiding the zoom popup.
     */
    final void ReplaceLastCharToAsterisk() {
        if (transKeyViewData.inputType == 2 || transKeyViewData.inputType == 3 || transKeyViewData.inputType == 4) {
            // The cursor is taken out first so the last child is the character view and not the
            // cursor.
            if (transKeyViewData.showCursor) {
                removeCursorView(imageKeyContainer);
            }
            int childCount = imageKeyContainer.getChildCount();
            if (childCount > 0) {
                if (transKeyViewData.inputType == 4) {
                    if (childCount >= 1) {
                        imageKeyContainer.removeViewAt(childCount - 1);
                    }
                } else {
                    imageKeyContainer.removeViewAt(childCount - 1);
                }
                int identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode(""),
                        getContext().getPackageName());
                Drawable drawable = resources.getDrawable(identifier);
                ImageView view = new TransKeyCtrl.PasswordImageView(this, getContext());
                // On API 3 and older the glyph gets a 7 px top margin.
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = 7;
                    view.setLayoutParams(params);
                }
                // Scales the glyph by the reduce rate and keypad scale, for example 40 px ×
                // (100−25)/100 × 1.5 = 45 px.
                if (transKeyViewData.editCharReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate)
                            / 100.0F * curKeyPad.getScaleRate());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate)
                            / 100.0F * curKeyPad.getScaleRate());
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(drawable);
                // For type 4 the mask goes back at the removed child's index.
                if (transKeyViewData.inputType == 4) {
                    if (childCount >= 1) {
                        imageKeyContainer.addView(view, childCount - 1);
                    }
                } else {
                    imageKeyContainer.addView(view);
                }
                resumeCursor();
            }
        }
        TouchZoomUp();
    }

    /**
     * Deletes the last character. It cancels any pending mask timer, removes the last child and
     * restores the cursor, then drops the last 16-byte block and the last dummy character so the
     * ciphertext, count and dummy string stay in step. If the cipher work throws, the session
     * closes through handleClose.
     */
    private void handleBackspace() {
        if (transKeyViewData.inputType != 0 && transKeyViewData.inputType != 2 && transKeyViewData.inputType != 3
                && transKeyViewData.inputType != 4) {
            // The pending mask would act on the wrong view once the last one is gone.
            handler.removeCallbacks(threadTask);
            if (transKeyViewData.showCursor) {
                removeCursorView(imageKeyContainer);
            }
            int childCount = imageKeyContainer.getChildCount();
            if (childCount > 0) {
                imageKeyContainer.removeViewAt(childCount - 1);
                if (transKeyViewData.showCursor) {
                    addCursorView(imageKeyContainer);
                }
                setScroll();
            } else if (childCount == 0) {
                resumeCursor();
            }
        } else {
            handler.removeCallbacks(threadTask);
            if (transKeyViewData.showCursor) {
                removeCursorView(imageKeyContainer);
            }
            int childCount = imageKeyContainer.getChildCount();
            if (childCount > 0) {
                imageKeyContainer.removeViewAt(childCount - 1);
                resumeCursor();
                setScroll();
            } else if (childCount == 0) {
                resumeCursor();
            }
        }
        // Nothing is stored when dummyData is empty, so the ciphertext is left alone.
        if (transKeyViewData.dummyData.length() > 0) {
            try {
                // drop the last 16-byte encrypted block
                if (transKeyViewData.inputLength > 1) {
                    // Keeps all blocks but the last, for example inputLength 3 copies bytes 0 to
                    // 31 and the count drops to 2.
                    byte[] remaining = new byte[(transKeyViewData.inputLength - 1) * 16];
                    System.arraycopy(transKeyViewData.cipherData, 0, remaining, 0,
                            (transKeyViewData.inputLength - 1) * 16);
                    transKeyViewData.cipherData = remaining;
                    transKeyViewData.inputLength--;
                } else {
                    // Deleting the only character resets to the empty state that handleCharacter
                    // and setIntentData expect.
                    transKeyViewData.cipherData = null;
                    transKeyViewData.inputLength = 0;
                }
            } catch (Exception e) {
                handleClose(e.getMessage());
                DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
                return;
            }
            transKeyViewData.dummyData = transKeyViewData.dummyData.substring(0,
                    transKeyViewData.dummyData.length() - 1);
        }
        // The preview shows the deleted key, so it is cleared.
        if (m_lastInputView != null) {
            m_lastInputView.setImageDrawable(null);
        }
    }

    /**
     * Rebuilds the row of images from stored ciphertext when a view is created from saved state.
     * Types 2 and 3 get a mask glyph for every position. Type 4 masks all but the last position.
     * Other types decrypt each block to find the key image. The last image name is kept for the
     * preview.
     */
    private void DisplayImage() throws Exception {
        byte[] block = new byte[16];
        if (transKeyViewData.inputLength > 0) {
            String imageName = null;
            for (int i = 0; i < transKeyViewData.inputLength; i++) {
                Drawable drawable;
                if (transKeyViewData.inputType != 2 && transKeyViewData.inputType != 3
                        || i == transKeyViewData.inputLength) {
                    // For type 4 only the last entry is decrypted, so only the newest key shows
                    // its real image.
                    if (transKeyViewData.inputType == 4 && i != transKeyViewData.inputLength - 1) {
                        int identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
                                TextDecoder.decode(""),
                                getContext().getPackageName());
                        drawable = resources.getDrawable(identifier);
                    } else {
                        // Blocks lie back to back in cipherData: entry i starts at byte i × 16.
                        System.arraycopy(transKeyViewData.cipherData, i * 16, block, 0, 16);
                        byte[] plain = transKeyCipher.decryptData(block, 16);
                        // The first two bytes hold keypadType+1 and keyCode+1 from
                        // handleCharacter, so subtracting 1 gives the keypad type and key index
                        // back.
                        int keypadIndex = plain[0] - 1;
                        int keyIndex = plain[1] - 1;
                        int encodedKey;
                        // Looks up the encoded value of the key in the static table of its keypad
                        // type; an unknown type gives 0.
                        switch (keypadIndex) {
                            case 4:
                                encodedKey = KeypadView.numberKeyCodes[keyIndex];
                                break;
                            case 5:
                                encodedKey = KeypadView.textKeyCodes[keyIndex];
                                break;
                            case 6:
                                encodedKey = KeypadView.symbolKeyCodes[keyIndex];
                                break;
                            case 7:
                                encodedKey = KeypadView.alphaKeyCodes[keyIndex];
                                break;
                            case 8:
                                encodedKey = KeypadView.dummyKeyCodes[keyIndex];
                                break;
                            case 9:
                                encodedKey = KeypadView.extraKeyCodes[keyIndex];
                                break;
                            default:
                                encodedKey = 0;
                                break;
                        }
                        // DEC_WORD recovers the character so its class can choose an image set.
                        int keyChar = (char) TransKeyCipher.DEC_WORD(encodedKey);
                        // Letters use their position in the alphabet: 'c' − 97 = 2 is appended to
                        // prefix 0, and 'C' − 65 = 2 to prefix 1.
                        if (Character.isLowerCase((char) keyChar)) {
                            keyChar -= 97;
                            imageName = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[0]).append(keyChar).toString();
                        } else if (Character.isUpperCase((char) keyChar)) {
                            keyChar -= 65;
                            imageName = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[1]).append(keyChar).toString();
                        } else if (Character.isDigit((char) keyChar)) {
                            imageName = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[2]).append(keyIndex).toString();
                        } else if (Character.isWhitespace((char) keyChar)) {
                            imageName = StringDecoder.decode("");
                        } else if (keyIndex >= 10 && keyIndex < 21) {
                            imageName = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[2]).append(keyIndex).toString();
                        } else {
                            // Indexes from 21 up shift down by 11 into the symbol set, for example
                            // 23 becomes 12.
                            if (keyIndex >= 21) {
                                keyIndex -= 11;
                            }
                            imageName = new StringBuilder().insert(0, KEY_PRE_STRING_INPUT[3]).append(keyIndex).toString();
                        }
                        int identifier = resources.getIdentifier(imageName,
                                TextDecoder.decode(""),
                                context.getPackageName());
                        drawable = resources.getDrawable(identifier);
                    }
                } else {
                    int identifier = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode(""),
                            getContext().getPackageName());
                    drawable = resources.getDrawable(identifier);
                }
                // Mask-only entries leave imageName null, so m_lastImageStr may be null
                // afterwards.
                m_lastImageStr = imageName;
                ImageView view = new TransKeyCtrl.PasswordImageView(this, getContext());
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = 7;
                    view.setLayoutParams(params);
                }
                if (transKeyViewData.editCharReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate)
                            / 100.0F * curKeyPad.getScaleRate());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate)
                            / 100.0F * curKeyPad.getScaleRate());
                    view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }
                view.setImageDrawable(drawable);
                imageKeyContainer.addView(view);
                // The preview is updated only for decrypted entries; a null name means a mask
                // entry and is skipped.
                if (m_lastInputView != null) {
                    int identifier = resources.getIdentifier(new StringBuilder()
                            .insert(0, m_CustomNaviLastInputImage_Prefix).append(imageName).toString(),
                            StringDecoder.decode(""), context.getPackageName());
                    if (imageName != null) {
                        Drawable lastDrawable = resources.getDrawable(identifier);
                        m_lastInputView.setImageDrawable(lastDrawable);
                    }
                }
            }
            resumeCursor();
        }
    }

    /**
     * Rebuilds one blank text cell per stored dummy character for text input types, sized like
     * addText, and sets the preview image.
     */
    private void displayText() {
        if (transKeyViewData.dummyData.length() > 0) {
            for (int i = 0; i < transKeyViewData.dummyData.length(); i++) {
                TextView view = new TransKeyCtrl.PasswordTextView(this, getContext());
                view.setText("");
                view.setTextColor(-16777216);
                float inputTextSize = this.inputTextSize;
                if (transKeyViewData.editCharReduceRate > 0) {
                    view.setTextSize((float) (inputTextSize * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                            * curKeyPad.getScaleRate() * 0.75));
                } else {
                    view.setTextSize(inputTextSize);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.rightMargin = (int) (m_iScale * 2.0F);
                params.leftMargin = (int) (m_iScale * 2.0F);
                view.setLayoutParams(params);
                imageKeyContainer.addView(view);
                int identifier = context.getResources()
                        .getIdentifier("", StringDecoder.decode(""), context.getPackageName());
                Drawable drawable = context.getResources().getDrawable(identifier);
                if (m_lastInputView != null) {
                    m_lastInputView.setImageDrawable(drawable);
                }
            }
            resumeCursor();
        }
    }

    /**
     * Setup used when restoring from DialogState. It follows the other init but takes upperFixMode
     * from the saved state and always clears the preview at the end. With freshKeypad true the
     * numeric keypad is built new instead of from keypadCache.
     */
    private void init(TransKeyCipher transKeyCipher, DialogState transKeyViewData, boolean freshKeypad)
            throws Exception {
        this.transKeyViewData = transKeyViewData;
        this.transKeyCipher = transKeyCipher;
        context = getContext();
        resources = getResources();
        String packageName = context.getPackageName();
        int backgroundId = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName);
        if (backgroundId > 0) {
            setBackgroundResource(backgroundId);
        }
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(TextDecoder.decode(""));
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.init(context);
        addView(inflater.inflate(screenInfo.isTablet()
                ? resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                packageName)
                : resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName), null));
        m_iScale = getContext().getResources().getDisplayMetrics().scaledDensity;
        m_line3Padding = (int) (this.transKeyViewData.line3Padding * m_iScale);
        m_topPadding = (int) (this.transKeyViewData.topPadding * m_iScale);
        m_highestTopPadding = (int) (this.transKeyViewData.highestTopPadding * m_iScale);
        m_useClearButton = this.transKeyViewData.useClearButton;
        m_SameKeyEncryptEnable = this.transKeyViewData.sameKeyEncrypt;
        keypadContainer = (FrameLayout) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        normalKeypad = new KeypadView[5];
        // Restores caps lock before any keypad is built, so rebuilt shifted keypads match the
        // saved state.
        m_isUpperFixMode = this.transKeyViewData.upperFixMode;
        popupTitleMsg = transKeyViewData.alertTitle;
        bDisableButtonEffect = transKeyViewData.disableButtonEffect;
        m_useCustomCursor = transKeyViewData.customCursor;
        pubKey = transKeyViewData.publicKey;
        if (this.transKeyViewData.keypadType == 4) {
            getPopupRes();
            // true from the DialogState constructor, so keypadCache[0] is not read on this path.
            if (freshKeypad) {
                curKeyPad = new KeypadView(context, 4, 2, this.transKeyViewData.inputLength,
                        this.transKeyViewData.sequentialKey, this.transKeyViewData.playSound,
                        this.transKeyViewData.buttonEventListenerType, this.transKeyViewData.topPadding,
                        this.transKeyViewData.highestTopPadding, this.transKeyViewData.useTalkBack,
                        this.transKeyViewData.supportSpeakPassword, this.transKeyViewData.language,
                        this.transKeyViewData.upperFixMode, false, false, this.transKeyViewData.useNumpadCancel,
                        bDisableButtonEffect);
            } else {
                curKeyPad = new KeypadView(context, 4, 2, this.transKeyViewData.keypadCache[0],
                        this.transKeyViewData.inputLength, this.transKeyViewData.sequentialKey,
                        this.transKeyViewData.playSound, this.transKeyViewData.buttonEventListenerType,
                        this.transKeyViewData.useTalkBack, this.transKeyViewData.supportSpeakPassword,
                        this.transKeyViewData.language, this.transKeyViewData.upperFixMode, false, false,
                        this.transKeyViewData.useNumpadCancel, bDisableButtonEffect);
            }
            curKeyPad.setKeypadActionListener(this);
            this.transKeyViewData.keypadCache[0] = curKeyPad.keyBuffer;
            keypadContainer.addView(curKeyPad);
        } else {
            showKeypad(this.transKeyViewData.currentKeypadType);
        }
        ((TextView) findViewById(resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                packageName))).setText(this.transKeyViewData.label);
        int doneId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""), packageName);
        if (doneId != 0) {
            m_buttonDone = (ImageButton) findViewById(doneId);
            String doneImage = StringDecoder.decode("");
            switch (this.transKeyViewData.language) {
                case 1:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 2:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 3:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 4:
                    doneImage = new StringBuilder().insert(0, doneImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 5:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                case 6:
                    doneImage = new StringBuilder().insert(0, doneImage).append(TextDecoder.decode("")).toString();
                    break;
                case 7:
                    doneImage = new StringBuilder().insert(0, doneImage).append(StringDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int doneImageId = resources.getIdentifier(doneImage, StringDecoder.decode(""), packageName);
            m_buttonDone.setBackgroundResource(doneImageId);
        }
        if (m_buttonDone != null) {
            m_buttonDone.setOnClickListener(this);
        }
        if (TransKeyActivity.titleText != null && !TransKeyActivity.titleText.equals("")) {
            ((TextView) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                    StringDecoder.decode(""), packageName))).setText(TransKeyActivity.titleText);
        } else {
            String titleImage = TextDecoder.decode("");
            int titleViewId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                    packageName);
            switch (this.transKeyViewData.language) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    titleImage = new StringBuilder().insert(0, titleImage).append(StringDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int titleImageId = resources.getIdentifier(titleImage,
                    TextDecoder.decode(""), packageName);
            ImageView view = (ImageView) findViewById(titleViewId);
            if (view != null) {
                view.setBackgroundResource(titleImageId);
            }
        }
        int cancelId = resources.getIdentifier(StringDecoder.decode(""), TextDecoder.decode(""),
                packageName);
        if (cancelId != 0) {
            m_buttonCancel = (ImageButton) findViewById(cancelId);
            String cancelImage = StringDecoder.decode("");
            switch (this.transKeyViewData.language) {
                case 1:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 2:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                case 3:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 4:
                    cancelImage = new StringBuilder().insert(0, cancelImage)
                            .append(TextDecoder.decode("")).toString();
                    break;
                case 5:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                case 6:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(TextDecoder.decode("")).toString();
                    break;
                case 7:
                    cancelImage = new StringBuilder().insert(0, cancelImage).append(StringDecoder.decode("")).toString();
                    break;
                default:
                    break;
            }
            int cancelImageId = resources.getIdentifier(cancelImage, StringDecoder.decode(""), packageName);
            m_buttonCancel.setBackgroundResource(cancelImageId);
            m_buttonCancel.setOnClickListener(this);
        }
        int clearId = resources.getIdentifier(TextDecoder.decode(""), StringDecoder.decode(""),
                packageName);
        m_btnClearAll = (ImageButton) findViewById(clearId);
        if (clearId != 0) {
            if (m_useClearButton) {
                m_btnClearAll.setOnClickListener(this);
            } else {
                m_btnClearAll.setVisibility(8);
            }
        }
        editText = (EditText) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        inputTextSize = editText.getTextSize();
        if (this.transKeyViewData.hintTextSize > 0) {
            editText.setTextSize(2, this.transKeyViewData.hintTextSize);
        }
        m_lastInputView = (ImageView) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        imageKeyContainer = (LinearLayout) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        keyscrollView = (HorizontalScrollView) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        if (!m_useClearButton) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) keyscrollView.getLayoutParams();
            int margin = (int) TypedValue.applyDimension(1, 8.0F, getResources().getDisplayMetrics());
            layoutParams.setMargins(margin, 0, margin, 0);
        }
        if (this.transKeyViewData.dummyData.length() > 0) {
            if (this.transKeyViewData.inputType != 0 && this.transKeyViewData.inputType != 2
                    && this.transKeyViewData.inputType != 3 && this.transKeyViewData.inputType != 4) {
                displayText();
            } else {
                DisplayImage();
            }
        }
        removeCursorView(imageKeyContainer);
        resumeCursor();
        FetchComplete();
        if (this.transKeyViewData.playSound) {
            loadSound(context);
        }
        // Cleared after the redraw, which may have set the preview from the last decrypted key.
        if (m_lastInputView != null) {
            m_lastInputView.setImageDrawable(null);
        }
    }

    /**
     * Handles the clear, done and cancel buttons; nothing happens until a listener is attached
     * with setTransKeyListener.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            // Clear empties the view and the stored input together, cancels the toast and pending
            // mask, then puts the cursor and hint back.
            if (m_btnClearAll != null && view.getId() == m_btnClearAll.getId()) {
                if (m_lastInputView != null) {
                    m_lastInputView.setImageDrawable(null);
                }
                imageKeyContainer.removeAllViews();
                transKeyViewData.cipherData = null;
                transKeyViewData.inputLength = 0;
                transKeyViewData.dummyData = "";
                if (m_toast != null) {
                    m_toast.cancel();
                }
                handler.removeCallbacks(threadTask);
                resumeCursor();
                FetchComplete();
                return;
            }
            // Done is refused with a dialog below the minimum length; for example minLength 4 with
            // 3 entered shows the dialog and sends no Intent.
            if (view.getId() == m_buttonDone.getId()) {
                if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
                    showMinMessageDialog();
                    return;
                }
                if (m_lastInputView != null) {
                    m_lastInputView.setImageDrawable(null);
                }
                Intent intent = new Intent();
                setIntentData(intent);
                listener.done(intent);
                return;
            }
            // Cancel also packs the current data into the Intent, so the listener receives the
            // same extras as on done.
            if (view.getId() == m_buttonCancel.getId()) {
                if (m_lastInputView != null) {
                    m_lastInputView.setImageDrawable(null);
                }
                Intent intent = new Intent();
                setIntentData(intent);
                listener.cancel(intent);
            }
        }
    }

    /**
     * Wraps the secure key with the configured public key and builds one string: a 4-character key
     * length, the wrapped key, random filler up to 256 characters, a 4-character data length, then
     * the data. Any failure returns null, which then becomes a null extra.
     */
    private String EncryptSecureKey(String data, byte[] secureKey) {
        try {
            // pubKey must be Base64 X.509 DER; a bad key or algorithm falls to the catch and gives
            // null.
            PublicKey key = KeyFactory.getInstance(StringDecoder.decode(""))
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(pubKey, 0)));
            Cipher cipher = Cipher.getInstance(TextDecoder.decode(""));
            cipher.init(1, key);
            byte[] encrypted = cipher.doFinal(secureKey);
            // The formatted Base64 has a decoded substring removed, so the length written to the
            // header is that of the final string.
            String encryptedKey = String.format(StringDecoder.decode(""), Base64.encodeToString(encrypted, 0))
                    .replace(TextDecoder.decode(""), "");
            // Pads the wrapped key part to 256 characters, for example a 200-character key gets 56
            // random characters.
            String randomString = getRandomString(256 - encryptedKey.length());
            String keyLength = String.valueOf(encryptedKey.length());
            String dataLength = String.valueOf(data.length());
            int keyLengthSize = keyLength.length();
            int dataLengthSize = dataLength.length();
            // left-pad both lengths to four characters
            int i = 0;
            // Prepends the decoded pad string once per missing digit, for example length "200"
            // gets one pad to reach four places.
            while (i < 4 - keyLengthSize) {
                StringBuilder builder = new StringBuilder().insert(0, StringDecoder.decode(""));
                i++;
                keyLength = builder.append(keyLength).toString();
            }
            int j = 0;
            while (j < 4 - dataLengthSize) {
                StringBuilder builder = new StringBuilder().insert(0, TextDecoder.decode(""));
                j++;
                dataLength = builder.append(dataLength).toString();
            }
            return new StringBuilder().insert(0, keyLength).append(encryptedKey).append(randomString)
                    .append(dataLength).append(data).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Measures the status bar once from the window's visible frame; setWindow must have been
     * called first, because kWindow is read directly.
     */
    public void getStatusBarHeight() {
        if (m_isGetStatusBar) {
            return;
        }
        m_isGetStatusBar = true;
        Rect rect = new Rect();
        kWindow.getDecorView().getWindowVisibleDisplayFrame(rect);
        int top = rect.top;
        // With a non-zero left edge, a top above 50 px is treated as 0 instead of as a status bar
        // height.
        if (rect.left != 0) {
            if (top > 50) {
                m_iStatusBarHeight = 0;
                return;
            }
            m_iStatusBarHeight = top;
            return;
        }
        m_iStatusBarHeight = top;
    }

    private void handleCharacter(KeyView key) {
        // Records only key codes of 0 or more and −4; other negative codes skip straight to the
        // shift revert at the end.
        if (key.keyCode >= 0 || key.keyCode == -4) {
            // At maxLength the key is dropped and an optional toast is shown; a null or empty
            // message returns without any feedback.
            if (this.transKeyViewData.maxLength <= this.transKeyViewData.inputLength) {
                if (this.transKeyViewData.maxLengthMessage == null) {
                    return;
                }
                if (this.transKeyViewData.maxLengthMessage.length() == 0) {
                    return;
                }
                if (m_toast != null) {
                    m_toast.setText(this.transKeyViewData.maxLengthMessage);
                } else {
                    m_toast = Toast.makeText(context, this.transKeyViewData.maxLengthMessage, 1);
                }
                // Moves the toast up by a tenth of the key height, for example 120 px keys give
                // −12.
                int offsetY = 0 - curKeyPad.keyHeight / 10;
                m_toast.setGravity(1, 0, offsetY);
                m_toast.show();
                TouchZoomUp();
                return;
            }
            // block layout: keypad id, key index, then random filler
            byte[] block = new byte[16];
            // Byte 0 is keypad type + 1 and byte 1 is key code + 1, so a stored zero never matches
            // a real key; setIntentData uses zeros for padding blocks.
            block[0] = (byte) (curKeyPad.keypadType + 1);
            block[1] = (byte) (key.keyCode + 1);
            // Without random filler, bytes 2 to 15 stay zero and equal keys give equal ciphertext.
            if (m_SameKeyEncryptEnable) {
                try {
                    SecureRandom random = SecureRandom.getInstance(TextDecoder.decode(""));
                    byte[] filler = new byte[14];
                    random.nextBytes(filler);
                    System.arraycopy(filler, 0, block, 2, filler.length);
                } catch (NoSuchAlgorithmException e) {
                    Random random = new SecureRandom();
                    byte[] filler = new byte[14];
                    random.nextBytes(filler);
                    System.arraycopy(filler, 0, block, 2, filler.length);
                    e.printStackTrace();
                }
            }
            // The space code −4 is stored under a fixed keypad and index pair (6, 37) whatever
            // keypad is showing.
            if (key.keyCode == -4) {
                block[0] = 6;
                block[1] = 37;
            }
            try {
                byte[] encrypted = transKeyCipher.encryptData(block, 16);
                // Appends the new block, for example two stored blocks (32 bytes) plus this one
                // make a 48-byte array.
                if (this.transKeyViewData.inputLength > 0) {
                    byte[] combined = new byte[(this.transKeyViewData.inputLength + 1) * 16];
                    System.arraycopy(this.transKeyViewData.cipherData, 0, combined, 0,
                            this.transKeyViewData.cipherData.length);
                    System.arraycopy(encrypted, 0, combined, this.transKeyViewData.cipherData.length,
                            encrypted.length);
                    this.transKeyViewData.cipherData = combined;
                } else {
                    this.transKeyViewData.cipherData = encrypted;
                }
                this.transKeyViewData.inputLength++;
            } catch (Exception e) {
                // Encryption failure ends the session through the done path, passing the exception
                // message.
                handleClose(e.getMessage());
                DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
                return;
            }
            DebugLog.debug("",
                    TextDecoder.decode(""));
            // Space is skipped for the view's own click sound.
            if (key.keyCode != -4) {
                playBtnEffectOnlyInternalSound(key);
            }
            // One dummy character per stored block keeps dummyData.length() equal to inputLength;
            // other code uses it as the "has input" test.
            char createDummy = createDummy(key.keyCode);
            DialogState transKeyViewData = this.transKeyViewData;
            transKeyViewData.dummyData = transKeyViewData.dummyData + createDummy;
            // The same type split as in init: types 0, 2, 3 and 4 show images, the rest show blank
            // text cells.
            if (this.transKeyViewData.inputType != 0 && this.transKeyViewData.inputType != 2
                    && this.transKeyViewData.inputType != 3 && this.transKeyViewData.inputType != 4) {
                addText(key);
            } else {
                addImage(key);
            }
        }
        // With the shift option on and caps lock off, typing on a shifted keypad (6 or 8) returns
        // to its base keypad (5 or 7).
        if (this.transKeyViewData.useShiftOption && !m_isUpperFixMode) {
            if (curKeyPad.keypadType == 6) {
                showKeypad(5);
                return;
            }
            if (curKeyPad.keypadType == 8) {
                showKeypad(7);
            }
        }
    }

    /**
     * Fills the result Intent. With input it adds the hex ciphertext, a MAC-prefixed copy, an
     * optional key wrapped with the public key, a copy padded to maxLength with dummy blocks and
     * its own MAC, a masked string, the secure key, the count and a combined key-and-data string.
     * Without input it adds empty values and a count of 0. Both branches add a MAC'd device id
     * when appIntegrity is 1.
     */
    public void setIntentData(Intent intent) {
        if (m_toast != null) {
            m_toast.cancel();
        }
        if (transKeyViewData.dummyData.length() > 0) {
            String hexData = TransKeyCipher.asHexString(transKeyViewData.cipherData);
            intent.putExtra("", hexData);
            byte[] secureKey = transKeyCipher.getSecureKey();
            // The MAC is over the lowercase hex, so the receiver must lowercase before checking
            // it.
            String hash = TransKeyCipher.asHexString(CryptoUtils.computeMac(hexData.toLowerCase(), secureKey, 16));
            String hashedData = new StringBuilder().insert(0, hash).append(hexData).toString();
            intent.putExtra("", hashedData);
            // The wrapped key covers the unpadded MAC+hex string.
            if (pubKey != null && !pubKey.equals("")) {
                intent.putExtra("", EncryptSecureKey(hashedData, secureKey));
            }
            // pad with dummy blocks up to the maximum length
            if (transKeyViewData.inputLength > 0 && transKeyViewData.inputLength < transKeyViewData.maxLength) {
                // Adds blocks until maxLength is reached, for example max 8 with 5 entered adds 3
                // blocks, so the padded copy does not reveal the real length.
                int missing = transKeyViewData.maxLength - transKeyViewData.inputLength;
                int count = 0;
                while (count < missing) {
                    byte[] block = new byte[16];
                    // Zero type and index bytes mark padding, because real keys are stored as
                    // value + 1.
                    block[0] = 0;
                    block[1] = 0;
                    if (m_SameKeyEncryptEnable) {
                        try {
                            SecureRandom random = SecureRandom.getInstance(StringDecoder.decode(""));
                            byte[] filler = new byte[14];
                            random.nextBytes(filler);
                            System.arraycopy(filler, 0, block, 2, filler.length);
                        } catch (NoSuchAlgorithmException e) {
                            Random random = new SecureRandom();
                            byte[] filler = new byte[14];
                            random.nextBytes(filler);
                            System.arraycopy(filler, 0, block, 2, filler.length);
                            e.printStackTrace();
                        }
                    } else {
                        // Without same-key randomness the filler copy moves nothing and bytes 2 to
                        // 15 stay zero.
                        byte[] filler = {};
                        System.arraycopy(filler, 0, block, 2, filler.length);
                    }
                    String dummyHex = Utils.byteArrayToHex(transKeyCipher.encryptData(block, 16));
                    StringBuilder builder = new StringBuilder().insert(0, hexData);
                    count++;
                    hexData = builder.append(dummyHex).toString();
                }
            }
            // A new MAC covers the padded hex, so it differs from the MAC on the unpadded copy.
            String paddedHash = TransKeyCipher.asHexString(CryptoUtils.computeMac(hexData.toLowerCase(), secureKey, 16));
            intent.putExtra("", new StringBuilder().insert(0, paddedHash).append(hexData).toString());
            StringBuffer buffer = new StringBuffer();
            int i = 0;
            // The masked string has one decoded mask character per entered character.
            while (i < transKeyViewData.dummyData.length()) {
                i++;
                buffer.append(TextDecoder.decode(""));
            }
            intent.putExtra("", buffer.length() != 0 ? buffer.toString() : "");
            intent.putExtra("", transKeyCipher.getSecureKey());
            intent.putExtra("", transKeyViewData.inputLength);
            intent.putExtra("",
                    new StringBuilder().insert(0, StringDecoder.decode(""))
                    .append(TransKeyCipher.asHexString(transKeyCipher.getSecureKey()))
                    .append(TransKeyCipher.asHexString(transKeyViewData.cipherData)).toString());
            // Device-id integrity: the id and a MAC-prefixed copy under the same secure key.
            if (transKeyViewData.appIntegrity == 1) {
                String uniqueId = GetUniqueID();
                String idHash = TransKeyCipher.asHexString(CryptoUtils.computeMac(uniqueId.toLowerCase(), secureKey, 16));
                String hashedId = new StringBuilder().insert(0, idHash).append(uniqueId).toString();
                intent.putExtra("", uniqueId);
                intent.putExtra("", hashedId);
                return;
            }
        } else {
            // The empty case still sends the secure key and a count of 0, so the receiver can tell
            // an empty entry from a missing result.
            intent.putExtra("", "");
            intent.putExtra("", transKeyCipher.getSecureKey());
            intent.putExtra("", "");
            intent.putExtra("", 0);
            intent.putExtra("", "");
            intent.putExtra("", "");
            if (transKeyViewData.appIntegrity == 1) {
                byte[] secureKey = transKeyCipher.getSecureKey();
                String uniqueId = GetUniqueID();
                String idHash = TransKeyCipher.asHexString(CryptoUtils.computeMac(uniqueId.toLowerCase(), secureKey, 16));
                String hashedId = new StringBuilder().insert(0, idHash).append(uniqueId).toString();
                intent.putExtra("", uniqueId);
                intent.putExtra("", hashedId);
            }
        }
    }

    /**
     * Appends a cursor at the end of the row. A custom cursor uses an image, shrunk by the reduce
     * rate and capped against editText's height. Otherwise a 2-px-wide cursor is added, followed
     * by an invisible spacer holding the mask glyph so the row keeps the glyph height;
     * removeCursorView removes that spacer along with the cursor.
     */
    private void addCursorView(LinearLayout layout) {
        CursorView cursor = new CursorView(context);
        ImageView spacer = new ImageView(context);
        if (bFirstCursor && m_useCustomCursor) {
            cursor.setLayoutParams(new LinearLayout.LayoutParams(-2, -1));
        } else if (!m_useCustomCursor) {
            cursor.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
        }
        if (m_useCustomCursor) {
            cursor.useCustomImage = true;
            int identifier = context.getResources()
                    .getIdentifier(COMMON_INPUT_CURSOR, StringDecoder.decode(""), context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(identifier);
            cursor.setBackgroundDrawable(drawable);
            if (transKeyViewData.editCharReduceRate > 0) {
                int width = (int) (drawable.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                        * curKeyPad.getScaleRate());
                int height = (int) (drawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                        * curKeyPad.getScaleRate());
                // A cursor taller than the field is rescaled to 75% of the field height, for
                // example field 80 and cursor 120 give ratio 0.5 and height 60. A height of 0
                // before layout skips this.
                float editHeight = editText.getHeight();
                float cursorHeight = height;
                if (cursorHeight > editHeight) {
                    double editHeightD = editHeight;
                    if (editHeightD != 0.0) {
                        float ratio = (float) (editHeightD * 0.75 / height);
                        width = (int) (width * ratio);
                        height = (int) (ratio * cursorHeight);
                    }
                }
                cursor.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
        } else {
            cursor.useCustomImage = false;
            int identifier = context.getResources()
                    .getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD,
                    TextDecoder.decode(""), context.getPackageName());
            Drawable drawable = context.getResources().getDrawable(identifier);
            spacer.setImageDrawable(drawable);
            // The same cap applied to the thin cursor's height; cursor and spacer share one params
            // object.
            if (transKeyViewData.editCharReduceRate > 0) {
                drawable.getIntrinsicWidth();
                int scalePercent = transKeyViewData.editCharReduceRate;
                curKeyPad.getScaleRate();
                int height = (int) (drawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                        * curKeyPad.getScaleRate());
                float editHeight = editText.getHeight();
                float cursorHeight = height;
                if (cursorHeight > editHeight) {
                    double editHeightD = editHeight;
                    if (editHeightD != 0.0) {
                        height = (int) ((float) (editHeightD * 0.75 / height) * cursorHeight);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2, height);
                cursor.setLayoutParams(params);
                spacer.setLayoutParams(params);
            }
            // INVISIBLE keeps the spacer's size in the layout while hiding the glyph.
            spacer.setVisibility(4);
        }
        layout.addView(cursor);
        if (!m_useCustomCursor) {
            layout.addView(spacer);
        }
        bFirstCursor = false;
    }

    /**
     * Moves between keypad pairs 5↔6 and 7↔8. With the shift option, shift on a shifted keypad
     * toggles caps lock instead of only going back. For 6 this also updates the saved state and
     * key 33's image and label; for 8 only the field changes.
     */
    private void handleShift() {
        switch (curKeyPad.keypadType) {
            case 5:
                showKeypad(6);
                return;
            case 6:
                // With caps lock turned on, keypad 6 is shown again, so the shifted keys are
                // reshuffled and stay in place.
                if (this.transKeyViewData.useShiftOption) {
                    if (!m_isUpperFixMode) {
                        DialogState transKeyViewData = this.transKeyViewData;
                        m_isUpperFixMode = true;
                        transKeyViewData.upperFixMode = true;
                        String shiftImage = TextDecoder.decode("");
                        curKeyPad.keyViews[33]
                                .setContentDescription(StringDecoder.decode(""));
                        curKeyPad.setKeyImage(curKeyPad.keyViews[33], shiftImage,
                                new StringBuilder().insert(0, shiftImage)
                                .append(TextDecoder.decode("")).toString());
                        showKeypad(6);
                        return;
                    }
                    DialogState transKeyViewData = this.transKeyViewData;
                    m_isUpperFixMode = false;
                    transKeyViewData.upperFixMode = false;
                    String shiftImage = StringDecoder.decode("");
                    curKeyPad.keyViews[33]
                            .setContentDescription(TextDecoder.decode(""));
                    curKeyPad.setKeyImage(curKeyPad.keyViews[33], shiftImage,
                            new StringBuilder().insert(0, shiftImage).append(StringDecoder.decode("")).toString());
                    showKeypad(5);
                    return;
                }
                curKeyPad.keyViews[33]
                        .setContentDescription(TextDecoder.decode(""));
                showKeypad(5);
                return;
            case 7:
                showKeypad(8);
                return;
            case 8:
                if (this.transKeyViewData.useShiftOption) {
                    if (!m_isUpperFixMode) {
                        m_isUpperFixMode = true;
                        showKeypad(8);
                        return;
                    }
                    m_isUpperFixMode = false;
                    showKeypad(7);
                    return;
                }
                showKeypad(7);
                break;
            default:
                break;
        }
    }

    /**
     * Shows the minimum-length warning. The default text is the number plus a decoded suffix, and
     * a configured message replaces it. Language 0 and language 2 choose their own button text.
     * With a popup title the warning goes in the body; otherwise it is the dialog title.
     */
    private void showMinMessageDialog() {
        String message = transKeyViewData.minLength
                + StringDecoder.decode("");
        if (transKeyViewData.minLengthMessage != null && transKeyViewData.minLengthMessage.length() > 0) {
            message = transKeyViewData.minLengthMessage;
        }
        String buttonText = TextDecoder.decode("");
        int buttonStyle = transKeyViewData.language;
        if (buttonStyle != 0) {
            if (buttonStyle == 2) {
                buttonText = StringDecoder.decode("");
            }
        } else {
            buttonText = TextDecoder.decode("");
        }
        if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
            new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(message)
                    .setPositiveButton(buttonText, new TransKeyCtrl.AlertPositiveListener(this)).show();
            return;
        }
        new AlertDialog.Builder(context).setTitle(message).setPositiveButton(buttonText, new TransKeyCtrl.AlertPositiveListener(this)).show();
    }

    /**
     * Public done entry: enforces the minimum length, clears the preview, then sends the Intent.
     * listener must be set, because it is called without a null check.
     */
    public void completeTranskey() {
        if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
            showMinMessageDialog();
            return;
        }
        if (m_lastInputView != null) {
            m_lastInputView.setImageDrawable(null);
        }
        Intent intent = new Intent();
        setIntentData(intent);
        listener.done(intent);
    }

    /**
     * Main key dispatcher from KeypadView. Control codes are handled here and any other code goes
     * to handleCharacter. After that, all paths except −9, −5 and −10 play the click sound,
     * refresh the hint and space key, and auto-close once maxLength is reached when autoFocusing
     * is on.
     */
    @Override
    public void onKey(KeyView key) {
        if (key.keyCode == -9) {
            return;
        }
        if (key.keyCode == -8) {
            handleBackspace();
        } else if (key.keyCode == -6) {
            handleShift();
        } else {
            if (key.keyCode == -5) {
                // With autoFocusing on, this key clears all input exactly like the clear button
                // instead of finishing.
                if (TransKeyCtrl.autoFocusing) {
                    if (m_lastInputView != null) {
                        m_lastInputView.setImageDrawable(null);
                    }
                    imageKeyContainer.removeAllViews();
                    transKeyViewData.cipherData = null;
                    transKeyViewData.inputLength = 0;
                    transKeyViewData.dummyData = "";
                    if (m_toast != null) {
                        m_toast.cancel();
                    }
                    handler.removeCallbacks(threadTask);
                    resumeCursor();
                    FetchComplete();
                    return;
                }
                if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
                    showMinMessageDialog();
                } else {
                    handleClose(null);
                }
                DebugLog.debug("", StringDecoder.decode(""));
                playBtnEffectOnlyResSound(key);
                return;
            }
            if (key.keyCode == -10) {
                handleCancel(null);
                return;
            }
            if (key.keyCode == -1) {
                // Without sequential switching this redraws the same keypad, which reshuffles its
                // keys; for type 4, showKeypad ignores the call.
                if (!transKeyViewData.sequentialKey) {
                    showKeypad(curKeyPad.keypadType);
                } else if (curKeyPad.keypadType != 5 && curKeyPad.keypadType != 6) {
                    if (curKeyPad.keypadType == 7 || curKeyPad.keypadType == 8) {
                        showKeypad(5);
                    }
                } else {
                    showKeypad(7);
                }
            } else if (key.keyCode == -2) {
                // Remembers the keypad in use so −3 can return to it; pressing it again while on 9
                // does nothing.
                if (!transKeyViewData.disableSymbol) {
                    if (curKeyPad.keypadType != 9) {
                        transKeyViewData.previousKeypadType = curKeyPad.keypadType;
                        showKeypad(9);
                    }
                } else {
                    String buttonText = TextDecoder.decode("");
                    int buttonStyle = transKeyViewData.language;
                    if (buttonStyle != 0) {
                        if (buttonStyle == 2) {
                            buttonText = StringDecoder.decode("");
                        }
                    } else {
                        buttonText = TextDecoder.decode("");
                    }
                    String message = StringDecoder.decode("");
                    if (transKeyViewData.disableSymbolMessage != null && transKeyViewData.disableSymbolMessage.length() > 0) {
                        message = transKeyViewData.disableSymbolMessage;
                    }
                    if (popupTitleMsg != null && popupTitleMsg.length() > 0) {
                        new AlertDialog.Builder(context).setTitle(popupTitleMsg).setMessage(message)
                                .setPositiveButton(buttonText, new TransKeyCtrl.AlertPositiveListener(this)).show();
                    } else {
                        new AlertDialog.Builder(context).setTitle(message)
                                .setPositiveButton(buttonText, new TransKeyCtrl.AlertPositiveListener(this)).show();
                    }
                }
            } else if (key.keyCode == -3) {
                if (!transKeyViewData.disableSymbol) {
                    // 0 means symbols were never opened, so keypad 5 is the fallback.
                    if (transKeyViewData.previousKeypadType == 0) {
                        transKeyViewData.previousKeypadType = 5;
                    }
                    showKeypad(transKeyViewData.previousKeypadType);
                }
            } else {
                // Space is ignored entirely, with no sound or state change.
                if (transKeyViewData.disableSpace && key.keyCode == -4) {
                    return;
                }
                handleCharacter(key);
            }
        }
        DebugLog.debug("",
                TextDecoder.decode(""));
        playBtnEffectOnlyResSound(key);
        FetchComplete();
        // Auto-finish fires only when the count equals maxLength exactly, for example the 6th key
        // of 6.
        if (TransKeyCtrl.autoFocusing && transKeyViewData.maxLength == transKeyViewData.inputLength) {
            if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
                showMinMessageDialog();
            } else {
                handleClose(null);
            }
            DebugLog.debug("", StringDecoder.decode(""));
            playBtnEffectOnlyResSound(key);
        }
    }

    /**
     * Appends one blank, black text cell for text input types. The size is the layout size scaled
     * by the reduce rate, keypad scale and 0.75, for example 48 × 0.8 × 1.0 × 0.75 = 28.8. It also
     * sets the preview and, unless masking is immediate, restarts the mask timer.
     */
    private void addText(KeyView key) {
        if (transKeyViewData.showCursor) {
            removeCursorView(imageKeyContainer);
        }
        TextView view = new TransKeyCtrl.PasswordTextView(this, getContext());
        view.setText("");
        view.setTextColor(-16777216);
        float inputTextSize = this.inputTextSize;
        if (transKeyViewData.editCharReduceRate > 0) {
            view.setTextSize((float) (inputTextSize * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                    * curKeyPad.getScaleRate() * 0.75));
        } else {
            view.setTextSize(inputTextSize);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (m_iScale * 2.0F);
        params.leftMargin = (int) (m_iScale * 2.0F);
        view.setLayoutParams(params);
        imageKeyContainer.addView(view);
        int identifier = context.getResources()
                .getIdentifier("",
                TextDecoder.decode(""), context.getPackageName());
        Drawable drawable = context.getResources().getDrawable(identifier);
        if (m_lastInputView != null) {
            m_lastInputView.setImageDrawable(drawable);
        }
        resumeCursor();
        TouchZoomUp();
        // Restarting the timer means only the newest character waits the full delay; type 4 posts
        // no timer.
        if (!transKeyViewData.maskImmediately) {
            handler.removeCallbacks(threadTask);
            if (transKeyViewData.inputType != 4) {
                handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
            }
        }
    }

    /**
     * Sends the Intent through listener.cancel. A non-empty message adds a 0 code extra and the
     * message before the data extras.
     */
    private void handleCancel(String message) {
        if (listener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("", 0);
                intent.putExtra("", message);
            }
            setIntentData(intent);
            listener.cancel(intent);
        }
    }

    /**
     * Draws the enlarged key popup in the zoom container. It reuses child views tagged 0
     * (background) and 1 (key image) or creates them. The background is chosen by keypad and
     * column: type 4 uses the number popup, column 0 the left shape, column 10 the right shape,
     * and any other column the middle shape. Positions are relative to the container, so the
     * status bar height is subtracted.
     */
    public void TouchZoomDown(int imageId, KeyView key) {
        int keyCenter = key.keyCenterX;
        int keyTop = key.keyTop;
        int column = key.popupType;
        Drawable popup;
        if (curKeyPad.keypadType == 4) {
            popup = this.m_dNumberPopup;
        } else if (column != 0) {
            if (column != 10) {
                popup = m_dMidQuertyPopup;
            } else {
                popup = m_dRightQuertyPopup;
            }
        } else {
            popup = m_dLeftQuertyPopup;
        }
        RelativeLayout zoomContainer = this.m_containerZoom;
        if (zoomContainer == null) {
            return;
        }
        int childCount = zoomContainer.getChildCount();
        Button button;
        // Reuses the tag-0 view, so repeated presses move one popup instead of adding more.
        if (childCount > 0) {
            button = null;
            for (int i = 0; i < childCount; i++) {
                View childAt = zoomContainer.getChildAt(i);
                Object tag = childAt.getTag();
                if (tag != null && ((Integer) tag).intValue() == 0) {
                    button = (Button) childAt;
                    button.setVisibility(0);
                }
            }
        } else {
            button = null;
        }
        if (button == null) {
            button = new Button(context);
            button.setTag(Integer.valueOf(0));
        }
        // A missing popup drawable leaves any new button unattached and draws nothing.
        if (popup == null) {
            return;
        }
        button.setBackgroundDrawable(popup);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        int intrinsicWidth = popup.getIntrinsicWidth();
        int intrinsicHeight = popup.getIntrinsicHeight();
        int popupWidth = (int) (intrinsicWidth * curKeyPad.getScaleRate());
        int popupHeight = (int) (intrinsicHeight * curKeyPad.getScaleRate());
        // Puts the popup 80% of its height above the key top, for example 500 − 160 − 50 = 290 for
        // height 200 and a 50 px bar.
        int popupTop = keyTop - (int) (popupHeight * 0.8) - m_iStatusBarHeight;
        int popupLeft;
        // Left-edge keys align left, right-edge keys align right, and the rest center: center 300
        // and width 120 give left 240.
        if (column == 0) {
            popupLeft = key.keyLeft;
        } else if (column == 10) {
            popupLeft = key.keyRight - popupWidth;
        } else {
            popupLeft = keyCenter - popupWidth / 2;
        }
        // The number keypad puts its popup right over the key and draws no separate image view.
        if (curKeyPad.keypadType == 4) {
            int left = key.keyLeft;
            int top = keyTop - m_iStatusBarHeight;
            params.width = popupWidth;
            params.height = popupHeight;
            params.setMargins(left, top, 0, 0);
            if (childCount == 0) {
                zoomContainer.addView(button, params);
                return;
            }
            button.setLayoutParams(params);
            return;
        }
        params.width = popupWidth;
        params.height = popupHeight;
        params.setMargins(popupLeft, popupTop, 0, 0);
        if (childCount == 0) {
            zoomContainer.addView(button, params);
        } else {
            button.setLayoutParams(params);
        }
        int imageChildCount = zoomContainer.getChildCount();
        Button imageButton;
        if (imageChildCount > 0) {
            imageButton = null;
            for (int i = 0; i < imageChildCount; i++) {
                View childAt = zoomContainer.getChildAt(i);
                Object tag = childAt.getTag();
                if (tag != null && ((Integer) tag).intValue() == 1) {
                    imageButton = (Button) childAt;
                    imageButton.setVisibility(0);
                }
            }
        } else {
            imageButton = null;
        }
        if (imageButton == null) {
            imageButton = new Button(context);
            imageButton.setTag(Integer.valueOf(1));
        }
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(-2, -2);
        Drawable keyImage = resources.getDrawable(imageId);
        imageButton.setBackgroundDrawable(keyImage);
        // The key image is drawn at 1.5 × its size and then scaled by the keypad.
        int enlargedWidth = (int) (keyImage.getIntrinsicWidth() * 1.5);
        int keyImageHeight = keyImage.getIntrinsicHeight();
        int imageWidth = (int) (enlargedWidth * curKeyPad.getScaleRate());
        int imageHeight = (int) ((int) (keyImageHeight * 1.5) * curKeyPad.getScaleRate());
        imageParams.width = imageWidth;
        imageParams.height = imageHeight;
        double widthRatio;
        double rightOffsetRatio;
        double topRatio;
        // Landscape and portrait use different fractions to place the image within the popup
        // shape.
        if (context.getResources().getConfiguration().orientation == 2) {
            widthRatio = 0.7;
            rightOffsetRatio = 0.3;
            topRatio = 1.1;
        } else {
            widthRatio = 0.65;
            rightOffsetRatio = 0.38;
            topRatio = 1.5;
        }
        int leftOffset;
        // Edge shapes center the image in only part of the width; the right shape is also shifted
        // right by a fraction of the width.
        if (popup != m_dLeftQuertyPopup && popup != m_dRightQuertyPopup) {
            leftOffset = (popupWidth - imageWidth) / 2;
        } else {
            leftOffset = (int) (popupWidth * widthRatio - imageWidth) / 2;
        }
        // Uses width values for the vertical offset too, scaled by the orientation's top ratio.
        int topOffset = (popupWidth - imageWidth) / 2;
        imageParams.setMargins(popup == m_dRightQuertyPopup
                ? popupLeft + leftOffset + (int) (popupWidth * rightOffsetRatio) : popupLeft + leftOffset,
                popupTop + (int) (topOffset * topRatio), 0, 0);
        // A count of exactly 1 means only the popup is in the container, so the image view is
        // added; otherwise the existing one is moved.
        if (imageChildCount == 1) {
            zoomContainer.addView(imageButton, imageParams);
            return;
        }
        imageButton.setLayoutParams(imageParams);
    }

    /**
     * Scrolls to the right end (FOCUS_RIGHT) so the newest character stays visible.
     */
    final void setScroll() {
        keyscrollView.fullScroll(66);
    }

    /**
     * Syncs the UI with the count: when empty, shows the grey hint and hides the clear button;
     * otherwise clears the hint and shows the button. The space key state is refreshed unless the
     * count has gone past maxLength.
     */
    public void FetchComplete() {
        if (transKeyViewData.inputLength == 0) {
            if (editText != null) {
                if (transKeyViewData.hintTextSize > 0) {
                    editText.setTextSize(2, transKeyViewData.hintTextSize);
                }
                editText.setHintTextColor(-7829368);
                editText.setHint(transKeyViewData.hint);
            }
            if (m_btnClearAll != null && m_useClearButton) {
                m_btnClearAll.setVisibility(4);
            }
        } else {
            if (editText != null) {
                editText.setHint("");
            }
            if (m_btnClearAll != null && m_useClearButton) {
                m_btnClearAll.setVisibility(0);
            }
        }
        if (transKeyViewData.maxLength < transKeyViewData.inputLength) {
            return;
        }
        setSpaceKeyClickable();
    }

    /**
     * SoundPool with up to 5 streams on STREAM_MUSIC; soundid stays 0 when the sound resource is
     * absent.
     */
    private void loadSound(Context context) {
        sound_pool = new SoundPool(5, 3, 0);
        int identifier = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), context.getPackageName());
        if (identifier != 0) {
            soundid = sound_pool.load(context, identifier, 1);
        }
    }

    /**
     * Needed before any result can be delivered; onClick, handleClose and handleCancel do nothing
     * while it is null.
     */
    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.listener = listener;
    }

    /**
     * Loads the popup drawables and the zoom container. It runs before each keypad is shown, so
     * orientation changes pick up new resources. The middle shape falls back to a second name when
     * the first is absent.
     */
    private void getPopupRes() {
        String packageName = context.getPackageName();
        m_containerZoom = (RelativeLayout) findViewById(resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName));
        int numberId = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName);
        m_dNumberPopup = resources.getDrawable(numberId);
        // In portrait with a non-zero height scale, the number popup is rescaled vertically.
        if (resources.getConfiguration().orientation != 2 && TransKeyActivity.numberKeyHeightScale != 0.0F) {
            m_dNumberPopup = resize(m_dNumberPopup);
        }
        int leftId = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName);
        m_dLeftQuertyPopup = resources.getDrawable(leftId);
        int midId = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName);
        int midOrFallbackId = midId == 0
                ? resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName) : midId;
        m_dMidQuertyPopup = resources.getDrawable(midOrFallbackId);
        int rightId = resources.getIdentifier(TextDecoder.decode(""),
                StringDecoder.decode(""), packageName);
        m_dRightQuertyPopup = resources.getDrawable(rightId);
    }

    /**
     * Redraws the preview from a saved image name; a null name leaves the preview as it is.
     */
    public void reloadLastInput(String m_lastImageStr) {
        if (m_lastImageStr == null) {
            return;
        }
        this.m_lastImageStr = m_lastImageStr;
        int identifier = resources.getIdentifier(new StringBuilder().insert(0, m_CustomNaviLastInputImage_Prefix)
                .append(this.m_lastImageStr).toString(), StringDecoder.decode(""), context.getPackageName());
        if (this.m_lastImageStr != null) {
            Drawable drawable = resources.getDrawable(identifier);
            m_lastInputView.setImageDrawable(drawable);
        }
    }

    /**
     * Sends the Intent through listener.done. A non-empty message, such as an encryption failure,
     * adds a 0 code extra and the message before the data extras.
     */
    private void handleClose(String message) {
        if (listener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("", 0);
                intent.putExtra("", message);
            }
            setIntentData(intent);
            listener.done(intent);
        }
    }

    /**
     * Must be set before the first popup, because getStatusBarHeight reads this window.
     */
    public void setWindow(Window kWindow) {
        this.kWindow = kWindow;
    }

    /**
     * Sets the info text when the layout has that view; otherwise nothing happens.
     */
    public void setInfoMessage(String message) {
        String packageName = context.getPackageName();
        TextView view = (TextView) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        if (view != null) {
            view.setText(message);
        }
    }

    /**
     * Called on key touch: measures the status bar once, hides the old popup, then shows a new one
     * for the key unless the input is full.
     */
    @Override
    public void onDrawPopup(KeyView key) {
        getStatusBarHeight();
        TouchZoomUp();
        if (key == null) {
            return;
        }
        if (transKeyViewData.maxLength <= transKeyViewData.inputLength) {
            return;
        }
        int keyCode = key.keyCode;
        String imageName = ITranskeyCommon.getKeyImageName(curKeyPad.keypadType, keyCode);
        TouchZoomDown(resources.getIdentifier(imageName, TextDecoder.decode(""),
                getContext().getPackageName()), key);
    }

    /**
     * Builds filler of the requested length where each character is a lowercase letter or a digit
     * with equal chance; a zero or negative length gives an empty string.
     */
    private String getRandomString(int length) {
        Random random = new Random();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < length; i++) {
            if (random.nextBoolean()) {
                buffer.append((char) (random.nextInt(26) + 97));
            } else {
                buffer.append(random.nextInt(10));
            }
        }
        return buffer.toString();
    }

    /**
     * Disables the space key when a letter keypad is full and enables it otherwise; type 4 is
     * never disabled here.
     */
    private void setSpaceKeyClickable() {
        if (curKeyPad != null && transKeyViewData != null) {
            if (curKeyPad.keypadType != 4 && transKeyViewData.maxLength == transKeyViewData.inputLength) {
                KeyView spaceKey = curKeyPad.getSpaceKey();
                if (spaceKey != null) {
                    spaceKey.setClickable(false);
                    return;
                }
            } else {
                KeyView spaceKey = curKeyPad.getSpaceKey();
                if (spaceKey != null) {
                    spaceKey.setClickable(true);
                }
            }
        }
    }

    /**
     * Device id from ITranskeyCommon, added with a MAC when appIntegrity is 1.
     */
    public String GetUniqueID() {
        return ITranskeyCommon.getCommonString(context);
    }

    /**
     * Removes the first cursor and the child right after it, which is the spacer when the thin
     * cursor is in use. Returns whether a cursor was found.
     */
    private boolean removeCursorView(LinearLayout layout) {
        int childCount = layout.getChildCount();
        int i = 0;
        while (i < childCount) {
            View childAt = layout.getChildAt(i);
            i++;
            View next = layout.getChildAt(i);
            if (childAt instanceof CursorView) {
                layout.removeView(childAt);
                if (next != null) {
                    layout.removeView(next);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Shows a newly typed key in image input types. The previous character is masked first, the
     * new key image (or the mask for type 3) is appended, the preview is updated, and the new
     * image is then masked at once or after the timer.
     */
    private void addImage(KeyView key) {
        // Masks the previous character before the new one is added, so at most the newest key is
        // readable.
        ReplaceLastCharToAsterisk();
        int keyCode = key.keyCode;
        String imageName = ITranskeyCommon.getKeyImageName(curKeyPad.keypadType, keyCode);
        int identifier = resources.getIdentifier(imageName, TextDecoder.decode(""),
                getContext().getPackageName());
        Drawable drawable = resources.getDrawable(identifier);
        // Type 3 never shows a real key image, even briefly.
        if (transKeyViewData.inputType == 3) {
            int passwordId = resources.getIdentifier(KEY_PRE_STRING_INPUT_PASSWORD, StringDecoder.decode(""),
                    getContext().getPackageName());
            drawable = resources.getDrawable(passwordId);
        }
        if (transKeyViewData.showCursor) {
            removeCursorView(imageKeyContainer);
        }
        ImageView view = new TransKeyCtrl.PasswordImageView(this, getContext());
        if (Build.VERSION.SDK_INT <= 3) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = 7;
            view.setLayoutParams(params);
        }
        if (transKeyViewData.editCharReduceRate > 0) {
            int width = (int) (drawable.getIntrinsicWidth() * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                    * curKeyPad.getScaleRate());
            int height = (int) (drawable.getIntrinsicHeight() * (100 - transKeyViewData.editCharReduceRate) / 100.0F
                    * curKeyPad.getScaleRate());
            view.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }
        view.setImageDrawable(drawable);
        imageKeyContainer.addView(view);
        m_lastImageStr = imageName;
        if (m_lastInputView != null) {
            Drawable lastDrawable = null;
            int lastId = resources.getIdentifier(new StringBuilder().insert(0, m_CustomNaviLastInputImage_Prefix)
                    .append(imageName).toString(), TextDecoder.decode(""),
                    getContext().getPackageName());
            // The preview is set only when the prefixed drawable exists, so a missing custom image
            // keeps the old preview.
            if (lastId != 0) {
                lastDrawable = resources.getDrawable(lastId);
            }
            if (lastDrawable != null) {
                m_lastInputView.setImageDrawable(lastDrawable);
            }
        }
        // With immediate masking the key image is replaced at once; type 4 posts no timer, so its
        // newest key stays until the next press.
        if (transKeyViewData.maskImmediately) {
            ReplaceLastCharToAsterisk();
        } else {
            handler.removeCallbacks(threadTask);
            if (transKeyViewData.inputType != 4) {
                handler.postDelayed(threadTask, m_hideTimerDelay * 1000);
            }
        }
        resumeCursor();
    }

    /**
     * Reports whether the row holds a CursorView; a null layout counts as having none.
     */
    private boolean existCursorView(LinearLayout layout) {
        if (layout == null) {
            return false;
        }
        int childCount = layout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (layout.getChildAt(i) instanceof CursorView) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the view's system click sound when the custom sample is disabled, so only one of the
     * two sound paths plays.
     */
    private void playBtnEffectOnlyInternalSound(KeyView key) {
        if (!transKeyViewData.playSound) {
            DebugLog.debug("", StringDecoder.decode(""));
            key.playSoundEffect(0);
        }
    }

    /**
     * Ends the session from outside: true tries done and false tries cancel, and both show the
     * minimum-length dialog while input is too short.
     */
    public void finishTransKey(boolean complete) {
        if (complete) {
            if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
                showMinMessageDialog();
            } else {
                handleClose(null);
            }
        } else if (transKeyViewData.minLength > 0 && transKeyViewData.inputLength < transKeyViewData.minLength) {
            showMinMessageDialog();
        } else {
            handleCancel(null);
        }
        FetchComplete();
    }

    /**
     * Stores the customer prefix plus a decoded separator; null or empty clears the prefix, so
     * preview lookups use plain image names.
     */
    public void setCustumNaviImagePrefix(String customPrefix) {
        if (customPrefix != null && customPrefix.length() != 0) {
            m_CustomNaviLastInputImage_Prefix = new StringBuilder().insert(0, customPrefix)
                    .append(TextDecoder.decode("")).toString();
            return;
        }
        m_CustomNaviLastInputImage_Prefix = "";
    }

    /**
     * Scales only the bitmap height, for example 100 px × 1.2 = 120 px, and keeps the width; the
     * drawable must be a BitmapDrawable.
     */
    private Drawable resize(Drawable drawable) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                Math.round(bitmap.getHeight() * TransKeyActivity.numberKeyHeightScale), false);
        return new BitmapDrawable(getResources(), scaled);
    }

    /**
     * Sets the notice text when the layout has that view; otherwise nothing happens.
     */
    public void setNoticeMessage(String message) {
        String packageName = context.getPackageName();
        TextView view = (TextView) findViewById(resources.getIdentifier(StringDecoder.decode(""),
                TextDecoder.decode(""), packageName));
        if (view != null) {
            view.setText(message);
        }
    }

    private char createDummy(int keyCode) {
        int nextInt;
        try {
            nextInt = SecureRandom.getInstance(TextDecoder.decode(""))
                    .nextInt(93);
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
            return '\0';
        }
        return (char) (nextInt + 33);
    }

    /**
     * Adds a cursor only when cursors are enabled; callers remove the old one first so there is
     * never more than one.
     */
    public void resumeCursor() {
        if (transKeyViewData.showCursor) {
            addCursorView(imageKeyContainer);
        }
    }

    /**
     * Hides every child of the zoom container instead of removing it, so TouchZoomDown can reuse
     * the views by tag.
     */
    public void TouchZoomUp() {
        RelativeLayout zoomContainer = this.m_containerZoom;
        if (zoomContainer == null) {
            return;
        }
        int childCount = zoomContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            zoomContainer.getChildAt(i).setVisibility(4);
        }
    }

    /**
     * Number of encrypted blocks stored, which is the count of characters entered.
     */
    public int getInputLength() {
        return transKeyViewData.inputLength;
    }

    // masks the last shown character when the hide delay ends
    static class HideTimerTask implements Runnable {
        /**
         * Holds the view whose newest character is masked when the posted delay ends.
         */
        private final TransKeyView owner;

        HideTimerTask(TransKeyView owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            owner.ReplaceLastCharToAsterisk();
        }
    }
}
