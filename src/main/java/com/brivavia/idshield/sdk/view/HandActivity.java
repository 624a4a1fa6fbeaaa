/*
 * Captures a portrait photo with the legacy Camera API on a SurfaceView, lets the user retake it
 * or switch between front and back cameras, and turns the shot into a downscaled, center-cropped
 * Base64 string in portraitImage. The surface callbacks open and release the camera. The picture
 * callback fills portraitImage, which reveals the next button and releases the wait in
 * startComparison before the portrait is handed to a background submit task. Server replies arrive
 * through the InfoCallback methods. The overridden finish posts an AuthCloseEvent on EventBus
 * carrying the mapped check result, so every exit path, including the dialog and scheduled tasks,
 * reports through it.
 */
package com.brivavia.idshield.sdk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalnovia.cm10085.common.ApiClient;
import com.jalnovia.cm10085.common.Result;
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
import com.brivavia.idshield.sdk.util.ImageUtil;
import com.brivavia.idshield.sdk.util.RotateAnimation;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HandActivity extends BasicActivity implements InfoCallback {
    
    private View buttonLayout;

	TextView reTakePictureView;
	/**
	 * 相机
	 */
	private Camera camera;

	/**拍照按钮*/
	private ImageButton takePictureButton;
	/**切换前后摄像头*/
	private ImageButton switchCameraButton;
	/**下一步*/
	private TextView nextButton;
	/**
	 * 相机预览
	 */
	private SurfaceHolder surfaceHolder;
	/**
	 * 相机参数
	 */
	private Camera.Parameters cameraParameters = null;
	
	/**交易标识*/
	String transactionID;
	/**令牌*/
	String token = null;

	/**用户信息查验结果描述*/
	String resultDesc;

	/**查验分数*/
	String checkScore;

	/**
	 * Starts empty; loadExtras either fills its name and certificate number or replaces it
	 * wholesale when an idCardJson extra is present.
	 */
	IdCard2 idCard = new IdCard2();

	/**用户资料*/
	ZyAuthDto authDto = new ZyAuthDto();

	/**
	 * Read by onInfoReady, which schedules the delayed finish only while this is non-null.
	 */
	Result result;

	/**比对参数*/
	private String isArtificial;

	/**用户信息查验结果说明*/
	int checkResult = -1;

	/**照片文件base64*/
	String portraitImage;

	/**摄像头：0:前置  1:后置*/
	private int cameraFacing = 0;

	Handler handler = new ActivityHandler(this);

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hand_activity);
		buttonLayout = findViewById(R.id.buttonLayout);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		DisplayMetrics dm = new DisplayMetrics();
		super.getWindowManager().getDefaultDisplay().getMetrics(dm);
		String string = "手机屏幕分辨率为：" +  dm.widthPixels + "*" + dm.heightPixels;
		surfaceView.getHolder().setKeepScreenOn(true);
		surfaceView.getHolder().addCallback(new SurfaceCallback());
		nextButton = (TextView) findViewById(R.id.next);
		takePictureButton = (ImageButton) findViewById(R.id.takepicture);
		switchCameraButton = (ImageButton) findViewById(R.id.camera_switch);
		reTakePictureView = (TextView) findViewById(R.id.re_takepicture);
		loadExtras();
		// Registered so that a closing AuthEvent, delivered on the main thread, ends this screen.
		EventBus.getDefault().register(this);
	}

    public void onEventMainThread(AuthEvent event) {
        if(event != null && event.shouldClose()) {
            finish();
        }
    }

    /**
	 * 加载基础信息
	 */
	private void loadExtras(){
        Bundle bundle = getIntent().getExtras();
        // Only custName is checked for presence; custCertNo is read alongside it and may come back
        // null.
        if(bundle != null && bundle.containsKey("custName")){
            idCard.setCustName(bundle.getString("custName"));
            idCard.setCustCertNo(bundle.getString("custCertNo"));
        }

        if(bundle != null && bundle.containsKey("token")) {
            token = bundle.getString("token");
        }

		if(bundle != null && bundle.containsKey("transactionID")) {
			transactionID = bundle.getString("transactionID");
		}

        // Parsed after the name fields, so this JSON replaces any name and certificate number set
        // just above.
        if(bundle != null && bundle.containsKey("idCardJson")) {
            idCard = (IdCard2) JSON.parseObject(bundle.getString("idCardJson"), IdCard2.class);
        }

        AuthHelper authHelper = new AuthHelper(this);
        // Credentials come from the state AuthHelper keeps, such as the values LivingActivity
        // saves with saveAuthDto.
        authDto = authHelper.getAuthDto();
	}
	/**
	 * 按钮监听
	 */
	public void btnOnclick(View v) {
		// Every button is ignored while no camera is open, for example after surfaceDestroyed
		// released it.
		if(camera==null){
			return;
		}
		int id = v.getId();
		if (id == R.id.takepicture) {           //拍照
			takePictureButton.setVisibility(View.GONE);
			switchCameraButton.setVisibility(View.GONE);
			reTakePictureView.setVisibility(View.VISIBLE);
			//获取图片
			camera.takePicture(null, null, new TakePictureCallback());
		}
		else if (id == R.id.re_takepicture) {    //重新拍摄
            // Clearing the old image keeps the next button hidden and makes startComparison wait
            // for a new shot.
            portraitImage = null;
			//重新浏览图片
			camera.startPreview();
			takePictureButton.setVisibility(View.VISIBLE);
			switchCameraButton.setVisibility(View.VISIBLE);
			reTakePictureView.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
		else if (id == R.id.next) {                 //下一步
            // Any failure during submission is shown as a toast, and the progress dialog opened by
            // startComparison is dismissed.
            try {
                startComparison();
            } catch (Exception e) {
                e.printStackTrace();
                showToast("审核异常");
                dismissProgress();
            }
        }
		else if (id == R.id.camera_switch){         //切换摄像头
			//按钮动画
			rotateView(v);
			//切换摄像头
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			int numberOfCameras = Camera.getNumberOfCameras();
			// Scans the cameras for the first one facing the other way; if none exists, the loop
			// ends without touching the current camera.
			for(int i=0;i<numberOfCameras;i++){
				Camera.getCameraInfo(i, cameraInfo);
				//切换到前置摄像头
				if(cameraFacing==1){
					if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
						camera.stopPreview();
						// The current camera must be released before another can be opened, and
						// the field is cleared in between.
						camera.release();
						camera=null;
						camera = Camera.open(i);
						try {
							camera.setDisplayOrientation(getDisplayRotation(this));
							camera.setPreviewDisplay(surfaceHolder);
							// Only this path applies configureCamera; the camera opened in
							// surfaceCreated runs with its default parameters.
							configureCamera();
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
						cameraFacing = 0;
						break;
					}
				}
				//切换到后置摄像头
				else{
					if(cameraInfo.facing==Camera.CameraInfo.CAMERA_FACING_BACK){
						camera.stopPreview();
						camera.release();
						camera=null;
						camera = Camera.open(i);
						try {
							camera.setDisplayOrientation(getDisplayRotation(this));
							camera.setPreviewDisplay(surfaceHolder);
							configureCamera();
						} catch (IOException e) {
							e.printStackTrace();
						}
						camera.startPreview();
						cameraFacing = 1;
						break;
					}
				}
			}
		}
	}

	public void imageClick(View v) {
    }

	/**
	 * 转换相机照片数据为图片字符串
	 */
	public void processPicture(byte[] data) {
		Bitmap source;
		// Decodes the JPEG bytes delivered by the picture callback.
		source = BitmapFactory.decodeByteArray(data, 0, data.length);
		Matrix matrix = new Matrix();
		Double widthScale = 640d / source.getWidth();
		Double heightScale = 480d / source.getHeight();
		// The larger ratio keeps the rotated image at least 480 wide and 640 tall, so the later
		// 640-row crop fits. Example: a 1920x1080 shot gives 0.333 and 0.444; 0.444 scales it to
		// about 853x480, and rotation turns that into 480x853.
		Double scale = Math.max(widthScale, heightScale);
		matrix.setScale(scale.floatValue(), scale.floatValue());
		// Rotates by 270 degrees for the front camera (cameraFacing 0) and by 90 for the back
		// camera (1), which swaps width and height.
		matrix.preRotate(270-cameraFacing*180);
		Bitmap scaled = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
		//获取中部
		Bitmap cropped = Bitmap.createBitmap(scaled, 0, (scaled.getHeight()-640)/2, scaled.getWidth(), 640, null, true);
		portraitImage = ImageUtil.encodeBitmap(cropped);
		// Showing next only after encoding means the user can submit only once portraitImage holds
		// data.
		nextButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置相机参数
	 * 1.照片尺寸 和 预览分辨率
	 * 2.聚焦模式：连续聚焦
	 */
	final void configureCamera() {
		if(camera!=null){
			cameraParameters = camera.getParameters(); // 获取相机参数
			List<Camera.Size> prlist = cameraParameters.getSupportedPreviewSizes();
			int maxPosition = prlist.size()-1;
			// Takes the first entry of each supported-size list rather than searching for a best
			// size.
			Camera.Size prsize = prlist.get(0);//获得相机预览分辨率
			List<Camera.Size> pilist = cameraParameters.getSupportedPictureSizes();
			int maxPosition2 = pilist.size()-1;
			Camera.Size pisize = pilist.get(0); //获得相机分辨率
			cameraParameters.setPictureFormat(ImageFormat.JPEG);
			cameraParameters.setPreviewSize(prsize.width, prsize.height);
			cameraParameters.setPictureSize(pisize.width, pisize.height);
			List<String> focusModes = cameraParameters.getSupportedFocusModes();
			// Continuous-picture focus is set only when the device reports it; otherwise the
			// current focus mode stays.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				cameraParameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE); // 设置聚焦连续拍照
			}
			try {
				camera.setParameters(cameraParameters);// 各个参数设置生效
			} 
			catch (Exception e){
				// A rejected parameter set is logged and the camera keeps its previous settings.
				Log.e("NOT SETTING CAMERA Para", e.getMessage());
			}
		}
	}
	
	/**
	 * 处理触屏事件，开启相机按钮区域
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch-down reveals the button area, and returning true consumes every touch event.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				buttonLayout.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * 处理按钮事件 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// The first back press opens the exit dialog and returns without calling super, so
				// the activity is not closed directly; the dialog listeners decide.
				if (event.getRepeatCount() == 0) {
					confirmExit();
					return false;
				}
				break;
			case KeyEvent.KEYCODE_CAMERA:
				// The hardware camera key shoots directly without hiding the take and switch
				// buttons the way the on-screen button does.
				if(camera != null && event.getRepeatCount() == 0){
					camera.takePicture(null, null, new TakePictureCallback());
				}
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 拍照监听
	 */
	private final class TakePictureCallback implements Camera.PictureCallback {
		
		@Override
		public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
			try {
				// The raw JPEG is also kept in pictureBundle under "bytes"; if processing throws,
				// the error is only printed and portraitImage stays as it was.
				pictureBundle = new Bundle();
				pictureBundle.putByteArray("bytes", data);
				processPicture(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	Bundle pictureBundle = null;

	/**
	 * 相机监听
	 */
	final class SurfaceCallback implements SurfaceHolder.Callback {

		private SurfaceCallback() {
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if(camera != null){
				// Each surface change starts a new autofocus pass on the open camera.
				camera.autoFocus(new AutoFocusCallback(this));
			}else{
				showToast("打开相机失败");
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				surfaceHolder = holder;
				try{
					// Opens the camera whose id equals the front-facing constant, falling back to
					// the default camera if that open throws.
					camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
				}catch(Exception e){
					camera = Camera.open();
				}
				if(camera != null){
					camera.setPreviewDisplay(holder);
					camera.setDisplayOrientation(getDisplayRotation(HandActivity.this));
					camera.startPreview();
				}else{
					showToast("打开相机失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if(camera != null){
				// Releasing here and nulling the field makes the click handlers skip camera calls
				// until the surface is created again.
				camera.release();
				camera = null;
			}
		}

	}

	/**
	 * 根据手机的屏幕旋转角度取得摄像头的旋转角度
	 * @param activity
	 * @return
	 */
	public static int getDisplayRotation(Activity activity) {
		int rotation = 0;
		// Maps display rotation to preview orientation: 0 gives 90, 90 gives 0, 180 gives 270, and
		// 270 gives 180; any other value leaves 0.
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()){
			case Surface.ROTATION_0:
				rotation = 90;
				break;
			case Surface.ROTATION_90:
				rotation = 0;
				break;
			case Surface.ROTATION_180:
				rotation = 270;
				break;
			case Surface.ROTATION_270:
				rotation = 180;
				break;
		}
		return rotation;
	}
	
	/**
	 * 提交人像数据
	 * @throws InterruptedException 
	 */
	private void startComparison() throws InterruptedException {
		showProgress("人像比对中...");
		int i = 1;
        // Polls every 100 ms until the picture callback has set portraitImage.
        while (portraitImage == null) {
            Thread.sleep(100);
            Log.d("sleep", "sleep" + (i++));
        }
        ApiClient apiClient = new ApiClient(this);

        // Sends the usage request before the portrait is submitted; its reply goes to onInfoReady,
        // which skips the delayed finish for the merchDebt action.
        queryMerchDebt();
        String merchNo = authDto.getRequestSource();
        // A transaction id passed in the intent takes precedence over the one stored in authDto.
        String transactionID = this.transactionID == null ? authDto.getTransactionID() : this.transactionID;
        String userId = authDto.getUserId();
        String partnerKey = authDto.getPsw();
        String signature = authDto.getSignture();
        String userMsg = portraitImage;
        isArtificial = "1";
        String token = this.token;
        // isSign is "1" only when a token came in the intent extras.
        String isSign = this.token == null ? "0" : "1";
		new Thread(new PortraitSubmitTask(this, apiClient, transactionID, merchNo, userMsg, userId, partnerKey, isSign, token, signature)).start();
	}
	/**
	 * Serializes the ID card to JSON and encrypts it with an Encryptor keyed by the token; any
	 * exception is printed and null is returned.
	 */
	private String encryptIdCard(String token, IdCard2 idCard) {
        String userMsg = null;
        try {
            String json = JSON.toJSONString(idCard);
            Encryptor encryptor = new Encryptor(token);
            userMsg = encryptor.encrypt(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userMsg;
    }
	final void submitResult() {
		String outUserId = authDto.getOutUserId();
		String transactionID = authDto.getTransactionID();
		JSONObject requestObj = new JSONObject();
		requestObj.put("isArtificial", this.isArtificial);
		// checkResult is sent as a string, for example "-1" when it was never set.
		requestObj.put("checkResult", "" + this.checkResult);
		requestObj.put("resultDesc", this.resultDesc);
		requestObj.put("checkScore", this.checkScore);

		AuthHelper authHelper = new AuthHelper(this);
		// Common request parameters come from AuthHelper, with the transaction id and the JSON
		// result description added under reqInfo.
		Map map = authHelper.getParams();
		map.put("transactionId", transactionID);
		map.put("reqInfo", JSON.toJSONString(requestObj));

		RequestManager.getInstance().request(this, this, map, "insertPortraitCheckedResult");
	}

	private void queryMerchDebt() {
		JSONObject requestObj = new JSONObject();
		requestObj.put("product", "F1001002");
		AuthHelper authHelper = new AuthHelper(this);
		Map map = authHelper.getParams();
		map.put("reqInfo", requestObj);

		RequestManager.getInstance().request(this, this, map, "merchDebt");
	}

	/**
	 * Finishes after a delay of timerSpan milliseconds through ScheduledFinishTask.
	 */
	private void scheduleFinish(int timerSpan, Result result){
		scheduleOnce(new ScheduledFinishTask(this, result), timerSpan);
	}

	/**
	 * Closing goes through the overridden finish, which builds the close event from the activity's
	 * fields.
	 */
	void finishWithResult(Result result){
	  finish();
  }
  
  @Override
	public void onInfoReady(UdResponse response) {
		if(response.getData() != null){
			// A reply that carries data replaces the stored credentials with the server's copy.
			authDto = JSON.parseObject(response.getData(), ZyAuthDto.class);
		}

        if(response.getCode() != null) {
            switch (response.getCode()) {
                case "1000":
					// Code 1000 schedules the close 1.5 seconds later, but not for merchDebt
					// replies; any other code is shown as a toast.
					if (result != null && !response.getAction().equals("merchDebt")) {
						scheduleFinish(1500, result);
					}
                    break;
                default:
                    Toast.makeText(this, "jsonObject:" + response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
	}

	@Override
	public void onInfoFailed(InfoError error) {
		Log.d("AuthCameraActivity Err", error.getMessage());
	}

    @Override
    public void finish() {
        AuthCloseEvent event = new AuthCloseEvent();
        event.setIdCard(this.idCard);
		event.setCheckScore(checkScore);
        event.setPortraitImage(portraitImage);
        event.setType(1);
        event.setTransactionId(authDto.getTransactionID());
        event.setResultDesc(resultDesc);
        // Translates the server check result into the caller's code: 0 becomes 0, 104 becomes 1,
        // 100 becomes 2, and anything else becomes -1.
        switch (checkResult) {
            case 0:
                event.setResultCode(0);
                break;
            case 104:
                event.setResultCode(1);
                break;
            case 100:
                event.setResultCode(2);
                break;
            default:
                event.setResultCode(-1);
        }
        // The event is posted before super.finish so subscribers receive the outcome while this
        // activity is closing.
        EventBus.getDefault().post(event);
        super.finish();
	}


    /**
	 * 设置按钮旋转动画
	 */
	private void rotateView(View view){
		float x=view.getWidth()/2;
		float y=view.getHeight()/2;
		// Spins the button around its center for one second; setFillAfter keeps it in its final
		// position.
		RotateAnimation an=new RotateAnimation(180, 0, x, y, 360f, false);
		an.setDuration(1000);
		an.setFillAfter(true);
		view.startAnimation(an);
	}
	/**
	 * 提醒是否退出审核
	 */
	private void confirmExit(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this, 5);
		builder.setTitle("退出审核？");
		builder.setPositiveButton("确认", new ConfirmClickListener(this));
		builder.setNegativeButton("取消", new CancelClickListener(this));
		builder.create().show();
	}
}
