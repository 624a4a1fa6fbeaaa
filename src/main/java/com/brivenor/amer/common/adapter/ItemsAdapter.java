/*
 * A generic adapter: it inflates the one given layout for every row and binds only a click
 * listener, so rows show what the layout itself contains. insert changes the caller's list in
 * place and notifies just the inserted position. The listener gets the holder's adapter position
 * as read at click time.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivenor.amer.ui.activity.DelayedTask;

import java.util.ArrayList;

/**
 * Rows of the given layout over a shared list; a tap on a row reports the row and its position.
 */
public class ItemsAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * The caller's own list, changed in place by insert, so the caller's list and the rows stay in
     * step.
     */
    private ArrayList items;
    private int layoutId;
    private OnItemClickListener listener;

    public ItemsAdapter(Context context, ArrayList items, int layoutId, DelayedTask delayedTask) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Adds an item to the list at the position and shows it.
     */
    public void insert(int position, Object item) {
        // position must be from 0 to size, or ArrayList.add throws IndexOutOfBoundsException. For
        // example, insert(0, x) on 3 items puts x first and shifts the others to positions 1 to 3.
        items.add(position, item);
        notifyItemInserted(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at click time rather than at bind time, so after an
                    // insert above this row the reported index is still current. It can be
                    // NO_POSITION (-1) while an update is pending.
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }
}
