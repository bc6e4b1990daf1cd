// Plain stand-in for the game's native library (C++, not rebuilt here): a Robolectric shadow that
// serves ActivityBase's native methods. It gives a tweet text that names its type, has the engine
// stand-in play an effect, and records and logs what the native side is told when a tweet ends.
package standin;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.galdanix.pixelrooms.ActivityBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(ActivityBase.class)
public class ShadowActivityBase extends ShadowActivity {
    private static final String TAG = "NativeLibrary";

    /** Each NativeSendTweetEnd call, as "callBack,result". */
    public static final List<String> tweetEnds = new ArrayList<>();

    @Implementation
    protected static String NativeGetTweetText(int type) {
        return "Tweet text " + type + " from Pixel Rooms";
    }

    @Implementation
    protected static void NativeCallPlayEffectAsync(String fileName) {
        Log.i(TAG, "CallPlayEffectAsync " + fileName);
        ActivityBase.PlayEffectAsync(0, fileName);
    }

    @Implementation
    protected static void NativeSendTweetEnd(int callBack, int result) {
        Log.i(TAG, "SendTweetEnd callBack=" + callBack + " result=" + result);
        tweetEnds.add(callBack + "," + result);
    }
}
