package com.quarira.transkey;

import java.io.Serializable;

// The options and input state of one keypad front-end. Each front-end names its fields in its own way;
// TransKeyView's state can be handed on whole (TransKeyView.copyFromData).
public class DialogState implements Serializable {
	private static final long serialVersionUID = 1L;

	// options
	int keypadType, startKeypad, initialKeypadType, defaultKeypadType, currentKeypadType;
	int previousKeypad, previousKeypadType;
	int inputType, inputMode;
	int maxLength, minLength;
	String title, label, hint, popupTitle, alertTitle, alertDialogTitle;
	String maxMessage, minMessage, maxLengthMessage, minLengthMessage, alertMessage, disableSymbolMessage;
	boolean disableSymbol, noPopup, disableSpace, ignoreSpace;
	boolean sequentialKey, sequencialKey, cycleKeypad;
	int buttonEventListenerType, keyStyle;
	int leftRightMargin, keyGap, keypadMargin, keypadTopMargin, keypadHighestTopMargin;
	int line3Padding, topPadding, highestTopPadding;
	boolean useTalkBack, largeKeys, supportSpeakPassword, keyPadding;
	int language, buttonStyle;
	int editCharReduceRate, reduceRate, imageScalePercent;
	boolean showCursor, useCursor, customCursor;
	int appIntegrity, useDeviceId, commonDataType, uniqueIdMode;
	boolean maskImmediately, hideImmediately, keepInputVisible;
	boolean playSound, playSoundRes, playButtonSound, soundEnabled;
	boolean useShiftOption, shiftEnabled, shiftOn, upperFixMode;
	boolean useClearButton, useNumpadCancel, sameKeyEncrypt, disableButtonEffect;
	int hintTextSize, textSize;
	String publicKey;

	// input
	int inputLength, dataLength, inputCount;
	byte[] cipherBuffer, cipherData, encryptedInput;
	String dummyData = "";
	String inputBuffer = "";

	// the arrangement of each keypad (with its dummy keys) and its scale
	StringBuffer[] keypadCache = new StringBuffer[5];
	StringBuffer[] keyViews = new StringBuffer[5];
	StringBuffer[] keyLayouts = new StringBuffer[5];
	float[] keypadScales = new float[5];
}
