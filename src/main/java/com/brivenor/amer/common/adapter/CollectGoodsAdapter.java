/*
 * Displays the user's collected goods in a RecyclerView. Each row shows the title, image and
 * price, a monthly price of price divided by 24, and a price-drop note when the current price is
 * below the price at collection time; rows with run state 0 are grayed out. Edit mode, set through
 * setEditMode, shows a checkbox on each row, and tapping a row toggles the item's checked flag and
 * notifies the OnItemCheckListener. Outside edit mode a tap opens GoodsDetailsActivity and raises
 * the navigated flag. Neither setGoods nor setEditMode refreshes the list, so rows change only
 * when the caller notifies the adapter.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.CollectGoods;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;

import java.util.ArrayList;
import java.util.List;

public class CollectGoodsAdapter extends RecyclerView.Adapter {
    private List<CollectGoods.ListBean> goodsList = new ArrayList<>();
    private Context context;
    private boolean editMode;
    /**
     * Set to true when a row tap opens the details screen and never reset here, so the caller
     * reads and clears it through isNavigated and setNavigated.
     */
    private boolean navigated;

    public boolean isNavigated() {
        return navigated;
    }

    public void setNavigated(boolean navigated) {
        this.navigated = navigated;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public CollectGoodsAdapter(Context context){
        this.context = context;
    }
    /**
     * Replaces the list reference without notifying the adapter; a null list is tolerated because
     * getItemCount then reports 0.
     */
    public void setGoods(List<CollectGoods.ListBean> goods){
        this.goodsList = goods;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_collect,parent,false);
        return new CollectGoodsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CollectGoodsViewHolder collectGoodsViewHolder = (CollectGoodsViewHolder) holder;
        // bindItem fills every field from the model first; the checkbox visibility then follows
        // the current edit mode, so recycled rows pick up a mode change on their next bind.
        collectGoodsViewHolder.bindItem(position);
        if(editMode){
            collectGoodsViewHolder.checkBox.setVisibility(View.VISIBLE);
        }else{
            collectGoodsViewHolder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Both a null list and an empty list give 0 rows.
        return goodsList==null || goodsList.size() == 0 ? 0:goodsList.size();
    }

    private class CollectGoodsViewHolder extends  RecyclerView.ViewHolder{
        private TextView depreciateText;
        private TextView monthlyText;
        private TextView oldPriceText;
        private TextView priceText;
        private TextView titleText;
        private CheckBox checkBox;
        private ImageView goodsImage;
        private ImageView runStateIcon;
        /**
         * Filled by bindItem just before updateStateStyle reads it, so the monthly text always
         * uses the price of the row being bound.
         */
        private String monthlyPrice;

        public CollectGoodsViewHolder(View view){
            super(view);
            depreciateText = (TextView) view.findViewById(R.id.tv_item_depreciate);
            monthlyText = (TextView) view.findViewById(R.id.tv_item_monthly);
            oldPriceText = (TextView) view.findViewById(R.id.tv_item_oldPrice);
            priceText = (TextView) view.findViewById(R.id.tv_item_price);
            titleText = (TextView) view.findViewById(R.id.tv_item_title);
            checkBox = (CheckBox) view.findViewById(R.id.cb_item);
            goodsImage = (ImageView) view.findViewById(R.id.iv_item_goods);
            runStateIcon = (ImageView) view.findViewById(R.id.iv_run_state);
        }
        public void bindItem(final int position){
            titleText.setText(goodsList.get(position).getTitle());
            ImageLoader.load(context.getApplicationContext(),goodsList.get(position).getImgUrl(),goodsImage);
            priceText.setText("¥ "+goodsList.get(position).getPrice());
            // Spreads the price over 24 months with two decimals, for example 4800 / 24.0 gives "¥
            // 200.00"; String.format uses the default locale, which decides the decimal mark.
            monthlyPrice = "¥ "+ String.format("%.2f",(goodsList.get(position).getPrice()/24.0)).toString();
            /**
             * 设置降价属性
             */
            depreciateText.setText(buildDiscountText(position));
            // Must run after monthlyPrice is computed above, because both style branches put it
            // into the monthly text.
            updateStateStyle(position);
            // The checkbox is restored from the model because holders are reused across positions
            // and would otherwise keep another item's tick.
            checkBox.setChecked(goodsList.get(position).isChecked());
            /**
             * 设置item的点击事件和checkbox状态
             */
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row's checkbox and the model flag are flipped together so they
                    // stay in step, and the listener is then given the position.
                    if(editMode){/** 编辑模式下，点击item如果checkbox是打钩状态那么点击后就是未打钩状态 */
                        if(checkBox.isChecked()){
                            checkBox.setChecked(false);
                            goodsList.get(position).setChecked(false);
                        }else{
                            checkBox.setChecked(true);
                            goodsList.get(position).setChecked(true);
                        }
                        if(checkListener != null){
                            checkListener.onItemChecked(position);
                        }
                    }else{
                        navigated = true;
                        Intent intent = new Intent(context, GoodsDetailsActivity.class);
                        // The item id is parsed with Integer.valueOf, so an id that is not a whole
                        // number throws NumberFormatException when the row is tapped.
                        intent.putExtra("id", Integer.valueOf(goodsList.get(position).getItemId()));
                        context.startActivity(intent);
                    }
                }
            });
        }

        private void updateStateStyle(int position) {
            // A run state of 0 gives gray title and monthly text, shows the state icon and plain
            // monthly text. Any other value gives black text, hides the icon and shows the monthly
            // price enlarged in red through an HTML fragment.
            if(goodsList.get(position).getRunState() == 0){
                titleText.setTextColor(Color.parseColor("#c7c7c7"));
                runStateIcon.setVisibility(View.VISIBLE);
                monthlyText.setTextColor(Color.parseColor("#c7c7c7"));
                monthlyText.setText("月供 "+monthlyPrice+" 起");
            }else{
                titleText.setTextColor(Color.parseColor("#000000"));
                runStateIcon.setVisibility(View.GONE);
                monthlyText.setTextColor(Color.parseColor("#000000"));
                monthlyText.setText(Html.fromHtml("月供 &nbsp;<big><font color='#ff4343'>"+ monthlyPrice +"</font></big>&nbsp;起"));
            }
        }

        /**
         * Returns null when the price has not dropped, which clears the discount text when it is
         * set. In that case the old price is also cleared and the discount background is set to
         * white.
         */
        public String buildDiscountText(int position) {
            double collectPrice = goodsList.get(position).getCollectPrice();/** 收藏时的价格 */
            double price = goodsList.get(position).getPrice();/** 现在这个价 */
            String content = null;
            if ((collectPrice - price) <= 0) {/** 没有降价*/
                depreciateText.setBackgroundColor(Color.WHITE);
                oldPriceText.setText(null);
            } else {/** 降价了 */
                oldPriceText.setText("¥："+goodsList.get(position).getOldPrice());
                oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                // The difference is printed with two decimals. For example, collected at 5000
                // and now 4800 gives "已降¥ 200.00".
                content = "已降¥ " + String.format("%.2f", (collectPrice - price));
            }
            return content;
        }
    }
    /**
     * Optional; when it is null, taps in edit mode still toggle the item but nobody is told.
     */
    private OnItemCheckListener checkListener;
    public interface OnItemCheckListener{
        void onItemChecked(int position);
    }
    public void setOnItemCheckListener(OnItemCheckListener listener){
        this.checkListener = listener;
    }
}
