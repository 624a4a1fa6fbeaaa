/*
 * Feeds a RecyclerView with a bill summary: one header row, then bank-card bills, Alipay bills and
 * other bills, all flattened into one list. setData builds the flat items list. It inserts a
 * subtotal title row before each of the bank and Alipay groups only when both groups have bills,
 * and an empty separator bean before the other bills. The adapter position is the items index plus
 * one, because of the header. getItemViewType recomputes the title and separator positions from
 * the three source lists on every call, and the bind methods read the same lists, so setData must
 * run before rows are bound.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.activity.PayOtherOrderNewActivity;

import java.util.ArrayList;
import java.util.List;

public class BillsAdapter extends RecyclerView.Adapter {

    private Context context;
    //bills
    private NewBillsInfo billsInfo;
    /**
     * items is the flat list that rows are bound from. The other three point at the lists handed
     * to setData (alipayBills is taken from the bills info) and drive the counts and the position
     * arithmetic.
     */
    private List<NewBillsInfo.AlipayBillsBean> items, alipayBills, bankBills, otherBills;
    //type
    private final LayoutInflater inflater;
    /**
     * View-type codes returned by getItemViewType and matched in onCreateViewHolder; they only
     * need to differ from each other.
     */
    private int typeHeader = 1, typeTitle = 2, typePay = 3, typeLine = 4;
    //title position
    private int bankTitlePos = -1, alipayTitlePos = -1, linePos = -1;

    public BillsAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        alipayBills = new ArrayList<>();
        bankBills = new ArrayList<>();
        otherBills = new ArrayList<>();
    }

    /**
     * Positions follow the layout built by setData. With 2 bank bills, 3 Alipay bills and some
     * other bills: header 0, bank title 1, bank bills 2-3, Alipay title 4 (2+2), Alipay bills 5-7,
     * separator 8 (2+3+3). With only 3 Alipay bills there are no titles and the separator is at 4
     * (3+1). The separator type is returned only when other bills exist; every remaining position
     * is a pay row.
     */
    @Override
    public int getItemViewType(int position) {
        // Title rows exist only when both groups have bills; otherwise the title positions become
        // -1 so that no position matches them.
        if (alipayBills.size() != 0 && bankBills.size() != 0) {
            bankTitlePos = 1;
            alipayTitlePos = bankBills.size() + 2;
        } else {
            bankTitlePos = -1;
            alipayTitlePos = -1;
        }
        // Each of the four combinations of empty and non-empty groups assigns linePos, so no value
        // from an earlier data set survives.
        if (alipayBills.size() == 0 && bankBills.size() != 0) {
            linePos = bankBills.size() + 1;
        }
        if (alipayBills.size() != 0 && bankBills.size() == 0) {
            linePos = alipayBills.size() + 1;
        }
        if (alipayBills.size() == 0 && bankBills.size() == 0) {
            linePos = 1;
        }
        if (alipayBills.size() != 0 && bankBills.size() != 0) {
            linePos = alipayBills.size() + bankBills.size() + 3;
        }
        return position == 0 ? typeHeader :
                (alipayBills.size() != 0 && position == alipayTitlePos) ||
                        (bankBills.size() != 0 && position == bankTitlePos) ? typeTitle :
                        otherBills.size() != 0 && position == linePos ? typeLine : typePay;
    }

    /**
     * Every type is set to span the full width, so the staggered grid lays the rows out as a
     * single column. The cast requires the RecyclerView to use a StaggeredGridLayoutManager,
     * because inflating against the parent lets that manager generate the layout params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == typeHeader) {
            // StaggeredGridLayout 设置item 占据整行
            View view = inflater.inflate(R.layout.header_next_bill, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            p.setFullSpan(true);
            view.setLayoutParams(p);
            viewHolder = new BillHeaderViewHolder(view);
        } else if (viewType == typeTitle) {
            View view = inflater.inflate(R.layout.item_this_bill_title, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            p.setFullSpan(true);
            view.setLayoutParams(p);
            viewHolder = new BillPayTypeViewHolder(view);
        } else if (viewType == typePay) {
            View view = inflater.inflate(R.layout.item_this_bill_pay_new, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            p.setFullSpan(true);
            view.setLayoutParams(p);
            viewHolder = new BillPayViewHolder(view);
        } else if (viewType == typeLine) {
            View view = inflater.inflate(R.layout.item_bill_line, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            p.setFullSpan(true);
            view.setLayoutParams(p);
            viewHolder = new BillLineViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_bill_line, parent, false);
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            p.setFullSpan(true);
            view.setLayoutParams(p);
            viewHolder = new BillLineViewHolder(view);
        }
        return viewHolder;
    }

    /**
     * Header holder: the summary line, plus a separator line under it that is shown when only one
     * payment group exists.
     */
    public class BillHeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, lineView;

        public BillHeaderViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            lineView = (TextView) itemView.findViewById(R.id.tv_line);
        }
    }

    /**
     * Title row holder for the bank or Alipay group: the icon, the subtotal text and the pay
     * button.
     */
    public class BillPayTypeViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView typeText;
        private ImageView payButton;

        public BillPayTypeViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_img);
            typeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
            payButton = (ImageView) itemView.findViewById(R.id.iv_bt);
        }
    }

    /**
     * Holder for one bill: status icon, order type, term progress, late fee and the divider under
     * the row.
     */
    public class BillPayViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView orderTypeText, termText, lateFeeText, dividerLine;

        public BillPayViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_img);
            orderTypeText = (TextView) itemView.findViewById(R.id.tv_order_type);
            termText = (TextView) itemView.findViewById(R.id.tv_term);
            lateFeeText = (TextView) itemView.findViewById(R.id.tv_latefee);
            dividerLine = (TextView) itemView.findViewById(R.id.tv_line1);
        }
    }

    /**
     * Separator row placed before the other bills; it carries no data and is never bound.
     */
    public class BillLineViewHolder extends RecyclerView.ViewHolder {

        public BillLineViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter positions are shifted down by one to index items, because the header occupies
     * position 0 but has no entry in items. Nothing is bound while items is empty, so the header
     * then keeps its inflated text. Separator rows are never bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BillHeaderViewHolder&& items.size() != 0) {
            bindHeader((BillHeaderViewHolder) holder);
        } else if (holder instanceof BillPayTypeViewHolder&& items.size() != 0) {
            bindPayType((BillPayTypeViewHolder) holder, position - 1);
        }else if (holder instanceof BillPayViewHolder&& items.size() != 0){
            bindPayItem((BillPayViewHolder) holder, position - 1);
        }
    }

    /**
     * The count adds the three groups, so title and separator beans are not counted. The total is
     * printed with two decimals (1234.5 becomes 1234.50), in orange when there is no late fee and
     * in red when the total late fee is positive.
     */
    private void bindHeader(BillHeaderViewHolder holder) {
        if (billsInfo == null) return;
        if (billsInfo.getTotalLateFee() <= 0) {
            holder.titleView.setText(Html.fromHtml(
                    "共" + (bankBills.size() + alipayBills.size() + otherBills.size()) + "笔账单，" +
                            "合计（元）：<font color='#f98638'>" + String.format("%.2f",billsInfo.getTotalMoney()) + "</font>"));
        } else {
            holder.titleView.setText(Html.fromHtml(
                    "共" + (bankBills.size() + alipayBills.size() + otherBills.size()) + "笔账单，" +
                            "合计（元）：<font color='#ff5555'>" + String.format("%.2f",billsInfo.getTotalMoney()) + "</font>"));
        }
        // The header's own line shows only when exactly one of bank and Alipay has bills. When
        // both do, the title rows follow right after the header and the line is hidden; it is also
        // hidden when neither has bills.
        if (alipayBills.size() == 0 && bankBills.size() != 0 ||
                alipayBills.size() != 0 && bankBills.size() == 0) {
            holder.lineView.setVisibility(View.VISIBLE);
        } else {
            holder.lineView.setVisibility(View.GONE);
        }
    }

    /**
     * position is an items index. itemType 1 marks the bank subtotal bean and 2 the Alipay one, as
     * set in setData, and allMoney holds that group's total. A zero total greys the pay button,
     * and a positive total late fee switches it to the overdue image.
     */
    private void bindPayType(BillPayTypeViewHolder holder, int position) {
        if (items.get(position).getItemType() == 1) {
            holder.icon.setBackgroundResource(R.mipmap.unionpay);
            holder.typeText.setText("银行卡还款(元)：" + String.format("%.2f",items.get(position).getAllMoney()));
        } else if (items.get(position).getItemType() == 2) {
            holder.icon.setBackgroundResource(R.mipmap.zhi);
            holder.typeText.setText("支付宝还款(元)：" + String.format("%.2f",items.get(position).getAllMoney()));
        }
        if (items.get(position).getAllMoney() ==0) {
            holder.payButton.setBackgroundResource(R.mipmap.icon_this_bill_now_pay_gray);
        } else {
            if (billsInfo.getTotalLateFee() > 0) {
                holder.payButton.setBackgroundResource(R.mipmap.icon_over_time_pay);
            } else {
                holder.payButton.setBackgroundResource(R.mipmap.icon_this_bill_now_pay);
            }
        }
        // The click joins the group's bill ids with commas, skipping bills in state 3 or with
        // hyPayProcessing 1. It passes them, with the group total and the channel (1 for bank, 0
        // for Alipay), to the repayment screen. A zero total or an empty id list starts nothing.
        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (items.get(position).getAllMoney()!=0){
                    int channel = -1;
                    double payMoney = 0;
                    StringBuffer buffer = new StringBuffer();
                    // Any itemType other than 1 is treated as the Alipay group.
                    if (items.get(position).getItemType() == 1) {
                        if (bankBills.size() > 0) {
                            //银行卡还款
                            channel = 1;
                            payMoney = billsInfo.getHyTotalMoney();
                            for (int i = 0; i < bankBills.size(); i++) {
                                if (bankBills.get(i).getState()!=3&&bankBills.get(i).getHyPayProcessing()!=1){
                                    buffer.append(bankBills.get(i).getId() + ",");
                                }
                            }
                        }
                    } else {
                        if (alipayBills.size() > 0) {
                            //支付宝还款
                            channel = 0;
                            payMoney = billsInfo.getAlipayTotalMoney();
                            for (int i = 0; i < alipayBills.size(); i++) {
                                if (alipayBills.get(i).getState()!=3&&alipayBills.get(i).getHyPayProcessing()!=1){
                                    buffer.append(alipayBills.get(i).getId() + ",");
                                }
                            }
                        }
                    }
                    // The trailing comma is cut before splitting, so the part count equals the
                    // number of ids. For eligible ids 5 and 9 the buffer is 5,9, with a trailing
                    // comma, the string sent is 5,9 and payTerm is 2.
                    if (!TextUtils.isEmpty(buffer.toString())){
                        String substring = buffer.toString().substring(0, buffer.length() - 1).toString();
                        CommonUtils.log("string:" + buffer.toString().substring(0, buffer.length() - 1).toString());
                        String[] split = substring.split(",");
                        CommonUtils.log("idSize:"+split.length);

                        RepaymentPay repaymentPay = new RepaymentPay();
                        repaymentPay.setPayTerm(split.length);
                        repaymentPay.setOrderIdStr(substring);
                        repaymentPay.setPayMoney(payMoney);
                        repaymentPay.setChannel(channel);
                        CommonUtils.log("channel:" + channel);
                        Intent intent = new Intent(context, NowRefundNewActivity.class);
                        intent.putExtra("data", repaymentPay);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * position is an items index. State 3 draws the settled icon and greys the text. Otherwise the
     * icon shows, in priority order: processing when hyPayProcessing is 1, overdue when the late
     * fee is above 0, and unpaid in all other cases.
     */
    private void bindPayItem(BillPayViewHolder holder, int position) {
        if (items.get(position).getState() != 3) {
            if (items.get(position).getHyPayProcessing()==1){
                holder.icon.setBackgroundResource(R.mipmap.ic_doing_pay);
            }else {
                if (items.get(position).getLateFee() > 0) {
                    holder.icon.setBackgroundResource(R.mipmap.ic_over_time);
                } else {
                    holder.icon.setBackgroundResource(R.mipmap.ic_no_refound1);
                }
            }
            holder.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
        } else {
            holder.icon.setBackgroundResource(R.mipmap.ic_has_refound);
            holder.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
        }
        // Order types 0 to 3 get a label; any other value leaves the text the view already had.
        switch (items.get(position).getOrderType()) {
            case 0:
                holder.orderTypeText.setText("商城订单");
                break;
            case 1:
                holder.orderTypeText.setText("白条订单");
                break;
            case 2:
                holder.orderTypeText.setText("充值订单");
                break;
            case 3:
                holder.orderTypeText.setText("商家订单");
                break;
            default:
                break;
        }
        // Shows the current term over the total number of terms, for example 2/6.
        holder.termText.setText(items.get(position).getCurrentTerm()+"/" + items.get(position).getTerm());
        if (items.get(position).getLateFee() > 0) {
            holder.lateFeeText.setVisibility(View.VISIBLE);
            holder.lateFeeText.setText("含滞纳金（元）："+String.format("%.2f",items.get(position).getLateFee()));
        } else {
            holder.lateFeeText.setVisibility(View.GONE);
        }
        // The divider under the last bill before the separator row is hidden when other bills
        // follow, so the separator row stands alone. In the one-group cases that is the group's
        // last index, for example index 2 for 3 Alipay bills. When both groups are empty none of
        // these branches runs, and the divider keeps its current visibility.
        if (bankBills.size() == 0 && alipayBills.size() != 0) {
            if (position == alipayBills.size() - 1 && otherBills.size() != 0) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
        if (bankBills.size() != 0 && alipayBills.size() == 0) {
            if (position == bankBills.size() - 1 && otherBills.size() != 0) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
        // When both lists are filled, the checked index is the last Alipay bill, directly before the
        // line row.
        if (bankBills.size() != 0 && alipayBills.size() != 0) {
            if (position == bankBills.size() + alipayBills.size() + 1 && otherBills.size() != 0) {
                holder.dividerLine.setVisibility(View.GONE);
            } else {
                holder.dividerLine.setVisibility(View.VISIBLE);
            }
        }
        // The listener captures the index at bind time and reads items at click time. It opens the
        // order's payment page with the order id, order type and current term.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.log("position:"+position);
                Intent intent = new Intent(context, PayOtherOrderNewActivity.class);
                intent.putExtra("orderId",items.get(position).getOrderId());
                intent.putExtra("orderType",items.get(position).getOrderType());
                intent.putExtra("curTerm",items.get(position).getCurrentTerm());
                context.startActivity(intent);
            }
        });
    }

    /**
     * One extra row for the header, so an empty data set still shows the header.
     */
    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    /**
     * Replaces all content. The adapter keeps the passed lists themselves as bankBills and
     * otherBills and takes alipayBills from the bills info. items is rebuilt in the order bank,
     * Alipay, other, which the position arithmetic in getItemViewType and bindPayItem depends on.
     */
    public void setData(NewBillsInfo newBillsInfo, List<NewBillsInfo.AlipayBillsBean> hyPayList, List<NewBillsInfo.AlipayBillsBean> otherPayList) {
        this.billsInfo = newBillsInfo;
        this.bankBills = hyPayList;
        this.alipayBills = newBillsInfo.getAlipayBills();
        this.otherBills = otherPayList;
        if (items.size() > 0) items.clear();

        // Subtotal beans are inserted only when both groups have bills; itemType 1 marks the bank
        // subtotal and 2 the Alipay one for bindPayType.
        if (hyPayList.size() > 0) {
            if (newBillsInfo.getAlipayBills().size() > 0) {
                NewBillsInfo.AlipayBillsBean bill = new NewBillsInfo.AlipayBillsBean();
                bill.setAllMoney(newBillsInfo.getHyTotalMoney());
                bill.setItemType(1);
                items.add(bill);
            }
            items.addAll(hyPayList);
        }

        if (newBillsInfo.getAlipayBills().size() > 0) {
            if (hyPayList.size() > 0) {
                NewBillsInfo.AlipayBillsBean bill1 = new NewBillsInfo.AlipayBillsBean();
                bill1.setAllMoney(newBillsInfo.getAlipayTotalMoney());
                bill1.setItemType(2);
                items.add(bill1);
            }
            items.addAll(newBillsInfo.getAlipayBills());
        }

        // An empty bean holds the separator row's place so that other bills keep their positions.
        // getItemViewType types it by position, not by its content.
        if (otherPayList.size() > 0) {
            NewBillsInfo.AlipayBillsBean bill2 = new NewBillsInfo.AlipayBillsBean();
            items.add(bill2);
            items.addAll(otherPayList);
        }
        CommonUtils.log("listSize:" + items.size());
        // Full refresh, since row types and positions can all change.
        notifyDataSetChanged();
    }
}
