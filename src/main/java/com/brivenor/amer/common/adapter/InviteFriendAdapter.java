/*
 * The data list holds only friends; the footer is an extra position at index friends.size(),
 * present only when the list is not empty. getItemViewType picks the footer by that index.
 * onBindViewHolder either wires the footer's text and click or masks a phone number and shows the
 * state. setHasMore refreshes all rows so the footer text updates. Fetching the next page is left
 * to the listener, which receives the current hasMore.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.entity.MyInviteFriend;

import java.util.List;

/**
 * Friends the user invited (masked phone, identification state), followed by a footer that asks
 * for the next page while more may follow.
 */
public class InviteFriendAdapter extends RecyclerView.Adapter {
    private static final int TYPE_ITEM = 0, TYPE_FOOTER = 1;
    private List<MyInviteFriend.ListBean> friends;
    private Context context;
    /**
     * Starts true, so the footer offers to load more until setHasMore(false) is called.
     */
    private boolean hasMore = true;
    private OnLoadMoreListener loadMoreListener;

    public InviteFriendAdapter(List<MyInviteFriend.ListBean> friends, Context context) {
        this.friends = friends;
        this.context = context;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        // A full refresh, because the footer reads hasMore only at bind time.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 friends, positions 0 to 4 are rows and position 5 is the footer.
        return position == friends.size() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_FOOTER ? R.layout.item_invite_friend_footer : R.layout.item_invite_friend;
        // An anonymous subclass, because ViewHolder is abstract; views are looked up at each bind
        // instead of being cached in the holder.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            TextView moreText = (TextView) holder.itemView.findViewById(R.id.tv_load_more);
            moreText.setText(hasMore ? "点击加载更多" : "没有更多了");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreListener != null) {
                        // The click fires even when hasMore is false; false is then passed, so the
                        // listener decides whether to do anything.
                        loadMoreListener.onLoadMoreClick(hasMore);
                    }
                }
            });
            return;
        }
        MyInviteFriend.ListBean friend = friends.get(position);
        String phone = friend.getCellphone();
        // Keeps the first 3 and last 4 characters, so 13812345678 becomes 138****5678. A null
        // number or one shorter than 7 characters is shown as it is.
        if (phone != null && phone.length() >= 7) {
            phone = phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
        }
        ((TextView) holder.itemView.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) holder.itemView.findViewById(R.id.tv_state)).setText(friend.getHasIdentified() == 1 ? "已认证" : "未认证");
    }

    @Override
    public int getItemCount() {
        // An empty list gets no footer either, so the list shows nothing rather than a lone
        // load-more row.
        return friends.size() == 0 ? 0 : friends.size() + 1;
    }

    public interface OnLoadMoreListener {
        void onLoadMoreClick(boolean isLoadMore);
    }
}
