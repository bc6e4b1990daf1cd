// Plain stand-in for the ZalteRen ad SDK's helper: the banner height, 50 dp, in pixels.
package jp.zalteren.android.utils;

import android.content.Context;

public class ZalterenUtils {
	public static int adHeightPixels(Context context) {
		return Math.round(50 * context.getResources().getDisplayMetrics().density);
	}
}
