/*
 * Shows one RecyclerView list in a single row layout chosen by the layoutId given at construction.
 * bindItem branches on that id, casts each dataList element to the type the layout expects, and
 * fills text, icons and taps that open detail screens. getItemViewType encodes each position as
 * -100 for an optional header at position 0, -98 for a footer that occupies the last dataList
 * slot, a dataList index for elements that are Views, or -99 for ordinary rows; onCreateViewHolder
 * and bindItem decode the same codes. onViewAttachedToWindow widens rows and sizes a header added
 * with addHeaderView against the data count. Values set through the setters are read only while
 * binding, so they show on rows bound afterwards.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.AllBills;
import com.brivenor.amer.common.entity.BankCardModle;
import com.brivenor.amer.common.entity.BillDetails;
import com.brivenor.amer.common.entity.CollectPaperInfo;
import com.brivenor.amer.common.entity.Goods;
import com.brivenor.amer.common.entity.MallItemInfo;
import com.brivenor.amer.common.entity.NoticeMsgInfo;
import com.brivenor.amer.common.entity.OrderItemList;
import com.brivenor.amer.common.entity.PaperListInfo;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.entity.SchoolInfo;
import com.brivenor.amer.common.entity.SearchGoodInfo;
import com.brivenor.amer.common.entity.SpringTeHuiInfo;
import com.brivenor.amer.common.entity.VipcardInfo;
import com.brivenor.amer.common.entity.YiBorrowInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.DensityUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.RoundedCornerTransform;
import com.brivenor.amer.common.widget.RoundRectImageView;
import com.brivenor.amer.ui.activity.BaiTiaoOrderDetailsActivity;
import com.brivenor.amer.ui.activity.FlagShipStoreDetailsActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.LookExpressActivity;
import com.brivenor.amer.ui.activity.MallOrderDetailsActivity;
import com.brivenor.amer.ui.activity.PayOtherOrderNewActivity;
import com.brivenor.amer.ui.activity.RechargeOrderDetailsActivity;
import com.brivenor.amer.ui.activity.SingleOrderShouldPayActivity;
import com.brivenor.amer.ui.activity.repayment.NextBillNewActivity;
import com.brivenor.amer.ui.activity.repayment.PayOtherOrderActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holders are all SimpleViewHolder instances built in newViewHolder, and rows are filled through
 * its getView and setText lookups by view id.
 */
