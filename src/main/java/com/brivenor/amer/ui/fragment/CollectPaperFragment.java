/*
 * Lists the user's collected articles (collect type 1) and deletes a checked selection in edit
 * mode. loadCollectPapers empties the list and the selected ids, then requests COLLECT_LIST.
 * onSuccess appends the parsed articles to the list the adapter was given and shows a hint when
 * none arrive. Item clicks and the select-all control keep selectedIds in step with each
 * ArticlesBean's checked flag. deleteSelected sends those ids as one comma-joined string, and a
 * successful delete ends edit mode here, in the adapter and in MyCollectNewActivity, then reloads.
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
import com.brivenor.amer.common.adapter.CollectPaperAdapter;
import com.brivenor.amer.common.base.BaseFragment;
import com.brivenor.amer.common.entity.CollectPaperInfo;
import com.brivenor.amer.common.entity.CollectPaperInfo.ArticlesBean;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.activity.MyCollectNewActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeMap;

/**
 * 我的收藏-文章
 */
public class CollectPaperFragment extends BaseFragment implements OnClickListener, ApiCallback{

    private RecyclerView recyclerView;
    private CollectPaperAdapter adapter;
    /**
     * This list object is handed to the adapter once in initViews and afterwards only cleared and
     * refilled.
     */
    private List<ArticlesBean> articles = new ArrayList<>();
    private TextView deleteButton;
    private CheckBox selectAllBox;
    private LinearLayout editBar;
    /**
     * Holds the ids of checked articles. Select-all is ticked only when its size equals the
     * article count.
     */
    private HashSet<Integer> selectedIds = new HashSet<>();
    private boolean editMode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept for initViews, which runs later from onActivityCreated.
        return rootView = inflater.inflate(R.layout.fragment_collect_paper, container, false);
    }

    View rootView;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters here. initListeners needs deleteButton from initViews, and
        // loadCollectPapers notifies the adapter that initViews creates.
        initViews();
        initListeners();
        loadCollectPapers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after the adapter's detail-opened flag is set. The flag is cleared first so
        // later resumes don't reload until it is set again.
        if(adapter != null && adapter.isDetailOpened()){
            adapter.setDetailOpened(false);
            loadCollectPapers();
        }
    }

    private void initViews() {
        deleteButton = (TextView) rootView.findViewById(R.id.tv_delete);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_all);
        editBar = (LinearLayout) rootView.findViewById(R.id.ll_compile);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new CollectPaperAdapter(activity);
        adapter.setArticles(articles);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);

        // Item clicks go to onItemChecked2, which reads that article's checked flag to update the
        // selected ids.
        adapter.setOnItemClickListener(new CollectPaperAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onItemChecked2(position);
            }
        });
        //recyclerview滑动时控制图片请求的暂停和重新请求
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide requests are paused only while a fling settles; any other scroll state
                // resumes them.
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
     * For example, with 4 articles and 3 ids selected, checking the last gives 4 == 4 and ticks
     * select-all. Unchecking any article later unticks it.
     */
    private void onItemChecked2(int position) {
        if(articles.get(position).isChecked()){
            selectedIds.add(articles.get(position).getId());
        }else{
            if(selectedIds.contains(articles.get(position).getId())){
                selectedIds.remove(articles.get(position).getId());
            }

        }
        if(selectedIds.size() == articles.size()){
            selectAllBox.setChecked(true);
        }else{
            selectAllBox.setChecked(false);
        }
        CommonUtils.log("position:" + selectedIds.toString());
    }

    private void initListeners() {
        deleteButton.setOnClickListener(this);
        contentHolder.getView(R.id.ll_check_all).setOnClickListener(this);
    }

    /**
     * The adapter is notified only when items were shown. The selection is emptied so the reply
     * starts from a clean state.
     */
    private void loadCollectPapers() {
        if(articles.size() != 0){
            articles.clear();
            adapter.notifyDataSetChanged();
        }
        selectedIds.clear();
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        // Type 1 is also sent with DELETE_COLLECTS; CollectGoodsFragment uses 0 for both.
        params.put("type", 1);

        new ApiClient(activity).requestWithParams(this, ApiAction.COLLECT_LIST, params);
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
        }
    }

    /**
     * The box's current state decides the direction. Ticked means untick everything and remove all
     * ids; unticked means tick everything and add all ids.
     */
    private void toggleSelectAll() {
        if(selectAllBox.isChecked()) {
            selectAllBox.setChecked(false);
            for (int i = 0; i < articles.size(); i++) {
                articles.get(i).setChecked(false);
                selectedIds.remove(articles.get(i).getId());
            }
            adapter.notifyDataSetChanged();
        } else {
            selectAllBox.setChecked(true);
            for (int i = 0; i < articles.size(); i++) {
                articles.get(i).setChecked(true);
                selectedIds.add(articles.get(i).getId());
            }
            adapter.notifyDataSetChanged();
        }
        CommonUtils.log("position:"+selectedIds.toString());
    }

    /**
     * An empty selection only shows a toast. Otherwise, for example, ids 3 and 8 build "3,8," and
     * the trailing comma is cut to give "3,8".
     */
    private void deleteSelected() {
        if (selectedIds.size() == 0) {
            CommonUtils.showToast(activity, "\u672a\u9009\u62e9\u5220\u9664\u5185\u5bb9");
        } else {
            StringBuffer sb = new StringBuffer();
            for (Integer id:selectedIds) {
                sb.append(id+",");
            }
            String str = sb.toString();
            String ids = str.substring(0, str.length() -1);

            TreeMap<String, Object> params = new TreeMap<String, Object>();
            params.put("ids",ids);
            params.put("type",1);

            new ApiClient(activity).requestWithParams(this, ApiAction.DELETE_COLLECTS, params);
        }
    }

    @Override
    public void onSuccess(int type, String result) {
        if(type == ApiAction.COLLECT_LIST.code){
            CommonUtils.log("result_collect_paper:"+result);

            CollectPaperInfo collectPaperInfo = new Gson().fromJson(result, CollectPaperInfo.class);
            // Appending is correct here because loadCollectPapers emptied the list before the
            // request.
            articles.addAll(collectPaperInfo.getArticles());
            if(articles.size() == 0){
                contentHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
            }else{
                contentHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
        }else if(type == ApiAction.DELETE_COLLECTS.code){
            CommonUtils.log("result:" + result);
            // Ends edit mode in the fragment, the hosting activity and the adapter, so the
            // checkboxes and the edit bar disappear together.
            editMode = false;
            editBar.setVisibility(View.GONE);
            clearSelection();
            ((MyCollectNewActivity) activity).setEditMode(false);
            adapter.setSelectMode(false);
            adapter.notifyDataSetChanged();

            // Reloading removes the deleted articles and empties selectedIds again.
            loadCollectPapers();
        }

    }

    @Override
    public void onError(int type, int code, String message) {

    }

    /**
     * Clears both the id set and every bean's checked flag so the two records match.
     */
    private void clearSelection() {
        selectedIds.clear();
        for (int i = 0; i < articles.size(); i++) {
            articles.get(i).setChecked(false);
        }
    }
    /**
     * 进入或退出编辑模式
     */
    public void setEditMode(boolean b) {
        // With no articles, nothing changes, including editMode.
        if(articles.size() != 0){
            editMode = b;
            adapter.setSelectMode(editMode);
            adapter.notifyDataSetChanged();
            if (b) {
                editBar.setVisibility(View.VISIBLE);
            } else {
                editBar.setVisibility(View.GONE);
            }
        }
    }

}
