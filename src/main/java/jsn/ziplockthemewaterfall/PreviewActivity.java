/*
 * Shows a zipper-style lock screen as a full-screen system overlay view added through
 * WindowManager, not as the activity's own content. onCreate inflates the layout into wrapperView,
 * fills in the date, fonts and a background from shared preferences, starts a once-a-second clock
 * thread, and then attaches the overlay. Dragging the zipper tab down the image maps finger height
 * to one of eleven frames held in frameNumber, which the touch listener, setImage and the handler
 * callback all share. Releasing deep enough removes the overlay and finishes; otherwise the zipper
 * snaps back to frame 0. An off-hook call finishes the activity, and onDestroy stops the clock and
 * detaches the overlay if it is still attached.
 */
package jsn.ziplockthemewaterfall;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A fake lock-activity. This activity is NOT protecting the phone from anything.
 */
public class PreviewActivity extends Activity {
	
	/**
	 * Base64 text of the background image read from the "GetBg" preference; empty means the
	 * bundled default is used.
	 */
	String GetBg;
	Typeface faceAll ;
	Typeface faceAll2 ;
	RelativeLayout image;
	TextView txtTime,txtTimeAm,txtDate;
	Handler handler;
	SharedPreferences sharedPrefs;
	SharedPreferences sp;
	WindowManager winMan;
    /**
     * Root of the inflated layout; it is added to WindowManager rather than set as content, so it
     * only leaves the screen through winMan.removeView.
     */
    RelativeLayout wrapperView;
	Thread clockThread;
	
    /**
     * Bounds of the middle fifth of the zipper image width, recomputed on every touch event.
     */
    private int mStartWidthRange;
    private int mEndWidthRange;
    /**
     * After setImage this is one past the frame shown; ACTION_UP unlocks only when it is 10 or
     * more.
     */
    private int frameNumber = 0;
    private ImageView zipImageView;
    /**
     * Row of IMAGE_UNZIP in use; the table has a single row, so this must stay 0.
     */
    private int theme = 0;
    private int mScreenHeight, mScreenWidth;
    /**
     * True only when the press began on the pull tab, which is the top sixth and middle fifth of
     * the image.
     */
    private boolean isDownFromStart = false;
	
	/**
	 * Eleven frames per theme, index 0 closed through index 10 open; zipper_lock_4 fills both
	 * index 3 and index 4.
	 */
	public static final int[][] IMAGE_UNZIP = { 
		{ R.drawable.zipper_lock_1,R.drawable.zipper_lock_2,R.drawable.zipper_lock_3,R.drawable.zipper_lock_4,R.drawable.zipper_lock_4,
			R.drawable.zipper_lock_5,R.drawable.zipper_lock_6,R.drawable.zipper_lock_7,R.drawable.zipper_lock_8,R.drawable.zipper_lock_9,
			R.drawable.zipper_lock_10 },
	};

	public void closeLockScreen() {
		setLockScreenHidden();
		finish();
	}

