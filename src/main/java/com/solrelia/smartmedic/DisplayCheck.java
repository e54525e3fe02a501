/*
 * Two static checks over the device's displays: whether a second display appears attached, and
 * whether any display carries FLAG_SECURE. Both use DisplayManager on newer API levels. The
 * service and category names passed in are decoded at run time.
 */
package com.solrelia.smartmedic;

import android.content.Context;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.hardware.display.DisplayManager;
import android.media.MediaRouter;
import android.os.Build;
import android.view.Display;

import com.dalleria.quariren.crypto.StringTableY;
import com.dalleria.quariren.crypto.Delimiters;

/** Checks of the displays the screen may be shown on: an external display, a secure display. */
public final class DisplayCheck {

	private static Context context;
	private static double scale;
	private static SensorManager sensorManager;
	private static SensorEventListener sensorListener;
	
	private static final String placeholder =  "";
	
	
	
	public static boolean isExternalDisplayConnected(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Delimiters.decode(""));
            Display[] displays = dm.getDisplays(StringTableY.decode(""));
            // Only the first returned display is examined. A non-empty list whose first entry's
            // name differs from the decoded string counts as connected.
            if (displays.length > 0 && !displays[0].getName().equals(Delimiters.decode(""))) {
                return true;
            }                   
        } else {
            // Below API 17 the method returns false whatever route is selected.
            MediaRouter mr = (MediaRouter) context.getSystemService(StringTableY.decode(""));
            mr.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO);
        }
        return false;
    }
	
	public static boolean hasSecureDisplay(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				DisplayManager dm = (DisplayManager) context.getSystemService(Delimiters.decode(""));
				Display[] displays = dm.getDisplays();
				for (Display display : displays) {
					if ((display.getFlags() & Display.FLAG_SECURE) != 0) {
						return true;
					}
				}
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return false;
	}

}
