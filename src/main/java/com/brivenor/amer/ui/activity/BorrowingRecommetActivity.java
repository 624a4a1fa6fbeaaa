/*
 * Lists recommended loan platforms page by page and lets the user narrow them by amount range,
 * sort order and applicant filters. Each popup writes its choice into shared fields (moneyOption,
 * sortOption, userRole, userMaterial, userUsage), resets page to 1 and calls loadPage, which sends
 * all of them with the page number. Only the reply to the latest request reaches onSuccess.
 * onSuccess appends the parsed items to the list behind the adapter and advances page after a
 * load-more. The refresh helper's callbacks reload page 1 or request the next page, and tapping an
 * item opens BorrowDetailsActivity with that item's id.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.YiBorrowInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.SwipeRefreshHelper;
import com.brivenor.amer.ui.dialog.BorrowChoicePopup;
import com.brivenor.amer.ui.dialog.BorrowTypePopup;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推荐平台列表Activity
 */

public class BorrowingRecommetActivity extends BaseActivity implements View.OnClickListener, MultiLayoutAdapter.OnItemClickListener, ApiClient.ApiCallback {
    /**
     * A new popup is built each time its tab is clicked, given the current selection.
     */
    private BorrowTypePopup moneyPopup, sortPopup;
    private BorrowChoicePopup filterPopup;
    private List<String> moneyOptions = new ArrayList<>();
    private List<String> sortOptions = new ArrayList<>();
    /**
     * Indices into moneyOptions and sortOptions, sent as "moneyOption" and "type"; they start at
     * 0, the first label of each list.
     */
    private int moneyOption, sortOption;
    private MultiLayoutAdapter adapter;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private Button moneyButton, sortButton, filterButton;
    private LinearLayout tabContainer;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so each change
     * must be followed by notifyDataSetChanged.
     */
    private List<YiBorrowInfo.NewListBean> items = new ArrayList<>();
    /**
     * An empty string means no filter for that field; these are set only when the filter popup is
     * submitted.
     */
    private String userRole = "", userMaterial = "", userUsage = "";
    /**
     * Last page shown. It is raised only after a load-more reply brings items, so an empty or
     * failed load-more leaves it unchanged and the next attempt asks for the same page again.
     */
    private int page = 1;
    /**
     * isRefresh tells onSuccess whether the reply starts the list over or extends it;
     * filterCleared records a reset in the filter popup so that the next opening starts empty.
     */
    private boolean isRefresh = true, filterCleared;
    /**
     * Counter stamped on each request so that late replies can be recognised.
     */
    private int requestSeq;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_borrowing_recomment);
        initViews();
        initOptions();

        loadPage(page);
    }

    private void loadPage(int page) {
        // A first-page load empties the list before sending, so old rows are gone while the
        // request is in flight.
        if (page == 1) {
            if (items.size() > 0) {
                items.clear();
                adapter.notifyDataSetChanged();
            }
        }
        CommonUtils.log("money:" + moneyOption + ",type:" + sortOption + ",role:" + userRole
                + ",material:" + userMaterial + ",usage:" + userUsage);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("page", page);
        params.put("moneyOption", moneyOption);
        params.put("type", sortOption);
        params.put("userRole", userRole);
        params.put("userMaterial", userMaterial);
        params.put("userUsage", userUsage);
        // For example, a sort change sends request 1 and a filter submit then sends request 2; if
        // reply 1 arrives later, seq 1 differs from requestSeq 2 and the reply is dropped.
        final int seq = ++requestSeq;
        new ApiClient(this).requestWithParams(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(int what, String result) {
                if (seq == requestSeq) {
                    BorrowingRecommetActivity.this.onSuccess(what, result);
                }
            }

            @Override
            public void onError(int what, int errorCode, String errStr) {
                // Errors are forwarded without the sequence check.
                BorrowingRecommetActivity.this.onError(what, errorCode, errStr);
            }
        }, ApiAction.LOANMARKET_PLATFORM_LIST, params);

    }

    private void initViews() {
        recyclerView = (RecyclerView) mHolder.getView(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) mHolder.getView(R.id.swiperefreshlayout);
        tabContainer = (LinearLayout) mHolder.getView(R.id.ll_container);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        moneyButton = (Button) mHolder.getView(R.id.radio1);
        sortButton = (Button) mHolder.getView(R.id.radio2);
        filterButton = (Button) mHolder.getView(R.id.radio3);
        moneyButton.setOnClickListener(this);
        sortButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        // The adapter is handed the items list itself, so later changes to it show up after
        // notifyDataSetChanged.
        adapter = new MultiLayoutAdapter(this, items, R.layout.item_borrow_market);
        recyclerView.setAdapter(adapter);
        SwipeRefreshHelper refreshHelper = new SwipeRefreshHelper(refreshLayout);
        refreshHelper.setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, new SwipeRefreshHelper.RefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                isRefresh = true;
                loadPage(page);
            }

            @Override
            public void onLoadMore() {
                // Shows the spinner during the load-more; onSuccess or onError hides it again.
                refreshLayout.setRefreshing(true);
                isRefresh = false;
                // The page field is not changed here; onSuccess increments it only if the
                // requested page has items.
                loadPage(page + 1);
            }
        });


        adapter.setOnItemClickListener(this);
    }

    private void initOptions() {
        //初始化数据
        moneyOptions.add("金额不限");
        // Each label's position is the value sent as "moneyOption", so 0 is "金额不限" and 4 is
        // "10000以上".
        moneyOptions.add("2000以下");
        moneyOptions.add("2000~5000");
        moneyOptions.add("5000~10000");
        moneyOptions.add("10000以上");

        // In the same way, each position here is the value sent as "type".
        sortOptions.add("默认类型");
        sortOptions.add("最新");
        sortOptions.add("推荐");
        sortOptions.add("利率从低到高");
        sortOptions.add("额度从高到低");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.radio1:
                // Marks and underlines the clicked tab before its popup opens; that popup's
                // dismiss listener restores the white style.
                selectTab(0);
                setTabStyles(0, false);
                showMoneyPopup();
                break;
            case R.id.radio2:
                selectTab(1);
                setTabStyles(1, false);
                showSortPopup();
                break;
            case R.id.radio3:
                selectTab(2);
                setTabStyles(2, false);
                showFilterPopup();
                break;
        }
    }

    private void selectTab(int position) {
        moneyButton.setSelected(false);
        sortButton.setSelected(false);
        filterButton.setSelected(false);
        // The container's child at position must be a Button, so the three tabs must be its first
        // three children.
        Button selectedBtn = (Button) tabContainer.getChildAt(position);
        selectedBtn.setSelected(true);
    }

    private void showFilterPopup() {
        String role, material, usage;
        // After a reset the popup opens empty, although the request fields keep their old values
        // until a new submit.
        if (filterCleared) {
            role = "";
            material = "";
            usage = "";
        } else {
            role = userRole;
            material = userMaterial;
            usage = userUsage;
        }

        filterPopup = new BorrowChoicePopup(this, role, material, usage);
        filterPopup.showAsDropDown(tabContainer);
        // The view with id "view" is shown while a popup is open and hidden again by each popup's
        // dismiss listener.
        mHolder.getView(R.id.view).setVisibility(View.VISIBLE);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHolder.getView(R.id.view).setVisibility(View.GONE);
                filterButton.setSelected(false);
                setTabStyles(2, true);
            }
        });

        filterPopup.setChoiceListener(new BorrowChoicePopup.ChoiceListener() {
            @Override
            public void onChoiceSubmitted(String role, String material, String purpose) {
                filterPopup.dismiss();
                userRole = role;
                userMaterial = material;
                userUsage = purpose;
                page = 1;
                isRefresh = true;
                // A submit replaces all three filters, clears the reset flag and restarts from
                // page 1.
                filterCleared = false;
                loadPage(page);
            }

            @Override
            public void onChoiceReset(boolean cancelCondition) {
                // This only records the flag; no request is sent until the user submits.
                filterCleared = cancelCondition;

            }
        });
    }

    private void showSortPopup() {
        sortPopup = new BorrowTypePopup(this, sortOptions, sortOption);
        sortPopup.showAsDropDown(tabContainer);
        mHolder.getView(R.id.view).setVisibility(View.VISIBLE);
        sortPopup.setItemSelectListener(new BorrowTypePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Changing the sort order restarts paging from page 1 and leaves the other filters
                // unchanged.
                sortOption = position;
                sortPopup.dismiss();
                sortButton.setText(sortOptions.get(position));
                //重新请求数据
                page = 1;
                isRefresh = true;
                loadPage(page);
            }
        });
        sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHolder.getView(R.id.view).setVisibility(View.GONE);
                sortButton.setSelected(false);
                setTabStyles(1, true);
            }
        });
    }

    private void showMoneyPopup() {
        moneyPopup = new BorrowTypePopup(this, moneyOptions, moneyOption);
        moneyPopup.showAsDropDown(tabContainer);
        mHolder.getView(R.id.view).setVisibility(View.VISIBLE);
        moneyPopup.setItemSelectListener(new BorrowTypePopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // Changing the amount range likewise restarts from page 1 with the other filters
                // kept.
                moneyOption = position;
                moneyPopup.dismiss();
                moneyButton.setText(moneyOptions.get(position));
                //重新请求数据
                page = 1;
                isRefresh = true;
                loadPage(page);
            }

        });
        moneyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mHolder.getView(R.id.view).setVisibility(View.GONE);
                moneyButton.setSelected(false);
                setTabStyles(0, true);
            }
        });
    }

    /**
     * With reset true, all three tabs get the white background; with false, all get the plain
     * underline and the tab at position gets the centre line.
     */
    private void setTabStyles(int position, boolean reset) {
        if (reset) {
            moneyButton.setBackgroundResource(R.mipmap.ic_borrow_recoment_white_bg);
            sortButton.setBackgroundResource(R.mipmap.ic_borrow_recoment_white_bg);
            filterButton.setBackgroundResource(R.mipmap.ic_borrow_recoment_white_bg);
        } else {
            moneyButton.setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
            sortButton.setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
            filterButton.setBackgroundResource(R.mipmap.ic_borrow_bottom_line);
            tabContainer.getChildAt(position).setBackgroundResource(R.mipmap.ic_borrow_center_line);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, BorrowDetailsActivity.class);
        // Sends the platform id under "id", the extra that BorrowDetailsActivity reads.
        intent.putExtra("id", items.get(position).getId());
        startActivity(intent);
    }


    @Override
    public void onSuccess(int code, String result) {
        if (code == ApiAction.LOANMARKET_PLATFORM_LIST.code) {
            CommonUtils.log("result:" + result);
            // Stops the spinner whether the reply answers a refresh or a load-more.
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            try {
                JSONObject object = new JSONObject(result);
                //获取数据
                JSONArray array = object.getJSONArray("list");

                // An empty load-more shows the no-more-data toast. An empty list with nothing
                // shown reveals the empty view.
                if (array.length() == 0 && !isRefresh) {
                    CommonUtils.showToast(this, "没有更多数据了");
                } else if (array.length() == 0 && items.size() == 0) {
                    mHolder.getView(R.id.rl_empty).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.line).setVisibility(View.VISIBLE);
                } else {
                    mHolder.getView(R.id.rl_empty).setVisibility(View.GONE);
                    mHolder.getView(R.id.line).setVisibility(View.GONE);
                    mHolder.getView(R.id.recyclerview).setVisibility(View.VISIBLE);
                    // Only a load-more advances page, since a refresh has already set it to 1.
                    if (!isRefresh) {
                        page++;
                    }
                    for (int i = 0; i < array.length(); i++) {
                        Gson gson = new Gson();
                        // Each array element is read back as a JSON string and parsed into its own
                        // bean.
                        YiBorrowInfo.NewListBean bean = gson.fromJson(array.getString(i), YiBorrowInfo.NewListBean.class);
                        items.add(bean);

                    }
                    adapter.notifyDataSetChanged();
                }
            } catch (JSONException e) {
                // A parse failure, such as a missing "list" array, adds nothing; an empty list
                // reveals the empty view.
                e.printStackTrace();
                CommonUtils.showToast(this, "加载失败");
                if (items.size() == 0) {
                    mHolder.getView(R.id.rl_empty).setVisibility(View.VISIBLE);
                    mHolder.getView(R.id.line).setVisibility(View.VISIBLE);
                }
            }

        }
    }

    @Override
    public void onError(int code, int errorCode, String msg) {
        // Reacts only to the list action, the one request this activity sends.
        if (code == ApiAction.LOANMARKET_PLATFORM_LIST.code) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Rows already shown stay visible after a failed load; the empty view appears only
            // when the list is empty.
            if (items.size() == 0) {
                mHolder.getView(R.id.rl_empty).setVisibility(View.VISIBLE);
                mHolder.getView(R.id.line).setVisibility(View.VISIBLE);
            }
        }
    }


}
