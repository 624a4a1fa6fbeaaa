/*
 * Drives a two-tab sale screen made of a banner, a radio-button tab strip and a pager that holds a
 * list tab and a rush tab. A type 0 request fills goodsList, the banner link and the deadline. Its
 * first success builds both tab fragments and hands them the list and deadline through arguments,
 * and later successes only make the list tab reload. Each tab reports its measured content height
 * through HeightListener, and the pager is resized to the height of the selected tab. Scrolling
 * fades the title bar to white and moves the tab strip between a floating and a fixed container,
 * measured against titleHeight.
 */
package com.brivenor.amer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.FragmentListAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.Goods;
import com.brivenor.amer.common.entity.TimeHuiModle;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.common.widget.LqcViewPager;
import com.brivenor.amer.common.widget.LqcRefreshLoadView;
import com.brivenor.amer.common.widget.SlideInterceptScrollView;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.MainActivity;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeHuiFragment extends BaseFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ApiClient.ApiCallback, LqcRefreshLoadView.LoadViewListener, MainActivity.WindowFocusListener {

    /**
     * fixLayout holds the radio group once the scroll passes the fade threshold, and floatLayout
     * holds it in the content flow before that point; the group is in exactly one of them at a
     * time.
     */
    private FrameLayout fixLayout;
    private FrameLayout floatLayout;
    private LqcViewPager viewPager;
    View rootView;
    private SlideInterceptScrollView scrollView;
    private LinearLayout titleLayout;
    private TextView titleView;
    private ImageView bannerImage; //头部横幅图片
    private String bannerUrl;

    /**
     * Top of floatLayout, recorded once in onFocusChanged; it stays 0 until the window first gains
     * focus.
     */
    private int titleHeight;
    private SwipeRefreshLayout refreshLayout;
    private RadioGroup radioGroup;

    /**
     * Filled once by setupViewPager. Index 0 is the TimeHuiListFragment and index 1 is the
     * TimeHuiRushFragment, and the refresh code casts by these indexes.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    /**
     * Last heights reported by each tab; 0 means not yet measured, which setViewPagerHeight
     * ignores.
     */
    private int firstTabOffset = 0;
    private int secondTabOffset = 0;
    /**
     * Lets the rush tab's first height report put the pager back to the list tab's height, because
     * tab 0 is the one shown first.
     */
    private boolean firstLoad = true;
    private String deadTime;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //使用无标题主题加载布局
        inflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.no_title));
        rootView = inflater.inflate(R.layout.fragment_time_hui_new, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    private void initViews() {
        fixLayout = (FrameLayout) rootView.findViewById(R.id.fixFLayout);
        floatLayout = (FrameLayout) rootView.findViewById(R.id.floatFLayout);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        // This RecyclerView is never added to the layout. It only exists to give SwipeRefreshHelper a
        // target.
        RecyclerView recyclerView = new RecyclerView(activity);
        scrollView = (SlideInterceptScrollView) rootView.findViewById(R.id.scrollView);
        viewPager = (LqcViewPager) rootView.findViewById(R.id.viewpager);
        bannerImage = (ImageView) rootView.findViewById(R.id.iv_img);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_title);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        radioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group);
        bannerImage.setOnClickListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        // Checking the first radio button fires onCheckedChanged, which selects page 0 again; no
        // adapter is set yet at this point.
        viewPager.setCurrentItem(0);
        RadioButton radioButton = (RadioButton) radioGroup.getChildAt(0);
        radioButton.setChecked(true);
        loadData();
        new SwipeRefreshHelper(refreshLayout).setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, new SwipeRefreshHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                // An empty goodsList means the page request has not yet returned goods, so it is
                // repeated; otherwise the visible tab reloads its own data and stops the spinner
                // in its callbacks through the layout passed in.
                if (goodsList.size() == 0) {
                    loadData();
                } else {
                    if (viewPager.getCurrentItem() == 0) {
                        if (fragments.size() > 0) {
                            ((TimeHuiListFragment) fragments.get(0)).refresh(refreshLayout);
                        }
                    } else if (viewPager.getCurrentItem() == 1) {
                        if (fragments.size() > 0) {
                            ((TimeHuiRushFragment) fragments.get(1)).refresh(refreshLayout);
                        }
                    }
                }
            }

            @Override
            public void onLoadMore() {

            }
        });

        //监听滑动距离变化做动画
        scrollView.setScrollViewListener(new SlideInterceptScrollView.OnScrollViewListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldL, int oldT) {
                // Threshold is titleHeight minus the title bar height. Example: titleHeight 600
                // and bar 150 give 450, so t = 225 gives ratio 0.5 and both colours sit halfway
                // between transparent and their target.
                if (t <= titleHeight - titleLayout.getHeight()) {
                    float radio = (float) t / (titleHeight - titleLayout.getHeight());
                    titleLayout.setBackgroundColor(
                            ColorUtils.blendARGB(0, ContextCompat.getColor(getActivity(), R.color.white), radio));
                    titleView.setTextColor(ColorUtils
                            .blendARGB(0, ContextCompat.getColor(getActivity(), R.color.color_black), radio));

                    // The divider under the title stays hidden while the bar is fading and shows
                    // once the bar is opaque.
                    contentHolder.getView(R.id.tv_line).setVisibility(View.GONE);
                } else {
                    titleLayout.setBackgroundColor(
                            ColorUtils.blendARGB(0, ContextCompat.getColor(getActivity(), R.color.white), 1));

                    contentHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                }

                // Uses the same threshold, so at t equal to it the bar is fully opaque (ratio 1)
                // and the tabs are already fixed.
                if (t >= (titleHeight - titleLayout.getHeight())) {
                    // The parent check avoids moving the view on every scroll event; the group is
                    // removed before being added because a view may have only one parent.
                    if (radioGroup.getParent() != fixLayout) {
                        floatLayout.removeView(radioGroup);
                        fixLayout.addView(radioGroup);
                    }
                } else {
                    if (radioGroup.getParent() != floatLayout) {
                        fixLayout.removeView(radioGroup);
                        floatLayout.addView(radioGroup);
                    }
                }
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 and 1 match radio children 0 and 1. The pager takes the stored
                // height of the new page, unless that page has not reported yet.
                if (position == 0) {
                    setViewPagerHeight(firstTabOffset);
                } else {
                    setViewPagerHeight(secondTabOffset);
                }
                RadioButton radioButton = (RadioButton) radioGroup.getChildAt(position);
                radioButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        // While a finger moves on the pager, pull-to-refresh is off so a sideways
                        // swipe is not taken as a pull; up or cancel turns it back on.
                        refreshLayout.setEnabled(false);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        refreshLayout.setEnabled(true);
                        break;
                }
                // Returning false leaves the event to the pager, so paging still works.
                return false;
            }
        });
    }

    /**
     * Replaced by each successful page response; whether it is empty picks the refresh path.
     */
    private ArrayList<Goods> goodsList = new ArrayList<>();

    public void loadData() {
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("type", 0);
        // Same action the tabs use, with type 0; the answer comes back in onSuccess or onError.
        new ApiClient(context).requestWithParams(this, ApiAction.SPRING_SALE_FOR_DAY, params);
    }

    public synchronized void scrollToTop() {
        // Does nothing before initViews has run, since scrollView is still null then.
        if (scrollView != null) {
            scrollView.smoothScrollTo(0, 0);
            contentHolder.getView(R.id.ll_container).setFocusable(true);
            contentHolder.getView(R.id.ll_container).setFocusableInTouchMode(true);
        }
    }

    private void setupViewPager() {
        if (!fragments.isEmpty()) {
            // The pager keeps the tab instances it got first (FragmentPagerAdapter finds them by
            // tag), so a later response makes the shown first tab reload instead of new tabs.
            ((TimeHuiListFragment) fragments.get(0)).refresh(refreshLayout);
            return;
        }
        TimeHuiListFragment timeHuiListFragment = new TimeHuiListFragment();
        // Stores the list tab's height and resizes the pager at once, since tab 0 is shown first.
        timeHuiListFragment.setListener(new TimeHuiListFragment.HeightListener() {
            @Override
            public void onHeightMeasured(int width, int height) {
                firstTabOffset = height;
                setViewPagerHeight(firstTabOffset);
            }
        });
        Bundle bundle = new Bundle();
        // The list tab reads "data" and "deadtime" from these arguments in its loadData.
        bundle.putSerializable("data", goodsList);
        bundle.putString("deadtime", deadTime);
        timeHuiListFragment.setArguments(bundle);
        TimeHuiRushFragment timeHuiRushFragment = new TimeHuiRushFragment();
        // The rush tab reports its height after its own request succeeds. On the first report the
        // pager is set to the list tab's height again, if that height is known.
        timeHuiRushFragment.setListener(new TimeHuiRushFragment.HeightListener() {
            @Override
            public void onHeightMeasured(int width, int height) {
                secondTabOffset = height;
                setViewPagerHeight(secondTabOffset);
                if (firstLoad) {
                    if (firstTabOffset != 0) {
                        setViewPagerHeight(firstTabOffset);
                    }
                }
                firstLoad = false;
            }
        });
        // The rush tab gets empty arguments because it requests its own data.
        timeHuiRushFragment.setArguments(new Bundle());
        fragments.add(timeHuiListFragment);
        fragments.add(timeHuiRushFragment);
        FragmentListAdapter adapter = new FragmentListAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // With only two pages, this limit keeps both tab fragments alive while the user swipes
        // between them.
        viewPager.setOffscreenPageLimit(4);
    }

    private void setViewPagerHeight(int height) {
        // Zero or negative heights are ignored, so a tab that has not measured yet leaves the
        // pager size as it is. The params are LinearLayout ones, so the pager's parent must be a
        // LinearLayout.
        if (height > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, height);
            viewPager.setLayoutParams(params);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            //记录悬浮布局的初始顶部位置
            if (titleHeight == 0 && floatLayout != null) {
                titleHeight = floatLayout.getTop();
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, String responseString) {
        try {
            // The spinner is stopped before parsing, so it also stops when the JSON turns out to
            // be invalid.
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            JSONObject jsonObject = new JSONObject(responseString);
            TimeHuiModle timeHuiModle = new TimeHuiModle(jsonObject);
            goodsList = timeHuiModle.getList();
            bannerUrl = timeHuiModle.getBanner().getUrl();
            deadTime = timeHuiModle.getDeadTimeStamp();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The banner keeps a 15:7 ratio to the screen width; for example, a 1080 px wide
            // screen gives a 504 px tall banner.
            layoutParams.height = appHelper.getScreenWidth() * 7 / 15;
            bannerImage.setLayoutParams(layoutParams);
            ImageLoader.loadWithEmptyPlaceholder(context,
                    timeHuiModle.getBanner().getImgUrl(), bannerImage);
            setupViewPager();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int requestCode, int errorCode, String responseStatus) {
        // A failure only stops the spinner; goodsList and the tabs keep their earlier content.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * Same branching as the SwipeRefreshHelper listener, for LqcRefreshLoadView's callback.
     */
    @Override
    public void onRefresh() {
        if (goodsList.size() == 0) {
            loadData();
        } else {
            if (viewPager.getCurrentItem() == 0) {
                if (fragments.size() > 0) {
                    ((TimeHuiListFragment) fragments.get(0)).refresh(refreshLayout);
                }
            } else if (viewPager.getCurrentItem() == 1) {
                if (fragments.size() > 0) {
                    ((TimeHuiRushFragment) fragments.get(1)).refresh(refreshLayout);
                }
            }
        }
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_img:
                if (!TextUtils.isEmpty(bannerUrl)) {
                    // A link containing this marker opens the goods detail screen with the text
                    // between the first and second '=' as the id. For example,
                    // "...getItemInfoFTL?id=42" gives 42. Any other link opens as a web page with
                    // a fixed title.
                    if (bannerUrl.contains("getItemInfoFTL")) {
                        String goodsId = bannerUrl.split("=")[1];
                        Intent intent = new Intent(activity, GoodsDetailsActivity.class);
                        intent.putExtra("id", Integer.valueOf(goodsId));
                        startActivity(intent);
                    } else {
                        app.openWebPage(activity, bannerUrl, "商品详情");
                    }
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Reads the checked id from the group; radio1 maps to page 0, radio2 to page 1, and any
        // other id is ignored.
        int id = group.getCheckedRadioButtonId();
        switch (id) {
            case R.id.radio1:
                viewPager.setCurrentItem(0);
                break;
            case R.id.radio2:
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
