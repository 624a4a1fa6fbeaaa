/*
 * Draws parcel-tracking entries as a vertical timeline, using the list handed to the constructor
 * by reference. The first row is highlighted with a green dot, the layout's own text colors and no
 * line above it. Every later row gets a gray dot, gray text and a line above. The last row hides
 * its line below, so the connecting line runs only between dots.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.ExpressInfo;
import com.brivenor.amer.ui.activity.LookExpressActivity;

import java.util.List;

public class ExpressInfoAdapter extends RecyclerView.Adapter{
    private List<ExpressInfo.ExpressInfoBean.ShowapiResBodyBean.DataBean> expressItems;
    private Context context;
    /**
     * The tracking screen is kept only as a Context for inflating rows.
     */
    public ExpressInfoAdapter(LookExpressActivity context,List<ExpressInfo.ExpressInfoBean.ShowapiResBodyBean.DataBean> expressItes){
        this.context = context;
        this.expressItems = expressItes;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_express_info,parent,false);
        return new ExpressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ExpressViewHolder expressViewHolder = (ExpressViewHolder) holder;
        // Rows other than the first get gray text; the first row gets back the layout's own colors,
        // saved when the holder was created.
        expressViewHolder.contentText.setText(expressItems.get(position).getContext());
        expressViewHolder.timeText.setText(expressItems.get(position).getTime());
        // Detects the last row: with 3 entries, position 2 gives 2+1 == 3 and hides the bottom
        // line. A single entry is both first and last, so it shows neither line.
        if(position+1 == expressItems.size()){
            expressViewHolder.bottomLine.setVisibility(View.GONE);
        }else{
            expressViewHolder.bottomLine.setVisibility(View.VISIBLE);
        }
        if(position == 0){
            expressViewHolder.topLine.setVisibility(View.GONE);
            expressViewHolder.dotImage.setBackgroundResource(R.mipmap.ic_express_green);
            expressViewHolder.contentText.setTextColor(expressViewHolder.contentColors);
            expressViewHolder.timeText.setTextColor(expressViewHolder.timeColors);
        }else{
            expressViewHolder.dotImage.setBackgroundResource(R.mipmap.ic_express_gray);
            expressViewHolder.topLine.setVisibility(View.VISIBLE);
            expressViewHolder.contentText.setTextColor(Color.parseColor("#c7c7c7"));
            expressViewHolder.timeText.setTextColor(Color.parseColor("#c7c7c7"));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return expressItems != null? expressItems.size():0;
    }
    class ExpressViewHolder extends RecyclerView.ViewHolder
    {
        private final TextView contentText;
        private final TextView timeText;
        private final View topLine;
        private final View bottomLine;
        private final ImageView dotImage;
        /**
         * Captured right after inflation, before any binding recolors the text, so they hold the
         * layout's original colors for reuse on the first row.
         */
        private final ColorStateList contentColors;
        private final ColorStateList timeColors;

        public ExpressViewHolder(View view){
            super(view);
            contentText = (TextView) view.findViewById(R.id.tv_express_info);
            timeText = (TextView) view.findViewById(R.id.tv_express_time);
            topLine = view.findViewById(R.id.view_above);
            bottomLine = view.findViewById(R.id.view_below);
            dotImage = (ImageView) view.findViewById(R.id.iv_express_dot);
            contentColors = contentText.getTextColors();
            timeColors = timeText.getTextColors();
        }
    }
}
