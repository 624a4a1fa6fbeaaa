/*
 * Lists the user's bank cards, with an add-card footer and unbinding on long press. Each onResume
 * requests BANK_CARDS. onSuccess refills bankCards from the "list" array, saves realName and
 * IDCardNumber for the add screen, and builds a new adapter with the logo and name tables. A
 * confirmed long press stores the position in removePosition and sends UNBIND_BANK_CARD, and the
 * reply to that request removes the card at the stored position.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.MultiLayoutAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BankCardModle;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.ui.dialog.ClearCacheDialog;

import java.util.ArrayList;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BankCardListActivity
 * @Description: 银行卡列表页
 */
public class BankCardListActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {
	private RecyclerView recyclerView;
	private MultiLayoutAdapter adapter;
	private ArrayList<BankCardModle> bankCards=new ArrayList<>();
	private TextView title;
	private ImageView backButton,addButton;
	private String userName,idCard;
	/**
	 * Parallel to bankNames, which is filled in initViews: a name's logo sits at the same index,
	 * so the two must be reordered together.
	 */
	private int[] bankLogos = {R.mipmap.ic_gs, R.mipmap.ic_ny, R.mipmap.ic_js, R.mipmap.ic_zh, R.mipmap.ic_jt, R.mipmap.ic_xy,
            R.mipmap.ic_zx, R.mipmap.ic_gd,R.mipmap.ic_pa, R.mipmap.ic_yz, R.mipmap.ic_sh, R.mipmap.ic_pf,
            R.mipmap.ic_ms, R.mipmap.ic_zs, R.mipmap.ic_gf, R.mipmap.ic_hx};
	private ArrayList<String> bankNames= new ArrayList<>();
	private LinearLayout addCardLayout;
	private View footerView;
	/**
	 * Carries the long-pressed index from the dialog to the UNBIND_BANK_CARD reply, since that
	 * reply carries no position of its own.
	 */
	private int removePosition;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        app.addActivity(this);
		setContentView(R.layout.activity_bank_card_list);
		initViews();
	}
	
	private void initViews() {
		title=(TextView) findViewById(R.id.tv_title);
		backButton=(ImageView) findViewById(R.id.iv_back);
		addButton=(ImageView) findViewById(R.id.iv_right);
		recyclerView=(RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setLayoutManager(new LinearLayoutManager(BankCardListActivity.this,LinearLayoutManager.VERTICAL,false));
		// The footer is inflated once and handed to each new adapter, so the add-card click
		// listener set below stays attached to it.
		footerView=LayoutInflater.from(this).inflate(R.layout.bank_card_footer, null);
		addCardLayout=(LinearLayout) footerView.findViewById(R.id.ll_add_card);
		title.setText("我的银行卡");
		addButton.setVisibility(View.VISIBLE);
		addButton.setBackgroundResource(R.mipmap.ic_add_logo);
		backButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		addButton.setOnClickListener(this);
		addCardLayout.setOnClickListener(this);
		bankNames.add("工商银行");
		bankNames.add("农业银行");
		bankNames.add("建设银行");
		bankNames.add("中国银行");
		bankNames.add("交通银行");
		bankNames.add("兴业银行");
		bankNames.add("中信银行");
		bankNames.add("光大银行");
		bankNames.add("平安银行");
		bankNames.add("中国邮政储蓄银行");
		bankNames.add("上海银行");
		bankNames.add("浦东发展银行");
		bankNames.add("中国民生银行");
		bankNames.add("招商银行");
		bankNames.add("广东发展银行");
		bankNames.add("华夏银行");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here reloads the list on return from the add-card screen. onSuccess clears
		// the list first, so cards are not duplicated.
		new ApiClient(this).request(this, ApiAction.BANK_CARDS);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_right://添加银行卡
		case R.id.ll_add_card:
			// Both add entry points do nothing until a BANK_CARDS reply has supplied the name and
			// ID number, which the add screen receives as extras.
			if(TextUtils.isEmpty(idCard)||TextUtils.isEmpty(userName)){
				return;
			}
			intent=new Intent(BankCardListActivity.this, AddBankCardActivity.class);
			intent.putExtra("userName", userName);
			intent.putExtra("userIDCard", idCard);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void onSuccess(int actionId, String response) {
		if(actionId==ApiAction.BANK_CARDS.code){
			CommonUtils.log("bankcard:"+response);
			bankCards.clear();
			try {
				JSONObject jsonObject = new JSONObject(response);
				userName=jsonObject.getString("realName");
				idCard=jsonObject.getString("IDCardNumber");
				JSONArray array0 = jsonObject.getJSONArray("list");
				for (int i = 0; i < array0.length(); i++) {
					BankCardModle cardModle = new BankCardModle(array0.getJSONObject(i));
					bankCards.add(cardModle);
				}

				// A new adapter is built on every BANK_CARDS reply, so the long-press listener
				// that reads bankCards is attached again each time.
				adapter=new MultiLayoutAdapter(BankCardListActivity.this, bankCards, R.layout.item_bank_card_list_layout, bankLogos, bankNames);
				adapter.setOnItemLongClickListener(new MultiLayoutAdapter.OnItemLongClickListener() {
					@Override
					public void onItemLongClick(final int position) {
						// 解除银行卡前确认
						final ClearCacheDialog dialog=new ClearCacheDialog(BankCardListActivity.this, "提示", "确定解除银行卡？", "取消", "确定");
						dialog.show();
						dialog.setListener(new ClearCacheDialog.ClearCacheListener() {//点击取消或者确定
							@Override
							public void onLeftClick() {
								dialog.dismiss();
							}
							@Override
							public void onRightClick() {
								dialog.dismiss();
								// position is the adapter index from the long press. It is only
								// saved here, and the card leaves bankCards only when the unbind
								// reply comes back.
								if(bankCards.size()>0){
									removePosition=position;
									BankCardModle modle=bankCards.get(position);
									TreeMap<String, Object> map=new TreeMap<>();
				                    map.put("bankCardId", modle.getId());
				                    new ApiClient(BankCardListActivity.this).requestWithParams(BankCardListActivity.this, ApiAction.UNBIND_BANK_CARD, map);
								}
							}
						});
					}
				});
				recyclerView.setAdapter(adapter);
				adapter.showFooterView(footerView);
				adapter.notifyDataSetChanged();
			} catch (JSONException e) {
				e.printStackTrace();
				// The list was cleared before parsing, so refreshing an existing adapter shows
				// only what was added before the error.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
				}
			}
		}else if(actionId==ApiAction.UNBIND_BANK_CARD.code){//解绑银行卡
			// The card is removed locally by the stored index instead of reloading the list from
			// the server.
			bankCards.remove(removePosition);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(int actionId, int errCode, String errDesc) {
	}
	
	

}
