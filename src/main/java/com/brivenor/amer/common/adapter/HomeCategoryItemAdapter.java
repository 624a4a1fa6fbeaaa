/*
 * Fills one horizontal strip of category items, showing each item's name and its image loaded
 * without animation. addItems appends items and refreshes the list. Tapping an item opens
 * HomeCategorySecondActivity with the item as the "data" extra and then finishes the activity that
 * hosts the list.
 */
package com.brivenor.amer.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.ClassifyInfo;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.CircleImageView;
import com.brivenor.amer.ui.activity.HomeCategorySecondActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeCategoryItemAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<ClassifyInfo.FirstBean.ItemsBean> items;
    public HomeCategoryItemAdapter(Context context){
        this.context = context;
        this.items = new ArrayList<>();
    }
    /**
     * Appends rather than replaces, so calling it twice keeps both batches, duplicates included. A
     * null list makes ArrayList.addAll throw NullPointerException.
     */
    public void addItems(List<ClassifyInfo.FirstBean.ItemsBean> newItems){
        this.items.addAll(newItems);
        notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_category_rv,parent,false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // Declared final so the click listener captures this row's item rather than reading by
        // position later.
        final ClassifyInfo.FirstBean.ItemsBean item = items.get(position);
        itemHolder.nameText.setText(item.getName());
        ImageLoader.loadNoAnimation(context.getApplicationContext(),item.getImgUrl(),itemHolder.image);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomeCategorySecondActivity.class);
                intent.putExtra("data",item);
                context.startActivity(intent);
                ((Activity)context).finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    class ItemViewHolder extends RecyclerView.ViewHolder{
        private final CircleImageView image;
        private final TextView nameText;

        public ItemViewHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.civ_category);
            nameText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
