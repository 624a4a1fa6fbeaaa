/*
 * Shows the user's collected goods (collect type 0) and deletes them, either a checked selection
 * in edit mode or, through the clear button, every item whose runState is 0. loadCollectGoods
 * empties the list and the selection, then requests COLLECT_LIST. onSuccess appends the parsed
 * items to the list the adapter was given, and sets the empty hint and the clear button. A
 * DELETE_COLLECTS success ends edit mode here, in the adapter and in MyCollectNewActivity, then
 * reloads. selectedIds is kept in step with each ListBean's checked flag.
 */
package com.brivenor.amer.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.ApiClient.ApiCallback;
import com.brivenor.amer.common.adapter.CollectGoodsAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.CollectGoods;
import com.brivenor.amer.common.entity.CollectGoods.ListBean;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.MyCollectNewActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * 商品收藏
 */
public class CollectGoodsFragment extends BaseFragment implements OnClickListener, ApiCallback {

    private RecyclerView recyclerView;
    private CollectGoodsAdapter adapter;
    /**
     * This same list object is handed to the adapter in initViews and is only cleared and refilled
     * afterwards, never replaced.
     */
    private List<CollectGoods.ListBean> goodsList = new ArrayList<>();
    private TextView deleteButton;
    private CheckBox selectAllBox;
    private LinearLayout editBar;
    /**
     * Holds the ids of checked goods. Because it is a set, adding an id twice keeps one entry. Its
     * size is compared with goodsList to tick the select-all box.
     */
    private HashSet<Integer> selectedIds = new HashSet<>();
    private boolean editMode;
    /**
     * True when at least one item has runState 0. Each list response decides it again, and a
     * successful delete resets it.
     */
    private boolean showClear;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is stored here because initViews, run later from onActivityCreated, looks its
        // views up through it.
        return rootView = inflater.inflate(R.layout.fragment_collect_goods, container, false);
    }

    private View rootView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // initViews must come first, since it creates the adapter that loadCollectGoods notifies.
        initViews();
        initListeners();
        loadCollectGoods();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads only when the adapter's navigated flag is set. The flag is cleared first so
        // later resumes don't reload until it is set again.
        if (adapter != null && adapter.isNavigated()) {
            adapter.setNavigated(false);
            loadCollectGoods();
        }
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_goods);
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_all);
        editBar = (LinearLayout) rootView.findViewById(R.id.ll_compile);

        contentHolder.getView(R.id.rl_clear).setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new com.brivenor.amer.common.adapter.DividerItemDecoration(activity, 1));

        adapter = new CollectGoodsAdapter(activity);

        recyclerView.setAdapter(adapter);
        adapter.setGoods(goodsList);
        recyclerView.setNestedScrollingEnabled(false);
        // Each adapter toggle goes to onItemChecked2, which reads the bean's checked flag at that
        // position to decide whether to add or remove its id.
        adapter.setOnItemCheckListener(new CollectGoodsAdapter.OnItemCheckListener() {
            @Override
            public void onItemChecked(int i) {
                onItemChecked2(i);
            }
        });
        //recyclerview滑动时控制图片请求的暂停和重新请求
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Image requests are paused only while a fling is settling; dragging and idle both
                // resume them.
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {// 正在滑动状态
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

    /**
     * Adds or removes the item's id by its checked flag, then ticks select-all only when every
     * listed item is selected. For example, with 3 goods and ids {4,7} selected, checking the
     * third gives sizes 3 and 3 and ticks the box.
     */
    private void onItemChecked2(int i) {
        if(goodsList.get(i).isChecked()){
            selectedIds.add(goodsList.get(i).getId());
        }else{
            if(selectedIds.contains(goodsList.get(i).getId())){
                selectedIds.remove(goodsList.get(i).getId());
            }

        }
        if(selectedIds.size() == goodsList.size()){
            selectAllBox.setChecked(true);
        }else{
            selectAllBox.setChecked(false);
        }
        CommonUtils.log("position:" + selectedIds.toString());

    }

    private void initListeners() {
        contentHolder.getView(R.id.ll_check_all).setOnClickListener(this);
    }

    /**
     * The adapter is notified only if items were shown. The selection is emptied too, so ids of
     * vanished items can't be deleted later.
     */
    private void loadCollectGoods() {
        if (goodsList.size() != 0) {
            goodsList.clear();
            adapter.notifyDataSetChanged();
        }
        selectedIds.clear();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // This fragment sends type 0 with both COLLECT_LIST and DELETE_COLLECTS;
        // CollectPaperFragment sends 1 for both.
        params.put("type", 0);

        new ApiClient(activity).requestWithParams(this, ApiAction.COLLECT_LIST, params);
    }

    @Override
    public void onSuccess(int type, String result) {
        if (type == ApiAction.COLLECT_LIST.code) {
            CommonUtils.log(result);

            CollectGoods collectGoods = new Gson().fromJson(result, CollectGoods.class);
            // The list holds only this reply's items because loadCollectGoods emptied it before
            // the request.
            goodsList.addAll(collectGoods.getList());
            if (goodsList.size() == 0) {
                contentHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
            } else {
                contentHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();

            // Stops at the first item with runState 0. For example, runStates [1,0,1] stop at
            // index 1 and show the clear button, while [1,1] hide it.
            showClear = false;
            for (int i = 0; i < goodsList.size(); i++) {
                if (goodsList.get(i).getRunState() == 0) {
                    showClear = true;
                    break;
                }
            }
            if(showClear){
                contentHolder.getView(R.id.rl_clear).setVisibility(View.VISIBLE);
            }else{
                contentHolder.getView(R.id.rl_clear).setVisibility(View.GONE);
            }

        } else if (type == ApiAction.DELETE_COLLECTS.code) {
            CommonUtils.log("result:" + result);
            // Leaves edit mode at every level: the local flag, the edit bar, the hosting activity
            // (cast to MyCollectNewActivity) and the adapter.
            editMode = false;
            editBar.setVisibility(View.GONE);
            clearSelection();
            ((MyCollectNewActivity) activity).setEditMode(false);
            adapter.setEditMode(false);
            adapter.notifyDataSetChanged();

            showClear = false;
            // The reload drops the deleted items and lets the COLLECT_LIST reply recompute
            // showClear.
            loadCollectGoods();
        }
    }

    @Override
    public void onError(int type, int code, String message) {

    }

    /**
     * Unchecks every bean as well as emptying the id set, so both selection records agree.
     */
    private void clearSelection() {
        selectedIds.clear();
        for (int i = 0; i < goodsList.size(); i++) {
            goodsList.get(i).setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_check_all:
                toggleSelectAll();
                break;
            case R.id.tv_delete:
                deleteSelected();
                break;
            //一键清空
            case R.id.rl_clear:
                // Collects the ids of items with runState 0, comma-separated. For example, ids 5
                // and 9 build "5,9,", and the trailing comma is cut to give "5,9".
                if(goodsList.size() != 0){
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < goodsList.size(); i++) {
                        ListBean listBean = goodsList.get(i);
                        if(listBean.getRunState() == 0){
                            sb.append(listBean.getId() + ",");
                        }
                    }
                    String str = sb.toString();
                    String idstr = str.substring(0, str.length() -1);

                    CommonUtils.log("idstr:"+idstr);
                    TreeMap<String, Object> params = new TreeMap<String, Object>();
                    params.put("ids",idstr);
                    params.put("type",0);
                    new ApiClient(activity).requestWithParams(this, ApiAction.DELETE_COLLECTS, params);

                }
                break;
        }
    }

    /**
     * The box's current state picks the direction. A ticked box is unticked and every listed id
     * removed; otherwise it is ticked and every id added. The whole list is redrawn in both cases.
     */
    private void toggleSelectAll() {
        if (selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).setChecked(false);
                selectedIds.remove(goodsList.get(i).getId());
            }
            adapter.notifyDataSetChanged();
        } else {
            selectAllBox.setChecked(true);
            for (int i = 0; i < goodsList.size(); i++) {
                goodsList.get(i).setChecked(true);
                selectedIds.add(goodsList.get(i).getId());
            }
            adapter.notifyDataSetChanged();
        }

        CommonUtils.log("position:" + selectedIds.toString());
    }

    /**
     * With nothing selected, only a toast appears and no request is sent. Otherwise the ids are
     * joined in HashSet iteration order and the trailing comma is removed, e.g. {2,6} gives "2,6".
     */
    private void deleteSelected() {
        if (selectedIds.size() == 0) {
            CommonUtils.showToast(activity, "\u672a\u9009\u62e9\u5220\u9664\u5185\u5bb9");
        } else {
            StringBuffer sb = new StringBuffer();
            for (Integer id : selectedIds) {
                sb.append(id + ",");
            }
            String str = sb.toString();
            String ids = str.substring(0, str.length() -1);

            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("ids",ids);
            params.put("type",0);
            new ApiClient(activity).requestWithParams(this, ApiAction.DELETE_COLLECTS, params);
        }
    }
    /**
     * 进入或退出编辑模式
     */
    public void setEditMode(boolean b) {
        // With an empty list the call does nothing, so editMode and the bars keep their previous
        // state.
        if(goodsList.size() != 0){
            editMode = b;
            adapter.setEditMode(editMode);
            adapter.notifyDataSetChanged();
            // Entering edit mode hides the clear button. Leaving it shows the button again only if
            // the last list reply found an item with runState 0.
            if (b) {
                contentHolder.getView(R.id.rl_clear).setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
            } else {
                editBar.setVisibility(View.GONE);
                if(showClear){
                    contentHolder.getView(R.id.rl_clear).setVisibility(View.VISIBLE);
                }
            }
        }

    }


}
