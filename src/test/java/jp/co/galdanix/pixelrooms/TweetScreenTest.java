/*
 * Tests TweetScreen's whole flow: the text it opens with, the back button, the first sign-in
 * through TwitterLogin, later tweets made with saved tokens, failures, and the request code 0
 * path. setUp starts a fresh TwitterServer and empties the shared tweetEnds list. The sign-in
 * status lives in SharedPreferences, which last across screens within one test, so one screen's
 * sign-in lets the next screen skip the login. Results reach the native side as callback,result
 * pairs: 1 for a posted tweet and 0 otherwise.
 */
package jp.co.galdanix.pixelrooms;

import static jp.co.galdanix.pixelrooms.GameExample.awaitMain;
import static jp.co.galdanix.pixelrooms.GameExample.openTweetScreen;
import static jp.co.galdanix.pixelrooms.GameExample.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ShadowActivityBase;
import standin.TwitterServer;

@RunWith(RobolectricTestRunner.class)
public class TweetScreenTest {
    private TwitterServer twitter;

    @Before
    public void setUp() throws Exception {
        twitter = TwitterServer.start();
        ShadowActivityBase.tweetEnds.clear();
    }

    private static SharedPreferences settings() {
        // The status key holds "available" once the user is signed in, and oauth_token holds the
        // saved token.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Twitter_seting", Context.MODE_PRIVATE);
    }

    private static boolean told() {
        return !ShadowActivityBase.tweetEnds.isEmpty();
    }

    private static boolean signedIn() {
        return settings().getString("status", "").equals("available");
    }

    private String lastTweet() {
        // The statuses arrive in order, so the last one is the newest tweet; this throws if
        // nothing was posted.
        return twitter.statuses.get(twitter.statuses.size() - 1);
    }

    @Test
    public void opensWithTheNativeTextAndDoneHidesTheKeyboard() {
        TweetScreen screen = openTweetScreen("", 0).get();
        EditText editText = (EditText) screen.findViewById(R.id.editText);
        // Opened with empty text, the screen fills in the native text for index 0.
        assertEquals("Tweet text 0 from Pixel Rooms", editText.getText().toString());

        InputMethodManager keyboard = (InputMethodManager) screen.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(editText, 0);
        // The Done action on the editor must hide the keyboard that was shown just before.
        editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void backPlaysSe00AndCloses() throws Exception {
        TweetScreen screen = openTweetScreen("", 0).get();
        screen.findViewById(R.id.buttonBack).performClick();
        assertTrue(screen.isFinishing());
        // Back plays se00 through a sound thread, so the log is polled after the screen has
        // already started finishing.
        ActivityBaseTest.awaitEngine("playEffect se00 loop=false");
    }

    @Test
    public void firstOpeningSignsInSavesTheTokensAndTweets() throws Exception {
        TweetScreen screen = openTweetScreen("hello from room 3", 7).get();
        signIn(screen, true);
        awaitMain(TweetScreenTest::told);
        assertEquals("available", settings().getString("status", ""));
        // After the exchange, the token saved is the access token, which is told apart from other
        // tokens by its prefix.
        assertTrue(settings().getString("oauth_token", "").startsWith("access"));
        assertEquals("hello from room 3", lastTweet());
        assertEquals("[7,1]", ShadowActivityBase.tweetEnds.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void cancelledOrFailedLoginTellsZero() throws Exception {
        TweetScreen screen = openTweetScreen("hello", 7).get();
        // Backing out of the login saves no status and reports 0 at once, with no need to wait.
        signIn(screen, false);
        assertEquals("", settings().getString("status", ""));
        assertEquals("[7,0]", ShadowActivityBase.tweetEnds.toString());
        assertTrue(screen.isFinishing());

        // Twitter refuses the access token.
        screen = openTweetScreen("hello", 8).get();
        TweetScreen opened = screen;
        // The real login is skipped: once TweetScreen has asked for it, a RESULT_OK with a
        // verifier the server refuses is handed straight back.
        awaitMain(() -> shadowOf(opened).peekNextStartedActivityForResult() != null);
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("oauth_verifier", "expired"));
        awaitMain(() -> ShadowActivityBase.tweetEnds.size() == 2);
        assertEquals("[7,0, 8,0]", ShadowActivityBase.tweetEnds.toString());
        assertTrue(screen.isFinishing());

        // No request token can be had, so no login starts.
        System.setProperty("twitter4j.oauth.requestTokenURL", twitter.baseUrl + "/oauth/unavailable");
        try {
            screen = openTweetScreen("hello", 9).get();
            awaitMain(() -> ShadowActivityBase.tweetEnds.size() == 3);
        } finally {
            System.setProperty("twitter4j.oauth.requestTokenURL", twitter.baseUrl + "/oauth/request_token");
        }
        assertEquals("[7,0, 8,0, 9,0]", ShadowActivityBase.tweetEnds.toString());
        assertTrue(screen.isFinishing());
        // The status stays empty after every one of the three failures.
        assertEquals("", settings().getString("status", ""));
    }

    @Test
    public void connectedOpeningTweetsAtOnce() throws Exception {
        // With empty text, the first screen only signs in and tweets nothing, so no result is
        // reported.
        signIn(openTweetScreen("", 0).get(), true);
        awaitMain(TweetScreenTest::signedIn);
        assertTrue(ShadowActivityBase.tweetEnds.isEmpty());

        TweetScreen screen = openTweetScreen("second visit", 9).get();
        awaitMain(TweetScreenTest::told);
        // A saved "available" status means no login activity is started at all.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("second visit", lastTweet());
        assertEquals("[9,1]", ShadowActivityBase.tweetEnds.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendButtonTweetsTheEditedText() throws Exception {
        TweetScreen screen = openTweetScreen("", 0).get();
        signIn(screen, true);
        awaitMain(TweetScreenTest::signedIn);
        ((EditText) screen.findViewById(R.id.editText)).setText("edited text");
        screen.findViewById(R.id.sendTweet).performClick();
        // The tweet goes out on a new thread, not the UI thread.
        assertFalse(screen.isFinishing());
        awaitMain(screen::isFinishing);
        assertEquals("edited text", lastTweet());
    }

    @Test
    public void refusedTweetKeepsTheScreenOpenAndTellsZero() throws Exception {
        // The status is marked available but no tokens are saved, so the screen acts as if it were
        // signed in while Twitter refuses what it sends.
        settings().edit().putString("status", "available").commit();
        int posted = twitter.statuses.size();

        TweetScreen screen = openTweetScreen("", 0).get();
        screen.findViewById(R.id.sendTweet).performClick();

        // The second screen tweets its text at once and is refused, and only its [5,0] is
        // reported; the first screen, whose send was also refused, stays open and no status is
        // added.
        openTweetScreen("not signed in", 5);
        awaitMain(TweetScreenTest::told);
        assertEquals("[5,0]", ShadowActivityBase.tweetEnds.toString());
        assertFalse(screen.isFinishing());
        assertEquals(posted, twitter.statuses.size());
    }

    @Test
    public void resultCodeZeroPicksTheTextFromTheNativeSide() throws Exception {
        TweetScreen screen = openTweetScreen("", 0).get();
        // Request code 0 with key.intData 2 replaces the editor's text with the native text for
        // index 2 and plays se00.
        screen.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("key.intData", 2));
        assertEquals("Tweet text 2 from Pixel Rooms", ((EditText) screen.findViewById(R.id.editText)).getText().toString());
        ActivityBaseTest.awaitEngine("playEffect se00 loop=false");
    }
}
