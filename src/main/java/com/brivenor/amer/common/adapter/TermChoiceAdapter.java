/*
 * Draws term options from a list of RuleType objects, highlighting those whose isSelect flag is
 * set and labelling each value as a number of periods. It sets no click listeners, so the
 * displayed selection follows only the RuleType flags at bind time.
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

public class TermChoiceAdapter extends BaseAdapter {
    /**
     * Raw list; every element must be a RuleType, because getView casts each one.
     */
    private List rules;
    private Context context;

    public TermChoiceAdapter(List rules, Context context) {
        this.rules = rules;
        this.context = context;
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

        TermViewHolder holder;
        // The holder is cached in the view's tag, so recycled rows skip inflation and view
        // lookups.
        if(view == null) {
            holder = new TermViewHolder();
            view =  LayoutInflater.from(context).inflate(R.layout.item_choice_term_new, null);
            holder.container=(RelativeLayout)view.findViewById(R.id.rl_bg);
            holder.termText=(TextView) view.findViewById(R.id.tv_term);
            view.setTag(holder);
        }else {
            holder=(TermViewHolder)view.getTag();
        }
        RuleType rule=(RuleType)rules.get(i);
        // Both branches set the background and text color because rows are recycled.
        if(rule.isSelect()){
            holder.container.setBackgroundResource(R.drawable.bg_choice_term_new);
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.white));
        }else{
            holder.container.setBackgroundResource(R.drawable.bg_recharge_center_type);
            holder.termText.setTextColor(ContextCompat.getColor(context, R.color.color_555));
        }
        // The 期 suffix is added only when missing, so "12" and "12期" both show as "12期".
        if(!rule.getValue().endsWith("期")){
            holder.termText.setText(rule.getValue()+"期");
        }else{
            holder.termText.setText(rule.getValue());
        }
        return view;
    }

    class TermViewHolder{
        RelativeLayout container;
        TextView termText;
    }
}
