/*
 * Form for an after-sale request on one order: refund only, return and refund, or exchange, chosen
 * by the "type" extra (0, 1 or 2). The user picks a reason, may attach up to three pictures (each
 * goes through the photo picker under request 1, then a crop under request 69), and for types 1
 * and 2 must give the express number and company. submit validates these into the shared params
 * map, then either sends ASK_AFTER_SALE_SERVICE at once or uploads the pictures one by one. For
 * each picture it first fetches an upload token, and it sends the request with the comma-joined
 * storage keys after the last upload. Any reply to that final request closes the loading dialog
 * and finishes the screen.
 */
package com.brivenor.amer.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yalantis.ucrop.UCrop;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.DensityUtils;
import com.brivenor.amer.common.util.ImageCropper;
import com.brivenor.amer.common.util.PhotoPickerLauncher;
import com.brivenor.amer.common.widget.LoadingProgressDialog;
import com.brivenor.amer.common.widget.OtherChoicePopupWindow;
import com.brivenor.amer.ui.dialog.SimpleChoiceDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AfterSaleServiceActivity extends BaseActivity implements 
								View.OnClickListener, ApiClient.ApiCallback{
	private ImageView moreChoiceIcon;
	private OtherChoicePopupWindow moreMenu;
	
	private RelativeLayout addLayout1;
	private RelativeLayout addLayout2;
	private RelativeLayout addLayout3;
	private RelativeLayout picLayout1;
	private RelativeLayout picLayout2;
	private RelativeLayout picLayout3;
	
	private ArrayList<String> serviceTypes = new ArrayList<String>();
	private ArrayList<String> reasons = new ArrayList<String>();
	
	private TextView serviceTypeText;
	private TextView reasonText;
	private TextView exchangeReasonText;
	private TextView explainText;
	private LinearLayout expressLayout;
	private EditText expressNumEdit;
	private EditText expressCompanyEdit;
	private EditText remarkEdit;
	
	private SimpleChoiceDialog reasonDialog;
	
	/**
	 * Slot number (1 to 3) mapped to the cropped file path. An entry is added only after the crop
	 * file exists and is removed by that slot's delete icon; its size decides how many uploads
	 * run.
	 */
	private HashMap<Integer,String> selectedPics = new HashMap<Integer, String>();

	private String pic1Path;
	private String pic2Path;
	private String pic3Path;
	/**
	 * Storage keys returned by the upload chain, null until that step succeeds. They follow upload
	 * order, not slot number: uploadPic1 fills pic1Url from localPaths[0], whichever slot that
	 * came from.
	 */
	private String pic1Url;
	private String pic2Url;
	private String pic3Url;
	
	/**
	 * Marks which slot the pending crop result belongs to; onActivityResult checks slot 1, then 2,
	 * then 3, and uses the first flag that is set.
	 */
	private boolean pickingPic1;
	private boolean pickingPic2;
	private boolean pickingPic3;
	
	private ProgressDialog loadingDialog;
	
	private int serviceType;
	private int orderId;
	/**
	 * Rebuilt from selectedPics on each submit; uploadPic1, uploadPic2 and uploadPic3 read indexes
	 * 0, 1 and 2.
	 */
	private ArrayList<String> localPaths = new ArrayList<String>();
	
	/**
	 * Kept as a field so the asynchronous upload callbacks can add "imgUrl" after submit returns;
	 * later puts overwrite earlier values for the same key.
	 */
	private TreeMap<String, Object> params = new TreeMap<String, Object>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the lower
		// edit fields stay reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		app.addActivity(this);
		setContentView(R.layout.activity_after_sale_service);
		initViews();
	}
	
	private void initViews() {
		mHolder.getView(R.id.iv_back).setOnClickListener(this);
		moreChoiceIcon = (ImageView) mHolder.getView(R.id.iv_more_choice);
		moreChoiceIcon.setOnClickListener(this);
		mHolder.getView(R.id.rl_back_reason).setOnClickListener(this);
		mHolder.getView(R.id.rl_add1).setOnClickListener(this);
		mHolder.getView(R.id.rl_add2).setOnClickListener(this);
		mHolder.getView(R.id.rl_add3).setOnClickListener(this);
		mHolder.getView(R.id.iv_delete1).setOnClickListener(this);
		mHolder.getView(R.id.iv_delete2).setOnClickListener(this);
		mHolder.getView(R.id.iv_delete3).setOnClickListener(this);
		mHolder.getView(R.id.bt_sure).setOnClickListener(this);
		
		serviceTypeText = (TextView) mHolder.getView(R.id.tv_service_type);
		reasonText = (TextView) mHolder.getView(R.id.tv_back_reason);
		exchangeReasonText = (TextView) mHolder.getView(R.id.tv_exchange_reason);
		expressLayout = (LinearLayout) mHolder.getView(R.id.ll_kuaidi);
		explainText = (TextView) mHolder.getView(R.id.tv_back_explain);
		expressNumEdit = (EditText) mHolder.getView(R.id.et_express_num);
		expressCompanyEdit = (EditText) mHolder.getView(R.id.et_express_company);
		remarkEdit = (EditText) mHolder.getView(R.id.et_remark);
		
		// A missing extra gives 0, refund only; a value outside 0 to 2 matches no case and leaves
		// the layout's own texts and express row visibility.
		serviceType = getIntent().getIntExtra("type", 0);
		orderId = getIntent().getIntExtra("orderId", 0);
		switch(serviceType) {
		case 0:
			serviceTypeText.setText("仅退款");
			exchangeReasonText.setText("退款原因");
			reasonText.setText("请选择退款原因");
			expressLayout.setVisibility(View.GONE);
			explainText.setText("退款说明(选填)：");
			break;
		case 1:
			serviceTypeText.setText("退货退款");
			exchangeReasonText.setText("退货原因");
			reasonText.setText("请选择退货原因");
			expressLayout.setVisibility(View.VISIBLE);
			explainText.setText("退货说明(选填)：");
			break;
		case 2:
			serviceTypeText.setText("换货");
			exchangeReasonText.setText("换货原因");
			reasonText.setText("请选择换货原因");
			expressLayout.setVisibility(View.VISIBLE);
			explainText.setText("换货说明(选填)：");
			break;
		}
		serviceTypes.add("退货退款");
		serviceTypes.add("仅退款");
		serviceTypes.add("换货");
		
		reasons.add("收到商品少件/破损");
		reasons.add("假冒品牌");
		reasons.add("质量问题");
		reasons.add("尺寸不符");
		reasons.add("颜色/款式/图案与描述不符");
		reasons.add("发错货");
		reasons.add("其他");
		
		
		addLayout1 = (RelativeLayout) findViewById(R.id.rl_add1);
		addLayout2 = (RelativeLayout) findViewById(R.id.rl_add2);
		addLayout3 = (RelativeLayout) findViewById(R.id.rl_add3);
		// This local LayoutParams shadows the params field, so inside initViews "params" is the
		// tile size and not the request map.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		// Three square tiles share the width left after 48dp: e.g. on a 1080px screen at density
		// 3, 48dp is 144px, so each tile is (1080 - 144) / 3 = 312px.
		params.width = (mSession.getScreenWidth()-DensityUtils.dp2px(this, 48)) / 3;
		params.height = (mSession.getScreenWidth()-DensityUtils.dp2px(this, 48)) / 3;
		params.setMargins(DensityUtils.dp2px(this, 12), 0, 0, 0);
		addLayout1.setLayoutParams(params);
		addLayout2.setLayoutParams(params);
		addLayout3.setLayoutParams(params);
		
		picLayout1 = (RelativeLayout) findViewById(R.id.rl_layout1);
		picLayout2 = (RelativeLayout) findViewById(R.id.rl_layout2);
		picLayout3 = (RelativeLayout) findViewById(R.id.rl_layout3);
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Same idea with 43dp for the picture frames: 1080px at density 3 gives (1080 - 129) / 3 =
		// 317px per side.
		params1.width = (mSession.getScreenWidth()-DensityUtils.dp2px(this, 43)) / 3;
		params1.height = (mSession.getScreenWidth()-DensityUtils.dp2px(this, 43)) / 3;
		params1.setMargins(DensityUtils.dp2px(this, 4), DensityUtils.dp2px(this, 4), DensityUtils.dp2px(this, 4), DensityUtils.dp2px(this, 4));
		picLayout1.setLayoutParams(params1);
		picLayout2.setLayoutParams(params1);
		picLayout3.setLayoutParams(params1);
	}	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		// Deleting a slot clears its path, key, pending flag and map entry, so the next submit
		// neither counts nor uploads it.
		case R.id.iv_delete1:
			pic1Path = null;
			pic1Url = null;
			pickingPic1 = false;
			selectedPics.remove(1);
			mHolder.getView(R.id.iv_delete1).setVisibility(View.GONE);
			((ImageView)mHolder.getView(R.id.iv_pic1)).setImageBitmap(null);
			break;
		case R.id.bt_sure:
			submit();
			break;
		case R.id.iv_back:
			finish();
			hindInput();
			break;
		case R.id.iv_more_choice:
			MoreMenuListener listener = new MoreMenuListener();
	        moreMenu = new OtherChoicePopupWindow(moreChoiceIcon, this, listener, -DensityUtils.dp2px(this, 83), 5);
	        moreMenu.update();
			break;
		case R.id.rl_back_reason:
			// The current label is passed in so the dialog can show the present choice. Picking an
			// item overwrites the placeholder, which is what lets submit's reason check pass.
			reasonDialog = new SimpleChoiceDialog(this, reasons, "退款原因", reasonText.getText().toString());
			reasonDialog.show();
			reasonDialog.setListener(new SimpleChoiceDialog.SimpleChoiceItemListener() {
				@Override
				public void onItemSelected(int position) {
					reasonDialog.dismiss();
					reasonText.setText(reasons.get(position));
				}
			});
			break;
		case R.id.rl_add1:
			// The flag must be set before the picker starts, because the crop result later has
			// only this flag to tell which slot it fills.
			pickingPic1 = true;
			PhotoPickerLauncher.startPicker(this, 1);
			break;
		case R.id.rl_add2:
			pickingPic2 = true;
			PhotoPickerLauncher.startPicker(this, 1);
			break;
		case R.id.iv_delete2:
			pic2Path = null;
			pic2Url = null;
			pickingPic2 = false;
			selectedPics.remove(2);
			mHolder.getView(R.id.iv_delete2).setVisibility(View.GONE);
			((ImageView)mHolder.getView(R.id.iv_pic2)).setImageBitmap(null);
			break;
		case R.id.rl_add3:
			pickingPic3 = true;
			PhotoPickerLauncher.startPicker(this, 1);
			break;
		case R.id.iv_delete3:
			pic3Path = null;
			pic3Url = null;
			pickingPic3 = false;
			selectedPics.remove(3);
			mHolder.getView(R.id.iv_delete3).setVisibility(View.GONE);
			((ImageView)mHolder.getView(R.id.iv_pic3)).setImageBitmap(null);
			break;
		}
	}
	
	/**
	 * Each menu item only shows a short toast and closes the popup.
	 */
	class MoreMenuListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.ll_mall:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "主页");
				moreMenu.dismiss();
				break;
			case R.id.ll_order_details:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "订单");
				moreMenu.dismiss();
				break;
			case R.id.ll_news:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "消息");
				moreMenu.dismiss();
				break;
			case R.id.ll_recoment:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "反馈");
				moreMenu.dismiss();
				break;
			}
		}
	}
	
	private void submit() {
		String reason = reasonText.getText().toString();
		// The label still showing one of the three placeholder prompts means no reason was chosen;
		// the toast is picked by service type.
		if(reason.equals("请选择退款原因") || reason.equals("请选择退货原因") || reason.equals("请选择换货原因")) {
			switch(serviceType) {
			case 0:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "请选择退款原因");
				break;
			case 1:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "请选择退货原因");
				break;
			case 2:
				CommonUtils.showToast(AfterSaleServiceActivity.this, "请选择换货原因");
				break;
			}
			return;
		}
		// Express number and company are required only for return and refund (1) and exchange (2);
		// refund only never sends these keys.
		if(serviceType == 2 || serviceType == 1) {
			String expressNum = expressNumEdit.getText().toString();
			if(TextUtils.isEmpty(expressNum)) {
				CommonUtils.showToast(AfterSaleServiceActivity.this, "请输入快递单号");
				return;
			}
			String expressCompany = expressCompanyEdit.getText().toString();
			if(TextUtils.isEmpty(expressCompany)) {
				CommonUtils.showToast(AfterSaleServiceActivity.this, "请输入快递公司");
				return;
			}
			params.put("expressNum", expressNum);
			params.put("expressCompany", expressCompany);
		}
		String remark = remarkEdit.getText().toString();
		// length() counts UTF-16 characters, so 200 characters is allowed and 201 is rejected.
		if(remark.length() > 200) {
			CommonUtils.showToast(AfterSaleServiceActivity.this, "退货说明不能超过200字");
			return;
		}
		
		params.put("serviceType", serviceType);
		params.put("askReason", reason);
		params.put("remark", remark);
		params.put("orderId", orderId);
		
		// Shown before any network call; the token error, upload failure and final reply paths
		// each dismiss it.
		loadingDialog = LoadingProgressDialog.showLoading(this);
		loadingDialog.show();
		
		// Paths are copied in the map's iteration order. For example, with slot 1 deleted and
		// slots 2 and 3 kept, localPaths holds two paths, uploads run through uploadPic1 and
		// uploadPic2 only, and imgUrl becomes "key1,key2".
		localPaths.clear();
		Set<Map.Entry<Integer, String>> entrys = selectedPics.entrySet();
		for(Map.Entry<Integer, String> entry : entrys) {
			String path = entry.getValue();
			localPaths.add(path);
		}
		// No pictures sends the request at once with an empty imgUrl; one to three pictures start
		// the upload chain, which sends the request itself at the end.
		switch(selectedPics.size()) {
		case 0:
			params.put("imgUrl", "");
			new ApiClient(appContext).requestWithParams(this, ApiAction.ASK_AFTER_SALE_SERVICE, params);
			break;
		case 1:
		case 2:
		case 3:
			uploadPic1();
			break;
		}
	}
	
	// Sends the request once every selected picture has an uploaded key
	private void submitWithImages() {
		// Only the first N keys are checked for N pictures, e.g. two pictures join pic1Url and
		// pic2Url as "k1,k2". If a needed key is still null, nothing is sent.
		if(selectedPics.size() == 1) {
			if(pic1Url != null) {
				params.put("imgUrl", pic1Url);
				new ApiClient(appContext).requestWithParams(this, ApiAction.ASK_AFTER_SALE_SERVICE, params);
			}
		}else if(selectedPics.size() == 2) {
			if(pic1Url != null && pic2Url != null) {
				params.put("imgUrl", pic1Url+","+pic2Url);
				new ApiClient(appContext).requestWithParams(this, ApiAction.ASK_AFTER_SALE_SERVICE, params);
			}
		}else if(selectedPics.size() == 3) {
			if(pic1Url != null && pic2Url != null && pic3Url != null) {
				params.put("imgUrl", pic1Url+","+pic2Url+","+pic3Url);
				new ApiClient(appContext).requestWithParams(this, ApiAction.ASK_AFTER_SALE_SERVICE, params);
			}
		}
	}
	
	/**
	 * Last step of the chain: gets a token, uploads localPaths[2], stores the key in pic3Url and
	 * always finishes through submitWithImages.
	 */
	private void uploadPic3() {
		new ApiClient(appContext).request(new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(int action, String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					// The token reply must carry both "uptoken" and "key"; if either is missing,
					// the JSONException is only logged and no upload starts.
					String uploadToken = object.getString("uptoken");
					String key = object.getString("key");
					UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
					// The key from the token reply names the stored object; the completion handler
					// receives it back and keeps it as this picture's URL value.
					uploadManager.put(localPaths.get(2), key, uploadToken,
					        new UpCompletionHandler() {
					            @Override
					            public void complete(String key, ResponseInfo info,
					                    JSONObject response) {
					            	// A failed upload ends the chain: the loading dialog is hidden, a
					            	// toast is shown, and no later picture or request is sent.
					            	if(info.isOK()) {
					            		pic3Url = key;
					            		submitWithImages();
					            	}else {
					            		loadingDialog.dismiss();
					            		CommonUtils.showToast(AfterSaleServiceActivity.this, "图片上传失败，请重试");
					            	}
					            }
					        }, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int action, int errorCode, String errorMsg) {
				// A failed token request closes the loading dialog without a toast and keeps the
				// form, so the user can submit again.
				loadingDialog.dismiss();
			}
		}, ApiAction.UPTOKEN_FOR_AFTER_SALE);
	}
	
	/**
	 * Middle step: uploads localPaths[1] into pic2Url, then goes on to the third picture or
	 * submits.
	 */
	private void uploadPic2() {
		new ApiClient(appContext).request(new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(int action, String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					String uploadToken = object.getString("uptoken");
					String key = object.getString("key");
					UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
					uploadManager.put(localPaths.get(1), key, uploadToken,
					        new UpCompletionHandler() {
					            @Override
					            public void complete(String key, ResponseInfo info,
					                    JSONObject response) {
					            	if(info.isOK()) {
					            		pic2Url = key;
					            		if(localPaths.size() > 2) {
					            			// Pauses 500 ms on the thread running this completion
					            			// handler before asking for the next token.
					            			SystemClock.sleep(500);
					            			uploadPic3();
					            		}else {
					            			submitWithImages();
					            		}
					            	}else {
					            		loadingDialog.dismiss();
					            		CommonUtils.showToast(AfterSaleServiceActivity.this, "图片上传失败，请重试");
					            	}
					            }
					        }, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int action, int errorCode, String errorMsg) {
				loadingDialog.dismiss();
			}
		}, ApiAction.UPTOKEN_FOR_AFTER_SALE);
	}
	
	// Pictures are uploaded one after another, each with its own upload token
	private void uploadPic1() {
		// First step: uploads localPaths[0] into pic1Url. More than one path continues to
		// uploadPic2, otherwise the request is sent with the single key.
		new ApiClient(appContext).request(new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(int action, String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					String uploadToken = object.getString("uptoken");
					String key = object.getString("key");
					UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
					uploadManager.put(localPaths.get(0), key, uploadToken,
					        new UpCompletionHandler() {
					            @Override
					            public void complete(String key, ResponseInfo info,
					                    JSONObject response) {
					            	if(info.isOK()) {
					            		pic1Url = key;
					            		if(localPaths.size() > 1) {
					            			SystemClock.sleep(500);
						            		uploadPic2();
					            		}else {
					            			submitWithImages();
					            		}
					            	}else {
					            		loadingDialog.dismiss();
					            		CommonUtils.showToast(AfterSaleServiceActivity.this, "图片上传失败，请重试");
					            	}
					            }
					        }, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int action, int errorCode, String errorMsg) {
				loadingDialog.dismiss();
			}
		}, ApiAction.UPTOKEN_FOR_AFTER_SALE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case 1:
				if(data!=null){
					// Only the first selected photo is used, and it is sent to the cropper under
					// request code 69, which the case below handles.
					ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
					CommonUtils.log("photos:"+photos.get(0));
					ImageCropper.cropImage(AfterSaleServiceActivity.this, photos.get(0), 69, 1.0f, 1.0f);
				}
				break;
			case 69:
				// Reads the cropped file's Uri from the crop result.
				Uri resultUri = UCrop.getOutput(data);
				// The pending flag is cleared before the file check, so a missing crop file leaves
				// the slot empty and needs a new tap.
				if(pickingPic1) {
					pickingPic1 = false;
					pic1Path = resultUri.getPath();
					if(new File(pic1Path).exists()) {
						
						Bitmap stretchBitmap1=null;
						// Decodes the whole cropped file into a bitmap for the preview.
						stretchBitmap1 = BitmapFactory.decodeFile(pic1Path);
						((ImageView)mHolder.getView(R.id.iv_pic1)).setImageBitmap(stretchBitmap1);
						mHolder.getView(R.id.iv_delete1).setVisibility(View.VISIBLE);
						
						selectedPics.put(1, pic1Path);
					}
				}else if(pickingPic2) {
					pickingPic2 = false;
					pic2Path = resultUri.getPath();
					if(new File(pic2Path).exists()) {
						
						Bitmap stretchBitmap1=null;
						stretchBitmap1 = BitmapFactory.decodeFile(pic2Path);
						((ImageView)mHolder.getView(R.id.iv_pic2)).setImageBitmap(stretchBitmap1);
						mHolder.getView(R.id.iv_delete2).setVisibility(View.VISIBLE);
						
						selectedPics.put(2, pic2Path);
					}
				}else if(pickingPic3) {
					pickingPic3 = false;
					pic3Path = resultUri.getPath();
					if(new File(pic3Path).exists()) {
						Bitmap stretchBitmap1=null;
						stretchBitmap1 = BitmapFactory.decodeFile(pic3Path);
						((ImageView)mHolder.getView(R.id.iv_pic3)).setImageBitmap(stretchBitmap1);
						mHolder.getView(R.id.iv_delete3).setVisibility(View.VISIBLE);
						selectedPics.put(3, pic3Path);
					}
				}
				break;
			}
		}else {
			// A cancelled picker or crop leaves no slot waiting for a picture.
			pickingPic1 = pickingPic2 = pickingPic3 = false;
		}
	}

	/**
	 * Any reply to the final request, success or error below, closes the loading dialog and leaves
	 * the screen without reading the result.
	 */
	@Override
	public void onSuccess(int action, String result) {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		finish();
	}

	@Override
	public void onError(int action, int errorCode, String errorMsg) {
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
		finish();
	}

}
