/*
 * Feeds a GridView the fixed list of wallpaper drawables, one centre-cropped ImageView per cell,
 * reusing the views the grid hands back.
 */
package jsn.ziplockthemewaterfall;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

/**
 * The wallpapers to choose from, each shown as an image in the grid.
 */
public class GridAdapter extends BaseAdapter {
    /**
     * A drawable's position in this array is the index WallpaperActivity passes on as "id", so
     * reordering it changes which wallpaper each index means.
     */
    public int[] Wallpaper = {R.drawable.wallpaper_1, R.drawable.wallpaper_2, R.drawable.wallpaper_3};
    Context context;

    public GridAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return Wallpaper.length;
    }

    @Override
    public Object getItem(int position) {
        return Wallpaper[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views can only be ImageViews made below, so the cast holds, and only a new view
        // needs its size and scale set.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(context);
            // Converts 160 density-independent pixels to pixels, e.g. 320 on a density 2.0 screen,
            // and the cast truncates any fraction.
            int height = (int) (160 * context.getResources().getDisplayMetrics().density);
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        imageView.setImageResource(Wallpaper[position]);
        return imageView;
    }
}
