/*
 * A dialog with a title and two buttons whose labels come from the constructor, shown at 80
 * percent of the screen width. The views are built in onCreate from the stored strings. The left
 * button calls onCancel and the right button calls onConfirm on the TwoButtonListener, which is
 * looked up at click time. Neither button dismisses the dialog.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.brivenor.amer.R;

public class TwoButtonDialog extends Dialog {
    private Context context;
    private String title;
    private String leftText;
    private String rightText;
    TwoButtonListener listener;

    public void setListener(TwoButtonListener listener) {
        this.listener = listener;
    }

    public TwoButtonDialog(Context context, String title, String leftText, String rightText) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The constructor only stores the texts; the views are built here, once, on first
        // creation.
        initViews();
    }

    private void initViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialot_layout, null);
        setContentView(view);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        Button leftButton = (Button)view.findViewById(R.id.bt_left);
        Button rightButton = (Button)view.findViewById(R.id.bt_right);
        titleText.setText(title);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        // Left maps to onCancel and right maps to onConfirm, whatever labels the caller passes.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onCancel();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onConfirm();
            }
        });
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 1080-pixel-wide screen gives 864 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);

    }

    //点击按钮时的监听，此处为2个按钮
    public interface TwoButtonListener {
        public void onCancel();
        public void onConfirm();
    }
}
