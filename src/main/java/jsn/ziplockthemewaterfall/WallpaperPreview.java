/*
 * Shows one bundled wallpaper, chosen by the "id" extra as an index into GridAdapter.Wallpaper,
 * and lets the user save it as the lock screen background. Saving decodes the drawable, encodes it
 * as a Base64 PNG, commits it under "GetBg" in the preferences file that ScreenLockActivity reads,
 * and then returns to WallpaperActivity.
 */
package jsn.ziplockthemewaterfall;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;

import jsn.ziplockthemewaterfall.materialdesign.views.ButtonFlat;

public class WallpaperPreview extends Activity {
    ImageView back;
    SharedPreferences sp;
    Bitmap bitmap;
    int drawimg;
    ButtonFlat btn_wallpaper;
    ImageView img_preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_preview);

        back = (ImageView) findViewById(R.id.back);
        Intent i = getIntent();

        // The extra must be a valid index into GridAdapter.Wallpaper, since it picks both the
        // preview and the saved image.
        final int position = i.getExtras().getInt("id");

        GridAdapter gridAdapter = new GridAdapter(this);
        ImageView imageView = (ImageView) findViewById(R.id.preview);
        imageView.setImageResource(gridAdapter.Wallpaper[position]);

        sp = getSharedPreferences(Glob.P_Name, MODE_PRIVATE);
        btn_wallpaper = (ButtonFlat) findViewById(R.id.set);
        btn_wallpaper.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The full resource is decoded only when the button is tapped, not while
                // previewing.
                bitmap = BitmapFactory.decodeResource(getResources(), gridAdapter.Wallpaper[position]);

                SharedPreferences.Editor editor = sp.edit();
                editor.putString("GetBg", encodeTobase64(bitmap));
                // commit writes synchronously, so the new background is stored before
                // WallpaperActivity is started.
                editor.commit();

                Intent i = new Intent(WallpaperPreview.this, WallpaperActivity.class);
                // CLEAR_TOP reuses a WallpaperActivity already in the task and clears anything
                // above it.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                finish();
                startActivity(i);

                Toast.makeText(getApplicationContext(), "Background is Set Scucessfully....!", Toast.LENGTH_LONG).show();

            }
        });
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This activity is not finished here; CLEAR_TOP removes it only if it sits above
                // WallpaperActivity in the same task.
                Intent i = new Intent(WallpaperPreview.this, WallpaperActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });

    }

    /**
     * PNG is lossless, so the quality value of 100 has no effect, and Base64.DEFAULT adds the line
     * breaks that decodeBase64 in ScreenLockActivity accepts.
     */
    public static String encodeTobase64(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, baos);

        String imageEncoded = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }
}
