// Plain stand-in for the ZalteRen ad SDK (ad services are not rebuilt here): the callbacks of an
// ad request.
package jp.zalteren.android;

public interface AdRequestListener {
	void onReceiveAd(AdRequestNotifier notifier);

	void onFailedToReceiveAd(AdRequestNotifier notifier);

	void onTouchAd(AdRequestNotifier notifier);
}
