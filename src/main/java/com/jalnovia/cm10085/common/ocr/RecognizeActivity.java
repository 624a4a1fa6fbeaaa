/*
 * Full-screen portrait camera screen that reads an ID card from preview frames and reports the
 * outcome to the calling activity. onCreate stacks the preview, a guide overlay and a bottom tip.
 * The controller feeds frames to onPreviewFrame, which starts a worker thread per frame while
 * recognized is false. On the worker, recognizeFrame crops the frame to the guide rectangle,
 * decodes it and recognizes it. The first thread to succeed sets recognized under a lock, detaches
 * the frame callback and posts the parsed card to the handler, while recognition errors end the
 * screen through finishWithResult.
 */
package com.jalnovia.cm10085.common.ocr;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.jalnovia.cm10085.Sdk;
import com.jalnovia.cm10085.bean.IdCard;
import com.jalnovia.cm10085.common.Result;
import com.sensetime.card.RecognizerInitFailException;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardRecognizer;

import scanner.camera.view.BottomTipView;
import scanner.camera.view.CameraPreviewController;
import scanner.camera.view.GuideOverlayView;
import scanner.camera.view.PreviewContainerView;
import util.BitmapUtil;
import util.DisplayUtil;

import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class RecognizeActivity  extends Sdk implements Camera.PreviewCallback {
    /**
     * Read on the UI thread and written by workers or on back press; once true, no new frames are
     * dispatched and onResume no longer restarts the preview.
     */
    volatile boolean recognized = false;
    GuideOverlayView guideOverlay;
    CameraPreviewController previewController;
    /**
     * Receives message 101 carrying the parsed IdCard from the worker thread.
     */
    Handler handler = new DelayedTask(this);

    /**
     * Runs off the UI thread; a null frame or camera, or a bitmap that fails to decode, is dropped
     * without any result so that a later frame gets a try.
     */
    static void recognizeFrame(RecognizeActivity activity, byte[] data, Camera camera) {
        if (data != null && camera != null) {
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            // Frame bytes are read with the current preview size, so the crop rectangle from the
            // overlay must lie inside those dimensions.
            YuvImage yuvImage = new YuvImage(data, ImageFormat.NV21, previewSize.width, previewSize.height, null);
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
            //只截取取景框内的区域
            yuvImage.compressToJpeg(activity.guideOverlay.getFinalRect(), 90, jpegStream);
            byte[] jpegData = jpegStream.toByteArray();
            Bitmap bitmap = BitmapUtil.normalize(BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length));
            if (bitmap != null) {
                try {
                    IDCard card = new IDCardRecognizer(activity).recognizeCard(bitmap);
                    if (card != null) {
                        // Several frames can reach this point at the same time; the check-and-set
                        // under the activity's lock lets only the first continue, so the card is
                        // posted once.
                        synchronized (activity) {
                            if (activity.recognized) {
                                return;
                            }
                            activity.recognized = true;
                        }
                        activity.previewController.setPreviewCallback(null);
                        IdCard idCard = new IdCard();
                        idCard.setName(card.getStrName());
                        idCard.setCardNo(card.getStrID());
                        idCard.setSex(card.getStrSex());
                        idCard.setEthnicity(card.getStrNation());
                        // For example, year 1990, month 5 and day 3 give 1990年5月3日; a null year
                        // yields an empty string.
                        idCard.setBirth(card.getStrYear() == null ? ""
                                : card.getStrYear() + "年" + card.getStrMonth() + "月" + card.getStrDay() + "日");
                        idCard.setAddress(card.getStrAddress());
                        idCard.setAuthority(card.getStrAuthority());
                        idCard.setPeriod(card.getStrValidity());
                        ByteArrayOutputStream avatarStream = new ByteArrayOutputStream();
                        // The avatar is the whole cropped card image stored as PNG, which is
                        // lossless, so the quality argument has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, avatarStream);
                        idCard.setAvatar(avatarStream.toByteArray());
                        activity.handler.sendMessage(activity.handler.obtainMessage(101, idCard));
                    }
                } catch (RecognizerInitFailException e) {
                    e.printStackTrace();
                    activity.finishWithResult(new Result(Result.OCR_WIDGET_INIT_FAIL, "OCR控件初始化失败"));
                } catch (Exception e) {
                    Log.e("sdk", "has exception -----" + e.getMessage());
                    activity.finishWithResult(new Result(Result.OCR_RECOGNIZE_FAIL, "OCR异常"));
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks recognition as done so in-flight workers stop at the lock check and no new frames
        // are dispatched.
        this.recognized = true;
        setResult(RESULT_CANCELED);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Request code 1001 identifies this camera permission request.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 1001);
            }
        }
        RelativeLayout relativeLayout = new RelativeLayout(this);
        PreviewContainerView previewContainerView = new PreviewContainerView(this);
        previewController = new CameraPreviewController(this);
        //绑定初始化成功与否的监听器
        previewController.setInitSuccessListener(new AuthHandler(this));
        Intent intent = getIntent();
        // Defaults to false when the caller omits the extra; the overlay receives it alongside the
        // controller.
        boolean isFront = intent.getBooleanExtra("isFront",false);
        guideOverlay = new GuideOverlayView(this, previewController,isFront);
        LayoutParams CameraParams =  new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        relativeLayout.addView(previewContainerView,CameraParams);
        LayoutParams lParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        previewContainerView.addView(previewController, lParams);
        LayoutParams guideParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        //添加取景框蒙层
        relativeLayout.addView(guideOverlay,guideParams);
        // The bottom tip strip is a fixed 48dp tall.
        relativeLayout.addView(new BottomTipView(this),new LayoutParams(LayoutParams.FILL_PARENT,DisplayUtil.dpToPx(48f, this)));
        setContentView(relativeLayout);
    }

    /**
     * Always returns RESULT_OK, with success signalled by resultFlag. On success resultCode is the
     * int 100; on failure it is the code as a String (e.g. "73"), so readers must handle both
     * types. Failure also deletes the file named by the storagePath extra.
     */
    public final void finishWithResult(Result result) {
        Log.e("krik","finish with result");
        Intent intent = new Intent();
        if(result.getStatusCode()==Result.SUCCESS){
            intent.putExtra("resultFlag", true);
            intent.putExtra("resultCode", Result.SUCCESS);
            intent.putExtra("resultInfo",result.getResponseInfo());
        }else{
            intent.putExtra("resultFlag", false);
            intent.putExtra("resultCode", result.getStatusCode()+"");
            intent.putExtra("resultInfo", result.getResponseInfo());
            File imageFile = new File(getIntent().getStringExtra("storagePath"));
            imageFile.delete();
        }
        setResult(RESULT_OK, intent);
        finish();
    }


    public void onPreviewFrame(byte[] data, Camera camera) {
        if(!this.recognized){
            // One new thread per frame; frames arriving while earlier ones are still being
            // recognized run in parallel.
            new Thread(new FrameRecognizeTask(this,data,camera)).start();
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        previewController = null;
    }

    protected void onPause() {
        super.onPause();
        // Detaching the callback before stopping keeps frames from starting new workers while
        // paused.
        previewController.setPreviewCallback(null);
        previewController.stopPreview();
    }

    protected void onResume() {
        super.onResume();
        // After a successful read, the preview stays stopped when the screen returns.
        if (!this.recognized) {
            previewController.startPreview();
        }
    }
}
