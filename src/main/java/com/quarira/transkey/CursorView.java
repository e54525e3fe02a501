package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

// The blinking cursor after the masked input; with useCustomImage its background is the host's cursor image.
public class CursorView extends View {

	public boolean useCustomImage = false;

	public CursorView(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		AlphaAnimation blink = new AlphaAnimation(1.0F, 0.0F);
		blink.setDuration(500);
		blink.setRepeatMode(Animation.REVERSE);
		blink.setRepeatCount(Animation.INFINITE);
		setAnimation(blink);
	}

}
