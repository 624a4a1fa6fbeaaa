/*
 * Full-width drop-down list of past recharge phone numbers shown in a simple ArrayAdapter. A tap
 * is passed on only as a position, so the caller maps it back through its own copy of the array.
 * Touches outside the window close it.
 */
package com.brivenor.amer.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brivenor.amer.R;

/**
 * Drop-down list of the phone numbers recharged before; a tap reports the number's position.
 */
public class HistoryPopupWindow extends PopupWindow {
    /**
     * When this is null, taps on rows are ignored.
     */
    private OnItemClickListener listener;

    public HistoryPopupWindow(Context context, String[] phones) {
        // The layout is inflated with no parent, so the window's size comes from the MATCH_PARENT
        // and WRAP_CONTENT arguments given here.
        super(LayoutInflater.from(context).inflate(R.layout.popwindow_history, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ListView listView = (ListView) getContentView().findViewById(R.id.lv_history);
        // The adapter is built over the phones array given here, so row positions match that
        // array's indexes.
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, phones));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // position indexes the phones array given to the constructor, so the caller
                    // maps it back through that array.
                    listener.onItemClick2(position);
                }
            }
        });
        // The background is set together with outside-touch dismissal because PopupWindow relies
        // on a background for outside touches to close the window.
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick2(int position);
    }
}
