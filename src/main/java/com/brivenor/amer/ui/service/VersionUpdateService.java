/*
 * Each start sends one VERSION_INFO request. If the reply's versionCode is greater than
 * appHelper.getVersionCode(), it opens UpdateDialog as a new-task activity carrying an Update
 * built from the reply. The service stops itself after a success or an error, and START_NOT_STICKY
 * keeps it from being restarted if it is killed.
 */
package com.brivenor.amer.ui.service;

import android.content.Intent;

import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseService;
import com.brivenor.amer.common.entity.Update;
import com.brivenor.amer.ui.dialog.UpdateDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the backend for the latest version ({versionCode, description, downLoadUrl,
 * isForceUpdate}) and shows UpdateDialog when it is newer than this app; then stops.
 */
public class VersionUpdateService extends BaseService implements ApiClient.ApiCallback {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new ApiClient(context).request(this, ApiAction.VERSION_INFO);
        return START_NOT_STICKY;
    }

    @Override
    public void onSuccess(int action, String body) {
        try {
            JSONObject version = new JSONObject(body);
            // getInt throws JSONException when versionCode is missing or is not a number. In that
            // case no dialog appears and only a stack trace is printed.
            if (version.getInt("versionCode") > appHelper.getVersionCode()) {
                Intent intent = new Intent(context, UpdateDialog.class);
                intent.putExtra("intentData", new Update(version));
                // Needed because a Service context has no task for the activity to join.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a parse failure, so every successful reply ends the service.
        stopSelf();
    }

    @Override
    public void onError(int action, int errType, String msg) {
        stopSelf();
    }
}
