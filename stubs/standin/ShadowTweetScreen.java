// Plain stand-in for the game's native library (C++, not rebuilt here): a Robolectric shadow that
// serves TweetScreen's native callback, recorded with ShadowActivityBase's.
package standin;

import jp.co.galdanix.pixelrooms.TweetScreen;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(TweetScreen.class)
public class ShadowTweetScreen extends ShadowActivity {
    @Implementation
    protected static void NativeSendTweetEnd(int callbackPointer, int resultSend) {
        ShadowActivityBase.NativeSendTweetEnd(callbackPointer, resultSend);
    }
}
