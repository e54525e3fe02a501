package com.quarira.transkey;

import android.content.Context;

// TransKeyPopOver's keypad: the same as TransKeyDialog's.
public class KeypadViewPopover extends KeypadViewDialog {

	public KeypadViewPopover(Context context, int type, int dummyCount, int inputLength, boolean sequentialKey, int width,
			boolean playSound, int buttonEventListenerType, int topMargin, int highestTopMargin, boolean useTalkBack,
			boolean supportSpeakPassword, int language) {
		super(context, type, dummyCount, inputLength, sequentialKey, width, playSound, buttonEventListenerType, topMargin,
				highestTopMargin, useTalkBack, supportSpeakPassword, language);
	}

	public KeypadViewPopover(Context context, int type, int dummyCount, int inputLength, boolean sequentialKey,
			int keypadMargin, int topMargin, int highestTopMargin, boolean disableSymbol, int width, boolean playSound,
			int buttonEventListenerType, boolean useTalkBack, boolean supportSpeakPassword, boolean shiftOn, int language) {
		super(context, type, dummyCount, inputLength, sequentialKey, keypadMargin, topMargin, highestTopMargin,
				disableSymbol, width, playSound, buttonEventListenerType, useTalkBack, supportSpeakPassword, shiftOn, language);
	}

}