	/**
	 * Runs from onCreate and again from every onResume, each time resetting the zipper to frame 0
	 * and installing a fresh handler and touch listener; wrapperView must already be inflated.
	 */
	public void initializeComponents() {
		zipImageView = (ImageView) wrapperView.findViewById(R.id.zipImageView);
		zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][0]);
		handler = new Handler(new FrameHandlerCallback());
		zipImageView.setOnTouchListener(new ZipTouchListener());
	}

	/**
	 * Shows the given frame and leaves frameNumber one ahead of it. For example, setImage(4) shows
	 * index 4 and stores 5. Values outside 0 to 10 change nothing. The release after the last
	 * frame detaches the overlay.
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
		case 10:
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][10]);
			frameNumber = 11;
			break;
		default:
			break;
		}
	}

	/**
	 * Unlike setImage, this stores the shown index itself rather than one ahead; returning false
	 * lets the Handler's own handleMessage run too.
	 */
	class FrameHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			zipImageView.setBackgroundResource(IMAGE_UNZIP[theme][message.arg1]);
			frameNumber = message.arg1;
			return false;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TYPE_SYSTEM_ERROR draws above other windows and needs the system overlay permission;
		// FLAG_NOT_FOCUSABLE keeps key focus off the overlay, so keys reach this activity's
		// dispatchKeyEvent.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        winMan   = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wrapperView = new RelativeLayout(getBaseContext());
        
        // The same parameters are applied to the activity's own window as well.
        getWindow().setAttributes(params);
		 // Must come before any content is set; no content view is ever set here, since the layout
		 // goes into wrapperView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
	        View.inflate(this, R.layout.activity_lock, wrapperView);
	        
	        sp = getSharedPreferences(Glob.P_Name, MODE_PRIVATE);
	        TelephonyManager TelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	        TelephonyMgr.listen(new StateListener(), PhoneStateListener.LISTEN_CALL_STATE);
			initializeComponents();
			image = (RelativeLayout) wrapperView.findViewById(R.id.image);
			txtTime = (TextView) wrapperView.findViewById(R.id.txtScTime);
			txtTimeAm = (TextView) wrapperView.findViewById(R.id.txtScTimeAm);
			txtDate = (TextView) wrapperView.findViewById(R.id.txtScDate);
			
			// Full weekday name, full month name and an unpadded day, in the default locale.
			DateFormat df = new SimpleDateFormat("EEEE, MMMM d");
			String date = df.format(Calendar.getInstance().getTime());
			txtDate.setText(date);
			
	        txtTime.setTextColor(Color.WHITE);
	        txtTimeAm.setTextColor(Color.WHITE);
	        faceAll = Typeface.createFromAsset(getAssets(), "FONT1.TTF");
	        faceAll2 = Typeface.createFromAsset(getAssets(), "LatoThin.ttf");
	        // LatoThin lasts only until the first clock tick, because doWork sets georgia.ttf on
	        // txtTime.
	        txtTime.setTypeface(faceAll2);  
	        txtTimeAm.setTypeface(faceAll2); 
	        txtDate.setTextColor(Color.WHITE);
	        txtDate.setTypeface(faceAll);
	        // Updates the clock once a second until onDestroy interrupts its thread.
	        clockThread = new Thread(new CountDownRunner());
	        clockThread.start();
	        
	        // A missing key gives the empty string, which selects the default background below.
	        GetBg = sp.getString("GetBg", "");
	    	
