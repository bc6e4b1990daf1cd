// Plain stand-in for the ad-mediation library's logging helper: android.util.Log under one tag.
package jp.zalteren.admediation.util;

import android.util.Log;

public class AdMediationUtil {
	private static final String TAG = "AdMediation";

	public static void log_start(String message) {
		Log.d(TAG, "start " + message);
	}

	public static void log(String message) {
		Log.d(TAG, message);
	}

	public static void log_error(String message) {
		Log.e(TAG, message);
	}
}
