/*
 * Builds the home screen: a two-column staggered RecyclerView fed by HomeAdapter, a title bar that
 * fades from transparent to white as the list scrolls past the banner, and shortcuts to the scan,
 * category, message and search screens. loadData fires up to five independent API requests
 * (banners, credit, articles, spring sale items, category items). Each request calls back into
 * onSuccess, which parses the reply into the matching adapter section. The loaded flags record
 * which replies have arrived, and the swipe-refresh spinner is hidden once all have arrived or on
 * the first error. SwipeRefreshHelper's single load callback reruns the whole load.
 */
package com.brivenor.amer.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.HomeAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.BannerInfo;
import com.brivenor.amer.common.entity.CreditInfo;
import com.brivenor.amer.common.entity.MallItemInfo;
import com.brivenor.amer.common.entity.PaperInfo;
import com.brivenor.amer.common.entity.SpringTeHuiInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.ui.activity.HomeCategoryActivity;
import com.brivenor.amer.ui.activity.MyMessageActivity;
import com.brivenor.amer.ui.activity.ScanActivity;
import com.brivenor.amer.ui.activity.SearchActivity;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements View.OnClickListener, ApiClient.ApiCallback {

    private View rootView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private HomeAdapter adapter;
    private EditText searchEdit;
    private ImageView msgIcon, classifyIcon;
    private RelativeLayout titleBar;
    /**
     * Scroll distance at which the title bar becomes fully opaque: banner height minus title bar
     * height, recomputed on each scroll event from adapter.getBannerHeight().
     */
    private int scrollThreshold;
    /**
     * These flags are set to true as each section succeeds and are cleared at the start of every
     * load, so allLoaded() waits for all five replies of the current load.
     */
    private boolean bannerLoaded, creditLoaded, articleLoaded, springLoaded, bodyLoaded;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        loadData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        searchEdit = (EditText) rootView.findViewById(R.id.mall_search);
        msgIcon = (ImageView) rootView.findViewById(R.id.iv_msg);
        classifyIcon = (ImageView) rootView.findViewById(R.id.iv_classify);
        titleBar = (RelativeLayout) rootView.findViewById(R.id.rl_title);

        msgIcon.setOnClickListener(this);
        // These views are found through contentHolder rather than rootView; iv_code_scan and
        // tv_line are only ever reached this way.
        contentHolder.getView(R.id.mall_search).setOnClickListener(this);
        contentHolder.getView(R.id.iv_classify).setOnClickListener(this);
        contentHolder.getView(R.id.iv_code_scan).setOnClickListener(this);

        adapter = new HomeAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of every dy since the listener was added, used as the list's distance
            // from the top.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                ViewGroup.LayoutParams params = titleBar.getLayoutParams();
                scrollThreshold = adapter.getBannerHeight() - params.height;

                totalDy += dy;
                // Up to the threshold the bar fades in. With a threshold of 400 and totalDy of
                // 100, the ratio is 0.25, so the bar is white blended at a quarter over
                // transparent. The first icon set (white scan icon) is used and the divider line
                // is hidden.
                if (totalDy <= scrollThreshold) {
                    float ratio = (float) totalDy / scrollThreshold;
                    titleBar.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(getActivity(), R.color.white), ratio));
                    searchEdit.setBackgroundResource(R.drawable.edittext_mall_bg);
                    msgIcon.setBackgroundResource(R.mipmap.message1);
                    classifyIcon.setBackgroundResource(R.mipmap.classify1);
                    contentHolder.getView(R.id.iv_code_scan).setBackgroundResource(R.mipmap.ic_code_scan_white);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.seek1), null, null, null);
                    contentHolder.getView(R.id.tv_line).setVisibility(View.GONE);
                } else {
                    titleBar.setBackgroundColor(ColorUtils.blendARGB(0x00000000, ContextCompat.getColor(getActivity(), R.color.white), 1.0f));
                    searchEdit.setBackgroundResource(R.drawable.edittext_mall_bg2);
                    msgIcon.setBackgroundResource(R.mipmap.message2);
                    classifyIcon.setBackgroundResource(R.mipmap.classify2);
                    contentHolder.getView(R.id.iv_code_scan).setBackgroundResource(R.mipmap.ic_code_scan_black);
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.seek2), null, null, null);
                    contentHolder.getView(R.id.tv_line).setVisibility(View.VISIBLE);
                }
            }
        });
        new SwipeRefreshHelper(refreshLayout).setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView,
                new SwipeRefreshHelper.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        // Calls setItemCount(3) on the adapter, then reloads every section.
                        if (adapter != null) {
                            adapter.setItemCount(3);
                        }
                        loadData();
                    }
                });
    }

    private void loadData() {
        // Clears all five flags first, so allLoaded only counts replies that arrive after this
        // call.
        bannerLoaded = creditLoaded = articleLoaded = springLoaded = bodyLoaded = false;
        requestBanner();
        // Credit is requested only when a cookie is present. Otherwise its flag is set at once, so
        // allLoaded does not wait on a reply that will never come.
        if (!TextUtils.isEmpty(appHelper.getCookie())) {
            requestCredit();
        } else {
            creditLoaded = true;
        }
        requestArticle();
        requestSpring();
        requestBody();
    }

    private void requestBanner() {
        new ApiClient(context).request(this, ApiAction.BANNERS);
    }

    private void requestCredit() {
        new ApiClient(context).request(this, ApiAction.CREDIT_PACKET_INFO);
    }

    private void requestArticle() {
        new ApiClient(context).request(this, ApiAction.ARTICLES);
    }

    private void requestSpring() {
        TreeMap<String, Object> map = new TreeMap<>();
        // The spring sale request always asks for page 1.
        map.put("page", 1);
        new ApiClient(context).requestWithParams(this, ApiAction.SPRING_SALE_ITEM, map);
    }

    private void requestBody() {
        new ApiClient(context).request(this, ApiAction.CATEGORY_ITEM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //启动扫描页面
            case R.id.iv_code_scan:
                // Scanning needs a cookie; with none, appHelper.postGotoLogin is called instead of
                // opening ScanActivity.
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                } else {
                    Intent scan = new Intent(activity, ScanActivity.class);
                    startActivity(scan);
                }
                break;
            //启动商城分类页面
            case R.id.iv_classify:
                startActivity(new Intent(activity, HomeCategoryActivity.class));
                // Sets activity_in_left as the enter animation and no exit animation.
                activity.overridePendingTransition(R.anim.activity_in_left, 0);
                break;
            //启动消息中心页面
            case R.id.iv_msg:
                if (TextUtils.isEmpty(appHelper.getCookie())) {
                    appHelper.postGotoLogin();
                } else {
                    Intent intent = new Intent(activity, MyMessageActivity.class);
                    // The nickname goes under the key nikeName as it stands, and the cell phone
                    // under cellPhone; the receiving activity must read these same keys.
                    intent.putExtra("nikeName", appHelper.getNickname());
                    intent.putExtra("cellPhone", appHelper.getCellPhone());
                    startActivity(intent);
                }
                break;
            //启动搜索
            case R.id.mall_search:
                startActivity(new Intent(activity, SearchActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onSuccess(int what, String result) {
        // Each branch sets its flag and checks allLoaded before parsing, so the spinner can be
        // hidden just before the last section's data reaches the adapter.
        if (what == ApiAction.BANNERS.code) {
            CommonUtils.log("result_banner:" + result);

            // Each banner reply scrolls the list back toward the top.
            recyclerView.smoothScrollToPosition(0);
            recyclerView.scrollTo(0, 10);

            bannerLoaded = true;
            if (allLoaded()) {
                hideRefreshing();
            }

            BannerInfo bannerInfo = new Gson().fromJson(result, BannerInfo.class);
            // An empty banner list leaves whatever banners the adapter already holds.
            if (bannerInfo.getBannerList().size() != 0) {
                adapter.setBanners(bannerInfo.getBannerList());
            }
        } else if (what == ApiAction.CREDIT_PACKET_INFO.code) {
            CommonUtils.log("result_credite::" + result);

            creditLoaded = true;
            if (allLoaded()) {
                hideRefreshing();
            }

            // A reply that is not valid JSON is only printed. The flag is already set, so the
            // refresh can still complete.
            try {
                JSONObject json = new JSONObject(result);
                CreditInfo info = new CreditInfo(json);
                adapter.setCreditInfo(info);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (what == ApiAction.ARTICLES.code) {
            CommonUtils.log("result_article:" + result);

            articleLoaded = true;
            if (allLoaded()) {
                hideRefreshing();
            }

            PaperInfo paperInfo = new Gson().fromJson(result, PaperInfo.class);
            if (paperInfo.getList().size() != 0) {
                adapter.setPapers(paperInfo.getList());
            }
        } else if (what == ApiAction.SPRING_SALE_ITEM.code) {
            CommonUtils.log("result_spring:" + result);

            springLoaded = true;
            if (allLoaded()) {
                hideRefreshing();
            }

            SpringTeHuiInfo springInfo = new Gson().fromJson(result, SpringTeHuiInfo.class);
            // Spring sale info is passed whole, with no emptiness check.
            adapter.setSpringInfo(springInfo);
        } else if (what == ApiAction.CATEGORY_ITEM.code) {
            CommonUtils.log("result_body:" + result);

            bodyLoaded = true;
            if (allLoaded()) {
                hideRefreshing();
            }

            MallItemInfo mallItemInfo = new Gson().fromJson(result, MallItemInfo.class);

            // The category items and the random guess items (randItem) are each passed on only
            // when non-empty.
            if (mallItemInfo.getList().size() != 0) {
                adapter.setMallItems(mallItemInfo.getList());
            }

            //猜你喜欢
            if (mallItemInfo.getRandItem().size() != 0) {
                adapter.setGuessItems(mallItemInfo.getRandItem());
            }
        }
    }

    @Override
    public void onError(int what, int errorCode, String errStr) {
        // Any failed section hides the spinner at once, even while other sections are still
        // loading.
        hideRefreshing();
    }

    private void hideRefreshing() {
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * True once every section of the current load has replied successfully; credit counts as done
     * when loadData skipped it.
     */
    private boolean allLoaded() {
        return bannerLoaded && creditLoaded && articleLoaded && springLoaded && bodyLoaded;
    }
}
