/*
 * Presents month options as equal-width cells sized for four per screen width. Tapping a cell
 * leaves only the rules with the tapped value selected, tells the optional listener and redraws.
 * Selection lives in each RuleType's isSelect flag, which getView reads to choose the text color
 * and background.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.RuleType;

import java.util.List;

public class RuleChoiceAdapter extends BaseAdapter{

    List<RuleType> rules;
    private Context context;
    private AppConfig helper;
    int itemWidth;
    RuleType selectedRule;

    /**
     * Only sets the field; the rules' isSelect flags, which drive the drawing, stay unchanged.
     */
    public void setSelectedRule(RuleType selectedRule) {
        this.selectedRule = selectedRule;
    }

    public RuleChoiceAdapter(List<RuleType> rules, Context context) {
        this.rules = rules;
        this.context = context;
        this.helper = AppConfig.getInstance(context);
        // Each cell's width is the screen width minus four vertical margins, split in four. For
        // example, a 1080-pixel screen with a 48-pixel margin gives (1080 - 192) / 4 = 222 pixels.
        int itemPadding = (int) (context.getResources().getDimension(R.dimen.activity_vertical_margin)*4);
        itemWidth = (helper.getScreenWidth() - itemPadding)/4;
    }

    @Override
    public int getCount() {
        return rules.size();
    }

    @Override
    public Object getItem(int i) {
        return rules.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        RuleViewHolder holder;
        // Recycled views keep their holder in the tag, so the layout is inflated only for new
        // views.
        if(view == null) {
            holder = new RuleViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_car_rule,null);
            holder.valueText = (TextView) view.findViewById(R.id.valueTxt);
            view.setTag(holder);
        }else{
            holder = (RuleViewHolder) view.getTag();
        }
        // Layout params are set on every bind, giving each cell the computed width and a 10-pixel
        // left margin.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10,0,0,0);
        holder.valueText.setLayoutParams(params);
        final RuleType rule = rules.get(i);
        holder.valueText.setText(rule.getValue()+"个月");
        if(rule.isSelect()) {
            holder.valueText.setTextColor(Color.parseColor("#ff9600"));
            holder.valueText.setBackgroundResource(R.drawable.bg_choice_type_selected);
        }else{
            holder.valueText.setTextColor(Color.parseColor("#979797"));
            holder.valueText.setBackgroundResource(R.drawable.bg_choice_type_normal);
        }
        holder.valueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Matching is by value string, so every duplicate of the tapped value is selected.
                // notifyDataSetChanged then redraws each cell with its new flag.
                selectedRule = rule;
                for(RuleType tmpRule:rules) {
                    if(tmpRule.getValue().equals(rule.getValue())){
                        tmpRule.setIsSelect(true);
                    }else{
                        tmpRule.setIsSelect(false);
                    }
                }
                // The listener is optional and receives the selected value string.
                if(listener !=null ) {
                    listener.onSelected(selectedRule.getValue());
                }
                notifyDataSetChanged();
            }
        });
        return view;
    }

    class RuleViewHolder {
        TextView valueText;
    }

    OnRuleSelectListener listener;
    public void setListener(OnRuleSelectListener listener) {
        this.listener = listener;
    }
    public interface OnRuleSelectListener{
        void onSelected(String value);
    }
}
