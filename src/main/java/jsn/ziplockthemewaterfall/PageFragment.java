package jsn.ziplockthemewaterfall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Second pager page: its button opens the wallpaper chooser. PageFragment1 is the same page with
 * another layout and screen.
 */
public class PageFragment extends Fragment {
    /**
     * The page's layout; its button R.id.open starts the activity in opens.
     */
    int layout = R.layout.fragment_wallpapers;
    Class<?> opens = WallpaperActivity.class;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout, container, false);
        view.findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), opens));
            }
        });
        return view;
    }
}
