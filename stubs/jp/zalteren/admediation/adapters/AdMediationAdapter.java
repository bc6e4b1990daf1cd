// Plain stand-in for the ad-mediation library's adapter base (ad services are not rebuilt here):
// what an adapter plug-in such as ZalteRenAdapter extends and what AdMediationView runs.
package jp.zalteren.admediation.adapters;

import java.lang.ref.WeakReference;

import jp.zalteren.admediation.AdMediationView;

public abstract class AdMediationAdapter {
	/** The host view; AdMediationView sets it when it is given the adapter. */
	public WeakReference<AdMediationView> adMediationViewReference = new WeakReference<AdMediationView>(null);
	/** Whether the adapter's ad is shown in the host view. */
	public boolean isAddedSuperView = false;

	/** The common reset before the host lets the adapter go. */
	public void willDestroy() {
		isAddedSuperView = false;
	}

	protected abstract void init();

	public abstract boolean isExistAdNetwork();

	public abstract void getAd();
}
