/*
 * Two nested adapters. The outer one inflates one section row per entry and, on each bind, gives
 * that row's inner RecyclerView a new three-column GridLayoutManager and a new ItemAdapter over
 * the section's children. The inner adapter binds each child's name and image and sets a click
 * that starts GoodsAndPaperActivity with one id extra. Both adapters keep the lists they are given
 * rather than copying them, so a change to a list needs a notify call before the rows reflect it.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.ClassifySecondInfo;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.CircleImageView;
import com.brivenor.amer.ui.activity.GoodsAndPaperActivity;

import java.util.List;

/**
 * Second-level category page: one row per section (sub-categories, brands), each a title over a
 * three-column grid. A tap opens the goods list of that category, or of that brand (type 1).
 */
public class HomeCategoryAdapter2 extends RecyclerView.Adapter {
    /**
     * Used to inflate rows, to build the grid layout managers and to start the goods screen; the
     * inner adapter reads it through the outer instance.
     */
    private Context context;
    private List<ClassifySecondInfo.ListBean.SonBeanX> sections;

    public HomeCategoryAdapter2(Context context, List<ClassifySecondInfo.ListBean.SonBeanX> sections) {
        this.context = context;
        this.sections = sections;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_category, parent, false);
        return new SectionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SectionHolder sectionHolder = (SectionHolder) holder;
        ClassifySecondInfo.ListBean.SonBeanX section = sections.get(position);
        sectionHolder.titleText.setText(section.getTitle());
        // A new layout manager and adapter are made on every bind, so a recycled row replaces the
        // previous section's grid instead of keeping it.
        sectionHolder.itemsList.setLayoutManager(new GridLayoutManager(context, 3));
        sectionHolder.itemsList.setAdapter(new ItemAdapter(section.getSon()));
    }

    @Override
    public int getItemCount() {
        // One row per section; an empty list shows no rows.
        return sections.size();
    }

    /**
     * Holds the inner grid and the title of an item_home_category row, found once per holder.
     */
    class SectionHolder extends RecyclerView.ViewHolder {
        private final RecyclerView itemsList;
        private final TextView titleText;

        public SectionHolder(View view) {
            super(view);
            itemsList = (RecyclerView) view.findViewById(R.id.rv_home_category);
            titleText = (TextView) view.findViewById(R.id.tv_category_title);
        }
    }

    /**
     * An inner, not static, class, so it reads the outer adapter's context for inflating, image
     * loading and starting activities.
     */
    class ItemAdapter extends RecyclerView.Adapter {
        private List<ClassifySecondInfo.ListBean.SonBeanX.SonBean> items;

        ItemAdapter(List<ClassifySecondInfo.ListBean.SonBeanX.SonBean> items) {
            this.items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_category_rv, parent, false);
            return new ItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder itemHolder = (ItemHolder) holder;
            // final so the click listener below can capture this row's item.
            final ClassifySecondInfo.ListBean.SonBeanX.SonBean item = items.get(position);
            itemHolder.nameText.setText(item.getName());
            // ImageLoader gets the application context rather than the context held by this
            // adapter.
            ImageLoader.loadNoAnimation(context.getApplicationContext(), item.getImgUrl(), itemHolder.image);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsAndPaperActivity.class);
                    // Type 1 sends the id as brandId; every other type, for example 0 or 2, sends
                    // it as categoryId. The goods screen therefore receives exactly one of the two
                    // extras.
                    intent.putExtra(item.getType() == 1 ? "brandId" : "categoryId", item.getId());
                    // The intent carries no FLAG_ACTIVITY_NEW_TASK, so the context passed to the
                    // outer adapter has to be one that can start activities directly, such as an
                    // Activity.
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private final CircleImageView image;
        private final TextView nameText;

        public ItemHolder(View view) {
            super(view);
            image = (CircleImageView) view.findViewById(R.id.civ_category);
            nameText = (TextView) view.findViewById(R.id.tv_title);
        }
    }
}
