/*
 * Shows a titled single-column list of choices in a dialog that is 80 percent of the screen width,
 * marking the caller's current value through the adapter. The constructor only stores its
 * arguments, and the views are built in onCreate. A tapped row reports its adapter position to the
 * SimpleChoiceItemListener. The dialog stays open afterwards unless the listener closes it.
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

public class SimpleChoiceDialog extends Dialog {
    SimpleChoiceItemListener listener;
    private Context context;
    private String title;
    private String selectedValue;
    private ArrayList<String> items;
    private MultiLayoutAdapter adapter;

    public void setListener(SimpleChoiceItemListener listener) {
        this.listener = listener;
    }

    /**
     * Arguments are only stored here; initViews reads them once, when the dialog is first created.
     */
    public SimpleChoiceDialog(Context context, ArrayList items, String title, String selectedValue) {
        super(context, R.style.Custom_Dialog_Dim);
        this.context = context;
        this.items = items;
        this.title = title;
        this.selectedValue = selectedValue;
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
        // Uses the three-argument adapter constructor, with no highlights array.
        adapter = new MultiLayoutAdapter(context,items,R.layout.item_dialog_choice);
        // Set before the adapter is attached, so the first layout already marks the selected
        // value.
        adapter.setSelectedValue(selectedValue);
        recyclerView.setAdapter(adapter);

        setContentView(view);
        Window dialogWindow = getWindow();
        android.view.WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Truncated to an int; a 1440-pixel-wide screen gives 1152 pixels.
        lp.width = (int) (d.widthPixels * 0.8); // 宽度为屏幕的0.8
        dialogWindow.setAttributes(lp);

        adapter.setOnItemClickListener(new MultiLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The listener is read at click time, so it can be set before or after show.
                if(listener != null)
                listener.onItemSelected(position);
            }
        });

    }

    public interface SimpleChoiceItemListener{
        void onItemSelected(int position);
    }
}
