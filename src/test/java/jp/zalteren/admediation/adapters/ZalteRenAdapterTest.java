/*
 * Tests ZalteRenAdapter inside an AdMediationView host. A banner is shown once inside a full-width
 * wrapper; an empty publisher id or a failed request resets the adapter and moves on; and
 * willDestroy stops the adapter from reacting. Each test builds a plain activity whose content
 * view is the host, so the banner gets attached to a window and requests its ad, and idling the
 * main looper then delivers the answer.
 */
package jp.zalteren.admediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.zalteren.admediation.AdMediationView;
import jp.zalteren.android.ZalterenView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZalteRenAdapterTest {
    private Activity activity;
    private ZalteRenAdapter adapter;
    private AdMediationView host;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = new ZalteRenAdapter();
        adapter.setPublisherId("pixelrooms-banner");
        host = new AdMediationView(activity, adapter);
        activity.setContentView(host);
    }

    private void offline() {
        // With no active network, the banner's request fails.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adapterIsEnabledWhenTheSdkLoads() throws Exception {
        assertTrue(ZalteRenAdapter.isEnableAdapter());
    }

    @Test
    public void bannerIsBuiltOnceAndShownInAFullWidthParent() {
        host.rollover();
        idle();
        assertEquals(1, host.getChildCount());
        LinearLayout parent = (LinearLayout) host.getChildAt(0);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, parent.getLayoutParams().width);
        assertTrue(parent.getChildAt(0) instanceof ZalterenView);
        assertTrue(adapter.isAddedSuperView);

        // A second getAd must reuse the banner already shown, adding neither a second wrapper nor
        // a second banner.
        adapter.getAd();
        idle();
        assertSame(parent, host.getChildAt(0));
        assertEquals(1, parent.getChildCount());
    }

    @Test
    public void noPublisherIdResetsAndStopsTheHost() {
        // An empty id counts as none: the adapter clears it to null, and the host, which has no
        // other adapter, stops and hides.
        adapter.setPublisherId("");
        host.rollover();
        idle();
        assertNull(adapter.getPublisherId());
        assertEquals(View.GONE, host.getVisibility());
        assertEquals(0, host.getChildCount());
    }

    @Test
    public void failedAdRollsOverToTheNextNetworkWhoseFailureIsShown() {
        ZalteRenAdapter next = new ZalteRenAdapter();
        next.setPublisherId("pixelrooms-backup");
        next.setNotAllowFailed(true);
        // next has notAllowFailed set, so when it also fails offline, its banner stays shown and
        // it keeps its id.
        host = new AdMediationView(activity, adapter, next);
        activity.setContentView(host);
        offline();
        host.rollover();
        idle();
        assertNull(adapter.getPublisherId());
        assertTrue(next.isAddedSuperView);
        assertEquals("pixelrooms-backup", next.getPublisherId());
        assertEquals(View.VISIBLE, host.getVisibility());
        assertTrue(((ViewGroup) host.getChildAt(0)).getChildAt(0) instanceof ZalterenView);
    }

    @Test
    public void willDestroyResetsAndStopsListening() {
        offline();
        host.rollover();
        // willDestroy runs before the idle delivers the failure: the id is still cleared and
        // isAddedSuperView is false, but the host is not stopped, so the failure no longer moves
        // the host on.
        adapter.willDestroy();
        idle();
        assertNull(adapter.getPublisherId());
        assertFalse(adapter.isAddedSuperView);
        assertEquals(View.VISIBLE, host.getVisibility());
        assertEquals(1, host.getChildCount());
    }
}
