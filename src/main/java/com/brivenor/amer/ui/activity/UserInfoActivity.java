/*
 * Shows the user's profile from intent extras and lets the user replace the avatar. The avatar
 * change runs in steps. The picker returns with request 1, and the first photo is cropped square
 * with request code 69. The crop result is stored in imagePath and uploadImage asks for an upload
 * token. onSuccess then uploads the file with Qiniu's UploadManager under the returned key and
 * token. The upload callback closes the progress dialog and, on success, shows the local file as
 * the new avatar.
 */
package com.brivenor.amer.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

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
import com.brivenor.amer.common.util.ImageCropper;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.PhotoPickerLauncher;
import com.brivenor.amer.common.widget.LoadingProgressDialog;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

    private ImageView headerImage;
    /**
     * Set from the crop result before uploadImage runs, and read again inside the upload callback.
     */
    private String imagePath;
    private ProgressDialog progressDialog;//头像编辑上传的进度条
    /**
     * Taken from the "isIdentify" extra, defaulting to 0. A value of 1 stops the name row from
     * opening MyIdentifyActivity.
     */
    private int identifyState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_userinfo);
        initTopBar();
        initViews();
    }

    private void initTopBar() {
        mHolder.setText(R.id.topbar_name, "用户资料");
    }

    private void initViews() {
        mHolder.getView(R.id.userinfo_address).setOnClickListener(this);
        mHolder.getView(R.id.user_name).setOnClickListener(this);
        mHolder.getView(R.id.rl_name).setOnClickListener(this);
        headerImage = (ImageView) mHolder.getView(R.id.userinfo_header_img);

        Intent intent = getIntent();
        // Each extra is optional; a missing one leaves the view as the layout has it.
        if (intent.hasExtra("intentData")) {
            String headerImgUrl = intent.getStringExtra("intentData");
            if (!TextUtils.isEmpty(headerImgUrl))
                ImageLoader.loadNoAnimation(this, headerImgUrl, headerImage);
        }

        if (intent.hasExtra("name")) {
            String name = intent.getStringExtra("name");
            mHolder.setText(R.id.userinfo_name, name);
        }
        if (intent.hasExtra("cellPhone")) {
            String no = intent.getStringExtra("cellPhone");
            mHolder.setText(R.id.tv_user_login_name, no);
        }
        if (intent.hasExtra("isIdentify")) {
            identifyState = intent.getIntExtra("isIdentify", 0);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_name:
                PhotoPickerLauncher.startPicker(this, 1);
                break;
            case R.id.rl_name:
                if (identifyState != 1) {
                    Intent intent = new Intent(this, MyIdentifyActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.userinfo_address:
                // The session cookie is sent in the query string of the address page URL.
                String url = "updateReceiveInfoFTL?cookie=" + mSession.getCookie();
                app.openWebPage(this, url, "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop falls through here, and nothing happens.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        ArrayList<String> selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        // Only the first selected photo is cropped, at a 1:1 aspect ratio. Request
                        // code 69 sends the crop result to the case below.
                        ImageCropper.cropImage(this, selectedPhotos.get(0), 69, 1.0F, 1.0F);
                    }
                    break;
                // Matches the request code passed to cropImage above.
                case 69:
                    Uri resultUri = UCrop.getOutput(data);
                    imagePath = resultUri.getPath();
                    uploadImage();
                    break;
            }
        }
    }


    /**
     * 上传图片
     */
    private void uploadImage() {
        // Kept in a field so that onError and the upload callback can dismiss it.
        progressDialog = LoadingProgressDialog.showLoading(this);
        progressDialog.show();
        ApiClient apiClient = new ApiClient(appContext);
        apiClient.request(this, ApiAction.UPTOKEN_FOR_HEAD_IMG);
    }

    @Override
    public void onSuccess(int apiActionCode, String data) {
        if (apiActionCode == ApiAction.UPTOKEN_FOR_HEAD_IMG.code) {
            try {
                JSONObject object = new JSONObject(data);
                // A reply missing either field throws JSONException, which dismisses the dialog
                // below without uploading.
                String uptoken = object.getString("uptoken");
                String key = object.getString("key");
                UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
                // Uploads the cropped local file under the key the server returned. The final null
                // means no extra upload options are passed.
                uploadManager.put(imagePath, key, uptoken
                        , new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // Dismissed before checking the result, so the dialog closes
                                // whether the upload worked or failed.
                                progressDialog.dismiss();
                                if (info.isOK()) {
                                    // The preview is decoded from the local cropped file, not
                                    // downloaded again.
                                    if (new File(imagePath).exists()) {
                                        Bitmap bm = BitmapFactory.decodeFile(imagePath);
                                        headerImage.setImageBitmap(bm);
                                        CommonUtils.showToast(appContext, "修改成功");
                                    }
                                } else {
                                    CommonUtils.showToast(appContext, "修改失败");
                                }
                                CommonUtils.log("info:" + info.toString() + ",response:" + response);
                            }
                        }, null);
            } catch (JSONException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onError(int apiActionCode, int errorCode, String errorMsg) {
        // Any API error closes the dialog, with no message shown.
        progressDialog.dismiss();
    }
}
