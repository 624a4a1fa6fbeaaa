/*
 * Runs a face liveness check and then a portrait comparison for an identity flow. onCreate reads
 * the token, transaction id and ID card JSON from the launching intent, loads stored credentials
 * through AuthHelper, starts the liveness screen and registers with EventBus. When liveness
 * returns OK, the first file in the liveness output directory becomes photoFile and goes to a
 * background PortraitCompareTask, while "merchDebt" requests go through RequestManager with this
 * activity as the callback. Every close path goes through finish(), which posts an AuthCloseEvent
 * with the card, score, photo path and a result code mapped from checkResult.
 */
package com.brivavia.idshield.sdk.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;
import com.sensetime.stlivenesslibrary.ui.LivenessActivity;
import com.brivavia.idshield.sdk.R;
import com.brivavia.idshield.sdk.auth.AuthCloseEvent;
import com.brivavia.idshield.sdk.auth.AuthEvent;
import com.brivavia.idshield.sdk.auth.InfoCallback;
import com.brivavia.idshield.sdk.auth.InfoError;
import com.brivavia.idshield.sdk.auth.RequestManager;
import com.brivavia.idshield.sdk.auth.dto.IdCard2;
import com.brivavia.idshield.sdk.auth.dto.UdResponse;
import com.brivavia.idshield.sdk.auth.dto.ZyAuthDto;
import com.brivavia.idshield.sdk.util.AuthHelper;
import com.brivavia.idshield.sdk.util.Encryptor;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.Map;
import java.util.Random;

