/*
 * Builds a sectioned bills list from a NewBillsInfo. setBills flattens the hy bills, the Alipay
 * bills and any other bills into allItems. It adds a title bean before each of the first two
 * groups when both have bills, and an empty separator bean before the other bills. getItemCount
 * adds a header at adapter position 0, so every other position maps to allItems index position -
 * 1. getItemViewType works out the title and separator positions from the list sizes on each call.
 * The bind methods fill the header totals, the group titles (whose pay button launches
 * NowRefundNewActivity) and the order rows (which open PayOtherOrderNewActivity).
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
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.entity.NewBillsInfo;
import com.brivenor.amer.common.entity.RepaymentPay;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.NowRefundNewActivity;
import com.brivenor.amer.ui.activity.PayOtherOrderNewActivity;

import java.util.ArrayList;
import java.util.List;

public class NewBillsAdapter extends RecyclerView.Adapter {
    private final LayoutInflater inflater;
    private final AppConfig configManager;
    private final MyApplication app;
    private Context context;
    /**
     * Row kinds; getItemViewType returns only these four.
     */
    private int headerViewType = 1;
    private int hyTitleViewType = 2;
    private int orderViewType = 3;
    private int lineViewType = 4;

    private List<NewBillsInfo.AlipayBillsBean> alipayBills;
    private List<NewBillsInfo.AlipayBillsBean> hyBills;
    private List<NewBillsInfo.AlipayBillsBean> otherBills;
    private List<NewBillsInfo.AlipayBillsBean> allItems;
    private NewBillsInfo billsInfo;
    /**
     * Adapter positions, header included, of the two title rows and the separator row. They are
     * recomputed from the list sizes on every getItemViewType call, and -1 means there are no
     * title rows.
     */
    private int hyTitlePosition = -1;
    private int alipayTitlePosition = -1;
    private int lineItemPosition = -1;

    public NewBillsAdapter(Context context) {
        this.context = context;
        configManager = AppConfig.getInstance(this.context);
        app = (MyApplication) this.context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        allItems = new ArrayList<>();
        alipayBills = new ArrayList<>();
        hyBills = new ArrayList<>();
        otherBills = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Titles exist only when both hy and Alipay bills exist. The hy title sits at 1 and the hy
        // rows at 2 to hy + 1, so the Alipay title lands at hy + 2.
        if (alipayBills.size() != 0 && hyBills.size() != 0) {
            hyTitlePosition = 1;
            alipayTitlePosition = hyBills.size() + 2;
        } else {
            hyTitlePosition = -1;
            alipayTitlePosition = -1;
        }

        // The separator follows the header, any titles and all hy and Alipay rows. Example: 2 hy
        // and 3 Alipay bills put the titles at 1 and 4 and the separator at 2 + 3 + 3 = 8. With
        // only 2 hy bills, it sits at 3.
        if (alipayBills.size() == 0 && hyBills.size() != 0) {
            lineItemPosition = hyBills.size() + 1;
        }
        if (alipayBills.size() != 0 && hyBills.size() == 0) {
            lineItemPosition = alipayBills.size() + 1;
        }
        if (alipayBills.size() == 0 && hyBills.size() == 0) {
            lineItemPosition = 1;
        }
        if (alipayBills.size() != 0 && hyBills.size() != 0) {
            lineItemPosition = alipayBills.size() + hyBills.size() + 3;
        }
        if (position == 0) {
            return headerViewType;
        } else if ((alipayBills.size() != 0 && position == alipayTitlePosition) || (hyBills.size() != 0 && position == hyTitlePosition)) {
            return hyTitleViewType;
        } else if (otherBills.size() != 0 && position == lineItemPosition) {
            return lineViewType;
        }
        return orderViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == headerViewType) {
            View view = inflater.inflate(R.layout.header_over_time_new, parent, false);
            // Every layout's params are cast to StaggeredGridLayoutManager.LayoutParams and marked
            // full span. The RecyclerView therefore needs a StaggeredGridLayoutManager for these
            // casts to hold, and each row then fills the whole width.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            holder = new HeaderHolder(view);
        } else if (viewType == hyTitleViewType) {
            View view = inflater.inflate(R.layout.item_this_bill_title, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            holder = new PayTypeHolder(view);
        } else if (viewType == orderViewType) {
            View view = inflater.inflate(R.layout.item_over_time_new, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            holder = new OrderItemHolder(view);
        } else if (viewType == lineViewType) {
            View view = inflater.inflate(R.layout.item_bill_line, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            holder = new BillLineHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_bill_line, parent, false);
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            layoutParams.setFullSpan(true);
            view.setLayoutParams(layoutParams);
            holder = new BillLineHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        int position = pos;
        // Nothing is bound while allItems is empty, so the header keeps its layout defaults, and
        // separator rows have nothing to bind. Position - 1 turns an adapter position into an
        // allItems index.
        if (holder instanceof HeaderHolder && allItems.size() != 0) {
            bindHeader((HeaderHolder) holder);
        } else if (holder instanceof PayTypeHolder && allItems.size() != 0) {
            bindPayTypeRow((PayTypeHolder) holder, position - 1);
        } else if (holder instanceof OrderItemHolder && allItems.size() != 0) {
            bindOrderRow((OrderItemHolder) holder, position - 1);
        }
    }

    private void bindHeader(HeaderHolder header) {
        // Before setBills runs, billsInfo is null and the header is left as inflated. The totals
        // are formatted to two decimals.
        if (billsInfo != null) {
            header.totalMoneyText.setText(String.format("%.2f", billsInfo.getTotalMoney()));
            header.lateFeeText.setText("含滞纳金共（元）：" + String.format("%.2f", billsInfo.getTotalLateFee()));
            // && binds tighter than ||, so the line shows when exactly one of the hy and Alipay
            // lists has bills, which is exactly when no title rows exist.
            if (alipayBills.size() == 0 && hyBills.size() != 0 || alipayBills.size() != 0 && hyBills.size() == 0) {
                header.lineView.setVisibility(View.VISIBLE);
            } else {
                header.lineView.setVisibility(View.GONE);
            }

        }
    }

    private void bindPayTypeRow(PayTypeHolder title, final int position) {
        // Title beans carry only itemType and a group total, both set in setBills. Type 1 is the
        // title built before the hy bills, and type 2 the Alipay one.
        if (allItems.get(position).getItemType() == 1) {
            title.icon.setBackgroundResource(R.mipmap.unionpay);
            title.payTypeText.setText("银行卡还款(元)：" + String.format("%.2f", allItems.get(position).getAllMoney()));
        } else if (allItems.get(position).getItemType() == 2) {
            title.icon.setBackgroundResource(R.mipmap.zhi);
            title.payTypeText.setText("支付宝还款(元)：" + String.format("%.2f", allItems.get(position).getAllMoney()));
        }
        // A zero group total shows the gray button, and the click handler below then does nothing.
        if (allItems.get(position).getAllMoney() == 0) {
            title.payButton.setBackgroundResource(R.mipmap.icon_this_bill_now_pay_gray);
        } else {
            title.payButton.setBackgroundResource(R.mipmap.icon_over_time_pay);
        }
        title.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double money = 0.00;
                int channel = -1;
                // The totals and lists are read when the button is tapped, not when the row is
                // bound.
                if (allItems.get(position).getAllMoney() != 0) {
                    StringBuffer orderIdStr = new StringBuffer();
                    // Type 1 pays the hy group on channel 1; anything else pays the Alipay group
                    // on channel 0. The amount is the group total from billsInfo, while the id
                    // list skips bills in state 3 and bills whose hyPayProcessing equals 1.
                    if (allItems.get(position).getItemType() == 1) {
                        //统计银行卡金额
                        if (hyBills.size() > 0) {
                            money = billsInfo.getHyTotalMoney();
                            channel = 1;
                            for (int j = 0; j < hyBills.size(); j++) {
                                if (hyBills.get(j).getState() != 3 && hyBills.get(j).getHyPayProcessing() != 1)
                                    orderIdStr.append(hyBills.get(j).getId() + ",");
                            }
                        }
                    } else {
                        //统计支付宝金额
                        if (alipayBills.size() > 0) {
                            channel = 0;
                            money = billsInfo.getAlipayTotalMoney();
                            for (int j = 0; j < alipayBills.size(); j++) {
                                if (alipayBills.get(j).getState() != 3 && alipayBills.get(j).getHyPayProcessing() != 1)
                                    orderIdStr.append(alipayBills.get(j).getId() + ",");
                            }
                        }
                    }
                    String id = "";
                    // If every bill in the group was skipped, no id remains and no activity is
                    // started.
                    if (!TextUtils.isEmpty(orderIdStr.toString())) {
                        // Strips the trailing comma. Example: ids 11, 12 and 13 with 12 in state 3
                        // give "11,13", so payTerm is 2 while payMoney is still the whole group
                        // total.
                        id = orderIdStr.toString().substring(0, orderIdStr.length() - 1).toString();
                        CommonUtils.log("string:" + orderIdStr.toString().substring(0, orderIdStr.length() - 1).toString());
                        String ids[] = id.split(",");
                        CommonUtils.log("idSize:" + ids.length);
                        RepaymentPay repaymentPay = new RepaymentPay();
                        repaymentPay.setPayTerm(ids.length);
                        repaymentPay.setOrderIdStr(id);
                        repaymentPay.setPayMoney(money);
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

    private void bindOrderRow(OrderItemHolder order, final int position) {
        // Rows whose hyPayProcessing equals 1 get the ic_doing_pay_red icon and color_c73 text and
        // hide the late fee. All other rows show the late fee to two decimals in color_black2.
        if (allItems.get(position).getHyPayProcessing() == 1) {
            order.icon.setBackgroundResource(R.mipmap.ic_doing_pay_red);
            order.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
            order.termText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
            order.lateFeeText.setVisibility(View.GONE);

        } else {
            order.icon.setBackgroundResource(R.mipmap.ic_over_time);
            order.orderTypeText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
            order.termText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
            order.lateFeeText.setVisibility(View.VISIBLE);
            order.lateFeeText.setText("含滞纳金（元）：" + String.format("%.2f", allItems.get(position).getLateFee()));
        }

        // Order types 0 to 3 have labels; other values set no label text.
        switch (allItems.get(position).getOrderType()) {
            case 0:
                order.orderTypeText.setText("商城订单");
                break;
            case 1:
                order.orderTypeText.setText("白条订单");
                break;
            case 2:
                order.orderTypeText.setText("充值订单");
                break;
            case 3:
                order.orderTypeText.setText("商家订单");
                break;
        }

        order.termText.setText(allItems.get(position).getCurrentTerm() + "/" + allItems.get(position).getTerm());
        // With a single group and no titles, allItems index size - 1 is that group's last row, and
        // it hides its line whether or not other bills follow. When neither group has bills, none
        // of these branches runs and the line keeps its previous visibility.
        if ((hyBills.size() == 0 && alipayBills.size() != 0)) {
            if (position == alipayBills.size() - 1 && alipayBills.size() != 0) {
                order.line1View.setVisibility(View.GONE);
            } else {
                order.line1View.setVisibility(View.VISIBLE);
            }

        }

        if (hyBills.size() != 0 && alipayBills.size() == 0) {
            if (position == hyBills.size() - 1 && hyBills.size() != 0) {
                order.line1View.setVisibility(View.GONE);
            } else {
                order.line1View.setVisibility(View.VISIBLE);
            }

        }

        // With both kinds, allItems index hy.size() + alipay.size() + 1 is the last Alipay row,
        // since the two titles sit at 0 and hy.size() + 1. That row hides its line when other
        // bills follow.
        if (hyBills.size() != 0 && alipayBills.size() != 0) {
            if (position == hyBills.size() + alipayBills.size() + 1 && otherBills.size() != 0) {
                order.line1View.setVisibility(View.GONE);
            } else {
                order.line1View.setVisibility(View.VISIBLE);
            }

        }

        // The listener reads allItems at tap time, using the position captured at bind time, and
        // sends orderId, orderType and curTerm.
        order.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayOtherOrderNewActivity.class);
                intent.putExtra("orderId", allItems.get(position).getOrderId());
                intent.putExtra("orderType", allItems.get(position).getOrderType());
                intent.putExtra("curTerm", allItems.get(position).getCurrentTerm());
                context.startActivity(intent);
            }
        });
    }

    /**
     * billsInfo must be non-null, since the Alipay list is taken from it; the hy and other lists
     * are stored as the objects passed in. Example: 2 hy, 3 Alipay and 1 other bill give [hy
     * title, hy, hy, Alipay title, Alipay ×3, separator, other], which is 10 items.
     */
    public void setBills(NewBillsInfo billsInfo, List<NewBillsInfo.AlipayBillsBean> hyList, List<NewBillsInfo.AlipayBillsBean> otherList) {
        this.billsInfo = billsInfo;
        this.hyBills = hyList;
        this.alipayBills = billsInfo.getAlipayBills();
        this.otherBills = otherList;

        // allItems is rebuilt from scratch on every call. Because the group lists are replaced as
        // well, getItemViewType sees the new sizes after notifyDataSetChanged.
        if (allItems.size() > 0) {
            allItems.clear();
        }
        if (hyBills.size() > 0) {
            //由于存在多个类型数据 在列表中增加一个标题行
            if (billsInfo.getAlipayBills().size() > 0) {
                NewBillsInfo.AlipayBillsBean title = new NewBillsInfo.AlipayBillsBean();
                title.setAllMoney(billsInfo.getHyTotalMoney());
                title.setItemType(1);
                allItems.add(title);
            }
            allItems.addAll(hyBills);
        }
        if (billsInfo.getAlipayBills().size() > 0) {
            if (hyBills.size() > 0) {
                //由于存在多个类型数据 在列表中增加一个标题行
                NewBillsInfo.AlipayBillsBean title = new NewBillsInfo.AlipayBillsBean();
                title.setAllMoney(billsInfo.getAlipayTotalMoney());
                title.setItemType(2);
                allItems.add(title);
            }
            allItems.addAll(billsInfo.getAlipayBills());
        }
        if (otherList.size() > 0) {
            //在其他账单前增加一条分隔线
            NewBillsInfo.AlipayBillsBean line = new NewBillsInfo.AlipayBillsBean();
            allItems.add(line);
            allItems.addAll(otherList);
        }

        CommonUtils.log("listSize:" + allItems.size());

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return allItems.size() + 1;
    }

    /**
     * Each holder looks up its views once when created. lineView here and line1View in
     * OrderItemHolder are TextViews whose visibility the bind methods toggle.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        private TextView totalMoneyText;
        private TextView lateFeeText;
        private TextView lineView;

        public HeaderHolder(View itemView) {
            super(itemView);
            totalMoneyText = (TextView) itemView.findViewById(R.id.tv_money);
            lateFeeText = (TextView) itemView.findViewById(R.id.tv_latefee);
            lineView = (TextView) itemView.findViewById(R.id.line);
        }
    }

    public class PayTypeHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView payTypeText;
        private ImageView payButton;

        public PayTypeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_img);
            payTypeText = (TextView) itemView.findViewById(R.id.tv_pay_type);
            payButton = (ImageView) itemView.findViewById(R.id.iv_bt);
        }
    }

    public class OrderItemHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView orderTypeText;
        private TextView lateFeeText;
        private TextView termText;
        private TextView line1View;

        public OrderItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_img);
            orderTypeText = (TextView) itemView.findViewById(R.id.tv_order_type);
            termText = (TextView) itemView.findViewById(R.id.tv_term);
            lateFeeText = (TextView) itemView.findViewById(R.id.tv_latefee);
            line1View = (TextView) itemView.findViewById(R.id.tv_line1);
        }
    }

    /**
     * Separator rows have no views to bind.
     */
    public class BillLineHolder extends RecyclerView.ViewHolder {
        public BillLineHolder(View itemView) {
            super(itemView);
        }
    }
}
