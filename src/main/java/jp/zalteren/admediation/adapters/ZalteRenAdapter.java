/*
 * Wraps a ZalterenView banner as one ad network inside an AdMediationView. getAd first requires a
 * non-empty publisher ID, otherwise it resets and stops the mediation view. On the first call it
 * builds a full-width LinearLayout parent holding the ZalterenView, registers a listener and posts
 * the parent to the mediation view's handler without waiting for a result. A failed request is
 * either treated like success, when notAllowFailed is set, or clears state through init and asks
 * the mediation view to roll over. init also clears publisherId, so the ID must be set again
 * before a later getAd can show anything.
 */
package jp.zalteren.admediation.adapters;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.admediation.util.AdMediationUtil;
import jp.zalteren.android.AdRequestListener;
import jp.zalteren.android.AdRequestNotifier;
import jp.zalteren.android.ZalterenView;
import jp.zalteren.android.utils.ZalterenUtils;

/**
 * Adapter that shows ZalteRen banners inside an AdMediationView. The view is held only through
 * adMediationViewReference, so every use checks it for null first.
 */
public class ZalteRenAdapter extends AdMediationAdapter {

	/**
	 * Created on the first getAd; while it is non-null, further getAd calls do nothing.
	 */
	private ZalterenView adView = null;							//adlantis固有の物
	/**
	 * Kept so init can detach it from adView before dropping both references.
	 */
	private AdRequestListener adRequestListener = null;			//adlantis固有の物
	/**
	 * Null or "" makes getAd reset this adapter and stop the mediation view.
	 */
	public String publisherId = null;
	/**
	 * When true, onFailedToReceiveAd runs the same path as onReceiveAd instead of rolling over.
	 */
	public boolean notAllowFailed = false;
	/**
	 * This wrapper, not adView itself, is what gets posted into the mediation view.
	 */
	private LinearLayout zalteRenParentView = null;				//adlantis固有の物
	private ViewGroup.LayoutParams zalteRenParentViewLayoutParams = null;	//adlantis固有の物
	
	/**
	 * Each class literal is never null, so this returns true whenever all four library classes
	 * load. If the ZalteRen library is absent, the NoClassDefFoundError reaches the caller
	 * instead.
	 */
	public static boolean isEnableAdapter() throws NoClassDefFoundError, Exception {
		
		if(		(AdRequestListener.class == null) ||
				(AdRequestNotifier.class == null) ||
				(ZalterenView.class == null) ||
				(ZalterenUtils.class == null)){
			return false;
		}else{
			return true;
		}

	}
	
	@Override
	public void willDestroy() {
		AdMediationUtil.log_start("ZalteRenAdapter:willDestroy()");
		//============ここから下はwillDestroyでの共通処理=========//
		super.willDestroy();//基底クラスの処理。
	    // Base cleanup runs first, then this adapter's fields are reset.
	    init();//各種変数のリセット、各アダプタオリジナルの処理。
	    //============ここから上はwillDestroyでの共通処理=========//
	}

	@Override
	protected void init() {
		AdMediationUtil.log_start("ZalteRenAdapter:init()");
	    //各種変数のリセット。
		if((this.adRequestListener != null) && (this.adView != null)){
			// The listener is removed only when both exist, so init can run again after an earlier
			// reset.
			this.adView.removeRequestListener(this.adRequestListener);
		}	
		this.adRequestListener = null;//adlantis固有の処理。
		this.adView = null;//adlantis固有の処理。
		this.zalteRenParentView = null;//adlantis固有の処理。
		this.zalteRenParentViewLayoutParams = null;//adlantis固有の処理。

		// Clearing the ID makes isExistAdNetwork false until setPublisherId is called again.
		this.publisherId = null;
	}

