/*
 * Activity that offers an app update: it shows the description, marks forced updates and, on
 * confirm, downloads the APK on a background thread into the cache directory. The thread reports
 * progress to updateHandler as a percent in arg1. The percent is capped at 99 while bytes arrive
 * and is sent as 100 only once the file is fully written or already present. At 100 the handler
 * installs only if the archive is signed like the running app, then exits the app; otherwise it
 * deletes the file. finish() clears the shared downloading flag, which stops the loop, and drops
 * pending messages.
 */
package com.brivenor.amer.ui.dialog;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.Update;
import com.brivenor.amer.common.util.CommonUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * 更新apk
 */
public class UpdateDialog extends BaseActivity implements View.OnClickListener {
    private Update updateInfo;
    private String apkPath;
    private boolean downloading;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive once the activity is finishing are ignored.
            if (isFinishing()) {
                return;
            }

            int percent = msg.arg1;

            // A 100 with no file on disk falls to the else branch and only fills the progress bar.
            if (percent >= 100 && new File(apkPath).exists()) {
                if (isSignedLikeInstalledApp(apkPath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
                    startActivity(intent);
                    app.exitApp();
                } else {
                    // Deleting matters: otherwise the next attempt would find the file and skip
                    // the download.
                    new File(apkPath).delete();
                    // Cleared so the confirm button can start a new download.
                    downloading = false;
                    CommonUtils.showToast(appContext, "安装包校验失败，请重新下载");
                }
            } else {
                ProgressBar progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
                progressBar.setProgress(percent);
            }
        }
    };

    /**
     * True only when the archive parses, has at least one signature and has this app's package
     * name, and its signature array equals the installed one element by element in order. A
     * partial or corrupt file fails at the first check.
     */
    private boolean isSignedLikeInstalledApp(String path) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        app.addActivity(this);
        setContentView(R.layout.dialog_update);

        // The caller must pass an Update under "intentData"; initViews, onClick and onKeyDown all
        // dereference it.
        updateInfo = (Update) getIntent().getSerializableExtra("intentData");
        initViews();
    }

    private void initViews() {
        // Dialog width is four fifths of the screen, e.g. 864 px on a screen 1080 px wide.
        mHolder.itemView.getLayoutParams().width = mSession.getScreenWidth() * 4 / 5;

        mHolder.setText(R.id.update_description, updateInfo.getDescription());

        // Only the value 1 means forced. Any other value leaves the notice hidden and lets cancel
        // simply close the dialog.
        if (updateInfo.getIsForceUpdate() == 1) {
            mHolder.getView(R.id.update_must).setVisibility(View.VISIBLE);
        }

        mHolder.getView(R.id.dialog_makesure).setOnClickListener(this);
        mHolder.getView(R.id.dialog_makecancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps that CommonUtils.isFastClick flags are dropped.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.dialog_makecancel:
                if (updateInfo.getIsForceUpdate() == 1) {
                    app.exitApp();
                } else {
                    finish();
                }
                break;
            case R.id.dialog_makesure:
                // Keeps a second thread from writing the same file.
                if (downloading) {
                    CommonUtils.showToast(appContext, "下载中，请稍后...");
                } else {
                    // Set before the thread starts so the loop's check sees true from its first
                    // chunk.
                    downloading = true;
                    findViewById(R.id.update_progressbar).setVisibility(View.VISIBLE);
                    new DownloadThread(updateInfo.getDownloadUrl()).start();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For a forced update any key exits the app; the key is still passed on to the default
        // handling.
        if (updateInfo.getIsForceUpdate() == 1) {
            app.exitApp();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Clearing the flag makes a running download break after its current chunk and skip the
        // 100 message. Removing queued messages keeps a progress or install step from running
        // after close.
        downloading = false;
        updateHandler.removeCallbacksAndMessages(null);
        super.finish();
    }

    private class DownloadThread extends Thread {
        private String url;

        public DownloadThread(String url) {
            this.url = url;
            // apkPath is set here on the main thread before start(), so the thread and the handler
            // both see it; version code 12 gives "<cacheDir>/Amer_13.apk".
            int versionCode = mSession.getVersionCode();
            apkPath = mSession.getCacheDir() + "/Amer_" + (versionCode + 1) + ".apk";
        }

        @Override
        public void run() {
            File file = new File(apkPath);
            // An existing file is reused without downloading and goes straight to verification. A
            // file left by a cancelled download fails the signature check and is deleted.
            if (file.exists()) {
                Message msg = new Message();
                msg.arg1 = 100;
                updateHandler.sendMessage(msg);
            } else {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    URL url1 = new URL(url);
                    conn = (HttpURLConnection) url1.openConnection();
                    conn.setConnectTimeout(12 * 1000);
                    conn.setReadTimeout(15 * 1000);
                    conn.setDoInput(true);
                    conn.connect();
                    // getContentLength gives -1 when the server sends no length, and then no
                    // progress messages are sent until the end.
                    long total = conn.getContentLength();
                    is = conn.getInputStream();
                    fos = new FileOutputStream(file);
                    byte[] buffer = new byte[2 * 1024];
                    int length;
                    long downloadSize = 0l;
                    while ((length = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, length);
                        downloadSize += length;
                        if (total > 0) {
                            Message msg = new Message();
                            // total / 100 is the number of bytes per percent: for 5,000,000 bytes
                            // it is 50,000, so 1,250,000 downloaded gives 25. The cap of 99
                            // reserves 100 for the message sent after the streams are closed.
                            msg.arg1 = (int) Math.min(99, downloadSize / (total / 100));
                            updateHandler.sendMessage(msg);
                        }
                        if (!downloading) {
                            break;
                        }
                    }
                    // Streams are closed before 100 is sent so verification and install read a
                    // complete file; closing them again in finally does no harm.
                    is.close();
                    fos.close();
                    conn.disconnect();
                    // Skipped when finish() cleared the flag during the download.
                    if (downloading) {
                        Message done = new Message();
                        done.arg1 = 100;
                        updateHandler.sendMessage(done);
                    }
                } catch (MalformedURLException e) {
                    // Each failure clears the flag so confirm can be tried again; bytes already
                    // written stay in the file.
                    e.printStackTrace();
                    downloading = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    downloading = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    downloading = false;
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        }
    }
}
