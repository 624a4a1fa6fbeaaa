/*
 * Shows a list of RuleType choices. Every row carries the same title and its own rule value, and
 * selected rules get the pressed background and orange text. The list is held untyped and each
 * element is cast to RuleType, so it must contain only RuleType objects.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.RuleType;

import java.util.List;

public class VipTypeChoiceAdapter extends BaseAdapter {
    private String title;

    /**
     * Does not refresh the list, so call it before the rows are drawn or follow it with
     * notifyDataSetChanged.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    private List types;

    private Context context;

    public VipTypeChoiceAdapter(List types,Context context) {
        this.types = types;
        this.context = context;
    }

    @Override
    public int getCount() {
        return types.size();
    }

    @Override
    public Object getItem(int position) {
        return types.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipTypeViewHolder vipTypeViewHolder = null;
        // Only new rows inflate the layout and look up views; recycled rows take them from the
        // tag.
        if(convertView == null) {
            vipTypeViewHolder = new VipTypeViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vip_type_choice,null);
            vipTypeViewHolder.background = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            vipTypeViewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            vipTypeViewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(vipTypeViewHolder);
        }else {
            vipTypeViewHolder = (VipTypeViewHolder) convertView.getTag();
        }

        // Both branches set the background and both text colours, so a recycled row never keeps
        // another row's highlight.
        if(((RuleType)types.get(position)).isSelect()) {
            vipTypeViewHolder.background.setBackgroundResource(R.drawable.bg_recharge_center_type_pressed);
            vipTypeViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_oring2));
            vipTypeViewHolder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_oring2));
        }else {
            vipTypeViewHolder.background.setBackgroundResource(R.drawable.bg_recharge_center_type);
            vipTypeViewHolder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_black2));
            vipTypeViewHolder.contentView.setTextColor(ContextCompat.getColor(context, R.color.color_black2));            
        }
        
        RuleType ruleType = (RuleType) types.get(position);

        // Every row shows the shared title; only the content comes from the rule.
        vipTypeViewHolder.titleView.setText(title);
        vipTypeViewHolder.contentView.setText(ruleType.getValue());

        return convertView;
    }

    class VipTypeViewHolder {
        RelativeLayout background;
        TextView titleView;
        TextView contentView;
    }
}
