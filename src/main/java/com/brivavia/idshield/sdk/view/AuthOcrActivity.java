/*
 * Captures both sides of an ID card through an OCR capture screen, shows a confirmation popup and
 * submits the images for audit. Each side launches a capture intent with its own request code and
 * image path; onActivityResult decodes the saved image, scales it, Base64-encodes it for upload
 * and decrypts the recognized custInfo into the shared idCard. frontReady/backReady gate
 * submission on having images, while frontOcrDone/backOcrDone gate it on successful recognition.
 * Confirming in the popup starts OcrSubmitTask on a background thread, and goHandActivity later
 * passes idCard, token, transaction id and authDto to HandActivity and closes this screen.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.ocr.OcrRequestWrapper;
import com.brivavia.idshield.sdk.R;
import com.brivavia.idshield.sdk.auth.AuthEvent;
import com.brivavia.idshield.sdk.auth.InfoCallback;
import com.brivavia.idshield.sdk.auth.InfoError;
import com.brivavia.idshield.sdk.auth.RequestManager;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.brivavia.idshield.sdk.auth.dto.UserInfoDto;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.util.CardInfoMapper;
import com.brivavia.idshield.sdk.util.Encryptor;
import com.brivavia.idshield.sdk.util.ImageUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;
import java.util.Timer;

public class AuthOcrActivity extends BasicActivity
        implements View.OnClickListener, InfoCallback {

    /**
     * The two request codes tell onActivityResult which side a capture result belongs to.
     */
    final int frontRequestCode = 1111;
    final int backRequestCode = 2222;
    String token;
    private String frontImagePath;
    private String backImagePath;
    private ImageView frontImageView, backImageView;
    private TextView frontMsgView, backMsgView;
    /**
     * Set true on a successful capture and reset to false when the capture fails or its custInfo
     * cannot be decrypted or parsed.
     */
    boolean frontOcrDone;
    boolean backOcrDone;
    ZyAuthDto authDto;
    private String transactionId;
    private String outUserId;
    /**
     * Starts true; submitUserInfo maps true to authtype "0" with the success message and false to
     * "1".
     */
    boolean authSuccess;
    IdCard2 idCard;
    Handler handler;
    private View checkView;
    /**
     * 确认小窗口
     */
    private PopupWindow checkPopup;
    private View titleView;
    /**
     * Set only when a captured image has been decoded and shown in handleOcrResult.
     */
    boolean frontReady;
    boolean backReady;

    /**
     * Scaled JPEG data that submitAuthAudit passes to OcrSubmitTask.
     */
    private String frontBase64;
    private String backBase64;

    public AuthOcrActivity() {
        authDto = new ZyAuthDto();
        this.authSuccess = true;
        this.idCard = new IdCard2();
        handler = new OcrHandler(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 强制为竖屏
        setContentView(R.layout.activity_auth_ocr);

        AuthHelper authHelper = new AuthHelper(this);
        authDto = authHelper.getAuthDto();
        // Read once from the stored credentials when the screen is created.
        outUserId = authDto.getOutUserId();
        frontImageView = (ImageView) findViewById(R.id.img_show_z);
        backImageView = (ImageView) findViewById(R.id.img_show_f);
        frontMsgView = (TextView) findViewById(R.id.tv_zheng_msg);
        backMsgView = (TextView) findViewById(R.id.tv_fan_msg);
        titleView = findViewById(R.id.tv_title_top);

        setupImagePaths(); //初始化拍摄返回图片保存地址
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(AuthEvent authEvent) {
        if (authEvent != null && authEvent.shouldClose()) {
            finish();
        }
    }

    /**
     * 初始化 拍照得到图片的暂存位置
     */
    private void setupImagePaths() {
        // Both images share the "ud" directory, so creating the front path's parent also covers
        // the back image.
        String dir = getFilesDir().getAbsolutePath() + "/ud/";
        frontImagePath = dir + "ocr_zheng.jpg";
        backImagePath = dir + "ocr_fan.jpg";
        File file = new File(frontImagePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

    }

    @Override
    public void onClick(View v) {

        // A null tag becomes "null" and matches no branch.
        String tag = v.getTag() + "";

        if ("add_zheng".equals(tag)) {

            startOcrCapture(true);

        } else if ("add_fan".equals(tag)) {

            startOcrCapture(false);

        } else if ("submit".equals(tag)) {

            try {
                // If both images exist, any side not yet recognized is captured again; when
                // neither is recognized both captures are started one after the other. The popup
                // opens only when both sides are recognized.
                if (checkBothImages()) {
                    if (!frontOcrDone) {//正面未识别成功时重新拍摄正面
                        startOcrCapture(true);
                    }
                    if (!backOcrDone) {
                        startOcrCapture(false);
                    }
                    if (backOcrDone && frontOcrDone) {//仅在 已获取正反面数据的时候 调用上传数据窗口
                        showCheckPopup(true);
                    }
                }
            } catch (Exception e) {
                Log.e("submitError", e.getMessage());
                e.printStackTrace();
            }
        } else if ("btn_reback".equals(tag)) {

            // checkPopup is non-null here because the btn_reback listener is attached only when
            // the popup is built.
            checkPopup.dismiss();

        } else if ("submitAuthInfo".equals(tag)) {

            try {
                // Any exception shows the failure toast and dismisses the progress dialog that
                // submitAuthAudit opened.
                submitAuthAudit();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("审核失败");
                dismissProgress();
            }
        }
    }


    /**
     * 开启OCR识别
     */
    private void startOcrCapture(final boolean isFront) {

        // The wrapper carries the side, transaction id, credentials and the path where the capture
        // screen writes the image.
        OcrRequestWrapper ocrRequestWrapper = new OcrRequestWrapper();

        ocrRequestWrapper.setFront(isFront);

        ocrRequestWrapper.setTransactionId(authDto.getTransactionID());
        ocrRequestWrapper.setRequestSource(authDto.getRequestSource());

        ocrRequestWrapper.setImagePath(isFront ? frontImagePath : backImagePath);
        ocrRequestWrapper.setUserId(authDto.getUserId());
        ocrRequestWrapper.setPsw(authDto.getPsw());
        ocrRequestWrapper.setSignture(authDto.getSignture());


        Intent intent = ocrRequestWrapper.buildIntent(getApplication());

        // The side decides the request code, which onActivityResult uses to route the result.
        startActivityForResult(intent, isFront ? frontRequestCode : backRequestCode);
    }

    /**
     * 请求信息
     */
    private void requestMerchDebtInfo() {

        JSONObject reqInfo = new JSONObject();
        reqInfo.put("product", "F1001004");
        AuthHelper authHelper = new AuthHelper(this);
        Map<String, Object> params = authHelper.getParams();
        params.put("reqInfo", reqInfo);
        RequestManager.getInstance().request(this, this, params, "merchDebt");
    }

    /**
     * 提交身份证正反面审核
     */
    private void submitAuthAudit() {
        showProgress("审核中...");
        ApiClient apiClient = new ApiClient(this);
        String requestSource = authDto.getRequestSource();
        // Stores the transaction id in the field so goHandActivity and submitUserInfo can send it
        // later; busiCode gets the same value.
        transactionId = authDto.getTransactionID();
        String busiCode = authDto.getTransactionID();
        String userId = authDto.getUserId();
        String psw = authDto.getPsw();
        String signture = authDto.getSignture();
        String leftBase64 = frontBase64;
        String rightBase64 = backBase64;
        String idCardStr = null;
        // The audit call runs on a new thread with the two Base64 images; idCardStr is passed as
        // null.
        new Thread(new OcrSubmitTask(this, apiClient, busiCode, userId, psw, requestSource,
                idCardStr, leftBase64, rightBase64, signture)).start();
    }

    /**
     * 加密信息
     */
    private String encryptIdCard(String key, IdCard2 idCard) {
        // Serializes the card to JSON and encrypts it with an Encryptor built from key; any
        // exception is printed and null is returned.
        String encryptStr = null;
        try {

            String idcardStr = JSON.toJSONString(idCard);
            Encryptor encryptor = new Encryptor(key);

            encryptStr = encryptor.encrypt(idcardStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return encryptStr;
    }

    /**
     * 获取认证信息
     */
    final IdCard2 getIdCard() {
        // Returns the shared instance that parseOcrInfo fills, not a copy.
        return idCard;
    }

    /**
     * Front is checked before back, so only the first missing side is reported; true only when
     * both images are ready.
     */
    private boolean checkBothImages() {

        boolean flag = false;
        if (!frontReady) {
            Toast.makeText(this, "请添加正面照片", Toast.LENGTH_LONG).show();
        } else if (!backReady) {
            Toast.makeText(this, "请添加反面照片", Toast.LENGTH_LONG).show();
        } else {
            flag = true;
        }
        return flag;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1001 is handled whatever its resultCode; the two capture codes need RESULT_OK, and
        // resultCode 0 (RESULT_CANCELED) only shows a toast.
        if (requestCode == frontRequestCode || requestCode == backRequestCode || requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK || requestCode == 1001) {
                if (data != null) {
                    handleOcrResult(requestCode, data);
                } else {
                    showToast("识别失败！");
                }

            } else if (resultCode == 0) {
                showToast("操作取消!!");
            }
        }
    }

    private void handleOcrResult(int requestCode, Intent data) {
        // Any code other than frontRequestCode, including 1001, is handled as the back side.
        boolean isFront = requestCode == frontRequestCode;
        // A missing "resultFlag" extra counts as a failed capture.
        boolean isOK = data.getBooleanExtra("resultFlag", false);

        if (isOK) {
            if (isFront) {

                File filezheng = new File(frontImagePath);
                Log.e("pathZhengInit", filezheng.exists() + "");
                // The file is decoded within 960x540 and then scaled to fit 640x480; the same
                // bitmap is shown and Base64-encoded.
                Bitmap zhengBmp = ImageUtil.decodeFile(frontImagePath, 960, 540, ImageUtil.ScaleMode.FIT);

                zhengBmp = ImageUtil.scaleBitmap(zhengBmp, 640, 480, ImageUtil.ScaleMode.FIT);

                frontBase64 = ImageUtil.encodeBitmap(zhengBmp);

                frontMsgView.setVisibility(View.GONE);
                frontImageView.setImageBitmap(zhengBmp);
                frontReady = true;
            } else {
                Bitmap fanBmp = ImageUtil.decodeFile(backImagePath, 960, 540, ImageUtil.ScaleMode.FIT);
                fanBmp = ImageUtil.scaleBitmap(fanBmp, 640, 480, ImageUtil.ScaleMode.FIT);

                backBase64 = ImageUtil.encodeBitmap(fanBmp);

                backMsgView.setVisibility(View.GONE);
                backImageView.setImageBitmap(fanBmp);
                backReady = true;
            }
        } else {
            // A failed capture shows the returned resultCode and resultInfo extras.
            showToast(data.getStringExtra("resultCode") + ": " + data.getStringExtra("resultInfo"));
        }
        // The side handler runs on success and on failure, so the OCR flag and hint view follow
        // each capture.
        if (isFront) {
            handleFrontResult(data, isOK);
        } else {
            handleBackResult(data, isOK);
        }
    }

    private void handleFrontResult(Intent data, boolean isOK) {

        if (isOK) {
            requestMerchDebtInfo();
            frontMsgView.setVisibility(View.GONE);
            // The flag is set before parsing so parseOcrInfo can clear it again if decryption or
            // parsing fails.
            frontOcrDone = true;
            parseOcrInfo(data.getStringExtra("resultInfo"), true);

        } else {
            frontMsgView.setVisibility(View.VISIBLE);
            frontOcrDone = false;
        }
    }

    /**
     * 解析ocr解码数据
     */
    private void parseOcrInfo(String infoStr, Boolean isFront) {
        // resultInfo must be JSON with a custInfo field; custInfo is decrypted as UTF-8 and parsed
        // into a temporary IdCard2.
        try {
            JSONObject resultObj = JSONObject.parseObject(infoStr);

            Encryptor encryptor = new Encryptor("RTKSD");
            String encryptStr = resultObj.getString("custInfo");
            String secodeStr = encryptor.decrypt(encryptStr, "utf-8");// 获取的信息

            Log.d("secodeStr", "custInfo decrypted");
            IdCard2 cardInfoTem = JSON.parseObject(secodeStr, IdCard2.class);
            // 将数据保存到全局变量
            if (cardInfoTem == null)
                return;

            if (isFront) {
                idCard.setCustCertNo(cardInfoTem.getCustCertNo());
                idCard.setCustName(cardInfoTem.getCustName());
                // "男" becomes "1", any other non-null value becomes "0", and null stays null.
                idCard.setGender(cardInfoTem.getGender() == null ? null : cardInfoTem.getGender().equals("男") ? "1" : "0");
                idCard.setNation(cardInfoTem.getNation());
                idCard.setAddress(cardInfoTem.getAddress());
                idCard.setBirthday(cardInfoTem.getBirthday());
            } else {
                // The back side sets only the authority and validity dates, so fields from the
                // front are kept.
                idCard.setIssuingAuthority(cardInfoTem.getIssuingAuthority());
                idCard.setCertValiddate(cardInfoTem.getCertValiddate());
                idCard.setCertExpdate(cardInfoTem.getCertExpdate());

            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure clears that side's done flag, so the next submit captures it again.
            if (isFront) {
                frontOcrDone = false;
            } else {
                backOcrDone = false;
            }
        }
    }

    private void handleBackResult(Intent data, boolean isOK) {

        if (isOK) {
            requestMerchDebtInfo();
            backMsgView.setVisibility(View.GONE);
            backOcrDone = true;
            parseOcrInfo(data.getStringExtra("resultInfo"), false);

        } else {
            backMsgView.setVisibility(View.VISIBLE);
            backOcrDone = false;
        }
    }

    /**
     * The popup and its view are built once and reused; the fields are refilled from idCard on
     * every call, and isShow false only refreshes them.
     */
    private void showCheckPopup(boolean isShow) {

        if (checkPopup == null) {

            checkPopup = new PopupWindow();
            checkPopup.setWidth(FrameLayout.LayoutParams.MATCH_PARENT);
            checkPopup.setHeight(FrameLayout.LayoutParams.MATCH_PARENT);
            checkPopup.setOutsideTouchable(true);
            // Focusable lets the EditText fields take input.
            checkPopup.setFocusable(true);

            checkView = LayoutInflater.from(this).inflate(R.layout.activity_check_info, null);
            checkView.findViewWithTag("btn_reback").setOnClickListener(this);

            checkPopup.setContentView(checkView);

        }
        fillCheckInfo();
        if (isShow) {
            checkPopup.showAsDropDown(titleView, 0, 0);
        }

    }


    /**
     * Fills five fields only; gender, birthday and dates are not shown.
     */
    private void fillCheckInfo() {

        setCheckField("name", idCard.getCustName());
        setCheckField("idno", idCard.getCustCertNo());
        setCheckField("nation", idCard.getNation());
        setCheckField("address", idCard.getAddress());
        setCheckField("issuingAuthority", idCard.getIssuingAuthority());

    }

    /**
     * Tags missing from the layout are skipped.
     */
    private void setCheckField(String tag, String value) {
        EditText text = (EditText) checkView.findViewWithTag(tag);
        if (text != null) {
            text.setText(value);
        }
    }

    /**
     * Returns trimmed text, or "" when the tag is not in the layout; checkView must have been
     * built by showCheckPopup first.
     */
    final String getCheckField(String tag) {
        EditText text = (EditText) checkView.findViewWithTag(tag);
        if (text != null) {
            return text.getText().toString().trim();
        }
        return "";
    }

    private void scheduleDelayedSubmit(int time, boolean isFront) {

        Timer timer = new Timer();
        // Each call creates a new Timer, and OcrDelayedTask runs on that timer's own thread, not
        // the UI thread, after time milliseconds.
        timer.schedule(new OcrDelayedTask(this, isFront), time);
    }

    final void goHandActivity() {
        // progressDialog comes from BasicActivity and must exist, as submitAuthAudit's
        // showProgress makes it.
        progressDialog.dismiss();
        Intent intent = new Intent(this, HandActivity.class);
        intent.putExtra("custName", idCard.getCustName());
        intent.putExtra("custCertNo", idCard.getCustCertNo());
        intent.putExtra("token", token);
        intent.putExtra("idCardJson", JSON.toJSONString(idCard));
        intent.putExtra("transactionID", transactionId);
        intent.putExtra("authDTO", JSON.toJSONString(authDto));
        // The "token", "idCardJson" and "transactionID" keys are the same ones AuthCameraActivity
        // reads in onCreate.
        intent.putExtra("busiCode", "INPUT_TYPE_OCR");

        startActivity(intent);
        finish();
    }

    final void submitUserInfo() {
        // CardInfoMapper turns the recognized card into the request body, and the auth result
        // fields are set on it below.
        UserInfoDto requestBody = CardInfoMapper.toUserInfoDto(idCard);

        AuthHelper authHelper = new AuthHelper(this);
        Map<String, Object> params = authHelper.getParams();
        requestBody.setAuthtype(String.valueOf(authSuccess ? 0 : 1));
        requestBody.setBusicode("INPUT_TYPE_OCR");
        requestBody.setAuthmessage(authSuccess ? "认证成功" : "认证失败");
        params.put("reqInfo", requestBody);
        params.put("transactionId", transactionId);
        RequestManager.getInstance().request(this, this, params, "insertUserIDInfos");

    }


    /**
     * Responses to this screen's requests are ignored; only failures are logged.
     */
    @Override
    public void onInfoReady(UdResponse jsonObject) {

    }


    @Override
    public void onInfoFailed(InfoError error) {
        Log.d("AuthCamera + errMsg", error.getMessage());
    }

    @Override
    protected void onDestroy() {

        // Dismissing the popup before destroy keeps its window from staying attached to a
        // destroyed activity.
        if (checkPopup != null)
            checkPopup.dismiss();
        super.onDestroy();
    }
}
