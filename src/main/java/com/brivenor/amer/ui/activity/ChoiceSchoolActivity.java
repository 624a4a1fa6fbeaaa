/*
 * Lets the user pick a school from a list fetched for a province and city, with a search box that
 * narrows the list. onCreate binds the views and then calls initData, which reads the two ids from
 * the launching intent, sends the SCHOOL_LIST request and binds an adapter to filteredSchools. The
 * response lands in onSuccess, which fills allSchools. Each response and each text change run
 * filterSchools, which rebuilds filteredSchools from allSchools. A tap returns the chosen school
 * to the caller as the "data" extra with RESULT_OK and closes the screen.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.SchoolInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.adapter.DividerItemDecoration;

import java.util.ArrayList;
import java.util.TreeMap;

public class ChoiceSchoolActivity extends BaseActivity implements TextWatcher, View.OnClickListener, MultiLayoutAdapter.OnItemClickListener, ApiClient.ApiCallback {

    /**
     * Every school received so far; filterSchools reads this list but never changes it.
     */
    private ArrayList<SchoolInfo.SchoolListBean> allSchools = new ArrayList<>();
    /**
     * The list handed to the adapter. It is cleared and refilled in place and never reassigned, so
     * the positions that onItemClick receives match what filterSchools last produced.
     */
    private ArrayList<SchoolInfo.SchoolListBean> filteredSchools = new ArrayList<>();
    private RecyclerView recyclerView;
    private MultiLayoutAdapter schoolAdapter;
    private EditText searchEdit;
    private int provinceId, cityId;
    private SchoolInfo schoolInfo;
    private TextView cancelText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choice_school);
        initViews();
        initData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        searchEdit = (EditText) findViewById(R.id.search_keyedit);
        cancelText = (TextView) findViewById(R.id.tv_cancel);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //添加分割线
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        searchEdit.addTextChangedListener(this);
        cancelText.setOnClickListener(this);
    }

    private void initData() {
        // The intent key is "privinceId", and the same spelling is sent as the request parameter;
        // a missing extra gives 0.
        provinceId = getIntent().getIntExtra("privinceId", 0);
        cityId = getIntent().getIntExtra("cityId", 0);

        // A TreeMap keeps the request parameters ordered by key.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("privinceId", provinceId);
        params.put("cityId", cityId);
        new ApiClient(this).requestWithParams(this, ApiAction.SCHOOL_LIST, params);

        schoolAdapter = new MultiLayoutAdapter(this, filteredSchools, R.layout.item_school);
        recyclerView.setAdapter(schoolAdapter);

        schoolAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onSuccess(int apiAction, String result) {
        // Only the SCHOOL_LIST response is handled; other action codes are ignored.
        if (apiAction == ApiAction.SCHOOL_LIST.code) {
            CommonUtils.log("result:" + result);
            schoolInfo = new Gson().fromJson(result, SchoolInfo.class);
            // The new schools are appended, and the visible list is rebuilt from the current
            // search text, so text typed before the response arrived still applies.
            allSchools.addAll(schoolInfo.getSchoolList());
            filterSchools();
        }
    }

    @Override
    public void onError(int apiAction, int errorCode, String errorMessage) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        filterSchools();
    }

    /**
     * Rebuilds filteredSchools from allSchools using the trimmed search text, and shows the
     * tv_hint view when nothing is left or hides it otherwise. An empty keyword keeps every school
     * in response order.
     */
    private void filterSchools() {
        filteredSchools.clear();
        int length = allSchools.size();
        String keyWord = searchEdit.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            filteredSchools.addAll(allSchools);
            if (filteredSchools.size() == 0) {
                mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
            } else {
                mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            }
            schoolAdapter.notifyDataSetChanged();
        } else {
            // A school matches when its name contains the keyword, and an exact match goes to the
            // front. For example, the keyword "North" over "North High", "North" and "South" gives
            // "North", "North High". Several exact matches each go to index 0, so they end up in
            // reverse order.
            for (int i = 0; i < length; i++) {
                SchoolInfo.SchoolListBean school = allSchools.get(i);
                String schoolName = school.getName();
                if (schoolName.contains(keyWord)) {
                    if (schoolName.equals(keyWord)) {
                        filteredSchools.add(0, school);
                    } else {
                        filteredSchools.add(school);
                    }
                }
            }
            if (filteredSchools.size() == 0) {
                mHolder.getView(R.id.tv_hint).setVisibility(View.VISIBLE);
            } else {
                mHolder.getView(R.id.tv_hint).setVisibility(View.GONE);
            }
            schoolAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(View view, int postion) {
        Intent intent = new Intent();
        // The position comes from the adapter over filteredSchools, so it must be looked up in
        // that list and not in allSchools.
        intent.putExtra("data", filteredSchools.get(postion));
        setResult(RESULT_OK, intent);
        finish();
        hindInput();

        // No enter animation is used, and activity_close plays as this screen exits; the cancel
        // button uses the same exit.
        overridePendingTransition(0, R.anim.activity_close);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Cancel closes the screen without setting a result.
            case R.id.tv_cancel:
                finish();
                hindInput();

                overridePendingTransition(0, R.anim.activity_close);
                break;
        }
    }
}
