/*
 * Screen that lets the user add extra verification data while earlier data is under review. On
 * creation it shows a dialog offering to continue. Two rows each ask the server, through
 * COLLECT_USER, for a redirect URL of one type ("jd" or "mobile"), and open it in
 * RecommendedActivity2 under request code 1000. The status extra returned from that screen
 * relabels the matching row as authorized and disables it. The confirm button, the "go" text and
 * the back key all return to MyIdentifyActivity and finish this screen.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.confusion.RecommendedActivity2;
import com.brivenor.amer.ui.dialog.OneMoneyGoDialog;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AddIdentificationActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback{

	private TextView msg1Text;
	private TextView msg2Text;
	private Button sureButton;
	private TextView goText;
	
	private RelativeLayout jdLayout;
	private RelativeLayout yunyingLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_add_identification);
		initViews();
	}
	
	private void initViews() {
		msg1Text = (TextView) mHolder.getView(R.id.tv_add_msg1);
		msg2Text = (TextView) mHolder.getView(R.id.tv_add_msg2);
		sureButton = (Button) mHolder.getView(R.id.bt_sure);
		goText = (TextView) mHolder.getView(R.id.tv_go);
		jdLayout = (RelativeLayout) mHolder.getView(R.id.rl_jd);
		yunyingLayout = (RelativeLayout) mHolder.getView(R.id.rl_yunying);
		
		goText.setOnClickListener(this);
		jdLayout.setOnClickListener(this);
		yunyingLayout.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		// setFlags replaces every paint flag, which also clears anti-aliasing, so
		// setAntiAlias(true) must come after it and not before.
		msg1Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		msg1Text.getPaint().setAntiAlias(true);
		msg2Text.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		msg2Text.getPaint().setAntiAlias(true);
				
		// Shown on every onCreate, before any row is tapped; the left button only dismisses and
		// keeps this screen, the right button leaves it.
		final OneMoneyGoDialog dialog = new OneMoneyGoDialog(this);
        dialog.show();
        dialog.setRightText("继续填写");
        dialog.setLeftText("以后再说");
        dialog.setCanceledOnTouchOutside(false);
        dialog.getTitleView().setVisibility(View.GONE);
		dialog.setContentHtml("\t\t\t\t"+"您的资料正在审核中，继续"+"<font color='#f67426'>"+"补充资料"+"</font>"+"可获得"+"<font color='#f67426'>"+"更高额度"+"</font>"+"，是否继续补充资料？");
		dialog.setLeftListener(new OneMoneyGoDialog.LeftActionListener() {
			@Override
			public void onLeftClick() {
				dialog.dismiss();
			}
		});
        dialog.setRightListener(new OneMoneyGoDialog.RightActionListener() {
			@Override
			public void onRightClick() {
				dialog.dismiss();
				Intent intent = new Intent(AddIdentificationActivity.this,MyIdentifyActivity.class);
                // With CLEAR_TOP, an existing MyIdentifyActivity in the task is brought forward
                // and the activities above it are removed, so this screen does not pile up behind
                // it.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_sure:
			// The label text doubles as the state: it becomes "已授权" only in onActivityResult, and
			// either row being authorized is enough to continue.
			if(msg1Text.getText().toString().equals("已授权")||msg2Text.getText().toString().equals("已授权")){
				Intent intent = new Intent(AddIdentificationActivity.this,MyIdentifyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}else{
				CommonUtils.showToast(this, "您还未补充资料");
			}
			break;
		case R.id.tv_go:
			Intent ints = new Intent(AddIdentificationActivity.this,MyIdentifyActivity.class);
            ints.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(ints);
			finish();
			break;
		case R.id.rl_jd:
			// The activity itself is the callback, so both rows' replies arrive in the same
			// onSuccess and are handled the same way.
			TreeMap<String, Object> params = new TreeMap<String, Object>();
			params.put("type", "jd");
			new ApiClient(this).requestWithParams(this, ApiAction.COLLECT_USER, params);
			break;
		case R.id.rl_yunying:
			TreeMap<String, Object> tm_yunying = new TreeMap<String, Object>();
			tm_yunying.put("type", "mobile");
			new ApiClient(this).requestWithParams(this, ApiAction.COLLECT_USER, tm_yunying);
			break;
		}
	}

	/**
	 * A failed COLLECT_USER request changes nothing and shows nothing.
	 */
	@Override
	public void onError(int action, int errorCode, String errorMsg) {
	}

	@Override
	public void onSuccess(int action, String result) {
		try {
			JSONObject json = new JSONObject(result);
			// getString throws when "redirectUrl" is missing; the exception is only logged and no
			// screen opens.
			String url = json.getString("redirectUrl");
			Intent intent = new Intent(this,RecommendedActivity2.class);
			intent.putExtra("loadurl", url);
			startActivityForResult(intent, 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		int type=-1;
		if (resultCode== RESULT_OK){
			switch(requestCode)
			{
				case 1000:
				if(data!=null) {
					// The mobile extra is checked first, and the jd extra is read only when no
					// mobile extra exists, so a result carrying both updates only the mobile row.
					// Mobile counts as authorized at 2 and jd at 1; a missing value defaults to 0
					// and matches neither. setClickable(false) stops a second request for a row
					// already authorized.
					if(data.hasExtra("status_mobile")) {
						 type = data.getIntExtra("status_mobile",0);
						if(type ==2) {
							msg2Text.setText("已授权");
							msg2Text.setTextColor(getResources().getColor(R.color.color_black2));
							yunyingLayout.setClickable(false);
						}
					}else {
                        if (data.hasExtra("status_jd")) {
                             type = data.getIntExtra("status_jd", 0);
						    if (type == 1) {
                                msg1Text.setText("已授权");
                                msg1Text.setTextColor(getResources().getColor(R.color.color_black2));
                                jdLayout.setClickable(false);
                            }
                        }
                    }
				}
				break;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed by returning true, so the user goes to MyIdentifyActivity rather than
		// to whatever screen lies below this one.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(AddIdentificationActivity.this,MyIdentifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
