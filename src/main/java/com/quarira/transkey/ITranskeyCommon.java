package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

// Helpers the keypad front-ends share.
public interface ITranskeyCommon {

	// The image name of a key, by the rule of TransKeyCtrl's input display.
	static String getKeyImageName(int keypadType, int keyIndex) {
		int[][] codes = {KeypadView.numberKeyCodes, KeypadView.textKeyCodes, KeypadView.symbolKeyCodes,
				KeypadView.alphaKeyCodes, KeypadView.dummyKeyCodes, KeypadView.extraKeyCodes};
		char c = (char) TransKeyCipher.DEC_WORD(codes[keypadType - 4][keyIndex]);
		if (Character.isLowerCase(c))
			return TransKeyCtrl.keyNamePrefixes[0] + (c - 'a');
		if (Character.isUpperCase(c))
			return TransKeyCtrl.keyNamePrefixes[1] + (c - 'A');
		if (Character.isDigit(c))
			return TransKeyCtrl.keyNamePrefixes[2] + keyIndex;
		if (Character.isWhitespace(c))
			return StringDecoder.decode("");
		if (keyIndex >= 10 && keyIndex < 21)
			return TransKeyCtrl.keyNamePrefixes[2] + keyIndex;
		return TransKeyCtrl.keyNamePrefixes[3] + (keyIndex >= 21 ? keyIndex - 11 : keyIndex);
	}

	// The device's id, sent with its MAC when the host asks for it.
	static String getCommonString(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

}
