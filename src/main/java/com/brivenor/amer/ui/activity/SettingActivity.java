/*
 * Shows the app cache size and clears the cache after confirmation in ClearCacheDialog. Opens the
 * feedback and privacy pages through app.openWebPage, and logs out by clearing the stored cookie,
 * nickname and session. getDirSize totals the cache directory recursively, and formatSize turns
 * the byte count into a two-decimal B, K, M or G string. Both run at start and again after
 * clearing.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.dialog.ClearCacheDialog;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 设置
 */

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_setting);
        initTitle();
        initViews();
    }

    private void initTitle() {
        ((TextView) findViewById(R.id.topbar_name)).setText("设置");
    }

    private void initViews() {
        findViewById(R.id.setting_clean_cash).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
        findViewById(R.id.rl_private).setOnClickListener(this);
        cacheSizeText = (TextView) findViewById(R.id.setting_cash_size);
        // File.listFiles returns null for an unreadable directory, which makes getDirSize throw;
        // the catch leaves the size text unchanged.
        try {
            cacheSizeText.setText(formatSize(getDirSize(getCacheDir())));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        // Taps flagged by CommonUtils.isFastClick are dropped, so a double tap cannot open two
        // dialogs or log out twice.
        if (CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.setting_clean_cash:
                ClearCacheDialog clearCacheDialog = new ClearCacheDialog(this, "提示", "确定要清除缓存吗？", "取消", "确定");
                clearCacheDialog.show();
                clearCacheDialog.setListener(new ClearCacheDialog.ClearCacheListener() {
                    @Override
                    public void onLeftClick() {
                        clearCacheDialog.dismiss();
                    }

                    @Override
                    public void onRightClick() {
                        // The size is measured again after clearing, so the label shows what
                        // actually remains.
                        CommonUtils.clearDir(getCacheDir());
                        try {
                            cacheSizeText.setText(formatSize(getDirSize(getCacheDir())));
                            CommonUtils.showToast(appContext, "清除成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        clearCacheDialog.dismiss();
                    }
                });
                break;
            case R.id.setting_feedback:
                //意见反馈
                app.openWebPage(this, "feedbackFTL?cookie=" + mSession.getCookie(), "反馈与建议");
                break;
            case R.id.setting_logout:
                //清除token、userName、session
                mSession.setCookie("");
                mSession.setNickname("");
                CommonUtils.clearSession(mSession.getUserId());
                mSession.logout();
                finish();
                break;
            case R.id.rl_private:
                //隐私政策
                app.openWebPage(this, "privacyPolicy", "隐私政策");
                break;
        }
    }

    /**
     * Units step by 1024. Example: 1536 bytes is below 1048576, so 1536/1024 = 1.5 formats as
     * 1.50K, and 512 bytes gives 512.00B. The #.00 pattern has no required integer digit, so only
     * a size of 0 produces .00B, which the final check replaces with 0.00B.
     */
    private String formatSize(long size) {
        // 保留两位小数
        DecimalFormat format = new DecimalFormat("#.00");
        String fileSizeString;
        if (size < 1024) {
            fileSizeString = format.format((double) size) + "B";
        } else if (size < 1048576) {
            fileSizeString = format.format((double) size / 1024) + "K";
        } else if (size < 1073741824) {
            fileSizeString = format.format((double) size / 1048576) + "M";
        } else {
            fileSizeString = format.format((double) size / 1073741824) + "G";
        }

        // 处理大小为0的小数部分
        if (fileSizeString.startsWith("."))
            return "0.00B";
        return fileSizeString;
    }

    /**
     * Adds file lengths and recurses into subdirectories, while directory entries themselves add
     * nothing; it throws if listFiles returns null at any level.
     */
    private long getDirSize(File dir) throws Exception {
        long size = 0;
        File[] fList = dir.listFiles();
        for (File f : fList) {
            if (f.isDirectory())
                size = size + getDirSize(f);
            else
                size = size + f.length();
        }

        return size;
    }
}
