/*
 * Shows a list of BillDetails in a RecyclerView, with an optional single header view at adapter
 * position 0. getItemViewType turns each bill's type field into a row kind (1 gives an item row, 2
 * a summary row), and onCreateViewHolder inflates the matching layout id given to the constructor.
 * onBindViewHolder fills that row, shifting every data index down by one while a header is set,
 * and item rows open PayOtherOrderActivity for their order when tapped. The attach callbacks make
 * the header span the full width of grid and staggered layouts, and can size it against how many
 * bills there are.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.util.ArrayList;

public class BillDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private View headerView;

    private ArrayList<BillDetails> bills;

    /**
     * Row kinds returned by getItemViewType. A bill whose type is neither 1 nor 2 gets its adapter
     * position as its view type instead.
     */
    private final int headerViewType = 1;

    private final int summaryViewType = 2;

    private final int itemViewType = 3;

    private int itemLayoutId;

    private int summaryLayoutId;

    private LayoutInflater inflater;

    /**
     * Keeps the caller's list object itself, so later changes to it appear once the adapter is
     * notified. The two layout ids are inflated per row in onCreateViewHolder.
     */
    public BillDetailsAdapter(ArrayList<BillDetails> todos, Context context, int itemLayoutId, int summaryLayoutId) {
        this.bills = todos;
        this.context = context;
        this.itemLayoutId = itemLayoutId;
        this.summaryLayoutId = summaryLayoutId;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Once a header is set, getItemCount grows by one and every bill moves down one position,
     * which the insertion notice at 0 reports to the RecyclerView.
     */
    public void setHeaderView(View v) {
        this.headerView = v;
        notifyItemInserted(0);
    }

    @Override
    public int getItemViewType(int position) {
        int type = position;
        // 有头部View时数据下标需减一
        int index = headerView != null ? position - 1 : position;
        if (headerView != null && position == 0) {
            return headerViewType;
        } else if (bills.get(index).getType() == 1) {

            return itemViewType;
        } else if (bills.get(index).getType() == 2) {
            return summaryViewType;
        }

        return type;
    }


    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only GridLayoutManager is handled here; staggered grids get their full-span header in
        // onViewAttachedToWindow. Example: with a span count of 3, the header takes 3 spans and
        // every other row takes 1.
        if (layoutManager instanceof GridLayoutManager) {

            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == headerViewType ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // In a staggered grid the header's layout params are marked full span, so it is not placed
        // in a single column.
        if (headerView != null && holder.getLayoutPosition() == 0) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null) {
                if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                    StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                    p.setFullSpan(true);
                }
            }
        }

        if (headerView != null && holder.getLayoutPosition() == 0) {
            // A Boolean tag of either value switches the header into fill-or-collapse mode. With
            // no bills it grows to the parent's height minus 10 px; otherwise its height becomes
            // 0. Without such a tag, only its width is forced to match the parent.
            Object obj = headerView.getTag();
            if (obj != null && obj instanceof Boolean) {
                if (bills.size() == 0) {
                    // Posting runs the measurement later on the UI thread rather than during
                    // attachment, so the parent height is read after the current pass.
                    headerView.post(new Runnable() {
                        @Override
                        public void run() {
                            setViewSize(headerView, ((View) headerView.getParent()).getHeight() - 10);
                        }
                    });
                } else {
                    setViewSize(headerView, 0);
                }
            } else {
                setViewSize(holder.itemView, -1);
            }
        }

        // View types in this adapter are never negative (1, 2, 3 or a position), so every attached
        // row has its width set to match the parent.
        if (holder.getItemViewType() >= 0) {
            setViewSize(holder.itemView, -1);
        }
    }

    /**
     * -1 is ViewGroup.LayoutParams.MATCH_PARENT. Width is always set to it, while a negative
     * height leaves the current height untouched. The view must already have layout params,
     * because they are read and changed in place.
     */
    private void setViewSize(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = -1;
        if (height >= 0)
            lp.height = height;
        view.setLayoutParams(lp);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The same headerView instance is wrapped every time, so only one header row can exist.
        if (headerView != null && viewType == headerViewType) {
            return new SimpleViewHolder(headerView);
        } else if (viewType == summaryViewType){
            View itemView = inflater.inflate(summaryLayoutId, parent, false);
            return new SummaryHolder(itemView);
        } else if (viewType == itemViewType) {
            View itemView = inflater.inflate(itemLayoutId, parent, false);
            return new BillItemHolder(itemView);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int position = pos;
        // Header rows need no binding. For other rows the position is turned back into a bills
        // index; for example, position 1 with a header binds bills.get(0).
        if (getItemViewType(position) != headerViewType) {
            // 排除头部View
            if (headerView != null) {
                position = position -1;
            }
            if (holder instanceof BillItemHolder) {
                final BillDetails bill = bills.get(position);
                BillItemHolder viewHolder = ((BillItemHolder) holder);
                // Order types 0 to 3 each get a fixed label; any other value sets no label text.
                if (bill.getOrderType() == 0) {
                    viewHolder.setText(R.id.tv_order_type,"商城订单");
                } else if (bill.getOrderType() == 1) {
                    viewHolder.setText(R.id.tv_order_type,"白条订单");
                } else if (bill.getOrderType() == 2) {
                    viewHolder.setText(R.id.tv_order_type,"充值订单");
                } else if (bill.getOrderType() == 3) {
                    viewHolder.setText(R.id.tv_order_type,"商户订单");
                }
                // Shows the current term over the total term count. The late fee is formatted by
                // CommonUtils.formatMoney.
                viewHolder.setText(R.id.tv_order_time,bill.getCurrentTerm()+"/"+bill.getTerm()+"期");
                viewHolder.setText(R.id.tv_service_money,"滞纳金 ¥"+ CommonUtils.formatMoney(bill.getLateFee()));
                // The listener captures this bill, so a tap passes that bill's orderId, orderType
                // and current term as extras.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context,PayOtherOrderActivity.class);
                        intent.putExtra("orderId",bill.getOrderId());
                        intent.putExtra("orderType",bill.getOrderType());
                        intent.putExtra("curTerm",bill.getCurrentTerm());
                        context.startActivity(intent);
                    }
                });

            } else if (holder instanceof SummaryHolder) {
                BillDetails summary = bills.get(position);
                SummaryHolder summaryHolder = (SummaryHolder) holder;
                // Summary rows reuse BillDetails: term is shown as the bill count, alongside the
                // total bill money, the formatted pay time and the overdue days.
                summaryHolder.setText(R.id.tv_money,"本月账单共"+summary.getTerm()+"笔，共"+ CommonUtils.formatMoney(summary.getAllBillMoney())+"元");
                summaryHolder.setText(R.id.tv_time, CommonUtils.formatTime(summary.getPayTime()));
                summaryHolder.setText(R.id.tv_over_data,"已逾期"+summary.getOverTime()+"天");

            }
        }
    }


    @Override
    public int getItemCount() {
        // Adds one slot for the header when one is set.
        if (headerView == null) {
            return bills.size();
        } else {
            return bills.size() + 1;
        }
    }

    /**
     * Separate holder subclasses let onBindViewHolder choose the binding by instanceof. Both get
     * setText from SimpleViewHolder.
     */
    class BillItemHolder extends SimpleViewHolder {

        public BillItemHolder(View itemView) {
            super(itemView);
        }
    }

    class SummaryHolder extends SimpleViewHolder {

        public SummaryHolder(View itemView) {
            super(itemView);
        }
    }

}
