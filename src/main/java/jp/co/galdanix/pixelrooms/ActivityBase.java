/*
 * Bridges the Cocos2d-x game's native code to Android services through static methods. Each of
 * them reaches the running activity through the static self reference, which onCreate sets, so
 * they may only be called after onCreate. They answer queries about locale-specific strings,
 * ringer mode, network state and installed launcher apps, and they open store, web and share
 * screens with intents. They also start background-music and effect playback on worker threads and
 * copy save files to and from a folder on external storage. Results go back to native code through
 * three native methods: fetching share text, requesting effect playback and reporting the end of a
 * share started by SendTweetText.
 */
package jp.co.galdanix.pixelrooms;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;

////////////////////////////////////////////////////////////////////////////
// ゲームのベースクラス

public class ActivityBase extends Cocos2dxActivity{
	
	// Handler
	Handler guiThreadHandler;

	// このクラスのインスタンス
	private static ActivityBase self;

	// BGMのファイル名
	private String mBGMFileName;

	// インストール済みアプリ一覧
	private List<ResolveInfo> mInstalledAppList = null;

	// ツイート終了時にネイティブ側へ渡すコールバック
	private int mCallBack = 0;
	
	
	/**
	 * コンストラクタ
	 */
	public ActivityBase () {
	}
	
	/**
	 * Fetched once in onCreate and read through self by IsInternetConnection.
	 */
	ConnectivityManager mConnectivityManager;
	
	/**
	 * 初期化処理
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before anything calls the static methods, since each of them dereferences
		// self.
		self = this;

		// Created on the thread running onCreate, so runnables posted through it in
		// ShowSendTweetViewCore run on the UI thread.
		guiThreadHandler = new Handler();

		mConnectivityManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);

		// 音量ボタンで鳴らすサウンドを設定(BGMやSE)
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		mInstalledAppList = new ArrayList<ResolveInfo>();

		// アプリ一覧を更新
		UpdateAppList();
	}

	/**
	 * Refreshing on each resume lets IsInstalledApp see apps installed or removed while the game
	 * was in the background.
	 */
	protected void onResume() {
		super.onResume();

		// アプリ一覧を更新
		UpdateAppList();
	}

	// ランチャーに表示されるアプリ一覧を取得する
	private void UpdateAppList()
	{
		Intent mainIntent = new Intent(Intent.ACTION_MAIN,null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		PackageManager pm = getPackageManager();
		// Only activities declaring both MAIN and LAUNCHER are returned, so an installed package
		// without a launcher entry is not found by IsInstalledApp.
		mInstalledAppList = pm.queryIntentActivities(mainIntent, 0);
	}


	// 言語設定に従った文字列を返す
	public static String LocalizedString(String name, int languageType)
	{
		// A negative languageType keeps the device locale; 0 selects "ja", and any other value
		// selects "en".
		Resources resources = self.getResources();

		// 言語設定に従う場合は今のまま
		if (languageType >= 0)
		{
			// 言語を変更
			// A copy in its own context, so that the app's configuration and assets keep the device
			// locale
			Configuration conf   = new Configuration(self.getResources().getConfiguration());
			// Only the language is set, for example languageType 1 gives "en" and 0 gives "ja".
			conf.locale = new Locale( (languageType == 0) ? "ja":"en" );

			// Resources from this derived context resolve strings for the chosen locale, while
			// self's own resources keep the device configuration.
			resources = self.createConfigurationContext(conf).getResources();
		}

		// The resource id is looked up at run time by name, for example "AppID" resolves the
		// string resource of that name in this package.
		int id = resources.getIdentifier(name, "string", self.getPackageName());

		return resources.getString(id);
	}

	// サウンド再生が可能かを返す
	public static boolean IsSoundPlayEnable()
	{
		boolean ret = true;
		AudioManager audioManager = (AudioManager) self.getSystemService(AUDIO_SERVICE);
		int mode = audioManager.getRingerMode();

		// Only silent and vibrate modes disable sound; normal mode and any other value leave ret
		// true.
		switch (mode) {
			case AudioManager.RINGER_MODE_SILENT:
			case AudioManager.RINGER_MODE_VIBRATE:
				// サイレントモードの場合
				ret = false;
				break;
		}

		return ret;
	}

	// アプリがインターネット接続しているかを返す
	// 戻り値:true = 接続、false = 未接続
	public static boolean IsInternetConnection()
	{
		boolean ret = false;
		// Returns null when there is no active network, hence the null check before isConnected.
		NetworkInfo nInfo = self.mConnectivityManager.getActiveNetworkInfo();

		if (nInfo != null && nInfo.isConnected()) {
			ret = true;
		}

		return ret;
	}


	// 他のゲームを見る
	public static void moreGames(int type)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 0 opens a Play Store publisher search; any other value opens an Amazon Appstore search.
		if (type == 0) {
			// その他のアプリ
			intent.setData(Uri.parse("market://search?q=pub:%22Sample Studio Inc.%22"));
		} else {
			// その他のアプリ(Amazon)
			intent.setData(Uri.parse("amzn://apps/android?s=Sample%20Studio%20Inc."));
		}
		self.startActivity(intent);
	}

