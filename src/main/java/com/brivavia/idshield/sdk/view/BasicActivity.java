/*
 * Base activity that registers each instance with the ActivityStack singleton in onCreate, passes
 * back-key presses to it, and unregisters any EventBus subscriber in onDestroy. It also keeps one
 * reusable ProgressDialog and one Toast per activity and offers a one-shot delayed task helper.
 * finish and onDestroy both dismiss the dialog so it does not outlive the screen.
 */
package com.brivavia.idshield.sdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

public class BasicActivity extends Activity {
	public Toast toast;
	private static ActivityStack activityManager;
	ProgressDialog progressDialog;
	private static Handler mainHandler;
	private static boolean recreatePending = false;
	static {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		activityManager = ActivityStack.getInstance();
		activityManager.register(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
	}

	protected void onResume() {
		super.onResume();
		// The flag is static and shared by all subclasses. The first activity resumed while it is
		// set re-runs onCreate with no saved state and then clears it.
		if (recreatePending) {
			onCreate(null);
			recreatePending = false;
		}
	}

	public void onPause() {
		super.onPause();

	}

	/**
	 * Runs task once after delay on a timer of its own, whose thread ends once the task has run.
	 */
	void scheduleOnce(final TimerTask task, long delay) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// The task runs on the Timer's own thread, not the UI thread. Cancelling in
					// finally stops that thread even when the task throws.
					task.run();
				} finally {
					timer.cancel();
				}
			}
		}, delay);
	}

	protected void onDestroy() {
		dismissProgress();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		
		}
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The stack is notified first, and super still handles the key, so the default back
			// behavior is kept.
			activityManager.onBackKey(this);
			break;

		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	public void returnBack(View v) {
		finish();
	}

	public void finish() {
		super.finish();
		dismissProgress();
	}

	/**
	 * 带进度条的提示框
	 * 
	 * @param content
	 *            内容
	 */
	public void showProgress(String content) {
		// The same dialog is reused for each call. A null message falls back to the default
		// loading text, and touches outside the dialog do not cancel it.
		if (this.progressDialog == null) {
			this.progressDialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
		}
		if (content != null) {
			this.progressDialog.setMessage(content);
		} else {
			this.progressDialog.setMessage("加载中...");
		}
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.show();
	}

	public void dismissProgress() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	public void showToast(String text) {
		// One Toast is reused, so each call replaces the text already showing instead of queuing
		// another toast, and its duration is kept long.
		if (this.toast == null) {
			this.toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
		} else {
			if (this.toast.getDuration() == Toast.LENGTH_SHORT) {
				this.toast.setDuration(Toast.LENGTH_LONG);
			}
			this.toast.setText(text);
		}
		this.toast.show();

	}

}
