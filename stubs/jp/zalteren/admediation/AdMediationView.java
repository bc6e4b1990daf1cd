// Plain stand-in for the ad-mediation library's host view (ad services are not rebuilt here): it
// holds the adapters it is given; rollover() asks the next one for an ad and stops after the last;
// ViewAdRunnable shows an adapter's ad view in it.
package jp.zalteren.admediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import jp.zalteren.admediation.adapters.AdMediationAdapter;

public class AdMediationView extends FrameLayout {
	public Handler handler = new Handler(Looper.getMainLooper());
	private final List<AdMediationAdapter> adapters;
	private int next = 0;

	public AdMediationView(Context context, AdMediationAdapter... adapters) {
		super(context);
		this.adapters = Arrays.asList(adapters);
		for (AdMediationAdapter adapter : adapters) {
			adapter.adMediationViewReference = new WeakReference<AdMediationView>(this);
		}
	}

	/** Asks the next adapter for an ad; after the last one, mediation stops. */
	public void rollover() {
		if (next < adapters.size()) {
			adapters.get(next++).getAd();
		} else {
			stop();
		}
	}

	/** Ends mediation and shows no ad. */
	public void stop() {
		next = adapters.size();
		removeAllViews();
		setVisibility(GONE);
	}

	/** Shows an adapter's ad view in the mediation view. */
	public static class ViewAdRunnable implements Runnable {
		private final AdMediationView adMediationView;
		private final View adView;

		public ViewAdRunnable(AdMediationView adMediationView, View adView) {
			this.adMediationView = adMediationView;
			this.adView = adView;
		}

		public void run() {
			adMediationView.removeAllViews();
			adMediationView.addView(adView);
			adMediationView.setVisibility(VISIBLE);
		}
	}
}
