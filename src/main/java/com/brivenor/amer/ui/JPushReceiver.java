/*
 * Routes JPush broadcasts by action. A registration ID is logged. A custom message is logged and
 * passed to onCustomMessage. A tapped notification opens JPushDetailActivity with all of the
 * push's extras, its title and alert text, and whether any running task's top activity belongs to
 * this app's package. The notification-received, rich-push and connection-change branches have no
 * visible effect here.
 */
package com.brivenor.amer.ui;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.JPushDetailActivity;

import java.util.List;

/**
 * 自定义接收器
 */
public class JPushReceiver extends BroadcastReceiver {


	@Override
	public void onReceive(Context context, Intent intent) {
		// Every branch except connection change reads from this extras Bundle; that branch reads
		// the boolean straight from the intent.
		Bundle bundle = intent.getExtras();
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			CommonUtils.log("\u63a5\u6536Registration Id : " + regId);
		} else if(JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			CommonUtils.log("\u63a5\u6536\u5230\u63a8\u9001\u4e0b\u6765\u7684\u81ea\u5b9a\u4e49\u6d88\u606f: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			onCustomMessage(context, bundle);
		}else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String jtitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			String jcontent = bundle.getString(JPushInterface.EXTRA_ALERT);
			Intent i = new Intent(context, JPushDetailActivity.class);
			// The whole push bundle is copied first so the detail screen gets every JPush extra,
			// and the three named extras are added after it.
			i.putExtras(bundle);

			boolean isRunning = isAppInForeground(context);
			//用户点击可通知位置以后进入应用，将消息传递给detail
			i.putExtra("isRunning",isRunning);
			i.putExtra("jTitle",jtitle);
			i.putExtra("jContent",jcontent);

			// NEW_TASK is required because a receiver's Context is not an Activity. CLEAR_TOP
			// makes an existing JPushDetailActivity in the task get reused, with the activities
			// above it removed.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
		}
	}


	// 自定义消息暂不处理
	private void onCustomMessage(Context context, Bundle bundle) {
	}


	// 判断是否有任务栈的栈顶Activity属于本应用
	private boolean isAppInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE as the limit lets the loop see every task the system returns.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager
				.getRunningTasks(Integer.MAX_VALUE);
		for (ActivityManager.RunningTaskInfo task : tasks) {
			// This matches by class-name prefix. For example, with package name p, a top activity
			// named p.ui.SomeActivity counts as this app's.
			if (task.topActivity.getClassName().startsWith(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
}
