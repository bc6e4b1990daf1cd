/*
 * Robolectric tests of the static methods on ActivityBase that the native side calls: strings,
 * sound, connectivity, opening pages, sharing, installed apps and save-data copies. Before each
 * test, setUp empties ShadowActivityBase.tweetEnds, the static list that collects the results
 * reported to the native side. It then launches the manifest's launcher activity through
 * GameExample.launch. The static methods reach the activity without being given it, so this launch
 * must come first. Sound calls finish on other threads, so their effects are checked by polling
 * the log that awaitEngine reads.
 */
package jp.co.galdanix.pixelrooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;


import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.ShadowActivityBase;

@RunWith(RobolectricTestRunner.class)
public class ActivityBaseTest {
    private ActivityController<ActivityBase> controller;
    private ActivityBase activity;

    /** Waits for the sound threads until the engine stand-in has logged the line. */
    static void awaitEngine(String line) throws InterruptedException {
        // Polls at most 100 times at 20 ms, about two seconds, and stops early once the line
        // appears, since the sound threads give no other sign that they are done.
        for (int i = 0; i < 100 && !engineLog().contains(line); i++) {
            Thread.sleep(20);
        }
        // The assertion message is the whole log, so a failure shows what was logged instead.
        assertTrue(engineLog(), engineLog().contains(line));
    }

    static String engineLog() {
        StringBuilder log = new StringBuilder();
        // Only entries under the Cocos2dxHelper tag count, one message per line, so awaitEngine
        // can match several calls in a row when they are joined by newlines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxHelper")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Before
    public void setUp() throws Exception {
        // The list is static and outlives each test, so it is emptied before every launch.
        ShadowActivityBase.tweetEnds.clear();
        controller = GameExample.launch();
        activity = controller.get();
    }

    @Test
    public void launcherStartsTheGameActivity() {
        // The launched activity sends the volume keys to the music stream, and GetCachesPath
        // answers with its cache directory.
        assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
        assertEquals(activity.getCacheDir().getPath(), ActivityBase.GetCachesPath());
    }

    @Test
    public void localizedStringFollowsTheLanguageType() {
        // The second argument picks the language: 0 gives the Japanese text, while -1 and 1 give
        // the default English resource.
        assertEquals("Back", ActivityBase.LocalizedString("button_back", -1));
        assertEquals("戻る", ActivityBase.LocalizedString("button_back", 0));
        // Repeating -1 after the Japanese lookup shows that the language switch does not stick to
        // later lookups.
        assertEquals("Back", ActivityBase.LocalizedString("button_back", -1));
        // The activity's own getString still gives English after a Japanese lookup, so its
        // resources keep the default locale.
        assertEquals("Back", activity.getString(R.string.button_back));
        assertEquals("Back", ActivityBase.LocalizedString("button_back", 1));
    }

    @Test(expected = Resources.NotFoundException.class)
    public void localizedStringOfAnUnknownNameThrows() {
        // A name with no string resource throws Resources.NotFoundException instead of returning a
        // fallback.
        ActivityBase.LocalizedString("no_such_string", -1);
    }

    @Test
    public void soundPlaysOnlyInNormalRingerMode() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Only RINGER_MODE_NORMAL allows sound; silent and vibrate both turn it off.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(ActivityBase.IsSoundPlayEnable());
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(ActivityBase.IsSoundPlayEnable());
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        assertTrue(ActivityBase.IsSoundPlayEnable());
    }

