/*
 * Robolectric tests of the lock. The service relays screen-off and the boot receiver starts
 * ScreenLockActivity. The overlay shows the date, time and background, and a call going off hook
 * closes the overlay. Keys are swallowed, and a downward drag from the top band steps the zipper
 * frames until the last one unlocks. drag and frame work on the same zipper view, with frame
 * reading its current background bitmap after each move. PreviewActivity is expected to unzip and
 * close the same way.
 */
package jsn.ziplockthemewaterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {

    @Test
    public void screenOffAndBootStartTheLockWhileTheServiceRuns() throws Exception {
        // The service is only created, not started: onCreate alone registers the screen receiver,
        // so broadcasts reach it right away.
        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        App.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.idle();
        App.started(ScreenLockActivity.class);
        App.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        App.idle();
        // Screen-on must start nothing, and a null here also shows the earlier screen-off start
        // was already taken off the queue.
        assertNull(shadowOf(App.app()).getNextStartedActivity());

        // The system hands BOOT_COMPLETED to the receiver that the manifest declares.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(App.app().getPackageName());
        // Takes the first manifest receiver for the boot action in this package; get(0) throws if
        // none is declared.
        ResolveInfo declared = App.app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        ((BroadcastReceiver) Class.forName(declared.activityInfo.name).newInstance()).onReceive(App.app(), boot);
        App.started(ScreenLockActivity.class);

        // destroy unregisters the receiver, so the next screen-off must start nothing.
        service.destroy();
        App.app().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        App.idle();
        assertNull(shadowOf(App.app()).getNextStartedActivity());
    }

    @Test
    public void theLockShowsDateTimeAndBackground() throws Exception {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        View overlay = lock.wrapperView;
        assertTrue(overlay.isAttachedToWindow());
        // The overlay's text must match this pattern exactly: full weekday, full month name and
        // day of month, in the default locale and time zone.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d").format(new Date()),
                ((TextView) overlay.findViewById(R.id.txtScDate)).getText().toString());
        TextView time = (TextView) overlay.findViewById(R.id.txtScTime);
        // The clock text is set from the clock thread, so this polls up to 100 times at 20 ms, two
        // seconds at most, turning the main looper each time.
        for (int i = 0; i < 100 && time.getText().length() == 0; i++) {
            Thread.sleep(20);
            App.idle();
        }
        assertTrue(time.getText().toString(), time.getText().toString().matches("\\d\\d:\\d\\d [AP]M"));
        BitmapDrawable background = (BitmapDrawable) overlay.findViewById(R.id.image).getBackground();
        assertEquals(Color.rgb(0x1A, 0x3A, 0x5A), background.getBitmap().getPixel(0, 0));
    }

    @Test
    public void aCallGoingOffHookClosesTheLockAndItsPreview() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        PreviewActivity preview = App.start(new Intent(App.app(), PreviewActivity.class));
        TelephonyManager telephony = (TelephonyManager) App.app().getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing alone must leave both activities open; only the off-hook state closes them.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(lock.isFinishing() || preview.isFinishing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(lock.isFinishing() && preview.isFinishing());
    }

    @Test
    public void aLockThatGoesWithoutAnUnlockTakesItsOverlayAndClockAlong() throws Exception {
        // Kept before recreate, which destroys this instance and builds a new one, as a rotation
        // does.
        ActivityController<ScreenLockActivity> lock = Robolectric.buildActivity(ScreenLockActivity.class).setup();
        ScreenLockActivity rotated = lock.get();
        lock.recreate();
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
        preview.get().finish();
        preview.destroy();
        App.idle();
        // Both the recreated-away lock and the finished preview must have removed their overlays
        // from the window, while the new lock keeps its own.
        assertFalse(rotated.wrapperView.isAttachedToWindow() || preview.get().wrapperView.isAttachedToWindow());
        assertTrue(lock.get().wrapperView.isAttachedToWindow());
        // Each abandoned clock thread must end within 5 seconds of its activity going.
        for (Thread clock : new Thread[]{rotated.clockThread, preview.get().clockThread}) {
            clock.join(5000);
            assertFalse(clock.isAlive());
        }
    }

    @Test
    public void backOnThePreviewReturnsToTheSettings() {
        PreviewActivity preview = App.start(new Intent(App.app(), PreviewActivity.class));
        // Both down and up are sent, as a real key press delivers them; the preview is then
        // expected to start the settings screen.
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        preview.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        App.started(ScanSettingActivity.class);
    }

    @Test
    public void theLockSwallowsPowerVolumeAndHomeKeys() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        // Power, volume and home must each be consumed, with dispatchKeyEvent returning true,
        // while back passes through and returns false.
        for (int key : new int[]{KeyEvent.KEYCODE_POWER, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_HOME}) {
            assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        }
        assertFalse(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /** Presses at x in the top band, drags down to the given tenths of the height, and lets go. */
    private static int[] drag(View zip, float x, float... tenths) {
        int[] frames = new int[tenths.length];
        // The press lands at one twelfth of the height, inside the top band where a drag can
        // start, e.g. y = 100 on a 1200 px view.
        App.touch(zip, MotionEvent.ACTION_DOWN, x, zip.getHeight() / 12f);
        for (int i = 0; i < tenths.length; i++) {
            // Each target in tenths maps to pixels, e.g. 2.5 on a 1200 px view gives y = 300.
            App.touch(zip, MotionEvent.ACTION_MOVE, x, zip.getHeight() * tenths[i] / 10f);
            frames[i] = frame(zip);
        }
        App.touch(zip, MotionEvent.ACTION_UP, x, zip.getHeight() * tenths[tenths.length - 1] / 10f);
        return frames;
    }

    /** The height of the zipper's open strip in the frame shown, 0 to 10. */
    private static int frame(View zip) {
        android.graphics.Bitmap bitmap = ((BitmapDrawable) zip.getBackground()).getBitmap();
        int open = 0;
        // Walks down the middle column in steps of a tenth of the bitmap height and counts rows
        // that are not fully transparent, stopping at the first transparent one or at 10. For
        // example, opaque rows 0 to 2 and a transparent row 3 give 3.
        while (open < 10 && Color.alpha(bitmap.getPixel(bitmap.getWidth() / 2, open * bitmap.getHeight() / 10)) != 0) {
            open++;
        }
        return open;
    }

    @Test
    public void draggingTheZipperToTheEndUnlocks() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        View zip = lock.wrapperView.findViewById(R.id.zipImageView);
        assertEquals(1, frame(zip));
        // Frames are read after each move, and reaching frame 9 and releasing there is enough to
        // unlock.
        int[] frames = drag(zip, zip.getWidth() / 2f, 2.5f, 5.5f, 9.5f);
        assertEquals(3, frames[0]);
        assertEquals(5, frames[1]);
        assertEquals(9, frames[2]);
        assertFalse(lock.wrapperView.isAttachedToWindow());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void draggingPastTheLastFrameUnlocksOnce() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        View zip = lock.wrapperView.findViewById(R.id.zipImageView);
        // Moves past the view's bottom, 10.2 and 11.5 tenths, must hold at frame 10, the last, and
        // the lock must end as on a normal unlock.
        int[] frames = drag(zip, zip.getWidth() / 2f, 5.5f, 10.2f, 11.5f);
        assertEquals(10, frames[1]);
        assertFalse(lock.wrapperView.isAttachedToWindow());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void anEarlyReleaseOrAPressOutsideTheBandStaysLocked() {
        ScreenLockActivity lock = App.start(new Intent(App.app(), ScreenLockActivity.class));
        View zip = lock.wrapperView.findViewById(R.id.zipImageView);
        // A drag to 85% released there reads frame 8, then falls back to the resting frame 1
        // without unlocking.
        assertEquals(8, drag(zip, zip.getWidth() / 2f, 8.5f)[0]);
        assertEquals(1, frame(zip));
        // A press at one tenth of the width lies outside the band the zipper accepts, so even a
        // drag to 95% leaves frame 1.
        assertEquals(1, drag(zip, zip.getWidth() / 10f, 9.5f)[0]);
        assertTrue(lock.wrapperView.isAttachedToWindow());
        assertFalse(lock.isFinishing());
    }

    @Test
    public void thePreviewFromTheSettingsPagerUnzipsAndReturns() {
        ScanSettingActivity settings = App.launch();
        // Finds the preview page among the pager's fragments and clicks its button, which should
        // start PreviewActivity.
        for (Fragment page : settings.getSupportFragmentManager().getFragments()) {
            if (page instanceof PageFragment1) {
                page.getView().findViewById(R.id.open).performClick();
            }
        }
        // Robolectric only records the start, so the recorded intent is built into a real activity
        // here.
        PreviewActivity preview = App.start(App.started(PreviewActivity.class));
        View zip = preview.wrapperView.findViewById(R.id.zipImageView);
        assertEquals(10, drag(zip, zip.getWidth() / 2f, 3.5f, 10.5f)[1]);
        assertFalse(preview.wrapperView.isAttachedToWindow());
        assertTrue(preview.isFinishing());
        // Unlocking the preview must finish only the preview, leaving the settings screen open.
        assertFalse(settings.isFinishing());
    }
}
