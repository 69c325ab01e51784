/*
 * Robolectric tests that drive the wallpaper chooser from the settings pager into a preview
 * screen. They check that setting a wallpaper shows a toast, finishes the preview and restarts the
 * chooser with FLAG_ACTIVITY_CLEAR_TOP. The chosen image must then be the background of both the
 * lock screen and its preview. Going back must store nothing. The helpers chain App launches with
 * App.started, which fetches the intent each click produced.
 */
package jsn.ziplockthemewaterfall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {

    /** Opens the chooser from the settings pager's "Wallpapers" page. */
    private static WallpaperActivity openChooser() {
        ScanSettingActivity settings = App.launch();
        for (Fragment page : settings.getSupportFragmentManager().getFragments()) {
            // This is an exact class match, so subclasses of PageFragment are not clicked.
            if (page.getClass() == PageFragment.class) {
                page.getView().findViewById(R.id.open).performClick();
            }
        }
        return App.start(App.started(WallpaperActivity.class));
    }

    private static WallpaperPreview preview(WallpaperActivity chooser, int position) {
        GridView grid = (GridView) chooser.findViewById(R.id.grid);
        // The position serves as both position and id, and the next lines require the preview to
        // receive it as the "id" extra.
        grid.performItemClick(grid.getChildAt(position), position, position);
        Intent intent = App.started(WallpaperPreview.class);
        assertEquals(position, intent.getIntExtra("id", -1));
        return App.start(intent);
    }

    private static Bitmap background() {
        Bitmap shown = ((BitmapDrawable) App.<ScreenLockActivity>start(new Intent(App.app(), ScreenLockActivity.class))
                .wrapperView.findViewById(R.id.image).getBackground()).getBitmap();
        Bitmap previewed = ((BitmapDrawable) App.<PreviewActivity>start(new Intent(App.app(), PreviewActivity.class))
                .wrapperView.findViewById(R.id.image).getBackground()).getBitmap();
        // The lock screen and its preview must agree, and the lock screen's bitmap is returned.
        assertTrue(shown.sameAs(previewed));
        return shown;
    }

    @Test
    public void theChosenWallpaperBecomesTheLockBackground() {
        WallpaperActivity chooser = openChooser();
        GridView grid = (GridView) chooser.findViewById(R.id.grid);
        assertEquals(3, grid.getChildCount());

        // Setting position 1 and then 2 proves that a later choice replaces an earlier one.
        for (int position : new int[]{1, 2}) {
            WallpaperPreview preview = preview(chooser, position);
            preview.findViewById(R.id.set).performClick();
            assertEquals("Background is Set Scucessfully....!", ShadowToast.getTextOfLatestToast());
            assertTrue(preview.isFinishing());
            Intent back = App.started(WallpaperActivity.class);
            // The mask checks only that the flag is present, whatever other flags are set.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // GridAdapter's Wallpaper array maps a grid position to the drawable resource expected
            // as the background.
            int wallpaper = new GridAdapter(App.app()).Wallpaper[position];
            assertTrue(background().sameAs(BitmapFactory.decodeResource(App.app().getResources(), wallpaper)));
        }
    }

    @Test
    public void backReturnsToTheGridAndStoresNothing() {
        WallpaperPreview preview = preview(openChooser(), 0);
        preview.findViewById(R.id.back).performClick();
        App.started(WallpaperActivity.class);
        // With an empty default, this passes whether "GetBg" is missing or stored empty.
        assertEquals("", App.app().getSharedPreferences(Glob.P_Name, 0).getString("GetBg", ""));
    }
}