	@Override
	public boolean isExistAdNetwork() {
		AdMediationUtil.log_start("ZalteRenAdapter:isExistAdNetwork()");
		if((this.publisherId == null) || "".equals(this.publisherId)){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void getAd() {
		AdMediationUtil.log_start("ZalteRenAdapter:getAd()");
		//============ここから下はgetAdでの共通処理=========//
		if(this.isExistAdNetwork()==false){//get前にアドネットワーク存在チェック。
			//アドネットワークが存在しなければ、変数に無効な値を残さないよう
			//明示的にinit()処理をしてから停止してreturnする。
			init();//各種変数のリセット。
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if(adMediationView == null){
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
			}else{
				adMediationView.stop();
			}
			return;
		}
	    //============ここから上はgetAdでの共通処理=========//
			
		if(adView == null){
			// Inherited flag; it is reset before building and set again right after the parent is
			// posted below.
			isAddedSuperView = false;//広告はまだ表示されていない。
			
			AdMediationView adMediationView = this.adMediationViewReference.get();
			if(adMediationView == null){
				AdMediationUtil.log_error("adMediationViewReference.get() == null");
			}else{//ここより下がadlantis固有処理。
				
				//親ビューは横幅いっぱい、高さはAdlantisの広告の高さにする。
				zalteRenParentView = new LinearLayout(adMediationView.getContext());
				// Width fills the parent and height is the ZalteRen ad height for this context.
				// The same params object is given to both the parent and adView.
				zalteRenParentViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT , ZalterenUtils.adHeightPixels( adMediationView.getContext() ));
				zalteRenParentView.setLayoutParams(zalteRenParentViewLayoutParams);
				
				AdMediationUtil.log("zalteRenParentViewLayoutParams = " + zalteRenParentViewLayoutParams.toString() );
				AdMediationUtil.log("zalteRenParentViewLayoutParams.width = " + zalteRenParentViewLayoutParams.width);
				AdMediationUtil.log("zalteRenParentViewLayoutParams.height = " + zalteRenParentViewLayoutParams.height);
				
				adView = new ZalterenView(adMediationView.getContext());
				adView.setLayoutParams(zalteRenParentViewLayoutParams);
				
				// The check at the top guarantees a non-empty ID here.
				adView.setPublisherID(publisherId);
			    adRequestListener = new AdRequestListener(){
			    	
					//リクエストが成功してバナーを取得された時のコールバック
					public void onReceiveAd(AdRequestNotifier notifier) {
						AdMediationUtil.log("onReceiveAd notifier = " + notifier);
						// getAd sets the flag right after its own post, which keeps the parent
						// from being posted twice.
						if(isAddedSuperView){//既にsuperViewへの追加もしてある場合は何もしない。
							AdMediationUtil.log("isAddedSuperView = true");
						}else{
							//========共通処理内容開始・基本。但し失敗した時無音リトライ(rolloverに相当する処理)せず、常に表示処理をする======//
							AdMediationUtil.log("isAddedSuperView = false");
							AdMediationView adMediationView = adMediationViewReference.get();
							if(adMediationView == null){
								AdMediationUtil.log("adMediationView = null");
							}else{//ここより下がadlantis固有処理。
								AdMediationUtil.log("adMediationView != null");
								AdMediationUtil.log("zalteRenParentView = " + zalteRenParentView.toString());
								adMediationView.handler.post(new AdMediationView.ViewAdRunnable(adMediationView, zalteRenParentView));
								isAddedSuperView = true;//広告を表示。
							}//ここより上がadlantis固有処理。
							//========共通処理内容終了・基本。但し失敗した時無音リトライ(rolloverに相当する処理)せず、常に表示処理をする======//
						}
					}

					//リクエストが失敗してバナー未取得時のコールバック
					public void onFailedToReceiveAd(AdRequestNotifier notifier) {
						AdMediationUtil.log("onFailedToReceiveAd notifier = " + notifier);
						//========共通処理内容開始・基本。但し失敗した時無音リトライ(rolloverに相当する処理)せず、常に表示処理をする======//
						if(notAllowFailed){//失敗を許可しない場合は無音リトライせず、成功時と同じ表示処理をする。
							// With the flag already set, this call only logs, so the existing
							// banner stays in place instead of rolling over.
							onReceiveAd(notifier);
							return;
						}
						//========共通処理内容終了・基本。但し失敗した時無音リトライ(rolloverに相当する処理)せず、常に表示処理をする======//
						//========ここから下は失敗した時無音リトライ(ロールオーバー)をする場合の共通処理内容開始。======//
						init();//各種変数のリセット。
						AdMediationView adMediationView = adMediationViewReference.get();
						if(adMediationView == null){
							AdMediationUtil.log_error("adMediationViewReference.get() == null");
						}else{
							// Rollover is asked for only after this adapter's state has been
							// cleared.
							adMediationView.rollover();
						}
						//========ここから上は失敗した時無音リトライ(ロールオーバー)をする場合の共通処理内容終了。======//
					}

					//ユーザーが広告をクリックした時のコールバック
					public void onTouchAd(AdRequestNotifier adrequestnotifier) {
					}
				};  
			    adView.addRequestListener(adRequestListener);
			    
			    // adView goes into the parent before the parent is posted, so both are shown
			    // together.
			    zalteRenParentView.addView(adView);
			    
			    //リクエストの結果を待たずに親ビューを表示する。
			    adMediationView.handler.post(new AdMediationView.ViewAdRunnable(adMediationView, zalteRenParentView));
			    isAddedSuperView = true;
			}
			
		}

	}
	
	public String getPublisherId() {
		return publisherId;
	}

	/**
	 * An empty string counts as unset, the same as null.
	 */
	public void setPublisherId(String publisherId) {
		this.publisherId = publisherId;
	}
	
	public boolean isNotAllowFailed() {
		return notAllowFailed;
	}

	/**
	 * Read when a request fails, so changing it affects later failures only.
	 */
	public void setNotAllowFailed(boolean notAllowFailed) {
		this.notAllowFailed = notAllowFailed;
	}

}
