/*
 * Runs the settings screen of a lock-screen app: a switch and a tappable row turn a background
 * LockScreenService on or off, and the choice is stored under the "checkbox" key of the
 * "SettingPreference" file. onCreate also loads a native ad into a container and, on the first
 * online launch, posts the app name to a stats endpoint from a background task; on later online
 * launches it calls AppRater.rateNow instead. A "gm" flag in the Glob.P_Name preferences ("" then
 * "0" then "1") tracks whether that post has been sent. The activity is the listener for both the
 * interstitial and the native ad, so onAdLoaded shows a loaded interstitial and fills the native
 * ad view. Share buttons send a text intent to a specific app, or to any text handler, but only
 * while a network is available.
 */
package jsn.ziplockthemewaterfall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import jsn.ziplockthemewaterfall.materialdesign.views.Switch;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registered as its own switch listener and ad listener, so every ad callback arrives here,
 * whichever ad raised it.
 */
public class ScanSettingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener, InterstitialAdListener {
    ImageView back;
    MaterialRippleLayout lock;
    Switch openscreenlock;
    SharedPreferences preferences;
    /**
     * Static, so the same editor reference is shared by every instance of the activity and
     * reassigned in several places before each write.
     */
    static SharedPreferences.Editor editor;
    ViewPager vp;
    ImageView wtsapp, facebook, twitter, share, img_more, img_rate;
    SharedPreferences prefs;
    Boolean lockEnabled;
    Uri screenshotUri;
    String name, gm;
    Boolean get_lock;
    /**
     * Static handle to the Glob.P_Name preferences, which hold the "gm" flag; onCreate assigns it
     * twice to the same file.
     */
    static SharedPreferences sp;
    int i = 0, j = 0, againCheck = 0;
    /**
     * Form-POST target used by send_Appname_services; only read inside doInBackground.
     */
    private String url_g = "http://appstats.example/destiny_gcm/gcm_jsn_insert.php";
    private NativeAd nativeAd;
    /**
     * Static because the static inflateAd method paints its background; it points at whichever
     * instance most recently ran onCreate.
     */
    private static LinearLayout nativeAdContainer;
    private LinearLayout adView;
    private InterstitialAd interstitial; // facebook InterstitialAd
    private AdChoicesView adChoicesView;

