package com.quarira.transkey;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class RecycleUtils {

	// Decoder of the hidden strings: the data was stripped, so each value is handed back unchanged.
	public static String decodeString(String data) {
		return data;
	}

	// Drops the drawables of a view tree and empties it; the bitmaps stay, Resources caches them.
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			group.removeAllViews();
		}
	}

}
