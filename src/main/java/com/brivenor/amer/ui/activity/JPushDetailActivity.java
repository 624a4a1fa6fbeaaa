/*
 * Displays a push notification's title and text, passed as the "jTitle" and "jContent" intent
 * extras, with a confirm button that closes the screen. finish() is overridden so that, when the
 * launch intent lacks a true "isRunning" extra, MainActivity is first started with CLEAR_TOP and
 * NEW_TASK.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

public class JPushDetailActivity extends BaseActivity implements View.OnClickListener {

    private Intent launchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_jpush_detail);
        launchIntent = getIntent();
        showTitle();
        showContent();
    }



    private void showTitle() {
        if (launchIntent.hasExtra("jTitle")) {
            String jTitle = launchIntent.getStringExtra("jTitle");
            // An empty title falls back to the default notice title. Without the extra, the
            // layout's own title stays.
            mHolder.setText(R.id.topbar_name, TextUtils.isEmpty(jTitle) ? "通知详情" : jTitle);
        }
        // 隐藏返回按钮
        findViewById(R.id.topbar_back).setVisibility(View.INVISIBLE);
    }

    private void showContent() {
        if (launchIntent.hasExtra("jContent")) {
            String jContent = launchIntent.getStringExtra("jContent");
            mHolder.setText(R.id.jpush_content,TextUtils.isEmpty(jContent) ? "" : jContent);
        }
        findViewById(R.id.jpush_btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        this.finish();
    }
    @Override
    public void finish() {
        // Because finish() itself is overridden, the confirm button and every other call to
        // finish() both get this MainActivity launch.
        if (!launchIntent.getBooleanExtra("isRunning", false)) {
            Intent intent = new Intent(JPushDetailActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        super.finish();
    }
}
