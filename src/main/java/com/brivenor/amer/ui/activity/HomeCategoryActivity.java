/*
 * Lists the top-level categories. onCreate sets up the RecyclerView with HomeCategoryAdapter over
 * the categories list, then requests QUERY_CATEGORY with type 0. The reply is parsed with Gson
 * into ClassifyInfo, and its first-level entries are appended to that same list before the adapter
 * is notified. Both the back view and the hardware back key close the screen with the
 * activity_out_left exit animation.
 */
package com.brivenor.amer.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.HomeCategoryAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.ClassifyInfo;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Description:一级分类
 */

public class HomeCategoryActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{
    private RecyclerView recyclerView;
    private HomeCategoryAdapter adapter;
    /**
     * Shared with the adapter by reference, so adding entries here and calling
     * notifyDataSetChanged is how rows appear.
     */
    private List<ClassifyInfo.FirstBean> categories=new ArrayList<ClassifyInfo.FirstBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_category);
        initViews();
        loadCategories();
    }

    private void initViews() {
        recyclerView= (RecyclerView) findViewById(R.id.rv_home_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHolder.getView(R.id.ll_back).setOnClickListener(this);
        adapter=new HomeCategoryAdapter(this,categories);
        recyclerView.setAdapter(adapter);

    }
    private void loadCategories(){
        TreeMap<String,Object> params=new TreeMap<String,Object>();
        // Type 0 asks for first-level categories; the second-level screen sends type 1 with a
        // categoryId.
        params.put("type",0);
        new ApiClient(this).requestWithParams(this, ApiAction.QUERY_CATEGORY,params);
    }
    @Override
    public void onSuccess(int action, String result) {
        if (action == ApiAction.QUERY_CATEGORY.code) {
            CommonUtils.log("result_classify1:"+result);
            ClassifyInfo classifyInfo=new Gson().fromJson(result,ClassifyInfo.class);
            // The entries are appended, not replaced, so each reply adds its entries after the
            // existing ones.
            categories.addAll(classifyInfo.getFirst());
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onError(int action, int type, String message) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
            finish();
            overridePendingTransition(0,R.anim.activity_out_left);
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go straight to the default handling.
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0,R.anim.activity_out_left);
        }

        return super.onKeyDown(keyCode, event);
    }
}
