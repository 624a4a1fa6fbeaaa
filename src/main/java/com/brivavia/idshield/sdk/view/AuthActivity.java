/*
 * Runs a manual identity check: the user types a name and an ID number, which are validated into a
 * shared IdCard2, encrypted with the auth DTO's push key and handed to an AuthRunnable on a new
 * thread. onCreate loads the DTO and request parameters through AuthHelper and registers with
 * EventBus, whose close events end the screen. Every RequestManager reply comes back through
 * onInfoReady or onInfoFailed, where an "authEntry" reply replaces the DTO and an NFC reply fills
 * the NFC fields. insertUserInfo later posts the outcome built from the same IdCard2.
 */
package com.brivavia.idshield.sdk.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.ApiClient;
import com.brivavia.idshield.sdk.R;
import com.brivavia.idshield.sdk.auth.AuthCloseEvent;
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
import com.brivavia.idshield.sdk.util.DensityUtil;
import com.brivavia.idshield.sdk.util.Encryptor;
import com.brivavia.idshield.sdk.util.IdCardValidator;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AuthActivity extends BasicActivity implements View.OnClickListener, InfoCallback {
    private EditText nameEdit, numberEdit;
    private TextView nameMsgView, numberMsgView;

    private String userId = "";

    UserInfoDto userInfo;
    /**
     * This is the parameter map from AuthHelper, reloaded on an "authEntry" reply; insertUserInfo
     * adds reqInfo and outUserId to it in place.
     */
    private Map reqParams;

    /**
     * Defaults to true; insertUserInfo reads it to choose authtype "1" or "0" and the matching
     * message.
     */
    boolean authSuccess = true;

    private String nfcUserId = "";
    private String nfcPsw = "";
    private String transactionId = "";
    private String nfcRequestSource = "";
    private String requestSource = "";
    private String signature = "";
    private String merchNo = "";
    private String partnerKey = "";


    /**
     * validateInput sets name, number and gender here, fillDefaultInfo sets the rest, and
     * insertUserInfo maps it, so validation has to run before the other two.
     */
    IdCard2 idCard = new IdCard2();

    ZyAuthDto authDto;
    String sessionKey;
    Handler handler = new AuthHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds content, and the views
        // below can only be found after setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_auth);
        // The request is asynchronous; its answer arrives in onRequestPermissionsResult under code
        // 222.
        checkCameraPermissions();
        createUdDir();
        nameEdit = (EditText) findViewById(R.id.ed_name);
        numberEdit = (EditText) findViewById(R.id.ed_no);
        nameMsgView = (TextView) findViewById(R.id.ed_name_msg);
        numberMsgView = (TextView) findViewById(R.id.ed_no_msg);

        // Any edit in either field clears that field's error style through resetFieldStyle.
        nameEdit.addTextChangedListener(new EditTextWatcher(nameEdit));
        numberEdit.addTextChangedListener(new EditTextWatcher(numberEdit));

        authDto = new AuthHelper(this).getAuthDto();
        transactionId = authDto.getTransactionID();
        userId = authDto.getOutUserId();
        merchNo = authDto.getMerchNo();
        partnerKey = authDto.getPartnerKey();
        reqParams = new AuthHelper(this).getParams();

        // Registering lets greenrobot EventBus deliver AuthEvent and AuthCloseEvent to the
        // onEventMainThread methods on the main thread.
        EventBus.getDefault().register(this);

    }

    private void createUdDir() {
        File sdCardDir = Environment.getExternalStorageDirectory();
        File appDirectory = new File(sdCardDir + "/ud");
        if (!appDirectory.exists()) {
            appDirectory.mkdirs();
        }
    }

    /**
     * On Android 6.0 and later, camera and storage write are requested together when either is
     * missing, so code 222 expects two grant results.
     */
    private void checkCameraPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        222);
            }
        }


    }

    /**
     * A null event is ignored; otherwise the screen closes only when the event asks for it.
     */
    public void onEventMainThread(AuthEvent event) {

        if (event == null) {
            return;
        }
        if (event.shouldClose()) {
            finish();
        }
    }

    public void onEventMainThread(AuthCloseEvent event) {
        finish();
    }


    /**
     * The out-user id, merchant number and partner key kept in fields since onCreate are applied
     * to the parsed DTO before AuthHelper saves it.
     */
    private void parseAuthDto(String data) {
        authDto = JSON.parseObject(data, ZyAuthDto.class);
        authDto.setOutUserId(userId).setMerchNo(merchNo).setPartnerKey(partnerKey);
        new AuthHelper(this).saveAuthDto(authDto);
    }


    @Override
    public void onClick(View view) {
        // Appending an empty string turns a null tag into "null", which matches no branch, so a
        // view without a tag does nothing.
        String btnTag = view.getTag() + "";
        if ("camera".equals(btnTag)) {

            startActivity(new Intent(this, AuthOcrActivity.class));

        } else if ("submit".equals(btnTag)) {
            // Exceptions from validation or startAuth, including encryptIdCard's RuntimeException,
            // are logged and toasted here, and the progress shown by startAuth is dismissed.
            try {
                if (validateInput()) {
                    startAuth();
                }
            } catch (Exception e) {
                Log.e("AuthException", e.getMessage());
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                dismissProgress();
            }


        } else if ("opennfc".equals(btnTag)) {
            // The permission requests are asynchronous, so the parameter request below goes out
            // without waiting for the user's answer.
            checkNfcPermissions();

            Map params = new HashMap<>();
            params.put("userId", userId);
            RequestManager.getInstance().request(this, this, params, "getMobileNFCParameter");
        }
    }

    /**
     * NFC (code 333) and phone state (code 444) are requested separately, so each gets its own
     * result.
     */
    private void checkNfcPermissions() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.NFC)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.NFC)) {

                }

                requestPermissions(
                        new String[]{Manifest.permission.NFC},
                        333);
            }

            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {

                }

                requestPermissions(
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        444);
            }
        }
    }

    private void onNfcParamsReady() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("requestCode", requestCode + ":" + resultCode + data);

        // Only a successful result whose boolean extra "result" is true passes its "idCard" extra
        // on.
        if (resultCode == RESULT_OK) {

            boolean reading = data.getBooleanExtra("result", false);
            if (reading) {
                String idCard = data.getStringExtra("idCard");
                onIdCardRead(idCard);
            }
        }
    }

    private void onIdCardRead(String idCard) {
    }

    /**
     * Both checks always run, so both errors can show at once. The name is stored even when it is
     * rejected, while the number and gender are stored only when IdCardValidator accepts the
     * number.
     */
    private boolean validateInput() {
        boolean nameCheck = true;
        boolean numberCheck = true;
        if (nameEdit.getText().length() < 1) {
            nameCheck = false;
            showNameError();
        } else {
            nameCheck = true;
        }

        idCard.setCustName(nameEdit.getText().toString());


        String numberInput = numberEdit.getText().toString().trim();
        if (!IdCardValidator.isValid(numberInput)) {
            numberCheck = false;
            showNumberError();
        } else {
            numberCheck = true;

            int gender = 0;

            // an odd 17th digit of an 18-digit number sets gender to 1
            if (numberInput.length() == 18) {
                // substring(16, 17) is the 17th character: a 7 gives 7 % 2 = 1, so gender is "1",
                // and a 4 gives "0". A number of any other length keeps gender 0.
                int parity = Integer.valueOf(numberInput.substring(16, 17)) % 2;
                gender = parity != 0 ? 1 : 0;
            }
            idCard.setCustCertNo(numberInput);
            idCard.setGender(String.valueOf(gender));
        }

        return nameCheck && numberCheck;
    }

    private void showNameError() {

        // Padding is set again after the background swap because a background drawable can bring
        // its own padding; 13 dp matches what resetFieldStyle restores.
        setBackgroundRes(nameEdit, R.drawable.corners_error);
        int px = DensityUtil.dp2px(this, 13f);
        nameEdit.setPadding(px, px, px, px);
        nameMsgView.setVisibility(View.VISIBLE);

    }

    private void showNumberError() {
        setBackgroundRes(numberEdit, R.drawable.corners_error);
        int px = DensityUtil.dp2px(this, 13f);
        numberEdit.setPadding(px, px, px, px);

        if (numberEdit.getText().toString().trim().length() == 0) {
            numberMsgView.setText("请输入身份证");
        } else {
            numberMsgView.setText("身份证号码有误");
        }
        numberMsgView.setVisibility(View.VISIBLE);
    }

    /**
     * The field is chosen by its view tag, "name" or "no", and gets back its white background, 13
     * dp padding and hidden message; a field with any other tag is left as it is.
     */
    private void resetFieldStyle(EditText edit) {
        String tag = edit.getTag() + "";

        int px = DensityUtil.dp2px(this, 13f);

        if ("name".equals(tag)) {
            setBackgroundRes(nameEdit, R.drawable.corners_white);
            nameEdit.setPadding(px, px, px, px);
            nameMsgView.setVisibility(View.GONE);
        } else if ("no".equals(tag)) {
            setBackgroundRes(numberEdit, R.drawable.corners_white);
            numberEdit.setPadding(px, px, px, px);
            numberMsgView.setVisibility(View.GONE);
        }

    }

    private void setBackgroundRes(View view, int resId) {
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            view.setBackgroundDrawable(this.getResources().getDrawable(resId));
        } else {
            view.setBackground(this.getResources().getDrawable(resId));
        }
    }

    @Override
    public void onInfoReady(UdResponse response) {
        if (response == null) {
            return;
        }

        // This callback serves every request made here; replies with other actions, such as
        // merchDebt and insertUserIDInfos, match no case and are ignored.
        switch (response.getAction()) {
            case "authEntry":
                // parseAuthDto has to run first so that transactionId comes from the new DTO.
                parseAuthDto(response.getData());
                transactionId = authDto.getTransactionID();
                AuthHelper helper = new AuthHelper(this);
                reqParams = helper.getParams();
                break;
            case "getMobileNFCParameter":
                if (response.getData() != null) {


                    Log.d("AuthActivity", response.toString());

                    // The keys are read as the server names them, including "signture". The same
                    // requestSource value fills two fields, and transactionId is overwritten.
                    JSONObject json = JSON.parseObject(response.getData());
                    nfcUserId = json.getString("userId");
                    nfcPsw = json.getString("psw");

                    requestSource = json.getString("requestSource");
                    nfcRequestSource = json.getString("requestSource");
                    signature = json.getString("signture");

                    transactionId = json.getString("transactionID");

                    onNfcParamsReady();
                }
                break;

        }
    }

    @Override
    public void onInfoFailed(InfoError error) {
        Log.d("AuthActivity Exp", error.getMessage());

    }

    /**
     * Each field has its own watcher that holds its EditText, so onTextChanged knows which field
     * to reset.
     */
    private class EditTextWatcher implements TextWatcher {
        EditText editText;

        public EditTextWatcher(EditText e) {
            editText = e;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            resetFieldStyle(editText);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * A missing DTO stops here with a toast. Otherwise progress is shown, merchDebt is requested
     * and AuthRunnable starts on a new thread, away from the UI thread.
     */
    private void startAuth() {
        if (authDto == null) {
            Toast.makeText(this, "获取认证失败", Toast.LENGTH_SHORT).show();
            return;
        }
        showProgress("审核中...");

        requestMerchDebt();

        ApiClient client = new ApiClient(this);

        // These locals shadow the fields of the same names, so the run uses values from authDto,
        // not those from the NFC reply.
        String merchId = authDto.getRequestSource();
        String transactionId = authDto.getTransactionID();
        String userId = authDto.getUserId();
        String psw = authDto.getPsw();
        String signature = authDto.getSignture();


        String reation = authDto.getPushKey();
        // This relies on validateInput having already filled name, number and gender in the shared
        // idCard.
        IdCard2 idCard = fillDefaultInfo();
        String cardInfo = encryptIdCard(reation, idCard);
        AuthRunnable runnable = new AuthRunnable(this, client, cardInfo, transactionId, userId, psw, merchId, null, null, signature);
        new Thread(runnable).start();
    }

    private void requestMerchDebt() {
        JSONObject json = new JSONObject();
        // The product code goes in as reqInfo on the map from a new AuthHelper.
        json.put("product", "F1001001");

        Map params = new AuthHelper(this).getParams();
        params.put("reqInfo", json);
        RequestManager.getInstance().request(this, this, params, "merchDebt");
    }

    /**
     * Throws a RuntimeException if serialising or encrypting fails.
     */
    private String encryptIdCard(String reation, IdCard2 idCard) {
        String result = null;
        try {
            // The whole IdCard2 is serialised with fastjson, and that JSON string is encrypted
            // with the given push key.
            String rawString = JSON.toJSONString(idCard);
            Encryptor encryptor = new Encryptor(reation);

            result = encryptor.encrypt(rawString);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return result;
    }

    /**
     * Sets nation, address, birthday and issuing authority to empty strings and the two dates to
     * fixed strings, and returns the shared instance, not a copy.
     */
    final IdCard2 fillDefaultInfo() {
        idCard.setNation("");
        idCard.setAddress("");
        idCard.setBirthday("");
        idCard.setIssuingAuthority("");
        idCard.setCertValiddate("0000-00-00");
        idCard.setCertExpdate("2020-00-00");

        return idCard;
    }


    /**
     * A DelayedTask carrying the success flag is passed with the delay to the inherited
     * scheduleOnce.
     */
    void scheduleFinish(int delay, boolean success) {
        scheduleOnce(new DelayedTask(this, success), delay);
    }

    /**
     * Maps idCard to a UserInfoDto, marks it as success or failure from authSuccess, and posts it
     * under insertUserIDInfos with the DTO's out-user id.
     */
    final void insertUserInfo() {
        userInfo = CardInfoMapper.toUserInfoDto(idCard);
        userInfo.setAuthtype(authSuccess ? "1" : "0");
        userInfo.setBusicode("INPUT_TYPE_MANUAL");
        userInfo.setAuthmessage(authSuccess ? "认证成功" : "认证失败");
        reqParams.put("reqInfo", userInfo);
        reqParams.put("outUserId", authDto.getOutUserId());
        RequestManager.getInstance().request(this, this, reqParams, "insertUserIDInfos");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 222 needs two grant results, both granted; 333 and 444 each need their single
        // result granted. Any denial only shows a toast.
        if (requestCode == 222) {
            if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限被拒绝，将不能进行验证.", Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == 333) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "NFC权限被拒绝，将不能使用NFC功能.", Toast.LENGTH_SHORT).show();
            }

        }
        if (requestCode == 444) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "权限被拒绝，将不能使用外接设备.", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
