/*
 * Collects work details (income bracket, area, company and company phone), submits them, and after
 * a successful submit runs a liveness face check whose two images are uploaded and then submitted.
 * When the intent's "step" extra is 3 the form is hidden and the activity goes straight to the
 * liveness check. Server replies all arrive in onSuccess or onError and are told apart by action
 * code. A work-info errcode of 0 leads to startLiveness. The liveness result then runs through
 * handleLivenessResult, the face token request, uploadBestImage, uploadEnvImage and
 * submitFaceImages, ending at AddMsgNewActivity. The license check runs on a worker thread and
 * reports to the main thread through handler.
 */
package com.brivenor.amer.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.brivenor.amer.common.entity.ProvinceInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LoadingDialog;
import com.brivenor.amer.ui.activity.MainActivity;
import com.brivenor.amer.ui.activity.MyIdentifyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkMsgActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{

	private TextView incomeView,areaView;
	private EditText companyEdit,companyPhoneEdit;
	private ProvinceInfo provinceInfo;
	/**
	 * Set by the area picker's listener from the chosen indices.
	 */
	private ProvinceInfo.ListBean selectedProvince;
	private ProvinceInfo.ListBean.CitiesBean selectedCity;
	private FaceTokenInfo faceToken;
	/**
	 * Hold the keys returned by the two face uploads; submitFaceImages joins them into one
	 * parameter.
	 */
	private String bestImageUrl,envImageUrl;
	private byte[] bestImage, envImage;
    private String delta;
    /**
     * A constant final field, so it can be used as a case label in onActivityResult.
     */
    private final int livenessRequestCode = 3;
	/**
	 * The position of each entry is the value sent as "salary", so the order of the adds in
	 * initViews fixes the meaning of each index.
	 */
	private List<String> incomeOptions = new ArrayList<String>();
	/**
	 * These lists run in parallel: for province i, provinceNames[i] is its name, cities[i] its
	 * cities and cityNames[i] their names, which lets picker indices map straight back to objects.
	 */
	private List<ProvinceInfo.ListBean> provinces = new ArrayList();
	private List<List<ProvinceInfo.ListBean.CitiesBean>> cities = new ArrayList();
	private List<String> provinceNames = new ArrayList();
	private	List<List<String>> cityNames = new ArrayList();
	private LoadingDialog waitDialog = null;
	/**
	 * Stays empty until an area is picked, and is sent as it is.
	 */
	private String workAddress = "";
	/**
	 * -1 means no income bracket has been picked yet; submitWorkInfo refuses to send until it
	 * changes.
	 */
	private int incomeIndex = -1;
	private int step = -1;//step为3时只做人脸识别

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(WorkMsgActivity.this);
		setContentView(R.layout.activity_work_msg);

		// Without a "step" extra, step keeps its initial -1 and the full form is shown.
		if (getIntent().hasExtra("step"))
		{
			step = getIntent().getIntExtra("step",0);
		}

		if (step == 3)
		{
			// In this mode initViews is never called, so the form views stay unset and
			// incomeOptions stays empty; only the liveness path is usable.
			mHolder.getView(R.id.ll_container).setVisibility(View.GONE);
			mHolder.setText(R.id.topbar_name,"人脸识别");
			startLiveness();
		}else {
			initViews();
		}

	}

	private void initViews()
	{
		mHolder.setText(R.id.topbar_name,"工作信息");
		incomeView = (TextView) mHolder.getView(R.id.tv_choice_income);
		areaView = (TextView) mHolder.getView(R.id.tv_area);
		companyEdit = (EditText) mHolder.getView(R.id.et_unit);
		companyPhoneEdit = (EditText) mHolder.getView(R.id.et_unit_phone);
		mHolder.getView(R.id.bt_commit).setOnClickListener(this);
		mHolder.getView(R.id.rl_income).setOnClickListener(this);
		mHolder.getView(R.id.rl_area).setOnClickListener(this);

		// Index 0 is "no income" and index 6 is the top bracket; a choice of "3001-5000" is sent
		// as salary "2".
		incomeOptions.add("暂无收入");
		incomeOptions.add("3000以下");
		incomeOptions.add("3001-5000");
		incomeOptions.add("5001-8000");
		incomeOptions.add("8001-10000");
		incomeOptions.add("10001-20000");
		incomeOptions.add("20000以上");
	}

	//获取省市数据
	private void requestProvinceList()
	{
		ApiClient client = new ApiClient(this);
		client.request(this, ApiAction.PROVINCE_LIST);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_income:
				showIncomePicker();
				break;
			case R.id.rl_area:
				// The province list is fetched lazily on the first tap; onSuccess then opens the
				// picker itself, so a second tap is not needed.
				if (provinceNames.size()==0||cityNames.size()==0)
				{
					requestProvinceList();
				}else {
					showAreaPicker();
				}
				break;
			case R.id.bt_commit:
				submitWorkInfo();
				break;
		}

	}

	//提交工作信息
	private void submitWorkInfo()
	{
		if (incomeIndex==-1)
		{
			CommonUtils.showToast(this,"请选择月收入");
			return;
		}
		// A phone number of up to 16 characters is accepted; 17 or more is rejected before any
		// request is made.
		if (companyPhoneEdit.getText().length()>16)
		{
			CommonUtils.showToast(this,"单位联系电话不能超过16位");
			return;
		}
		TreeMap<String,Object> map = new TreeMap<>();
		map.put("salary",String.valueOf(incomeIndex));
		map.put("workAddress",workAddress);
		map.put("company",String.valueOf(companyEdit.getText().toString().trim()));
		map.put("companyPhone",String.valueOf(companyPhoneEdit.getText().toString().trim()));
		new ApiClient(this).requestWithParams(this, ApiAction.RISK_SUBMIT_WORK_INFO,map);
	}

	//显示地址的选择器
	private void showAreaPicker()
	{
		// options1 indexes provinces and option2 indexes that province's cities; this works
		// because parseProvinceData builds cityNames in the same order as provinces.
		com.bigkoo.pickerview.OptionsPickerView optionsPicker = new com.bigkoo.pickerview.OptionsPickerView.Builder(WorkMsgActivity.this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				selectedProvince = provinces.get(options1);
				selectedCity = provinces.get(options1).getCities().get(option2);
				// When the city name equals the province name it is shown once, but workAddress
				// always stores "province city", e.g. names "A" and "A" show "A" and store "A A".
				if (provinces.get(options1).getName().equals(selectedCity.getName()))
				{
					areaView.setText(provinces.get(options1).getName());
				}else {
					areaView.setText(provinces.get(options1).getName()+" "+selectedCity.getName());
				}
				workAddress = provinces.get(options1).getName()+" "+selectedCity.getName();
				areaView.setTextColor(ContextCompat.getColor(WorkMsgActivity.this,R.color.color_black2));
			}
		}).a("确定").b("取消").c("").d(18).a(getResources().getColor(R.color.color_oringe2)).
				b(getResources().getColor(R.color.color_oringe2)).c(0xFFFFFFFF).e(18).c(true).a("", "", "").
				a(false, false, false).a(0, 0, 0).b(true).a(false).a();
		optionsPicker.setPicker(provinceNames,cityNames);//两级选择器
		optionsPicker.e();
	}

	//显示月收入的选择器
	private void showIncomePicker()
	{
		com.bigkoo.pickerview.OptionsPickerView optionsPicker = new com.bigkoo.pickerview.OptionsPickerView.Builder(WorkMsgActivity.this, new com.bigkoo.pickerview.OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int options1, int option2, int options3, View v) {
				// The picker position is stored directly and later sent as the salary value.
				incomeIndex = options1;
				incomeView.setText(incomeOptions.get(options1));
				incomeView.setTextColor(ContextCompat.getColor(WorkMsgActivity.this,R.color.color_black2));
			}
		}).a("确定").b("取消").c("").d(18).a(getResources().getColor(R.color.color_oringe2)).
				b(getResources().getColor(R.color.color_oringe2)).c(0xFFFFFFFF).e(18).c(true).a("", "", "").
				a(false, false, false).a(0, 0, 0).b(true).a(false).a();
		optionsPicker.setPicker(incomeOptions);
		optionsPicker.e();
	}

	@Override
	public void onSuccess(int actionMethod, String json) {
		if (actionMethod == ApiAction.PROVINCE_LIST.code)
		{
			CommonUtils.log("result:"+json);
			provinceInfo = new Gson().fromJson(json,ProvinceInfo.class);
			parseProvinceData();
			// An empty or partial list stops here, so a failed parse never opens an empty picker.
			if (provinceNames.size()==0||cityNames.size()==0)
			{
				return;
			}
			showAreaPicker();
		}else if(actionMethod == ApiAction.RISK_SUBMIT_WORK_INFO.code)
		{
			CommonUtils.log("result:"+json);
			try {
				JSONObject resultJson = new JSONObject(json);
				// errcode 0 goes on to the liveness check. 1 shows info and returns to
				// MyIdentifyActivity with CLEAR_TOP before finishing. 2 clears the cookie, logs
				// out and opens MainActivity. Any other code just shows info. A reply missing
				// either field throws JSONException, so it is only logged.
				int errcode = resultJson.getInt("errcode");
				String info = resultJson.getString("info");
                switch (errcode)
                {
					case 0:
					    startLiveness();
						break;
					case 1:
						CommonUtils.showToast(WorkMsgActivity.this,info);
						Intent intent = new Intent(WorkMsgActivity.this,MyIdentifyActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
						break;
					case 2:
						Intent intent1 = new Intent(WorkMsgActivity.this, MainActivity.class);
						startActivity(intent1);
						mSession.setCookie("");
						mSession.logout();
						finish();
						break;
					default:
						CommonUtils.showToast(WorkMsgActivity.this,info);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (actionMethod == ApiAction.RISK_FACE_UPTOKEN_NEW.code)
        {
            CommonUtils.log("result:" + json);
            // The token reply starts the upload chain; a reply with no token info is not handled
            // here.
            faceToken = new Gson().fromJson(json, FaceTokenInfo.class);
            uploadBestImage();
        }else if (actionMethod == ApiAction.RISK_SUBMIT_FACE_INFO_NEW.code)
        {
            CommonUtils.log("result:" + json);
            // After a successful face submit the dialog closes and AddMsgNewActivity opens; this
            // activity is not finished.
            dismissLoading();
            Intent intent = new Intent(WorkMsgActivity.this, AddMsgNewActivity.class);
            startActivity(intent);
        }
	}

	@Override
	public void onError(int actionMethod, int errorCode, String json) {
		// Only face-submit and face upload token errors are handled here. Other request errors are ignored.
		if (actionMethod == ApiAction.RISK_FACE_UPTOKEN_NEW.code) {
			dismissLoading();
		} else if (actionMethod == ApiAction.RISK_SUBMIT_FACE_INFO_NEW.code) {
			dismissLoading();
			// A failed face submit leaves the same way as errcode 1: back to MyIdentifyActivity
			// with CLEAR_TOP, then finish.
			Intent intent = new Intent(WorkMsgActivity.this, MyIdentifyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

	//开启活体检测
    private void startLiveness() {
        // LivenessActivity is launched only after the license check succeeds and posts message 1
        // to handler.
        checkLivenessLicense();
    }

	//解析省市数据
	private void parseProvinceData() {
		// Clears the old lists, replaces provinces with the newly parsed list, then builds cities
		// and cityNames in province order, e.g. two provinces with 3 and 1 cities give cityNames
		// sizes [3, 1].
		provinces.clear();
		cities.clear();
		provinceNames.clear();
		cityNames.clear();

		provinces = provinceInfo.getList();
		CommonUtils.log("listsize:"+provinces.size());
		for (int i = 0; i < provinces.size(); i++) {
			provinceNames.add(provinces.get(i).getName());
			cities.add(provinces.get(i).getCities());
		}
		for (int i = 0; i < cities.size(); i++)
		{
			List<String> list = new ArrayList<>();
			for (int j = 0; j < cities.get(i).size(); j++) {
				list.add(cities.get(i).get(j).getName());
			}
			cityNames.add(list);
		}
		CommonUtils.log("citystr:"+cityNames.size());
	}

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there;
     * this lets the worker thread in checkLivenessLicense reach the UI safely. What 1 launches the
     * liveness check and what 2 shows the license failure.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Intent livenessIntent = new Intent(WorkMsgActivity.this,LivenessActivity.class);
                    startActivityForResult(livenessIntent, livenessRequestCode);
                    break;
                case 2:
                    CommonUtils.showToast(WorkMsgActivity.this,"联网授权失败！请检查网络或找服务商");
                    break;
            }
        };
    };

    private void checkLivenessLicense() {
        // Read on the calling thread before the worker starts, and final so the runnable can
        // capture it.
        final String licenseKey = com.megvii.livenesslib.a.a_2.b(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.megvii.b.b checker = new com.megvii.b.b(WorkMsgActivity.this);
                LivenessLicenseManager faceLicenceManager = new LivenessLicenseManager(WorkMsgActivity.this);
                checker.a(faceLicenceManager);
                checker.c(licenseKey);
                // A positive value from faceLicenceManager.a() counts as licensed and sends
                // message 1; anything else sends 2.
                if (faceLicenceManager.a() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }).start();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; a cancelled liveness check does nothing.
		if (resultCode == -1) {// 只处理成功情况
			switch (requestCode) {
				case livenessRequestCode:
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					CommonUtils.log("result:"+result);
					try {
						JSONObject res = new JSONObject(result);
						// The "resultcode" value is compared with string resource ids. Success
						// calls handleLivenessResult and leaves resultId at -1, so no toast is
						// shown. Every other code maps to a failure message, and unknown codes
						// fall back to the generic failure.
						int livenessCode = res.getInt("resultcode");
						int resultId = -1;
						if(livenessCode== R.string.verify_success){
							handleLivenessResult(bundle);
							resultId = -1;
						}else if(livenessCode== R.string.liveness_detection_failed_not_video){
							resultId = R.string.liveness_detection_failed_not_video;
						}else if(livenessCode== R.string.liveness_detection_failed_timeout){
							resultId = R.string.liveness_detection_failed_timeout;
						} else if (livenessCode == R.string.liveness_detection_failed){
							resultId = R.string.liveness_detection_failed;
						} else{
							resultId = R.string.liveness_detection_failed;
						}
						if(resultId>-1){
							// In face-only mode a failure also finishes the activity, since there
							// is no form to stay on.
							if (step == 3)
							{
								CommonUtils.showToast(WorkMsgActivity.this,getString(resultId));
								finish();
							}else {
								CommonUtils.showToast(WorkMsgActivity.this,getString(resultId));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
			}
		}
	}

	//处理活体检测返回的数据
    private void handleLivenessResult(Bundle bundle){
        delta = bundle.getString("delta");
        CommonUtils.log("delta:"+delta);
        // The map is keyed "image_best" and "image_env"; a missing key leaves the matching array
        // as it was before.
        Map<String, byte[]> images = (Map<String, byte[]>) bundle.getSerializable("images");
        if(images.containsKey("image_best")){
            byte[] imagebest = images.get("image_best");
            bestImage = imagebest;
        }

        if(images.containsKey("image_env")){
            byte[] imagebest = images.get("image_env");
            envImage = imagebest;
        }
        // The dialog and the upload chain start only when delta and both images are present;
        // otherwise nothing happens.
        if (!TextUtils.isEmpty(delta) && bestImage!=null && bestImage.length>0
                && envImage!=null && envImage.length>0)
        {
            showLoading();
            requestFaceToken();
        }
    }

    //请求图片上传的tokens
    private void requestFaceToken()
    {
        new ApiClient(this).request(this, ApiAction.RISK_FACE_UPTOKEN_NEW);
    }

    //上传图片1
    private void uploadBestImage()
    {
        // Uses the first token and key pair. On success it stores the returned key and chains to
        // the second upload; on failure it closes the dialog, shows a toast and stops.
        FaceTokenInfo.Uptoken1Bean bean1 = faceToken.getUptoken1();
        UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
        uploadManager.put(bestImage, bean1.getKey(), bean1.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if(info.isOK()){
                            CommonUtils.log("上传成功1"+key);
                            bestImageUrl = key;
                            uploadEnvImage();
                        }else {
                            dismissLoading();
                            CommonUtils.showToast(WorkMsgActivity.this,"图片上传失败，请重试");
                        }
                    }
                }, null);
    }

    //上传图片2
    private void uploadEnvImage()
    {

        // Uses the second token and key pair; success is the only path to submitFaceImages.
        FaceTokenInfo.Uptoken2Bean bean2 = faceToken.getUptoken2();
        UploadManager uploadManager = new UploadManager(ApiConfig.uploadConfiguration(appContext));
        uploadManager.put(envImage, bean2.getKey(), bean2.getUptoken(),
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        if(info.isOK()){
                            CommonUtils.log("上传成功2"+key);
                            envImageUrl = key;
                            submitFaceImages();
                        }else {
                            dismissLoading();
                            CommonUtils.showToast(WorkMsgActivity.this,"图片上传失败，请重试");
                        }
                    }
                }, null);
    }

    //提交到服务器识别
    private void submitFaceImages()
    {
        if (!TextUtils.isEmpty(bestImageUrl)&&!TextUtils.isEmpty(envImageUrl))
        {
            TreeMap<String ,Object> map = new TreeMap<>();
            // The two keys are sent as one comma-joined value, e.g. "k1,k2", along with the delta
            // from the liveness result.
            map.put("imgUrl",bestImageUrl+","+envImageUrl);
            map.put("delta",delta);
            new ApiClient(appContext).requestWithParams(this,ApiAction.RISK_SUBMIT_FACE_INFO_NEW,map);
        }
    }


    private void showLoading() {
        // A new dialog is created each time and the field keeps only the latest one;
        // dismissLoading does nothing if none was ever created.
        waitDialog = new LoadingDialog(this, false);
        waitDialog.setMessage("正在提交");
        waitDialog.show();
    }

    private void dismissLoading() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

}
