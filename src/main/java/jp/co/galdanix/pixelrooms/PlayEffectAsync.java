/*
 * Holds one file name for a Runnable whose run passes it to Cocos2dxHelper.playEffect with looping
 * off, so each run plays the effect once.
 */
package jp.co.galdanix.pixelrooms;

import org.cocos2dx.lib.Cocos2dxHelper;

////////////////////////////////////////////////////////////////////////////
// 効果音を再生する(ActivityBase.PlayEffectAsyncが別スレッドで実行する)

public class PlayEffectAsync implements Runnable {

	// 効果音のファイル名
	private String mFileName;

	public PlayEffectAsync(String fileName) {
		mFileName = fileName;
	}

	public void run() {
		Cocos2dxHelper.playEffect(mFileName, false);
	}
}
