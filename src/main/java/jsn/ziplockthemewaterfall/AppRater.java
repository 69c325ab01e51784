/*
 * Shows a two-button dialog on the given context. The positive button starts a view intent for the
 * link in Glob.package_name, and the negative button only dismisses the dialog.
 */
package jsn.ziplockthemewaterfall;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The rate prompt: "Rate Now" opens the app's store page, "Later" closes the dialog.
 */
public class AppRater {

    public static void rateNow(final Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Rate " + context.getString(R.string.app_name))
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The captured context must be able to start activities. StatsRateExitTest
                        // expects an ACTION_VIEW intent whose data is exactly
                        // Uri.parse(Glob.package_name).
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Glob.package_name)));
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }
}
