/*
 * A two-button dialog with a body text and a dismiss area, built in the constructor so its setters
 * work before show. Callers set the button and body texts through setLeftText, setRightText and
 * setContentText, which write straight to the views, and can restyle the buttons through the
 * getters. Button taps go to the AuthActionListener without closing the dialog. Since touches
 * outside are ignored, the dismiss area is the dialog's own way to close.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;

public class CustomAuthDialog extends Dialog {
    private Context context;
    private String leftText;
    private String rightText;
    private String contentText;
    private Button leftButton,rightButton;
    private TextView contentView;
    private LinearLayout dismissLayout;
    AuthActionListener listener;

    public void setListener(AuthActionListener listener) {
        this.listener = listener;
    }

    public CustomAuthDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        // initView runs here rather than in onCreate, so the button and text fields are non-null
        // as soon as the constructor returns and the setters can be used at once.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing; all view setup has already happened in the constructor.
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_auth, null);
        setContentView(view);
        leftButton = (Button)view.findViewById(R.id.bt_left);
        rightButton = (Button)view.findViewById(R.id.bt_right);
        contentView = (TextView)view.findViewById(R.id.tv_content);
        dismissLayout = (LinearLayout)view.findViewById(R.id.ll_dismiss);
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
        // Closes the dialog directly, without notifying the listener.
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Outside touches do not close the dialog; the back key still cancels it, because
        // cancelable is left at its default.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 1080-pixel-wide screen gives 918 pixels.
        lp.width = (int) (d.widthPixels * 0.85); // 宽度为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    public void setLeftText(String leftText) {
        // Takes effect immediately, because the button already exists from the constructor.
        this.leftText = leftText;
        leftButton.setText(leftText);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        rightButton.setText(rightText);
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
        contentView.setText(contentText);
    }

    public Button getLeftButton() {
        return leftButton;
    }

    public Button getRightButton() {
        return rightButton;
    }

    //点击按钮时的监听，此处为2个按钮
    public interface AuthActionListener {
        public void onLeftClick();
        public void onRightClick();
    }

}
