/*
 * Shows GridAdapter's wallpapers in a grid and hands the tapped one to WallpaperPreview by its
 * position.
 */
package jsn.ziplockthemewaterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * The wallpaper chooser: tapping a wallpaper opens WallpaperPreview with its index as "id".
 */
public class WallpaperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        GridView grid = (GridView) findViewById(R.id.grid);
        // The activity serves as the adapter's context for creating the image views.
        grid.setAdapter(new GridAdapter(this));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(WallpaperActivity.this, WallpaperPreview.class);
                // The grid position equals the index into GridAdapter.Wallpaper, since getItem
                // returns the array entries in order.
                i.putExtra("id", position);
                startActivity(i);
            }
        });
    }
}
