/*
 * Drives a home screen RecyclerView whose rows are, by position, a banner carousel, a row of
 * shortcut buttons, a paper carousel, a countdown sale strip, one row per mall category, a
 * guess-you-like grid and a bottom row. Callers push data through the set methods; each one swaps
 * the held list, grows the row count and calls notifyDataSetChanged, and onBindViewHolder then
 * sends each holder to its bind method, skipping rows whose data is still empty. Two pieces of
 * state outlive a single bind: a Handler that keeps moving the last bound banner pager forward,
 * and two Timers that drive the sale countdown on the UI thread through the hosting Activity.
 * Click handlers route to detail activities or to a web page, and most of them first check for a
 * login cookie.
 */
package com.brivenor.amer.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivenor.amer.AppConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.MyApplication;
import com.brivenor.amer.common.entity.BannerInfo;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.MallItemInfo;
import com.brivenor.amer.common.entity.PaperInfo;
import com.brivenor.amer.common.entity.SpringTeHuiInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.widget.LqcViewPager;
import com.brivenor.amer.ui.activity.CashMoneyActivity;
import com.brivenor.amer.ui.activity.GoodsAndPaperActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.InviteFriendActivity;
import com.brivenor.amer.ui.activity.PaperDetailsActivity;
import com.brivenor.amer.ui.activity.RechargeCenterActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Row views are built with full-span StaggeredGridLayoutManager params, so the RecyclerView must
 * use that layout manager or the cast in onCreateViewHolder fails.
 */
