/*
 * Shows a vertical list of categories. Each row has a title and a nested horizontal RecyclerView,
 * which gets a fresh HomeCategoryItemAdapter filled with that category's items on every bind. A
 * scroll listener on each nested list pauses Glide image requests while a fling settles and
 * resumes them in any other scroll state.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.ClassifyInfo;

import java.util.List;

public class HomeCategoryAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<ClassifyInfo.FirstBean> categories;
    public HomeCategoryAdapter(Context context,List<ClassifyInfo.FirstBean> datas){
        this.context = context;
        this.categories = datas;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_category,parent,false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryHolder = (CategoryViewHolder) holder;
        ClassifyInfo.FirstBean data = categories.get(position);
        ((CategoryViewHolder) holder).titleText.setText(data.getName());
        // A new layout manager and child adapter are built on each bind, so a reused row drops
        // whatever the previous category put in its nested list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        categoryHolder.itemsList.setLayoutManager(layoutManager);
        HomeCategoryItemAdapter adapter = new HomeCategoryItemAdapter(context);
        adapter.addItems(categories.get(position).getItems());
        categoryHolder.itemsList.setAdapter(adapter);
        // Clearing first keeps a reused row from adding one more listener on every bind.
        categoryHolder.itemsList.clearOnScrollListeners();
        categoryHolder.itemsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The settling state takes one call on Glide.with(context). Every other state, idle or
                // dragging, takes the other call.
                if(newState == RecyclerView.SCROLL_STATE_SETTLING){
                    Glide.with(context).pauseRequests();
                }else{
                    Glide.with(context).resumeRequests();
                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Adds nothing beyond the base behavior.
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor, held by reference.
        return categories.size();
    }
    class CategoryViewHolder extends RecyclerView.ViewHolder{
        private final RecyclerView itemsList;
        private final TextView titleText;
        public CategoryViewHolder(View view) {
            super(view);
            itemsList = (RecyclerView) view.findViewById(R.id.rv_home_category);
            titleText = (TextView) view.findViewById(R.id.tv_category_title);
        }
    }
}
