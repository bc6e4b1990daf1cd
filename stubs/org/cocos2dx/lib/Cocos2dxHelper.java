// Plain stand-in for the cocos2d-x engine's audio helper (no sound is played): it logs through
// android.util.Log each thing it is asked to play, pause or set, and keeps the background-music
// volume it is given, so a run can see what the game asked of the engine.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxHelper {
    private static final String TAG = "Cocos2dxHelper";
    private static float backgroundMusicVolume = 1.0f;

    /**
     * Only logs here, where cocos2d-x's helper starts the file playing through its music player.
     */
    public static void playBackgroundMusic(String path, boolean isLoop) {
        Log.i(TAG, "playBackgroundMusic " + path + " loop=" + isLoop + " volume=" + backgroundMusicVolume);
    }

    public static void pauseBackgroundMusic() {
        Log.i(TAG, "pauseBackgroundMusic");
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicVolume;
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicVolume = volume;
        Log.i(TAG, "setBackgroundMusicVolume " + volume);
    }

    /**
     * Only logs and plays nothing, unlike cocos2d-x's helper, which plays the effect.
     */
    public static void playEffect(String path, boolean isLoop) {
        Log.i(TAG, "playEffect " + path + " loop=" + isLoop);
    }
}
