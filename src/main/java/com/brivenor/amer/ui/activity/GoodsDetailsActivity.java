/*
 * Shows one product's detail page: it loads the item named by the "id" extra, fills the title,
 * promotion block, countdown, image banner and price, and fetches a price list and a ratio object.
 * Every request goes through ApiClient and comes back in onSuccess, which branches on the action
 * code; the ITEM_INFO result starts ITEM_PRICES, and the buy button starts BUY_STATUS, whose
 * result opens the order page or a dialog. A background thread posts a tick to timerHandler each
 * second, and the same handler turns the banner every 3 seconds; onDestroy stops both.
 * loginPending marks that the user was sent to log in, so onResume reloads the item and the
 * ITEM_INFO branch then only resets the selection and the collect state. The chosen color, type
 * and price come back from the type chooser through onActivityResult with request code 1.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.udesk.UdeskSDKManager;

import com.google.gson.Gson;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.brivenor.amer.R;
import com.brivenor.amer.common.ApiAction;
import com.brivenor.amer.common.ApiClient;
import com.brivenor.amer.common.adapter.ImagePagerAdapter;
import com.brivenor.amer.common.base.BaseActivity;
import com.brivenor.amer.common.entity.BuyUserInfo;
import com.brivenor.amer.common.entity.GoodDetails;
import com.brivenor.amer.common.entity.GoodsPrice;
import com.brivenor.amer.common.entity.Ratio;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.LqcViewPager;
import com.brivenor.amer.common.widget.SlideInterceptScrollView;
import com.brivenor.amer.ui.dialog.NewHintDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its buttons and as the ApiCallback for every request made here,
 * so each response arrives in onSuccess tagged with its action code.
 */
