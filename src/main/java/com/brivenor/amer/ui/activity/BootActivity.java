/*
 * Splash screen that either asks whether to restart, when it is started with the "restart"
 * category, or goes straight to setup. initAppAndNavigate copies the saved token and phone into
 * the session and the app, records a first-launch flag, and posts message 1 after 3 s. Message 1
 * opens MainActivity, forwarding a merchantorder deep link, and message 2 then finishes this
 * screen 0.5 s later. Choosing exit posts message 0, which calls app.exitApp.
 */
package com.brivenor.amer.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.LogManager;
import com.brivenor.amer.ui.dialog.ClearCacheDialog;

/**
 * @ClassName: BootActivity
 * @Description: 闪屏页
 */
public class BootActivity extends BaseActivity {
	/**
	 * Holds the launching Intent's data string. It is null when the Intent had no data, and
	 * TextUtils.isEmpty treats null as empty.
	 */
	private String launchUri = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.splash_layout);

		launchUri = getIntent().getDataString();

		if (getIntent().hasCategory("restart")) {
			showRestartDialog();
		} else {
			initAppAndNavigate();
		}
	}

	private void initAppAndNavigate() {
		//将本地保存的token、手机号赋值到单例
		String token = mSession.getCookie();
		if(!TextUtils.isEmpty(token)){
			mSession.setCookie(token);
			app.setCellPhone(mSession.getCellPhone());
		}
		if (mSession.isFirstLaunch()) {// 是否是首次使用app
			mSession.setFirstLaunch(false);
			LogManager.getInstance().setFlag("isFirst");
		} else {
			LogManager.getInstance().setFlag("isNoFirst");
		}

		handler.sendEmptyMessageDelayed(1, 3000);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, back included, so keys cannot dismiss the splash
		// before navigation.
		return true;
	}

	/**
	 * 重启应用提示
	 */
	private void showRestartDialog() {
		final ClearCacheDialog dialog = new ClearCacheDialog(this, "提示", "发现未知异常，要立即重启吗？", "直接退出", "立即重启");
		dialog.show();
		// The dialog cannot be cancelled, so only one of its two buttons can close it.
		dialog.setCancelable(false);
		dialog.setListener(new ClearCacheDialog.ClearCacheListener() {// 点击退出或者立即重启
			@Override
			public void onLeftClick() {
				dialog.dismiss();
				handler.sendEmptyMessageDelayed(0, 500);
			}

			@Override
			public void onRightClick() {
				dialog.dismiss();
				initAppAndNavigate();
			}
		});

	}

	/**
	 * 闪屏页消息处理类
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				app.exitApp();
				break;
			case 1:
				CommonUtils.log("url:" + launchUri);
				Intent intent = new Intent(appContext, MainActivity.class);

				if (!TextUtils.isEmpty(launchUri)) {
					// Only a data string with this prefix is passed to MainActivity as the
					// "merchantorder" extra. Any other string is dropped.
					if (launchUri.startsWith("merchantorder://data/merchantOrder")) {
						intent.putExtra("merchantorder", launchUri);
					}
				}

				startActivity(intent);
				handler.sendEmptyMessageDelayed(2, 500);
				break;
			case 2:
				finish();
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void finish() {
		// Removing pending messages stops a queued 1 or 2 from starting MainActivity or calling
		// finish again after this screen has finished.
		handler.removeCallbacksAndMessages(null);
		super.finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}
	
}