    @Test
    public void internetConnectionNeedsAnActiveConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's default active network counts as connected.
        assertTrue(ActivityBase.IsInternetConnection());
        // A network that exists but is DISCONNECTED fails the check, and so does having no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(ActivityBase.IsInternetConnection());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ActivityBase.IsInternetConnection());
    }

    @Test
    public void pagesOpenInTheirViewer() {
        // Arguments 0 and 1 pick two different store searches, and each call's ACTION_VIEW intent
        // is checked in turn.
        ActivityBase.moreGames(0);
        assertOpened("market://search?q=pub:%22Sample Studio Inc.%22");
        ActivityBase.moreGames(1);
        assertOpened("amzn://apps/android?s=Sample%20Studio%20Inc.");
        ActivityBase.OpenURL("https://example.com/news");
        assertOpened("https://example.com/news");
        ActivityBase.ShowMyAppWebView();
        assertOpened("http://www.samplestudio.example/app/");
        ActivityBase.ShowPostFacebookView();
        assertOpened("https://www.facebook.com/samplestudio");
    }

    private void assertOpened(String page) {
        // getNextStartedActivity consumes the intent, so each assertOpened checks only the page
        // opened since the previous check.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(page, intent.getDataString());
    }

    @Test
    public void soundGoesThroughTheEngine() throws Exception {
        ActivityBase.PlayEffectAsync(0, "se01");
        // Effects play once (loop=false), and background music loops at full volume.
        awaitEngine("playEffect se01 loop=false");
        ActivityBase.PlayBackgroundMusicAsync("bgm01");
        awaitEngine("playBackgroundMusic bgm01 loop=true volume=1.0");
        ActivityBase.LoadAndPauseBackgroundMusicAsync("bgm02");
        // LoadAndPause starts the music at volume 0, pauses it and then sets the volume back to
        // 1.0, so the track is loaded silently and will be audible when it resumes; all three
        // lines must be logged in this order.
        awaitEngine("playBackgroundMusic bgm02 loop=true volume=0.0\npauseBackgroundMusic\nsetBackgroundMusicVolume 1.0");
    }

    @Test
    public void showSendTweetViewSharesTheNativeText() {
        ActivityBase.ShowSendTweetView();
        // ShowSendTweetView posts its work to the main looper, so the looper must be idled before
        // the chooser can be read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The shared text is the same as GetTweetText gives for index 0 (compare index 3 further
        // down).
        assertEquals("Tweet text 0 from Pixel Rooms", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sendTweetTextTellsTheNativeSideOnResult() {
        ActivityBase.SendTweetText("my score", 42);
        // SendTweetText starts the chooser for a result, so the request is peeked, not consumed,
        // and can be answered below.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals("my score", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // Nothing is reported to the native side until a result comes back.
        assertTrue(ShadowActivityBase.tweetEnds.isEmpty());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // Even a cancelled share reports result 1 together with the given callback id, giving the
        // pair [42,1].
        assertEquals("[42,1]", ShadowActivityBase.tweetEnds.toString());
    }

    @Test
    public void tweetTextAndEffectAreHandedToTheNativeSide() throws Exception {
        assertEquals("Tweet text 3 from Pixel Rooms", ActivityBase.GetTweetText(3));
        ActivityBase.CallPlayEffectAsync("se02");
        awaitEngine("playEffect se02 loop=false");
    }

    @Test
    public void installedAppsAreTheLauncherAppsRenewedOnResume() {
        // The app itself is a launcher app; an app whose launcher entry is registered later is not
        // seen until the activity pauses and resumes, so the list is read on resume and not on
        // each call.
        assertTrue(ActivityBase.IsInstalledApp(activity.getPackageName()));
        assertFalse(ActivityBase.IsInstalledApp("com.example.other"));

        ResolveInfo other = new ResolveInfo();
        other.activityInfo = new ActivityInfo();
        other.activityInfo.packageName = "com.example.other";
        other.activityInfo.name = "com.example.other.Main";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), other);
        assertFalse(ActivityBase.IsInstalledApp("com.example.other"));
        controller.pause().resume();
        assertTrue(ActivityBase.IsInstalledApp("com.example.other"));
    }

    @Test
    public void saveDataIsBackedUpAndRestored() throws Exception {
        File save = new File(activity.getFilesDir(), "save.dat");
        Files.write(save.toPath(), "level=7".getBytes(StandardCharsets.UTF_8));
        File restored = new File(activity.getFilesDir(), "restored.dat");

        // Before any backup exists, the restore returns false and creates no file.
        assertFalse(ActivityBase.CopySaveDataFromSDCard(restored.getPath(), "save.dat"));
        assertFalse(restored.exists());

        ActivityBase.CopySaveDataToSDCard(save.getPath(), "save.dat");
        // The backup is written under the external storage directory, in a folder named after the
        // package, and keeps the file name it is given.
        assertTrue(new File(android.os.Environment.getExternalStorageDirectory(),
                "sample-studio/jp.co.galdanix.pixelrooms/save.dat").exists());
        assertTrue(ActivityBase.CopySaveDataFromSDCard(restored.getPath(), "save.dat"));
        // The restored copy has the same bytes as the original.
        assertEquals("level=7", new String(Files.readAllBytes(restored.toPath()), StandardCharsets.UTF_8));
    }
}
