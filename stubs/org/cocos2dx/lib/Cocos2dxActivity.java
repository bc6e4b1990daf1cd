// Plain stand-in for the cocos2d-x engine's activity (the engine is not rebuilt here): a bare
// Activity, so that the game's ActivityBase can start without the engine's GL view.
package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Empty here, unlike cocos2d-x, whose activity sets up its GL view when created.
 */
public class Cocos2dxActivity extends Activity {
}
