/*
 * A floating skip button added directly to the window manager at the top-right corner; tapping it
 * calls a static listener. A single static instance is created lazily and dropped by hide().
 * show() attaches it, removing any earlier attachment first, then schedules a daemon timer task
 * that posts a dimming change to the UI thread after three seconds. The listener is static, so it
 * stays set across instances until it is replaced.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qualaro.mxmalliance.R;

import java.util.Timer;
import java.util.TimerTask;

public class SkipFloatView extends ImageView implements View.OnClickListener {
    /**
     * Button width and height in raw pixels, with no scaling for screen density.
     */
    private static final int FLOAT_VIEW_SIZE = 150;
    /**
     * Snap threshold. The constructor replaces the starting 150 with a quarter of the screen
     * width, and because the field is static, the last constructed view sets it for all.
     */
    private static int TRACT_DISTANCE = 150; // 滑动离边缘多远时不贴边 
    private Context context;
    private static SkipEventListener mSkipEventListener;
    private static SkipFloatView instance;
    private WindowManager wm;
	private WindowManager.LayoutParams wmParams;
	private int deviceWidth;
	private int deviceHeight;

	private Timer timer;
	private TimerTask task;
	/**
	 * The Handler binds to the looper of the constructing thread, so instance() must first be
	 * called on a thread with a looper; showVideoSkip calls it on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	private final Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
        	setAlpha(80);
        }
    };

    private SkipFloatView(Context context) {
        this(context, null);
    }

    private SkipFloatView(Context context, AttributeSet attrs) {
        this(context, null, 0);
    }

    /**
     * Every constructor chain ends here with null attrs. Screen size and the threshold are
     * captured once, at construction.
     */
    private SkipFloatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setImageDrawable(context.getResources().getDrawable(R.drawable.fc_button_skip));
        setOnClickListener(this);

        wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		deviceWidth = dm.widthPixels;
		deviceHeight = dm.heightPixels;
		
		TRACT_DISTANCE = deviceWidth/4;
    	// A daemon timer, so a pending dim task does not keep the process alive.
    	timer = new Timer(true);
    }

    /**
     * Lazily builds the singleton with no locking, which relies on callers using a single thread.
     */
    public static SkipFloatView instance(Context context) {
        if (instance == null) {
            instance = new SkipFloatView(context);
        }
        return instance;
    }

    public void show() {
    	wmParams = new WindowManager.LayoutParams();
		wmParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;   
		
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
					| WindowManager.LayoutParams.FLAG_FULLSCREEN;

		wmParams.gravity = Gravity.RIGHT | Gravity.TOP;
		wmParams.y = 0;
		
		// A fresh LayoutParams has x equal to 0, so the first rule keeps 0. The second rule moves
		// x only when 150 exceeds deviceWidth minus the threshold. For example, a screen 1080
		// pixels wide gives a threshold of 270, and 0+150 > 810 is false, so x stays 0.
		wmParams.x = (wmParams.x >= TRACT_DISTANCE) ? wmParams.x : 0;
		wmParams.x = (wmParams.x+FLOAT_VIEW_SIZE>deviceWidth-TRACT_DISTANCE) ? deviceWidth-FLOAT_VIEW_SIZE : wmParams.x;
		
		wmParams.width = FLOAT_VIEW_SIZE;
		wmParams.height = FLOAT_VIEW_SIZE;
		wmParams.format = PixelFormat.RGBA_8888;

		// Removing first avoids the error addView raises for a view that is already attached. When
		// the view is not attached, the removal throws and that is ignored.
		try {
			wm.removeView(this);
		} catch (Exception e) {
			
		}
		
		wm.addView(this, wmParams);

		// dims the button after three seconds
		createFloatTask();
		// Runs once, 3000 ms later. The timer thread only posts to uiHandler, so the alpha change
		// happens on the handler's thread.
		timer.schedule(task, 3000);
		
    }

    /**
     * Detaches the view only if it is attached, and cancels the timer so no dimming runs
     * afterwards. It then drops the singleton, so the next instance() builds a new view with a
     * fresh timer, since a cancelled Timer cannot schedule again.
     */
    public void hide() {
		if (wm != null && getParent() != null) { 
			wm.removeView(this);
		}
		timer.cancel();
		
		if (instance != null)
			instance = null;
    }

	/**
	 * Cancels any earlier task before creating a new one, because a TimerTask can be scheduled
	 * only once.
	 */
	private void createFloatTask() {
        if (task != null) {
            task.cancel();
            task = null;
        }

        task = new TimerTask() {
            @Override
            public void run() {
                try {
                    uiHandler.post(mUpdateRunnable);
                } catch (Throwable t) {
                    // ignore
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        onSkipSuccess();
    }

	public static void setListener(SkipEventListener listener) {
		mSkipEventListener = listener;
	}

    /**
     * Static, so the tap path needs no instance; with no listener set, taps do nothing.
     */
    public static void onSkipSuccess() {
        if (mSkipEventListener != null)
        {
            mSkipEventListener.onSuccess();
        }
    }

    public interface SkipEventListener {
        void onSuccess();
    }
}