	// 指定URLを開く
	public static void OpenURL(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		self.startActivity(intent);
	}

	// キャッシュフォルダのパスを返す
	public static String GetCachesPath()
	{
		return self.getCacheDir().getPath();
	}

	// MyAppページを開く
	public static void ShowMyAppWebView()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("http://www.samplestudio.example/app/"));
		self.startActivity(intent);
	}

	// 効果音を別スレッドで再生する
	public static void PlayEffectAsync(int loop, String fileName)
	{
		// Each call starts its own thread, so the caller returns at once without waiting for
		// playback.
		Thread t = new Thread(new PlayEffectAsync(fileName));
		t.start();
	}

	// 背景音を再生する
	public static void PlayBackgroundMusicAsync(String fileName)
	{
		// The worker thread reads the file name from this field rather than from a captured copy.
		self.mBGMFileName = fileName;
		new Thread(new Runnable(){
			public void run(){
				Cocos2dxHelper.playBackgroundMusic(self.mBGMFileName,true);
			}
		}).start();
	}

	// 背景音データをロードして、一時停止状態に設定する
	public static void LoadAndPauseBackgroundMusicAsync(String fileName)
	{
		self.mBGMFileName = fileName;
		new Thread(new Runnable(){
			public void run(){
				// Saved so that it can be restored after the muted start.
				float BGMVolume = Cocos2dxHelper.getBackgroundMusicVolume();

				// 背景音の音量を0にして再生開始 → 一時停止を実行する
				Cocos2dxHelper.setBackgroundMusicVolume(0.0f);
				Cocos2dxHelper.playBackgroundMusic(self.mBGMFileName, true);
				// Starting at zero volume and then pausing loads the track without audible sound;
				// restoring the volume afterwards makes a later resume play at the previous level.
				Cocos2dxHelper.pauseBackgroundMusic();

				Cocos2dxHelper.setBackgroundMusicVolume(BGMVolume);
			}
		}).start();
	}

	// ツイート用文字列の共有画面をUIスレッドで表示する
	private void ShowSendTweetViewCore()
	{
		guiThreadHandler.post(
		new Runnable() {
			public void run() {
				// This chooser is opened with plain startActivity, so onActivityResult is not
				// called for it and no end callback reaches native code.
				String text = GetTweetText(0);
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT,text);
				self.startActivity(Intent.createChooser(it, ""));
			}
		});
	}

	// ツイート画面を表示する
	public static void ShowSendTweetView()
	{
		self.ShowSendTweetViewCore();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Reports result 1 with the stored callback whatever the requestCode and resultCode, so
		// cancelled and completed shares are reported alike.
		runOnUiThread(new Runnable() {
			public void run() {
				// ツイートの終了を通達
				NativeSendTweetEnd(mCallBack, 1);
			}
		});
	}

	// 指定文字列の共有画面を表示し、終了時に結果を受け取る
	private void SendTweetTextCore(final String text, final int callBack)
	{
		// Stored before the chooser starts so that onActivityResult can pass it back; a second
		// call before the first share ends replaces it.
		mCallBack = callBack;

		runOnUiThread(new Runnable() {
			public void run() {
				Intent it = new Intent(Intent.ACTION_SEND);
				it.setType("text/plain");
				it.putExtra(Intent.EXTRA_TEXT, text);

				// Starting with request code 0 for a result routes the chooser's close to
				// onActivityResult.
				self.startActivityForResult(Intent.createChooser(it, ""), 0);
			}
		});

	}

	// ツイートを送信する
	public static void SendTweetText(String text, int callBack)
	{
		self.SendTweetTextCore(text, callBack);
	}

	// Facebookページを開く
	private void ShowPostFacebookViewCore()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("https://www.facebook.com/samplestudio"));
		self.startActivity(intent);
	}

	// Facebookページを開く
	public static void ShowPostFacebookView()
	{
		self.ShowPostFacebookViewCore();
	}


	// ツイート用文字列を返す
	public static String GetTweetText(int type)
	{
		// The text for each type comes from native code.
		return NativeGetTweetText(type);
	}

	// 効果音の再生をネイティブ側に依頼する
	public static void CallPlayEffectAsync(String fileName)
	{
		NativeCallPlayEffectAsync(fileName);
	}

	// インストールされているかを調べる
	protected boolean IsInstalledAppCore(String appID)
	{
		boolean ret = false;
		String packageNameStr;

		// Linear scan comparing exact package names that stops at the first match; an empty list
		// gives false.
		for ( ResolveInfo info : mInstalledAppList ) {
			ActivityInfo activityInfo = info.activityInfo;
			packageNameStr = activityInfo.packageName;

			if (packageNameStr.equals(appID)) {
				ret = true;
				break;
			}
		}

		return ret;
	}

	// インストールされているかを調べる
	public static boolean IsInstalledApp(String appID)
	{
		return self.IsInstalledAppCore(appID);
	}

	// セーブデータをSDカードにコピーする
	public static void CopySaveDataToSDCard(String filePathSrc, String fileName)
	{
		String filePathDst;

		// ディレクトリの存否を確認する
		filePathDst = String.format("%s/sample-studio/%s",
						Environment.getExternalStorageDirectory(),
						LocalizedString("AppID", -1));
		File dir = new File(filePathDst);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		filePathDst = String.format("%s/sample-studio/%s/%s",
						Environment.getExternalStorageDirectory(),
						LocalizedString("AppID", -1),
						fileName);

		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(filePathSrc).getChannel();
			dst = new FileOutputStream(filePathDst).getChannel();
			// Copies the whole file in one transfer; an IOException jumps to finally, and the
			// method returns normally without telling the caller.
			src.transferTo(0, src.size(), dst); 
		} catch (IOException e) {
		} finally {
			// Each channel is closed in its own try, so a failure closing one still lets the other
			// close.
			if (src != null)
			try {
				src.close();
			} catch (IOException e) {
			}
			if (dst != null)
			try {
				dst.close();
			} catch (IOException e) {
			}
		}
	}

	// セーブデータをSDカードからコピーする
	// 戻り値:true = コピー先を開けた、false = 開けなかった
	public static boolean CopySaveDataFromSDCard(String filePathDst, String fileName)
	{
		boolean ret = false;
		String filePathSrc = String.format("%s/sample-studio/%s/%s",
						Environment.getExternalStorageDirectory(),
						LocalizedString("AppID", -1),
						fileName);

		File file = new File(filePathSrc);
		// A missing backup returns false before any destination file is opened, so an existing
		// destination is not truncated.
		if (!file.exists()) {
			return ret;
		}

		FileChannel src = null;
		FileChannel dst = null;
		try {
			src = new FileInputStream(filePathSrc).getChannel();
			dst = new FileOutputStream(filePathDst).getChannel();
			src.transferTo(0, src.size(), dst);
		} catch (IOException e) {
		} finally {
			if (src != null)
			try {
				src.close();
			} catch (IOException e) {
			}
			if (dst != null) {
				try {
					dst.close();
				} catch (IOException e) {
				}
				// true depends only on the destination having been opened, so a transfer that
				// threw after opening still returns true.
				ret = true;
			}
		}

		return ret;
	}

	// ネイティブ関数
	private static native String NativeGetTweetText(int type);
	private static native void   NativeCallPlayEffectAsync(String fileName);
	/**
	 * Receives the callback value stored by SendTweetTextCore together with the result from
	 * onActivityResult.
	 */
	private static native void   NativeSendTweetEnd(int callBack, int result);
}
