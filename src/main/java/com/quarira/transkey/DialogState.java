package com.quarira.transkey;

import java.io.Serializable;

// The options and input state of one keypad front-end; TransKeyView's can be handed on whole (TransKeyView.copyFromData).
public class DialogState implements Serializable {
	private static final long serialVersionUID = 1L;

	// options
	int keypadType, currentKeypadType, previousKeypadType;
	int inputType, maxLength, minLength;
	String label, hint, alertTitle, maxLengthMessage, minLengthMessage, disableSymbolMessage;
	boolean disableSymbol, disableSpace, sequentialKey;
	int buttonEventListenerType, leftRightMargin, keypadMargin, keypadTopMargin, keypadHighestTopMargin;
	int line3Padding, topPadding, highestTopPadding;
	boolean useTalkBack, supportSpeakPassword;
	int language, editCharReduceRate, appIntegrity;
	boolean showCursor, customCursor, maskImmediately, playSound;
	boolean useShiftOption, upperFixMode;
	boolean useClearButton, useNumpadCancel, sameKeyEncrypt, disableButtonEffect;
	int hintTextSize;
	String publicKey;

	// input: the count, the encrypted key blocks and the dummy characters shown for them
	int inputLength;
	byte[] cipherData;
	String dummyData = "";

	// the arrangement of each keypad (with its dummy keys) and its scale
	StringBuffer[] keypadCache = new StringBuffer[5];
	float[] keypadScales = new float[5];
}
