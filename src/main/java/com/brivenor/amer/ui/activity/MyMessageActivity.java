package com.brivenor.amer.ui.activity;

import android.os.Bundle;

import com.brivenor.amer.R;
import com.brivenor.amer.common.base.BaseActivity;

/**
 * Only sets the message layout and holds no state.
 */
public class MyMessageActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message);
    }
}
