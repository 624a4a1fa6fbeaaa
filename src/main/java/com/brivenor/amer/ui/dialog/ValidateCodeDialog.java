/*
 * A code-entry dialog with an input box, a delete icon, a get-code text, a confirm button, a close
 * icon, a title, body text and an error view. The views are built in the constructor with the
 * caller's theme, so callers can reach them at once through the public fields or the getters.
 * Every click goes to onClick, which uses the view id to pick one of four single-method listeners.
 * None of those paths changes the input or dismisses the dialog, which leaves both to the
 * listeners. The window asks for the soft keyboard when shown and ignores outside touches.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;

public class ValidateCodeDialog extends Dialog implements View.OnClickListener {
    public Context context;
    private ConfirmCodeListener confirmListener;
    private GetCodeListener getCodeListener;
    private DeleteCodeListener deleteListener;
    private DismissListener dismissListener;
    /**
     * Supplies the screen width that initViews uses to size the window.
     */
    private AppConfig screenHelper;
    public EditText codeInput;
    public ImageView dismissIcon;
    public TextView contentText;
    public TextView getCodeText;
    public Button confirmButton;
    public ImageView deleteIcon;
    public TextView titleText;
    public View errorView;

    public ValidateCodeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        // Assigned before initViews, which reads it for the window width.
        screenHelper = AppConfig.getInstance(context);
        initViews();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_validate_code_layout, null);
        codeInput = (EditText) view.findViewById(R.id.et_code);
        dismissIcon = (ImageView) view.findViewById(R.id.iv_dismiss);
        contentText = (TextView) view.findViewById(R.id.tv_content);
        getCodeText = (TextView) view.findViewById(R.id.tv_get_code);
        confirmButton = (Button) view.findViewById(R.id.bt_right);
        deleteIcon = (ImageView) view.findViewById(R.id.iv_delete);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        errorView = view.findViewById(R.id.tv_error);

        // All four views share this dialog as their click listener, so onClick tells them apart by
        // id.
        dismissIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);

        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Truncated to an int; a 1080-pixel-wide screen gives 972 pixels.
        lp.width = (int) (screenHelper.getScreenWidth() * 0.9); // 宽度为屏幕的0.9
        dialogWindow.setAttributes(lp);
        // Clearing these two flags lets the dialog window take focus and work with the input
        // method, so the keyboard can open for codeInput.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        // 弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        setCanceledOnTouchOutside(false);//点击外部不消失
        // The content is set on the window after sizing, using the view inflated above.
        ValidateCodeDialog.this.getWindow().setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Each case calls only its own listener and skips it when it is null; clicks from any
        // other view do nothing.
        switch (v.getId()) {
            case R.id.bt_right:
                if(confirmListener != null)
                    confirmListener.onConfirm();
                break;
            // The close icon only notifies the DismissListener; the dialog stays open unless that
            // listener dismisses it.
            case R.id.iv_dismiss:
                if(dismissListener != null)
                    dismissListener.onDismiss();
                break;
            // Only notifies the listener; clearing codeInput is up to the listener.
            case R.id.iv_delete:
                if(deleteListener != null)
                    deleteListener.onDelete();
                break;
            case R.id.tv_get_code:
                // Only notifies; any countdown or disabling of the get-code text is left to the
                // caller.
                if(getCodeListener != null)
                    getCodeListener.onGetCode();
                break;
        }
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    public TextView getContentText() {
        return contentText;
    }

    public TextView getGetCodeText() {
        return getCodeText;
    }

    /**
     * Hidden by default; the caller shows it on a wrong code.
     */
    public View getErrorView() {
        return errorView;
    }

    public ImageView getDeleteIcon() {
        return deleteIcon;
    }

    public void setConfirmListener(ConfirmCodeListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setGetCodeListener(GetCodeListener getCodeListener) {
        this.getCodeListener = getCodeListener;
    }

    public void setDeleteListener(DeleteCodeListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface ConfirmCodeListener{
        void onConfirm();
    }

    public interface GetCodeListener{
        void onGetCode();
    }

    public interface DeleteCodeListener{
        void onDelete();
    }

    public interface DismissListener{
        void onDismiss();
    }

}
