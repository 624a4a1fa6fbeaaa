/*
 * Feeds a RecyclerView whose first row is a header and whose other rows are loan platforms.
 * setData stores the response and fills items with the new list followed by the full list, so
 * adapter position p shows items[p-1]. The header binds a banner ViewPager and a scrolling text
 * line. One shared Handler advances both, reposting itself every 2000 ms, and the header's attach
 * and detach callbacks restart and stop those loops. bannerPager and scrollText are written by the
 * header holder, so bindHeader needs that holder to have been created first.
 */
package com.brivenor.amer.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.entity.YiBorrowInfo;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.RoundedCornerTransform;
import com.brivenor.amer.common.view.AutoVerticalScrollTextView;
import com.brivenor.amer.ui.activity.BorrowDetailsActivity;
import com.brivenor.amer.ui.activity.BorrowingRecommetActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 借款市场列表
 */
public class BorrowMarketAdapter extends RecyclerView.Adapter {

    private Context context;
    private final AppConfig screenHelper;
    private final MyApplication app;
    private final LayoutInflater inflater;
    /**
     * Banner image urls and ticker sentences are rebuilt from borrowInfo on every header bind. The
     * handler, touch listener and attach callback check their sizes before posting.
     */
    private List<String> bannerUrls;
    private List<String> slideTexts;
    /**
     * New-list entries come first, then all-list entries, so index 0 and index newList size are
     * where bindItem shows section titles.
     */
    private List<YiBorrowInfo.NewListBean> items;
    /**
     * Assigned in the BorrowHeaderHolder constructor, not in this adapter's constructor.
     */
    private ViewPager bannerPager;
    private YiBorrowInfo borrowInfo;
    /**
     * View type ids; the header type is only ever returned for position 0.
     */
    private int headerType = 1, itemType = 2;
    /**
     * Grows by one on every tick and is reduced modulo the ticker size when read, so it never
     * indexes past the list.
     */
    private int slideIndex;
    public AutoVerticalScrollTextView scrollText;
    /**
     * Message what 0 advances the ticker text and what 1 moves the banner forward one page. Each
     * case reposts its own message 2000 ms later, so each loop runs until removeMessages or
     * removeCallbacksAndMessages clears it.
     */
    private Handler autoScrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    scrollText.restoreAnimations();
                    slideIndex++;
                    scrollText.setText(slideTexts.get(slideIndex % slideTexts.size()));
                    autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
                    break;
                case 1:
                    int curItem = bannerPager.getCurrentItem();
                    bannerPager.setCurrentItem(curItem + 1);
                    autoScrollHandler.sendEmptyMessageDelayed(1, 2000);
                    break;
            }
        }
    };

    public BorrowMarketAdapter(Context context) {
        this.context = context;
        screenHelper = AppConfig.getInstance(context);
        app = (MyApplication) this.context.getApplicationContext();
        inflater = LayoutInflater.from(context);
        items = new ArrayList<>();
        bannerUrls = new ArrayList<>();
        slideTexts = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, which is why getItemCount adds one to the item count.
        return position == 0 ? headerType : itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == headerType) {
            View view = inflater.inflate(R.layout.header_borrow_market, parent, false);
            //头部占满整行
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Full span makes the header cover every column of the staggered grid.
            params.setFullSpan(true);
            view.setLayoutParams(params);

            holder = new BorrowHeaderHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_borrow_market, parent, false);
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            // Items are also full span, so each platform row takes the whole width as in a
            // single-column list.
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new BorrowItemHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Until setData has delivered a response with at least one item, rows are created but left
        // unbound.
        if (holder instanceof BorrowHeaderHolder && borrowInfo != null && items.size() > 0) {
            bindHeader((BorrowHeaderHolder) holder);
        } else if (holder instanceof BorrowItemHolder && borrowInfo != null && items.size() > 0) {
            // Shift by one to skip the header: adapter position 1 reads items[0].
            bindItem((BorrowItemHolder) holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        // Always at least 1, so the header row exists even before data arrives.
        return items.size() + 1;
    }

    public void setData(YiBorrowInfo borrowInfo, List<YiBorrowInfo.NewListBean> newList, List<YiBorrowInfo.NewListBean> allList) {
        this.borrowInfo = borrowInfo;
        // Replaces rather than appends: old entries are cleared before the two lists are joined.
        // For example, 3 new and 10 all entries give 14 rows counting the header.
        if (items.size() > 0) {
            items.clear();
        }
        items.addAll(newList);
        items.addAll(allList);
        notifyDataSetChanged();
    }

    private void bindHeader(BorrowHeaderHolder holder) {
        if (autoScrollHandler != null) {
            // Drops any pending ticker and banner ticks, so a rebind does not start a second loop
            // beside the one already posted.
            autoScrollHandler.removeCallbacksAndMessages(null);
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerPager.getLayoutParams();
        // Banner width is screen width minus the space65 dimension, and height is half of that.
        // For example, a 1080 px screen and a 130 px margin give 950 by 475. The params object is
        // changed in place.
        params.width = (screenHelper.getScreenWidth() - (int) context.getResources().getDimension(R.dimen.space65));
        params.height = params.width / 2;

        //轮播图
        if (bannerUrls.size() > 0) {
            bannerUrls.clear();
        }

        for (int i = 0; i < borrowInfo.getBannerList().size(); i++) {
            bannerUrls.add(borrowInfo.getBannerList().get(i).getImgUrl());
        }

        if (bannerUrls.size() != 0) {
            BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(context, bannerUrls);
            bannerPager.setAdapter(pagerAdapter);
            // Starts at a large multiple of the banner count, so automatic forward moves and
            // swipes in either direction have room. For example, 3 banners start at item 30000.
            bannerPager.setCurrentItem(bannerUrls.size() * 10000);
            // Keeps up to five neighbouring pages alive, or fewer when there are fewer banners.
            bannerPager.setOffscreenPageLimit(Math.min(bannerUrls.size(), 5));
            bannerPager.setPageTransformer(true, new ZoomPageTransformer());
            if (bannerUrls.size() > 0) {
                autoScrollHandler.sendEmptyMessageDelayed(1, 2000);
            }

            // A finger down or drag cancels the pending banner tick, and lifting or cancelling
            // re-arms it 2000 ms later. Returning false lets the pager still handle the gesture.
            bannerPager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (bannerUrls.size() > 0) {
                                autoScrollHandler.removeMessages(1);
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (bannerUrls.size() > 0) {
                                autoScrollHandler.removeMessages(1);
                            }
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            if (bannerUrls.size() > 0) {
                                autoScrollHandler.sendEmptyMessageDelayed(1, 2000);
                            }
                            break;
                    }
                    return false;
                }
            });

            pagerAdapter.setOnBannerClickListener(new BannerPagerAdapter.OnBannerClickListener() {
                @Override
                public void onBannerClick(int position) {
                    // position indexes borrowInfo's banner list directly, and the page opens with
                    // an empty title.
                    app.openWebPage(context, borrowInfo.getBannerList().get(position).getUrl(), "");
                }
            });
        }

            //滚动文字
            if (slideTexts.size() > 0) {
                slideTexts.clear();
            }
            // Each ticker line combines the phone tail, platform name and borrowed amount from one
            // slide entry.
            for (int i = 0; i < borrowInfo.getSlideList().size(); i++) {
                YiBorrowInfo.SlideListBean slideListBean = borrowInfo.getSlideList().get(i);
                slideTexts.add("尾号为" + slideListBean.getPhone() + "成功在" + slideListBean.getName() + "平台成功借款" + slideListBean.getMoney() + "元");
            }
            if (slideTexts.size() > 0) {
                // The first line shows at once. The handler's what 0 loop then shows index 1, 2
                // and so on, wrapping at the list size.
                scrollText.setText(slideTexts.get(0));
                autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
            }

            holder.borrowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //极速借款按钮跳转到推荐页面
                    Intent intent = new Intent(context, BorrowingRecommetActivity.class);
                    context.startActivity(intent);
                }
            });

            holder.creditCardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // borrowInfo is read when the button is clicked, so the url comes from
                    // whatever response is current then.
                    app.openWebPage(context, borrowInfo.getCreditCardUrl(), "信用卡办理");
                }
            });
    }

    /**
     * 新口子标题
     * 最新口子
     */
    private void bindItem(BorrowItemHolder holder, final int position) {
        // The title row appears at the first new-list item and at the first all-list item. This
        // assumes borrowInfo.getNewList() has the same size as the newList given to setData; for
        // example, 3 new items put the second title at index 3.
        if (position == 0 || position == borrowInfo.getNewList().size()) {
            holder.titleLayout.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.titleIcon.setImageResource(R.mipmap.ic_platform);
                // The first section has no divider line above its title; the second one does.
                holder.lineView.setVisibility(View.GONE);
            } else if (position == borrowInfo.getNewList().size()) {
                holder.titleIcon.setImageResource(R.mipmap.ic_high_pass);
                holder.lineView.setVisibility(View.VISIBLE);
            }
        } else {
            // Both views are reset on ordinary rows because holders are reused and may still show
            // a title from an earlier bind.
            holder.lineView.setVisibility(View.GONE);
            holder.titleLayout.setVisibility(View.GONE);
        }

        final YiBorrowInfo.NewListBean listBean = items.get(position);
        //加载图片
        ImageLoader.loadTransformed(context, listBean.getLogo(), new RoundedCornerTransform(context, 5), holder.imageView);
        holder.nameView.setText(listBean.getName());
        holder.maxMoneyView.setText("最高可借：" + listBean.getMaxMoney() + "元");
        holder.descView.setText(listBean.getPlatformDesc());
        holder.applyPeopleView.setText(listBean.getUserCount() + "人已申请");

        //日利率(月利率/30)
        double monthRate = listBean.getMonthRatio();
        // The daily rate in percent is the monthly rate divided by 30, so 1.5 becomes 0.05.
        double dayRate = monthRate / 30.0;
        //最低每日还款(需要借款金额的最小额度计算)
        double leaseMoney = listBean.getMinMoney() * dayRate / 100.0;
        holder.rateView.setText(Html.fromHtml("日利率：<font color='#ff5555'>" + String.format("%.2f", dayRate) + "%</font>，每日最低还款：<font color='#ff5555'>" + String.format("%.2f", leaseMoney) + "元</font>"));

        //条目被点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BorrowDetailsActivity.class);
                // items is read at click time with the captured index, so a later setData changes
                // which id is sent.
                intent.putExtra("id", items.get(position).getId());
                context.startActivity(intent);
            }
        });
    }


    class BorrowHeaderHolder extends RecyclerView.ViewHolder {
        private Button borrowButton;
        private Button creditCardButton;

        public BorrowHeaderHolder(View itemView) {
            super(itemView);
            // Besides its own buttons, the holder stores the ticker and pager into the adapter
            // fields that bindHeader and the handler use.
            scrollText = (AutoVerticalScrollTextView) itemView.findViewById(R.id.tv_scroll);
            bannerPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            borrowButton = (Button) itemView.findViewById(R.id.bt_borrowing);
            creditCardButton = (Button) itemView.findViewById(R.id.bt_purse_deal);
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    // On reattach, stale messages are dropped and each loop restarts only if its
                    // list has content. This keeps the ticker from taking a modulo of an empty
                    // list's size.
                    autoScrollHandler.removeCallbacksAndMessages(null);
                    if (bannerUrls.size() > 0) {
                        autoScrollHandler.sendEmptyMessageDelayed(1, 2000);
                    }
                    if (slideTexts.size() > 0) {
                        autoScrollHandler.sendEmptyMessageDelayed(0, 2000);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // Stops both loops while the header is off the window.
                    autoScrollHandler.removeCallbacksAndMessages(null);
                }
            });
        }
    }

    class BorrowItemHolder extends RecyclerView.ViewHolder {
        private TextView lineView;
        private RelativeLayout titleLayout;
        private ImageView titleIcon;
        private ImageView imageView;
        private TextView nameView, maxMoneyView, rateView, applyPeopleView, descView;

        public BorrowItemHolder(View itemView) {
            super(itemView);
            lineView = (TextView) itemView.findViewById(R.id.line);
            titleLayout = (RelativeLayout) itemView.findViewById(R.id.rl_title);
            titleIcon = (ImageView) itemView.findViewById(R.id.iv_title);
            imageView = (ImageView) itemView.findViewById(R.id.iv_img);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            maxMoneyView = (TextView) itemView.findViewById(R.id.tv_heigh_money);
            rateView = (TextView) itemView.findViewById(R.id.tv_radio);
            applyPeopleView = (TextView) itemView.findViewById(R.id.tv_apply_people);
            descView = (TextView) itemView.findViewById(R.id.tv_des);
        }
    }
}
