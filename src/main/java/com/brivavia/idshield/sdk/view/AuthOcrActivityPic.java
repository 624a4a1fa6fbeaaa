/*
 * Collects photos of both sides of an ID card, recognizes each side through a background OCR call,
 * and shows the merged fields for the user to check. onClick routes taps by each view's tag
 * string. Camera results are downscaled and encoded into frontImageData and backImageData, and
 * each new photo clears that side's done flag. Submit starts one OcrRunnable for each side not yet
 * recognized, and handleFrontResult or handleBackResult merge the decrypted fields into the shared
 * idCard. onBothOcrDone counts completions and acts only on the second, so both sides must report
 * before the check popup or the failure toast appears.
 */
package com.brivavia.idshield.sdk.view;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;
import com.jalnovia.cm10085.common.ocr.OcrClient;
import com.brivavia.idshield.sdk.R;
import com.brivavia.idshield.sdk.auth.AuthEvent;
import com.brivavia.idshield.sdk.auth.InfoCallback;
import com.brivavia.idshield.sdk.auth.InfoError;
import com.brivavia.idshield.sdk.auth.RequestManager;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.brivavia.idshield.sdk.auth.dto.UserInfoDto;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;
import com.brivavia.idshield.sdk.camera.TakePhoteActivity;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.util.CardInfoMapper;
import com.brivavia.idshield.sdk.util.Encryptor;
import com.brivavia.idshield.sdk.util.ImageUtil;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * 根据图片识别身份证信息
 */
