/*
 * Shows a titled single-column list of choices in a dialog that is 80 percent of the screen width.
 * The caller's current value and a highlights array are handed to the adapter. The constructor
 * only stores its arguments, and views are built in onCreate, so the content exists only once the
 * dialog is created or shown. A tapped row reports its adapter position to the ChoiceItemListener,
 * and the dialog stays open unless the listener closes it.
 */
package com.brivenor.amer.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;

import java.util.ArrayList;

public class ChoiceListDialog extends Dialog {
    ChoiceItemListener listener;
    private Context context;
    private String title;
    private String selectedValue;
    private ArrayList<String> items;
    private MultiLayoutAdapter adapter;
    private int[] highlights;

    public void setListener(ChoiceItemListener listener) {
        this.listener = listener;
    }

    /**
     * The arguments are only stored here and are read once in initViews, so they cannot be changed
     * after the dialog is created.
     */
    public ChoiceListDialog(Context context, ArrayList items, String title, String selectedValue, int[] highlights) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        this.items = items;
        this.title = title;
        this.selectedValue = selectedValue;
        this.highlights = highlights;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_choice_other,null);
        TextView titleText = (TextView)view.findViewById(R.id.tv_title);
        titleText.setText(title);
        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new MultiLayoutAdapter(context,items,R.layout.item_dialog_choice_bank_type,highlights);
        // The selected value is given to the adapter before the adapter is attached to the list,
        // so the first layout already uses it.
        adapter.setSelectedValue(selectedValue);
        recyclerView.setAdapter(adapter);
        setContentView(view);

        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // The width is truncated to an int; a 1080-pixel-wide screen gives 864 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);

        adapter.setOnItemClickListener(new MultiLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is read at click time, so setListener can be called before or after
                // show.
                if(listener != null)
                    listener.onItemSelected(position);
            }
        });

    }

    public interface ChoiceItemListener{
        void onItemSelected(int position);
    }
}
