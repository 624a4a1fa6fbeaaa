/*
 * A full-screen popup over a translucent dark backdrop that offers agreement links and a cancel
 * button. The type value picks the second link: 0 shows the credit-loan agreement title, 1 hides
 * that link and its divider, and any other value shows the consumption agreement title. A tap on a
 * link opens a web page through MyApplication by a page key. Every tap that passes the fast-click
 * check, whether on a link, cancel or the backdrop, closes the popup. A tap judged too fast by
 * CommonUtils.isFastClick is ignored and leaves the popup open.
 */
package com.brivenor.amer.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.util.CommonUtils;

@SuppressLint("InflateParams")
public class ServiceAgreementPopup extends PopupWindow implements View.OnClickListener {

    private TextView tv_service_fenqi;// 服务协议
    private TextView tv_service_loan;// 贷款/消费协议
    private Button bt_cancel;
    private Context context;
    private int type;// 0:信用贷款协议;其他:消费协议;1时隐藏该项
    protected MyApplication app;

    public ServiceAgreementPopup(final Activity context, int type) {
        super(context);
        this.context = context;
        this.type = type;
        // The cast requires the Activity's application to be a MyApplication; it is used later to
        // open the agreement pages.
        app = (MyApplication) context.getApplication();
        LayoutInflater mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupWindow_view = mLayoutInflater.inflate(R.layout.popwindow_service_prototel, null);
        // The inflated layout is wrapped as the single child of this ViewFlipper, which becomes
        // the popup's content.
        ViewFlipper flipper = new ViewFlipper(context);
        flipper.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT));
        // The root layout covers the screen, so a tap on the backdrop reaches onClick, matches no
        // case and dismisses.
        popupWindow_view.setOnClickListener(this);
        tv_service_fenqi = (TextView) popupWindow_view.findViewById(R.id.tv_service_fenqi);
        tv_service_loan = (TextView) popupWindow_view.findViewById(R.id.tv_service_haiyin);
        bt_cancel = (Button) popupWindow_view.findViewById(R.id.bt_cancel);
        View line = popupWindow_view.findViewById(R.id.line);
        // Type 0 shows the credit-loan title; any other value, including 1, shows the consumption
        // title.
        if(type == 0)
            tv_service_loan.setText("《示例公司个人信用贷款协议》");
        else
            tv_service_loan.setText("《示例公司个人消费协议》");
        // Type 1 hides the second link and its divider, leaving only the first link and cancel.
        if(type == 1){
            tv_service_loan.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        tv_service_fenqi.setOnClickListener(this);
        tv_service_loan.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        flipper.addView(popupWindow_view);
        // 100 × 60000 ms is 6,000,000 ms, or 100 minutes; nothing here starts flipping.
        flipper.setFlipInterval(100 * 60000);
        setContentView(flipper);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // 0x7c000000 is black with alpha 0x7c, which is 124 of 255 or about 49 percent, and it
        // dims whatever lies under the full-screen popup.
        setBackgroundDrawable(new ColorDrawable(0x7c000000));
        update();
    }

    @Override
    public void onClick(View v) {
        // A repeated tap within the fast-click window returns early, before the final dismiss, so
        // the popup stays up.
        if(CommonUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_service_fenqi:
                app.openWebPage(context, "serviceAgreementFTL", "");
                dismiss();
                break;
            case R.id.tv_service_haiyin:
                // The same type rule as the label: 0 opens the credit agreement page, and any
                // other type opens the consumption page.
                if(type  == 0)
                    app.openWebPage(context, "creditAgreementFTL", "");
                else
                    app.openWebPage(context, "consumptionAgreementFTL", "");
                dismiss();
                break;
        }
        // Reached by every tap that passes the fast-click check, so cancel and the backdrop, which
        // match no case, also close the popup.
        dismiss();

    }
}
