package com.quarira.transkey;

import android.content.Context;

// A KeypadView of a given width, for TransKeyDialog and TransKeyPopOver.
public class KeypadViewDialog extends KeypadView {

	private final int keypadWidth;

	// number pad
	public KeypadViewDialog(Context context, int type, int dummyCount, int inputLength, boolean sequentialKey, int width,
			boolean playSound, int buttonEventListenerType, int topMargin, int highestTopMargin, boolean useTalkBack,
			boolean supportSpeakPassword, int language) {
		super(context, type, dummyCount, inputLength, sequentialKey, playSound, buttonEventListenerType, topMargin,
				highestTopMargin, useTalkBack, supportSpeakPassword, language, false, false, false, false, false);
		keypadWidth = width;
	}

	// letter and symbol pads
	public KeypadViewDialog(Context context, int type, int dummyCount, int inputLength, boolean sequentialKey,
			int keypadMargin, int topMargin, int highestTopMargin, boolean disableSymbol, int width, boolean playSound,
			int buttonEventListenerType, boolean useTalkBack, boolean supportSpeakPassword, boolean shiftOn, int language) {
		super(context, type, dummyCount, inputLength, sequentialKey, keypadMargin, topMargin, highestTopMargin,
				disableSymbol, playSound, buttonEventListenerType, 0, useTalkBack, supportSpeakPassword, shiftOn, language,
				false, false, false, false);
		keypadWidth = width;
	}

	public float getKeypadWidth() {
		return keypadWidth;
	}

	// false when the screen is one the keypad is not laid out for
	public boolean isSupported() {
		return keyViewCount > 0;
	}

}
