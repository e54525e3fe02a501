package com.quarira.transkey;

import android.app.Activity;

public class TransKeyActivity extends Activity {

	// keypad options shared with KeypadView (TransKeyCtrl sets them from its Intent)
	public static float keyHeightScale = 0.0F;
	public static float numberKeyHeightScale = 0.0F;
	public static float keyMarginRate = 1.0F;
	public static float numberKeyMarginRate = 1.0F;
	public static float popupHeightScale = 0.0F;
	public static boolean useDummyKeyIndex = false;
	public static boolean trackPressedKey = false;
	public static boolean extraOption = false;
	public static boolean useAltKeyImage = false;
	public static boolean useShiftOption = false;
	public static boolean autoComplete = false;
	public static String disabledChars = null;
	public static String titleText = null;
}
