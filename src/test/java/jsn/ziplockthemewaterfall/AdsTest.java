/*
 * Robolectric tests of the ads. Online, the settings screen builds a native ad view and swaps in a
 * fresh interstitial on each tap and back press; offline it asks for none. The lock screen carries
 * a banner online and hides its slot offline. The settings screen's private ad fields are read by
 * reflection, so renaming them in ScanSettingActivity breaks these tests.
 */
package jsn.ziplockthemewaterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.facebook.ads.InterstitialAd;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /** The ad that the settings screen holds in the named field. */
    private static Object ad(ScanSettingActivity settings, String field) throws Exception {
        // getDeclaredField finds only fields declared on ScanSettingActivity itself, and
        // setAccessible lets the test read a private one.
        java.lang.reflect.Field f = ScanSettingActivity.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(settings);
    }

    @Test
    public void onlineTheSettingsScreenAsksForANativeAdAndEachTapForAnInterstitial() throws Exception {
        ScanSettingActivity settings = App.launch();
        LinearLayout container = (LinearLayout) settings.findViewById(R.id.native_ad_container);
        // Exactly one inflated ad layout must be present, holding a MediaView for the ad's media.
        assertEquals(1, container.getChildCount());
        assertTrue(container.getChildAt(0).findViewById(R.id.native_ad_media) instanceof MediaView);
        assertTrue(ad(settings, "nativeAd") instanceof NativeAd);
        // No ad server answers here: the loads end in the SDK's error path, and the screen works on.
        App.awaitBackgroundTasks();

        App.tap(settings.findViewById(R.id.ripple_active));
        assertTrue(((CheckBox) settings.findViewById(R.id.checkBox1)).isChecked());
        // Kept so that assertNotSame below can prove the back press replaced the interstitial
        // rather than reusing it.
        Object afterTap = ad(settings, "interstitial");
        assertTrue(afterTap instanceof InterstitialAd);
        settings.onBackPressed();
        assertTrue(ad(settings, "interstitial") instanceof InterstitialAd);
        assertNotSame(afterTap, ad(settings, "interstitial"));
        // The same back press must also have started the Exit activity.
        App.started(Exit.class);
    }

    @Test
    public void offlineTheSettingsScreenAsksForNoAd() throws Exception {
        // Set before launch, so the connection is already gone when the screen is created.
        App.offline();
        ScanSettingActivity settings = App.launch();
        assertEquals(0, ((LinearLayout) settings.findViewById(R.id.native_ad_container)).getChildCount());
        assertNull(ad(settings, "nativeAd"));
        App.tap(settings.findViewById(R.id.ripple_active));
        settings.onBackPressed();
        assertNull(ad(settings, "interstitial"));
    }

    @Test
    public void theLockScreenShowsABannerOnlineAndHidesItsSlotOffline() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        AdView banner = (AdView) ((RelativeLayout) lock.wrapperView.findViewById(R.id.adView)).getChildAt(0);
        assertEquals(Glob.Banner, banner.getAdUnitId());
        // The SDK resolves SMART_BANNER to the screen's width, a size that it marks "_as".
        assertTrue(banner.getAdSize().toString().endsWith("_as"));

        // The second lock screen starts with no active network, so its slot is expected to be gone
        // and empty.
        App.offline();
        lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        RelativeLayout slot = (RelativeLayout) lock.wrapperView.findViewById(R.id.adView);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, slot.getChildCount());
    }
}
