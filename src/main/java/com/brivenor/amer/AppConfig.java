/*
 * Holds one process-wide settings object built on the application context and backed by a private
 * SharedPreferences file named after the package. Login data, flags and service contacts are
 * written with commit and read back with empty or false defaults. Version code, channel, cache
 * directory and screen size are computed once and kept in fields. loadServiceInfo sends a request
 * with this object as callback, and onSuccess stores the service phone and QQ. Both onSuccess and
 * setCookie tell registered Observers through a Notify that carries a name and a value.
 */
package com.brivenor.amer;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiClient.ApiCallback;
import com.brivenor.amer.common.entity.Notify;

import java.io.File;
import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序配置类：用于保存用户相关信息及设置
 */
@SuppressLint("SdCardPath") @TargetApi(Build.VERSION_CODES.KITKAT)
public class AppConfig extends Observable implements ApiCallback {

	/**
	 * volatile makes the double-checked locking in getInstance work, so another thread never sees
	 * a half-built instance.
	 */
	private volatile static AppConfig instance;

	private Context mContext;

	private SharedPreferences preferences;

	private String cookie;
	private File cacheDir;
    private int screenWidth;
    private int screenHeight;
	private int versionCode;
	private String channel;

	private AppConfig(Context context) {
		this.mContext = context;
	}

	public static AppConfig getInstance(Context context) {
		if (null == instance) {
			synchronized (AppConfig.class) {
				if (null == instance) {
					// Only the application context is kept, so the singleton holds no Activity;
					// the context passed by later callers is ignored.
					instance = new AppConfig(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public SharedPreferences getPreferences() {
		if (null == preferences) {
			// Opened lazily on first use and then reused by every getter and setter in this class.
			preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public int getVersionCode() {
		// Zero means "not read yet", so a failed lookup leaves 0 and the next call tries again.
		if (versionCode == 0) {
			try {
				PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				versionCode = pi.versionCode;
			} catch (Exception e) {
				versionCode = 0;
			}
		}
		return versionCode;
	}
	public String getChannel(){
		if (TextUtils.isEmpty(channel)){
			try {
				ApplicationInfo info = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
				// A missing UMENG_CHANNEL entry yields "OpenQQ". When the package is not found,
				// "NameNotFound" is returned but not cached, so channel stays empty and later
				// calls retry.
				channel = info.metaData.getString("UMENG_CHANNEL", "OpenQQ");
			}catch(PackageManager.NameNotFoundException e){
				return "NameNotFound";
			}
		}
		return channel;
	}
	public void setCookie(String cookie) {
		this.cookie = cookie;
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("cookie", cookie);
		// Saving a cookie also turns autoLogin off in the same commit, and observers then receive
		// Notify("cookie", cookie).
		editor.putBoolean("autoLogin", false);
		editor.commit();
		postNotification("cookie", cookie);
	}

	public String getCookie() {
		// An empty in-memory value falls back to the stored one; after logout both are empty, so
		// "" is returned.
		if (TextUtils.isEmpty(cookie))
			cookie = getPreferences().getString("cookie", "");
		return cookie;
	}

	public void setUserId(String id) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("userID", id);
		editor.commit();
	}

	public String getUserId() {
		return getPreferences().getString("userID", "");
	}

	public void setNickname(String nickname) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("nicname", nickname);
		editor.commit();
	}

	public String getNickname() {
		return getPreferences().getString("nicname", "");
	}

	public void setCellPhone(String cellPhone) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putString("cellphone", cellPhone);
		editor.commit();
	}

	public String getCellPhone() {
		return getPreferences().getString("cellphone", "");
	}

	/** Forgets the logged-in user: cookie, id, phone and nickname. */
	public void logout() {
		// The field is cleared as well, because getCookie would otherwise keep returning the old
		// in-memory value; observers are not notified here.
		cookie = "";
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.remove("cookie");
		editor.remove("userID");
		editor.remove("cellphone");
		editor.remove("nicname");
		editor.commit();
	}

	/** Identification was started from the cash screen; ID-card submission then marks the tip pending. */
	public void onStartIdentify() {
		// Set by onStartIdentify, cleared by abandonAuth, and defaults to false when never
		// written.
		getPreferences().edit().putBoolean("auth_pending", true).commit();
	}

	public void abandonAuth() {
		getPreferences().edit().putBoolean("auth_pending", false).commit();
	}

	public boolean isAuthPending() {
		return getPreferences().getBoolean("auth_pending", false);
	}

	public boolean isFirstLaunch() {
		// Reads true until setFirstLaunch(false) has been committed.
		return getPreferences().getBoolean("isFirstLaunch", true);
	}

	public void setCheckPingan(boolean check) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("check_pingan", check);
		editor.commit();
	}

	public boolean isCheckPingan() {
		return getPreferences().getBoolean("check_pingan", false);
	}

	public void setUpPinganMsg(boolean is) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("is_up_pingan_msg", is);
		editor.commit();
	}

	public boolean isUpPinganMsg() {
		return getPreferences().getBoolean("is_up_pingan_msg", false);
	}

	public void setFirstLaunch(boolean first) {
		SharedPreferences.Editor editor = getPreferences().edit();
		editor.putBoolean("isFirstLaunch", first);
		editor.commit();
	}

	public String getServiceTel() {
		// Stays empty until a SERVICE_INFO request succeeds in onSuccess.
		return getPreferences().getString("mServiceTel", "");
	}

	public File getCacheDir() {
		// Recomputed when the directory was deleted. External storage is chosen when it is mounted
		// or not removable, otherwise internal storage; a null result is retried on the next call.
		if (cacheDir == null || !cacheDir.exists()) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
				cacheDir = mContext.getExternalCacheDir();
			} else {
				cacheDir = mContext.getCacheDir();
			}
		}
		return cacheDir;
	}

