// Plain stand-in for the ZalteRen ad SDK's banner view (no ad server is reached): once attached to
// a window it requests an ad and answers its listeners on the main thread, received when the device
// has a connected network and failed when it has none.
package jp.zalteren.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ZalterenView extends View implements AdRequestNotifier {
	private final List<AdRequestListener> listeners = new ArrayList<AdRequestListener>();
	private String publisherID;

	public ZalterenView(Context context) {
		super(context);
	}

	public void setPublisherID(String publisherID) {
		this.publisherID = publisherID;
	}

	public void addRequestListener(AdRequestListener listener) {
		listeners.add(listener);
	}

	public void removeRequestListener(AdRequestListener listener) {
		listeners.remove(listener);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		post(new Runnable() {
			public void run() {
				ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				boolean received = publisherID != null && info != null && info.isConnected();
				for (AdRequestListener listener : new ArrayList<AdRequestListener>(listeners)) {
					if (received) {
						listener.onReceiveAd(ZalterenView.this);
					} else {
						listener.onFailedToReceiveAd(ZalterenView.this);
					}
				}
			}
		});
	}
}
