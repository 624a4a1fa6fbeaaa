/*
 * Shows the result message of a face liveness check, lets the user run the check again, and on
 * success uploads the two captured images and submits their keys with the delta string. Control
 * runs from the restart button through a license check on a worker thread, then the handler on the
 * main thread, then LivenessActivity, whose result onActivityResult parses. On success the chain
 * continues through the upload token request, the best-image upload, the environment-image upload
 * and the final submit. Each step starts the next only from the previous step's callback, passing
 * data through the fields. Failures either show a new result message or a toast.
 */
package com.brivenor.amer.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.megvii.livenessdetection.LivenessLicenseManager;
import com.megvii.livenesslib.LivenessActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiConfig;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.FaceTokenInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LoadingDialog;
import com.brivenor.amer.ui.activity.auth.AddMsgNewActivity;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FaceResultActivity extends BaseActivity implements
        View.OnClickListener, ApiClient.ApiCallback {
    /**
     * Holds the "msg" extra from the launching intent, and is replaced again in onNewIntent.
     */
    private TextView tvMsg;
    private Button restartButton;
    // 活体检测返回的delta
    private String delta;
    // 最佳人脸截图
    private byte[] bestImage;
    // 环境图片
    private byte[] envImage;

    /**
     * Declared final with a constant value, so it is a compile-time constant and can serve as the
     * case label in onActivityResult.
     */
    private final int livenessRequestCode = 3;
    /**
     * Stays null until showLoading runs, so hideLoading checks it before calling dismiss.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * Filled by the upload token response in onSuccess, then read by both upload methods, which
     * must run after it is set.
     */
    private FaceTokenInfo tokenInfo;
    /**
     * Both keys are set by the upload callbacks, and submitResult sends nothing unless both are
     * non-empty.
     */
    private String bestImageKey;
    private String envImageKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_result);

        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When an intent reaches an existing instance, only the message text changes; the other
        // fields keep their values.
        String msg = intent.getStringExtra("msg");
        tvMsg.setText(msg);
        CommonUtils.log("哈哈哈");
    }


    private void initViews() {
        String msg = getIntent().getStringExtra("msg");
        mHolder.setText(R.id.topbar_name, "检测结果");
        tvMsg = (TextView) findViewById(R.id.tv_msg);
        restartButton = (Button) findViewById(R.id.bt_restar);
        restartButton.setOnClickListener(this);
        tvMsg.setText(msg);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_restar:
                onRestartClick();
                break;
            default:
                break;
        }

    }

    private void onRestartClick() {
        // 检测许可
        checkLicenseAndStartLiveness();

    }


    /**
     * Builds the signature string on the calling thread, then runs the check on a new thread. It
     * posts message 1 if the value from authorizeManager.a() is positive and message 2 otherwise,
     * so the activity start or toast happens on the handler's thread.
     */
    private void checkLicenseAndStartLiveness() {
        final String signResult = com.megvii.livenesslib.a.a_2
                .b(FaceResultActivity.this);
        new Thread(new Runnable() {
            public void run() {
                com.megvii.b.b licenseChecker = new com.megvii.b.b(
                        FaceResultActivity.this);
                LivenessLicenseManager authorizeManager = new LivenessLicenseManager(
                        FaceResultActivity.this);
                licenseChecker.a(authorizeManager);
                licenseChecker.c(signResult);

                if (authorizeManager.a() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

    /**
     * Created with the no-argument constructor during construction, so it is bound to the main
     * thread's looper, and startActivityForResult and the toast run there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 跳转到检测界面
                    Intent intent = new Intent(FaceResultActivity.this,
                            LivenessActivity.class);
                    startActivityForResult(intent, livenessRequestCode);
                    break;
                case 2:
                    // 鉴权失败
                    CommonUtils
                            .showToast(FaceResultActivity.this,
                                    "联网授权失败！请检查网络或找服务商");
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int msg = -1;
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is handled; any other result code leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case livenessRequestCode:
                    // 从LivenessActivity返回
                    Bundle bundle = data.getExtras();
                    String result = bundle.getString("result");
                    CommonUtils.log("result:" + result);
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int resultcode = jsonObject.getInt("resultcode");
                        // The resultcode in the JSON is compared with string resource ids, and the
                        // matching id is also the message shown. Only verify_success leaves msg at
                        // -1 and goes on to the upload.
                        if (resultcode == R.string.verify_success) {
                            handleLivenessResult(bundle);
                        } else if (resultcode == R.string.liveness_detection_failed_not_video) {
                            msg = R.string.liveness_detection_failed_not_video;
                        } else if (resultcode == R.string.liveness_detection_failed_timeout) {
                            msg = R.string.liveness_detection_failed_timeout;

                        } else if (resultcode == R.string.liveness_detection_failed) {
                            msg = R.string.liveness_detection_failed;
                        } else {
                            // Any unrecognized code falls back to the generic failure message.
                            msg = R.string.liveness_detection_failed;
                        }

                        // For example, a timeout sets msg to liveness_detection_failed_timeout,
                        // and a new FaceResultActivity intent carries that string's text as "msg".
                        if (msg > -1) {
                            Intent intent = new Intent(this, FaceResultActivity.class);
                            intent.putExtra("msg", getString(msg));
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Stores the delta and both images in fields for the upload chain.
     */
    private void handleLivenessResult(Bundle bundle) {
        delta = bundle.getString("delta");
        CommonUtils.log("delta:" + delta);
        Map<String, byte[]> images = (Map<String, byte[]>) bundle
                .getSerializable("images");
        if (images.containsKey("image_best")) {
            bestImage = images.get("image_best");
        }
        if (images.containsKey("image_env")) {
            envImage = images.get("image_env");
        }
        // All three values must be present and non-empty. If, say, image_env is missing, no
        // loading dialog appears and nothing is uploaded.
        if (!TextUtils.isEmpty(delta) && bestImage != null
                && bestImage.length > 0 && envImage != null
                && envImage.length > 0) {
            // 请求upToken
            showLoading();
            requestUploadToken();
        }
    }

    private void requestUploadToken() {
        // The reply comes back through onSuccess or onError, told apart by the action code.
        ApiClient client = new ApiClient(this);
        client.request(this, ApiAction.RISK_FACE_UPTOKEN_NEW);

    }

    private void showLoading() {
        // A new dialog is created on each call, replacing the field's previous reference.
        loadingDialog = new LoadingDialog(this, false);
        loadingDialog.setMessage("正在提交");
        loadingDialog.show();
    }

    private void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(int action, String result) {
        // The token response starts the best-image upload. The submit response ends the flow by
        // opening AddMsgNewActivity and closing this screen.
        if (action == ApiAction.RISK_FACE_UPTOKEN_NEW.code) {
            CommonUtils.log("result:" + result);
            Gson gson = new Gson();
            tokenInfo = gson.fromJson(result, FaceTokenInfo.class);
            uploadBestImage();
        } else if (action == ApiAction.RISK_SUBMIT_FACE_INFO_NEW.code) {
            hideLoading();
            startActivity(new Intent(this, AddMsgNewActivity.class));
            finish();
        }

    }

    @Override
    public void onError(int action, int errorCode, String errorMsg) {
        // Every error hides the dialog. Only a failed submit navigates away, to MyIdentifyActivity
        // with FLAG_ACTIVITY_CLEAR_TOP. A failed token request leaves the user on this screen.
        hideLoading();
        if (action == ApiAction.RISK_SUBMIT_FACE_INFO_NEW.code) {
            Intent intent = new Intent(this, MyIdentifyActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private void uploadBestImage() {
        // Uses the first key and token pair from tokenInfo.
        FaceTokenInfo.Uptoken1Bean uptoken1Bean = tokenInfo.getUptoken1();
        UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
        uploadManager.put(bestImage, uptoken1Bean.getKey(), uptoken1Bean.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // The key returned by the callback is stored, not the requested one, and
                        // the environment upload starts only after this upload succeeds.
                        if (info.isOK()) {
                            CommonUtils.log("上传成功1" + key);
                            bestImageKey = key;
                            uploadEnvImage();
                        } else {
                            hideLoading();
                            CommonUtils.showToast(FaceResultActivity.this, "提交失败，请重试");
                        }
                    }
                }, null);

    }

    private void uploadEnvImage() {
        // Uses the second key and token pair; it is reached only from the successful best-image
        // callback.
        FaceTokenInfo.Uptoken2Bean uptoken2Bean = tokenInfo.getUptoken2();
        UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
        uploadManager.put(envImage, uptoken2Bean.getKey(), uptoken2Bean.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        // Stores the returned key, then submits. On failure the user must restart
                        // the whole check to retry.
                        if (info.isOK()) {
                            CommonUtils.log("上传成功2" + key);
                            envImageKey = key;
                            submitResult();
                        } else {
                            hideLoading();
                            CommonUtils.showToast(FaceResultActivity.this, "提交失败，请重试");
                        }
                    }
                }, null);

    }

    private void submitResult() {
        if (!TextUtils.isEmpty(bestImageKey)
                && !TextUtils.isEmpty(envImageKey)) {
            // The TreeMap keeps the parameters ordered by key, so "delta" comes before "imgUrl".
            Map<String, String> mapParams = new TreeMap<String, String>();

            // For example, keys "b1" and "e2" give imgUrl "b1,e2", with the best image first.
            String imgUrl = bestImageKey + "," + envImageKey;
            mapParams.put("imgUrl", imgUrl);
            mapParams.put("delta", delta);
            ApiClient client = new ApiClient(appContext);
            client.requestWithParams(this,
                    ApiAction.RISK_SUBMIT_FACE_INFO_NEW, mapParams);
        }

    }

}
