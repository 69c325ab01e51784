/*
 * Robolectric tests of the settings screen. The screen shows a two-page pager with a visible
 * indicator. Its lock switch is mirrored in the "SettingPreference" file, and each change starts
 * or stops LockScreenService. The share buttons go through a chooser to an installed app, show a
 * toast when that app is missing, and show a connection toast when offline.
 */
package jsn.ziplockthemewaterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import jsn.ziplockthemewaterfall.materialdesign.views.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Holds the package name and expected toast for each share target, in the same order as
     * BUTTONS; the two arrays are indexed together.
     */
    private static final String[][] APPS = {
            {"com.facebook.katana", "Facebook not Installed"},
            {"com.twitter.android", "twitter not Installed"},
            {"com.whatsapp", "WhatsApp not Installed"}};
    private static final int[] BUTTONS = {R.id.img_facebook, R.id.img_twitter, R.id.img_wtsapp};

    @Test
    public void opensWithPagerAndTheStoredSwitch() {
        ScanSettingActivity settings = App.launch();
        ViewPager pager = (ViewPager) settings.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        CirclePageIndicator indicator = (CirclePageIndicator) settings.findViewById(R.id.indicator);
        assertEquals(View.VISIBLE, indicator.getVisibility());
        assertFalse(((Switch) settings.findViewById(R.id.checkBox1)).isChecked());

        // commit writes synchronously, so the next launch reads the stored true and must open with
        // the switch checked.
        App.app().getSharedPreferences("SettingPreference", Context.MODE_PRIVATE).edit().putBoolean("checkbox", true).commit();
        assertTrue(((Switch) App.launch().findViewById(R.id.checkBox1)).isChecked());
    }

    @Test
    public void tappingTheRowTurnsTheLockOnAndOff() {
        ScanSettingActivity settings = App.launch();
        Switch lock = (Switch) settings.findViewById(R.id.checkBox1);

        // The tap goes to the row, not the switch, and the row must toggle the switch after its
        // ripple, which App.tap waits out.
        App.tap(settings.findViewById(R.id.ripple_active));
        assertTrue(lock.isChecked());
        assertTrue(settings.getSharedPreferences("SettingPreference", 0).getBoolean("checkbox", false));
        // Robolectric queues started services and each getNext call takes the oldest, so this
        // check pairs with the tap above.
        assertEquals(LockScreenService.class.getName(), shadowOf(App.app()).getNextStartedService().getComponent().getClassName());

        App.tap(settings.findViewById(R.id.ripple_active));
        assertFalse(lock.isChecked());
        assertFalse(settings.getSharedPreferences("SettingPreference", 0).getBoolean("checkbox", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(App.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void eachChangeOfTheSwitchStoresItAndStartsOrStopsTheService() {
        ScanSettingActivity settings = App.launch();
        Switch lock = (Switch) settings.findViewById(R.id.checkBox1);
        // setChecked alone, with no tap, must store the value and start or stop the service, so
        // the work must follow the change, not only the row's click.
        lock.setChecked(true);
        assertTrue(settings.getSharedPreferences("SettingPreference", 0).getBoolean("checkbox", false));
        assertEquals(LockScreenService.class.getName(), shadowOf(App.app()).getNextStartedService().getComponent().getClassName());
        lock.setChecked(false);
        assertFalse(settings.getSharedPreferences("SettingPreference", 0).getBoolean("checkbox", true));
        assertEquals(LockScreenService.class.getName(), shadowOf(App.app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sharesWithAnInstalledAppThroughAChooser() {
        ScanSettingActivity settings = App.launch();
        for (int i = 0; i < APPS.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = APPS[i][0];
            // Installing the package in the shadow package manager is what turns the missing-app
            // toast into a chooser.
            shadowOf(settings.getPackageManager()).installPackage(info);
            settings.findViewById(BUTTONS[i]).performClick();
            Intent chooser = shadowOf(App.app()).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps the real send intent as its EXTRA_INTENT extra; that intent's
            // package picks the app, and its text must end with the store link.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(APPS[i][0], send.getPackage());
            assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Glob.package_name));
        }

        settings.findViewById(R.id.img_share).performClick();
        Intent send = shadowOf(App.app()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The general share button leaves the package unset, so the chooser is not tied to one
        // app.
        assertEquals(null, send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(Glob.package_name));
    }

    @Test
    public void sharingWithAnAppThatIsNotInstalledSaysSo() {
        ScanSettingActivity settings = App.launch();
        for (int i = 0; i < APPS.length; i++) {
            settings.findViewById(BUTTONS[i]).performClick();
            assertEquals(APPS[i][1], ShadowToast.getTextOfLatestToast());
        }
        // With nothing installed, none of the three buttons may start an activity.
        assertEquals(null, shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void offlineEveryShareSaysThereIsNoConnection() {
        ScanSettingActivity settings = App.launch();
        // Offline is set after launch, so only the clicks see the missing network.
        App.offline();
        for (int id : new int[]{R.id.img_facebook, R.id.img_twitter, R.id.img_wtsapp, R.id.img_share}) {
            // Reset before each click so that a toast left from the previous button can't satisfy
            // the check.
            ShadowToast.reset();
            settings.findViewById(id).performClick();
            assertEquals("No Internet Conection Available", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(null, shadowOf(App.app()).getNextStartedActivity());
    }
}
