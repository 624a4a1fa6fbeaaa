/*
 * Shows the current-month bill screen as one RecyclerView list: a header row, then the flattened
 * items list built by setBills, then a footer row. setBills must run first; it fills items with an
 * optional bank-card title and the hy bills, an optional Alipay title and the Alipay bills, and a
 * blank separator followed by next-month bills, then redraws everything. getItemViewType
 * recomputes the title and separator positions from the three source lists on every call.
 * onBindViewHolder subtracts one from the adapter position to reach the matching items entry.
 * Title taps start a repayment for one channel; bill taps open that order.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.MyTextView;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.activity.PayOtherOrderNewActivity;
import com.brivenor.amer.ui.activity.repayment.NextBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.OverTimeBillNewActivity;

import java.util.ArrayList;
import java.util.List;

public class CurrentBillAdapter extends RecyclerView.Adapter {
    /**
     * Flattened rows between header and footer, so adapter position p maps to items.get(p - 1).
     * Synthetic title and separator beans are mixed in with real bills, so the order here must
     * match the indexes computed in getItemViewType.
     */
    private List<NewBillsInfo.AlipayBillsBean> items;
    /**
     * Bills listed under the bank-card title; together with alipayBills its size decides which
     * positions are titles. It starts empty so type lookups work before setBills.
     */
    private List<NewBillsInfo.AlipayBillsBean> hyBills;
    private List<NewBillsInfo.AlipayBillsBean> alipayBills;
    /**
     * Bills of the next period, shown after a separator row; when empty, no separator is added and
     * lineIndex is ignored.
     */
    private List<NewBillsInfo.AlipayBillsBean> nextMonthBills;
    private NewBillsInfo billInfo;
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder.
     */
    private int typeHeader = 1;
    private int typeTitle = 2;
    private int typePay = 3;
    private int typeLine = 4;
    private int typeBottom = 5;
    /**
     * Adapter positions of the two channel titles, or -1 when at most one channel has bills;
     * rewritten on every getItemViewType call.
     */
    private int titleOneIndex = -1;
    private int titleTwoIndex = -1;
    /**
     * Adapter position of the blank separator before next-month bills, derived in getItemViewType
     * from the two channel list sizes.
     */
    private int lineIndex = -1;
    private final AppConfig helper;
    private final MyApplication app;
    private final LayoutInflater inflater;
    private Context context;

    /**
     * The source lists start empty, so until setBills runs the list shows only a header and a
     * footer.
     */
    public CurrentBillAdapter(Context context) {
        this.context = context;
        helper = AppConfig.getInstance(context);
        app = (MyApplication) this.context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        alipayBills = new ArrayList<>();
        hyBills = new ArrayList<>();
        nextMonthBills = new ArrayList<>();
    }

    /**
     * Example with 2 hy bills, 3 Alipay bills and 1 next-month bill: items holds 9 rows, so there
     * are 11 positions. Position 0 is the header, 1 and 4 (2 + 2) are titles, 2-3 and 5-7 are
     * bills, 8 (2 + 3 + 3) is the separator, 9 is the next-month bill and 10 is the footer. The
     * checks run in that order, so a title or separator match wins over the footer test.
     */
    @Override
    public int getItemViewType(int position) {
        // Titles are only shown when both payment channels have bills
        if (alipayBills.size() != 0 && hyBills.size() != 0) {
            titleOneIndex = 1;
            titleTwoIndex = hyBills.size() + 2;
        } else {
            titleOneIndex = -1;
            titleTwoIndex = -1;
        }
        // With only one channel there is no title, so the separator sits right after that
        // channel's bills; for example, 3 Alipay bills put it at position 4.
        if (alipayBills.size() == 0 && hyBills.size() != 0) {
            lineIndex = hyBills.size() + 1;
        }
        if (alipayBills.size() != 0 && hyBills.size() == 0) {
            lineIndex = alipayBills.size() + 1;
        }
        // With no current bills the separator follows the header directly.
        if (alipayBills.size() == 0 && hyBills.size() == 0) {
            lineIndex = 1;
        }
        if (alipayBills.size() != 0 && hyBills.size() != 0) {
            // The extra 3 counts the header and both title rows ahead of the separator.
            lineIndex = alipayBills.size() + hyBills.size() + 3;
        }
        if (position == 0) {
            return typeHeader;
        } else if (alipayBills.size() != 0 && position == titleTwoIndex || (hyBills.size() != 0 && position == titleOneIndex)) {
            return typeTitle;
        } else if (nextMonthBills.size() != 0 && position == lineIndex) {
            return typeLine;
        } else if (position == getItemCount() - 1) {
            return typeBottom;
        } else {
            return typePay;
        }
    }

    /**
     * Every row gets full span so it fills the whole width. The cast holds only when the
     * RecyclerView uses a StaggeredGridLayoutManager, whose layout params inflation obtains
     * through the parent.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == typeHeader) {
            View contentView = inflater.inflate(R.layout.header_this_bills, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new HeaderViewHolder(contentView);
        } else if (viewType == typeTitle) {
            View contentView = inflater.inflate(R.layout.item_this_bill_title, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new TitleViewHolder(contentView);
        } else if (viewType == typePay) {
            View contentView = inflater.inflate(R.layout.item_this_bill_pay_new, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new PayItemViewHolder(contentView);
        } else if (viewType == typeBottom) {
            View contentView = inflater.inflate(R.layout.bottom_this_bill, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new FooterViewHolder(contentView);
        } else if (viewType == typeLine){
            View contentView = inflater.inflate(R.layout.item_bill_line, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new FooterViewHolder(contentView);
        }else{
            View contentView = inflater.inflate(R.layout.bottom_this_bill, parent, false);
            StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) contentView.getLayoutParams();
            lp.setFullSpan(true);
            contentView.setLayoutParams(lp);
            viewHolder = new FooterViewHolder(contentView);
        }
        return viewHolder;
    }

    /**
     * Binding is skipped while items is empty. Before setBills, or when all three lists are empty,
     * the header keeps its inflated content; footer and separator rows are never bound.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof HeaderViewHolder) {
            if (items.size() != 0)
                bindHeader((HeaderViewHolder) holder);
        } else if (holder instanceof TitleViewHolder) {
            if (items.size() != 0)
                bindTitle((TitleViewHolder) holder, position - 1);
        } else if (holder instanceof PayItemViewHolder) {
            if (items.size() != 0)
                bindPayItem((PayItemViewHolder) holder, position - 1);
        }
    }

    /**
     * billInfo, hyBills and nextMonthBills must be non-null because their sizes are read directly.
     * The Alipay list comes from billInfo itself. items is rebuilt in the fixed order hy, Alipay,
     * next-month that getItemViewType assumes.
     */
    public void setBills(NewBillsInfo billInfo, List<NewBillsInfo.AlipayBillsBean> hyBills, List<NewBillsInfo.AlipayBillsBean> nextMonthBills) {
        this.billInfo = billInfo;
        this.hyBills = hyBills;
        this.alipayBills = billInfo.getAlipayBills();
        this.nextMonthBills = nextMonthBills;
        if (items.size() > 0)
            items.clear();

        // A title bean is added only when both channels have bills. Each one carries its channel
        // total, plus itemType 1 (bank card) or 2 (Alipay), for bindTitle.
        if (hyBills.size() > 0) {
            if (billInfo.getAlipayBills().size() > 0) {
                NewBillsInfo.AlipayBillsBean billsBean = new NewBillsInfo.AlipayBillsBean();
                billsBean.setAllMoney(billInfo.getHyTotalMoney());
                billsBean.setItemType(1);
                items.add(billsBean);
            }
            items.addAll(hyBills);
        }
        if (billInfo.getAlipayBills().size() > 0) {
            if (hyBills.size() > 0) {
                NewBillsInfo.AlipayBillsBean billsBean = new NewBillsInfo.AlipayBillsBean();
                billsBean.setAllMoney(billInfo.getAlipayTotalMoney());
                billsBean.setItemType(2);
                items.add(billsBean);
            }
            items.addAll(billInfo.getAlipayBills());
        }
        // An empty bean fills the separator row at lineIndex; it is never bound.
        if(nextMonthBills.size()>0){
            NewBillsInfo.AlipayBillsBean billsBean = new NewBillsInfo.AlipayBillsBean();
            items.add(billsBean);
            items.addAll(nextMonthBills);
        }
        CommonUtils.log("listSize:" + items.size());
        // A full refresh is used because every position can shift when any list size changes.
        notifyDataSetChanged();
    }

    /**
     * One header and one footer surround items, so the count is 2 even before setBills.
     */
    @Override
    public int getItemCount() {
        return items.size() + 2;
    }

    /**
     * Holder with no views of its own, used for the footer, the separator and unknown view types.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindHeader(final HeaderViewHolder holder) {
        if (billInfo != null) {
            // When only next-month bills exist, the alternate layout with its own next-bill icon
            // is shown. Both icons show a toast when the next-month debt is 0 and open
            // NextBillNewActivity otherwise.
            if (alipayBills.size() == 0 && hyBills.size() == 0 && nextMonthBills.size() != 0) {
                holder.hasRefundLayout.setVisibility(View.VISIBLE);
                holder.noRefundLayout.setVisibility(View.GONE);
                holder.nextBillIconTwo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (billInfo.getNextMonthDebt() == 0) {
                            CommonUtils.showToast(context, "暂无下期账单");
                        } else {
                            Intent intent = new Intent(context, NextBillNewActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            } else {
                holder.hasRefundLayout.setVisibility(View.GONE);
                holder.noRefundLayout.setVisibility(View.VISIBLE);
                // The current debt is shown with two decimals, so 1234.5 appears as 1234.50.
                holder.moneyText.setText(String.format("%.2f", billInfo.getCurMonthDebt()));
                holder.nextBillIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (billInfo.getNextMonthDebt() == 0) {
                            CommonUtils.showToast(context, "暂无下期账单");
                        } else {
                            Intent intent = new Intent(context, NextBillNewActivity.class);
                            context.startActivity(intent);
                        }
                    }
                });
            }
            holder.payDayText.setText(billInfo.getPaymentDay());
            // The overdue notice takes priority and is the only clickable one, opening
            // OverTimeBillNewActivity. With both channels a non-clickable notice is shown instead.
            // INVISIBLE keeps the notice's space in the layout.
            if (billInfo.getHasYuqiBefore() == 1) {
                holder.marqueeText.setVisibility(View.VISIBLE);
                holder.marqueeText.setText("您的账单已逾期，为避免产生过高逾期费请及时还款。点击前往还款>");
                holder.marqueeText.setClickable(true);
                holder.marqueeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, OverTimeBillNewActivity.class);
                        context.startActivity(intent);
                    }
                });
            } else if (alipayBills.size() > 0 && hyBills.size() > 0) {
                holder.marqueeText.setVisibility(View.VISIBLE);
                holder.marqueeText.setText("由于系统原因，本期账单将分两种不同方式一起还款，敬请谅解");
                holder.marqueeText.setClickable(false);
            } else {
                holder.marqueeText.setVisibility(View.INVISIBLE);
            }
            // The header divider is shown only when exactly one channel has bills; with two
            // channels a title row follows the header instead.
            if((alipayBills.size() == 0 && hyBills.size() != 0) || (alipayBills.size() != 0 && hyBills.size() == 0)){
                holder.lineView.setVisibility(View.VISIBLE);
            }else{
                holder.lineView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Here position is already an items index. The label shows the channel total with two
     * decimals, and a zero total gets the gray arrow, whose click does nothing.
     */
    private void bindTitle(TitleViewHolder holder, final int position) {
        if (items.get(position).getItemType() == 1) {
            holder.iconView.setBackgroundResource(R.mipmap.unionpay);
            holder.payTypeText.setText("银行卡还款(元)：" + String.format("%.2f", items.get(position).getAllMoney()));
        } else if (items.get(position).getItemType() == 2) {
            holder.iconView.setBackgroundResource(R.mipmap.zhi);
            holder.payTypeText.setText("支付宝还款(元)：" + String.format("%.2f", items.get(position).getAllMoney()));
        }
        if (items.get(position).getAllMoney() == 0) {
            holder.arrowIcon.setBackgroundResource(R.mipmap.icon_this_bill_now_pay_gray);
        } else {
            holder.arrowIcon.setBackgroundResource(R.mipmap.icon_this_bill_now_pay);
        }

        holder.arrowIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double allMoney = 0;
                int channel = -1;
                // Collects the ids of the chosen channel's bills whose state is not 3 and whose
                // hyPayProcessing is not 1, each followed by a comma. For example, eligible ids 11
                // and 12 give "11,12,", trimmed to "11,12", so payTerm is 2. The amount passed is
                // the channel total from billInfo, not a sum of the listed bills.
                if(items.get(position).getAllMoney() != 0){
                    StringBuffer stringBuffer = new StringBuffer();
                    // Title type 1 pays the hy bills with channel 1; any other title pays the
                    // Alipay bills with channel 0.
                    if (items.get(position).getItemType() == 1) {
                        channel = 1;
                        if (hyBills.size() > 0) {
                            allMoney = billInfo.getHyTotalMoney();
                            for (int i = 0; i < hyBills.size(); i++) {
                                if (hyBills.get(i).getState() != 3 && hyBills.get(i).getHyPayProcessing() != 1) {
                                    stringBuffer.append((hyBills.get(i).getId() + ","));
                                }
                            }
                        }
                    } else {
                        channel = 0;
                        if (alipayBills.size() > 0) {
                            allMoney = billInfo.getAlipayTotalMoney();
                            for (int i = 0; i < alipayBills.size(); i++) {
                                if (alipayBills.get(i).getState() != 3 && alipayBills.get(i).getHyPayProcessing() != 1) {
                                    stringBuffer.append((alipayBills.get(i).getId() + ","));
                                }
                            }
                        }
                    }
                    // If no bill qualifies, nothing is launched. Otherwise the last character is
                    // dropped to remove the trailing comma before splitting and before passing the
                    // string on.
                    if (!TextUtils.isEmpty(stringBuffer.toString())){
                        CommonUtils.log("string:" + stringBuffer.toString().substring(0, stringBuffer.length() - 1));
                        String str = stringBuffer.toString().substring(0, stringBuffer.length() - 1);
                        String[] orderStr = str.split(",");
                        CommonUtils.log("idSize:" + orderStr.length);
                        RepaymentPay  repaymentPay = new RepaymentPay();
                        repaymentPay.setPayTerm(orderStr.length);
                        repaymentPay.setOrderIdStr(str);
                        repaymentPay.setPayMoney(allMoney);
                        repaymentPay.setChannel(channel);
                        CommonUtils.log("channel:"+channel);
                        Intent intent = new Intent(context, NowRefundNewActivity.class);
                        intent.putExtra("data", repaymentPay);
                        context.startActivity(intent);
                    }

                }

            }
        });


    }

    /**
     * Bills with state 3 get the ic_has_refound icon and c73 text. Other bills get black2 text and
     * an icon chosen by hyPayProcessing. Icons and colors are set in both branches because holders
     * are recycled.
     */
    private void bindPayItem(PayItemViewHolder holder, final int position) {
        if (items.get(position).getState() != 3) {
            if (items.get(position).getHyPayProcessing() == 1) {
                holder.iconView.setBackgroundResource(R.mipmap.ic_doing_pay);
            } else {
                holder.iconView.setBackgroundResource(R.mipmap.ic_no_refound1);
            }
            holder.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
        } else {
            holder.iconView.setBackgroundResource(R.mipmap.ic_has_refound);
            holder.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
        }

        // Order types outside 0 to 3 set no label, so a recycled row keeps its previous text.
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

        }
        // Shown as the current term over the total terms, for example 2/6.
        holder.termText.setText(items.get(position).getCurrentTerm() + "/" + items.get(position).getTerm());
        // Hides the divider under a chosen bill when next-month bills follow. With both channels,
        // items index hy.size() + alipay.size() + 1 is the last Alipay bill, just above the
        // separator. With neither channel, visibility is not set here.
        if(hyBills.size() == 0 && alipayBills.size() != 0){
            // With a single channel its bills start at items index 0, so size - 1 is the last bill
            // before the separator.
            if(position == alipayBills.size() - 1 && nextMonthBills.size() != 0){
                holder.line1View.setVisibility(View.GONE);
            }else {
                holder.line1View.setVisibility(View.VISIBLE);
            }
        }
        if(hyBills.size() != 0 && alipayBills.size() == 0){
            if(position == hyBills.size() - 1 && nextMonthBills.size() != 0){
                holder.line1View.setVisibility(View.GONE);
            }else {
                holder.line1View.setVisibility(View.VISIBLE);
            }
        }

        if(hyBills.size() != 0 && alipayBills.size() != 0){
            if(position == hyBills.size() + alipayBills.size() + 1 && nextMonthBills.size() != 0){
                holder.line1View.setVisibility(View.GONE);
            }else {
                holder.line1View.setVisibility(View.VISIBLE);
            }
        }

        // The click passes the order id, type and current term to PayOtherOrderNewActivity; items
        // is read at the time of the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayOtherOrderNewActivity.class);
                intent.putExtra("orderId", items.get(position).getOrderId());
                intent.putExtra("orderType", items.get(position).getOrderType());
                intent.putExtra("curTerm",items.get(position).getCurrentTerm());
                context.startActivity(intent);
            }
        });
    }

    /**
     * Caches the bill row's views once per holder so that binding skips findViewById.
     */
    public class PayItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView orderTypeText;
        private TextView termText;
        private TextView line1View;


        public PayItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            orderTypeText = (TextView) itemView.findViewById(R.id.tv_order_type);
            termText = (TextView) itemView.findViewById(R.id.tv_term);
            line1View = (TextView) itemView.findViewById(R.id.tv_line1);

        }
    }


    /**
     * Title row views: the channel icon, the label with the total, and the arrow that starts a
     * repayment.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView payTypeText;
        private ImageView arrowIcon;

        public TitleViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.iv_img);
            payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
            arrowIcon = (ImageView) itemView.findViewById(R.id.iv_bt);
        }
    }

    /**
     * Holds both header layouts, only one of which bindHeader makes visible, plus the next-bill
     * icon that belongs to each.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView moneyText;
        private TextView payDayText;
        private MyTextView marqueeText;
        private ImageView nextBillIcon;
        private ImageView nextBillIconTwo;
        private RelativeLayout hasRefundLayout;
        private LinearLayout noRefundLayout;
        private TextView lineView;


        public HeaderViewHolder(View itemView) {
            super(itemView);
            moneyText = (TextView) itemView.findViewById(R.id.tv_money);
            payDayText = (TextView) itemView.findViewById(R.id.tv_pay_day);
            nextBillIcon = (ImageView) itemView.findViewById(R.id.iv_next_bill);
            nextBillIconTwo = (ImageView) itemView.findViewById(R.id.iv_next_bill_two);
            marqueeText = (MyTextView) itemView.findViewById(R.id.tv_marquee);
            hasRefundLayout = (RelativeLayout) itemView.findViewById(R.id.rl_has_refound);
            noRefundLayout = (LinearLayout) itemView.findViewById(R.id.ll_no_refoun);
            lineView = (TextView)itemView.findViewById(R.id.line);
        }
    }
}
