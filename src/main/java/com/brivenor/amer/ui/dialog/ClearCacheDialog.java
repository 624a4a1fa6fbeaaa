/*
 * A dialog with a title, a body text and two buttons, all labelled from the constructor's strings.
 * The texts are stored first and applied in onCreate. The left and right buttons forward to
 * onLeftClick and onRightClick of the ClearCacheListener, which is looked up at click time.
 * Neither button dismisses the dialog, so the listener must do that when it is needed.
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

public class ClearCacheDialog extends Dialog {
    private Context context;
    private String title;
    private String leftText;
    private String rightText;
    private String contentText;
    ClearCacheListener listener;

    public void setListener(ClearCacheListener listener) {
        this.listener = listener;
    }

    public ClearCacheDialog(Context context, String title, String contentText, String leftText, String rightText) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        this.title = title;
        this.leftText = leftText;
        this.rightText = rightText;
        this.contentText = contentText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Runs once, on first creation: it sets the content, fills the four texts, wires the buttons
     * and sizes the window.
     */
    private void initViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog__clear_cache_layout, null);
        // The lookups below search the inflated view itself rather than the dialog, so they find
        // their widgets whatever the order relative to setContentView.
        setContentView(view);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        Button leftButton = (Button)view.findViewById(R.id.bt_left);
        Button rightButton = (Button)view.findViewById(R.id.bt_right);
        TextView contentView = (TextView)view.findViewById(R.id.tv_content);
        titleText.setText(title);
        leftButton.setText(leftText);
        rightButton.setText(rightText);
        contentView.setText(contentText);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null)
                    listener.onRightClick();
            }
        });
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 720-pixel-wide screen gives 576 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);

    }

    //点击按钮时的监听，此处为2个按钮
    public interface ClearCacheListener {
        /**
         * Called for the left and right buttons respectively; the dialog stays open after either
         * one.
         */
        public void onLeftClick();
        public void onRightClick();
    }
}
