/*
 * Hosts an a_2 fragment inside fl_my_container and acts on the text results handed to b.a_2
 * callbacks. Those results come either from that fragment or, after the gallery picker returns,
 * from b.a called with the chosen image path. Both result paths route the same way. An http or
 * https text containing web/merchantOrder opens FlagShipStoreConfirmActivity with the text as its
 * url extra, any other http or https text opens app.openWebPage, and anything else is shown as a
 * toast. Every outcome, including the no-argument failure callbacks, ends by finishing the
 * activity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.a_2;
import com.uuzuche.lib_zxing.activity.b;
import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.PhotoPickerLauncher;

import java.util.ArrayList;

public class ScanActivity extends BaseFragmentActivity implements View.OnClickListener {

    private a_2 cameraFragment;
    private TextView flashlightView;
    /**
     * Holds the state last passed to b.a(boolean); it starts false, so the first tap on
     * tv_flashlight sends true.
     */
    private boolean flashlightOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_activity);

        // The callback is attached to the fragment before the transaction commits it into
        // fl_my_container.
        cameraFragment = new a_2();
        b.a(cameraFragment, R.layout.my_code_camera);
        cameraFragment.a(resultCallback);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, cameraFragment).commit();

        initViews();
    }

    private void initViews() {
        flashlightView = (TextView) contentHolder.getView(R.id.tv_flashlight);
        contentHolder.getView(R.id.ll_back).setOnClickListener(this);
        contentHolder.getView(R.id.tv_gallery).setOnClickListener(this);
        flashlightView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_gallery:
                // Request code 1 here must match case 1 in onActivityResult, which reads the
                // picked paths.
                PhotoPickerLauncher.startPicker(this, 1);
                break;
            case R.id.tv_flashlight:
                // The flag, the label text and the b.a call flip together, so the label always
                // matches the last value sent.
                if (!flashlightOn) {
                    flashlightOn = true;
                    flashlightView.setText("关灯");
                    b.a(true);
                } else {
                    flashlightOn = false;
                    flashlightView.setText("开灯");
                    b.a(false);
                }
                break;
        }
    }

    b.a_2 resultCallback = new b.a_2() {
        @Override
        public void a(Bitmap bitmap, String result) {
            CommonUtils.log("result:" + result);

            // The prefix check runs first, so a non-URL text that merely contains
            // web/merchantOrder is toasted rather than opened.
            if(!TextUtils.isEmpty(result)&&(result.startsWith("http://")||result.startsWith("https://"))){
                if(result.indexOf("web/merchantOrder")>=0){
                    Intent intent = new Intent(ScanActivity.this,FlagShipStoreConfirmActivity.class);
                    intent.putExtra("url",result);
                    startActivity(intent);
                }else{
                    app.openWebPage(ScanActivity.this, result, "扫描结果");
                }

            }else{
                Toast.makeText(ScanActivity.this,result,Toast.LENGTH_SHORT).show();
            }
            // finish runs on every branch, so one result ends the screen and another attempt needs
            // the activity to be opened again.
            finish();
        }

        @Override
        public void a() {
            Toast.makeText(ScanActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
            finish();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Canceled picks and other request codes do nothing, and the activity stays open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (data != null) {
                        // Only the first selected path is used; if the extra is missing or the
                        // list is empty, the exception is caught below and handled like a failure.
                        ArrayList<String> paths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                        try {
                            // This inner callback repeats resultCallback's routing line for line,
                            // so a change to one must be mirrored in the other; only its failure
                            // toast text differs.
                            b.a(paths.get(0), new b.a_2() {
                                @Override
                                public void a(Bitmap mBitmap, String result) {
                                    if(!TextUtils.isEmpty(result)&&(result.startsWith("http://")||result.startsWith("https://"))){
                                        if(result.indexOf("web/merchantOrder")>=0){
                                            Intent intent = new Intent(ScanActivity.this,FlagShipStoreConfirmActivity.class);
                                            intent.putExtra("url",result);
                                            startActivity(intent);
                                        }else{
                                            app.openWebPage(ScanActivity.this, result, "扫描结果");
                                        }
                                    }else{
                                        Toast.makeText(ScanActivity.this,result,Toast.LENGTH_SHORT).show();
                                    }
                                    finish();
                                }

                                @Override
                                public void a() {
                                    Toast.makeText(ScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(ScanActivity.this, "扫描失败", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                    break;
            }
        }
    }
}