public class MultiLayoutAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Row layout inflated for every ordinary row and the key bindItem branches on, so one adapter
     * instance fills one kind of row.
     */
    private int layoutId;
    private OnItemClickListener itemClickListener;
    private OnItemCheckListener checkListener;
    private OnItemLongClickListener longClickListener;
    /**
     * Kept by reference, so addItem, addFooterView and showFooterView insert into the caller's own
     * list, which must support add. Elements are the entity type of layoutId, Views shown as they
     * are, or the footer slot at the end.
     */
    private List dataList;
    /**
     * The header lives outside dataList at adapter position 0; the footer is matched to the last
     * dataList element rather than counted separately.
     */
    private View headerView, footerView;
    /**
     * Read by data index in item_dialog_choice_bank_type and by the index found in bankNames in
     * item_bank_card_list_layout, so it needs at least as many entries as either uses.
     */
    private int[] bankLogos; //银行卡图标
    private ArrayList<String> bankNames; //银行卡名字
    /**
     * Read only by item_time_hui_list: 1 draws the not-yet-started state, any other value the
     * on-sale state with stock progress.
     */
    private int mode; //模式
    /**
     * When non-null, it gets the data index of each ordinary row right after bindItem has filled
     * it.
     */
    private OnItemChosenListener bindCallback;
    /**
     * Data index, header offset excluded, of the highlighted row in item_borrow_choice_type.
     */
    private int selectedPosition;
    /**
     * Compared with equals to each row's text in the two dialog choice layouts to decide which
     * checkbox starts checked.
     */
    private String selectedValue;
    /**
     * Supplies the screen width several layouts use to size their images.
     */
    private AppConfig deviceHelper;
    private ArrayList<String> extraList = new ArrayList<>();

    /**
     * 设置模式
     */
    public void setMode(int mode){
        // No notify is sent, so rows already on screen change only when they are next bound.
        this.mode = mode;
    }


    /**
     * 设置选中位置
     */
    public void setSelectedPosition(int position){
        // Rows already bound keep their highlight until rebound, since nothing is notified here.
        selectedPosition = position;
    }

    /**
     * 设置选中值
     */
    public void setSelectedValue(String value){
        // Only rows bound after this call compare against the new value.
        selectedValue = value;
    }

    /**
     * Fits layouts that read neither bank array; item_bank_card_list_layout needs both bankLogos
     * and bankNames, and item_dialog_choice_bank_type needs bankLogos.
     */
    public MultiLayoutAdapter(Context context, List data, int layoutId) {
        init(context, data, layoutId);
    }

    /**
     * Enough for item_dialog_choice_bank_type, which picks logos by data index;
     * item_bank_card_list_layout also looks names up in bankNames.
     */
    public MultiLayoutAdapter(Context context, List data, int layoutId, int[] bankLogos) {
        init(context, data, layoutId);
        this.bankLogos = bankLogos;
    }

    /**
     * Needed for item_bank_card_list_layout: a card's bank name is searched in bankNames and the
     * index found selects the logo in bankLogos, so the two lists must be parallel.
     */
    public MultiLayoutAdapter(Context context, List data, int layoutId,
                              int[] bankLogos, ArrayList<String> bankNames) {
        init(context, data, layoutId);
        this.bankLogos = bankLogos;
        this.bankNames = bankNames;
    }

    /**
     * Shared by every constructor; the inflater and AppConfig both come from the given context,
     * and dataList keeps the caller's list rather than a copy.
     */
    private synchronized void init(Context context, List data, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dataList = data;
        this.layoutId = layoutId;
        deviceHelper = AppConfig.getInstance(context);
    }

    /**
     * getItemCount grows by one only when headerView goes from null to set, so the first call
     * notifies an insert at position 0 and later calls notify a change there.
     */
    public void setHeaderView(View view) {
        if (headerView == null) {
            headerView = view;
            notifyItemInserted(0);
        } else {
            // No Boolean tag is set on this path, so onViewAttachedToWindow keeps this header's
            // own height and only widens it.
            headerView = view;
            notifyItemChanged(0);
        }
    }

    /**
     * The footer slot is a null appended to dataList; while footerView is set, getItemViewType
     * treats the last element as the footer, so bindItem returns before it would cast the null.
     * Calls made while a footer exists are ignored.
     */
    public void addFooterView(View footer) {
        if (footerView == null) {
            footerView = footer;
            addItem(dataList.size(), null);
        }
    }

    /**
     * Like addFooterView, but the slot holds the footer View itself; the footer test in
     * getItemViewType runs before the instanceof View test, so the slot still gets -98 rather than
     * its index.
     */
    public void showFooterView(View view){
        if(footerView == null){
            footerView = view;
            addItem(dataList.size(), footerView);
        }
    }

    /**
     * The Boolean tag marks an empty-state header: on attach it is stretched to the list height
     * when dataList is empty and collapsed to zero height when it has data. Ignored if any header
     * is already set.
     */
    public void addHeaderView(View header) {
        if (headerView == null) {
            header.setTag(true);
            setHeaderView(header);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // In a GridLayoutManager the header (type -100) spans all columns and every other row, the
        // footer included, takes one column; other managers are left as they are, and the
        // staggered grid is handled on attach.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == -100
                            ? grid.getSpanCount() : 1;
                }
            });
        }
        // Glide requests are paused only while the list settles after a fling and resumed on idle
        // or dragging, so rows flying past don't start loads. The application context ties these
        // calls to the app rather than to one screen.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //根据滑动状态，
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context.getApplicationContext()).pauseRequests();
                } else {
                    Glide.with(context.getApplicationContext()).resumeRequests();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    //瀑布流模式下头部占满整行
    public void fixFullSpan(SimpleViewHolder holder) {
        // onViewAttachedToWindow calls no super itself, so the base hook runs here. In a
        // StaggeredGridLayoutManager the header at position 0 is set to full span so it isn't
        // squeezed into one column.
        super.onViewAttachedToWindow(holder);
        if (headerView != null && holder.getLayoutPosition() == 0) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams != null && layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) layoutParams;
                p.setFullSpan(true);
            }
        }

        //无数据情况下 头部要占满全屏
        if (headerView != null && holder.getLayoutPosition() == 0) {
            // A Boolean tag means the header came from addHeaderView and acts as the empty-state
            // view.
            Object tag = headerView.getTag();
            if (tag != null && tag instanceof Boolean) {
                if (dataList.size() == 0) {
                    // Posted so the parent's height is read after the current layout pass; the
                    // header then fills the parent less 10 pixels, e.g. a 1600 px parent gives a
                    // 1590 px header.
                    headerView.post(new Runnable() {
                        @Override
                        public void run() {
                            setItemHeight(headerView,
                                    ((View) headerView.getParent()).getHeight() - 10);
                        }
                    });
                } else {
                    // With data present the tagged header collapses to zero height but still holds
                    // position 0.
                    setItemHeight(headerView, 0);
                }
            } else {
                // -1 tells setItemHeight to keep the height, so an untagged header is only widened
                // to the row width.
                setItemHeight(holder.itemView, -1);
            }
        }

        // Footer and View elements of dataList are widened the same way; ordinary -99 rows keep
        // the params their inflated layout gave them.
        if (footerView != null && holder.getItemViewType() == -98) {
            setItemHeight(holder.itemView, -1);
        }

        if (holder.getItemViewType() >= 0) {
            setItemHeight(holder.itemView, -1);
        }
    }

    /**
     * 设置视图高宽
     */
    private void setItemHeight(View view, int height) {
        // Width is always forced to MATCH_PARENT; a negative height keeps the current height and
        // zero or more replaces it. The view must already carry layout params, which attached rows
        // do.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = RecyclerView.LayoutParams.MATCH_PARENT;
        if (height >= 0) layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with a header and dataList [a, b, footer slot]: the count is 4, position 0 gives
        // -100, positions 1 and 2 give -99, and position 3 has dataPos 2, the last index, so it
        // gives -98.
        int dataPos = headerView != null ? position - 1 : position;
        if (headerView != null && position == 0) {
            position = -100;
        } else if (footerView != null && dataPos == dataList.size() - 1) {
            position = -98;
        } else if (dataPos < dataList.size() && dataList.get(dataPos) instanceof View) {
            /*
             * 如果是View则返回它在dataList中的下标
             * 由onCreateViewHolder按该下标取出View
             */
            position = dataPos;
        } else {
            // Ordinary rows share one view type, inflated from layoutId and filled by bindItem.
            position = -99;
        }
        return position;
    }

    /**
     * Header and footer holders wrap their single View instance, and a non-negative type wraps the
     * View stored at that dataList index, so each such type maps to exactly one row.
     */
    public SimpleViewHolder newViewHolder(ViewGroup parent, int viewType) {
        SimpleViewHolder holder = null;
        if (headerView != null && viewType == -100) {
            holder = new SimpleViewHolder(headerView);
        } else if (footerView != null && viewType == -98) {
            holder = new SimpleViewHolder(footerView);
        } else if (viewType >= 0) {
            holder = new SimpleViewHolder((View) dataList.get(viewType));
        } else {
            // attachToRoot is false so RecyclerView adds the row itself, while the parent still
            // supplies layout params for the row's root.
            holder = new SimpleViewHolder(inflater.inflate(layoutId, parent, false));
        }

        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public void bindItem(final SimpleViewHolder holder, final int position) {
        // Only ordinary rows are bound; header, footer and View elements arrive ready-made.
        if (getItemViewType(position) != -99) {
            return;
        }

        // The dataList index, with the header offset removed; branches read dataList at it and
        // listeners receive it.
        final int itemPosition = headerView != null ? position - 1: position;
        // At most one branch runs, chosen by the adapter's fixed layoutId; the branches cast
        // elements to that layout's type, so a list holding other types throws ClassCastException.
        if(layoutId == R.layout.item_mall) {
            //商场
            final SearchGoodInfo.ListBean item = (SearchGoodInfo.ListBean) dataList.get(itemPosition);
            ImageView imageView = (ImageView) holder.getView(R.id.item_img);
            ImageLoader.load(context.getApplicationContext(), item.getImgUrl(), imageView);
            holder.setText(R.id.item_title, item.getTitle());
            TextView oldPriceTv = (TextView) holder.getView(R.id.item_old_price);
            TextView tvTimePrice = (TextView) holder.getView(R.id.item_price);
            // setFlags replaces the paint's flags with strike-through plus anti-alias rather than
            // adding to them.
            oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            oldPriceTv.getPaint().setAntiAlias(true);
            // Prices show two decimals, e.g. 1299.5 becomes ¥ 1299.50.
            tvTimePrice.setText("¥ " + String.format("%.2f", item.getPrice()));
            holder.setText(R.id.item_monthly_payments, "月供 ¥ " + String.format("%.2f", item.getMonthPay()) + "起");
            // Hot and discount badges follow isSpringToday, and the old price is shown only when
            // it is above the current price.
            if(item.getIsSpringToday() == 1){
                holder.getView(R.id.iv_ic_hot).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_discount2).setVisibility(View.VISIBLE);
                if(item.getOldPrice() > item.getPrice()){
                    holder.getView(R.id.item_old_price).setVisibility(View.VISIBLE);
                    oldPriceTv.setText("¥ " + String.format("%.2f", item.getOldPrice()));
                }else{
                    holder.getView(R.id.item_old_price).setVisibility(View.GONE);
                }

            }else {
                holder.getView(R.id.iv_ic_hot).setVisibility(View.GONE);
                holder.getView(R.id.iv_discount2).setVisibility(View.GONE);
                holder.getView(R.id.item_old_price).setVisibility(View.GONE);
            }

            // This block runs after the isSpringToday block and sets item_old_price again, so its
            // result stands: with isSpringSale other than 1 the old price ends hidden even on a
            // spring-today item.
            if(item.getIsSpringSale() == 1){
                holder.getView(R.id.iv_ic_sale).setVisibility(View.VISIBLE);
                if(item.getOldPrice() > item.getPrice()){
                    holder.getView(R.id.item_old_price).setVisibility(View.VISIBLE);
                    oldPriceTv.setText("¥ " + String.format("%.2f", item.getOldPrice()));
                }else{
                    holder.getView(R.id.item_old_price).setVisibility(View.GONE);
                }
            }else {
                holder.getView(R.id.iv_ic_sale).setVisibility(View.GONE);
                holder.getView(R.id.item_old_price).setVisibility(View.GONE);
            }

        }else if(layoutId == R.layout.fen_qi_details_item){
            // Amounts go through CommonUtils.formatMoney, while the due date string is shown as
            // received.
            RepayMentDetails details = (RepayMentDetails)dataList.get(itemPosition);
            holder.setText(R.id.tv_time, details.getLatestPaymentDate());
            holder.setText(R.id.tv_month_money, CommonUtils.formatMoney(details.getMoney()));
            holder.setText(R.id.tv_old_money, CommonUtils.formatMoney(details.getPrimeCost()));
            holder.setText(R.id.tv_service_money, CommonUtils.formatMoney(details.getServiceFee()));
            holder.setText(R.id.tv_rate_money, CommonUtils.formatMoney(details.getInterest()));

        }else if(layoutId == R.layout.item_time_hui_list){
            final Goods item = (Goods) dataList.get(itemPosition);
            // mode is shared by every row, so the whole list shows either the not-yet-started
            // placeholder or the stock progress.
            if(mode == 1){//即将开始
                holder.getView(R.id.ll_empty).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_progress).setVisibility(View.GONE);
                TextView mTvBuy = (TextView) holder.getView(R.id.tv_now_buy);
                mTvBuy.setBackgroundResource(R.drawable.bg_now_will_qianggou);
                mTvBuy.setText("即将开始");
            }else {
                holder.getView(R.id.ll_empty).setVisibility(View.GONE);
                holder.getView(R.id.rl_progress).setVisibility(View.VISIBLE);

                holder.setText(R.id.tv_goods_num, "仅剩" + item.getRestCount() + "件");
                TextView mTvBuy = (TextView) holder.getView(R.id.tv_now_buy);
                mTvBuy.setBackgroundResource(R.drawable.bg_now_qianggou);
                mTvBuy.setText("立即抢购");

                ProgressBar mProgress = (ProgressBar) holder.getView(R.id.progress);
                // saleRate is a fraction scaled to percent and truncated, e.g. 0.456 gives
                // progress 45.
                mProgress.setProgress((int) (item.getSaleRate() * 100));
            }
            ImageView imageView = (ImageView) holder.getView(R.id.item_img);
            ImageLoader.load(context.getApplicationContext(), item.getImgUrl(), imageView);
            holder.setText(R.id.item_title, item.getTitle());
            holder.setText(R.id.item_price, "¥ " + CommonUtils.formatMoney(item.getPrice()));
            TextView oldPriceTv = (TextView) holder.getView(R.id.item_price_old);
            oldPriceTv.setText("¥" + CommonUtils.formatMoney(item.getOldPrice()));
            oldPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            oldPriceTv.getPaint().setAntiAlias(true);
            // The monthly figure is a flat split over 24 terms with no rate, e.g. price 2400
            // passes 100 to formatMoney before the x24 suffix.
            holder.setText(R.id.item_monthly_payments, "月供:" + CommonUtils.formatMoney(item.getPrice() / 24) + "x24");
            // Opens goods details, but bindItemClick runs after this branch and replaces the
            // listener whenever an OnItemClickListener is set.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        intent.putExtra("id", Integer.valueOf(item.getId()));
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_account_order){
            //账单页
            final BillDetails item = (BillDetails)dataList.get(itemPosition);
            CommonUtils.log("adapterposition:" + item.getId());
            ImageView mImgState = (ImageView) holder.getView(R.id.iv_img);
            // State 3 shows the refunded icon; any other state shows the overdue icon only when
            // lateFee is above zero.
            if(item.getState() != 3){//未退款或者逾期
                if(item.getLateFee() <= 0.0){//无逾期费
                    mImgState.setBackgroundResource(R.mipmap.ic_no_refound1);

                }else if(item.getLateFee() > 0.0){//逾期费
                    mImgState.setBackgroundResource(R.mipmap.ic_over_time);
                }
            }else{//已退款
                mImgState.setBackgroundResource(R.mipmap.ic_has_refound);
            }
            // Types 0 to 3 pick a label; any other value leaves the text from an earlier bind of
            // this recycled row.
            if(item.getOrderType() == 0){
                holder.setText(R.id.tv_order_type,"商城订单");
            }else if(item.getOrderType() == 1){
                holder.setText(R.id.tv_order_type,"白条订单");
            }else if(item.getOrderType() == 2){
                holder.setText(R.id.tv_order_type,"充值订单");
            }else if(item.getOrderType() == 3){
                holder.setText(R.id.tv_order_type,"商户订单");
            }
            // Current and total term, e.g. term 3 of 12 shows 3/12期.
            holder.setText(R.id.tv_order_time,item.getCurrentTerm()+"/"+item.getTerm()+"期");
            if(item.getLateFee() > 0.0){//逾期费
                holder.getView(R.id.tv_over_money).setVisibility(View.VISIBLE);
                holder.setText(R.id.tv_over_money,"（逾期费 ¥" + CommonUtils.formatMoney(item.getLateFee()) + "）");
            }else{
                holder.getView(R.id.tv_over_money).setVisibility(View.GONE);
            }
            // Opens the payment screen for this order term, keyed by orderId, orderType and the
            // current term.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayOtherOrderActivity.class);
                    intent.putExtra("orderId", item.getOrderId());
                    intent.putExtra("orderType", item.getOrderType());
                    intent.putExtra("curTerm", item.getCurrentTerm());
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_order_list){
            //账单页的待还款列表
            final BillDetails item = (BillDetails)dataList.get(itemPosition);
            final CheckBox mCheckBox = (CheckBox)holder.getView(R.id.checked);
            // Restored from the item's selected flag on every bind, so a recycled row never keeps
            // another item's checkmark.
            mCheckBox.setChecked(item.isSelected());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows with a payment in progress (hyPayProcessing 1) or paid off (state 3)
                    // ignore taps; otherwise the checkbox and the item's flag flip together and
                    // the check listener gets the data index.
                    if(item.getHyPayProcessing() == 1 || item.getState() == 3){
                    }else {
                        if(mCheckBox.isChecked()){
                            mCheckBox.setChecked(false);
                            item.setSelected(false);
                        }else {
                            mCheckBox.setChecked(true);
                            item.setSelected(true);
                        }
                        if(checkListener != null){
                            // itemPosition was captured when the row was bound, so it is the index
                            // from that bind.
                            checkListener.onItemCheck(itemPosition);
                        }
                    }
                }
            });

            holder.setText(R.id.tv_term,item.getCurrentTerm()+"/"+item.getTerm()+"期");
            // Only the last five characters of the formatted date are shown;
            // CommonUtils.formatDate must return at least five characters or substring throws.
            String time = CommonUtils.formatDate(item.getLatestPaymentDate());
            holder.setText(R.id.tv_pay_time, time.substring(time.length()-5, time.length()));
            if (item.getState() == 3){//已还清
                holder.getView(R.id.checked).setVisibility(View.GONE);
                ((ImageView)(holder.getView(R.id.iv_img))).setImageResource(R.mipmap.ic_has_refound);
                ((TextView)(holder.getView(R.id.tv_term))).setTextColor(context.getResources().getColor(R.color.color_c73));
                ((TextView)(holder.getView(R.id.tv_money))).setTextColor(context.getResources().getColor(R.color.color_c73));
                // lateFee of -1 or 0 means none; otherwise the total adds it, e.g. money 100 and
                // lateFee 5.5 pass 105.5 to formatMoney.
                if(item.getLateFee() == -1 || item.getLateFee() == 0){//无逾期费
                    holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney()));
                }else { //逾期费
                    holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney() + item.getLateFee()));
                }
            }else{
                // A payment in progress hides the checkbox, greys the text and shows the
                // processing icon; the amount rule matches the paid-off rows.
                if (item.getHyPayProcessing() == 1){//进行中
                    holder.getView(R.id.checked).setVisibility(View.GONE);
                    ((TextView)(holder.getView(R.id.tv_term))).setTextColor(context.getResources().getColor(R.color.color_c73));
                    ((TextView)(holder.getView(R.id.tv_money))).setTextColor(context.getResources().getColor(R.color.color_c73));
                    ((ImageView)(holder.getView(R.id.iv_img))).setImageResource(R.mipmap.ic_doing_pay);
                    if(item.getLateFee() == -1 || item.getLateFee() == 0){
                        holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney()));
                    }else{
                        holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney() + item.getLateFee()));
                    }
                }else {//未使用退款且未还清
                    // Payable rows show the checkbox in black text, and the icon switches to
                    // overdue when a late fee applies.
                    holder.getView(R.id.checked).setVisibility(View.VISIBLE);
                    ((TextView)(holder.getView(R.id.tv_term))).setTextColor(context.getResources().getColor(R.color.color_black));
                    ((TextView)(holder.getView(R.id.tv_money))).setTextColor(context.getResources().getColor(R.color.color_black));
                    if (item.getLateFee() == -1 || item.getLateFee() == 0) {//无逾期费
                        ((ImageView)(holder.getView(R.id.iv_img))).setImageResource(R.mipmap.ic_no_refound1);
                        holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney()));
                    }else{//逾期费
                        ((ImageView)(holder.getView(R.id.iv_img))).setImageResource(R.mipmap.ic_over_time);
                        holder.setText(R.id.tv_money, "¥" + CommonUtils.formatMoney(item.getMoney() + item.getLateFee()));
                    }
                }
            }

        }else if(layoutId == R.layout.item_all_bill){
            //查看全部订单页
            final AllBills item = (AllBills) dataList.get(itemPosition);
            ImageView mImageView = (ImageView)holder.getView(R.id.iv_img);
            // The current-month marker takes precedence over the overdue marker; with neither, the
            // icon is hidden.
            if(item.getIsCurMonth() == 1){
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.mipmap.ic_this_time);
            }else if(item.getIsYuqi() == 1){
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.mipmap.ic_over_time);
            }else{
                mImageView.setVisibility(View.GONE);
            }
            // The due date must be yyyy-MM-dd; on a parse error the trace is printed and tv_time
            // keeps whatever text the recycled row had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date mDate = sdf.parse(item.getLatestPaymentDate());
                holder.setText(R.id.tv_time, CommonUtils.formatTime(mDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tv_money,"¥"+CommonUtils.formatMoney(item.getPayMoney()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    // Only the first bill in dataList opens the next-bill screen and any later one
                    // shows a toast, so the list order decides which bill can be opened.
                    if(itemPosition == 0){ //点击第一笔账单
                        Intent intent = new Intent(context, NextBillNewActivity.class);
                        intent.putExtra("date", item.getLatestPaymentDate());
                        intent.putExtra("isAll", true);
                        context.startActivity(intent);
                    }else{
                        CommonUtils.showToast(context,"您的第一笔账单未还清");
                    }
                }
            });

        }else if(layoutId == R.layout.item_all_bill_old){
            // Same markers and date handling as item_all_bill; the first bill here opens
            // SingleOrderShouldPayActivity with the month and overdue flags instead of isAll.
            final AllBills item = (AllBills) dataList.get(itemPosition);
            ImageView mImageView = (ImageView)holder.getView(R.id.iv_img);
            if(item.getIsCurMonth() == 1){
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.mipmap.ic_this_time);
            }else if(item.getIsYuqi() == 1){
                mImageView.setVisibility(View.VISIBLE);
                mImageView.setBackgroundResource(R.mipmap.ic_over_time);
            }else{
                mImageView.setVisibility(View.GONE);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date mDate = sdf.parse(item.getLatestPaymentDate());
                holder.setText(R.id.tv_time, CommonUtils.formatTime(mDate.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.setText(R.id.tv_money,"¥"+CommonUtils.formatMoney(item.getPayMoney()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v){
                    if(itemPosition == 0){
                        Intent intent = new Intent(context, SingleOrderShouldPayActivity.class);
                        intent.putExtra("date", item.getLatestPaymentDate());
                        intent.putExtra("isCurrentMonth", item.getIsCurMonth());
                        intent.putExtra("isYuqi", item.getIsYuqi());
                        context.startActivity(intent);

                    }else{
                        CommonUtils.showToast(context,"您的第一笔账单未还清");
                    }
                }
            });

        }else if(layoutId == R.layout.item_single_order_pay_list){
            //查看单笔订单待还款页
            final BillDetails item = (BillDetails) dataList.get(itemPosition);
            ImageView mImageView = (ImageView)holder.getView(R.id.iv_img);
            // The refunded icon appears only for state 3.
            if(item.getState() != 3){
                mImageView.setBackgroundResource(R.mipmap.ic_no_refound1);
            }else{
                mImageView.setBackgroundResource(R.mipmap.ic_has_refound);
            }
            if(item.getOrderType() == 0){
                holder.setText(R.id.tv_order_type,"商城购物");
            }else if(item.getOrderType() == 1){
                holder.setText(R.id.tv_order_type,"现金白条");
            }else if(item.getOrderType() == 2){
                holder.setText(R.id.tv_order_type,"充值业务");
            }else if(item.getOrderType() == 3){
                holder.setText(R.id.tv_order_type,"商户业务");
            }
            holder.setText(R.id.tv_order_time, item.getCurrentTerm()+"/"+item.getTerm()+"期");
            // Only -1 counts as no late fee here, so 0 takes the second label with nothing added.
            // Service fee is money less primeCost, e.g. 110 − 100 = 10; with lateFee 5 the total
            // is 115 and the fee line shows 15.
            if(item.getLateFee() == -1){//无逾期费
                holder.setText(R.id.tv_all_money, CommonUtils.formatMoney(item.getMoney()));
                holder.setText(R.id.tv_service_money, "(含服务费 ¥"+CommonUtils.formatMoney(item.getMoney()-item.getPrimeCost())+")");
            }else {//逾期费
                holder.setText(R.id.tv_all_money, CommonUtils.formatMoney(item.getMoney() + item.getLateFee()));
                holder.setText(R.id.tv_service_money, "(含服务费+滞纳金 ¥"+CommonUtils.formatMoney(item.getMoney()-item.getPrimeCost()+item.getLateFee())+")");
            }

        }else if(layoutId == R.layout.item_next_bill){
            //查看下一笔账单待还款页
            final BillDetails item = (BillDetails) dataList.get(itemPosition);
            ImageView mImageView = (ImageView)holder.getView(R.id.iv_img);
            if(item.getState() != 3){
                mImageView.setBackgroundResource(R.mipmap.ic_no_refound1);
            }else{
                mImageView.setBackgroundResource(R.mipmap.ic_has_refound);
            }
            if(item.getOrderType() == 0){
                holder.setText(R.id.tv_order_type,"商城订单");
            }else if(item.getOrderType() == 1){
                holder.setText(R.id.tv_order_type,"白条订单");
            }else if(item.getOrderType() == 2){
                holder.setText(R.id.tv_order_type,"充值订单");
            }else if(item.getOrderType() == 3){
                holder.setText(R.id.tv_order_type,"商户订单");
            }
            holder.setText(R.id.tv_order_time, item.getCurrentTerm()+"/"+item.getTerm()+"期");
            // Same target and extras as the item_account_order rows.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayOtherOrderActivity.class);
                    intent.putExtra("orderId", item.getOrderId());
                    intent.putExtra("orderType", item.getOrderType());
                    intent.putExtra("curTerm", item.getCurrentTerm());
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_over_time_order){
            final BillDetails item = (BillDetails) dataList.get(itemPosition);
            if(item.getOrderType() == 0){
                holder.setText(R.id.tv_order_type, "商城购物");
            }else if(item.getOrderType() == 1){
                holder.setText(R.id.tv_order_type, "现金白条");
            }else if(item.getOrderType() == 2){
                holder.setText(R.id.tv_order_type, "充值业务");
            }else if(item.getOrderType() == 3){
                holder.setText(R.id.tv_order_type, "商户业务");
            }
            holder.setText(R.id.tv_order_time, item.getCurrentTerm()+"/"+item.getTerm()+"期");
            // Shows the late fee alone, and the tap opens PayOtherOrderNewActivity rather than
            // PayOtherOrderActivity.
            holder.setText(R.id.tv_service_money,"滞纳金 ¥"+CommonUtils.formatMoney(item.getLateFee()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PayOtherOrderNewActivity.class);
                    intent.putExtra("orderId", item.getOrderId());
                    intent.putExtra("orderType", item.getOrderType());
                    intent.putExtra("curTerm", item.getCurrentTerm());
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.fragment_order_item){
            final OrderItemList orderItem = (OrderItemList) dataList.get(itemPosition);
            // tv_money holds the price line and iv_photo the product or operator image; each order
            // type fills them its own way.
            TextView tvMonLater = (TextView)holder.getView(R.id.tv_money);
            ImageView mIvType = (ImageView)holder.getView(R.id.iv_photo);

            //订单
            if(orderItem.getOrderType() == 0){  //商城
                holder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_mall);
                holder.setText(R.id.tv_type, "商城订单");
                holder.getView(R.id.rl_type).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_store_order).setVisibility(View.VISIBLE);
                ImageLoader.load(context.getApplicationContext(),orderItem.getImgUrl(),mIvType);
                TextView tvOrderModel = (TextView)holder.getView(R.id.tv_order_model);
                tvOrderModel.setText("型号 : " + orderItem.getStoreType() + "    颜色 : " + orderItem.getColor());
                tvMonLater.setText("价格 : ¥ " + String.format("%.2f",orderItem.getMoney()));
                // State 5 alone shows the express button, which opens tracking with the company,
                // number and product image.
                if(orderItem.getState() == 5){ //查看物流
                    holder.getView(R.id.bt_express).setVisibility(View.VISIBLE);
                    holder.getView(R.id.bt_express).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent lookIntent = new Intent(context,LookExpressActivity.class);
                            lookIntent.putExtra("expressCompany",orderItem.getExpressCompany());
                            lookIntent.putExtra("expressNum",orderItem.getExpressNum());
                            lookIntent.putExtra("image",orderItem.getImgUrl());
                            context.startActivity(lookIntent);                        }
                    });
                }else{
                    holder.getView(R.id.bt_express).setVisibility(View.GONE);
                }

            }else if(orderItem.getOrderType() == 1){//白条
                // Cash orders hide the store details row and show a fixed cash image.
                holder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_cash_empty);
                holder.setText(R.id.tv_type, "白条订单");
                mIvType.setImageResource(R.mipmap.cash);
                holder.getView(R.id.rl_store_order).setVisibility(View.GONE);
                holder.getView(R.id.bt_express).setVisibility(View.GONE);

            }else if(orderItem.getOrderType() == 2){  //充值
                holder.getView(R.id.bt_express).setVisibility(View.GONE);
                holder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_recharge);
                holder.setText(R.id.tv_type, "充值订单");
                holder.getView(R.id.rl_type).setVisibility(View.VISIBLE);
                holder.getView(R.id.rl_store_order).setVisibility(View.VISIBLE);
                TextView tvRecharge = (TextView)holder.getView(R.id.tv_order_model);
                tvMonLater.setText("价格 : ¥ " + String.format("%.2f",orderItem.getMoney()));

                // Recharge type picks the image and spec text: 1 and 4 show a money spec with
                // operator icons, 2 a data size, 3 a remote image; other types leave both as they
                // were.
                switch (orderItem.getRechargeType()){
                    case 1: //话费
                        // Operator codes 1 and 2 have their own icons, and every other code falls
                        // to the third icon.
                        if(orderItem.getOperatorCode() == 1){//移动
                            mIvType.setImageResource(R.mipmap.ic_yidong);
                        }else if(orderItem.getOperatorCode() == 2){//联通
                            mIvType.setImageResource(R.mipmap.ic_liantong);
                        }else {// 电信
                            mIvType.setImageResource(R.mipmap.ic_dianxin);
                        }
                        tvRecharge.setText("规格 : ¥ " + String.format("%.2f",orderItem.getNominalValue()));
                        break;
                    case 2: //流量
                        if(orderItem.getOperatorCode() == 1){//移动
                            mIvType.setImageResource(R.mipmap.ic_yidong);
                        }else if(orderItem.getOperatorCode() == 2){//联通
                            mIvType.setImageResource(R.mipmap.ic_liantong);
                        }else {// 电信
                            mIvType.setImageResource(R.mipmap.ic_dianxin);
                        }
                        // Only whole multiples of 1024 are shown in G, e.g. 2048 shows 2G; other
                        // sizes are shown in M, e.g. 1536 shows 1536M and 1000 shows 1000M.
                        if(orderItem.getNominalValue() >= 1024 && (int)orderItem.getNominalValue() % 1024 == 0){
                            tvRecharge.setText("规格 : " + (int)orderItem.getNominalValue()/1024 + "G");
                        }else {
                            tvRecharge.setText("规格 : " + (int)orderItem.getNominalValue() + "M");
                        }
                        break;
                    case 3:
                        ImageLoader.load(context.getApplicationContext(),orderItem.getImgUrl(),mIvType);
                        tvRecharge.setText("规格 : ¥ " + String.format("%.2f",orderItem.getNominalValue()));
                        break;
                    case 4:

                        // Code 1 gets one icon and any other code the other.
                        if(orderItem.getOperatorCode()==1) {
                            mIvType.setImageResource(R.mipmap.ic_zsh);
                        }else {
                            mIvType.setImageResource(R.mipmap.ic_zsy);
                        }
                        tvRecharge.setText("规格 : ¥ " + String.format("%.2f",orderItem.getNominalValue()));

                        break;
                    default:
                        break;
                }


            }else if(orderItem.getOrderType() == 3){//旗舰店
                holder.getView(R.id.iv_img).setBackgroundResource(R.mipmap.ic_merchant);
                holder.setText(R.id.tv_type, "商户订单");
                holder.getView(R.id.rl_store_order).setVisibility(View.VISIBLE);
                // INVISIBLE keeps the type row's space in the layout, unlike GONE.
                holder.getView(R.id.rl_type).setVisibility(View.INVISIBLE);
                tvMonLater.setText("价格 : ¥ " + String.format("%.2f",orderItem.getMoney()));
                mIvType.setImageResource(R.mipmap.ic_flagship);
                holder.getView(R.id.bt_express).setVisibility(View.GONE);
            }
            // The fields from here on are set for every order type.
            holder.setText(R.id.tv_first_pay,"首付 ¥ " + CommonUtils.formatMoney(orderItem.getFirstPay()));
            // tv_order_type here shows the state text from the item, not a type label.
            holder.setText(R.id.tv_order_type,orderItem.getStateMark());
            holder.setText(R.id.tv_title,orderItem.getTitle());
            holder.setText(R.id.tv_all_money,"¥ " + CommonUtils.formatMoney(orderItem.getMoney()));
            // Term 0 shows a zero monthly payment; otherwise monthPay with the term count, e.g. 3
            // terms end in x3期.
            if(orderItem.getTerm() == 0){
                holder.setText(R.id.tv_month_money,"月供 ¥ " + CommonUtils.formatMoney(0.0));
            }else {
                holder.setText(R.id.tv_month_money, "月供 ¥ " + CommonUtils.formatMoney(orderItem.getMonthPay()) + "x" + orderItem.getTerm() + "期");
            }
            //点击事件
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                // Order type picks the details screen; mall and cash orders also pass express
                // data, and types outside 0 to 3 do nothing on tap.
                @Override
                public void onClick(View v) {
                    //商城订单
                    if(orderItem.getOrderType() == 0){
                        Intent i = new Intent(context, MallOrderDetailsActivity.class);
                        i.putExtra("expressCompany",orderItem.getExpressCompany());
                        i.putExtra("expressNum",orderItem.getExpressNum());
                        i.putExtra("orderId", orderItem.getOrderId());
                        i.putExtra("orderType", orderItem.getOrderType());
                        context.startActivity(i);

                    }else if(orderItem.getOrderType() == 1) {//白条订单
                        Intent i = new Intent(context,BaiTiaoOrderDetailsActivity.class);
                        i.putExtra("expressCompany",orderItem.getExpressCompany());
                        i.putExtra("expressNum",orderItem.getExpressNum());
                        i.putExtra("orderId",orderItem.getOrderId());
                        i.putExtra("orderType",orderItem.getOrderType());
                        context.startActivity(i);

                    }else if(orderItem.getOrderType() == 2) {//充值
                        Intent i = new Intent(context, RechargeOrderDetailsActivity.class);
                        i.putExtra("orderId", orderItem.getOrderId());
                        i.putExtra("orderType", orderItem.getOrderType());
                        context.startActivity(i);

                    }else if(orderItem.getOrderType() == 3) {//旗舰店
                        Intent i = new Intent(context,FlagShipStoreDetailsActivity.class);
                        i.putExtra("orderId",orderItem.getOrderId());
                        i.putExtra("orderType",orderItem.getOrderType());
                        context.startActivity(i);
                    }
                }
            });

        } else if(layoutId == R.layout.item_dialog_choice) {
            // Choice rows are plain Strings, and the one equal to selectedValue starts checked.
            String item = (String) dataList.get(itemPosition);
            holder.setText(R.id.tv_content, item);
            final CheckBox mCheckBox = (CheckBox) holder.getView(R.id.checked);
            if (item.equals(selectedValue)) {
                mCheckBox.setChecked(true);
            } else {
                mCheckBox.setChecked(false);
            }
            // A tap only checks this row's box: selectedValue and other rows stay as they are, so
            // the next bind goes back to selectedValue unless the caller changes it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.setChecked(true);
                }
            });
        } else if(layoutId == R.layout.item_bank_card_list_layout){
            final BankCardModle item = (BankCardModle) dataList.get(itemPosition);
            ImageView ivBackGroud = (ImageView) holder.getView(R.id.iv_bg);
            ImageLoader.load(context.getApplicationContext(), item.getBackGroundUrl(), ivBackGroud);
            holder.setText(R.id.tv_bank_name, item.getBankName());
            holder.setText(R.id.tv_bank_num, item.getAccNo());
            // Linear search of bankNames for the card's bank; a name not in the list leaves index
            // 0 and shows the first logo.
            int index = 0;
            for (int i = 0; i < bankNames.size(); i++) {
                if(bankNames.get(i).equals(item.getBankName())) {
                    index = i;
                    break;
                }
            }
            holder.getView(R.id.iv_logo).setBackgroundResource(bankLogos[index]);
            // Passes the data index to the long-click listener and returns false, so the long
            // press is not reported as consumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(longClickListener != null){
                        longClickListener.onItemLongClick(itemPosition);
                    }
                    return false;
                }
            });
        } else if(layoutId == R.layout.item_dialog_choice_bank_type){
            String item = (String) dataList.get(itemPosition);
            holder.setText(R.id.tv_content, item);
            // Logos are taken by data index, so bankLogos must be ordered like dataList.
            holder.getView(R.id.iv_logo).setBackgroundResource(bankLogos[itemPosition]);
            final CheckBox mCheckBox = (CheckBox) holder.getView(R.id.checked);
            if(item.equals(selectedValue)) {
                mCheckBox.setChecked(true);
            }else {
                mCheckBox.setChecked(false);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mCheckBox.setChecked(true);
                }
            });
        }else if(layoutId == R.layout.item_bank_card_list_layout2){
            BankCardModle item = (BankCardModle) dataList.get(itemPosition);
            ImageView ivBackGroud = (ImageView) holder.getView(R.id.iv_bg);
            // Small card variant: background from the small image URL and the card number only.
            ImageLoader.load(context.getApplicationContext(), item.getSmallBackGroundUrl(), ivBackGroud);
            holder.setText(R.id.tv_bank_num, item.getAccNo());
        }

        else if(layoutId == R.layout.item_school){
            SchoolInfo.SchoolListBean item = (SchoolInfo.SchoolListBean)dataList.get(itemPosition);
            holder.setText(R.id.item_title, item.getName());

        }else if(layoutId == R.layout.item_mall_msg){

        }else if(layoutId == R.layout.item_notice_msg){
            NoticeMsgInfo.ListBean item = (NoticeMsgInfo.ListBean) dataList.get(itemPosition);
            holder.setText(R.id.tv_title,item.getTitle());
            holder.setText(R.id.tv_time,CommonUtils.formatDate(item.getReleaseTime()));
            holder.setText(R.id.tv_content,item.getDigested());
            // Image height is half of the screen width less 40dp, e.g. a 1080 px screen at density
            // 3 gives (1080 − 120) / 2 = 480 px; the same width-less-margin value is written into
            // weight.
            LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ImageView ivImg = (ImageView) holder.getView(R.id.iv_img);
            linearLayoutParams.weight = deviceHelper.getScreenWidth() - DensityUtils.dp2px(context,40);
            linearLayoutParams.height = (deviceHelper.getScreenWidth() - DensityUtils.dp2px(context,40))/2;
            ivImg.setLayoutParams(linearLayoutParams);
            ImageLoader.load(context.getApplicationContext(),item.getCoverUrl(),ivImg);
        }else if(layoutId == R.layout.item_vip_recharge) {
            VipcardInfo.CardListBean item = (VipcardInfo.CardListBean) dataList.get(itemPosition);
            holder.setText(R.id.tv_vip_name, item.getName());
            ImageView imageView = (ImageView) holder.getView(R.id.iv_logo);
            ImageLoader.load(context.getApplicationContext(), item.getImg(), imageView);

        }else if(layoutId == R.layout.item_home_mall){
            final MallItemInfo.ListBean.ItemsBean item = (MallItemInfo.ListBean.ItemsBean)dataList.get(itemPosition);
            ImageView mImage = (ImageView) holder.getView(R.id.iv_photo);
            // Corners are rounded through RoundedCornerTransform with 8 as its radius argument.
            ImageLoader.loadTransformed(context.getApplicationContext(), item.getImgUrl(),
                    new RoundedCornerTransform(context, 8), mImage);
            holder.setText(R.id.tv_title,item.getTitle());
            // Price is cast to int, truncating, so 99.9 shows ¥ 99.
            holder.setText(R.id.tv_price,"¥ "+String.valueOf((int)item.getPrice()));
            // The old price shows only for spring-sale items; with no stored old price it is price
            // times 1.05 truncated, e.g. 200 gives ¥ 210.
            if (item.getIsSpringSale() == 0) {
                holder.getView(R.id.tv_old_price).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_old_price).setVisibility(View.VISIBLE);
                if (item.getOldPrice() <= 0) {
                    holder.setText(R.id.tv_old_price,"¥ "+(int) (item.getPrice()*1.05));
                }else {
                    holder.setText(R.id.tv_old_price,"¥ "+(int) (item.getOldPrice()));
                }
            }
            ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setAntiAlias(true);

            // The monthly estimate spreads price plus the item rate over maxTerm, e.g. 1200 × (1 +
            // 0.1) / 12 = 110.00.
            holder.setText(R.id.tv_month_money, "¥ "+String.format("%.2f",item.getPrice() * (1+item.getItemRate()) / item.getMaxTerm()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id", Integer.valueOf(item.getId()));
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_paper_search_list){

            final CollectPaperInfo.ArticlesBean item = (CollectPaperInfo.ArticlesBean) dataList.get(itemPosition);

            RoundRectImageView mImage = (RoundRectImageView) holder.getView(R.id.iv_photo);
            // Radius and type are set on every bind before the cover is loaded.
            mImage.setRoundRadius(15);
            mImage.setType(1);
            ImageLoader.load(context.getApplicationContext(), item.getCoverUrl(), mImage);
            holder.setText(R.id.tv_title,item.getTitle());
            holder.setText(R.id.tv_content,item.getDigested());
            // isTop is a String, and only "2" shows the hot badge.
            if(item.getIsTop().equals("2")){
                holder.getView(R.id.iv_hot).setVisibility(View.VISIBLE);
            }else{
                holder.getView(R.id.iv_hot).setVisibility(View.GONE);
            }

        }else if(layoutId == R.layout.item_home_spring){
            final SpringTeHuiInfo.ItemListBean item = (SpringTeHuiInfo.ItemListBean)dataList.get(itemPosition);
            ImageView mImage = (ImageView) holder.getView(R.id.iv_photo);
            ImageLoader.loadTransformed(context.getApplicationContext(), item.getImgUrl(),
                    new RoundedCornerTransform(context, 8), mImage);
            holder.setText(R.id.tv_title,item.getTitle());
            holder.setText(R.id.tv_price,"¥ "+String.valueOf((int)item.getPrice()));
            // Unlike the home mall row, the old price always shows, falling back to price × 1.05
            // when none is stored.
            if (item.getOldPrice() <= 0) {
                holder.setText(R.id.tv_old_price, "¥ " + (int)(item.getPrice() * 1.05));
            } else {
                holder.setText(R.id.tv_old_price, "¥ " + (int)item.getOldPrice());
            }
            ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setAntiAlias(true);
            holder.setText(R.id.tv_month_money,"¥" + String.format("%.2f",item.getPrice() * (1+item.getItemRate())/item.getMaxTerm()));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id",Integer.valueOf(item.getId()));
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_guess_like){
            final MallItemInfo.RandItemBean item = (MallItemInfo.RandItemBean)dataList.get(itemPosition);
            ImageView mImage = (ImageView) holder.getView(R.id.iv_img);
            RelativeLayout mRelativeLayout = (RelativeLayout)mImage.getParent();
            // The image container's height is half of the screen width less the space30 dimension,
            // e.g. (1080 − 90) / 2 = 495 px if space30 resolves to 90 px; it is written into the
            // existing params object.
            mRelativeLayout.getLayoutParams().height = (deviceHelper.getScreenWidth() - (int)context.getResources().getDimension(R.dimen.space30)) /2;

            ImageLoader.loadTransformed(context.getApplicationContext(), item.getImgUrl(),
                    new RoundedCornerTransform(context, 15), mImage);
            holder.setText(R.id.tv_title,item.getTitle());
            holder.setText(R.id.tv_price,"¥" + String.valueOf((int)item.getPrice()));
            if (item.getIsSpringSale() == 0) {
                holder.getView(R.id.tv_old_price).setVisibility(View.GONE);
            } else {
                holder.getView(R.id.tv_old_price).setVisibility(View.VISIBLE);
                if (item.getOldPrice() <= 0) {
                    holder.setText(R.id.tv_old_price,"¥ "+(int) (item.getPrice()*1.05));
                }else {
                    holder.setText(R.id.tv_old_price,"¥ "+(int) (item.getOldPrice()));
                }
            }
            ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ((TextView)holder.getView(R.id.tv_old_price)).getPaint().setAntiAlias(true);
            holder.setText(R.id.tv_month_money,"¥"+String.format("%.2f",item.getPrice() * (1+item.getItemRate())/item.getMaxTerm()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id",Integer.valueOf(item.getId()));
                    context.startActivity(intent);
                }
            });

        }else if(layoutId == R.layout.item_paper_list){
            PaperListInfo.ArticlesBean article = (PaperListInfo.ArticlesBean) dataList.get(itemPosition);
            ImageView mIvBanner = (ImageView) holder.getView(R.id.iv_banner);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Banner height is half the screen width, e.g. 540 px on a 1080 px screen.
            layoutParams.height = deviceHelper.getScreenWidth() /2;
            mIvBanner.setLayoutParams(layoutParams);
            holder.setText(R.id.tv_look_num,String.valueOf(article.getReadingConut()));
            holder.setText(R.id.tv_collect_num,String.valueOf(article.getCollection()));
            ImageLoader.load(context.getApplicationContext(),article.getCoverUrl(),mIvBanner);

        }else if(layoutId == R.layout.item_borrow_market){
            // Only the data item at index 0 shows the recommendation title, so it heads the list.
            if(itemPosition == 0){
                holder.getView(R.id.ll_recomment_title).setVisibility(View.VISIBLE);
            }else {
                holder.getView(R.id.ll_recomment_title).setVisibility(View.GONE);
            }
            final YiBorrowInfo.NewListBean item = (YiBorrowInfo.NewListBean)dataList.get(itemPosition);
            ImageLoader.loadTransformed(context,item.getLogo(),new RoundedCornerTransform(context,5), (ImageView)holder.getView(R.id.iv_img));
            holder.setText(R.id.tv_name,item.getName());
            holder.setText(R.id.tv_heigh_money,"最高可借："+item.getMaxMoney()+"元");
            holder.setText(R.id.tv_des,item.getPlatformDesc());
            holder.setText(R.id.tv_apply_people,item.getUserCount()+"人已申请");
            // Daily rate is the monthly ratio over 30 days, e.g. 1.5 gives 0.05; the minimum daily
            // repayment is minMoney times that percent, e.g. 1000 × 0.05 / 100 = 0.50.
            double radio = item.getMonthRatio() / 30.0;
            double dayMinRepayMoney = item.getMinMoney() * radio / 100;
            TextView mTvRatio = (TextView)holder.getView(R.id.tv_radio);
            // Html.fromHtml renders the font tags, so both numbers show in color.
            mTvRatio.setText(Html.fromHtml("日利率："+"<font color='#ff5555'>" + String.format("%.2f", radio)
                    + "%</font>，每日最低还款：<font color='#ff5555'>" + String.format("%.2f", dayMinRepayMoney) + "元</font>"));


            // platformState 1 and 2 pick a badge; any other value hides it.
            if(item.getPlatformState() == 1){
                holder.getView(R.id.iv_state).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_borrow_new);
            }else if(item.getPlatformState() == 2){
                holder.getView(R.id.iv_state).setVisibility(View.VISIBLE);
                holder.getView(R.id.iv_state).setBackgroundResource(R.mipmap.ic_borrow_recomment);
            }else {
                holder.getView(R.id.iv_state).setVisibility(View.GONE);
            }

        }else if(layoutId == R.layout.item_borrow_choice_type){
            holder.setText(R.id.tv_type,(String)dataList.get(itemPosition));
            // selectedPosition is compared with the data index, so it excludes the header offset.
            if(itemPosition == selectedPosition){
                ((TextView)holder.getView(R.id.tv_type)).setTextColor(ContextCompat.getColor(context,R.color.color_f98638));
                holder.getView(R.id.iv_img).setVisibility(View.VISIBLE);
            }else{
                ((TextView)holder.getView(R.id.tv_type)).setTextColor(ContextCompat.getColor(context,R.color.color_black2));
                holder.getView(R.id.iv_img).setVisibility(View.GONE);
            }
        }

        // Runs for every ordinary row after its branch; when an OnItemClickListener is set, this
        // replaces any row click set above, since a View holds one click listener.
        bindItemClick(holder);
        if (bindCallback != null) {
            // Receives the data index once the row is filled.
            bindCallback.onItemChosen(itemPosition);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder is a SimpleViewHolder because newViewHolder creates them all.
        bindItem((SimpleViewHolder)holder, position);
    }

    /**
     * ViewHolder的点击事件
     */
    private void bindItemClick(final SimpleViewHolder holder) {
        if (itemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at tap time rather than at bind time, so it follows rows that moved;
                    // the header offset is removed to give the data index.
                    int position = holder.getLayoutPosition();
                    position = headerView != null ? position - 1 : position;
                    itemClickListener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Repeated on each attach, because span and height depend on the current data and header.
        fixFullSpan((SimpleViewHolder) holder);
    }

    @Override
    public int getItemCount() {
        // The footer already occupies a dataList slot, so only the header adds one, e.g. a header
        // plus three elements gives 4.
        return headerView == null ? dataList.size() : dataList.size() + 1;
    }

    /**
     * pos is the dataList index; the adapter position passed to notifyItemInserted is shifted by
     * one when a header is set.
     */
    public void addItem(int pos, Object item) {
        // Changes the caller's list. With a footer set, whatever ends up last in dataList is the
        // element typed -98, so pos decides whether the footer stays last.
        dataList.add(pos, item);
        notifyItemInserted(headerView != null ? pos + 1 : pos);
    }

    /**
     * 设置条目的单击事件
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Once set, bindItemClick replaces the row clicks installed by layout branches on rows
        // bound afterwards.
        itemClickListener = listener;
    }

    /**
     * 设置条目的选中事件
     */
    public void setOnItemCheckListener(OnItemCheckListener listener) {
        // Called with the data index after a row in item_order_list flips its checkbox.
        checkListener = listener;
    }

    /**
     * 设置条目的长按事件
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener){
        // Only item_bank_card_list_layout rows report long presses to this listener.
        longClickListener = listener;
    }

    /**
     * item点击监听器
     */
    public interface OnItemClickListener {
        /**
         * position is the data index with the header removed, and view is the tapped row.
         */
        public void onItemClick(View view, int position);
    }

    /**
     * item选中监听器
     */
    public interface OnItemCheckListener{
        /**
         * position is the data index captured when the row was bound.
         */
        public void onItemCheck(int position);
    }

    /**
     * item长按监听器
     */
    public interface OnItemLongClickListener{
        /**
         * position is the data index of the long-pressed bank card.
         */
        public void onItemLongClick(int position);
    }

}