public class AuthOcrActivityPic extends BasicActivity implements
		View.OnClickListener, InfoCallback {
	private ImageView ivFront;
	private ImageView ivBack;
	private TextView tvFront;
	private TextView tvBack;
	private View tvTiTle;
	private String outUserId;
	/**
	 * Encoded forms of the latest downscaled photos. Both are passed to AuditRunnable, and each is
	 * overwritten when its side is retaken.
	 */
	String frontImageData, backImageData;

	/**
	 * Set when a photo comes back for that side and never cleared in this class; validatePhotos
	 * requires both.
	 */
	boolean frontPhotoTaken;
	boolean backPhotoTaken;

	/**
	 * The request codes also select the side: onActivityResult, handlePhotoResult and
	 * recognizeSide all branch on which of the two is passed.
	 */
	final int frontRequestCode = 1111;
	final int backRequestCode = 2222;
	String token;
	String transactionId;
	ZyAuthDto authDto = new ZyAuthDto();
	boolean authSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_auth_ocr);
		AuthHelper authHelper = new AuthHelper(this);
		authDto = authHelper.getAuthDto();
		outUserId = authDto.getOutUserId();
		ivFront = (ImageView) findViewById(R.id.img_add_z);
		ivBack = (ImageView) findViewById(R.id.img_add_f);
		tvFront = (TextView) findViewById(R.id.tv_zheng_msg);
		tvBack = (TextView) findViewById(R.id.tv_fan_msg);
		tvTiTle = findViewById(R.id.tv_title_top);
		// Paired with the unregister in BasicActivity.onDestroy; without this registration the
		// AuthEvent close signal would not reach this screen.
		EventBus.getDefault().register(this);
	}

	/**
	 * EventBus delivers this on the main thread. An event whose shouldClose is false is ignored.
	 */
	public void onEventMainThread(AuthEvent event) {
		if (event != null && event.shouldClose()) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		final Intent intent;
		// Concatenating with an empty string turns a missing tag into "null", which matches no
		// branch below.
		String tag = v.getTag() + "";
		if ("add_zheng".equals(tag)) {
			intent = new Intent(this, TakePhoteActivity.class);
			startActivityForResult(intent, frontRequestCode);
		} else if ("add_fan".equals(tag)) {
			intent = new Intent(this, TakePhoteActivity.class);
			startActivityForResult(intent, backRequestCode);
		} else if ("submit".equals(tag)) {
			try {
				boolean allow = validatePhotos();
				if (!allow)
					return;
				showProgress("证件信息识别中...");
				// A side that is already recognized counts as completed at once, so onBothOcrDone
				// still gets two calls per submit. Example: only the back was retaken, so the
				// front branch raises the count to 1 immediately and the back OCR reply brings it
				// to 2.
				if (!frontOcrDone)
					recognizeSide(frontRequestCode);
				else
					onBothOcrDone();
				if (!backOcrDone)
					recognizeSide(backRequestCode);
				else
					onBothOcrDone();
			} catch (Exception e) {
			}
		} else if ("btn_reback".equals(tag)) {
			// Only reached after showCheckDialog has built checkPopup and attached this listener
			// to its back button.
			this.checkPopup.dismiss();
		} else if("submitAuthInfo".equals(tag)){
			try {
				auditInfo();
			} catch (Exception e) {
				e.printStackTrace();
				showToast("审核失败");
				dismissProgress();
			}
		}
	}
	  private void auditInfo()
	  {
	    showProgress("审核中...");
	    ApiClient client = new ApiClient(this);
	    String requestSource = this.authDto.getRequestSource();
	    // This field copy is the transaction id that goToCamera and uploadUserInfo send later.
	    this.transactionId = this.authDto.getTransactionID();
	    String transactionId = this.authDto.getTransactionID();
	    String client_id = this.authDto.getUserId();
	    String client_secret = this.authDto.getPsw();
	    String udAuthSignture = this.authDto.getSignture();
	    this.authDto.getPushKey();
	    String certfrontimagedata = this.frontImageData;
	    String certbackimagedata = this.backImageData;
	    // The audit request runs off the main thread and receives this activity, the credentials
	    // from authDto and both encoded photos.
	    Thread t = new Thread(new AuditRunnable(this,  client,  transactionId,  client_id,  client_secret,
	      requestSource,  certfrontimagedata,  certbackimagedata,  udAuthSignture));
	    t.start();
	  }

	

	 /**
	  * Serializes the card to JSON and encrypts it with the given secret. Any exception is printed
	  * and null is returned.
	  */
	 private String encryptIdCard(String secret, IdCard2 idCard)
	  {
	    String resultStr = null;
	    try {
	      String jsonStr = JSON.toJSONString(idCard);
	      Encryptor encryptor = new Encryptor(secret);
	      resultStr = encryptor.encrypt(jsonStr);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	    return resultStr;
	  }

	/**
	 * The front is checked first, so with no photos only the front prompt is shown.
	 */
	private boolean validatePhotos() {
		if (!frontPhotoTaken) {
			Toast.makeText(this, "请添加正面照片", Toast.LENGTH_LONG).show();
			return false;
		}
		if (!backPhotoTaken) {
			Toast.makeText(this, "请添加反面照片", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Cancelled camera results are ignored, which leaves any earlier photo and its data in
		// place.
		if (requestCode == frontRequestCode || requestCode == backRequestCode) {
			if (resultCode == Activity.RESULT_OK) {
				handlePhotoResult(requestCode, intent);
			}
		}
	}

	private void handlePhotoResult(int requestCode, Intent intent) {
		String path = intent.getExtras().getString("path");
		if (requestCode == backRequestCode) {
			// The image is decoded to fit 960x540 and then scaled to fit 640x480, so the same
			// bitmap is both previewed and uploaded. Clearing backOcrDone makes the new image be
			// recognized on the next submit.
			Bitmap bitmap = ImageUtil.scaleBitmap(ImageUtil.decodeFile(path, 960, 540,
					ImageUtil.ScaleMode.FIT), 640, 480, ImageUtil.ScaleMode.FIT);
			backImageData = ImageUtil.encodeBitmap(bitmap);
			tvBack.setVisibility(View.GONE);
			ivBack.setImageBitmap(bitmap);
			backPhotoTaken = true;
			backOcrDone = false;
		} else if (requestCode == frontRequestCode) {
			Bitmap bitmap = ImageUtil.scaleBitmap(ImageUtil.decodeFile(path, 960, 540,
					ImageUtil.ScaleMode.FIT), 640, 480, ImageUtil.ScaleMode.FIT);
			frontImageData = ImageUtil.encodeBitmap(bitmap);
			tvFront.setVisibility(View.GONE);
			ivFront.setImageBitmap(bitmap);
			frontPhotoTaken = true;
			frontOcrDone = false;
		}
	}

	private void recognizeSide(int requestCode) {
		OcrClient client = new OcrClient(this);
		String requestSource = authDto.getRequestSource();
		String transactionId = authDto.getTransactionID();
		String client_id = authDto.getUserId();
		String client_secret = authDto.getPsw();
		String udAuthSignture = authDto.getSignture();
		authDto.getPushKey();
		// Each side gets its own OcrClient and thread, and the request code tells OcrRunnable
		// which side it is for.
		Thread t = new Thread(new OcrRunnable(this, requestCode, client,  transactionId,
				client_id, client_secret,  requestSource, udAuthSignture));
		t.start();

	}

	boolean frontOcrDone;

	/**
	 * The side is marked done before parsing so that the catch in parseIdCardInfo can clear it
	 * again. The completion is counted either way.
	 */
	void handleFrontResult(Result result) {
		if (result.getStatusCode() == Result.SUCCESS) {
			tvFront.setVisibility(View.GONE);
			frontOcrDone = true;
			parseIdCardInfo(result.getResponseInfo(), true);
		} else {
			tvFront.setVisibility(View.VISIBLE);
		}
		onBothOcrDone();
	}

	/**
	 * The response JSON holds an encrypted custInfo string, and its decrypted JSON becomes an
	 * IdCard2. The front and the back copy disjoint sets of fields into idCard.
	 */
	private void parseIdCardInfo(String content, Boolean isFront) {
		try {
			JSONObject json = JSONObject.parseObject(content);
			String secret = "DECRYPT_KEY_PLACEHOLDER";
			Encryptor encryptor = new Encryptor(secret);
			// Errors here are logged and swallowed. idCard keeps whatever fields were set before
			// the failure, and the side is marked not done.
			String secodeStr = json.getString("custInfo");
			secodeStr = encryptor.decrypt(secodeStr, "utf-8");
			IdCard2 tempCard = JSON.parseObject(secodeStr, IdCard2.class);
			if (tempCard == null)
				return;
			if (isFront) {
				idCard.setCustCertNo(tempCard.getCustCertNo());
				idCard.setCustName(tempCard.getCustName());
				// Gender is stored as a code: "男" becomes "1", and anything else, including null,
				// becomes "0".
				idCard.setGender("男".equals(tempCard.getGender()) ? "1" : "0");
				idCard.setNation(tempCard.getNation());
				idCard.setAddress(tempCard.getAddress());
				idCard.setBirthday(tempCard.getBirthday());
			} else {
				idCard.setIssuingAuthority(tempCard.getIssuingAuthority());
				idCard.setCertValiddate(tempCard.getCertValiddate());
				idCard.setCertExpdate(tempCard.getCertExpdate());
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (isFront)
				frontOcrDone = false;
			else
				backOcrDone = false;
		}
	}

	void handleBackResult(Result result) {
		if (result.getStatusCode() == Result.SUCCESS) {
			tvBack.setVisibility(View.GONE);
			backOcrDone = true;
			parseIdCardInfo(result.getResponseInfo(), false);
		} else {
			tvBack.setVisibility(View.VISIBLE);
		}
		onBothOcrDone();
	}

	/** 记录ocr完成的次数 */
	int ocrCompletedCount;
	boolean backOcrDone;
	final IdCard2 getIdCard() {
		return idCard;
	}
    /**
     * The single accumulator that both sides write into; the check popup, goToCamera and
     * uploadUserInfo all read it.
     */
    IdCard2 idCard = new IdCard2();
    Handler handler = new ResultHandler(this);

	private void onBothOcrDone() {
		// The count resets at 2, so the next submit starts from zero. Success needs both flags
		// true; one failed side shows the failure toast.
		ocrCompletedCount++;
		if (ocrCompletedCount == 2) {
			ocrCompletedCount = 0; 
			if (backOcrDone && frontOcrDone) {
				showProgress("识别成功,请核对信息...");
				showCheckDialog(true);
			} else {
				showProgress("识别失败...");
				Toast.makeText(this, "认证失败", Toast.LENGTH_LONG).show();
			}
			// Runs after either outcome: a FinishTask with flag false is scheduled 1000 ms later
			// through scheduleOnce.
			scheduleFinish(1000,false);
		}
	}
	private PopupWindow checkPopup;
	private View checkInfoView;

	private void showCheckDialog(boolean flag) {
		// The popup is built once. Fields are filled on every call, so a reused popup shows the
		// latest values.
		if (checkPopup == null) {
			checkPopup = new PopupWindow();
			checkPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			checkPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			checkPopup.setOutsideTouchable(true);
			checkPopup.setFocusable(true);
			checkInfoView = LayoutInflater.from(this).inflate(
					R.layout.activity_check_info, null);
			checkInfoView.findViewWithTag("btn_reback").setOnClickListener(this);
			checkPopup.setContentView(checkInfoView);
		}
		fillCheckFields();
		if (flag) {
			// Anchored below the title view with no offset. With flag false, only the fields are
			// refreshed.
			checkPopup.showAsDropDown(tvTiTle, 0, 0);
		}
	}

	private void fillCheckFields() {
		setCheckField("name", idCard.getCustName());
		setCheckField("idno", idCard.getCustCertNo());
		setCheckField("nation", idCard.getNation());
		setCheckField("address", idCard.getAddress());
		setCheckField("issuingAuthority", idCard.getIssuingAuthority());
	}

	private void setCheckField(String tag, String value) {
		EditText et = (EditText) checkInfoView.findViewWithTag(tag);
		if (et != null) {
			et.setText(value);
		}
	}

	/**
	 * Returns the trimmed text, or an empty string when no view has the tag. checkInfoView stays
	 * null until showCheckDialog first runs.
	 */
	final String getCheckField(String tag) {
		EditText et = (EditText) checkInfoView.findViewWithTag(tag);
		if (et != null) {
			return et.getText().toString().trim();
		}
		return "";
	}

	private void scheduleFinish(int delay,boolean finsh) {
		scheduleOnce(new FinishTask(this,finsh), delay);
	}

	/**
	 * Calling finish() after startActivity removes this screen, so pressing back on the camera
	 * screen does not return here.
	 */
	final void goToCamera() {
		dismissProgress();
		Intent intent = new Intent(this, AuthCameraActivity.class);
		intent.putExtra("custName", idCard.getCustName());
		intent.putExtra("custCertNo", idCard.getCustCertNo());
		intent.putExtra("token", token);
		intent.putExtra("idCardJson", JSON.toJSONString(idCard));
		intent.putExtra("transactionID", transactionId);
		intent.putExtra("authDTO", JSON.toJSONString(authDto));
		intent.putExtra("busiCode", "INPUT_TYPE_OCR");
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy so the popup window is not left attached to a destroyed
		// activity.
		if (checkPopup != null) {
			checkPopup.dismiss();
		}
		super.onDestroy();
	}

	final void uploadUserInfo() {
		UserInfoDto dto = CardInfoMapper.toUserInfoDto(idCard);
		AuthHelper authHelper = new AuthHelper(this);
		// The base parameters come from authDto, and reqInfo and transactionId are added on top of
		// them.
		Map<String, Object> map = authHelper.getAuthParams(this.authDto);
		dto.setAuthtype(String.valueOf(authSuccess ? 0 : 1));// 0，成功1,失败
		dto.setBusicode("INPUT_TYPE_OCR");
		dto.setAuthmessage(authSuccess ? "认证成功" : "认证失败");
		map.put("reqInfo", dto);
		map.put("transactionId", transactionId);
		// This activity is the callback: onInfoReady does nothing and onInfoFailed only logs.
		RequestManager.getInstance().request(this, this, map, "insertUserIDInfos");

	}

	@Override
	public void onInfoReady(UdResponse response) {

	}

	@Override
	public void onInfoFailed(InfoError err) {
		Log.d("AuthCamera + errMsg", err.getMessage());
	}
}
