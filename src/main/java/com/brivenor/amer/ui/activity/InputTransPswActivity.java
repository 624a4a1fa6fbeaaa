/*
 * Collects a transaction password in a grid input and returns it to the calling screen as the
 * "psw" extra with RESULT_OK once every cell is filled. Tapping the back icon or the view with id
 * view closes the screen without a result. Each resume schedules a one-shot task that opens the
 * soft keyboard.
 */
package com.brivenor.amer.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jungly.gridpasswordview.GridPasswordView;
import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class InputTransPswActivity extends BaseActivity implements View.OnClickListener {
    private GridPasswordView pswView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.input_trans_psw_activity);
        initViews();
    }

    private void initViews() {
        pswView = (GridPasswordView) findViewById(R.id.pswView);
        mHolder.getView(R.id.bt_complete).setOnClickListener(this);
        mHolder.getView(R.id.view).setOnClickListener(this);
        mHolder.getView(R.id.iv_back).setOnClickListener(this);
        pswView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String psw) {
                Intent intent = new Intent();
                intent.putExtra("psw", psw);
                setResult(RESULT_OK, intent);
                hindInput();
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases close without setting a result, so a caller that used
            // startActivityForResult gets RESULT_CANCELED.
            case R.id.view:
            case R.id.iv_back:
                hindInput();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Show the soft keyboard shortly after the screen appears
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                // Cancelling inside run ends the Timer's thread after this single run, so each
                // resume creates and discards its own timer.
                timer.cancel();
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // This runs on the Timer thread, 100 ms after each resume. showSoftInput opens
                // the keyboard for the focused view and leaves it open if already shown.
                View focus = getCurrentFocus();
                if (focus != null) {
                    inputManager.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 100);
    }
}
