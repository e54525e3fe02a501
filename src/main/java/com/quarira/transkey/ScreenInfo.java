package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

// The screen the keypad is laid out for.
public class ScreenInfo {

	// deviceClass 3 marks a screen the keypad does not support; deviceType 8 and up a tablet
	int deviceClass = 0;
	int deviceType = 0;
	// whether the host's key height scales apply
	boolean scaleEnabled = true;
	private Context context;
	private DisplayMetrics metrics;

	public void init(Context context) {
		this.context = context;
	}

	public void detect() {
		metrics = context.getResources().getDisplayMetrics();
		if (isTablet())
			deviceType = 8;
	}

	public int getWidth() {
		return metrics.widthPixels;
	}

	public int getHeight() {
		return metrics.heightPixels;
	}

	public float getDensity() {
		return metrics.density;
	}

	public float getDensityValue() {
		return metrics.densityDpi;
	}

	public boolean isPortrait() {
		return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
	}

	public boolean isTablet() {
		return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public boolean useExtraMargin() {
		return false;
	}

}