public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener, ApiClient.ApiCallback {

	private TextView typeView, hourView, monthlyPayView, minuteView, secondView,
			titleView, priceView, oldPriceView, oldFavorablePriceView,favorablePriceView, saleNumView;
	private RelativeLayout choiceTypeLayout, serviceLayout, titleLayout;
	/**
	 * Loop flag for the tick thread started by startTimer; onDestroy sets it false, and the loop
	 * then ends after its current one-second sleep.
	 */
	private boolean timerRunning = true;
	private ImageView springSaleImage, collectImage;
	private LinearLayout saleLayout, priceBgLayout, showTimeLayout,
			timeBgLayout;
	private LqcViewPager viewPager;
	private LinearLayout dotContainer;
	/**
	 * Index of the dot that is currently enabled in dotContainer, kept in the range 0 to
	 * slideShows.size() - 1 by onPageSelected.
	 */
	private int currentPage;
	private String color, type;
	/**
	 * Remaining countdown split into units. setCountdown sets these values and tickCountdown
	 * lowers them by one second per tick.
	 */
	private long days, hours, minutes, seconds;
	/**
	 * Price and old price of the selected price entry. The first price-list response sets them,
	 * and the chooser result overwrites them.
	 */
	private double price,oldPrice;
	private Ratio ratio;
	/**
	 * priceId identifies the chosen price entry; it is the only key sent with BUY_STATUS.
	 */
	private int goodsId, priceId;
	private RelativeLayout timerLayout;
	private SlideInterceptScrollView scrollView;
	private BuyUserInfo.BuyUserBean buyUser;
	private GoodDetails goodDetails;
	private TextView customerServiceView;

	/**
	 * Touch positions that the scroll listener records only while the page is scrolled fully to
	 * the bottom.
	 */
	float touchDownX = 0, touchUpX = 0;
	float touchDownY = 0, touchUpY = 0;

	/**
	 * Banner image addresses, filled by splitting the comma-separated slide string from
	 * GoodDetails.
	 */
	private List<String> slideShows = new ArrayList<String>();
	/**
	 * Colors and types come from comma-separated strings in GoodDetails and are handed to the type
	 * chooser as string array lists.
	 */
	private List<String> colors = new ArrayList<String>();
	private List<String> types = new ArrayList<String>();

	/**
	 * 是否登录后再加载数据
	 */
	private boolean loginPending = false;

	/**
	 * 商品的价格列表
	 */
	private ArrayList<GoodsPrice> priceList = new ArrayList<GoodsPrice>();

	private int selectedIndex = -2;

	/**
	 * collected is the collect state currently drawn by collectImage's selected flag;
	 * requestedCollected is the state asked for by the last add-or-remove request and is applied
	 * when that request answers.
	 */
	boolean collected;
	boolean requestedCollected;

	/**
	 * 倒计时刷新及轮播图自动翻页
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 1 comes once a second from the tick thread. The timer block is hidden only
			// when all four fields are zero; for example, 0d 0h 0m 1s ticks to all zeros and is
			// hidden.
			if (msg.what == 1) {
				tickCountdown();
				refreshCountdownView();
				if (days == 0 && hours == 0 && minutes == 0 && seconds == 0) {
					timerLayout.setVisibility(View.GONE);
				}
			} else if (msg.what == 2) {
				// Message 2 moves the banner one page forward and posts itself again in 3000 ms.
				// The loop keeps going until the banner touch listener or onDestroy removes the
				// pending message.
				int chooseItem = viewPager.getCurrentItem();
				viewPager.setCurrentItem(++chooseItem);
				timerHandler.sendEmptyMessageDelayed(2, 3000);
			}

		}
	};

	/**
	 * 刷新倒计时显示
	 */
	private void refreshCountdownView() {
		if (hours == 0 && minutes == 0 && seconds == 0) {
			hourView.setText("00");
			minuteView.setText("00");
			secondView.setText("00");
		}
		// Single digits are padded to two characters, so 7 seconds shows as "07".
		if (seconds < 10)
			secondView.setText("0" + seconds + "");
		else
			secondView.setText(seconds + "");

		if (minutes < 10)
			minuteView.setText("0" + minutes + "");
		else
			minuteView.setText(minutes + "");

		// Days are folded into the hour field, so 1 day and 2 hours shows as "26".
		long totalHours = days * 24 + hours;
		if (totalHours < 10)
			hourView.setText("0" + totalHours + "");
		else
			hourView.setText(totalHours + "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addActivity(this);
		setContentView(R.layout.activity_goods_details);

		// initViews runs first because responses to the requests started in initData write into
		// the views it looks up.
		initViews();
		initData();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only after a login prompt set loginPending and the session now has a login cookie.
		if (loginPending && !TextUtils.isEmpty(mSession.getCookie()))
			loadDetail();

	}

	private void initViews() {
		saleLayout = (LinearLayout) findViewById(R.id.ll_is_sale);
		customerServiceView = (TextView) findViewById(R.id.tv_customer_service);
		priceBgLayout = (LinearLayout) findViewById(R.id.ll_price_bg);
		timeBgLayout = (LinearLayout) findViewById(R.id.ll_time_bg);
		showTimeLayout = (LinearLayout) findViewById(R.id.ll_show_time);
		favorablePriceView = (TextView) findViewById(R.id.tv_favorable_price);
		oldFavorablePriceView = (TextView) findViewById(R.id.tv_old_favorable_price);
		titleLayout = (RelativeLayout) findViewById(R.id.title);
		monthlyPayView = (TextView) findViewById(R.id.tv_monthly_payment);
		timerLayout = (RelativeLayout) findViewById(R.id.ll_timer);
		choiceTypeLayout = (RelativeLayout) findViewById(R.id.rl_choice_type);
		titleView = (TextView) findViewById(R.id.tv_title);
		viewPager = (LqcViewPager) findViewById(R.id.viewpager);
		dotContainer = (LinearLayout) findViewById(R.id.ll_container);
		priceView = (TextView) findViewById(R.id.tv_price);
		oldPriceView=(TextView) findViewById(R.id.tv_oldPrice);
		saleNumView = (TextView) findViewById(R.id.tv_sale_num);
		typeView = (TextView) findViewById(R.id.tv_type);
		serviceLayout = (RelativeLayout) findViewById(R.id.rl_service);
		scrollView = (SlideInterceptScrollView) findViewById(R.id.scrollView);
		hourView = (TextView) findViewById(R.id.tv_hour);
		minuteView = (TextView) findViewById(R.id.tv_min);
		secondView = (TextView) findViewById(R.id.tv_seconds);
		springSaleImage = (ImageView) findViewById(R.id.iv_img_sall);
		collectImage = (ImageView) findViewById(R.id.iv_collect);

		choiceTypeLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		mHolder.getView(R.id.tv_buy).setOnClickListener(this);
		mHolder.getView(R.id.iv_back).setOnClickListener(this);
		customerServiceView.setOnClickListener(this);
		collectImage.setOnClickListener(this);

		// The child is captured once. It counts as the bottom only when its measured height equals
		// the scroll offset plus the viewport height, so only touches made exactly at the bottom
		// are recorded.
		final View scrollChild = scrollView.getChildAt(0);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (scrollChild != null) {
					if (scrollChild.getMeasuredHeight() == scrollView.getScrollY()
							+ scrollView.getHeight()) {
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								touchDownX = event.getX();
								touchDownY = event.getY();
								break;
							case MotionEvent.ACTION_UP:
								touchUpX = event.getX();
								touchUpY = event.getY();

								// An upward swipe of more than 200 px opens the web detail page.
								// For example, down at y=900 and up at y=650 gives 250 > 200.
								// Returning true consumes that UP event.
								if (touchDownY - touchUpY > 200) {

									// Clearing the flag keeps onResume from reloading the item
									// when the user comes back from the web page.
									loginPending = false;

									app.openWebPage(GoodsDetailsActivity.this,"getItemDetailInfoFTL?id=" + String.valueOf(goodsId),"");
									return true;
								}
								break;
						}
					}
				}
				return false;
			}
		});
	}

	private void initData() {
		// A missing extra gives id 0, and the detail request is still sent with that 0.
		goodsId = getIntent().getIntExtra("id", 0);

		// Share settings are applied before any share can run; onDestroy releases the share API.
		UMShareConfig config = new UMShareConfig();
		config.isOpenShareEditActivity(true);
		config.setSinaAuthType(1);
		UMShareAPI.get(this).setShareConfig(config);

		loadDetail();

		// The ratio request runs alongside the detail request. ratio stays null until its response
		// arrives, and it is only passed on to the chooser and the order page.
		new ApiClient(this).request(this, ApiAction.RATIO);
	}

	/**
	 * Gives the chat SDK the user id as both its token and its user key, together with nickname
	 * and phone. It runs right before each entryChat call.
	 */
	private void initUdeskUser() {
		Map<String, String> info = new HashMap<>();
		String token = mSession.getUserId();
		info.put("sdk_token", token);
		info.put("nick_name", mSession.getNickname());//用户昵称
		info.put("cellphone", mSession.getCellPhone());//用户手机号

		UdeskSDKManager.getInstance().setUserInfo(this, token, info);

	}

	/*** 加载商品详情页数据*/
	private void loadDetail() {
		// A TreeMap keeps the parameter keys in sorted order; every request in this activity
		// builds its parameters this way.
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("id", goodsId);
		new ApiClient(this).requestWithParams(this, ApiAction.ITEM_INFO, params);
	}

	/**
	 * Splits milliseconds by integer division and remainder, and drops any remainder below one
	 * second. For example, 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second.
	 */
	public void setCountdown(long millisecond) {
		long secondMillisecond = 1000;
		long minuteMillisecond = 60 * secondMillisecond;
		long hourMillisecond = 60 * minuteMillisecond;
		long dayMillisecond = 24 * hourMillisecond;
		days = millisecond / dayMillisecond;
		hours = (millisecond % dayMillisecond) / hourMillisecond;
		minutes = (millisecond % hourMillisecond) / minuteMillisecond;
		seconds = (millisecond % minuteMillisecond) / secondMillisecond;
	}

	/**
	 * Starts a background thread that sleeps one second, then posts message 1, for as long as
	 * timerRunning is true.
	 */
	private void startTimer() {

		new Thread(new Runnable() {
			@Override
			public void run() {
				while (timerRunning) {
					try {
						Thread.sleep(1000);
						// The message is posted to the handler, so the countdown views are updated
						// on the handler's thread and not on this worker thread.
						Message message = Message.obtain();
						message.what = 1;
						timerHandler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}).start();
	}

	/**
	 * 使用handler进行倒计时
	 */
	private void tickCountdown() {
		// Borrows down through the units. For example, 0d 1h 0m 0s becomes 0d 0h 59m 59s: seconds
		// drop to -1 and become 59, then minutes drop to -1 and become 59, and hours drop by one.
		seconds--;
		if (seconds < 0) {
			minutes--;
			seconds = 59;

			if (minutes < 0) {
				minutes = 59;
				hours--;

				if (hours < 0) {
					hours = 23;
					days--;
				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.tv_buy : //购买
				// Buying is ignored without any message until the details, colors, types and price
				// list have all loaded.
				if(goodDetails == null || GoodsDetailsActivity.this.colors.size() == 0
						|| GoodsDetailsActivity.this.types.size() == 0 || TextUtils.isEmpty(String.valueOf(price))
						|| priceList.isEmpty())
					return;
				// While the type field still shows the "未选择" placeholder, the chooser opens first,
				// so no order starts without a color and type.
				if(typeView.getText().toString().trim().equals("未选择")){
					loginPending = false;
					openChoiceGoodsType();
					return;
				}

				// The session cookie serves as the login test. Without it, loginPending is set so
				// that onResume reloads the item once the login screen returns.
				if (!TextUtils.isEmpty(mSession.getCookie())){
					loginPending = false;
					buy();
				}else {
					CommonUtils.showToast(appContext,"请先登录");
					loginPending = true;
					mSession.postGotoLogin();
				}
				break;
			case R.id.tv_customer_service :
				if (!TextUtils.isEmpty(mSession.getCookie())){
					initUdeskUser();

					UdeskSDKManager.getInstance().entryChat(this);
				}else {
					mSession.postGotoLogin();
				}

				break;
			case R.id.iv_collect : //收藏
				if (!TextUtils.isEmpty(mSession.getCookie())){
					// Only the type value differs between the two requests: 0 when the item is
					// already collected, 1 otherwise. The early return keeps the second request
					// from also being sent.
					requestedCollected = !collected;
					if(collected){
						TreeMap<String, Object> params = new TreeMap<String, Object>();
						params.put("itemId", goodsId);
						params.put("userId", mSession.getUserId());
						params.put("type", 0);
						params.put("collectPrice", price);
						new ApiClient(this).requestWithParams(this, ApiAction.ADD_OR_DEL_COLLECT_ITEM, params);
						return;
					}
					TreeMap<String, Object> params = new TreeMap<String, Object>();
					params.put("itemId", goodsId);
					params.put("userId", mSession.getUserId());
					params.put("type", 1);
					params.put("collectPrice", price);
					new ApiClient(this).requestWithParams(this, ApiAction.ADD_OR_DEL_COLLECT_ITEM, params);
				}else {
					CommonUtils.showToast(appContext,"请先登录");
					loginPending = true;
					mSession.postGotoLogin();
				}

				break;
			case R.id.rl_choice_type: //选择商品类型
				if(goodDetails == null || GoodsDetailsActivity.this.colors.size() == 0
						|| GoodsDetailsActivity.this.types.size() == 0 || TextUtils.isEmpty(String.valueOf(price))
						|| priceList.isEmpty())
					return;
				loginPending = false;

				openChoiceGoodsType();
				break;
			case R.id.rl_service:
				loginPending = false;
				startActivity(new Intent(this, ExplaintActivity.class));
				overridePendingTransition(R.anim.activity_open, 0);
				break;
		}
	}

	/** 下单页面 */
	private void openOrderDetails() {
		// Passes the current selection and the buy-check result to the order page. It calls
		// goodDetails.getLimitFirstPay, so goodDetails must be set; checkBuyStatus is the only
		// caller.
		Intent intent = new Intent(this, OrderDetailsActivity.class);
		intent.putExtra("data", goodDetails);
		intent.putExtra("price", price);
		intent.putExtra("color", color);
		intent.putExtra("type", type);
		intent.putExtra("goodsID",String.valueOf(goodsId));
		intent.putExtra("priceID",priceId);
		intent.putExtra("buyuserData",buyUser);
		intent.putExtra("limitFirstPrice",goodDetails.getLimitFirstPay());
		intent.putExtra("ratio",ratio);
		startActivity(intent);
	}

	/**
	 * 跳转到类型选择页面
	 */
	private void openChoiceGoodsType() {
		// Started with request code 1, which onActivityResult matches. The price travels as a
		// String and the old price as a double.
		Intent intent = new Intent(this, ChoiceGoodsTypeActivity.class);
		intent.putExtra("data", goodDetails);
		intent.putStringArrayListExtra("colors", (ArrayList<String>) colors);
		intent.putStringArrayListExtra("types", (ArrayList<String>) types);
		intent.putExtra("goodPrice", String.valueOf(price));
		intent.putExtra("goodID", String.valueOf(goodsId));
		intent.putExtra("priceID",priceId);
		intent.putExtra("oldGoodPrice",oldPrice);
		intent.putExtra("ratio",ratio);
		Bundle bundle = new Bundle();
		// The price list goes in through a Bundle as a Serializable, so GoodsPrice objects must be
		// serializable for the intent to carry them.
		bundle.putSerializable("priceList",priceList);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
		overridePendingTransition(R.anim.activity_open, 0);
	}


	@Override
	public void onSuccess(int action, String result) {
		try {
			// A JSONException from any branch is caught at the bottom, and the fields already set
			// stay as they were.
			if (action == ApiAction.ITEM_INFO.code) {

				CommonUtils.log("goodsDetails:" + result);
				JSONObject object = new JSONObject(result);
				// goodDetails is replaced on every detail response, including the reload after
				// login.
				goodDetails = new GoodDetails(object);

				// A normal load fills the whole page. On a reload after login, only the selection
				// text and the login-dependent collect state are refreshed.
				if (!loginPending){
					titleView.setText(goodDetails.getTitle());

					monthlyPayView.setText(Html.fromHtml("月供 &nbsp;<big><big><font color='#ff4343'>"
							+ goodDetails.getMonthPay() + "</font></big></big>&nbsp;起"));

					//Apple产品标示
					if (goodDetails.getIsShowAppleTitle() == 1) {
						// Only 1 shows the tag and 0 hides it; any other value leaves the
						// visibility as it was.
						mHolder.getView(R.id.tv_apple_title).setVisibility(View.VISIBLE);
					} else if (goodDetails.getIsShowAppleTitle() == 0) {
						mHolder.getView(R.id.tv_apple_title).setVisibility(View.GONE);
					}

					//收藏
					if (goodDetails.getIsCollectItem() == 1) {
						// Values other than 1 or 0 leave collected and the icon unchanged.
						collected = true;
						collectImage.setSelected(collected);
					} else if (goodDetails.getIsCollectItem() == 0) {
						collected = false;
						collectImage.setSelected(collected);
					}

					//商品Icon
					if (goodDetails.getIsSpringSale() == 1) {
						springSaleImage.setVisibility(View.VISIBLE);
					} else {
						springSaleImage.setVisibility(View.GONE);
					}

					// Any of the three promotion flags shows the timer block and hides the plain
					// price. The styling checks today, then tomorrow, then the one-yuan buy, so
					// the first flag set wins.
					if (goodDetails.getIsSpringToday() == 1 || goodDetails.getIsSpringTomorrow() == 1 || goodDetails.getIsOneRMBBuy() == 1) {
						timerLayout.setVisibility(View.VISIBLE);
						mHolder.getView(R.id.rl_view).setVisibility(View.VISIBLE);
						priceView.setVisibility(View.GONE);

						//今日特价
						if (goodDetails.getIsSpringToday() == 1) {
							((ImageView) mHolder.getView(R.id.iv_ishui)).setBackgroundResource(R.mipmap.discount);
							((TextView) mHolder.getView(R.id.tv_hint)).setText("距离结束时间仅剩");
							oldFavorablePriceView.setText("¥ "+goodDetails.getOldPrice());
							oldFavorablePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
							saleLayout.setVisibility(View.GONE);
						} else if (goodDetails.getIsSpringTomorrow() == 1) {
							//明日特价
							((ImageView) mHolder.getView(R.id.iv_ishui)).setBackgroundResource(R.mipmap.discount1);
							((TextView) mHolder.getView(R.id.tv_hint)).setText("距离开始抢购仅剩");
							oldPriceView.setVisibility(View.GONE);
							priceBgLayout.setBackgroundColor(Color.parseColor("#eae8e8"));
							timeBgLayout.setBackgroundColor(Color.parseColor("#f3f5f7"));
							favorablePriceView.setTextColor(Color.BLACK);

							oldFavorablePriceView.setTextColor(Color.parseColor("#999999"));
							oldFavorablePriceView.setText("" + goodDetails.getOldPrice());
							oldFavorablePriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
							favorablePriceView.setTextColor(Color.BLACK);

						} else if (goodDetails.getIsOneRMBBuy() == 1) {
							//一元购
							((ImageView) mHolder.getView(R.id.iv_ishui)).setBackgroundResource(R.mipmap.ic_new_user_show);
							priceBgLayout.setBackgroundColor(Color.WHITE);
							timeBgLayout.setBackgroundColor(Color.WHITE);
							((TextView) mHolder.getView(R.id.tv_hint)).setVisibility(View.GONE);
							mHolder.getView(R.id.ll_show_time).setVisibility(View.GONE);
							oldPriceView.setVisibility(View.GONE);
							priceView.setVisibility(View.VISIBLE);
							priceView.setText("" + goodDetails.getPrice());

						}

						// The one-yuan buy never counts down. The others start the timer only for
						// a nonzero deadline, which is read as seconds; for example, 3600.0
						// becomes 3,600,000 ms, which is one hour.
						if (goodDetails.getIsOneRMBBuy() != 1) {
							double countdownTimer = goodDetails.getDeadTimeStamp();

							if (countdownTimer != 0) {
								setCountdown((long) (countdownTimer * 1000));
								startTimer();
							}
						}
					} else {
						timerLayout.setVisibility(View.GONE);
						mHolder.getView(R.id.rl_view).setVisibility(View.GONE);

						loginPending = false;
					}

					setupBanner();

					//颜色列表和套餐类型
					String colorData = goodDetails.getColors();
					// An empty string splits into a single empty entry, so the list gains one
					// blank element rather than none.
					String[] colorArray = colorData.split(",");

					if (colorArray != null && colorArray.length > 0) {
						for (int i = 0; i < colorArray.length; i++) {
							colors.add(colorArray[i]);
						}
					}

					String typeData = goodDetails.getTypes();
					String[] typeArray = typeData.split(",");

					if (typeArray != null && typeArray.length > 0) {
						for (int i = 0; i < typeArray.length; i++) {
							types.add(typeArray[i]);
						}
					}
					//价格
					loadPriceList();
				}else{
					// On a reload after login, the selection is reset to the placeholder so that
					// the next buy tap opens the chooser again.
					typeView.setText("未选择");
					collected = goodDetails.getIsCollectItem() == 1;
					collectImage.setSelected(collected);
				}

			} else if(action == ApiAction.ITEM_PRICES.code){
				CommonUtils.log("pricedetails:"+result);
				JSONObject object = new JSONObject(result);
				// Entries are appended to priceList, then the first entry with a nonzero price
				// becomes the default. For example, prices [0.0, 2999.0, 3299.0] select 2999.0
				// with its id and old price; if every price is zero, price keeps its earlier
				// value.
				JSONArray priceArray = object.getJSONArray("list");

				for (int i = 0; i < priceArray.length(); i++){
					JSONObject priceObject = priceArray.getJSONObject(i);
					GoodsPrice goodsPrice = new GoodsPrice(priceObject);
					priceList.add(goodsPrice);
				}

				for (int i = 0; i < priceList.size(); i++){
					GoodsPrice mgoodsPrice = priceList.get(i);
					if (mgoodsPrice.getPrice() != 0.0){
						price = mgoodsPrice.getPrice();
						priceId = mgoodsPrice.getId();
						oldPrice = mgoodsPrice.getOldPrice();
						break;
					}
				}
				priceView.setText("¥ ："+ CommonUtils.formatMoney(price));
				favorablePriceView.setText("¥ "+CommonUtils.formatMoney(price));
				// The struck-through old price appears only for promotion items with an old price
				// above zero; onActivityResult repeats the same rule.
				if(goodDetails.getIsSpringSale() == 1 || (goodDetails.getIsSpringToday() == 1 || goodDetails.getIsSpringTomorrow() == 1)){
					if (oldPrice > 0){
						mHolder.getView(R.id.ll_old_price).setVisibility(View.VISIBLE);
						oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
						oldPriceView.getPaint().setAntiAlias(true);//抗锯齿
						oldPriceView.setText("¥ ："+CommonUtils.formatMoney(oldPrice));
					}else {
						mHolder.getView(R.id.ll_old_price).setVisibility(View.GONE);
					}
				}else{
					mHolder.getView(R.id.ll_old_price).setVisibility(View.GONE);
				}
			}else if(action == ApiAction.RATIO.code){
				JSONObject object = new JSONObject(result);
				ratio = new Ratio(object);
			}else if (action == ApiAction.ADD_OR_DEL_COLLECT_ITEM.code){ //收藏和取消
				// The response sets the local state, without reading its content, to the state the
				// request asked for: type 0 removes the item and 1 adds it.
				if(!requestedCollected ){
					collected = false;
					collectImage.setSelected(false);
					CommonUtils.showToast(this,"取消收藏成功");
				}else{
					collected = true;
					collectImage.setSelected(true);
					CommonUtils.showToast(this,"收藏成功");
				}
			}
			else if(action == ApiAction.BUY_STATUS.code){

				// This response is parsed with Gson into BuyUserInfo rather than with org.json,
				// and its result decides where the buy flow goes next.
				CommonUtils.log("result:"+result);

				Gson gson = new Gson();
				BuyUserInfo mBuyUserInfo = gson.fromJson(result, BuyUserInfo.class);
				buyUser = mBuyUserInfo.getBuyUser();

				checkBuyStatus();

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing when buyUser is null. If minTerm exceeds maxTerm, the user is refused unless
	 * minTerm is 3 and the item's limitFirstPay is -1; min 6 and max 3 is refused. Otherwise the
	 * buy status decides: 0 refuses, 1 to 3 open the order page, 4 and 5 show a notice and open it
	 * on confirm, and any other value does nothing.
	 */
	private void checkBuyStatus(){
		if(buyUser != null){
			if(buyUser.getMinTerm() > buyUser.getMaxTerm() && buyUser.getMinTerm() != 3){
				showCannotBuyDialog();
			}else if(buyUser.getMinTerm() > buyUser.getMaxTerm() && goodDetails.getLimitFirstPay() != -1){
				showCannotBuyDialog();
			}else{
				switch (buyUser.getBuyStatus()){
					case 0:
						showCannotBuyDialog();
						break;
					case 1:
					case 2:
					case 3:
						openOrderDetails();
						break;
					case 4:
						// The left button is hidden, so the right button is the only way on, and
						// it leads to the order page.
						final NewHintDialog dialog = new NewHintDialog(this);
						dialog.show();
						dialog.getLeftButton().setVisibility(View.GONE);
						dialog.setRightText("好的");
						dialog.setContentHtml("\t\t\t\t很抱歉，您的信用钱包额度不足，小呗已为您切换至<font color='#ff6811'>一次性购买</font>通道。祝您购物愉快!");
						dialog.setListener(new NewHintDialog.NewHintListener() {
							@Override
							public void onLeftClick() {

							}

							@Override
							public void onRightClick() {
								openOrderDetails();
								dialog.dismiss();

							}
						});
						break;
					case 5:
						final NewHintDialog cannotBuyDialog = new NewHintDialog(this);
						cannotBuyDialog.show();
						cannotBuyDialog.getLeftButton().setVisibility(View.GONE);
						cannotBuyDialog.setRightText("好的");
						cannotBuyDialog.setContentHtml("\t\t\t\t很抱歉，由于信用分不足，此商品只能<font color='#ff6811'>一次性全额付款</font>。祝您购物愉快!");
						cannotBuyDialog.setListener(new NewHintDialog.NewHintListener() {
							@Override
							public void onLeftClick() {

							}

							@Override
							public void onRightClick() {
								openOrderDetails();
								cannotBuyDialog.dismiss();
							}
						});
						break;
				}
			}
		}

	}

	/**
	 * The refusal dialog only closes; it opens no page.
	 */
	private void showCannotBuyDialog(){
		final NewHintDialog dialog = new NewHintDialog(this);
		dialog.show();
		dialog.getLeftButton().setVisibility(View.GONE);
		dialog.setRightText("好的");
		dialog.setContentHtml("\t\t\t\t很抱歉，您尚未符合购买该商品要求，您可继续<font color='#ff6811'>挑选其他商品</font>进行购买。如有疑问，欢迎调戏在线客服~");
		dialog.setListener(new NewHintDialog.NewHintListener() {
			@Override
			public void onLeftClick() {

			}

			@Override
			public void onRightClick() {
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onError(int action, int errorCode, String errorMsg) {

	}

	/*** 查询购买资格*/
	private void buy() {
		requestBuyInfo();
	}

	/**
	 * buyType is always 0 here. priceId is the default from the price list, or the entry the
	 * chooser returned.
	 */
	private void requestBuyInfo(){
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("priceId", priceId);
		params.put("buyType", 0);
		new ApiClient(this).requestWithParams(this,ApiAction.BUY_STATUS,params);
	}

	/*** 加载价格数据*/
	private void loadPriceList() {
		TreeMap<String, Object> params = new TreeMap<String, Object>();
		params.put("itemId", goodsId);
		new ApiClient(this).requestWithParams(this, ApiAction.ITEM_PRICES, params);
	}

	/*** 初始化滚动图片*/
	private void setupBanner() {

		String sildeData = goodDetails.getSlideShows();
		String[] sildeArray = sildeData.split(",");

		if (sildeArray != null && sildeArray.length > 0) {
			for (int i = 0; i < sildeArray.length; i++) {
				slideShows.add(sildeArray[i]);
			}
		}

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Width and height are both the screen width, which makes the banner square.
		layoutParams.height = mSession.getScreenWidth();
		layoutParams.width = mSession.getScreenWidth();
		viewPager.setLayoutParams(layoutParams);

		ImagePagerAdapter imageAda = new ImagePagerAdapter(appContext, slideShows);
		viewPager.setAdapter(imageAda);
		// Starting at size × 10000 leaves room to swipe in both directions, and onPageSelected's
		// modulo maps that start to slide 0; for example, 4 slides start at 40000, and 40000 % 4 =
		// 0.
		viewPager.setCurrentItem(slideShows.size() * 10000);
		imageAda.setOnImageClickListener(new ImagePagerAdapter.OnImageClickListener() {
			@Override
			public void onImageClick(int position) {

				loginPending = false;

				Intent intent = new Intent(GoodsDetailsActivity.this, PhotoViewActivity.class);
				intent.putStringArrayListExtra("data", (ArrayList<String>) slideShows);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});

		// Adds one dot per slide. Only the first dot starts enabled, the rest are disabled with a
		// 10 px left margin, and selector_point draws the two states.
		for (int j = 0; j < slideShows.size(); j++) {
			ImageView iv = new ImageView(appContext);
			iv.setBackgroundResource(R.drawable.selector_point);

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (j != 0) {
				param.leftMargin = 10;
				iv.setEnabled(false);
			}
			iv.setLayoutParams(param);
			dotContainer.addView(iv);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the page position back to a slide index; for example, position 40005 with 4
				// slides gives dot 1.
				int newPosition = position % slideShows.size();
				dotContainer.getChildAt(currentPage).setEnabled(false);
				dotContainer.getChildAt(newPosition).setEnabled(true);
				currentPage = newPosition;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Auto-advance starts only when there is more than one slide.
		if (slideShows.size() > 1)
			timerHandler.sendEmptyMessageDelayed(2, 3000);

		viewPager.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A finger down or moving cancels the pending page turn, and lifting or cancelling
				// schedules it again in 3 s. Returning false leaves the swipe to the pager.
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						if (slideShows.size() > 1)
							timerHandler.removeMessages(2);
						break;
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_UP:
						if (slideShows.size() > 1)
							timerHandler.sendEmptyMessageDelayed(2, 3000);
						break;
					default:
						break;
				}
				return false;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick loop and drops every pending tick and page message, so none runs after
		// the views are destroyed.
		timerRunning = false;
		timerHandler.removeCallbacksAndMessages(null);
		UMShareAPI.get(this).release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The share API receives every result first, before this activity handles its own request
		// code.
		UMShareAPI.get(this).onActivityResult(requestCode,resultCode,data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					if(data != null){
						// The chooser result replaces the whole selection. Missing extras fall
						// back to 0 or 0.0, and goodDetails is replaced by the chooser's copy.
						color = data.getStringExtra("color");
						type = data.getStringExtra("type");
						price = data.getDoubleExtra("price",0.0);
						oldPrice = data.getDoubleExtra("oldPrice",0.0);
						goodDetails = (GoodDetails) data.getSerializableExtra("data");
						priceId = data.getIntExtra("priceID", 0);

						// The selection is shown only when both color and type came back;
						// otherwise the placeholder returns and the next buy tap opens the chooser
						// again.
						if(!TextUtils.isEmpty(color) && !TextUtils.isEmpty(type)){
							typeView.setText(color + "," + type);
							priceView.setText("¥:"+CommonUtils.formatMoney(price));
							favorablePriceView.setText("¥ "+CommonUtils.formatMoney(price));
						}else{
							typeView.setText("未选择");
						}

						// Reads goodDetails from the result, so the chooser must return it; the
						// old-price rule is the same as in the price-list response.
						if(goodDetails.getIsSpringSale() == 1 || (goodDetails.getIsSpringToday() == 1 || goodDetails.getIsSpringTomorrow() == 1)){
							if (oldPrice > 0){
								mHolder.getView(R.id.ll_old_price).setVisibility(View.VISIBLE);
								oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								oldPriceView.getPaint().setAntiAlias(true);//抗锯齿
								oldPriceView.setText("¥ ："+CommonUtils.formatMoney(oldPrice));
							}else {
								mHolder.getView(R.id.ll_old_price).setVisibility(View.GONE);
							}
						}else{
							mHolder.getView(R.id.ll_old_price).setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
			}
		}
	}
}
