/*
 * Runs the game's parts end to end under Robolectric and prints each answer, and also provides the
 * launch, tweet-screen, waiting and sign-in helpers that the other tests import. run first asks
 * ActivityBase's static methods, then backs up and restores a save file. It then opens
 * TweetScreen, signs in and waits until a result reaches ShadowActivityBase.tweetEnds. Finally it
 * lets an AdMediationView show a ZalteRenAdapter banner. TwitterServer is started and the shared
 * list is cleared before anything else runs.
 */
package jp.co.galdanix.pixelrooms;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.adapters.ZalteRenAdapter;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import standin.ShadowActivityBase;
import standin.TwitterServer;

/**
 * The start: Robolectric plays Android, the stand-ins in stubs/ play the engine, the native library,
 * Twitter and the ad services. Run it with: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /** Starts the manifest's launcher activity, as Android does. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage finds the MAIN/LAUNCHER activity from the manifest, so the
        // class comes from the manifest and is not written into the test; the unchecked cast
        // relies on the caller's T matching it.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and visible, just
        // as a normal launch would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Opens the tweet screen the way the game does. */
    static ActivityController<TweetScreen> openTweetScreen(String text, int callBack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TweetScreen.class)
                .putExtra("TEXT", text).putExtra("CALLBACK", callBack);
        return Robolectric.buildActivity(TweetScreen.class, intent).setup();
    }

    /** Runs Android's main thread until done holds, as the tweet screen calls Twitter on new threads. */
    static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds; each round idles the main looper so that
        // work posted back from the Twitter threads can run.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Assert.assertTrue(done.getAsBoolean());
    }

    /**
     * Plays the user on the login screen that the tweet screen opened: approving, the browser asks
     * the authorize page and the WebView is sent on to its callback; else the user backs out. Then
     * Android hands the login's result back to the tweet screen.
     */
    static void signIn(TweetScreen screen, boolean approve) throws Exception {
        // The login is requested only after the background work has a request token, so the helper
        // polls until TweetScreen has asked for it.
        awaitMain(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        // The login is built from the same intent TweetScreen sent, so it loads the auth_url
        // carried by that intent.
        TwitterLogin login = Robolectric.buildActivity(TwitterLogin.class, request.intent).setup().get();
        if (approve) {
            // TwitterLogin sets the WebView as its content view, so the WebView is the only child
            // of the content frame.
            WebView page = (WebView) ((ViewGroup) login.findViewById(android.R.id.content)).getChildAt(0);
            HttpURLConnection browser = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
            // Redirects are not followed, so the Location header, which is the callback URL with
            // its verifier, can be read and passed to the client as the WebView itself would.
            browser.setInstanceFollowRedirects(false);
            String callback = browser.getHeaderField("Location");
            shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, callback);
        } else {
            // Backing out finishes the login without setting a result, which leaves
            // RESULT_CANCELED and no data intent.
            login.onBackPressed();
        }
        // The result is delivered against the original request intent, so that TweetScreen's
        // onActivityResult sees it as the answer to that request.
        shadowOf(screen).receiveResult(request.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
    }

    private static void print(String what, Object answer) {
        System.out.println("[game] " + what + " -> " + answer);
    }

    @Test
    public void run() throws Exception {
        // Log output, including the sound log lines, goes to the console next to the printed
        // answers.
        ShadowLog.stream = System.out;
        TwitterServer twitter = TwitterServer.start();
        ShadowActivityBase.tweetEnds.clear();

        // The native side asks the game activity.
        ActivityBase game = GameExample.<ActivityBase>launch().get();
        print("LocalizedString(button_back, 1)", ActivityBase.LocalizedString("button_back", 1));
        print("LocalizedString(button_back, 0)", ActivityBase.LocalizedString("button_back", 0));
        print("IsSoundPlayEnable()", ActivityBase.IsSoundPlayEnable());
        print("IsInternetConnection()", ActivityBase.IsInternetConnection());
        print("GetCachesPath()", ActivityBase.GetCachesPath());
        print("IsInstalledApp(" + game.getPackageName() + ")", ActivityBase.IsInstalledApp(game.getPackageName()));
        ActivityBase.PlayBackgroundMusicAsync("bgm_title");
        ActivityBase.PlayEffectAsync(0, "se01");
        // Sound finishes on other threads; the pause lets their log lines appear before the next
        // output.
        Thread.sleep(300);

        File save = new File(game.getFilesDir(), "save.dat");
        Files.write(save.toPath(), "room=12".getBytes(StandardCharsets.UTF_8));
        ActivityBase.CopySaveDataToSDCard(save.getPath(), "save.dat");
        // Deleting the original means the restored text printed next can only have come back from
        // the external copy.
        save.delete();
        print("CopySaveDataFromSDCard(save.dat)", ActivityBase.CopySaveDataFromSDCard(save.getPath(), "save.dat"));
        print("restored save data", new String(Files.readAllBytes(save.toPath()), StandardCharsets.UTF_8));

        // The game opens the tweet screen; the player signs in.
        TweetScreen screen = openTweetScreen("I found a secret room!", 1).get();
        signIn(screen, true);
        // The tweet is sent on another thread, so the test waits until its result has been
        // reported before printing it.
        awaitMain(() -> !ShadowActivityBase.tweetEnds.isEmpty());
        print("native side told (callBack,result)", ShadowActivityBase.tweetEnds);
        print("Twitter stand-in received", twitter.statuses);

        // The mediation host shows the ZalteRen banner in the game.
        ZalteRenAdapter adapter = new ZalteRenAdapter();
        adapter.setPublisherId("pixelrooms-banner");
        AdMediationView ads = new AdMediationView(game, adapter);
        game.addContentView(ads, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // rollover asks the only adapter for an ad; the banner answers through the main looper,
        // which is idled next.
        ads.rollover();
        shadowOf(Looper.getMainLooper()).idle();
        // The banner sits inside a wrapper layout, which is the mediation view's first child.
        View banner = ((ViewGroup) ads.getChildAt(0)).getChildAt(0);
        print("mediation view shows", ads.getChildAt(0).getClass().getSimpleName() + " > " + banner.getClass().getSimpleName()
                + " " + banner.getLayoutParams().height + "px high");
    }
}
