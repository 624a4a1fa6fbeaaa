/*
 * Fills the rows of a list of recharge or VIP card offers from a raw list whose element type
 * depends on displayType. getView inflates item_recharge once per row and keeps its three views in
 * a ViewHolder stored as the row's tag. On later calls it reuses that holder. displayType 5 reads
 * VipcardTermInfo.CardListBean items, and every other value reads RechargeInfo.CardListBean items.
 * Each row shows a value, a sale line and a promo icon. Their text and colors depend on runState
 * and springPrice.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.RechargeInfo;
import com.brivenor.amer.common.entity.VipcardTermInfo;

import java.util.List;

public class RechargeCardAdapter extends BaseAdapter {

    /**
     * Elements must match displayType, or the cast in getView throws ClassCastException:
     * VipcardTermInfo.CardListBean for type 5 and RechargeInfo.CardListBean for every other type.
     */
    private List items;
    private Context context;
    /**
     * Starts at 0. Only getView reads it, so a new value applies only to rows bound after the
     * change.
     */
    private int displayType;

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    public RechargeCardAdapter(List items, Context context) {
        this.items = items;
        this.context = context;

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
        // The id is just the position, so it does not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means a fresh row. Otherwise the holder saved with setTag is read
        // back, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_recharge, null);
            holder.valueText = (TextView) convertView.findViewById(R.id.tv_value_money);
            holder.saleText = (TextView) convertView.findViewById(R.id.tv_sale_money);
            holder.promoIcon = (ImageView) convertView.findViewById(R.id.iv_tehui);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 5: VIP card terms, items are VipcardTermInfo.CardListBean
        if (displayType == 5) {
            VipcardTermInfo.CardListBean bean = (VipcardTermInfo.CardListBean) items.get(position);
            // With runState 0 the sale line shows a placeholder instead of a price, and both texts
            // turn color_c73. Each branch sets both colors because a recycled row keeps the colors
            // it was last given.
            if (bean.getRunState() == 0)
                //备货中
            {
                holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
                holder.saleText.setText("备货中...");
                holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
                holder.valueText.setText(bean.getTimeName());
            } else {
                holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_555));
                holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
                holder.valueText.setText(bean.getTimeName());
                // A nonzero springPrice takes the place of price. For example, springPrice 9.9
                // with price 12 shows "(售价¥9.90)", and springPrice 0 with price 12 shows
                // "(售价¥12.00)".
                if (bean.getSpringPrice() != 0.0) {
                    holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getSpringPrice()) + ")");
                } else {
                    holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getPrice()) + ")");
                }
            }
            // The promo icon depends only on springPrice, whatever the runState. It is set on
            // every bind so a recycled row does not keep the last one's icon.
            if (bean.getSpringPrice() != 0.0) {
                holder.promoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.promoIcon.setVisibility(View.GONE);
            }
        } else {

            // Type 0 and types other than 1, 2, 4 and 5 also cast to this class. For them only the
            // icon below is updated, so the texts stay as the view last had them.
            RechargeInfo.CardListBean bean = (RechargeInfo.CardListBean) items.get(position);

            // 1 and 4: money amounts; 2: data volume in MB
            if (displayType == 1 || displayType == 4) {
                if (bean.getRunState() == 0)
                    //备货中
                {
                    holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
                    holder.saleText.setText("备货中...");
                    holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
                    // The face value is shown with two decimals, for example 50 becomes "¥50.00".
                    holder.valueText.setText("¥" + String.format("%.2f", bean.getNominalValue()));
                } else {
                    holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_555));
                    holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
                    holder.valueText.setText("¥" + String.format("%.2f", bean.getNominalValue()));
                    if (bean.getSpringPrice() != 0.0) {
                        holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getSpringPrice()) + ")");
                    } else {
                        holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getPrice()) + ")");
                    }
                }
            } else if (displayType == 2) {
                // Same layout as the money case. Only the value text differs, showing a data size
                // built from nominalValue.
                if (bean.getRunState() == 0) {
                    //备货中
                    holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));
                    holder.saleText.setText("备货中...");

                    // Only whole multiples of 1024 MB show in GB, e.g. 2048 becomes "2G"; other
                    // sizes show in M, e.g. 1536 becomes "1536M" and 1023.9 becomes "1023M".
                    if (bean.getNominalValue() >= 1024 && (int) bean.getNominalValue() % 1024 == 0) {
                        holder.valueText.setText((int) bean.getNominalValue() / 1024 + "G");
                    } else {
                        holder.valueText.setText((int) bean.getNominalValue() + "M");
                    }
                    holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_c73));

                } else {
                    holder.valueText.setTextColor(ContextCompat.getColor(context, R.color.color_555));
                    holder.saleText.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
                    if (bean.getNominalValue() >= 1024 && (int) bean.getNominalValue() % 1024 == 0) {
                        holder.valueText.setText((int) bean.getNominalValue() / 1024 + "G");
                    } else {
                        holder.valueText.setText((int) bean.getNominalValue() + "M");
                    }
                    if (bean.getSpringPrice() != 0.0) {
                        holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getSpringPrice()) + ")");
                    } else {
                        holder.saleText.setText("(售价¥" + String.format("%.2f", bean.getPrice()) + ")");
                    }

                }
            }
            // Uses the same springPrice rule as the VIP branch, since both bean classes expose
            // getSpringPrice.
            if (bean.getSpringPrice() != 0.0) {
                holder.promoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.promoIcon.setVisibility(View.GONE);
            }
        }

        // Returns the same view object that was passed in when it was reused, now bound to this
        // position.
        return convertView;
    }

    /**
     * Filled once when a row is inflated and kept as the row's tag, so getView only needs getTag
     * on reuse.
     */
    class ViewHolder {
        ImageView promoIcon;
        TextView valueText;
        TextView saleText;
    }

}
