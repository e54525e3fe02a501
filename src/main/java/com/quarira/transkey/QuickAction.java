/*
 * Wraps a PopupWindow whose content is a vertical LinearLayout. Callers clear and refill it with
 * removeAllActionItem and addActionItem, then show places the window. The window has a transparent
 * background and closes on a touch outside it. Its dismissal is passed on to the listener set
 * here.
 */
package com.quarira.transkey;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

// The popup window that holds TransKeyPopOver's keypad, shown at a given height over an anchor view.
public class QuickAction {

	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * The index is setAnimStyle's style minus one, so a style outside 1..5 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] ANIMATIONS = {android.R.style.Animation_Dialog, android.R.style.Animation_Toast,
			android.R.style.Animation_Translucent, android.R.style.Animation_InputMethod, android.R.style.Animation_Activity};

	private final PopupWindow window;
	private final LinearLayout root;

	public QuickAction(Context context) {
		root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		window = new PopupWindow(root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(true);
	}

	public void setOnDismissListener(final OnDismissListener listener) {
		window.setOnDismissListener(listener::onDismiss);
	}

	public void removeAllActionItem() {
		root.removeAllViews();
	}

	public void addActionItem(View item) {
		root.addView(item);
	}

	// style 1..5
	public void setAnimStyle(int style) {
		window.setAnimationStyle(ANIMATIONS[style - 1]);
	}

	public View getRootView() {
		return root;
	}

	/**
	 * preferedTop is an absolute y in the window, not an offset from the anchor; only the anchor's
	 * x, location[0], is used.
	 */
	public void show(View anchor, int preferedTop, int width) {
		int[] location = new int[2];
		anchor.getLocationInWindow(location);
		window.setWidth(width);
		window.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], preferedTop);
	}

	public void dismiss() {
		window.dismiss();
	}

	public boolean isShowing() {
		return window.isShowing();
	}

}
