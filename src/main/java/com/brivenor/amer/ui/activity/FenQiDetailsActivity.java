/*
 * Shows a repayment schedule passed in the "data" extra as a list built by MultiLayoutAdapter, one
 * row per entry. A note about the first period's fee is shown only when the "type" extra is
 * non-zero and the first entry's poundage is non-zero. Both the outer view and the complete button
 * close the screen.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;

public class FenQiDetailsActivity extends BaseActivity implements View.OnClickListener{

    private RecyclerView recyclerView;
    private TextView explainText;
    private int type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_fen_qi_details);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView)mHolder.getView(R.id.recyclerview);
        explainText = (TextView)mHolder.getView(R.id.tv_explain);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        mHolder.getView(R.id.view).setOnClickListener(this);
        mHolder.getView(R.id.bt_complete).setOnClickListener(this);

        // The list must be present; it is given to the adapter as is.
        ArrayList<RepayMentDetails> list = (ArrayList<RepayMentDetails>)getIntent().getSerializableExtra("data");
        MultiLayoutAdapter adapter = new MultiLayoutAdapter(this, list, R.layout.fen_qi_details_item);
        recyclerView.setAdapter(adapter);

        type = getIntent().getIntExtra("type", 0);
        // The "type" extra defaults to 0, which hides the note; any other value reads the first
        // entry, so the list must then hold at least one item.
        if(type==0) explainText.setVisibility(View.GONE);
        else {
            if(list.get(0).getPoundage()==0) explainText.setVisibility(View.GONE);
            else{
                explainText.setVisibility(View.VISIBLE);
                // The fee shown is the first entry's poundage, formatted by
                // CommonUtils.formatMoney.
                explainText.setText("(第一期还款计划内含提现手续费¥"+ CommonUtils.formatMoney(list.get(0).getPoundage())+")");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.view:
            case R.id.bt_complete:
                finish();
                break;
        }
    }
}
