/*
 * A dialog with a title view, an HTML body, two buttons and a close icon, built in the constructor
 * so the setters work before show. Each button has its own single-method listener, set separately,
 * and neither button closes the dialog. The close icon dismisses it unless a caller replaces that
 * handler through getDismissIcon. No title text is set here; callers set it through getTitleView.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;

public class OneMoneyGoDialog extends Dialog {
    private Context context;
    private Button rightButton,leftButton;
    private TextView contentView, titleView;
    private ImageView dismissIcon;
    private RightActionListener rightListener;
    private LeftActionListener leftListener;
    private String contentText;
    private String rightText,leftText;

    public OneMoneyGoDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        initViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Adds nothing; the views already exist from the constructor.
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_one_money_go, null);
        setContentView(view);
        dismissIcon = (ImageView)view.findViewById(R.id.iv_dismiss);
        contentView = (TextView)view.findViewById(R.id.tv_content);
        titleView = (TextView)view.findViewById(R.id.tv_title);
        rightButton = (Button)view.findViewById(R.id.bt_right);
        leftButton = (Button)view.findViewById(R.id.bt_left);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button checks only its own listener, so one button can be left with no
                // action while the other has one.
                if(leftListener != null)
                    leftListener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(rightListener != null)
                    rightListener.onRightClick();
            }
        });
        // This click handler is the one that closes the dialog. A caller that sets a new
        // OnClickListener on the icon replaces it, since a view holds one click listener.
        dismissIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 1080-pixel-wide screen gives 864 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        rightButton.setText(rightText);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        leftButton.setText(leftText);
    }

    public void setRightListener(RightActionListener rightListener) {
        this.rightListener = rightListener;
    }

    public void setLeftListener(LeftActionListener leftListener) {
        this.leftListener = leftListener;
    }

    /**
     * Parsed as HTML, so tags are rendered, and plain newlines are not kept as line breaks.
     */
    public void setContentHtml(String contentText) {
        this.contentText = contentText;
        contentView.setText(Html.fromHtml(contentText));
    }
    public ImageView getDismissIcon() {
        return dismissIcon;
    }

    public TextView getTitleView() {
        return titleView;
    }

    //点击按钮时的监听，此处为2个按钮
    public interface RightActionListener {
        public void onRightClick();
    }

    public interface LeftActionListener {
        public void onLeftClick();
    }


}
