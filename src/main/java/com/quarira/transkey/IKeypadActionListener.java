package com.quarira.transkey;

// What a keypad front-end hears from KeypadView: a released key, and the key to show a popup for (null hides it).
public interface IKeypadActionListener {

	void onKey(KeyView key);

	void onDrawPopup(KeyView key);

}
