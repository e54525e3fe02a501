/*
 * Builds an on-screen keypad whose character keys come from fixed code tables, mixes in blank
 * dummy keys at random or saved positions, and lays them out in four key rows plus a bottom
 * function row from an inflated layout. Every constructor ends in initKeypad, which fills
 * keyBuffer for the keypad type, lets initReArrange insert the dummy spaces, inflates the layout
 * and calls createKeyboardLayOut. That method calls DetectResolution for scaleRate and margins
 * before it sizes any KeyView from its drawable. Character keys are registered by screen position
 * through KeyInfoAddList, so onInterceptTouchEvent can hit-test raw coordinates, draw a popup and
 * report the released key to the IKeypadActionListener. Function keys report through onClick, and
 * reArrangeKey later moves the dummy keys to new slots and rebuilds the position map.
 */
package com.quarira.transkey;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.log.DebugLog;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class KeypadView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    public static final String LABEL_ACCEPT = "";
    public static final String LABEL_CANCEL = "";
    /**
     * The TYPE_ values are what keypadType holds: the code treats 4 as the number keypad (four
     * columns, three key rows), 5 to 8 as the eleven-column text keypads and 9 as the symbol
     * keypad.
     */
    public static final int TYPE_DIGIT = 2;
    public static final int TYPE_SPECIAL = 3;
    public static final String LABEL_DELETE = "";
    /**
     * The CODE_ values match the key codes the layout code tests: -9 marks dummy and disabled
     * keys, -5 the key kept as completeButton, -8 the long-clickable key, -10 a key skipped on
     * some devices and -4 the key getSpaceKey looks for.
     */
    public static final int CODE_ENTER = -6;
    public static final int TYPE_SYMBOL = 9;
    public static final String LABEL_HIDE = "";
    /**
     * Index into keyNamePrefixes for the image names of function keys in row 3 and in the bottom
     * row of text and symbol keypads.
     */
    static int functionPrefixIndex = 5;
    public static final int TYPE_QWERTY_SHIFT = 6;
    public static final int TYPE_UPPER = 1;
    public static final String LABEL_LEFT = "";
    public static final int TYPE_QWERTY_ALT = 7;
    private static final String LOG_TAG = "";
    /**
     * Index into keyNamePrefixes for symbol keys outside positions 10 to 20.
     */
    static int symbolPrefixIndex = 3;
    public static final String LABEL_OK = "";
    public static final int TYPE_LOWER = 0;
    public static final String LABEL_QUIT = "";
    public static final int CODE_CLOSE = -10;
    public static final int CODE_DUMMY = -9;
    public static final int TYPE_QWERTY = 5;
    public static final String LABEL_SPACE = "";
    public static final int CODE_CLEAR = -8;
    public static final String LABEL_SCREEN = "";
    /**
     * Index into keyNamePrefixes for lower-case letters; as an uninitialised static int it is 0,
     * so it selects the first prefix.
     */
    static int lowerPrefixIndex;
    public static final String LABEL_VERSION = "";
    public static final int CODE_EXTRA = -7;
    /**
     * The two device guards in createKeyboardLayOut and SetCompleteButton only fire when this is 0
     * or 1, so with the value 2 neither notice is shown and the layout always proceeds past them.
     */
    protected static int galaxyTabType = 2;
    public static final String LABEL_YES = "";
    /**
     * Index into keyNamePrefixes for digits on non-number keypads and for keys at positions 10 to
     * 20 that are neither letters nor digits.
     */
    static int digitPrefixIndex = 2;
    public static final String LABEL_ZERO = "";
    public static final int CODE_BACKSPACE = -3;
    public static final String LABEL_ALL = "";
    public static final String LABEL_ALPHA = "";
    public static final int INPUT_UPPER = 1;
    public static final int INPUT_LOWER = 0;
    /**
     * Drawable name used for dummy keys and for disabled characters; setKeyImage compares its
     * prefix against this name to decide that a key gets the plain state-list treatment.
     */
    static String keyDrawableName = "";
    public static final int TYPE_NUMBER = 4;
    public static final int INPUT_NUMBER = 4;
    public static final String LABEL_DONE = "";
    public static final int CODE_SHIFT = -1;
    public static final String LABEL_FIELD = "";
    public static final String LABEL_FONT = "";
    public static final int GALAXY_TAB_NONE = 0;
    public static final int GALAXY_TAB_10_1 = 1;
    public static final int ORIENTATION_LANDSCAPE = 1;
    public static final int INPUT_SPECIAL = 3;
    public static final String LABEL_KEY = "";
    public static final int TOUCH_MODE_CLICK = 1;
    public static final int CODE_SPACE = -4;
    /**
     * Index into keyNamePrefixes for upper-case letters, whose names end in the letter's offset
     * from 'A'.
     */
    static int nDigitPrefixIndex = 1;
    public static final int GALAXY_TAB_7_0 = 2;
    public static final String LABEL_PRESSED = "";
    public static final int NUMBER_KEYPAD_ROWS = 4;
    public static final int CODE_COMPLETE = -5;
    public static final int ORIENTATION_PORTRAIT = 0;
    /**
     * Index into keyNamePrefixes for digits on the number keypad, also used by DetectResolution to
     * find the reference key image.
     */
    static int numberPrefixIndex = 4;
    public static final int TYPE_QWERTY_ALT_SHIFT = 8;
    /**
     * Index into keyNamePrefixes for the function keys of the number keypad's bottom row.
     */
    static int specialPrefixIndex = 6;
    /**
     * Drawable name for dummy keys on the number keypad, the counterpart of keyDrawableName.
     */
    static String numberKeyPrefix = "";
    private static final String KEY_TAG = "";
    public static final int CODE_SYMBOL = -2;
    public static final String LABEL_INPUT = "";
    public static final int TOUCH_MODE_TOUCH = 0;

    /**
     * Resource names of the five row containers in the inflated layout: entries 0 to 3 are the key
     * rows and entry 4 is the bottom function row, each looked up with getIdentifier and
     * findViewById.
     */
    static final String[] layoutIds = {StringDecoder.decode(""), StringCodec.decode(""),
            StringDecoder.decode(""), StringCodec.decode(""), StringDecoder.decode("")};

    /**
     * Per-type key tables: initKeypad casts each entry to a char into keyBuffer, and
     * createKeyboardLayOut passes each char through TransKeyCipher.DEC_WORD to get the character
     * it classifies and displays.
     */
    public static int[] numberKeyCodes = {};
    public static int[] textKeyCodes = {};
    public static int[] symbolKeyCodes = {};
    public static int[] alphaKeyCodes = {};
    public static int[] dummyKeyCodes = {};
    public static int[] extraKeyCodes = {};

    /**
     * Seven image-name prefixes, selected through the static prefix index fields and completed
     * with a letter offset, key position or layout image index.
     */
    static String[] keyNamePrefixes = {StringCodec.decode(""), StringDecoder.decode(""), StringCodec.decode(""),
            StringDecoder.decode(""), StringCodec.decode(""), StringDecoder.decode(""),
            StringCodec.decode("")};

    /**
     * Lengths taken once, when the class is initialised, so later reassignments of these public
     * arrays are not reflected here.
     */
    static int[] keyCounts = {KeypadView.textKeyCodes.length, KeypadView.symbolKeyCodes.length,
            KeypadView.alphaKeyCodes.length, KeypadView.dummyKeyCodes.length, KeypadView.extraKeyCodes.length};

    // Function key rows: each entry is {image index, key code}
    private static final int[][] textKeyLayout = {};
    /**
     * Same {image index, key code} shape as textKeyLayout; createKeyboardLayOut picks one table by
     * keypad type and orientation and walks it for the bottom row.
     */
    static final int[][] symbolKeyLayout = {};
    static final int[][] numberKeyLayout = {};
    static final int[][] landscapeTextKeyLayout = {};
    static final int[][] landscapeSymbolKeyLayout = {};
    static final int[][] landscapeNumberKeyLayout = new int[0][];

    /**
     * Created lazily and re-detected on each DetectResolution call; createKeyboardLayOut and
     * KeyInfoAddList read its deviceType, deviceClass, scaleEnabled and useExtraMargin.
     */
    protected ScreenInfo screenInfo;
    /**
     * Set only when a portrait bottom-row key has code -5; setCompleteBtnHide dereferences it, so
     * it needs a portrait layout to have been built first.
     */
    protected KeyView completeButton;
    LayoutInflater layoutInflater;
    String packageName;
    private int pressedDrawableId;
    /**
     * Key under the finger at ACTION_DOWN; when trackPressedKey is on, ACTION_UP reports this key
     * instead of the one under the release point.
     */
    protected KeyView pressedKey;
    /**
     * Maps a column count n (1 to columns) to the pixel edge of n scaled keys plus the n-1 gaps
     * between them; snapToGrid rounds widths to these edges.
     */
    protected Map<Integer, Integer> keyPositions;
    private int normalKeyDrawableId;
    private int defaultDrawableId;
    private int specialKeyDrawableId;
    /**
     * Selects code table, layout table, column count and saved-position list throughout the class.
     */
    public int keypadType;
    Resources resources;
    private int normalPressedDrawableId;
    IKeypadActionListener keypadActionListener;
    View inflatedView;
    /**
     * Key views in creation order: character and dummy keys row by row, then the bottom-row keys;
     * entries that are already set are reused on a later build rather than recreated.
     */
    protected KeyView[] keyViews = new KeyView[100];
    /**
     * Snapshot taken in reArrangeKey so keyViews can be rewritten in place from the old order.
     */
    protected KeyView[] keyViewsCopy = new KeyView[100];
    /**
     * Four key rows at indexes 0 to 3 and the bottom function row at index 4.
     */
    protected LinearLayout[] rowLayouts = new LinearLayout[5];
    /**
     * Next free slot in keyViews during a build; initKeypad resets it to 0.
     */
    protected int keyViewCount = 0;
    /**
     * Intrinsic image size per key, advanced in step with rectCount; a null entry is what triggers
     * setKeyImage for function and dummy keys.
     */
    protected Rect[] keyImageRects = new Rect[100];
    protected int rectCount = 0;
    /**
     * keyChars and keyNames are filled in parallel, indexed by keyInfoCount, for character keys
     * only, so reArrangeKey can re-register them in the same order.
     */
    protected char[] keyChars = new char[50];
    protected String[] keyNames = new String[50];
    protected int keyInfoCount = 0;
    /**
     * Sorted destination slots chosen for dummy keys in reArrangeKey.
     */
    protected ArrayList<Integer> randomSlots = new ArrayList<>();
    /**
     * Positions among the first 43 keyViews whose key code is -9, filled by collectEmptyKeys.
     */
    protected ArrayList<Integer> dummyPositions = new ArrayList<>();
    /**
     * Registered character keys keyed by their decoded character code; GetCurrentKeyInfo scans it
     * for hit-testing.
     */
    protected Map<Integer, Object> keyInfoMap = new HashMap<>();
    /**
     * keyWidth and keyHeight are computed once, from the first character key's image, by
     * KeyInfoAddList and then shared by every key position.
     */
    protected int keyWidth = 0;
    protected int keyHeight = 0;
    /**
     * Scaled width of the function key at the start of row 3; KeyInfoAddList shifts row-3 columns
     * one further when it exceeds 1.5 key widths.
     */
    protected int spaceWidth = 0;
    protected int touchX = 0;
    protected int touchY = 0;
    /**
     * Code of the last key the popup was drawn for, so a move within the same key does not redraw
     * it; 0 means no key.
     */
    protected int lastKeyIndex = 0;
    protected int currentKeyIndex = 0;
    /**
     * When true, initReArrange ignores any saved dummy positions and randomizes; it is cleared
     * after one use.
     */
    boolean skipReArrange = false;
    boolean hasPressedState = false;
    /**
     * Height multipliers from TransKeyActivity for text and number keys; 0 means the drawables
     * keep their own height.
     */
    private float normalScale = 0.0F;
    private float numberScale = 0.0F;
    /**
     * When true, each dummy key gets its own image name with a running letterIndex suffix instead
     * of one shared name.
     */
    private boolean useIndexedNames = false;
    /**
     * When true, move events are not processed and the release reports the key pressed at
     * ACTION_DOWN.
     */
    private boolean trackPressedKey = false;
    private int letterIndex = 0;
    /**
     * Bottom margin for row 3, clamped in createKeyboardLayOut to at most 50 and at least -5; the
     * clamp overwrites the field itself.
     */
    private int extraMargin = 0;
    /**
     * Added to each key row's top margin and, per row, to the registered key tops when the screen
     * uses the extra margin.
     */
    private int extraTopMargin = 0;
    /**
     * Added to the top margin of row 0's character keys and to every registered key top.
     */
    private int baseTopMargin = 0;
    private boolean accessibilityMode = false;
    private boolean secureMode = false;
    boolean bypassStateEnabled = false;
    boolean soundEnabled = false;
    /**
     * 0 routes character keys through the touch listener and intercept logic; 1 uses click
     * listeners and skips the intercept handling.
     */
    int touchMode = 0;
    /**
     * The key sequence for the current layout, in which each space stands for a dummy key
     * position.
     */
    protected StringBuffer keyBuffer = new StringBuffer(50);
    /**
     * Copy of keyBuffer taken before dummy spaces are inserted.
     */
    StringBuffer copyBuffer = new StringBuffer(50);
    /**
     * Number of dummy spaces the unconstrained insert loops add; the row-based branches insert a
     * fixed count instead.
     */
    int dummyCount = 4;
    int screenWidth = 0;
    int screenHeight = 0;
    float densityValue = 0.0F;
    float density = 1.0F;
    /**
     * Added to every registered key top in KeyInfoAddList.
     */
    int statusBarOffset = 0;
    /**
     * verticalMargin, horizontalMargin, numberMargin and keyMargin all end up equal to the scaled
     * gap DetectResolution computes; leftMargin is the centring offset.
     */
    int verticalMargin = 0;
    int leftMargin = 0;
    int horizontalMargin = 0;
    int numberMargin = 0;
    int keyMargin = 0;
    /**
     * Base side margin, in unscaled units, that DetectResolution multiplies by density; a negative
     * value falls back to 4.
     */
    int verticalOffset = 0;
    /**
     * When positive, bottom-row layout entries with image index 11 use image 12 instead.
     */
    int extraRows = 0;
    boolean randomMode = false;
    boolean shortDescription = false;
    boolean landscape = false;
    /**
     * Selects one of seven image-name suffixes for certain bottom-row keys; 0 or any value above 7
     * adds none.
     */
    int language = 0;
    /**
     * When true, pressed-state backgrounds and the popup are left out.
     */
    boolean noBackground = false;
    /**
     * Characters disabled on the symbol keypad, copied from TransKeyActivity on each build.
     */
    private String disableChars = "";
    /**
     * Disabled-key counts per row band of key positions: up to 8, 9 to 18, 19 to 27 and 28 to 31.
     */
    private int[] disabledKeyCount = new int[4];
    private boolean extraOption = false;
    /**
     * Every constructor assigns these gap and column constants the same values; DetectResolution
     * picks among the same numbers as literals.
     */
    private final int textColumns;
    private final int numberColumns;
    private final int tabletNumberGap;
    private final int tabletNumberScaledGap;
    private final int numberGap;
    private final int numberUnscaledGap;
    private final int defaultSideMargin;
    private final int tabletTextGap;
    private final int tabletTextScaledGap;
    private final int textScaledGap;
    private final int textGap;
    /**
     * Ratio from image pixels to on-screen pixels, set by DetectResolution; 0 until then, so no
     * key can be sized before it runs.
     */
    private float scaleRate;
    /**
     * Both contexts are set to the constructor's context; saved dummy positions are read through
     * appContext and written through viewContext.
     */
    Context viewContext;
    Context appContext;

    /**
     * Stores extraMargin as given and derives the side margin base as offset + 2, then builds the
     * keypad with no disabled keys.
     */
    public KeypadView(Context context, int type, int dummyCount, int extraRows, boolean randomMode, int extraMargin,
            int topSpace, int baseTopMargin, boolean bypassState, boolean soundEnabled, int touchMode, int offset,
            boolean accessibilityMode, boolean secureMode, boolean shortDescription, int language,
            boolean skipReArrange, boolean landscape, boolean hasPressedState, boolean noBackground) {
        super(context);
        textColumns = 11;
        numberColumns = 4;
        tabletNumberGap = 3;
        tabletNumberScaledGap = 4;
        numberGap = 7;
        numberUnscaledGap = 4;
        defaultSideMargin = 4;
        tabletTextGap = 12;
        tabletTextScaledGap = 4;
        textScaledGap = 3;
        textGap = 4;
        scaleRate = 0.0F;
        keyBuffer = new StringBuffer(50);
        viewContext = context;
        appContext = context;
        this.landscape = landscape;
        this.extraMargin = extraMargin;
        bypassStateEnabled = bypassState;
        this.baseTopMargin = baseTopMargin;
        // The +2 shifts the side margin base: offset 4 gives 6, which DetectResolution multiplies
        // by density for the first width estimate.
        verticalOffset = offset + 2;
        this.accessibilityMode = accessibilityMode;
        this.secureMode = secureMode;
        this.language = language;
        this.shortDescription = shortDescription;
        this.skipReArrange = skipReArrange;
        this.hasPressedState = hasPressedState;
        this.noBackground = noBackground;
        // initKeypad reads landscape, language, noBackground and the other fields during layout,
        // so it must run after they are all set.
        initKeypad(type, dummyCount, null, extraRows, randomMode, soundEnabled, touchMode);
    }

    /**
     * Takes no margin or offset arguments: extraMargin starts from its default 0 and
     * verticalOffset from 0, and bypassStateEnabled stays false.
     */
    public KeypadView(Context context, int type, int dummyCount, int extraRows, boolean randomMode,
            boolean soundEnabled, int touchMode, int extraTopMargin, int baseTopMargin, boolean accessibilityMode,
            boolean secureMode, int language, boolean shortDescription, boolean skipReArrange, boolean landscape,
            boolean hasPressedState, boolean noBackground) {
        super(context);
        textColumns = 11;
        numberColumns = 4;
        tabletNumberGap = 3;
        tabletNumberScaledGap = 4;
        numberGap = 7;
        numberUnscaledGap = 4;
        defaultSideMargin = 4;
        tabletTextGap = 12;
        tabletTextScaledGap = 4;
        textScaledGap = 3;
        textGap = 4;
        scaleRate = 0.0F;
        // 0 - 5 gives -5, which the row-3 code accepts as a negative bottom margin, so row 3
        // overlaps the bottom row by 5 pixels when the extra margin is in use.
        this.extraMargin -= 5;
        // 0 + 2 gives a side margin base of 2.
        verticalOffset += 2;
        this.extraTopMargin = extraTopMargin;
        this.baseTopMargin = baseTopMargin;
        this.accessibilityMode = accessibilityMode;
        this.secureMode = secureMode;
        this.language = language;
        this.shortDescription = shortDescription;
        this.skipReArrange = skipReArrange;
        viewContext = context;
        this.landscape = landscape;
        this.hasPressedState = hasPressedState;
        this.noBackground = noBackground;
        appContext = context;
        initKeypad(type, dummyCount, null, extraRows, randomMode, soundEnabled, touchMode);
    }

    /**
     * Like the first constructor but subtracts 5 from the margin and replays the disabledKeys
     * spacing onto the key buffer.
     */
    public KeypadView(Context context, int type, int dummyCount, StringBuffer disabledKeys, int extraRows,
            boolean randomMode, int margin, int baseTopMargin, int topSpace, boolean bypassState,
            boolean soundEnabled, int touchMode, int offset, boolean accessibilityMode, boolean secureMode,
            int language, boolean shortDescription, boolean skipReArrange, boolean landscape,
            boolean hasPressedState, boolean noBackground) {
        super(context);
        textColumns = 11;
        numberColumns = 4;
        tabletNumberGap = 3;
        tabletNumberScaledGap = 4;
        numberGap = 7;
        numberUnscaledGap = 4;
        defaultSideMargin = 4;
        tabletTextGap = 12;
        tabletTextScaledGap = 4;
        textScaledGap = 3;
        textGap = 4;
        scaleRate = 0.0F;
        keyBuffer = new StringBuffer(50);
        viewContext = context;
        appContext = context;
        this.landscape = landscape;
        // For example margin 60 gives 55, later clamped to 50; margin 0 gives -5, the lowest value
        // row 3 accepts.
        extraMargin = margin - 5;
        bypassStateEnabled = bypassState;
        this.baseTopMargin = baseTopMargin;
        verticalOffset = offset + 2;
        this.accessibilityMode = accessibilityMode;
        this.secureMode = secureMode;
        this.language = language;
        this.shortDescription = shortDescription;
        this.skipReArrange = skipReArrange;
        this.hasPressedState = hasPressedState;
        this.noBackground = noBackground;
        initKeypad(type, dummyCount, disabledKeys, extraRows, randomMode, soundEnabled, touchMode);
    }

    /**
     * Like the second constructor, with extraMargin -5 and side margin base 2, plus the
     * disabledKeys spacing.
     */
    public KeypadView(Context context, int type, int dummyCount, StringBuffer disabledKeys, int extraRows,
            boolean randomMode, boolean soundEnabled, int touchMode, boolean accessibilityMode, boolean secureMode,
            int language, boolean shortDescription, boolean skipReArrange, boolean landscape,
            boolean hasPressedState, boolean noBackground) {
        super(context);
        textColumns = 11;
        numberColumns = 4;
        tabletNumberGap = 3;
        tabletNumberScaledGap = 4;
        numberGap = 7;
        numberUnscaledGap = 4;
        defaultSideMargin = 4;
        tabletTextGap = 12;
        tabletTextScaledGap = 4;
        textScaledGap = 3;
        textGap = 4;
        scaleRate = 0.0F;
        keyBuffer = new StringBuffer(50);
        viewContext = context;
        appContext = context;
        this.landscape = landscape;
        this.accessibilityMode = accessibilityMode;
        extraMargin -= 5;
        verticalOffset += 2;
        this.secureMode = secureMode;
        this.language = language;
        this.shortDescription = shortDescription;
        this.skipReArrange = skipReArrange;
        this.hasPressedState = hasPressedState;
        this.noBackground = noBackground;
        initKeypad(type, dummyCount, disabledKeys, extraRows, randomMode, soundEnabled, touchMode);
    }

    // Inserts dummy spaces at previously saved positions
    private void arrangeWithList(Context context, ArrayList<Integer> list) {
        keyBuffer.length();
        try {
            // If this algorithm lookup throws, the catch skips every insertion, so the buffer
            // keeps no dummy spaces.
            SecureRandom.getInstance(StringCodec.decode(""));
            int i = 0;
            switch (keypadType) {
                case 5:
                case 6:
                    // Text-keypad offsets are relative to row starts 0, 11, 22, 22 and 33,
                    // matching how arrangeRandom recorded them; for example [3, 5, 1, 7, 2]
                    // inserts at 3, 16, 23, 29 and 35 in that order, and each insert shifts every
                    // later character. The list must hold at least five entries.
                    keyBuffer.insert(0 + list.get(0).intValue(), ' ');
                    keyBuffer.insert(11 + list.get(1).intValue(), ' ');
                    keyBuffer.insert(list.get(2).intValue() + 22, ' ');
                    keyBuffer.insert(22 + list.get(3).intValue(), ' ');
                    keyBuffer.insert(33 + list.get(4).intValue(), ' ');
                    break;
                case 7:
                case 8:
                    keyBuffer.insert(0 + list.get(0).intValue(), ' ');
                    keyBuffer.insert(11 + list.get(1).intValue(), ' ');
                    keyBuffer.insert(list.get(2).intValue() + 22, ' ');
                    keyBuffer.insert(22 + list.get(3).intValue(), ' ');
                    keyBuffer.insert(33 + list.get(4).intValue(), ' ');
                    break;
                default:
                    // Other types saved absolute positions, so replaying them in recorded order
                    // rebuilds the same buffer as long as the base buffer is unchanged.
                    for (; i < list.size(); i++) {
                        keyBuffer.insert(list.get(i).intValue(), ' ');
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
        }
        // The symbol keypad gets a fixed tail after the dummy spaces, so no dummy can land inside
        // it.
        if (keypadType == 9) {
            keyBuffer.append(StringCodec.decode(""));
        }
    }

    // Inserts dummy spaces at random positions and saves them unless re-arrangement is on
    private void arrangeRandom(Context context) {
        int len = keyBuffer.length();
        // Target length; the default branch stops once dummyCount spaces have been added.
        int lenDummy = dummyCount + len;
        ArrayList<Integer> list = new ArrayList<>();
        try {
            SecureRandom secureRand = SecureRandom.getInstance(StringCodec.decode(""));
            switch (keypadType) {
                case 5:
                case 6: {
                    // Each text-keypad row gets one space, drawn from a row-relative range and
                    // offset by that row's start; only the row-relative value goes into the list,
                    // which arrangeWithList replays with the same offsets.
                    int index0 = secureRand.nextInt(11);
                    keyBuffer.insert(0 + index0, ' ');
                    list.add(index0);
                    int index1 = secureRand.nextInt(11);
                    keyBuffer.insert(11 + index1, ' ');
                    list.add(index1);
                    int index2 = secureRand.nextInt(10);
                    keyBuffer.insert(22 + index2, ' ');
                    list.add(index2);
                    int index3 = secureRand.nextInt(11);
                    keyBuffer.insert(22 + index3, ' ');
                    list.add(index3);
                    int index4 = secureRand.nextInt(8);
                    keyBuffer.insert(33 + index4, ' ');
                    list.add(index4);
                    break;
                }
                case 7:
                case 8: {
                    int index0 = secureRand.nextInt(11);
                    keyBuffer.insert(0 + index0, ' ');
                    list.add(index0);
                    int index1 = secureRand.nextInt(11);
                    keyBuffer.insert(11 + index1, ' ');
                    list.add(index1);
                    int index2 = secureRand.nextInt(10);
                    keyBuffer.insert(22 + index2, ' ');
                    list.add(index2);
                    int index3 = secureRand.nextInt(11);
                    keyBuffer.insert(22 + index3, ' ');
                    list.add(index3);
                    int index4 = secureRand.nextInt(8);
                    keyBuffer.insert(33 + index4, ' ');
                    list.add(index4);
                    break;
                }
                // For the symbol keypad the recorded values are likewise row-relative, offset by
                // 0, 0, 11, 22 and 22.
                case 9: {
                    int index0 = secureRand.nextInt(10);
                    keyBuffer.insert(0 + index0, ' ');
                    list.add(index0);
                    int index1 = secureRand.nextInt(10);
                    keyBuffer.insert(0 + index1, ' ');
                    list.add(index1);
                    int index2 = secureRand.nextInt(10);
                    keyBuffer.insert(11 + index2, ' ');
                    list.add(index2);
                    int index3 = secureRand.nextInt(10);
                    keyBuffer.insert(22 + index3, ' ');
                    list.add(index3);
                    int index4 = secureRand.nextInt(8);
                    keyBuffer.insert(22 + index4, ' ');
                    list.add(index4);
                    break;
                }
                default:
                    // Each pass picks a position in [0, len) of the current length and len grows
                    // by one, so the loop runs dummyCount times and a space never lands after the
                    // last character; for len 10 and dummyCount 4 the draws come from 10, 11, 12
                    // and 13 slots. An empty buffer with a positive dummyCount makes nextInt(0)
                    // throw.
                    while (len < lenDummy) {
                        int kbIndex = secureRand.nextInt(len);
                        keyBuffer.insert(kbIndex, ' ');
                        list.add(kbIndex);
                        int len2 = keyBuffer.length();
                        if (len < len2) {
                            len = len2;
                        }
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
        }
        if (keypadType == 9) {
            keyBuffer.append(StringCodec.decode(""));
        }
        // Positions are saved only when re-arrangement is off, so the next initReArrange replays
        // this layout; the type groups here must match the ones initReArrange uses to load the
        // list.
        if (!Utils.getReArrangeKeypad(viewContext)) {
            if (keypadType == 6 || keypadType == 5 || keypadType == 8 || keypadType == 7) {
                Utils.saveDummyTextIndexList(viewContext, list);
                return;
            }
            if (keypadType == 2 || keypadType == 3 || keypadType == 9) {
                Utils.saveDummySymbolIndexList(viewContext, list);
                return;
            }
            Utils.saveDummyNumberIndexList(viewContext, list);
        }
    }

    @SuppressLint("InlinedApi")
    protected void createKeyboardLayOut() {
        // Must run first: it sets scaleRate and every margin used below to size and place each
        // key.
        DetectResolution();
        if (screenInfo.deviceClass == 3 && (galaxyTabType == 0 || galaxyTabType == 1)) {
            Toast.makeText(viewContext, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            return;
        }
        // Global settings are copied from TransKeyActivity on every build, so changes there take
        // effect on the next layout.
        useIndexedNames = TransKeyActivity.useDummyKeyIndex;
        disableChars = TransKeyActivity.disabledChars;
        trackPressedKey = TransKeyActivity.trackPressedKey;
        normalScale = TransKeyActivity.keyHeightScale;
        numberScale = TransKeyActivity.numberKeyHeightScale;
        extraOption = TransKeyActivity.extraOption;
        // Without scaling support both height multipliers are dropped, which setKeyImage and
        // KeyInfoAddList read as no scaling.
        if (!screenInfo.scaleEnabled) {
            normalScale = 0.0F;
            numberScale = 0.0F;
        }
        if ((screenWidth == 1024 && screenHeight == 600 || screenWidth == 600 && screenHeight == 1024
                || screenWidth == 800 && screenHeight == 600 || screenWidth == 600 && screenHeight == 800)
                && galaxyTabType == 0) {
            Toast.makeText(viewContext, StringCodec.decode(""), Toast.LENGTH_LONG).show();
            return;
        }
        // Chooses the bottom-row table: number or symbol tables for types 4 and 9, the text table
        // for everything else, each in its landscape or portrait form.
        int[][] defaultLayout = landscape ? landscapeTextKeyLayout : textKeyLayout;
        int[][] layout;
        int columnCount;
        if (keypadType == 4) {
            layout = landscape ? landscapeNumberKeyLayout : numberKeyLayout;
            resources.getIdentifier(numberKeyPrefix, StringDecoder.decode(""), packageName);
            columnCount = 4;
        } else {
            layout = keypadType == 9 ? (landscape ? landscapeSymbolKeyLayout : symbolKeyLayout) : defaultLayout;
            resources.getIdentifier(keyDrawableName, StringCodec.decode(""), packageName);
            columnCount = 11;
        }
        // Count of real characters for this type; the character branch stops taking keys once
        // index reaches it.
        int textLength;
        switch (keypadType) {
            case 4:
                textLength = numberKeyCodes.length;
                break;
            case 5:
                textLength = textKeyCodes.length;
                break;
            case 6:
                textLength = symbolKeyCodes.length;
                break;
            case 7:
                textLength = alphaKeyCodes.length;
                break;
            case 8:
                textLength = dummyKeyCodes.length;
                break;
            case 9:
                textLength = extraKeyCodes.length;
                break;
            default:
                textLength = 0;
                break;
        }
        // Must come before any setKeyImage call, which reads these background ids.
        loadStateDrawableIds();
        // Restarts the suffix so indexed dummy names begin again at 0 on every build.
        letterIndex = 0;
        String keyName = null;
        int functionKeyIndex = 0;
        int index = 0;
        int bufferIndex = 0;
        // The number keypad stops before row 3, giving three rows of four columns, 12 slots.
        for (int row = 0; row < 4 && (keypadType != 4 || row != 3); row++) {
            int resId = resources.getIdentifier(layoutIds[row], StringDecoder.decode(""), packageName);
            rowLayouts[row] = (LinearLayout) findViewById(resId);
            for (int column = 0; column < columnCount; column++) {
                // params sizes the function keys of row 3; params2 sizes character and dummy keys.
                // -2 is WRAP_CONTENT until a width and height are set.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(-2, -2);
                if (screenInfo.useExtraMargin()) {
                    params2.topMargin = verticalMargin + extraTopMargin;
                } else {
                    params2.topMargin = verticalMargin;
                }
                params2.bottomMargin = 0;
                if (screenInfo.useExtraMargin()) {
                    params.topMargin = verticalMargin + extraTopMargin;
                } else {
                    params.topMargin = verticalMargin;
                }
                // Only character and dummy keys of the first row get the extra top margin.
                if (row == 0) {
                    params2.topMargin += baseTopMargin;
                }
                params.bottomMargin = 0;
                // The first column starts at the centring offset, except character keys in row 3
                // of a text keypad, which follow a function key and so use the normal gap.
                if (column == 0) {
                    params.leftMargin = leftMargin;
                    params.rightMargin = 0;
                    if (row == 3 && keypadType != 4) {
                        params2.leftMargin = horizontalMargin;
                        params2.rightMargin = 0;
                    } else {
                        params2.leftMargin = leftMargin;
                        params2.rightMargin = 0;
                    }
                } else if (keypadType == 4) {
                    params2.leftMargin = numberMargin;
                    params2.rightMargin = 0;
                    params.leftMargin = keyMargin;
                    params.rightMargin = 0;
                    // In landscape the last number row gets a fixed 15 pixel bottom margin.
                    if (landscape && row == 2) {
                        params2.bottomMargin = 15;
                    }
                } else {
                    params2.leftMargin = horizontalMargin;
                    params2.rightMargin = 0;
                    params.leftMargin = keyMargin;
                    params.rightMargin = 0;
                }
                if (row == 3) {
                    DebugLog.debug("", StringCodec.decode("") + screenWidth + StringDecoder.decode("")
                            + screenHeight + StringCodec.decode("") + extraMargin);
                    // Clamps extraMargin into -5 to 50 before using it as row 3's bottom margin:
                    // 55 becomes 50, -12 becomes -5; it applies only when the extra margin is in
                    // use and the screen size is known.
                    if (screenInfo.useExtraMargin() && screenHeight != 0 && screenWidth != 0 && extraMargin >= 1) {
                        if (extraMargin >= 50) {
                            extraMargin = 50;
                            DebugLog.debug("", StringDecoder.decode("") + extraMargin);
                            params2.bottomMargin = extraMargin;
                            params.bottomMargin = extraMargin;
                        } else {
                            DebugLog.debug("", StringCodec.decode("") + extraMargin);
                            params2.bottomMargin = extraMargin;
                            params.bottomMargin = extraMargin;
                        }
                    } else if (screenInfo.useExtraMargin() && screenHeight != 0 && screenWidth != 0
                            && extraMargin < 0) {
                        if (extraMargin < -5) {
                            extraMargin = -5;
                        }
                        params2.bottomMargin = extraMargin;
                        params.bottomMargin = extraMargin;
                    }
                    // Column 0 of row 3 first adds a function key using textKeyLayout's first
                    // code, then still takes a character for the same column below.
                    if (column == 0) {
                        if (keyViews[keyViewCount] == null) {
                            keyViews[keyViewCount] = new KeyView(viewContext, textKeyLayout[0][1]);
                        }
                        // Types 6 and 8 name and describe this key differently, depending on
                        // shortDescription.
                        if (keypadType != 6 && keypadType != 8) {
                            keyName = keyNamePrefixes[functionPrefixIndex] + StringCodec.decode("");
                            keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                        } else if (!shortDescription) {
                            keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                            keyName = keyNamePrefixes[functionPrefixIndex] + "";
                        } else {
                            keyName = keyNamePrefixes[functionPrefixIndex] + StringCodec.decode("");
                            keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                        }
                        if (keyImageRects[rectCount] == null) {
                            // The rect is cached per slot; initKeypad clears these, so images
                            // reload on each full build.
                            keyImageRects[rectCount] = setKeyImage(keyViews[keyViewCount], keyName,
                                    keyName + StringCodec.decode(""));
                        }
                        keyViews[keyViewCount].setOnClickListener(this);
                        // Widths are snapped to the column grid so keys line up across rows;
                        // heights are only scaled.
                        params.width = snapToGrid(Math.round(keyImageRects[rectCount].right * scaleRate));
                        params.height = Math.round(keyImageRects[rectCount].bottom * scaleRate);
                        keyViews[keyViewCount].setLayoutParams(params);
                        keyViews[keyViewCount].setFocusable(false);
                        rowLayouts[row].addView(keyViews[keyViewCount]);
                        if (soundEnabled) {
                            DebugLog.debug(StringDecoder.decode(""), StringCodec.decode(""));
                            keyViews[keyViewCount].setSoundEffectsEnabled(false);
                        }
                        // functionKeyIndex counts the function keys already placed, so the
                        // bottom-row loop starts at that entry of the chosen layout; on the number
                        // keypad it stays 0.
                        functionKeyIndex++;
                        keyViewCount++;
                        getImageSize(keyName);
                        // Remembered so KeyInfoAddList can shift row-3 character positions past
                        // this key.
                        spaceWidth = Math.round(
                                (keyImageRects[rectCount].right - keyImageRects[rectCount].left) * scaleRate);
                        rectCount++;
                    }
                    // A second function key ends row 3 at column 8, and the break leaves the
                    // column loop without taking a character, so row 3 holds columns 0 to 7
                    // between two function keys.
                    if (column == 8) {
                        keyName = keyNamePrefixes[functionPrefixIndex] + textKeyLayout[1][0];
                        if (keyViews[keyViewCount] == null) {
                            keyViews[keyViewCount] = new KeyView(viewContext, textKeyLayout[1][1]);
                        }
                        if (keyImageRects[rectCount] == null) {
                            keyImageRects[rectCount] = setKeyImage(keyViews[keyViewCount], keyName,
                                    keyName + StringDecoder.decode(""));
                        }
                        keyViews[keyViewCount].setOnClickListener(this);
                        params.width = snapToGrid(Math.round(keyImageRects[rectCount].right * scaleRate));
                        params.height = Math.round(keyImageRects[rectCount].bottom * scaleRate);
                        keyViews[keyViewCount].setLayoutParams(params);
                        keyViews[keyViewCount].setFocusable(false);
                        if (accessibilityMode) {
                            keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
                        } else {
                            keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                        }
                        rowLayouts[row].addView(keyViews[keyViewCount]);
                        if (soundEnabled) {
                            DebugLog.debug(StringCodec.decode(""), StringDecoder.decode(""));
                            keyViews[keyViewCount].setSoundEffectsEnabled(false);
                        }
                        functionKeyIndex++;
                        keyViewCount++;
                        rectCount++;
                        break;
                    }
                }
                // Once the buffer runs out, each remaining row breaks out at once, leaving it
                // empty.
                if (bufferIndex >= keyBuffer.length()) {
                    break;
                }
                char key = keyBuffer.charAt(bufferIndex);
                bufferIndex++;
                // A space in the buffer becomes a dummy key with code -9; it does not advance
                // index and is never registered with KeyInfoAddList, so hit-testing never returns
                // it.
                if (key == ' ') {
                    // Dummy key
                    if (keyViews[keyViewCount] == null) {
                        keyViews[keyViewCount] = new KeyView(viewContext, -9);
                    }
                    if (keypadType == 4) {
                        // With indexed names each dummy gets its own numbered image, for example
                        // the base name plus suffixes 0, 1, 2 in buffer order.
                        if (useIndexedNames) {
                            keyName = numberKeyPrefix + StringCodec.decode("") + (letterIndex++);
                        } else {
                            keyName = numberKeyPrefix;
                        }
                    } else if (useIndexedNames) {
                        keyName = keyDrawableName + StringDecoder.decode("") + (letterIndex++);
                    } else {
                        keyName = keyDrawableName;
                    }
                    if (keyImageRects[rectCount] == null) {
                        keyImageRects[rectCount] = setKeyImage(keyViews[keyViewCount], keyName, keyName);
                    }
                    keyViews[keyViewCount].setOnTouchListener(this);
                    params2.width = snapToGrid(Math.round(keyImageRects[rectCount].right * scaleRate));
                    params2.height = Math.round(keyImageRects[rectCount].bottom * scaleRate);
                    keyViews[keyViewCount].setLayoutParams(params2);
                    if (accessibilityMode) {
                        keyViews[keyViewCount].setContentDescription("");
                    } else {
                        keyViews[keyViewCount].setContentDescription("");
                    }
                    rowLayouts[row].addView(keyViews[keyViewCount]);
                    keyViewCount++;
                    rectCount++;
                } else {
                    if (textLength <= index) {
                        break;
                    }
                    // The table value is turned into the real character here; names and disabled
                    // checks below use the decoded value.
                    char check1 = (char) TransKeyCipher.DEC_WORD(key);
                    if (Character.isLowerCase(check1)) {
                        // Letters are named by alphabet offset, so 'c' gives suffix 2 and 'C'
                        // gives suffix 2 under the upper-case prefix.
                        keyName = keyNamePrefixes[lowerPrefixIndex] + (check1 - 97);
                    } else if (Character.isUpperCase(check1)) {
                        keyName = keyNamePrefixes[nDigitPrefixIndex] + (check1 - 65);
                    } else if (Character.isDigit(check1)) {
                        // Digits are named by their position among real keys, not by their value,
                        // so the third real key gets suffix 2 whatever digit it shows.
                        if (keypadType == 4) {
                            keyName = keyNamePrefixes[numberPrefixIndex] + index;
                        } else {
                            keyName = keyNamePrefixes[digitPrefixIndex] + index;
                        }
                    } else if (!Character.isSpace(check1)) {
                        // Other symbols at positions 10 to 20 use the digit prefix; positions from
                        // 21 drop 11, so position 25 gives symbol suffix 14, and positions below
                        // 10 keep their number.
                        if (index >= 10 && index < 21) {
                            keyName = keyNamePrefixes[digitPrefixIndex] + index;
                        } else {
                            int symbolIndex = index >= 21 ? index - 11 : index;
                            keyName = keyNamePrefixes[symbolPrefixIndex] + symbolIndex;
                        }
                    }
                    if (keyViews[keyViewCount] == null) {
                        // New character keys take their position among real keys as key code,
                        // which the band checks below rely on.
                        keyViews[keyViewCount] = new KeyView(viewContext, index);
                    }
                    // Only the symbol keypad can disable characters; see isDisabledChar.
                    if (!isDisabledChar(check1)) {
                        keyViews[keyViewCount].setClickable(true);
                        if (touchMode == 0) {
                            keyViews[keyViewCount].setOnTouchListener(this);
                        } else {
                            keyViews[keyViewCount].setOnClickListener(this);
                        }
                    } else {
                        // A disabled character shows the dummy image, is counted in the band its
                        // position falls in (position 12 counts in band 1) and gets code -9, which
                        // the touch code ignores.
                        keyName = keyDrawableName;
                        if (keyViews[keyViewCount].keyCode <= 8) {
                            disabledKeyCount[0]++;
                        } else if (keyViews[keyViewCount].keyCode <= 18) {
                            disabledKeyCount[1]++;
                        } else if (keyViews[keyViewCount].keyCode <= 27) {
                            disabledKeyCount[2]++;
                        } else if (keyViews[keyViewCount].keyCode <= 31) {
                            disabledKeyCount[3]++;
                        }
                        keyViews[keyViewCount].keyCode = -9;
                    }
                    if (accessibilityMode) {
                        // In accessibility mode the description comes from describeChar; otherwise
                        // all character keys share one fixed description.
                        String tempName = describeChar(String.valueOf(check1));
                        keyViews[keyViewCount].setContentDescription(tempName);
                    } else {
                        keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
                    }
                    // Character keys reload their image on every build regardless of the cache,
                    // since the character in a slot can change.
                    keyImageRects[rectCount] = setKeyImage(keyViews[keyViewCount], keyName,
                            keyName + StringDecoder.decode(""));
                    params2.width = snapToGrid(Math.round(keyImageRects[rectCount].right * scaleRate));
                    params2.height = Math.round(keyImageRects[rectCount].bottom * scaleRate);
                    keyViews[keyViewCount].setLayoutParams(params2);
                    keyViews[keyViewCount].setFocusable(false);
                    rowLayouts[row].addView(keyViews[keyViewCount]);
                    // Recorded in creation order for reArrangeKey, which re-registers keys from
                    // these arrays.
                    keyChars[keyInfoCount] = check1;
                    keyNames[keyInfoCount] = keyName;
                    // Registered under the decoded character, so two keys with the same character
                    // keep only the later one in keyInfoMap.
                    KeyInfoAddList(keyViews[keyViewCount], check1, keyName, row, column);
                    keyInfoCount++;
                    keyViewCount++;
                    index++;
                    rectCount++;
                }
            }
        }
        // The bottom row continues from the function keys already taken from the layout.
        int resId = resources.getIdentifier(layoutIds[4], StringCodec.decode(""), packageName);
        rowLayouts[4] = (LinearLayout) findViewById(resId);
        int bottomColumn = 0;
        while (functionKeyIndex < layout.length) {
            // An entry with close code -10 is skipped on a device of type 8 when galaxyTabType is
            // 1, or on the number keypad without pressed state.
            if (screenInfo.deviceType == 8 && galaxyTabType == 1) {
                if (layout[functionKeyIndex][1] == -10) {
                    functionKeyIndex++;
                }
            } else if (keypadType == 4 && !hasPressedState && layout[functionKeyIndex][1] == -10) {
                functionKeyIndex++;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            if (landscape) {
                if (keypadType != 4) {
                    params.topMargin = verticalMargin;
                    params.bottomMargin = verticalMargin;
                }
            } else if (keypadType != 4) {
                params.topMargin = verticalMargin;
                params.bottomMargin = verticalMargin;
            } else {
                params.topMargin = numberMargin;
                params.bottomMargin = numberMargin;
            }
            // The first bottom key starts at the centring offset; the rest use the number gap or
            // the key gap.
            if (bottomColumn == 0) {
                bottomColumn++;
                params.leftMargin = leftMargin;
                params.rightMargin = 0;
            } else {
                if (keypadType == 4) {
                    params.leftMargin = numberMargin;
                    params.rightMargin = 0;
                } else {
                    params.leftMargin = keyMargin;
                    params.rightMargin = 0;
                }
                bottomColumn++;
            }
            // Both the table and the row are cloned before the change, so the static layout keeps
            // image 11 for later builds.
            if (layout[functionKeyIndex][0] == 11 && extraRows > 0) {
                layout = layout.clone();
                layout[functionKeyIndex] = layout[functionKeyIndex].clone();
                layout[functionKeyIndex][0] = 12;
            }
            if (keypadType == 4) {
                if (!landscape) {
                    // Taken together these conditions hold whenever the entry's code is -8 and
                    // deviceType is at least 1.
                    if (layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 8
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 1
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 2
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 3
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 4
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 5
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 11
                            || layout[functionKeyIndex][1] == -8 && screenInfo.deviceType >= 6) {
                        if (hasPressedState) {
                            if (screenInfo.deviceType == 8 && galaxyTabType == 1) {
                                keyName = keyNamePrefixes[specialPrefixIndex] + layout[functionKeyIndex][0];
                            } else {
                                keyName = keyNamePrefixes[specialPrefixIndex] + layout[functionKeyIndex][0]
                                        + StringDecoder.decode("");
                            }
                        } else {
                            keyName = keyNamePrefixes[specialPrefixIndex] + layout[functionKeyIndex][0];
                        }
                    } else {
                        keyName = keyNamePrefixes[specialPrefixIndex] + layout[functionKeyIndex][0];
                    }
                }
            } else if (layout[functionKeyIndex][1] == -4 && screenInfo.deviceType >= 8) {
                if (screenInfo.deviceType == 8 && galaxyTabType == 1) {
                    keyName = landscape
                            ? keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0]
                                    + StringCodec.decode("")
                            : keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0];
                } else {
                    keyName = landscape
                            ? keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0]
                                    + StringDecoder.decode("")
                            : keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0]
                                    + StringCodec.decode("");
                }
            } else if (screenInfo.deviceType < 8) {
                keyName = keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0];
                if (keyName.equals(StringDecoder.decode(""))) {
                    keyName = landscape
                            ? keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0]
                                    + StringCodec.decode("")
                            : keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0]
                                    + StringDecoder.decode("");
                }
            } else {
                keyName = keyNamePrefixes[functionPrefixIndex] + layout[functionKeyIndex][0];
                if (keyName.equals(StringCodec.decode("")) && landscape) {
                    keyName = keyName + StringDecoder.decode("");
                }
            }
            // Function keys carry the layout's negative code, which onClick passes to the
            // listener.
            if (keyViews[keyViewCount] == null) {
                keyViews[keyViewCount] = new KeyView(viewContext, layout[functionKeyIndex][1]);
            }
            // Either global flag switches the two matching key names to their alternative image.
            if ((TransKeyActivity.useAltKeyImage || TransKeyCtrl.useAltKeyImage)
                    && (keyName.equals(StringCodec.decode("")) || keyName.equals(StringDecoder.decode("")))) {
                keyName = keyName + StringCodec.decode("");
            }
            // Only the listed key names get a language-specific image; language 0 or above 7 keeps
            // the base name.
            if (keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))
                    || keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))
                    || keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))
                    || keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))
                    || keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))
                    || keyName.equals(StringDecoder.decode("")) || keyName.equals(StringCodec.decode(""))) {
                // image variants by language
                switch (language) {
                    case 1:
                        keyName = keyName + StringDecoder.decode("");
                        break;
                    case 2:
                        keyName = keyName + StringCodec.decode("");
                        break;
                    case 3:
                        keyName = keyName + StringDecoder.decode("");
                        break;
                    case 4:
                        keyName = keyName + StringDecoder.decode("");
                        break;
                    case 5:
                        keyName = keyName + StringDecoder.decode("");
                        break;
                    case 6:
                        keyName = keyName + StringCodec.decode("");
                        break;
                    case 7:
                        keyName = keyName + StringCodec.decode("");
                        break;
                    default:
                        break;
                }
            }
            if (keyImageRects[rectCount] == null) {
                keyImageRects[rectCount] = setKeyImage(keyViews[keyViewCount], keyName,
                        keyName + StringCodec.decode(""));
            }
            keyViews[keyViewCount].setOnClickListener(this);
            params.width = snapToGrid(Math.round(keyImageRects[rectCount].right * scaleRate));
            params.height = Math.round(keyImageRects[rectCount].bottom * scaleRate);
            keyViews[keyViewCount].setLayoutParams(params);
            keyViews[keyViewCount].setFocusable(false);
            // In landscape only codes -1, -2 and -3 get descriptions here, and completeButton is
            // not assigned.
            if (landscape) {
                if (keyViews[keyViewCount].keyCode == -1) {
                    keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                } else if (keyViews[keyViewCount].keyCode == -2) {
                    keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
                } else if (keyViews[keyViewCount].keyCode == -3) {
                    keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                }
            } else if (keyViews[keyViewCount].keyCode == -1) {
                keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
            } else if (keyViews[keyViewCount].keyCode == -2) {
                keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
            } else if (keyViews[keyViewCount].keyCode == -3) {
                keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
            } else if (keyViews[keyViewCount].keyCode == -5) {
                keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
                completeButton = keyViews[keyViewCount];
            } else if (keyViews[keyViewCount].keyCode == -10) {
                keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
            } else if (keyViews[keyViewCount].keyCode == -8) {
                keyViews[keyViewCount].setContentDescription(StringDecoder.decode(""));
            }
            // In accessibility mode only the -4 key gets a separate description; otherwise keys
            // without a specific description get a shared one.
            if (accessibilityMode) {
                if (keyViews[keyViewCount].keyCode == -4) {
                    keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
                }
            } else if (keyViews[keyViewCount].keyCode != -1 && keyViews[keyViewCount].keyCode != -2
                    && keyViews[keyViewCount].keyCode != -3 && keyViews[keyViewCount].keyCode != -5
                    && keyViews[keyViewCount].keyCode != -10 && keyViews[keyViewCount].keyCode != -8) {
                keyViews[keyViewCount].setContentDescription(StringCodec.decode(""));
            }
            // In landscape the -5, -10 and -8 keys are created but never added to the row, so they
            // are not shown.
            if (landscape) {
                if (keyViews[keyViewCount].keyCode != -5 && keyViews[keyViewCount].keyCode != -10
                        && keyViews[keyViewCount].keyCode != -8) {
                    rowLayouts[4].addView(keyViews[keyViewCount]);
                }
            } else {
                rowLayouts[4].addView(keyViews[keyViewCount]);
            }
            // Only the -8 key accepts long clicks.
            if (layout[functionKeyIndex][1] == -8) {
                keyViews[keyViewCount].setLongClickable(true);
            }
            if (soundEnabled) {
                DebugLog.debug(StringDecoder.decode(""), StringCodec.decode(""));
                keyViews[keyViewCount].setSoundEffectsEnabled(false);
            }
            keyViewCount++;
            functionKeyIndex++;
            rectCount++;
        }
    }

    private void initKeypad(int type, int dummyCount, StringBuffer disabledKeys, int extraRows, boolean randomMode,
            boolean soundEnabled, int touchMode) {
        this.keypadType = type;
        this.dummyCount = dummyCount;
        this.extraRows = extraRows;
        this.randomMode = randomMode;
        this.soundEnabled = soundEnabled;
        this.touchMode = touchMode;
        int k = 0;
        // Drops cached image sizes from a previous build so every key image is reloaded.
        for (int i = 0; i < rectCount; i++) {
            keyImageRects[i] = null;
        }
        // Empties the buffer before refilling, so repeated calls do not stack key sequences.
        keyBuffer.delete(0, keyBuffer.length());
        rectCount = 0;
        keyViewCount = 0;
        // Types without a table, such as 0 to 3, leave the buffer empty.
        switch (type) {
            case 4:
                for (int i = 0; i < numberKeyCodes.length; i++) {
                    keyBuffer.append((char) numberKeyCodes[i]);
                }
                break;
            case 5:
                for (int i = 0; i < textKeyCodes.length; i++) {
                    keyBuffer.append((char) textKeyCodes[i]);
                }
                break;
            case 6:
                for (int i = 0; i < symbolKeyCodes.length; i++) {
                    keyBuffer.append((char) symbolKeyCodes[i]);
                }
                break;
            case 7:
                for (int i = 0; i < alphaKeyCodes.length; i++) {
                    keyBuffer.append((char) alphaKeyCodes[i]);
                }
                break;
            case 8:
                for (int i = 0; i < dummyKeyCodes.length; i++) {
                    keyBuffer.append((char) dummyKeyCodes[i]);
                }
                break;
            case 9:
                for (int i = 0; i < extraKeyCodes.length; i++) {
                    keyBuffer.append((char) extraKeyCodes[i]);
                }
                break;
            default:
                break;
        }
        for (; k < keyBuffer.length(); k++) {
            copyBuffer.append(keyBuffer.charAt(k));
        }
        // Inserts the dummy spaces; it also removes every child view, including the layout
        // inflated by an earlier build.
        initReArrange(type);
        // Replays the spacing of disabledKeys onto keyBuffer after dummies are placed.
        if (disabledKeys != null && disabledKeys.length() > 0) {
            copySpaces(disabledKeys, keyBuffer);
        }
        resources = getResources();
        packageName = viewContext.getPackageName();
        int res = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
        layoutInflater = (LayoutInflater) viewContext.getSystemService(StringDecoder.decode(""));
        // The inflated layout must be added before createKeyboardLayOut, which finds the row
        // containers inside it with findViewById.
        inflatedView = layoutInflater.inflate(res, null);
        int outValue = resources.getIdentifier(StringCodec.decode(""), StringDecoder.decode(""), packageName);
        inflatedView.setBackgroundResource(outValue);
        addView(inflatedView);
        createKeyboardLayOut();
        // onTouch returns false, so this listener never consumes events; touches are handled in
        // onInterceptTouchEvent.
        setOnTouchListener(this);
    }

    /**
     * Scans every registered key and returns the first whose bounds, edges included, contain the
     * point, in HashMap order; null means the point is on a gap or on a dummy key.
     */
    public KeyView GetCurrentKeyInfo(int x, int y) {
        for (Map.Entry<Integer, Object> entry : keyInfoMap.entrySet()) {
            KeyView keyInfo = (KeyView) entry.getValue();
            if (x < keyInfo.left || x > keyInfo.right || y < keyInfo.top || y > keyInfo.bottom) {
                continue;
            }
            DebugLog.info("", StringCodec.decode("") + keyInfo.left + StringDecoder.decode("") + keyInfo.top
                    + StringCodec.decode("") + keyInfo.right + StringDecoder.decode("") + keyInfo.bottom);
            return keyInfo;
        }
        return null;
    }

    /**
     * Inserts dummy spaces like arrangeRandom but records no positions, so the returned list is
     * empty and nothing is saved.
     */
    private List<Integer> arrangeRandomList() {
        ArrayList<Integer> list = new ArrayList<>();
        int len = keyBuffer.length();
        int dummyCount = this.dummyCount;
        try {
            int lenDummy = dummyCount + len;
            SecureRandom secureRand = SecureRandom.getInstance(StringCodec.decode(""));
            switch (keypadType) {
                case 5:
                case 6: {
                    int index0 = secureRand.nextInt(11);
                    keyBuffer.insert(0 + index0, ' ');
                    int index1 = secureRand.nextInt(11);
                    keyBuffer.insert(index1 + 11, ' ');
                    int index2 = secureRand.nextInt(10);
                    keyBuffer.insert(index2 + 22, ' ');
                    int index3 = secureRand.nextInt(11);
                    keyBuffer.insert(22 + index3, ' ');
                    int index4 = secureRand.nextInt(8);
                    keyBuffer.insert(33 + index4, ' ');
                    break;
                }
                case 7:
                case 8: {
                    int index0 = secureRand.nextInt(11);
                    keyBuffer.insert(0 + index0, ' ');
                    // The range is fixed from the original length, so spaces go between position
                    // 11 and the original end: with length 40 they land at 11 to 39.
                    int range = len - 11;
                    // len is only raised inside this loop, so with dummyCount 4 it runs three
                    // times after the first-row space, four spaces in all; dummyCount 1 still
                    // gives two and 0 gives one.
                    while (len < lenDummy) {
                        int index1 = secureRand.nextInt(range);
                        keyBuffer.insert(index1 + 11, ' ');
                        int len2 = keyBuffer.length();
                        if (len < len2) {
                            len = len2;
                        }
                    }
                    break;
                }
                default:
                    while (len < lenDummy) {
                        int kbIndex = secureRand.nextInt(len);
                        keyBuffer.insert(kbIndex, ' ');
                        int len2 = keyBuffer.length();
                        if (len < len2) {
                            len = len2;
                        }
                    }
                    break;
            }
        } catch (NoSuchAlgorithmException e) {
            DebugLog.debug(StringDecoder.decode(""), e.getStackTrace().toString());
        }
        if (keypadType == 9) {
            keyBuffer.append(StringCodec.decode(""));
        }
        return list;
    }

    // Builds the accessibility description of a character key
    private String describeChar(String key) {
        String prefix = "";
        // Only upper-case letters get a prefix; digits and lower-case letters keep an empty one.
        if (Character.isDigit(key.charAt(0))) {
        } else if (Character.isUpperCase(key.charAt(0))) {
            prefix = StringCodec.decode("");
        } else if (Character.isLowerCase(key.charAt(0))) {
        }
        // Exact matches return a complete fixed description; the key must be non-empty, which
        // holds because createKeyboardLayOut passes a single character.
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return StringCodec.decode("");
        }
        // From here matched keys get a description made of prefix, key and a fixed middle part
        // followed by a key-specific ending.
        String toLabel = prefix + key + StringDecoder.decode("");
        if (key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode("")) || key.equals(StringCodec.decode(""))) {
            return toLabel + StringDecoder.decode("");
        }
        if (key.equals(StringCodec.decode("")) || key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        if (key.equals(StringDecoder.decode(""))) {
            return toLabel + StringCodec.decode("");
        }
        // An unmatched key is described by its own character.
        return key;
    }

    /**
     * Loads the key image, applies the height multiplier, installs backgrounds and returns the
     * image's intrinsic size, which callers multiply by scaleRate to size the key.
     */
    public Rect setKeyImage(KeyView keyView, String prefix, String fileName) {
        // A name that matches no resource gives id 0, and getDrawable then throws
        // Resources.NotFoundException.
        int resId = resources.getIdentifier(prefix, StringDecoder.decode(""), packageName);
        if (Global.debug && keyView.keyCode == -6) {
            Log.i(StringCodec.decode(""), StringDecoder.decode("") + prefix);
            Global.memoryStatusPrint(viewContext);
        }
        Drawable d = resources.getDrawable(resId);
        // The number keypad uses numberScale and all others use normalScale; 0 skips scaling.
        if (keypadType != 4) {
            if (normalScale != 0.0F) {
                d = scaleDrawable(d, normalScale);
            }
        } else if (numberScale != 0.0F) {
            d = scaleDrawable(d, numberScale);
        }
        if (Global.debug && keyView.keyCode == -6) {
            Global.memoryStatusPrint(viewContext);
            Log.i(StringCodec.decode(""), StringDecoder.decode(""));
        }
        Drawable drawableDown = null;
        if (d == null) {
            return null;
        }
        // Character keys (code 0 or more and not showing the dummy image) show the image as
        // foreground over a separate background; dummy, disabled and function keys use the image
        // itself as background.
        if (keyView.keyCode >= 0 && !prefix.equals(keyDrawableName)) {
            if (keypadType == 4) {
                Drawable normalDrawable = resources.getDrawable(defaultDrawableId);
                StateListDrawable stateDrawable = new StateListDrawable();
                // A negative state id means "not pressed", so the normal drawable is used whenever
                // the key is not pressed.
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                if (!noBackground) {
                    Drawable pressedDrawable = resources.getDrawable(pressedDrawableId);
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                }
                // setBackground exists only from API 16, so older versions use the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    keyView.setBackgroundDrawable(stateDrawable);
                } else {
                    keyView.setBackground(stateDrawable);
                }
            } else {
                // On non-symbol keypads the first ten key positions use the normal background and
                // later ones the special one: position 12 on a text keypad gets the special
                // background.
                int backgroundId = keypadType != 9 && keyView.keyCode < 10 ? normalKeyDrawableId : specialKeyDrawableId;
                Drawable normalDrawable = resources.getDrawable(backgroundId);
                // Only click mode gets a pressed background here; touch mode shows the popup
                // instead.
                if (touchMode == 1) {
                    StateListDrawable stateDrawable = new StateListDrawable();
                    stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, normalDrawable);
                    if (!noBackground) {
                        Drawable pressedDrawable = resources.getDrawable(normalPressedDrawableId);
                        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                    }
                    if (Build.VERSION.SDK_INT < 16) {
                        keyView.setBackgroundDrawable(stateDrawable);
                    } else {
                        keyView.setBackground(stateDrawable);
                    }
                } else if (Build.VERSION.SDK_INT < 16) {
                    keyView.setBackgroundDrawable(normalDrawable);
                } else {
                    keyView.setBackground(normalDrawable);
                }
            }
            keyView.setImageDrawable(d);
        } else {
            StateListDrawable stateDrawable = new StateListDrawable();
            if (d != null) {
                stateDrawable.addState(new int[]{-android.R.attr.state_pressed}, d);
            }
            if (!noBackground) {
                // The pressed image is optional: when fileName matches no resource the key has no
                // pressed state.
                int resIdDown = resources.getIdentifier(fileName, StringCodec.decode(""), packageName);
                if (resIdDown != 0) {
                    drawableDown = resources.getDrawable(resIdDown);
                }
                // With bypassStateEnabled the -2 key never shows its pressed image.
                if ((!bypassStateEnabled || keyView.keyCode != -2) && drawableDown != null) {
                    stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawableDown);
                }
            }
            if (Build.VERSION.SDK_INT < 16) {
                keyView.setBackgroundDrawable(stateDrawable);
            } else {
                keyView.setBackground(stateDrawable);
            }
        }
        // Reports the size of the possibly scaled drawable, so heights already include the
        // multiplier.
        return new Rect(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        DebugLog.info("", StringCodec.decode("") + touchMode);
        // While tracking the pressed key, moves are passed on untouched so the popup stays on that
        // key.
        if (trackPressedKey && event.getAction() == MotionEvent.ACTION_MOVE) {
            return super.onInterceptTouchEvent(event);
        }
        // Coordinates are relative to this view, the same frame KeyInfoAddList uses for key
        // positions.
        touchX = (int) event.getX();
        touchY = (int) event.getY();
        KeyView currentKey = GetCurrentKeyInfo(touchX, touchY);
        // In click mode keys report through onClick, so no popup or key reporting happens here.
        if (touchMode == 1) {
            return super.onInterceptTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN records the pressed key and falls through into the move handling so
                // the popup appears on the first touch.
                pressedKey = currentKey;
            case MotionEvent.ACTION_MOVE:
                // Returning false for a disabled key skips the popup and the rest of the handling
                // for this event.
                if (currentKey != null && currentKey.keyCode == -9) {
                    return false;
                }
                if (currentKey != null) {
                    currentKeyIndex = currentKey.keyCode;
                    // The popup is redrawn only when the finger enters a key with a different
                    // code.
                    if (lastKeyIndex != currentKeyIndex) {
                        lastKeyIndex = currentKeyIndex;
                        int[] viewLocations = new int[2];
                        currentKey.getLocationInWindow(viewLocations);
                        if (!noBackground) {
                            // The popup is positioned from the key's window location; with
                            // noBackground it is not drawn.
                            currentKey.setBallonPos(viewLocations[0], viewLocations[1]);
                            keypadActionListener.onDrawPopup(currentKey);
                        }
                    }
                } else {
                    // Leaving all keys resets the tracking and clears the popup with null; the
                    // listener must be set before touches arrive in touch mode, since it is called
                    // without a null check.
                    lastKeyIndex = 0;
                    currentKeyIndex = 0;
                    keypadActionListener.onDrawPopup(null);
                }
                break;
            case MotionEvent.ACTION_UP: {
                touchX = (int) event.getX();
                touchY = (int) event.getY();
                KeyView releasedKey;
                // Reports either the key pressed at ACTION_DOWN or the key under the release
                // point, then resets tracking.
                if (trackPressedKey) {
                    releasedKey = pressedKey;
                } else {
                    releasedKey = GetCurrentKeyInfo(touchX, touchY);
                }
                if (releasedKey != null) {
                    keypadActionListener.onKey(releasedKey);
                }
                lastKeyIndex = 0;
                currentKeyIndex = 0;
                break;
            }
            default:
                break;
        }
        // The base result is returned so child views still receive the events.
        return super.onInterceptTouchEvent(event);
    }

    // Adds a key to the row its index belongs to; when insert is set, at the index within that row
    private void placeKey(int index, KeyView key, boolean insert) {
        // Rows span 11 positions each: 0 to 10, 11 to 21, 22 to 32 and 33 to 42; position 43 and
        // above is not placed.
        if (!insert) {
            if (index < 11) {
                rowLayouts[0].addView(key);
                key.row = 0;
                return;
            }
            if (index < 22) {
                rowLayouts[1].addView(key);
                key.row = 1;
                return;
            }
            if (index < 33) {
                rowLayouts[2].addView(key);
                key.row = 2;
                return;
            }
            if (index < 43) {
                rowLayouts[3].addView(key);
                key.row = 3;
                return;
            }
        } else {
            if (index < 11) {
                rowLayouts[0].addView(key, index);
                key.row = 0;
                return;
            }
            if (index < 22) {
                // In insert mode the child position is the position within the row, so position 25
                // goes to row 2 at child index 3.
                rowLayouts[1].addView(key, index % 11);
                key.row = 1;
                return;
            }
            if (index < 33) {
                rowLayouts[2].addView(key, index % 11);
                key.row = 2;
                return;
            }
            if (index < 43) {
                rowLayouts[3].addView(key, index % 11);
                key.row = 3;
            }
        }
    }

    /**
     * Clears all rows and this view's children, then puts dummy spaces into keyBuffer, replaying a
     * saved list where allowed or randomizing.
     */
    public void initReArrange(int type) {
        for (int i = 0; i < 5; i++) {
            if (rowLayouts[i] != null) {
                rowLayouts[i].removeAllViews();
            }
        }
        removeAllViews();
        if (!skipReArrange) {
            // Saved positions are used only when re-arrangement is off; the list group must match
            // the one arrangeRandom saves to.
            if (!Utils.getReArrangeKeypad(appContext)) {
                new ArrayList<>();
                ArrayList<Integer> list;
                if (keypadType != 6 && keypadType != 5 && keypadType != 8 && keypadType != 7) {
                    if (keypadType != 2 && keypadType != 3 && keypadType != 9) {
                        list = Utils.loadDummyNumberIndexList(appContext);
                    } else {
                        list = Utils.loadDummySymbolIndexList(appContext);
                    }
                } else {
                    list = Utils.loadDummyTextIndexList(appContext);
                }
                // An empty saved list means nothing was stored yet, so a fresh random arrangement
                // is made and saved.
                if (list.size() == 0) {
                    arrangeRandom(appContext);
                } else {
                    arrangeWithList(appContext, list);
                }
            } else {
                arrangeRandom(appContext);
            }
        } else {
            arrangeRandom(appContext);
        }
        // The skip flag applies to one arrangement only.
        skipReArrange = false;
    }

    /**
     * Detects the screen, then derives scaleRate so that a row of columns keys and gaps fits the
     * usable width, rescales the gap and centres the row; it returns the screen width.
     */
    protected int DetectResolution() {
        if (screenInfo == null) {
            screenInfo = new ScreenInfo();
        }
        screenInfo.init(viewContext);
        screenInfo.detect();
        screenHeight = screenInfo.getHeight();
        this.screenWidth = screenInfo.getWidth();
        densityValue = screenInfo.getDensityValue();
        density = screenInfo.getDensity();
        // A negative offset falls back to 4 before being multiplied by density.
        int sideMargin = verticalOffset >= 0 ? verticalOffset : 4;
        int columns = 11;
        if (keypadType == 4) {
            columns = 4;
        }
        int gap;
        // Low-density large devices (type 9 and up, density below 2) get their own gaps; for
        // example a phone text keypad with scaling enabled uses 3 and without it 4.
        if (screenInfo.deviceType >= 9 && density < 2.0) {
            if (keypadType == 4) {
                if (!screenInfo.scaleEnabled) {
                    gap = 3;
                } else {
                    gap = 4;
                }
            } else if (!screenInfo.scaleEnabled) {
                gap = 12;
            } else {
                gap = 4;
            }
        } else if (keypadType == 4) {
            gap = 7;
            if (!screenInfo.scaleEnabled) {
                gap = 4;
            }
        } else if (screenInfo.scaleEnabled) {
            gap = 3;
        } else {
            gap = 4;
        }
        // The gap is multiplied by the configured margin rate and truncated; gap 3 with rate 1
        // gives 3.
        float marginBase = keypadType == 4 ? (int) (gap * TransKeyActivity.numberKeyMarginRate)
                : (int) (gap * TransKeyActivity.keyMarginRate);
        // First estimate of the gap in pixels, only used to compute scaleRate below: density 3 and
        // base 3 give 6.
        horizontalMargin = (int) (density * marginBase / 1.5F);
        leftMargin = (int) (sideMargin * density);
        int resId = keypadType == 4
                ? resources.getIdentifier(keyNamePrefixes[numberPrefixIndex] + StringCodec.decode(""),
                        StringDecoder.decode(""), packageName)
                : resources.getIdentifier(keyNamePrefixes[digitPrefixIndex] + StringCodec.decode(""),
                        StringDecoder.decode(""), packageName);
        int imageWidth = resources.getDrawable(resId).getIntrinsicWidth();
        int width = this.screenWidth;
        // Some device types in portrait, and type 8 with galaxyTabType 1, use a fixed width of
        // 320, 480 or 800 pixels instead of the real screen width.
        if (screenInfo.deviceType != 2 && screenInfo.deviceType != 3 || !screenInfo.isPortrait()) {
            if (screenInfo.deviceType != 6 || !screenInfo.isPortrait()) {
                if (screenInfo.deviceType == 8 && galaxyTabType == 1) {
                    if (screenInfo.useExtraMargin()) {
                        width = 480;
                    } else {
                        width = 800;
                    }
                }
            } else {
                width = 800;
            }
        } else {
            width = 320;
        }
        float maxWidth = width - 0.0F - leftMargin * 2;
        int gapCount = columns - 1;
        // For example a 1080 pixel screen with leftMargin 6 gives 1068, and 11 keys of 90 pixels
        // with ten 6 pixel gaps need 1050, so scaleRate is about 1.017.
        scaleRate = maxWidth / (imageWidth * columns + horizontalMargin * gapCount);
        // The gap is recomputed with the scale: base 3 × 1.017 × 3 / 1.5 truncates to 6, and all
        // margin fields take this value.
        horizontalMargin = (int) (marginBase * scaleRate * density / 1.5F);
        verticalMargin = horizontalMargin;
        keyMargin = horizontalMargin;
        numberMargin = horizontalMargin;
        float imageWidthF = imageWidth;
        // Centres the row using rounded key widths: 11 keys of 92 plus ten gaps of 6 take 1072
        // pixels, leaving a left offset of 4 on a 1080 pixel screen.
        leftMargin = (this.screenWidth - (Math.round(scaleRate * imageWidthF) * columns
                + horizontalMargin * gapCount)) / 2;
        int scaledKeyWidth = Math.round(imageWidthF * scaleRate);
        if (keyPositions == null) {
            keyPositions = new HashMap<>();
        }
        for (int i = 0; i < columns; i++) {
            // Column edges: with 92 pixel keys and 6 pixel gaps, 1 maps to 92, 2 to 190 and 3 to
            // 288.
            keyPositions.put(i + 1, Math.round(scaledKeyWidth * (i + 1) + horizontalMargin * i));
        }
        return this.screenWidth;
    }

    /**
     * Computes a character key's pixel bounds from its row and column and stores them on the key,
     * keyed by code in keyInfoMap for hit-testing.
     */
    public void KeyInfoAddList(KeyView key, int code, String label, int row, int column) {
        // The first registered key fixes the shared key size from its image, scaled and, if set,
        // multiplied by the height scale.
        if (keyWidth == 0 || keyHeight == 0) {
            Rect rect = getImageSize(label);
            keyWidth = rect.right - rect.left;
            keyHeight = rect.bottom - rect.top;
            keyWidth = Math.round(keyWidth * scaleRate);
            if (keypadType != 4) {
                if (normalScale != 0.0F) {
                    keyHeight = Math.round(keyHeight * scaleRate * normalScale);
                } else {
                    keyHeight = Math.round(keyHeight * scaleRate);
                }
            } else if (numberScale != 0.0F) {
                keyHeight = Math.round(keyHeight * scaleRate * numberScale);
            } else {
                keyHeight = Math.round(keyHeight * scaleRate);
            }
        }
        // Row 3 starts after a function key, so the column moves one right, and one more when that
        // key is wider than 1.5 keys: with keyWidth 92 and spaceWidth 150, column 0 becomes 2.
        if (row == 3) {
            float width = spaceWidth;
            column++;
            if (width > keyWidth * 1.5F) {
                column++;
            }
        }
        // Each column step is one key plus one gap: leftMargin 4, keyWidth 92, gap 6 put column 2
        // at 200.
        int left = keypadType == 4 ? leftMargin + keyWidth * column + numberMargin * column
                : leftMargin + keyWidth * column + horizontalMargin * column;
        // Each row step is one key height plus one vertical gap, below an initial gap and the
        // status bar offset.
        int top = statusBarOffset + verticalMargin + keyHeight * row + verticalMargin * row;
        if (screenInfo.useExtraMargin()) {
            top += extraTopMargin * (row + 1);
        }
        key.setInfo(code, left, (screenInfo.useExtraMargin() && row > 3 ? top + extraMargin : top) + baseTopMargin,
                keyWidth, keyHeight, row, column, label);
        // A later key with the same code replaces the earlier entry.
        keyInfoMap.put(new Integer(code), key);
    }

    /**
     * Shows the same notices as createKeyboardLayOut under the same device checks.
     */
    public void SetCompleteButton(boolean showHide) {
        if (screenInfo.deviceClass == 3 && (galaxyTabType == 0 || galaxyTabType == 1)) {
            Toast.makeText(viewContext, StringDecoder.decode(""), Toast.LENGTH_LONG).show();
            return;
        }
        if ((screenWidth == 1024 && screenHeight == 600 || screenWidth == 600 && screenHeight == 1024
                || screenWidth == 800 && screenHeight == 600 || screenWidth == 600 && screenHeight == 800)
                && galaxyTabType == 0) {
            Toast.makeText(viewContext, StringCodec.decode(""), Toast.LENGTH_LONG).show();
            return;
        }
    }

    // Picks distinct random slots in the given row, skipping the fixed positions 33, 42 and 43
    private void addRandomIndexes(ArrayList<Integer> empArray, int row, int size) {
        SecureRandom rand = new SecureRandom();
        int rowStart = row * 11;
        for (int i = 0; i < size; i++) {
            int spaceIndex;
            do {
                spaceIndex = rand.nextInt(11) + rowStart;
            } while (spaceIndex == 33 || spaceIndex == 43 || spaceIndex == 42 || empArray.contains(spaceIndex));
            empArray.add(Integer.valueOf(spaceIndex));
        }
    }

    // Snaps a width to the nearest column edge
    private int snapToGrid(int w1) {
        if (keyPositions == null) {
            return w1;
        }
        // Finds the first edge at or past w1 and returns whichever of it and the previous edge is
        // nearer; ties go to the previous edge. With edges 92, 190 and 288, 150 snaps to 190 and
        // 130 to 92; a width below the first edge gives that edge, one past the last is returned
        // unchanged.
        for (int i = 1; i <= keyPositions.size(); i++) {
            if (keyPositions.get(i) != null && keyPositions.get(i).intValue() >= w1) {
                if (i == 1) {
                    return keyPositions.get(i).intValue();
                }
                int diff = keyPositions.get(i).intValue() - w1;
                if (diff < w1 - keyPositions.get(i - 1).intValue()) {
                    return keyPositions.get(i).intValue();
                }
                return keyPositions.get(i - 1).intValue();
            }
        }
        return w1;
    }

    /**
     * Moves the dummy and disabled keys to fresh random slots, rebuilds the rows and the keyViews
     * order, then re-registers every character key at its new column.
     */
    public void reArrangeKey(int spaceKeyIndex) {
        if (Global.debug) {
            Global.memoryStatusPrint(appContext);
        }
        int i;
        int j;
        int k;
        // The number of dummy positions the placing loop skips: spaceKeyIndex plus every disabled
        // key.
        int endIndex = spaceKeyIndex
                + (disabledKeyCount[0] + disabledKeyCount[1] + disabledKeyCount[2] + disabledKeyCount[3]);
        randomSlots.clear();
        dummyPositions.clear();
        for (i = 0; i < 4; i++) {
            rowLayouts[i].removeAllViews();
        }
        // Needs keyViews 0 to 42 all set, since every one is read.
        collectEmptyKeys(dummyPositions);
        // Text keypads draw 1, 1, 2 and 1 slots per row, five in all; the symbol keypad draws 2,
        // 1, 2 and 4 plus that row band's disabled count; other types draw none.
        if (keypadType != 5 && keypadType != 6 && keypadType != 7 && keypadType != 8) {
            if (keypadType == 9) {
                addRandomIndexes(randomSlots, 0, disabledKeyCount[0] + 2);
                addRandomIndexes(randomSlots, 1, disabledKeyCount[1] + 1);
                addRandomIndexes(randomSlots, 2, disabledKeyCount[2] + 2);
                addRandomIndexes(randomSlots, 3, 4 + disabledKeyCount[3]);
            }
        } else {
            addRandomIndexes(randomSlots, 0, 1);
            addRandomIndexes(randomSlots, 1, 1);
            addRandomIndexes(randomSlots, 2, 2);
            addRandomIndexes(randomSlots, 3, 1);
        }
        // Sorted so dummy keys are inserted from left to right and earlier inserts do not disturb
        // the child indexes used later.
        Collections.sort(randomSlots);
        j = 0;
        // Non-dummy keys are appended to their rows in their original order, skipping the first
        // endIndex dummy positions.
        for (i = 0; i < 43; i++) {
            if (j < endIndex && i == dummyPositions.get(j).intValue()) {
                j++;
            } else {
                placeKey(i, keyViews[i], false);
            }
        }
        // Each dummy key is inserted at its drawn slot; randomSlots must hold at least as many
        // slots as there are dummy positions.
        for (j = 0; j < dummyPositions.size(); j++) {
            placeKey(randomSlots.get(j).intValue(), keyViews[dummyPositions.get(j).intValue()], true);
        }
        System.arraycopy(keyViews, 0, keyViewsCopy, 0, keyViews.length);
        int spaceKeyCount = 0;
        int keyViewIndex = 0;
        int dummyIndex = 0;
        // Rewrites keyViews in new visual order: drawn slots take the dummy views in turn, all
        // other positions take the remaining views in their old order, stepping over old dummy
        // positions.
        for (i = 0; i < 43; i++) {
            for (j = 0; j < dummyPositions.size(); j++) {
                if (spaceKeyCount == dummyPositions.get(j).intValue()) {
                    spaceKeyCount++;
                }
            }
            if (randomSlots.contains(keyViewIndex)) {
                keyViews[keyViewIndex++] = keyViewsCopy[dummyPositions.get(dummyIndex++).intValue()];
            } else {
                keyViews[keyViewIndex++] = keyViewsCopy[spaceKeyCount++];
            }
        }
        keyInfoMap.clear();
        j = -1;
        k = 0;
        // Re-registers non-dummy slots in order with keyChars and keyNames; slots 33 and 42 are
        // passed over and do not count as a column, so j % 11 keeps columns aligned within each
        // row.
        for (i = 0; i < 43; i++) {
            j++;
            if (!randomSlots.contains(i)) {
                if (i != 33 && i != 42) {
                    KeyInfoAddList(keyViews[i], keyChars[k], keyNames[k], keyViews[i].row, j % 11);
                    k++;
                } else {
                    j--;
                }
            }
        }
    }

    /**
     * Returns the intrinsic size of the named drawable, or null when no such resource exists.
     */
    public Rect getImageSize(String name) {
        int outValue = resources.getIdentifier(name, StringDecoder.decode(""), getContext().getPackageName());
        if (outValue == 0) {
            return null;
        }
        Drawable imageDra = resources.getDrawable(outValue);
        if (imageDra == null) {
            return null;
        }
        Rect rt = new Rect();
        rt.left = 0;
        rt.right = imageDra.getIntrinsicWidth();
        rt.top = 0;
        rt.bottom = imageDra.getIntrinsicHeight();
        return rt;
    }

    /**
     * Function keys and click-mode keys report here; events from views that are not KeyView, or
     * with no listener set, are ignored.
     */
    @Override
    public void onClick(View v) {
        if (keypadActionListener != null && v instanceof KeyView) {
            KeyView keyView = (KeyView) v;
            keypadActionListener.onKey(keyView);
        }
    }

    /**
     * Rounds the corners of a resource bitmap by 12 pixels; the source can be recycled because the
     * result is drawn into a new bitmap.
     */
    public static Drawable getRoundedDrawable(Resources res, int imgDrawable) {
        Bitmap bm = BitmapFactory.decodeResource(res, imgDrawable);
        Bitmap cornerBitmap = getRoundedCornerBitmap(bm, 12);
        BitmapDrawable ret = new BitmapDrawable(res, cornerBitmap);
        bm.recycle();
        return ret;
    }

    /**
     * Finds the -4 key in the bottom row, or null; every child of that row must be a KeyView.
     */
    protected KeyView getSpaceKey() {
        LinearLayout tempRow = (LinearLayout) findViewById(
                resources.getIdentifier(layoutIds[4], StringDecoder.decode(""), packageName));
        int childCount = tempRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            KeyView targetKey = (KeyView) tempRow.getChildAt(i);
            if (targetKey.keyCode == -4) {
                return targetKey;
            }
        }
        return null;
    }

    /**
     * Draws an opaque rounded rectangle, then draws the bitmap with SRC_IN so only pixels inside
     * the rectangle survive; the paint color only supplies alpha, and the corners stay
     * transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, width, height);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * True only on the symbol keypad and only when the character appears in disableChars; a null
     * list disables nothing.
     */
    private Boolean isDisabledChar(char ch) {
        if (disableChars == null) {
            return false;
        }
        if (keypadType != 9) {
            return false;
        }
        if (disableChars.contains(Character.toString(ch))) {
            return true;
        }
        return false;
    }

    /**
     * Background ids: normal and special for text and symbol keys, normal pressed for click mode,
     * default and pressed for the number keypad.
     */
    private void loadStateDrawableIds() {
        normalKeyDrawableId = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
        specialKeyDrawableId = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
        normalPressedDrawableId = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
        defaultDrawableId = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
        pressedDrawableId = resources.getIdentifier(StringDecoder.decode(""), StringCodec.decode(""), packageName);
    }

    /**
     * Collects the first 43 positions whose key code is -9, which covers dummy keys and disabled
     * characters alike.
     */
    private void collectEmptyKeys(ArrayList<Integer> list) {
        for (int i = 0; i < 43; i++) {
            if (keyViews[i].keyCode == -9) {
                list.add(Integer.valueOf(i));
            }
        }
    }

    public void setKeypadActionListener(IKeypadActionListener listener) {
        this.keypadActionListener = listener;
    }

    // Scales only the height of a bitmap drawable
    private Drawable scaleDrawable(Drawable drawable, float scale) {
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), Math.round(bitmap.getHeight() * scale),
                false);
        return new BitmapDrawable(resources, scaled);
    }

    public int getKeypadType() {
        return keypadType;
    }

    public static String getVersion() {
        return StringDecoder.decode("") + Global.useModule + StringCodec.decode("") + "";
    }

    /**
     * INVISIBLE keeps the key's space so the rest of the row does not shift.
     */
    protected void setCompleteBtnHide(boolean showHide) {
        if (showHide) {
            completeButton.setVisibility(View.VISIBLE);
            return;
        }
        completeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Meaningful only after DetectResolution has run; before that it is 0.
     */
    public float getScaleRate() {
        return scaleRate;
    }

    public static int getGalaxyTabSupport() {
        return galaxyTabType;
    }

    // Inserts a space into target wherever source has one
    private void copySpaces(StringBuffer source, StringBuffer target) {
        // Spaces are inserted at the same indexes as in source, in ascending order, so each lands
        // at its source position: source "ab c" puts a space at index 2 of target.
        int len = source.length();
        for (int i = 0; i < len; i++) {
            if (source.charAt(i) == ' ') {
                target.insert(i, ' ');
            }
        }
    }

    /**
     * Returns false so no touch is consumed here; clicks and the intercept logic still see every
     * event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
