package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

// One key of a KeypadView: its code (a function key below 0, else the key's index in its code table),
// its hit box within the keypad and where its popup goes.
public class KeyEvent2 extends ImageView {

	public int keyCode;
	public int row;
	public int left, top, right, bottom;
	public int keyLeft, keyTop, keyRight;
	public int keyCenterX;
	// the key's column: 0 shows the popup on the left, 10 on the right
	public int popupType;
	public int ch;
	public String label;
	public int ballonX, ballonY;

	public KeyEvent2(Context context, int keyCode) {
		super(context);
		this.keyCode = keyCode;
	}

	public void setInfo(int ch, int left, int top, int width, int height, int row, int column, String label) {
		this.ch = ch;
		this.left = keyLeft = left;
		this.top = keyTop = top;
		this.right = keyRight = left + width;
		this.bottom = top + height;
		this.keyCenterX = left + width / 2;
		this.row = row;
		this.popupType = column;
		this.label = label;
	}

	// the key's place in the window
	public void setBallonPos(int x, int y) {
		ballonX = x;
		ballonY = y;
	}

}
