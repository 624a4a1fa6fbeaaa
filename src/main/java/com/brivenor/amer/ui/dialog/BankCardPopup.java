/*
 * Shows a list of bank cards in a popup that spans the full screen width and half its height, with
 * a footer view holding an add-card icon. The constructor builds all views at once, so the popup
 * is ready to show as soon as it returns. Callers register an AddBankCardListener and a
 * BankCardSelectListener. Both are looked up at click time, so they can be set before or after the
 * popup is shown. A tapped row reports its adapter position, and the add icon reports a bare
 * event; neither changes the list or closes the popup here.
 */
package com.brivenor.amer.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.entity.BankCardModle;

import java.util.ArrayList;

public class BankCardPopup extends PopupWindow {
    private Context context;
    private RecyclerView recyclerView;
    private View footerView;
    /**
     * Kept as the caller passed it and handed straight to the adapter; nothing here copies it.
     */
    private ArrayList<BankCardModle> bankCards;
    /**
     * Source of the screen size that initViews uses to size the popup.
     */
    private AppConfig screenHelper;
    private MultiLayoutAdapter adapter;
    private View contentView;
    private ImageView addCardIcon;
    private AddBankCardListener addListener;
    private BankCardSelectListener selectListener;

    public BankCardPopup(Context context, ArrayList<BankCardModle> bankCards) {
        super(context);
        this.context = context;
        screenHelper = AppConfig.getInstance(this.context);
        this.bankCards = bankCards;
        // initViews reads screenHelper and bankCards, so both must be assigned before this call.
        initViews();
    }

    private void initViews(){
        contentView = LayoutInflater.from(context).inflate(R.layout.choice_bank_recyclerview, null);
        setContentView(contentView);
        recyclerView = (RecyclerView)contentView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false));
        footerView = LayoutInflater.from(context).inflate(R.layout.bank_card_footer2, null);
        addCardIcon = (ImageView)footerView.findViewById(R.id.iv_add_bank_card);
        addCardIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(addListener != null)
                    addListener.onAddBankCard();
            }
        });
        // Full screen width and half the screen height; on a 1080x1920 screen that is 1080x960
        // pixels.
        setWidth(screenHelper.getScreenWidth());
        setHeight(screenHelper.getScreenHeight() / 2);
        // Focusable, with a background set and outside touches enabled, so a tap outside the popup
        // or the back key closes it.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        adapter = new MultiLayoutAdapter(context, bankCards, R.layout.item_bank_card_list_layout2);
        recyclerView.setAdapter(adapter);
        // The footer is attached after the adapter is set on the list, and notifyDataSetChanged
        // then asks the list to lay out again with it.
        adapter.showFooterView( footerView);
        adapter.notifyDataSetChanged();
        adapter.setOnItemClickListener(new MultiLayoutAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(selectListener != null)
                    selectListener.onBankCardSelected(position);
            }
        });
    }

    public void setAddListener(AddBankCardListener addListener) {
        this.addListener = addListener;
    }

    public void setSelectListener(BankCardSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface BankCardSelectListener {
        void onBankCardSelected(int position);
    }

    public interface AddBankCardListener{
        void onAddBankCard();
    }

}