    public int getScreenWidth() {
        // Zero marks "not measured"; the first measured width is then kept for the life of the
        // process.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm
            );
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

    public int getScreenHeight() {
        if (screenHeight == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm
            );
            screenHeight = dm.heightPixels;
        }
        return screenHeight;
    }
	public void loadServiceInfo(){
		ApiClient client = new ApiClient(mContext);
		// The answer comes back through onSuccess or onError, identified by the action code.
		client.request(this, ApiAction.SERVICE_INFO);
	}
	@Override
	public void onSuccess(int code,String response){
		try {
			// Responses for other actions are ignored.
			if (code == ApiAction.SERVICE_INFO.code) {
				JSONObject info = new JSONObject(response);
				SharedPreferences.Editor editor = getPreferences().edit();
				// getString throws JSONException when a key is absent, so nothing is committed and
				// no notification is posted.
				editor.putString("mServiceTel", info.getString("serviceTel"));
				editor.putString("mServiceQQ", info.getString("serviceQQ"));
				editor.commit();
				postNotification("serviceInfo", "");
			}
		}catch (JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * Failures are ignored, which leaves any previously stored service info in place.
	 */
	@Override
	public void onError(int code,int errCode,String message){

	}
	private void postNotification(String name,Object value){
		// Observable only notifies after setChanged, so removing this line would silence every
		// post method.
		setChanged();
		notifyObservers(new Notify(name,value));
	}
	public void postGotoLogin(){
		// Listeners tell these events apart by name; the numbers are just the payload values.
		postNotification("goto_login", 0);
	}

	public void postGoToPurse(){
		postNotification("go_to_purse", 1);
	}
	public void postGoToMall(){
		postNotification("go_to_mall", 1);
	}
	public void postCloseLogin() {
		postNotification("go_close_login", 1);
	}

	public void postRefreshCashActivity(){
		postNotification("refresh_cash_activity",2);
	}

}