public class AuthCameraActivity extends BasicActivity
        implements View.OnClickListener, InfoCallback {

    private String photoPath;
    private String isArtificial;
    String checkScore;
    /**
     * Starts at 0 in the constructor; finish() maps 104 to 1, 100 to 2, 0 to 0 and any other value
     * to -1.
     */
    int checkResult;
    String resultDesc;
    Result result;
    Handler handler;
    ZyAuthDto authDto;
    String transactionId;
    /**
     * Static, so one value is shared by every instance of this activity; set from the liveness
     * output directory and read by onClick and submitPortraitCompare.
     */
    static File photoFile;
    /**
     * Stays null unless the intent carries "token"; submitPortraitCompare sends it as processId
     * and derives hasToken from it.
     */
    String token;

    IdCard2 idCard;

    public AuthCameraActivity() {
        handler = new CameraHandler(this);
        token = null;
        idCard = new IdCard2();
        authDto = new ZyAuthDto();
        checkResult = 0;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_to_living);

        Bundle bd = this.getIntent().getExtras();

        // Each extra is read only if present, otherwise the constructor defaults remain: null
        // token, null transactionId, an empty IdCard2.
        if (bd != null && bd.containsKey("token")) {
            token = bd.getString("token");
        }
        if (bd != null && bd.containsKey("transactionID")) {
            transactionId = bd.getString("transactionID");
        }

        if (bd != null && bd.containsKey("idCardJson")) {
            idCard = JSON.parseObject(bd.getString("idCardJson"), IdCard2.class);

        }

        AuthHelper authInfoHelper = new AuthHelper(this);

        // Replaces the constructor's empty ZyAuthDto; submitPortraitCompare, submitCheckedResult
        // and finish all read credentials and the transaction id from it.
        authDto = authInfoHelper.getAuthDto();

        startLiveness();
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus delivers AuthEvent posts here on the main thread; closing goes through the
     * overridden finish(), so an AuthCloseEvent is still posted.
     */
    public void onEventMainThread(AuthEvent authEvent) {
        if (authEvent != null && authEvent.shouldClose()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        // Concatenating with "" turns a null tag into "null" instead of throwing, so no branch
        // matches.
        String tag = v.getTag() + "";

        if ("submit".equals(tag)) {
            try {
                // Comparison runs only once a liveness file exists; otherwise a toast asks for an
                // image.
                if (photoFile != null && photoFile.exists()) {
                    submitPortraitCompare();
                } else {
                    Toast.makeText(this, "请上传图片", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("restart".equals(tag)) {
            startLiveness();
        }
    }

    /**
     * 请求信息
     */
    private void requestMerchDebtInfo() {

        JSONObject reqInfo = new JSONObject();
        reqInfo.put("product", "F1001002");
        AuthHelper authHelper = new AuthHelper(this);
        Map<String, Object> params = authHelper.getParams();
        params.put("reqInfo", reqInfo);
        // This activity is both context and InfoCallback, so the reply arrives in onInfoReady or
        // onInfoFailed.
        RequestManager.getInstance().request(this, this, params, "merchDebt");
    }


    /**
     * 人像比对
     */
    private void submitPortraitCompare() {
        showProgress("人像比对中...");
        ApiClient apiClient = new ApiClient(this);
        requestMerchDebtInfo();

        String requestSource = authDto.getRequestSource();
        // Prefers the transaction id passed in the intent and falls back to the one in authDto.
        String transactionID = transactionId == null ? authDto.getTransactionID() : transactionId;
        String userId = authDto.getUserId();
        String psw = authDto.getPsw();
        String signture = authDto.getSignture();
        // photoFile must be non-null here; onClick checks it, and onActivityResult assigns it just
        // before calling.
        photoPath = photoFile.getAbsolutePath();
        isArtificial = "1";
        String processId = token;
        // Example: token "abc" gives processId "abc" and hasToken "1"; a null token gives null and
        // "0".
        String hasToken = token == null ? "0" : "1";

        // The comparison call runs on a new thread so the UI thread is not blocked; the task gets
        // this activity to report back.
        new Thread(new PortraitCompareTask(this, apiClient, transactionID, requestSource,
                photoPath, userId, psw, hasToken, processId, signture)).start();
    }


    /**
     * 加密身份证信息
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
     * 提交人像比对结果
     */
    final void submitCheckedResult() {

        String userId = authDto.getOutUserId();
        // This local shadows the field, so the request always carries authDto's transaction id,
        // not the one from the intent.
        String transactionId = authDto.getTransactionID();

        JSONObject reqInfo = new JSONObject();
        reqInfo.put("isArtificial", isArtificial); // 是否人工验证
        // The int becomes a string by concatenation, e.g. 104 becomes "104".
        reqInfo.put("checkResult", checkResult + ""); // 识别结果
        reqInfo.put("resultDesc", resultDesc); // 对比结果的描述
        reqInfo.put("checkScore", checkScore);// 对比分数

        AuthHelper authInfoHelper = new AuthHelper(this);
        Map<String, Object> params = authInfoHelper.getParams();

        params.put("transactionId", transactionId);
        // reqInfo is sent as a JSON string here, whereas the merchDebt requests put the JSONObject
        // itself.
        params.put("reqInfo", JSON.toJSONString(reqInfo));


        RequestManager.getInstance().request(this, this, params, "insertPortraitCheckedResult");

    }


    /**
     * scheduleOnce from BasicActivity runs DelayedFinishTask after time milliseconds.
     */
    private void scheduleFinish(int time, final Result result) {
        scheduleOnce(new DelayedFinishTask(this, result), time);
    }


    void finishWithResult(Result result) {
        this.finish();
    }


    @Override
    public void onInfoReady(UdResponse jsonObject) {
        if (jsonObject.getData() != null) {
            // Server data, when present, replaces authDto, so later reads of ids and credentials
            // use the returned values.
            authDto = JSON.parseObject(jsonObject.getData(), ZyAuthDto.class);
        }
        if (jsonObject.getCode() != null) {
            // Code "1000" schedules a finish 1500 ms later, but only when result is non-null; any
            // other code is just logged.
            switch (jsonObject.getCode()) {
                case "1000":
                    if (result != null) {
                        scheduleFinish(1500, result);
                    }
                    break;
                default:
                    Log.d("onInfoReady", "jsonObject:" + jsonObject.getMessage());
            }
        }
    }

    @Override
    public void onInfoFailed(InfoError error) {
        Log.d("AuthCameraActivity Err", error.getMessage());
    }

    @Override
    public void finish() {
        AuthCloseEvent authCloseEvent = new AuthCloseEvent();
        authCloseEvent.setIdCard(idCard);
        authCloseEvent.setCheckScore(checkScore);
        authCloseEvent.setPhotoPath(photoPath);
        authCloseEvent.setType(1);
        // Needs a non-null authDto; it is replaced only in onCreate and onInfoReady.
        authCloseEvent.setTransactionId(authDto.getTransactionID());
        authCloseEvent.setResultDesc(resultDesc);
        switch (checkResult) {
            case 104:
                authCloseEvent.setResultCode(1);
                break;
            case 100:
                authCloseEvent.setResultCode(2);
                break;
            case 0:
                authCloseEvent.setResultCode(0);
                break;

            default:
                authCloseEvent.setResultCode(-1);
        }

        // The event is posted before super.finish(), so subscribers get the result while this
        // activity is closing.
        EventBus.getDefault().post(authCloseEvent);
        super.finish();
    }


    private void startLiveness() {
        Intent intent = new Intent(this, LivenessActivity.class);

        intent.putExtra("com.sensetime.liveness.motionSequence", buildMotionSequence());
        intent.putExtra("soundNotice", true);

        intent.putExtra("output_type_config", 0); // 视频录制文件类型


        String videoPath;
        File file = getLivenessDir();

        if (!file.exists()) {
            file.mkdirs();
        }
        // The trailing slash makes the liveness screen write its files inside the directory.
        videoPath = file.getAbsolutePath() + "/";
        // Emptying the directory before launch lets onActivityResult treat whatever it finds there
        // as output of this run.
        clearDirectory(file);
        intent.putExtra(LivenessActivity.EXTRA_RESULT_PATH, videoPath);// 录制视频文件存储位置

        // Request code 12354 is matched in onActivityResult.
        startActivityForResult(intent, 12354);
    }

    private File getLivenessDir() {
        return new File(getFilesDir(), "udlive");
    }

    /**
     * Deletes a plain file, or only the direct children of a directory; File.delete does not
     * remove a child directory that still has entries.
     */
    private void clearDirectory(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    return;
                }
                for (File file1 : files) {
                    file1.delete();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A first result other than 0 (PERMISSION_GRANTED) shows a toast specific to request code
        // 222 or 12323.
        if (requestCode == 222 && grantResults.length > 0 && grantResults[0] != 0) {
            Toast.makeText(this, "拍照权限被拒绝，将不能使用相机功能.", Toast.LENGTH_SHORT).show();
        }
        if (requestCode == 12323 && grantResults.length > 0 && grantResults[0] != 0) {
            Toast.makeText(this, "写入文件权限被拒绝，将不能保存照片.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 12354) {

            switch (resultCode) {

                case RESULT_OK:
                    Bundle bundle = data.getExtras();

                    File file = getLivenessDir();

                    File[] files = file.listFiles();

                    // With no output file the method returns and the activity stays open without a
                    // comparison.
                    if (files == null || files.length <= 0) {
                        return;
                    }


                    // Takes the first entry listFiles returns.
                    photoFile = files[0];
                    try {
                        submitPortraitCompare();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A second merchDebt request with a different product is sent right after the
                    // comparison thread starts.
                    JSONObject reqInfo = new JSONObject();
                    reqInfo.put("product", "F1001003");
                    AuthHelper authHelper = new AuthHelper(this);
                    Map<String, Object> params = authHelper.getParams();
                    params.put("reqInfo", reqInfo);
                    RequestManager.getInstance().request(this, this, params, "merchDebt");

                    break;
                case RESULT_CANCELED:
                    Toast.makeText(this, "活体检测被取消", Toast.LENGTH_SHORT).show();
                    // Closes with whatever checkResult holds at that moment, 0 unless something
                    // has set it.
                    finish();
                    break;

                default:
                    Toast.makeText(this, "打开活体失败: \n" + "请确认是否授权相机权限", Toast.LENGTH_SHORT).show();

                    finish();
                    break;
            }
        }
    }

    /**
     * 眨眼固定在首位，其余动作随机排列
     */
    private String buildMotionSequence() {

        // BLINK always comes first; the loop is a partial Fisher–Yates draw: pick a random index
        // among the first len-i entries, append it, then overwrite it with the last unused entry.
        // Example: picks 1, 0, 0 give MOUTH (array NOD YAW YAW), then NOD (array YAW YAW YAW),
        // then YAW, so the result is "BLINK MOUTH NOD YAW".
        String[] actions = new String[] { "NOD", "MOUTH", "YAW"};

        int len = actions.length;
        Random r = new Random();
        StringBuilder randomMotionSequences = new StringBuilder();
        randomMotionSequences.append("BLINK ");

        for (int i = 0; i < len; ++i) {
            int toExchange = r.nextInt(len - i);
            randomMotionSequences.append(actions[toExchange] + " ");
            actions[toExchange] = actions[len - 1 - i];
        }

        // trim removes the space left after the last action.
        return randomMotionSequences.toString().trim();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press returns false without calling super, so the base activity's back
        // handling is skipped for it.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

            // 屏蔽返回键
            return false;
        }

        return super.onKeyDown(keyCode, event);
    }
}
