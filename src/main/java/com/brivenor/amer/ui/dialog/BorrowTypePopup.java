/*
 * Shows a full-width popup that lists the given strings in a vertical RecyclerView and marks the
 * row at selectedIndex through the adapter. Row clicks are passed to ItemSelectListener as
 * positions.
 */
package com.brivenor.amer.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;

import java.util.List;

/**
 * 借款需求-借款类型选单页
 *
 */
public class BorrowTypePopup extends PopupWindow {

    private RecyclerView recyclerView;
    private View contentView;
    private MultiLayoutAdapter adapter;
    /**
     * The constructor replaces this before initViews runs, and the value goes to the adapter
     * unchanged.
     */
    private int selectedIndex = -1;
    private List<String> items;
    private ItemSelectListener itemListener;

    private Context context;
    private AppConfig appSession;

    public interface ItemSelectListener {
        public void onItemSelected(int position);
    }

    /**
     * items and selectedIndex must be assigned before initViews, which hands both to the adapter.
     */
    public BorrowTypePopup(Context context, List<String> items, int selectedIndex) {
        super(context);
        this.context = context;
        this.appSession = AppConfig.getInstance(context);
        this.items = items;
        this.selectedIndex = selectedIndex;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(
                R.layout.choice_borrow_type_recyclerview, null);
        setContentView(contentView);

        /** 初始化控件 */
        recyclerView = (RecyclerView) contentView
                .findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL, false));

        // 设置popWindow的宽
        setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高度
        setHeight(LayoutParams.WRAP_CONTENT);
        // 触摸之外消失
        setFocusable(true);
        // 设置背景色
        ColorDrawable drawable = new ColorDrawable(Color.WHITE);
        this.setBackgroundDrawable(drawable);
        // A non-null background with outside-touchable lets a tap outside close the popup.
        setOutsideTouchable(true);

        adapter = new MultiLayoutAdapter(
                context,
                items,
                R.layout.item_borrow_choice_type);
        recyclerView.setAdapter(adapter);
        // The position is set after the adapter is attached, and notifyDataSetChanged makes the
        // rows redraw with it.
        adapter.setSelectedPosition(selectedIndex);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new MultiLayoutAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Clicks are ignored until setItemSelectListener is called; the popup does not dismiss
                // itself.
                if (itemListener != null)
                    itemListener.onItemSelected(position);
            }
        });
    }

    /**
     * Positions passed on index into the items list given to the constructor.
     */
    public void setItemSelectListener(ItemSelectListener itemListener) {
        this.itemListener = itemListener;
    }
}
