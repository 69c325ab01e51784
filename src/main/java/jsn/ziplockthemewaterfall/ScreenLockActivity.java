/*
 * Shows a full-screen zipper lock that the user opens by dragging down the middle of the zip
 * image. onCreate builds a layout from activity_lock, fills in the date and clock, loads the
 * background from a Base64 image saved under "GetBg" (or a bundled drawable), adds a banner ad
 * when a network is active, and attaches the layout to the WindowManager as an overlay.
 * ZipTouchListener maps finger height to a frame of IMAGE_UNZIP, and a release once frameNumber
 * reaches 10 removes the overlay and finishes. A background thread refreshes the clock each
 * second, and an off-hook call finishes the activity, after which onDestroy detaches the overlay.
 */
package jsn.ziplockthemewaterfall;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScreenLockActivity extends Activity {

    /**
     * Rows are themes and columns are zip frames, indexed as IMAGE_UNZIP[theme][frame]; theme is
     * never assigned here, so it stays 0 and selects the only row of 11 frames (indexes 0 to 10).
     */
    public static final int[][] IMAGE_UNZIP = {
            {
                    R.drawable.zipper_lock_1,
                    R.drawable.zipper_lock_2,
                    R.drawable.zipper_lock_3,
                    R.drawable.zipper_lock_4,
                    R.drawable.zipper_lock_4,
                    R.drawable.zipper_lock_5,
                    R.drawable.zipper_lock_6,
                    R.drawable.zipper_lock_7,
                    R.drawable.zipper_lock_8,
                    R.drawable.zipper_lock_9,
                    R.drawable.zipper_lock_10
            }};
    WindowManager winMan;
    RelativeLayout wrapperView, image;
    SharedPreferences sp;
    private ImageView zipImageView;
    /**
     * Holds one more than the last frame index drawn by setImage, so drawing frame 9 already
     * leaves it at 10, which the ACTION_UP check treats as unlocked.
     */
    private int frameNumber = 0;
    private int theme;
    private int mScreenWidth;
    private int mScreenHeight;
    private int mStartWidthRange;
    private int mEndWidthRange;
    /**
     * Set on ACTION_DOWN only when the touch starts near the top centre of the zip; ACTION_MOVE
     * draws frames only while it is true.
     */
    private boolean isDownFromStart = false;
    Handler handler;
    Thread clockThread;

    Typeface faceAll, faceAll2;
    SharedPreferences sharedPrefs;
    TextView txtTime, txtTimeAm, txtDate;
    String
            GetBg;

    public void closeLockScreen() {
        setLockScreenHidden();
        ScreenLockActivity.this.finish();
    }

    /**
     * Looks up the zip view inside wrapperView and resets it to frame 0; onResume calls it again,
     * which replaces the handler and touch listener without resetting frameNumber.
     */
    public void initializeComponents() {
        zipImageView = (ImageView) wrapperView.findViewById(R.id.zipImageView);
        zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][0]);
        handler = new Handler(new ZipFrameCallback());
        zipImageView.setOnTouchListener(new ZipTouchListener());
    }

    /**
     * Draws frame n and stores n + 1 in frameNumber; any value outside 0 to 10 falls to default
     * and leaves both the image and frameNumber unchanged.
     */
    private void setImage(int frame) {
        switch (frame) {
            case 0:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][0]);
                frameNumber = 1;
                break;
            case 1:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][1]);
                frameNumber = 2;
                break;
            case 2:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][2]);
                frameNumber = 3;
                break;
            case 3:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][3]);
                frameNumber = 4;

                break;
            case 4:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][4]);
                frameNumber = 5;
                break;
            case 5:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][5]);
                frameNumber = 6;
                break;
            case 6:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][6]);
                frameNumber = 7;
                break;

            case 7:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][7]);
                frameNumber = 8;
                break;

            case 8:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][8]);
                frameNumber = 9;
                break;

            case 9:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][9]);
                frameNumber = 10;
                break;

            // Frame 10 is the fully opened zip; the release that follows detaches the overlay.
            case 10:
                zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][10]);
                frameNumber = 11;
                break;

            default:
                break;
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These params serve both the activity window and the overlay: full screen, a system-error
        // window type, not focusable and translucent.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        winMan = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
        // The lock UI lives in this wrapper, which is attached straight to the WindowManager, not
        // set as activity content. It is removed through winMan on unlock, or else in onDestroy.
        wrapperView = new RelativeLayout(getBaseContext());
        ScreenLockActivity.this.getWindow().setAttributes(params);
        ScreenLockActivity.this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Inflating into wrapperView adds the layout as its child, so the findViewById calls below
        // search the overlay, not the activity.
        View.inflate(this, R.layout.activity_lock, wrapperView);
        sp = getSharedPreferences(Glob.P_Name, MODE_PRIVATE);
        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Registers StateListener, which finishes the activity once a call goes off hook.
        TelephonyMgr.listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);
        initializeComponents();
        image = (RelativeLayout) wrapperView.findViewById(R.id.image);
        txtTime = (TextView) wrapperView.findViewById(R.id.txtScTime);
        txtTimeAm = (TextView) wrapperView.findViewById(R.id.txtScTimeAm);
        txtDate = (TextView) wrapperView.findViewById(R.id.txtScDate);

        // The date is formatted only here, so it is not refreshed while the lock stays open; only
        // the time is updated by the clock thread.
        DateFormat df = new SimpleDateFormat("EEEE, MMMM d");
        String date = df.format(Calendar.getInstance().getTime());
        txtDate.setText(date);
        txtTime.setTextColor(Color.WHITE);
        txtTimeAm.setTextColor(Color.WHITE);

        faceAll = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
        faceAll2 = Typeface.createFromAsset(getAssets(), "LatoThin.ttf");

        txtTime.setTypeface(faceAll2);
        txtTimeAm.setTypeface(faceAll2);

        txtDate.setTextColor(Color.WHITE);
        txtDate.setTypeface(faceAll);
        // Refreshes the clock once a second until onDestroy interrupts its thread.
        clockThread = new Thread(new CountDownRunner());
        clockThread.start();


        // An empty string means no wallpaper has been chosen yet, so the bundled background_1 is
        // shown instead.
        GetBg = sp.getString("GetBg", "");
        if (GetBg.equals("")) {
            Drawable draw = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.background_1));
            image.setBackground(draw);
        } else {
            Bitmap mBtmp = decodeBase64(GetBg);
            Drawable draw = new BitmapDrawable(getResources(), mBtmp);
            image.setBackground(draw);

        }


        // With no active or connecting network, the ad container is hidden so it takes up no
        // space.
        if (isOnline()) {
            AdView adview = new AdView(this);
            adview.setAdSize(AdSize.SMART_BANNER);
            adview.setAdUnitId(Glob.Banner);
            RelativeLayout adLayout = (RelativeLayout) wrapperView
                    .findViewById(R.id.adView);
            adLayout.addView(adview);

            AdRequest adRequest = new AdRequest.Builder().build();
            adview.loadAd(adRequest);
        } else {
            RelativeLayout adLayout = (RelativeLayout) wrapperView
                    .findViewById(R.id.adView);
            adLayout.setVisibility(View.GONE);
        }
        // Attached last, once every child view has been filled in.
        winMan.addView(wrapperView, params);

    }

    /**
     * Returns true only when the base activity of the top running task belongs to another package;
     * an empty task list, a matching package or any exception gives false.
     */
    public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am
                    .getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).baseActivity;
                if (!topActivity.getPackageName()
                        .equals(context.getPackageName())) {

                    return true;

                }
            }
        } catch (Exception e) {
            e.toString();
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so each return to the foreground shows the closed zip again.
        initializeComponents();
        super.onResume();
    }

    /**
     * Stops the clock, and detaches the overlay when the activity goes without an unlock, for
     * example after a call or on a recreation.
     */
    @Override
    protected void onDestroy() {
        // Sets the interrupt flag that ends the loop in CountDownRunner.
        clockThread.interrupt();
        // After an unlock, setLockScreenHidden has already removed the overlay, so its parent is
        // null and removeView is not called a second time.
        if (wrapperView.getParent() != null) {
            winMan.removeView(wrapperView);
        }
        super.onDestroy();
    }

    public void setLockScreenHidden() {
        // Detaches the overlay first, so by the time onDestroy runs the parent check finds nothing
        // to remove.
        winMan.removeView(wrapperView);
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super is never called, so no key reaches the window's views; true is returned only for
        // power, volume and home.
        return event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME;
    }

    /**
     * Base64.DEFAULT accepts the line breaks encodeToString inserts. decodeByteArray returns null
     * if the bytes are not an image.
     */
    public static Bitmap decodeBase64(String input) {
        byte[] decodedBytes = Base64.decode(input, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedBytes, 0,
                decodedBytes.length);
    }

    class ZipFrameCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            // Unlike setImage, this stores arg1 itself in frameNumber rather than arg1 + 1;
            // returning false lets the Handler run its own handleMessage as well.
            zipImageView.setBackgroundResource(
                    IMAGE_UNZIP[theme][message.arg1]);
            frameNumber = message.arg1;
            return false;
        }
    }

    class ZipTouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // The view size is read on every event, so the ranges follow any change in layout
            // size.
            mScreenHeight = zipImageView.getHeight();
            mScreenWidth = zipImageView.getWidth();

            // Integer division sets the middle fifth of the width: with a width of 500, 500 / 5 =
            // 100, so x must fall strictly between 200 and 300.
            mStartWidthRange = (mScreenWidth / 5) * 2;
            mEndWidthRange = (mScreenWidth / 5) * 3;

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    Log.e("event.getX()", event.getX() + "mStartWidthRange"
                            + mStartWidthRange + "mEndWidthRange"
                            + mEndWidthRange);
                    // A drag may start only in the top sixth: with a height of 1200, y must be
                    // under 200.
                    if ((event.getY() < ((mScreenHeight) / 6))
                            && ((event.getX() > mStartWidthRange) && (event.getX() < mEndWidthRange))) {
                        isDownFromStart = true;
                    } else {

                        isDownFromStart = false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE: {

                    // Leaving the centre fifth freezes the zip on its last drawn frame, but a
                    // later release is still judged by frameNumber.
                    if (isDownFromStart) {
                        if ((event.getX() > mStartWidthRange)
                                && (event.getX() < mEndWidthRange))

                            if (isDownFromStart) {
                                // The height is split into ten bands: with a height of 1000 each
                                // band is 100, so y = 950 gives frame 9 (frameNumber 10), and y at
                                // or past 1000 gives 10 or more, where only 10 still draws a
                                // frame.
                                setImage((int)
                                        (event.getY() / ((mScreenHeight) / 10)));
                            }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {

                    // Anything short of 10 snaps the zip closed; setImage(0) then leaves
                    // frameNumber at 1.
                    if (frameNumber < 10) {
                        frameNumber = 0;
                        setImage(0);
                    } else {
                        frameNumber = 0;
                        isDownFromStart = true;
                        setLockScreenHidden();
                    }

                    break;
                }
            }
            return true;
        }
    }

    class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // Only CALL_STATE_OFFHOOK is handled; ringing and idle states change nothing.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    System.out.println("call Activity off hook");
                    finish();

                    break;
            }
        }
    }

    public void doWork() {
        // clockThread is not the UI thread, so the text update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                try {

                    Date dt = new Date();
                    // Twelve-hour time with a marker, for example "07:05 PM"; any exception while
                    // updating is dropped and the next tick tries again.
                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");
                    String currentDateandTime = sdf.format(dt);
                    txtTime.setText(currentDateandTime);
                    Typeface font2 = Typeface.createFromAsset(getAssets(), "georgia.ttf");
                    txtTime.setTypeface(font2, Typeface.NORMAL);

                } catch (Exception e) {
                }
            }
        });
    }

    class CountDownRunner implements Runnable {
        public void run() {
            // Calls doWork about once a second until the thread is interrupted.
            while (!Thread.currentThread().isInterrupted()) {
                try {
                    doWork();
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // Thread.sleep clears the interrupt flag when it throws, so the flag is set
                    // again here to make the loop test stop.
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which counts as
        // offline.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
}
