package com.brivenor.amer.common.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivenor.amer.R;

/**
 * "More" menu (mall, order, messages, feedback) dropped below the anchor as soon as it is built;
 * each entry's tap goes to the given listener.
 */
public class OtherChoicePopupWindow extends PopupWindow {

    public OtherChoicePopupWindow(View anchor, Activity activity, View.OnClickListener listener, int xOff, int yOff) {
        super(LayoutInflater.from(activity).inflate(R.layout.popwindow_other_choice, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        int[] ids = {R.id.ll_mall, R.id.ll_order_details, R.id.ll_news, R.id.ll_recoment};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(listener);
        }
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
        showAsDropDown(anchor, xOff, yOff);
    }
}
