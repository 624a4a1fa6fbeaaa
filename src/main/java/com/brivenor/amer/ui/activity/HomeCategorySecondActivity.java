/*
 * Shows the second level under one category. The category arrives as the serializable data extra,
 * its id is sent with QUERY_CATEGORY type 1, and fillSections turns the Gson-parsed reply into
 * sections. Each section is a title with a list of items, held in a list shared with
 * HomeCategoryAdapter2. Sub-categories become one section as sent, and brands are copied into a
 * second section of the same shape with each item marked type 1.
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
import com.brivenor.amer.common.adapter.HomeCategoryAdapter2;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.ClassifyInfo;
import com.brivenor.amer.common.entity.ClassifySecondInfo;
import com.brivenor.amer.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Description:二级分类
 */

public class HomeCategorySecondActivity extends BaseActivity implements View.OnClickListener,ApiClient.ApiCallback{
    private RecyclerView recyclerView;
    private HomeCategoryAdapter2 adapter;
    /**
     * Shared with the adapter; fillSections appends to it and then notifies.
     */
    private List<ClassifySecondInfo.ListBean.SonBeanX> sections=new ArrayList<>();
    private ClassifyInfo.FirstBean.ItemsBean category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_category_second);
        initViews();
        loadSubCategories();
    }

    private void initViews() {
        // Must be present, because loadSubCategories reads its id right after initViews returns.
        category= (ClassifyInfo.FirstBean.ItemsBean) getIntent().getSerializableExtra("data");
        recyclerView= (RecyclerView) findViewById(R.id.rv_home_category);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new HomeCategoryAdapter2(this, sections);
        recyclerView.setAdapter(adapter);
        mHolder.getView(R.id.ll_back).setOnClickListener(this);

    }
    private void loadSubCategories(){
        TreeMap<String,Object> params=new TreeMap<String,Object>();
        params.put("type",1);
        params.put("categoryId",category.getId());
        new ApiClient(this).requestWithParams(this, ApiAction.QUERY_CATEGORY,params);
    }
    @Override
    public void onSuccess(int action, String result) {
        if (action == ApiAction.QUERY_CATEGORY.code) {
            CommonUtils.log("result_classify:"+result);
            ClassifySecondInfo classifySecondInfo=new Gson().fromJson(result,ClassifySecondInfo.class);
            fillSections(classifySecondInfo);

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
        if (keyCode==KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(0,R.anim.activity_out_left);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * 构建界面分组头条目
     * @param info 获取的原始数据
     */
    private void fillSections(ClassifySecondInfo info) {
/**
 * 细化子分类
 */
        ClassifySecondInfo.ListBean.SonBeanX sonAll=info.getList().getSon();
        // The sub-category section is added only when it has at least one child, so an empty group
        // shows no header.
        if (sonAll.getSon().size()>0) {
            sections.add(sonAll);
        }
/**
 * 品牌专区
 */
        //汇总品牌
        ClassifySecondInfo.ListBean.BrandsBean brandAll=info.getList().getBrands();
        //解析品牌数据
        List<ClassifySecondInfo.ListBean.BrandsBean.BrandBean> brands=brandAll.getBrand();
        // Brands become a section only when there is at least one. For example, three brands give
        // one section carrying the brand title and three items.
        if (brands.size()>0) {
            ClassifySecondInfo.ListBean.SonBeanX sonAll2=new ClassifySecondInfo.ListBean.SonBeanX();
            sonAll2.setTitle(brandAll.getTitle());
            List<ClassifySecondInfo.ListBean.SonBeanX.SonBean> sons=new ArrayList<>();
            for (int i = 0; i < brands.size(); i++) {
                ClassifySecondInfo.ListBean.SonBeanX.SonBean sonBean=new ClassifySecondInfo.ListBean.SonBeanX.SonBean();
                sonBean.setId(brands.get(i).getId());
                sonBean.setImgUrl(brands.get(i).getImgUrl());
                sonBean.setName(brands.get(i).getName());
                // Type 1 is set on each item built from a brand.
                sonBean.setType(1);
                sons.add(sonBean);
            }
            sonAll2.setSon(sons);
            sections.add(sonAll2);
        }
        // Sections are appended without clearing, so each reply adds zero, one or two sections.
        adapter.notifyDataSetChanged();

    }
}
