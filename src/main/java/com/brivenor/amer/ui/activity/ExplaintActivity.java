/*
 * Shows an explanation screen that closes when either the mask view or the confirm button is
 * tapped.
 */
package com.brivenor.amer.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.brivenor.amer.R;

public class ExplaintActivity extends Activity implements View.OnClickListener {

    private View maskView;
    private Button sureButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explaint);
        maskView = findViewById(R.id.view);
        sureButton = (Button) findViewById(R.id.bt_sure);

        maskView.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both branches finish the same way, with no enter animation and activity_close as the
            // exit.
            case R.id.view:
                finish();
                overridePendingTransition(0,R.anim.activity_close);
                break;
            case R.id.bt_sure:
                finish();
                overridePendingTransition(0,R.anim.activity_close);
                break;
        }
    }
}