public class HomeAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Starts at 3 and grows with each set call; nothing here resets it, so repeated set calls keep
     * adding rows.
     */
    private int itemCount;
    /**
     * Row type ids returned by getItemViewType and compared in onCreateViewHolder; any distinct
     * values work as long as the two methods agree.
     */
    private int typeBanner = 1;
    private int typeFastEnter = 2;
    private int typePaper = 3;
    private int typeTehui = 4;
    private int typeItem = 5;
    private int typeGuessLike = 6;
    private int typeBottom = 7;

    private CreditInfo creditInfo;

    /**
     * Position of the guess-you-like row, recomputed on every getItemViewType call from the
     * current mall list size.
     */
    private int mallItemEnd;

    private StaggeredGridLayoutManager layoutManager;
    /**
     * The pager from the most recent bindBanner; scrollHandler and onViewAttachedToWindow act on
     * this one pager only.
     */
    private LqcViewPager bannerPager;
    private List<BannerInfo.BannerListBean> banners;
    /**
     * Set by setBanners and cleared inside bindBanner, so a rebind of the banner row happens once
     * per new banner list.
     */
    private boolean bannersChanged;
    private List<MallItemInfo.ListBean> mallItems;
    private List<MallItemInfo.RandItemBean> guessItems;
    private List<PaperInfo.ListBean> papers;

    // 特惠模块
    private SpringTeHuiInfo springInfo;
    private List<SpringTeHuiInfo.ItemListBean> springItems;
    /**
     * Both timers are cancelled and replaced on every sale bind, and cancelled from their own
     * tasks when the countdown ends or the Activity is finishing.
     */
    private Timer countdownTimer;
    private Timer tenthsTimer;
    private long days, hours, minutes, seconds; // 天时分秒变量
    private int tenths;      // 十分之一秒

    private AppConfig userManager;
    private MyApplication app;
    private RecyclerView recyclerView;
    /**
     * Copied from the banner container's layout params during bindBanner; stays 0 until the banner
     * row has been bound once.
     */
    private int bannerHeight;

    /**
     * The context must be an Activity, because the sale countdown casts it to call runOnUiThread
     * and isFinishing, and its application context must be a MyApplication for the cast below.
     */
    public HomeAdapter(Context context) {
        this.context = context;
        userManager = AppConfig.getInstance(context);
        app = (MyApplication) this.context.getApplicationContext();
        // Three rows exist before any data arrives: banner, shortcuts and the paper row at
        // position 2.
        itemCount = 3;
        inflater = LayoutInflater.from(context);
        banners = new ArrayList<>();
        mallItems = new ArrayList<>();
        papers = new ArrayList<>();
        springItems = new ArrayList<>();
        guessItems = new ArrayList<>();
    }

    @Override
    public int getItemViewType(int position) {
        // Both branches give size + 4, since 0 + 4 is 4. With 3 mall categories, positions 4 to 6
        // are mall rows, 7 is guess-you-like and 8 is the bottom row; once all four set calls have
        // run, itemCount is 3 + 3 + 1 + 1 + 1 = 9, which ends exactly at that bottom row.
        mallItemEnd = (mallItems.size() == 0) ? 4 : mallItems.size() + 4;
        return position == 0 ? typeBanner :
                position == 1 ? typeFastEnter :
                        position == 2 ? typePaper :
                                position == 3 ? typeTehui :
                                        position == mallItemEnd ? typeGuessLike :
                                                position == mallItemEnd + 1 ? typeBottom :
                                                        typeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every branch marks its view full-span, so each row takes the whole width whatever span
        // count the staggered grid has.
        RecyclerView.ViewHolder holder = null;
        if (viewType == typeBanner) {
            View view = this.inflater.inflate(R.layout.fragment_home_banner, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new BannerHolder(view);

        } else if (viewType == typeFastEnter) {
            View view = this.inflater.inflate(R.layout.fragment_home_fast_enter, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new FastEnterHolder(view);

        } else if (viewType == typePaper) {
            View view = this.inflater.inflate(R.layout.fragment_home_paper, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new PaperHolder(view);

        } else if (viewType == typeTehui) {
            View view = this.inflater.inflate(R.layout.fragment_home_tehui, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new SpringSaleHolder(view);

        } else if (viewType == typeGuessLike) {
            View view = this.inflater.inflate(R.layout.fragment_home_guess_like, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new GuessLikeHolder(view);

        } else if (viewType == typeItem) {
            View view = this.inflater.inflate(R.layout.fragment_home_item, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new MallItemHolder(view);

        } else if (viewType == typeBottom) {
            View view = this.inflater.inflate(R.layout.fragment_home_bottom, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new BottomHolder(view);

        } else {
            // Any unknown view type falls back to a banner row.
            View view = this.inflater.inflate(R.layout.fragment_home_banner, parent, false);
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            params.setFullSpan(true);
            view.setLayoutParams(params);
            holder = new BannerHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        // The banner is bound only while its indicator container is empty or the banners have
        // changed, because binding adds one dot per image and installs a new pager adapter. Later
        // binds of the same holder leave the running banner alone until setBanners is called.
        if (holder instanceof BannerHolder && banners.size() != 0 && (((BannerHolder) holder).indicatorContainer.getChildCount() == 0 || bannersChanged)) {
            // 绑定轮播图
            bindBanner((BannerHolder) holder, banners);

        } else if (holder instanceof FastEnterHolder) {
            // 四个快捷入口
            bindFastEnter((FastEnterHolder) holder);

        } else if (holder instanceof PaperHolder && papers.size() != 0) {
            // 分期宝
            bindPaper((PaperHolder) holder);

        } else if (holder instanceof SpringSaleHolder && springInfo != null && springItems.size() != 0) {
            // 春季特惠
            bindSpringSale((SpringSaleHolder) holder);

        } else if (holder instanceof MallItemHolder && mallItems.size() != 0) {
            // 分期商城条目
            CommonUtils.log("holder_position:" + position);
            // Mall rows start at position 4, so position 4 maps to index 0 of mallItems.
            bindMallItem((MallItemHolder) holder, position - 4);

        } else if (holder instanceof GuessLikeHolder && guessItems.size() != 0) {
            // 猜你喜欢
            bindGuessLike((GuessLikeHolder) holder);

        } else if (holder instanceof BottomHolder) {
            // 底部
            bindBottom((BottomHolder) holder);
        }
    }

    /**
     * Overrides the count built up by the set calls; rows past the data that getItemViewType
     * expects are bound as mall rows and must stay inside mallItems.
     */
    public void setItemCount(int count) {
        this.itemCount = count;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.itemCount;
    }

    /**
     * 底部
     */
    public class BottomHolder extends RecyclerView.ViewHolder {
        public BottomHolder(View itemView) {
            super(itemView);
        }
    }

    private void bindBottom(BottomHolder holder) {

    }

    /**
     * 绑定轮播图
     */
    private void bindBanner(BannerHolder holder, List<BannerInfo.BannerListBean> list) {
        // The banner's parent layout is sized to 3/5 of the screen width, for example 648 px on a
        // 1080 px wide screen.
        ViewGroup.LayoutParams rlBannerParams =
                ((RelativeLayout) holder.bannerPager.getParent()).getLayoutParams();
        rlBannerParams.height = userManager.getScreenWidth() * 3 / 5;
        bannerHeight = holder.bannerContainer.getLayoutParams().height;

        if (this.scrollHandler != null) {
            this.scrollHandler.removeMessages(1);
        }
        // URLs are copied into a fresh list so the pager adapter and the listeners below use a
        // snapshot of this bind's banners.
        final List<String> urls = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            urls.add(list.get(i).getImgUrl());
        }

        ImagePagerAdapter imageAdapter = new ImagePagerAdapter(context, urls);
        holder.bannerPager.setAdapter(imageAdapter);
        // Starting at size × 10000 lets the user swipe backward from the first page; with 4 images
        // it starts at 40000, and 40000 % 4 = 0 selects the first image's dot.
        holder.bannerPager.setCurrentItem(urls.size() * 10000);
        this.bannerPager = holder.bannerPager;

        bannersChanged = false;
        // Old dots are removed first, so a rebind for new banners leaves exactly one dot per
        // image.
        holder.indicatorContainer.removeAllViews();
        // 初始化指示器
        for (int i = 0; i < urls.size(); i++) {
            ImageView point = new ImageView(this.context);
            point.setBackgroundResource(R.drawable.selector_point);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first dot stays enabled, which the selector drawable presumably shows as
            // selected; the others get a 12 px left gap.
            if (i != 0) {
                params.leftMargin = 12;
                point.setEnabled(false);
            }
            point.setLayoutParams(params);
            holder.indicatorContainer.addView(point);
        }

        // A one-element array lets the anonymous listener update the last selected index, which a
        // captured local could not do.
        final int[] lastSelected = {0};
        holder.bannerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps the large pager position back to an image index; the bind only runs with at
                // least one banner, so the modulus never divides by zero.
                int index = position % urls.size();
                holder.indicatorContainer.getChildAt(lastSelected[0]).setEnabled(false);
                holder.indicatorContainer.getChildAt(index).setEnabled(true);
                lastSelected[0] = index;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 开启轮播
        if (urls.size() > 1) {
            // Auto-scroll is started only when there is more than one image to rotate through.
            this.scrollHandler.sendEmptyMessageDelayed(1, 3000);
        }

        // Touching the pager pauses auto-scroll on down or move and restarts the 3000 ms delay on
        // up or cancel, so the banner does not jump while being dragged.
        holder.bannerPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (urls.size() > 1) {
                            scrollHandler.removeMessages(1);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (urls.size() > 1) {
                            scrollHandler.removeMessages(1);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (urls.size() > 1) {
                            scrollHandler.sendEmptyMessageDelayed(1, 3000);
                        }
                        break;
                }
                // Returning false leaves the event to the pager, so swiping and clicks still work.
                return false;
            }
        });

        imageAdapter.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(int position) {
                // Reads the banners field rather than the captured URL list, so it relies on
                // position being an index into the current banners.
                String url = banners.get(position).getUrl();
                CommonUtils.log("url:" + url);
                if (url.contains("getItemInfoFTL")) {
                    // Takes the text after the first "=" as the goods id; for a URL ending in
                    // "?id=42" the split gives ["…?id", "42"] and the id 42. A URL with no "=" or
                    // a non-numeric value throws here.
                    String[] split = url.split("=");
                    String id = split[1];
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id", Integer.valueOf(id));
                    context.startActivity(intent);

                } else if (url.contains("gotoCreditPage")) {
                    // With no login cookie the cached credit info is dropped, so the cash screen
                    // receives null.
                    if (TextUtils.isEmpty(userManager.getCookie())) {
                        creditInfo = null;
                    }
                    CommonUtils.log("creditinfo:" + creditInfo);
                    Intent intent = new Intent(context, CashMoneyActivity.class);
                    intent.putExtra("data", creditInfo);
                    context.startActivity(intent);

                } else {
                    // Any other banner URL opens in the app's web page with a fixed title.
                    app.openWebPage(context, url, "商品详情");
                }
            }
        });
    }

    /**
     * Each message moves the last bound banner pager forward by one page and posts the next
     * message 3000 ms later. The chain stops when message 1 is removed or the pager is no longer
     * attached to a window.
     */
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The window-token check stops the chain once the pager is detached;
            // onViewAttachedToWindow starts it again.
            if (msg.what == 1 && bannerPager.getWindowToken() != null) {
                int currentItem = bannerPager.getCurrentItem();
                bannerPager.setCurrentItem(currentItem + 1);
                scrollHandler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    /**
     * 快捷入口
     */
    public class FastEnterHolder extends RecyclerView.ViewHolder {
        TextView rechargeButton;
        TextView cashButton;
        TextView inviteButton;
        TextView appleAreaButton;

        public FastEnterHolder(View itemView) {
            super(itemView);
            rechargeButton = (TextView) itemView.findViewById(R.id.tv_recharge);
            cashButton = (TextView) itemView.findViewById(R.id.tv_now_cash);
            inviteButton = (TextView) itemView.findViewById(R.id.tv_invite);
            appleAreaButton = (TextView) itemView.findViewById(R.id.tv_apple_area);
        }
    }

    private void bindFastEnter(FastEnterHolder holder) {
        // The invite button shows when there is no credit info or its state is 1 and hides for
        // state 0; any other state leaves whatever visibility the recycled view had.
        if (creditInfo != null) {
            if (creditInfo.getState() == 1) {
                holder.inviteButton.setVisibility(View.VISIBLE);
            } else if (creditInfo.getState() == 0) {
                holder.inviteButton.setVisibility(View.GONE);
            }
        } else {
            holder.inviteButton.setVisibility(View.VISIBLE);
        }

        holder.rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recharge and invite require a login cookie and otherwise ask for login; the cash
                // button opens its screen either way.
                if (TextUtils.isEmpty(userManager.getCookie())) {
                    userManager.postGotoLogin();
                } else {
                    Intent intent = new Intent(context, RechargeCenterActivity.class);
                    context.startActivity(intent);
                }
            }
        });

        holder.cashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as the banner's credit link: without a login cookie the activity
                // receives null credit info.
                if (TextUtils.isEmpty(userManager.getCookie())) {
                    creditInfo = null;
                }
                CommonUtils.log("creditinfo:" + creditInfo);
                Intent intent = new Intent(context, CashMoneyActivity.class);
                intent.putExtra("data", creditInfo);
                context.startActivity(intent);
            }
        });

        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(userManager.getCookie())) {
                    userManager.postGotoLogin();
                } else {
                    context.startActivity(new Intent(context, InviteFriendActivity.class));
                }
            }
        });

        holder.appleAreaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, GoodsAndPaperActivity.class);
                // Opens the goods list with a fixed brandId extra of 60.
                intent.putExtra("brandId", 60);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 分期宝模块
     */
    public class PaperHolder extends RecyclerView.ViewHolder {
        ViewPager paperPager;
        RelativeLayout pageContainer;

        public PaperHolder(View itemView) {
            super(itemView);
            paperPager = (ViewPager) itemView.findViewById(R.id.viewPager);
            pageContainer = (RelativeLayout) itemView.findViewById(R.id.page_container);
        }
    }

    private void bindPaper(PaperHolder holder) {
        // 设置容器宽高
        RelativeLayout.LayoutParams containerParams = (RelativeLayout.LayoutParams)
                holder.paperPager.getLayoutParams();
        // The page is the screen width minus the space90 dimension, and its height is half that
        // width; if the dimension resolved to 270 px on a 1080 px screen, the page would be 810 ×
        // 405 px.
        int pageMargin = (int) context.getResources().getDimension(R.dimen.space90);
        containerParams.width = userManager.getScreenWidth() - pageMargin;
        containerParams.height = containerParams.width / 2;
        InfinitePaperPagerAdapter paperAdapter = new InfinitePaperPagerAdapter(context);
        holder.paperPager.setAdapter(paperAdapter);
        // Keeps up to five pages on each side alive, fewer when there are fewer papers.
        holder.paperPager.setOffscreenPageLimit(Math.min(papers.size(), 5));
        paperAdapter.addPapers(papers);
        holder.paperPager.setPageTransformer(true, new ZoomPageTransformer());

        // With 3 papers the start is 4 × 10000 = 40000; with a single paper it is 1 × 10000 =
        // 10000. How these positions map to papers is decided by InfinitePaperPagerAdapter.
        if (papers.size() > 1) {
            holder.paperPager.setCurrentItem((papers.size() + 1) * 10000);
        } else {
            holder.paperPager.setCurrentItem(papers.size() * 10000);
        }

        paperAdapter.setOnItemClickListener(new InfinitePaperPagerAdapter.OnPageClickListener() {
            @Override
            public void onPageClick(int position) {
                Intent intent = new Intent(context, PaperDetailsActivity.class);
                // The click position is used directly as an index into papers, so the adapter must
                // report a paper index, not the raw pager position.
                intent.putExtra("id", papers.get(position).getId());
                context.startActivity(intent);
            }
        });
    }

    /**
     * 春季特惠模块
     */
    public class SpringSaleHolder extends RecyclerView.ViewHolder {
        TextView hourTens;
        TextView hourUnits;
        TextView minTens;
        TextView minUnits;
        TextView secTens;
        TextView secUnits;
        TextView msText;
        RecyclerView springList;

        public SpringSaleHolder(View itemView) {
            super(itemView);
            springList = (RecyclerView) itemView.findViewById(R.id.recyclerview_tehui);

            hourTens = (TextView) itemView.findViewById(R.id.tv_hour1);
            hourUnits = (TextView) itemView.findViewById(R.id.tv_hour2);
            minTens = (TextView) itemView.findViewById(R.id.tv_min1);
            minUnits = (TextView) itemView.findViewById(R.id.tv_min2);
            secTens = (TextView) itemView.findViewById(R.id.tv_second1);
            secUnits = (TextView) itemView.findViewById(R.id.tv_second2);
            msText = (TextView) itemView.findViewById(R.id.tv_ms);
        }
    }

    private void bindSpringSale(final SpringSaleHolder holder) {
        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.springList.setLayoutManager(manager);
        // A new horizontal adapter is made on each bind from the current springItems list.
        MultiLayoutAdapter springAdapter = new MultiLayoutAdapter(
                context, springItems, R.layout.item_home_spring);
        holder.springList.setAdapter(springAdapter);

        String deadTimeStamp = springInfo.getDeadTimeStamp();

        //定时器初始化
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (tenthsTimer != null) {
            tenthsTimer.cancel();
            tenthsTimer = null;
        }
        //倒计时计时器
        TimerTask startTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Once the Activity is finishing, both timers stop and the views are left
                        // as they are.
                        if (((Activity) context).isFinishing()) {
                            countdownTimer.cancel();
                            tenthsTimer.cancel();
                            return;
                        }
                        if (hours > 0 || minutes > 0 || seconds > 0) {
                            tickCountdown();
                        }
                        // Ticks while time remains, then checks. Reaching 0:00:00 stops both
                        // timers and pins the tenths digit at 0.
                        if (hours == 0 && minutes == 0 && seconds == 0) {
                            countdownTimer.cancel();
                            tenthsTimer.cancel();
                            holder.msText.setText("0");
                        }

                        // Each value is shown as two digits. Hours also count whole days, so 25
                        // hours shows as "2" "5", and 125 hours shows as "12" "5" because hours /
                        // 10 is 12.
                        if (seconds < 10) {
                            holder.secTens.setText("0");
                            holder.secUnits.setText(seconds + "");
                        } else {
                            holder.secTens.setText(String.valueOf(seconds / 10));
                            holder.secUnits.setText(String.valueOf(seconds % 10));
                        }

                        if (minutes < 10) {
                            holder.minTens.setText("0");
                            holder.minUnits.setText(minutes + "");
                        } else {
                            holder.minTens.setText(String.valueOf(minutes / 10));
                            holder.minUnits.setText(String.valueOf(minutes % 10));
                        }

                        if (hours < 10) {
                            holder.hourTens.setText("0");
                            holder.hourUnits.setText(hours + "");
                        } else {
                            holder.hourTens.setText(String.valueOf(hours / 10));
                            holder.hourUnits.setText(String.valueOf(hours % 10));
                        }
                    }
                });
            }
        };

        //十分之一秒计时器
        TimerTask tenTask = new TimerTask() {
            @Override
            public void run() {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The tenths digit cycles 0 to 9 every 100 ms; it is only a visual effect
                        // and is not tied to the remaining time.
                        tenths++;
                        if (tenths > 9) {
                            tenths = 0;
                        }
                        holder.msText.setText(String.valueOf(tenths));
                    }
                });
            }
        };

        if (!TextUtils.isEmpty(deadTimeStamp)) {
            // The server value is read as whole seconds left, turned into milliseconds and floored
            // at 0; "3661" gives 3,661,000 ms, which is 1 h 1 min 1 s. A non-numeric value throws
            // NumberFormatException.
            setRemainingMillis(Math.max(0L, Long.valueOf(deadTimeStamp) * 1000L));

            if (countdownTimer == null) {
                countdownTimer = new Timer();
            }
            if (tenthsTimer == null) {
                tenthsTimer = new Timer();
            }
            // Both timers wait 1 s before their first run; the countdown then ticks every second
            // and the tenths digit every 100 ms. With an empty timestamp no timer runs and the
            // digits keep their layout text.
            countdownTimer.schedule(startTask, 1000, 1000);
            tenthsTimer.schedule(tenTask, 1000, 100);
        }
    }

    public class MallItemHolder extends RecyclerView.ViewHolder {
        RecyclerView mallList;
        TextView mallTitle;
        ImageView mallImage;

        public MallItemHolder(View itemView) {
            super(itemView);
            mallList = (RecyclerView) itemView.findViewById(R.id.recyclerview_body);
            mallTitle = (TextView) itemView.findViewById(R.id.tv_title);
            mallImage = (ImageView) itemView.findViewById(R.id.item_banner);
        }
    }

    private void bindMallItem(MallItemHolder holder, final int position) {
        CommonUtils.log("position:" + position);
        // The position is already offset by 4 in onBindViewHolder, so it indexes mallItems
        // directly.
        holder.mallTitle.setText(mallItems.get(position).getName());

        ViewGroup.LayoutParams rlBannerParams =
                ((RelativeLayout) holder.mallImage.getParent()).getLayoutParams();
        // The category image's parent is 12/25 of the screen width high, for example 518 px on a
        // 1080 px screen.
        rlBannerParams.height = userManager.getScreenWidth() * 12 / 25;
        // 加载图片
        ImageLoader.load(context.getApplicationContext(),
                mallItems.get(position).getImgUrl(), holder.mallImage);

        LinearLayoutManager manager = new LinearLayoutManager(this.context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.mallList.setLayoutManager(manager);
        // Each category row shows its own goods list in a horizontal strip.
        MultiLayoutAdapter mallAdapter = new MultiLayoutAdapter(
                context, mallItems.get(position).getItems(), R.layout.item_home_mall);
        holder.mallList.setAdapter(mallAdapter);

        holder.mallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = mallItems.get(position).getUrl();
                // Same URL routing as the banner: a goods URL opens the detail screen with the
                // number after "=", and anything else opens the web page.
                if (url.contains("getItemInfoFTL")) {
                    String[] split = url.split("=");
                    String id = split[1];
                    Intent intent = new Intent(context, GoodsDetailsActivity.class);
                    intent.putExtra("id", Integer.valueOf(id));
                    context.startActivity(intent);
                } else {
                    app.openWebPage(context, url, "分期呗");
                }
            }
        });
    }

    public class GuessLikeHolder extends RecyclerView.ViewHolder {
        RecyclerView guessList;

        public GuessLikeHolder(View itemView) {
            super(itemView);
            guessList = (RecyclerView) itemView.findViewById(R.id.recyclerview_guess_like);
        }
    }

    private void bindGuessLike(GuessLikeHolder holder) {
        // Guess-you-like items are laid out in a two-column grid inside their single full-span
        // row.
        GridLayoutManager manager = new GridLayoutManager(context, 2);
        holder.guessList.setLayoutManager(manager);
        MultiLayoutAdapter guessAdapter = new MultiLayoutAdapter(
                context, guessItems, R.layout.item_guess_like);
        holder.guessList.setAdapter(guessAdapter);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        RecyclerView.LayoutManager llm = recyclerView.getLayoutManager();
        // The layout manager is kept only when it is a StaggeredGridLayoutManager; any other kind
        // leaves the field null.
        if (llm instanceof StaggeredGridLayoutManager) {
            layoutManager = (StaggeredGridLayoutManager) llm;
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 惯性滑动时暂停图片加载，其余状态恢复
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    Glide.with(context).pauseRequests();
                } else {
                    Glide.with(context).resumeRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Restarts banner auto-scroll when the banner row is attached again.
        if (holder instanceof BannerHolder && bannerPager != null && banners.size() > 1) {
            // Any pending message is removed first so re-attaching never runs two scroll chains at
            // once.
            scrollHandler.removeMessages(1);
            scrollHandler.sendEmptyMessageDelayed(1, 3000);
        }
    }

    public void setMallItems(List<MallItemInfo.ListBean> items) {
        // The previously held list object is emptied before the reference is replaced, so a caller
        // still holding the old list sees it empty; the same pattern repeats in the other set
        // methods.
        if (mallItems.size() > 0) {
            mallItems.clear();
        }
        this.mallItems = items;
        // Adds one row per category; calling again with the same categories adds them a second
        // time.
        itemCount += items.size();
        notifyDataSetChanged();
    }

    public void setPapers(List<PaperInfo.ListBean> papers) {
        if (this.papers.size() > 0) {
            this.papers.clear();
        }
        this.papers = papers;
        // The paper, sale and guess-you-like setters each add exactly one row, whatever the size
        // of their list.
        itemCount += 1;
        notifyDataSetChanged();
    }

    public void setBanners(List<BannerInfo.BannerListBean> banners) {
        if (this.banners.size() != 0) {
            this.banners.clear();
        }
        this.banners = banners;
        bannersChanged = true;
        notifyDataSetChanged();
    }

    public void setSpringInfo(SpringTeHuiInfo info) {
        this.springInfo = info;
        if (springItems.size() > 0) {
            springItems.clear();
        }
        // info must not be null; its item list becomes the source for the next sale bind.
        springItems = info.getItemList();
        itemCount += 1;
        notifyDataSetChanged();
    }

    public void setGuessItems(List<MallItemInfo.RandItemBean> items) {
        if (this.guessItems.size() > 0) {
            this.guessItems.clear();
        }
        this.guessItems = items;
        itemCount += 1;
        notifyDataSetChanged();
    }

    public void setCreditInfo(CreditInfo info) {
        // Does not notify, so new credit info shows on the next fast-entry bind or in the next
        // click handler that reads it.
        this.creditInfo = info;
    }

    public int getBannerHeight() {
        return bannerHeight;
    }

    public void setRemainingMillis(long remainingMillis) {
        // Whole days go to days, and hours counts every whole hour, those days included.
        // 90,061,000 ms gives 1 d, 25 h 1 min 1 s.
        days = remainingMillis / (1000 * 60 * 60 * 24);
        hours = remainingMillis / (1000 * 60 * 60);
        minutes = (remainingMillis % (1000 * 60 * 60)) / (1000 * 60);
        seconds = (remainingMillis % (1000 * 60)) / 1000;
    }

    //每秒递减一次倒计时的时分秒
    private void tickCountdown() {
        // Borrows from the larger unit; 2 h 0 min 0 s becomes 1 h 59 min 59 s. The caller only
        // ticks while some time remains, so the hours clamp at 0 is not reached from 0:00:00.
        seconds--;
        if (seconds < 0) {
            minutes--;
            seconds = 59;
            if (minutes < 0) {
                minutes = 59;
                hours--;
                if (hours < 0) {
                    hours = 0;
                }
            }
        }
    }
}
