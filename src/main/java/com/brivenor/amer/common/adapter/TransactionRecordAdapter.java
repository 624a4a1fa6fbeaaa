/*
 * Turns a flat list of transaction records into month sections for a sticky-header ListView.
 * rebuildItems groups records by the yyyy-MM of their result time. For each month, newest first,
 * it emits a header item with that month's income and expense totals, followed by the month's
 * records. notifyDataSetChanged is overridden to rebuild first, so callers change the shared
 * records list and then call it; until that first call the list shows nothing. isGroupHeader tells
 * the sticky list which rows are month headers.
 */
package com.brivenor.amer.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.Item;
import com.brivenor.amer.common.entity.TransactionRecord;
import com.brivenor.amer.common.view.PullStickyListView;
import com.brivenor.amer.ui.activity.ExtractCashDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 交易记录
 */
public class TransactionRecordAdapter extends BaseAdapter implements PullStickyListView.StickyHeaderProvider {
    private Activity activity;
    /**
     * The same list object the caller passed in; the adapter reads it and does not copy it.
     */
    private ArrayList<TransactionRecord.ListBean> records;
    private ArrayList<Item> items;
    /**
     * Keys are yyyy-MM strings, so natural string order is also chronological order.
     */
    private TreeMap<String, ArrayList<TransactionRecord.ListBean>> groupedRecords;
    private SimpleDateFormat monthFormat;
    private TextView incomeView, expendView;

    public TransactionRecordAdapter(Activity activity, ArrayList<TransactionRecord.ListBean> records) {
        this.activity = activity;
        this.records = records;
        items = new ArrayList<>();
        groupedRecords = new TreeMap<>();
        monthFormat = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
    }

    public void rebuildItems() {
        items.clear();
        // Both collections are rebuilt from scratch, so repeated calls don't duplicate rows.
        groupedRecords.clear();

        for (TransactionRecord.ListBean record : records) {
            // resultTime is read as epoch milliseconds and formatted in the default time zone.
            String monthGroup = monthFormat.format(new Date(record.getResultTime()));
            if (!groupedRecords.containsKey(monthGroup)) {
                ArrayList<TransactionRecord.ListBean> value = new ArrayList<>();
                value.add(record);
                groupedRecords.put(monthGroup, value);
            } else {
                groupedRecords.get(monthGroup).add(record);
            }
        }
        // descendingMap walks months newest first; for example, a March key comes before February
        // of the same year.
        for (Map.Entry<String, ArrayList<TransactionRecord.ListBean>> entry : groupedRecords.descendingMap().entrySet()) {
            int groupIncome = 0, groupExpend = 0;
            for (TransactionRecord.ListBean listBean : entry.getValue()) {
                // Income sums state 3 records, and expense subtracts state 1 records. With
                // positive amounts the expense total is zero or negative: successful withdrawals
                // of 100 and 50 give -150.
                if (listBean.getState() == 3) {
                    groupIncome += listBean.getMoney();
                }
                if (listBean.getState() == 1) {
                    groupExpend -= listBean.getMoney();
                }
            }
            // Type 1 marks a header carrying the month key and its two totals.
            items.add(new Item(1, entry.getKey(), groupIncome, groupExpend));


            // Records are added under their month header in the reverse of their order within
            // records.
            for (int i = entry.getValue().size() - 1; i >= 0; i--) {
                items.add(new Item(0, entry.getValue().get(i)));
                if (entry.getValue().get(i).getState() == 3) {
                    groupIncome += entry.getValue().get(i).getMoney();
                }
                if (entry.getValue().get(i).getState() == 0) {
                    groupExpend += entry.getValue().get(i).getMoney();
                }
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // Every call inflates a new layout for its type; convertView is not reused.
        final Item item = (Item) getItem(position);
        if (item.type == 1) {
            view = LayoutInflater.from(activity).inflate(R.layout.item_transaction_time,null);
            TextView tvTransactionTime = (TextView) view.findViewById(R.id.tv_transaction_time);
            tvTransactionTime.setText(item.groupName);
            incomeView = (TextView) view.findViewById(R.id.tv_income);
            expendView = (TextView) view.findViewById(R.id.tv_expend);
            incomeView.setText("收入 : ¥ " + item.getIncome());
            expendView.setText("支出 : ¥ " + item.getExpend());

        } else {
            view = LayoutInflater.from(activity).inflate(R.layout.item_transaction_record,null);
            TextView tvExpend = (TextView) view.findViewById(R.id.tv_expend);
            TextView tvState = (TextView) view.findViewById(R.id.tv_state);
            TextView tvTransactionTime = (TextView) view.findViewById(R.id.tv_transaction_time);

            //设置交易时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            Date date = new Date(item.getResultTime());
            tvTransactionTime.setText(sdf.format(date));

            // States 0 to 2 are withdrawals (pending, succeeded, failed) shown with a minus sign.
            // State 3 is an invitation reward shown with a plus sign. Any other state leaves the
            // layout's text as it is.
            switch (item.getState()) {
                case 0:
                    tvState.setText(Html.fromHtml("提现中&nbsp;<Font color =\"#f57425\">(提现中)</font> "));
                    tvExpend.setText("-" + item.getMoney());
                    break;
                case 1:
                    tvState.setText(Html.fromHtml("提现&nbsp;<Font color =\"#40cf70\">(提现成功)</font> "));
                    tvExpend.setText("-" + item.getMoney());
                    break;
                case 2:
                    tvState.setText(Html.fromHtml("提现&nbsp;<Font color =\"#ff4e4e\">(提现失败)</font> "));
                    tvExpend.setText("-" + item.getMoney());
                    break;
                case 3:
                    tvState.setText(Html.fromHtml("<Font color =\"#000000\">邀请好友成功</font> "));
                    tvExpend.setText("+" + item.getMoney());
                    break;
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only withdrawal rows open the details screen, carrying the card, amount,
                    // state and time as extras.
                    if (item.getState() != 3) {
                        Intent intent = new Intent(activity, ExtractCashDetailsActivity.class);
                        intent.putExtra("bankCardID", item.getBankCardID());
                        intent.putExtra("money", item.getMoney());
                        intent.putExtra("state", item.getState());
                        intent.putExtra("bankCardBank", item.getBankCardBank());
                        intent.putExtra("resultTime", item.getResultTime());
                        activity.startActivity(intent);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // Types are 0 for records and 1 for headers, which fits the count of 2 that ListView
        // requires to cover every type value.
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isGroupHeader(int position) {
        return items.get(position).type == 1;
    }

    @Override
    public void notifyDataSetChanged() {
        // Rebuilding before notifying keeps items in step with records on every refresh.
        rebuildItems();
        super.notifyDataSetChanged();
    }
}
