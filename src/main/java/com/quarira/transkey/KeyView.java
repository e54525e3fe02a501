package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

// One key of a KeypadView: its code (a function key below 0, else the key's index in its code table),
// its hit box within the keypad, and its place in the window where its popup goes.
public class KeyView extends ImageView {

	public int keyCode;
	public int row;
	public int left, top, right, bottom;
	public int keyLeft, keyTop, keyRight, keyCenterX;
	// the key's column: 0 shows the popup on the left, 10 on the right
	public int popupType;

	public KeyView(Context context, int keyCode) {
		super(context);
		this.keyCode = keyCode;
	}

	public void setInfo(int ch, int left, int top, int width, int height, int row, int column, String label) {
		this.left = left;
		this.top = top;
		this.right = left + width;
		this.bottom = top + height;
		this.row = row;
		this.popupType = column;
	}

	// the key's place in the window
	public void setBallonPos(int x, int y) {
		keyLeft = x;
		keyTop = y;
		keyRight = x + right - left;
		keyCenterX = x + (right - left) / 2;
	}

}