    @SuppressLint("WorldWriteableFiles")
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Fetched before the online check so the static field is set even when no ad is requested.
        nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
        if (isOnline()) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with attachToRoot false and then added by hand, so the ad layout sits
            // inside the container with the container's layout params applied.
            adView = (LinearLayout) inflater.inflate(R.layout.ad_unit, nativeAdContainer, false);
            nativeAdContainer.addView(adView);
            nativeAd = new NativeAd(this, Glob.fb_Native);
            nativeAd.setAdListener(this);
            // Loads asynchronously; the result comes back through onAdLoaded, or through onError,
            // which ignores it.
            nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
        }


        //start_gcm code
        sp = getSharedPreferences(Glob.P_Name, MODE_PRIVATE);
        gm = sp.getString("gm", "");
        // First-run seeding: an absent "gm" reads as "", is stored as "0" and re-read, so the
        // branch below sees "0".
        if (i == 0 && gm.equals("")) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("gm", "0");
            editor.commit();
            gm = sp.getString("gm", "");
        }
        if (isOnline()) {
            try {
                // With "gm" at "0" the app name is posted once and "gm" becomes "1" right after
                // execute, before the post finishes, so a failed post is not retried; any other
                // value shows the rating prompt instead.
                if (gm.equals("0")) {
                    name = getResources().getString(R.string.app_name);
                    new send_Appname_services(
                            getApplicationContext()).execute(name);
                    editor = sp.edit();
                    editor.putString("gm", "1");
                    editor.commit();

                } else {

                    AppRater.rateNow(this);
                }
            } catch (Exception e) {

            }
        }
        lock = (MaterialRippleLayout) findViewById(R.id.ripple_active);
        // Re-reads the same preference file and opens a fresh editor on the static field,
        // replacing the one used for the "gm" write.
        sp = getSharedPreferences(Glob.P_Name, MODE_PRIVATE);
        editor = sp.edit();
        wtsapp = (ImageView) findViewById(R.id.img_wtsapp);
        facebook = (ImageView) findViewById(R.id.img_facebook);
        twitter = (ImageView) findViewById(R.id.img_twitter);
        share = (ImageView) findViewById(R.id.img_share);
        vp = (ViewPager) findViewById(R.id.pager);
        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        // The indicator can only be bound after the pager has an adapter, hence this order.
        vp.setAdapter(new SampleFragmentPagerAdapter(getSupportFragmentManager()));

        indicator.setViewPager(vp);

        preferences = getSharedPreferences("AUTHENTICATION_FILE_NAME", MODE_PRIVATE);
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

        openscreenlock = (Switch) findViewById(R.id.checkBox1);

        lockEnabled = prefs.getBoolean("checkbox", false);
        // Set before the listener is attached at the line further down, so restoring the saved
        // state does not call onCheckedChanged and does not restart the service.
        openscreenlock.setChecked(lockEnabled);

        if (prefs.getBoolean("checkbox", false)) {
            openscreenlock.setChecked(true);
        } else {
            openscreenlock.setChecked(false);
        }
        openscreenlock.setOnCheckedChangeListener(this);

        lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isOnline()) {

                    // The previous interstitial is destroyed before a new one is made, so at most
                    // one is held in the field.
                    if (interstitial != null) interstitial.destroy();
                    interstitial = new InterstitialAd(ScanSettingActivity.this, Glob.fb_Intestitial);
                    interstitial.setAdListener(ScanSettingActivity.this);
                    interstitial.loadAd();

                    // loadAd has only just been called, so this show normally finds nothing
                    // loaded; the display then happens in onAdLoaded once loading completes.
                    if (interstitial != null && interstitial.isAdLoaded() == true)
                        interstitial.show();

                }


                // Toggles the switch by hand; because the listener is already attached, each
                // setChecked here also runs onCheckedChanged, which writes the same preference and
                // starts or stops the service as well.
                if (openscreenlock.isChecked()) {
                    openscreenlock.setChecked(false);
                    editor = prefs.edit();
                    editor.putBoolean("checkbox", false);
                    editor.commit();
                    stopService(new Intent(getApplicationContext(), LockScreenService.class));
                } else {
                    openscreenlock.setChecked(true);
                    editor = prefs.edit();
                    editor.putBoolean("checkbox", true);
                    editor.commit();
                    startService(new Intent(getApplicationContext(), LockScreenService.class));
                }

                // Reads "checkbox" from the Glob.P_Name file held in sp, not from prefs where the
                // toggle was just written, and defaults to true when the key is absent.
                get_lock = sp.getBoolean("checkbox", true);

            }
        });
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    try {
                        try {


                            PackageManager pm = getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // Throws NameNotFoundException when the target package is not
                            // installed, which skips the send and shows the toast in the catch
                            // below.
                            pm.getPackageInfo("com.facebook.katana",
                                    PackageManager.GET_META_DATA);
                            // Restricts the intent to that one package, so the chooser offers only
                            // it.
                            sendIntent.setPackage("com.facebook.katana");
                            sendIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Hi! I'm using a great Zipper Lock Theme Waterfall app. It's called Zipper Lock Theme Waterfall."
                                            + Glob.package_name);

                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(Intent.createChooser(sendIntent,
                                    "Share with Friends"));
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(ScanSettingActivity.this,
                                    "Facebook not Installed",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Conection Available",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    try {
                        try {


                            PackageManager pm = getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // Same install check as the first share button: a missing package goes
                            // straight to the "not Installed" toast.
                            pm.getPackageInfo("com.twitter.android",
                                    PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.twitter.android");
                            sendIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Hi! I'm using a great Zipper Lock Theme Waterfall app. It's called Zipper Lock Theme Waterfall."
                                            + Glob.package_name);

                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(Intent.createChooser(sendIntent,
                                    "Share with Friends"));
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(ScanSettingActivity.this,
                                    "twitter not Installed",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Conection Available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        wtsapp.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isOnline()) {
                    try {
                        try {


                            PackageManager pm = getPackageManager();
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            // Same install check again; the share text appended to
                            // Glob.package_name is the only other difference from the buttons
                            // above.
                            pm.getPackageInfo("com.whatsapp",
                                    PackageManager.GET_META_DATA);
                            sendIntent.setPackage("com.whatsapp");
                            sendIntent.putExtra(
                                    Intent.EXTRA_TEXT,
                                    "Hi! I'm using a great Zipper Zipper Lock Theme Waterfall app. It's called Zipper Lock Theme Waterfall."
                                            + Glob.package_name);

                            sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(Intent.createChooser(sendIntent,
                                    "Share with Friends"));
                        } catch (PackageManager.NameNotFoundException e) {
                            Toast.makeText(ScanSettingActivity.this,
                                    "WhatsApp not Installed",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Conection Available",
                            Toast.LENGTH_SHORT).show();
                }

            }
        });

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network check gates even this generic share, although the intent itself
                // needs no connection.
                if (isOnline()) {
                    try {
                        // Add data to the intent, the receiving app will decide
                        // what to do with it.
                        Intent shareIntent = new Intent();
                        // No package is set, so the chooser lists every app that handles a
                        // text/plain send.
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                "Share Zipper Lock Theme Waterfall");
                        shareIntent.putExtra(Intent.EXTRA_TEXT,
                                "Check out this Zipper Lock Theme Waterfall. "
                                        + Glob.package_name);
                        shareIntent.setType("text/plain");
                        startActivity(Intent.createChooser(shareIntent,
                                "Share this Zipper Lock Theme Waterfall with..."));
                    } catch (Exception e) {
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "No Internet Conection Available",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the switch with id checkBox1 is handled; any other button falls out of the switch
        // without effect.
        switch (buttonView.getId()) {
            case R.id.checkBox1:
                SharedPreferences.Editor editor = prefs.edit();
                // Persists first, because turnOnOffLockScreen decides by re-reading this
                // preference rather than taking isChecked.
                editor.putBoolean("checkbox", isChecked);
                editor.commit();

                if (isChecked) {
                    try {
                        // Starts the service directly and then again through turnOnOffLockScreen;
                        // repeat starts of a running service deliver a new start command rather
                        // than a second instance.
                        startService(new Intent(ScanSettingActivity.this,
                                LockScreenService.class));

                        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                        // A new StateListener is registered every time the switch turns on; the
                        // activity finishes once a call goes off-hook.
                        TelephonyMgr.listen(new StateListener(),
                                PhoneStateListener.LISTEN_CALL_STATE);

                        turnOnOffLockScreen();
                        // break sits inside the try, so an exception here skips it, but the switch
                        // ends after this case anyway.
                        break;
                    } catch (Exception e) {
                    }
                } else {
                    turnOnOffLockScreen();
                    break;
                }
        }
    }

    /**
     * Reads the stored flag rather than the switch, so it reflects the value just committed: true
     * starts LockScreenService, false or absent stops it.
     */
    public void turnOnOffLockScreen() {
        if (prefs.getBoolean("checkbox", false)) {
            startService(new Intent(ScanSettingActivity.this,
                    LockScreenService.class));
        } else {
            stopService(new Intent(ScanSettingActivity.this,
                    LockScreenService.class));
        }
    }


    /**
     * Inner class, so finish() acts on the enclosing activity that registered the listener.
     */
    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                // CALL_STATE_OFFHOOK covers both answering an incoming call and dialing out;
                // ringing and idle states are ignored.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("call Activity off hook");

                    finish();
                    break;

            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a network that is still connecting, so a true result
        // does not guarantee a request will succeed; no active network gives null and false.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    @Override
    public void onError(Ad ad, AdError error) {

    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    @Override
    public void onInterstitialDismissed(Ad arg0) {

    }

    @Override
    public void onInterstitialDisplayed(Ad arg0) {

    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Runs for every ad load, so a native ad arriving while a loaded interstitial is held also
        // shows that interstitial.
        if (interstitial != null
                && interstitial.isAdLoaded() == true) {
            interstitial.show();
        }
        // From here on only the native ad loaded in onCreate is handled; an interstitial's load
        // stops at this return.
        if (nativeAd == null || nativeAd != ad) {
            return;
        }

        // Unregister last ad
        nativeAd.unregisterView();

        // Add the AdChoices icon
        if (adChoicesView == null) {
            adChoicesView = new AdChoicesView(this, nativeAd, true);
            adView.addView(adChoicesView, 0);
        }

        inflateAd(nativeAd, adView, this);

        // The touch listener returns false for every event, so touches still pass on to the views
        // registered for ad clicks.
        nativeAd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    switch (view.getId()) {
                        default:
                            break;

                    }
                }

                return false;
            }
        });
    }

    // Create native UI using the ad metadata.
    public static void inflateAd(NativeAd nativeAd, View adView, Context context) {
        // Every lookup assumes the ad_unit layout contains these ids; a missing one would make the
        // setText or setLayoutParams calls below throw.
        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);

        // Set the Text.
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdBody.setText(nativeAd.getAdBody());

        // Download and display the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Touches the static container, so this method relies on onCreate having run at least
        // once.
        nativeAdContainer.setBackgroundColor(Color.WHITE);


        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();

        // Size the media view to the cover image's aspect ratio, capped at a third of the screen height.
        int bannerWidth = adCoverImage.getWidth();
        int bannerHeight = adCoverImage.getHeight();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Before layout the ad view's width is 0, so the screen width is used instead.
        int width = adView.getWidth() > 0 ? adView.getWidth() : metrics.widthPixels;
        // Height keeps the cover's aspect ratio but is capped at a third of the screen: a 1200x628
        // cover at width 1080 gives 1080/1200 = 0.9, times 628 is 565.2, cast to 565; on a
        // 1920-pixel-high screen the cap is 640, so 565 is used. A zero cover width with a
        // positive height gives an infinite ratio, which the int cast turns into
        // Integer.MAX_VALUE, so the cap applies.
        int height = Math.min((int) (((double) width / (double) bannerWidth) * bannerHeight), metrics.heightPixels / 3);
        nativeAdMedia.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        nativeAdMedia.setNativeAd(nativeAd);

        // Register the ad view to listen for clicks.
        nativeAd.registerViewForInteraction(adView);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so Back opens the Exit activity instead of closing
        // this screen.
        Intent i = new Intent(getApplicationContext(), Exit.class);
        // CLEAR_TOP removes the activities above an existing Exit instance in the task, if there
        // is one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        if (isOnline()) {
            // Same recreate-then-load sequence as the lock row, so a loaded interstitial is shown
            // from onAdLoaded, possibly over the Exit screen.
            if (interstitial != null) interstitial.destroy();
            interstitial = new InterstitialAd(ScanSettingActivity.this, Glob.fb_Intestitial);
            interstitial.setAdListener(ScanSettingActivity.this);
            interstitial.loadAd();

            if (interstitial != null && interstitial.isAdLoaded() == true)
                interstitial.show();

        }
        startActivity(i);

    }

    @Override
    protected void onDestroy() {
        // Both ads are released before super.onDestroy so they stop calling back into a destroyed
        // activity.
        if (interstitial != null) interstitial.destroy();
        if (nativeAd != null) nativeAd.destroy();
        super.onDestroy();
    }

    /**
     * Form-posts the app name passed to execute and reads the reply on a background thread;
     * nothing is handed back to the UI thread.
     */
    public class send_Appname_services extends AsyncTask<String, Void, Void> {
        Context c;
        InputStream in;
        int Scode;
        JSONObject jmainobj;

        public send_Appname_services(Context c) {
            this.c = c;
        }

        @Override
        protected Void doInBackground(String... param) {

            // Expects at least one parameter; an empty call would throw
            // ArrayIndexOutOfBoundsException here, before the try blocks.
            String name = param[0];
            Log.i("Name", name);
            String line = null;
            StringBuilder sb = null;
            HttpClient hc = new DefaultHttpClient();
            HttpPost hp = new HttpPost(url_g);
            HttpResponse res;


            try {
                List<NameValuePair> mylist = new ArrayList<NameValuePair>();

                mylist.add(new BasicNameValuePair("name", name));
                // Sends a single field, "name", as an application/x-www-form-urlencoded body.
                hp.setEntity(new UrlEncodedFormEntity(mylist));
                res = hc.execute(hp);
                // The status code is stored but not checked, so an error page is still read and
                // parsed below.
                Scode = res.getStatusLine().getStatusCode();
            } catch (Exception e) {
                Log.e("Fail 1", e.toString());
                // Any failure to send or reach the server is logged and ends the task before res
                // is used.
                return null;
            }


            try {
                HttpEntity http = res.getEntity();


                in = http.getContent();
                BufferedReader read = new BufferedReader(
                        new InputStreamReader(in, "iso-8859-1"), 8);

                sb = new StringBuilder();
                // readLine drops line breaks, so a multi-line reply is joined into one string
                // before parsing.
                while ((line = read.readLine()) != null) {
                    sb.append(line);
                    System.out.println(sb);
                }
                in.close();

                // A body that is not a JSON object throws here, and the empty catch below discards
                // the error, leaving jmainobj null.
                jmainobj = new JSONObject(sb.toString());


            } catch (Exception e) {


            } finally {
                try {
                    // Closes the stream again on every path, including when the read or parse
                    // fails before the earlier close.
                    if (in != null) in.close();
                } catch (Exception e) {
                }
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // No result is produced, so completion only runs the superclass hook.
            super.onPostExecute(result);
        }
    }

}
