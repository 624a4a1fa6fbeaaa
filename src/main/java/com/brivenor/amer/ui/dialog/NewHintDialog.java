/*
 * A two-button hint dialog with a body text and a dismiss area, built in the constructor so the
 * setters and getters work before show. The body can be set as plain text or parsed as HTML, and
 * the body view and the left button are exposed for further changes. Button taps go to the
 * NewHintListener without closing the dialog. Only the dismiss area closes it directly, since
 * touches outside are ignored.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;

public class NewHintDialog extends Dialog {
    private Context context;
    private String leftText;
    private String rightText;
    private String contentText;
    private Button leftButton, rightButton;
    private TextView contentView;
    private LinearLayout dismissLayout;
    NewHintListener listener;

    public void setListener(NewHintListener listener) {
        this.listener = listener;
    }

    public NewHintDialog(Context context) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        // Building the views here rather than in onCreate makes the fields usable right after
        // construction.
        initView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_new_hint_layout, null);
        setContentView(view);
        leftButton = (Button) view.findViewById(R.id.bt_left);
        rightButton = (Button) view.findViewById(R.id.bt_right);
        contentView = (TextView) view.findViewById(R.id.tv_content);
        dismissLayout = (LinearLayout) view.findViewById(R.id.ll_dismiss);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onLeftClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onRightClick();
            }
        });
        // Dismisses without telling the listener, so the listener sees no event for this way of
        // closing.
        dismissLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Outside touches are ignored; the back key still cancels, because cancelable keeps its
        // default.
        setCanceledOnTouchOutside(false);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 720-pixel-wide screen gives 612 pixels.
        lp.width = (int) (d.widthPixels * 0.85); // 宽度为屏幕的0.85
        dialogWindow.setAttributes(lp);
    }

    public void setLeftText(String leftText) {
        this.leftText = leftText;
        leftButton.setText(leftText);
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
        rightButton.setText(rightText);
    }

    /**
     * Shows the string as plain text, so any markup appears literally; use setContentHtml to
     * render it.
     */
    public void setContentText(String contentText) {
        this.contentText = contentText;
        contentView.setText(contentText);
    }

    /**
     * Html.fromHtml renders tags such as <b>. Plain newlines in the string do not become line
     * breaks; they need <br>.
     */
    public void setContentHtml(String contentText) {
        this.contentText = contentText;
        contentView.setText(Html.fromHtml(contentText));
    }

    public Button getLeftButton() {
        return leftButton;
    }

    /**
     * Gives callers the body TextView for changes beyond its text.
     */
    public TextView getContentView() {
        return contentView;
    }

    //点击按钮时的监听，此处为2个按钮
    public interface NewHintListener {
        public void onLeftClick();

        public void onRightClick();
    }

}
