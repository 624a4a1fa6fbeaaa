/*
 * Takes a keyword, submitted from the keyboard action or the search button. It saves the keyword
 * at the front of a comma-joined history string in preferences and passes it as the keyword extra
 * to GoodsAndPaperActivity. The history is redrawn in onResume, so a keyword saved before leaving
 * appears on return. Hot words come from the SEARCH_HOT_WORDS request and arrive in onSuccess.
 * History and hot words are both laid out as wrapped rows of inflated TextViews, tagged 0 and 1. A
 * tap on either kind searches directly without touching the history.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.HotWordsInfo;
import com.brivenor.amer.common.util.AnimUtils;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements TextWatcher, View.OnClickListener, ApiClient.ApiCallback {

    private EditText keywordEdit;
    private LinearLayout wordsLayout;
    /**
     * Refilled on each SEARCH_HOT_WORDS success and cleared first, so a refresh replaces the words
     * rather than appending to them.
     */
    private List<HotWordsInfo.SearchHotWordListBean> hotWords = new ArrayList<>();

    /**
     * Last submitted or tapped keyword, which saveHistory reads; it must be set before saveHistory
     * is called.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_search);
        initViews();

        initWordsLayout();
        loadHotWords();
    }

    private void initViews() {
        findViewById(R.id.topbar_back).setOnClickListener(this);
        findViewById(R.id.search_searchnow).setOnClickListener(this);
        keywordEdit = (EditText) findViewById(R.id.search_keyedit);
        keywordEdit.addTextChangedListener(this);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the search action or Enter, so other editor actions keep
                // their default handling.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // A hardware Enter sends both a down and an up event; only ACTION_DOWN goes
                    // on, and the up event is consumed, so one press searches once.
                    if (event != null && event.getAction() != KeyEvent.ACTION_DOWN)
                        return true;
                    // Trimmed, so input of only spaces counts as empty and just shows the toast.
                    String keys = keywordEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(keys))
                        CommonUtils.showToast(appContext, "请输入关键字");
                    else {
                        keyword = keys;
                        saveHistory();
                        Intent goodsIntent = new Intent(SearchActivity.this, GoodsAndPaperActivity.class);
                        goodsIntent.putExtra("keyword", keyword);
                        startActivity(goodsIntent);
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    private void initWordsLayout() {
        wordsLayout = (LinearLayout) findViewById(R.id.search_words_layout);
        mHolder.getView(R.id.tv_refresh_hot).setOnClickListener(this);
        mHolder.getView(R.id.tv_delete_history).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        showHistory();
    }

    /**
     * Rebuilds the whole history view from preferences on every call, starting from removeAllViews
     * so repeated onResume calls do not stack duplicate rows.
     */
    private void showHistory() {
        RelativeLayout historyLayout = (RelativeLayout) findViewById(R.id.history_layout);
        historyLayout.removeAllViews();
        View nohistory = findViewById(R.id.search_nohistory);
        String history = mSession.getPreferences().getString("historyWords", "");
        if (TextUtils.isEmpty(history)) {
            historyLayout.setVisibility(View.GONE);
            nohistory.setVisibility(View.VISIBLE);
        } else {
            historyLayout.setVisibility(View.VISIBLE);
            nohistory.setVisibility(View.GONE);

            // Newest first, because saveHistory prepends.
            String[] words = history.split(",");

            // 测量view的宽高需要用，不测量view的getWidth()==0,getHeight()==0
            int w = 0;// 已使用宽度
            int h = 0;// 已使用高度
            TextView tv;
            for (int i = 0; i < words.length; i++) {
                tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_hotwords, null);
                tv.setText(words[i]);
                // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, which yields the text's
                // natural size.
                tv.measure(0, 0);
                // 测量view的宽高
                int width = tv.getMeasuredWidth();
                int height = tv.getMeasuredHeight();

                // Wraps to a new row once the next item would reach the screen width minus 30dp.
                // Example: on a 1080px screen at density 3 the limit is 990. With w = 900 and
                // width = 120, 1020 >= 990, so h grows by height + 20 and the item starts at left
                // 0.
                if (w + width >= (mSession.getScreenWidth() - DensityUtils.dp2px(appContext, 30.0F))) {
                    h += height + 20;
                    w = 0;
                }

                // Items are positioned by margins alone inside the RelativeLayout, with a 20px gap
                // added after each one.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.leftMargin = w;
                params.topMargin = h;

                // Tag 0 marks a history word for the default branch of onClick.
                tv.setTag(0);
                tv.setOnClickListener(this);
                historyLayout.addView(tv, params);
                w += width + 20;
            }

            // Each word added exactly one child, so count equals length here; entries that are
            // empty strings keep their slot but are hidden.
            int length = words.length;
            int count = historyLayout.getChildCount();
            for(int i=0;i<count;i++){
                if(i<length){
                    if(TextUtils.isEmpty(words[i])){
                        historyLayout.getChildAt(i).setVisibility(View.GONE);
                    }else{
                        TextView tView = (TextView) historyLayout.getChildAt(i);
                        tView.setVisibility(View.VISIBLE);
                        tView.setText(words[i]);
                        tView.setOnClickListener(this);
                    }
                }else{
                    historyLayout.getChildAt(i).setVisibility(View.GONE);
                }

            }
        }
    }

    /**
     * Prepends keyword and caps the list at five entries, dropping the oldest. Example: stored
     * a,b,c,d,e with keyword f gives f,a,b,c,d, and stored a,b gives f,a,b. Repeated keywords are
     * kept as separate entries. A keyword containing a comma reads back as two entries.
     */
    private void saveHistory() {
        String history = mSession.getPreferences().getString("historyWords", "");
        String data = "";

        if (TextUtils.isEmpty(history))
            data = keyword;
        else {
            String[] words = history.split(",");

            int num = words.length;
            // 历史记录最多5条
            if (num < 5) {
                data = keyword + "," + history;
            } else {
                data = keyword + "," + words[0] + "," + words[1] + "," + words[2] + ","
                        + words[3];
            }
        }

        SharedPreferences.Editor editor = mSession.getPreferences().edit();
        editor.putString("historyWords", data);
        // commit writes synchronously, so the next showHistory reads the new value.
        editor.commit();
    }

    private void loadHotWords() {
        // The result returns through onSuccess with the SEARCH_HOT_WORDS code; onError does
        // nothing, so a failed refresh leaves the previous words on screen.
        new ApiClient(this).request(this, ApiAction.SEARCH_HOT_WORDS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_back:
                // onBackPressed runs only from the animEnd callback, after AnimUtils.animate has
                // been applied to the tapped view.
                AnimUtils.animate(v, new AnimUtils.AnimEndListener() {
                    @Override
                    public void animEnd(View v) {
                        onBackPressed();
                    }
                });
                break;
            case R.id.search_searchnow:
                // Same validation and save path as the keyboard search action, and the two must
                // stay in step.
                AnimUtils.animate(v, new AnimUtils.AnimEndListener() {
                    @Override
                    public void animEnd(View v) {
                        String keys = keywordEdit.getText().toString().trim();
                        if (TextUtils.isEmpty(keys))
                            CommonUtils.showToast(appContext, "请输入关键字");
                        else {
                            keyword = keys;
                            saveHistory();
                            Intent goodsIntent = new Intent(SearchActivity.this, GoodsAndPaperActivity.class);
                            goodsIntent.putExtra("keyword", keyword);
                            startActivity(goodsIntent);
                        }
                    }
                });
                break;
            case R.id.tv_refresh_hot:
                loadHotWords();
                break;
            case R.id.tv_delete_history:
                // Stores an empty string rather than removing the key; showHistory treats empty as
                // no history and shows search_nohistory.
                SharedPreferences.Editor editor = mSession.getPreferences().edit();
                editor.putString("historyWords", "");
                editor.commit();
                showHistory();
                break;
            default:
                // Reached by the inflated word views, which have no case of their own; tag 0 or 1
                // marks history or hot words, and neither path calls saveHistory.
                if (v instanceof TextView) {
                    int tag = (int) v.getTag();
                    if (tag == 0 || tag == 1) {
                        keyword = ((TextView) v).getText()
                                .toString().trim();
                        Intent goodsIntent = new Intent(SearchActivity.this, GoodsAndPaperActivity.class);
                        goodsIntent.putExtra("keyword", keyword);
                        startActivity(goodsIntent);
                    }
                }
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        if (requestCode == ApiAction.SEARCH_HOT_WORDS.code) {
            CommonUtils.log("result_hot:" + result);
            if (hotWords.size() > 0)
                hotWords.clear();

            // Gson maps the JSON onto HotWordsInfo, and getSearchHotWordList supplies the words in
            // server order.
            HotWordsInfo info = new Gson().fromJson(result, HotWordsInfo.class);
            hotWords.addAll(info.getSearchHotWordList());
            if (hotWords.size() == 0)
                CommonUtils.showToast(appContext, "暂无搜索热词");
            else {
                RelativeLayout hotwordsLayout = (RelativeLayout) findViewById(R.id.search_hotwords_layout);
                hotwordsLayout.removeAllViews();

                int w = 0;// 已使用宽度
                int h = 0;// 已使用高度
                TextView tv;
                int i = 0;
                // Same row-wrapping layout as showHistory, but each view gets tag 1.
                while (i < hotWords.size()) {
                    tv = (TextView) LayoutInflater.from(this).inflate(R.layout.item_hotwords, null);
                    tv.setText(hotWords.get(i).getHotWord());
                    tv.measure(0, 0);
                    // 测量view的宽高
                    int width = tv.getMeasuredWidth();
                    int height = tv.getMeasuredHeight();

                    if (w + width >= (mSession.getScreenWidth() - DensityUtils.dp2px(appContext, 30.0F))) {
                        h += height + 20;
                        w = 0;
                    }

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.leftMargin = w;
                    params.topMargin = h;

                    tv.setTag(1);
                    tv.setOnClickListener(this);
                    hotwordsLayout.addView(tv, params);
                    w += width + 20;

                    i++;
                }
            }
        }
    }

    @Override
    public void onError(int requestCode, int statusCode, String errorMsg) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows wordsLayout again when the field becomes blank; nothing here hides it.
        if (TextUtils.isEmpty(keywordEdit.getText().toString().trim()))
            wordsLayout.setVisibility(View.VISIBLE);
    }
}