{
	        	Drawable draw;
	        	if(GetBg.equals(""))
	        	{
	        		
	        		draw =	new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(),R.drawable.background_1));
	        		   image.setBackground(draw);
	        		
	        	}
	        	else
	        	{
		    		 draw = new BitmapDrawable(PreviewActivity.this.getResources(),(decodeBase64(GetBg))); 
		    		 image.setBackground(draw);
	        	}
				 
	        }

        // Attach an extra view to the window. Then the extra view will be displayed in front of the attached window. 
        winMan.addView(wrapperView, params);
    }
 
	
	
	/**
	 * Returns true only when the base activity of the top task belongs to another package; an
	 * empty task list or any exception gives false.
	 */
	public boolean isApplicationSentToBackground(final Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (!tasks.isEmpty()) {
                ComponentName topActivity = tasks.get(0).baseActivity;
                if (!topActivity.getPackageName().equals(context.getPackageName())) {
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
	        // Runs before super.onResume, so the zipper is back at frame 0 whenever the screen
	        // returns.
	        initializeComponents();
	        super.onResume();
	    }

	/**
	 * Stops the clock, and detaches the overlay when the activity goes without an unlock, for
	 * example after a call or on a recreation.
	 */
	@Override
	protected void onDestroy() {
		// Interrupting makes the pending sleep throw; CountDownRunner restores the flag, so its
		// loop ends.
		clockThread.interrupt();
		if (wrapperView.getParent() != null) {
			winMan.removeView(wrapperView);
		}
		super.onDestroy();
	}

/**
 * Removes the overlay with no attachment check; after this, onDestroy sees no parent and skips a
 * second removal.
 */
public void setLockScreenHidden() {
        winMan.removeView(wrapperView);
        finish();
    }



    
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// These keys are consumed. All other keys go to the default dispatch, so back reaches
		// onBackPressed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE || event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	class StateListener extends PhoneStateListener {
    	@Override
    	public void onCallStateChanged(int state,String incomingNumber){
    		super.onCallStateChanged(state, incomingNumber);
    		  // Only off-hook acts; ringing and idle states change nothing.
    		  switch(state){
    		    case TelephonyManager.CALL_STATE_OFFHOOK:
    		        System.out.println("call Activity off hook");
    		        // An answered or outgoing call closes the activity. onDestroy detaches the
    		        // overlay.
    		        finish();
    		                               
    		        break;
    		    default:
    		        break;
    		    }
    		}
    }
	
	 public static Bitmap decodeBase64(String input) 
	    {
	        // decodeByteArray gives null when the bytes are not an image.
	        byte[] decodedByte = Base64.decode(input, Base64.DEFAULT);
	        return BitmapFactory
	                .decodeByteArray(decodedByte, 0, decodedByte.length);
	    }
	 
	 
	/**
	 * Views may only be changed on the UI thread, so the clock thread posts here. "hh:mm aa" is
	 * 12-hour time with a marker, for example 3:05 in the afternoon becomes "03:05 PM". Any
	 * exception is swallowed.
	 */
	public void doWork() {
	    runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            try{
	            	Date dt = new Date();

	                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa");

	                String time1 = sdf.format(dt);

	                txtTime.setText(time1);
                Typeface tf = Typeface.createFromAsset(getAssets(), "georgia.ttf");   
                txtTime.setTypeface(tf, Typeface.NORMAL);
	            }catch (Exception e) {}
	        }
	    });
	}
	
	/**
	 * True when the active network is connected or connecting; no active network gives false.
	 */
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	class CountDownRunner implements Runnable{
		 @Override
		 public void run() {
		  // Ticks about once a second; other exceptions are swallowed so the clock keeps running,
		  // and only the restored interrupt flag ends the loop.
		  while(!Thread.currentThread().isInterrupted()){
		  try {
		   doWork();
		   Thread.sleep(1000); // Pause of 1 Second
		  }catch (InterruptedException e) {
			  Thread.currentThread().interrupt();
		  }catch(Exception e){}
		  }
		 }
		}

	@Override
    public void onBackPressed() {
        // Back does not call super, so this activity is not finished and its overlay stays
        // attached; CLEAR_TOP clears activities above an existing ScanSettingActivity in the task.
        Intent intent = new Intent(getApplicationContext(), ScanSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }
	
	
	 class ZipTouchListener implements View.OnTouchListener {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View v, MotionEvent event) {		        
	            // Sizes are read on every event, so a layout change takes effect on the next
	            // touch.
	            mScreenHeight = zipImageView.getHeight();
	            mScreenWidth = zipImageView.getWidth();

	            // Integer division comes first: width 503 gives 100, so the tab band is 200 to
	            // 300.
	            mStartWidthRange = mScreenWidth/5 * 2;
	            mEndWidthRange = mScreenWidth/5 * 3;

	            
	            switch (event.getAction()) {	           
	            case MotionEvent.ACTION_DOWN:
	            	Log.e("event.getX()", event.getX() + "mStartWidthRange" + mStartWidthRange + "mEndWidthRange" + mEndWidthRange);
	            // For height 1200, only a press with y below 200 inside that band starts a drag.
	            if (event.getY() < mScreenHeight/6 && event.getX() > mStartWidthRange && event.getX() < mEndWidthRange) {	                
	                	 isDownFromStart = true;
	                }
	                else {
	                	isDownFromStart = false;
	                }
	               
	                break;

	            case MotionEvent.ACTION_MOVE:
	                if(isDownFromStart) {	                	
	                    if(event.getX() > mStartWidthRange && event.getX() < mEndWidthRange) {
	               		 if(isDownFromStart) {
		                        // Frame is y divided by a tenth of the height: height 1200 gives
		                        // steps of 120, so y 600 shows frame 5. y 1320 or more gives 11
		                        // and changes nothing. Moves outside the middle fifth keep the
		                        // last frame. With a height under 10 the divisor is 0, float
		                        // division gives infinity, and the cast yields the largest int,
		                        // which also changes nothing.
		                        setImage((int)(event.getY()/(mScreenHeight/10)));
		                    }
	               	 }
	                    
	                }
	                break;

	            case MotionEvent.ACTION_UP:
	                // Reaching frame 9 (y 1080 to 1199 at height 1200) already leaves frameNumber
	                // at 10, so release unlocks; a deepest frame of 8 or less snaps back.
	                if (frameNumber < 10) {
	                    frameNumber = 0;
	                    // setImage(0) leaves frameNumber at 1, not 0.
	                    setImage(frameNumber);
	                } else {
	                	frameNumber = 0;
	                	isDownFromStart = true;
	                    setLockScreenHidden();
	                }	              
	                break;
	            }
	            // Consuming every event keeps the move and up events coming to this view after the
	            // down.
	            return true;
	        }
	    }

}
