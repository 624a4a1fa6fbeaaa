/*
 * Shows a paged list of membership cards with a banner image above it. onCreate reads the Ratio
 * from the "radio" extra and builds the list with an ImageView header. It then requests the banner
 * (page_id 2) and page 1 of the cards. Pull-down reloads page 1, while pull-up requests page + 1,
 * and page only advances when that reply arrives. Tapping a card passes the banner, the card and
 * the ratio to VipRechargeChoiceTypeActivity.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.entity.ReChargeBannerInfo;
import com.brivenor.amer.common.entity.VipcardInfo;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.util.ImageLoader;
import com.brivenor.amer.common.util.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class VipReChargeCenterActivity extends BaseActivity implements MultiLayoutAdapter.OnItemClickListener, ApiClient.ApiCallback {
    private RecyclerView recyclerView;
    private List<VipcardInfo.CardListBean> cardList= new ArrayList<>();
    private MultiLayoutAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ReChargeBannerInfo bannerInfo;
    private ImageView bannerImage;
    private Ratio ratio;
    /**
     * Holds the last page the list has taken in. Load-more requests page + 1 and does not change
     * this value itself.
     */
    private int  page=1;
    /**
     * True for a pull-down reload and false for load-more. onSuccess reads it to decide whether to
     * advance page.
     */
    private boolean isRefresh=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_recharge_center);
        app.addActivity(this);

        initViews();
        loadCards(page);

    }

    private void initViews() {
        ratio= (Ratio) getIntent().getSerializableExtra("radio");
        mHolder.setText(R.id.topbar_name, "会员充值");
        recyclerView=(RecyclerView) mHolder.getView(R.id.recyclerview);
        refreshLayout= (SwipeRefreshLayout) mHolder.getView(R.id.swiperefreshlayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter=new MultiLayoutAdapter(this,cardList,R.layout.item_vip_recharge);
        SwipeRefreshHelper refreshHelper = new SwipeRefreshHelper(refreshLayout);
        refreshHelper.setupRefresh(SwipeRefreshHelper.RefreshMode.BOTH, recyclerView, new SwipeRefreshHelper.RefreshListener() {

            @Override
            public void onRefresh() {
                page = 1;
                isRefresh=true;
                loadCards(page);
            }

            @Override
            public void onLoadMore() {
                // Shows the spinner while more cards load. onSuccess or onError for the card list
                // turns it off.
                refreshLayout.setRefreshing(true);
                isRefresh=false;
                loadCards(page+1);
            }
        });
        recyclerView.setAdapter(adapter);
        bannerImage=new ImageView(this);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        bannerImage.setImageResource(R.drawable.empty_photo);
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The banner is a third of the screen width tall; for example, a width of 1080 gives 360.
        layoutParams.height=mSession.getScreenWidth()/3;
        bannerImage.setLayoutParams(layoutParams);
        adapter.setHeaderView(bannerImage);
        adapter.setOnItemClickListener(this);
        loadBanner();
    }

    private void loadBanner() {
        TreeMap<String, Object> paramsMap = new TreeMap<>();
        paramsMap.put("page_id", 2);
        ApiClient apiClient = new ApiClient(this);
        apiClient.requestWithParams(this, ApiAction.XNYW_BANNER, paramsMap);
    }

    private void loadCards(int pageNum) {
        // Requesting page 1 while cards are shown clears them first, so a reload replaces the list
        // instead of adding to it.
        if (cardList.size() > 0 && pageNum == 1) {//下啦刷新或重新加载数据时
            cardList.clear();
            adapter.notifyDataSetChanged();
        }

        TreeMap<String, Object> params = new TreeMap<>();
        params.put("page", pageNum);

        // Page 1 builds its ApiClient with the Activity, and later pages build it with the
        // application context.
        if (pageNum == 1) {
            ApiClient apiClient = new ApiClient(this);
            apiClient.requestWithParams(this, ApiAction.XNYW_MEMBERSHIP_CARD_LIST, params);
        } else {
            ApiClient apiClient = new ApiClient(appContext);
            apiClient.requestWithParams(this, ApiAction.XNYW_MEMBERSHIP_CARD_LIST, params);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Does nothing until the banner reply and at least one card have arrived.
        if(bannerInfo!=null&&cardList.size()>0){
            Intent intent=new Intent(this,VipRechargeChoiceTypeActivity.class);
            intent.putExtra("imgData",bannerInfo);
            intent.putExtra("listData",cardList.get(position));
            intent.putExtra("radio",ratio);
            startActivity(intent);
        }

    }

    @Override
    public void onSuccess(int apiActionCode, String data) {
        if(apiActionCode==ApiAction.XNYW_BANNER.code){
            Gson gson=new Gson();
            bannerInfo=gson.fromJson(data,ReChargeBannerInfo.class);
            if(bannerInfo!=null){
                ImageLoader.load(this,bannerInfo.getBanner().getImg(),bannerImage);

            }
        }else if(apiActionCode == ApiAction.XNYW_MEMBERSHIP_CARD_LIST.code){
            CommonUtils.log("result:" + data);

            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
            // Only a load-more reply advances page. For example, page 1 followed by a load-more
            // request for page 2 leaves page at 2 once the reply arrives.
            if (isRefresh == false) {
                page=page+1;
            }
            Gson gson=new Gson();
            VipcardInfo vipcardInfo=gson.fromJson(data,VipcardInfo.class);
            // An empty reply on a later page shows the toast. An empty page 1 goes to the else
            // branch and adds nothing.
            if(vipcardInfo.getCard_list().size()==0&&page!=1){
                CommonUtils.showToast(this,"没有更多数据了");
            }else{
                cardList.addAll(vipcardInfo.getCard_list());
                adapter.notifyDataSetChanged();
            }

        }
    }

    @Override
    public void onError(int apiActionCode, int errorCode, String errorMsg) {
        // Only card-list errors stop the spinner. A failed banner request leaves the placeholder
        // image in place.
        if (apiActionCode == ApiAction.XNYW_MEMBERSHIP_CARD_LIST.code) {
            if (refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }
}
