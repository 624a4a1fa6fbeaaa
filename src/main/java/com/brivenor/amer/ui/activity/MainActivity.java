/*
 * Hosts the app's five main pages in a ViewPager driven by a radio-button tab bar, keeping tab and
 * page index in step in both directions. It passes a merchant order link from the launching
 * intent, or a later one, to the confirm screen, and starts the version update service. Shortly
 * after each resume it refreshes the visible page. As an Observer of appHelper it reacts to
 * navigation notices. The back key first returns to page 0 and then needs a double press to exit.
 */
package com.brivenor.amer.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.brivenor.amer.R;
import com.brivenor.amer.common.AppCache;
import com.brivenor.amer.common.adapter.FragmentListAdapter;
import com.brivenor.amer.common.base.BaseFragmentActivity;
import com.brivenor.amer.common.entity.Notify;
import com.brivenor.amer.common.util.CommonUtils;
import com.brivenor.amer.common.widget.MyViewPager;
import com.brivenor.amer.ui.fragment.HomeFragment;
import com.brivenor.amer.ui.fragment.PurseFragment;
import com.brivenor.amer.ui.fragment.TimeHuiFragment;
import com.brivenor.amer.ui.fragment.UserFragment;
import com.brivenor.amer.ui.fragment.YiBorrowFragment;
import com.brivenor.amer.ui.service.VersionUpdateService;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener,
        RadioGroup.OnCheckedChangeListener, Observer {
    private MyViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    private RadioGroup tabGroup;
    private RadioButton shopTab;
    /**
     * Order matters: a position here is the page index, the tab index and the index that
     * refreshPage and update switch on; for example, 3 is TimeHuiFragment and 4 is UserFragment.
     */
    Fragment[] fragments = {new HomeFragment(), new YiBorrowFragment(), new PurseFragment(), new TimeHuiFragment(), new UserFragment()};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addActivity(this);
        setContentView(R.layout.activity_main);
        // Registers for the Notify messages handled in update; exitApp removes all observers
        // again.
        appHelper.addObserver(this);
        //如果intent中有merchantorder这个参数，则跳转到确认页面
        if (getIntent().hasExtra("merchantorder")) {
            //未登录时先去登录
            if (TextUtils.isEmpty(appHelper.getCookie())) {
                // Without a cookie the user is sent to log in through a goto_login notice, and the
                // link itself is not kept.
                appHelper.postGotoLogin();
            } else {
                String uri = getIntent().getStringExtra("merchantorder");
                Intent mIntent = new Intent(MainActivity.this, FlagShipStoreConfirmActivity.class);
                mIntent.putExtra("url", uri);
                startActivity(mIntent);
            }
        }

        //开启更新版本的服务
        startService(new Intent(context, VersionUpdateService.class));
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {

        tabGroup = (RadioGroup) findViewById(R.id.fragment_tabs);
        tabGroup.setOnCheckedChangeListener(this);
        // The third tab plays a short shake animation on every click, on top of the normal tab
        // switch.
        shopTab = (RadioButton) tabGroup.getChildAt(2);
        shopTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // It moves 5 px left over 30 ms, and with 4 reverse repeats it plays 5 passes,
                // about 150 ms of back-and-forth.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, -5, 0, 0);
                translateAnimation.setInterpolator(new OvershootInterpolator());
                translateAnimation.setDuration(30);
                translateAnimation.setRepeatCount(4);
                translateAnimation.setRepeatMode(Animation.REVERSE);
                shopTab.startAnimation(translateAnimation);
            }
        });


        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager = (MyViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(0, false);
        // A limit of 4 with five pages keeps every page attached once it has been created.
        viewPager.setOffscreenPageLimit(4);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only the page at index 3 receives focus changes, and only if it implements
        // WindowFocusListener.
        Fragment item = fragments[3];
        if (item instanceof WindowFocusListener) {
            ((WindowFocusListener) item).onFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MainActivity");
        MobclickAgent.onResume(this);
        // The 100 ms delay posts the refresh after the resume completes; the handler then
        // refreshes the current page.
        handler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * Called on page selection and after resume. Pages 1, 2 and 4 reload their own data, page 4
     * only with a login cookie. Pages 0, 1, 2 and a logged-in page 4 also scroll page 3 to the
     * top; page 3 itself does nothing.
     */
    private void refreshPage(int index) {
        switch (index) {
            case 0:
                ((TimeHuiFragment) pagerAdapter.getItem(3)).scrollToTop();
                break;
            case 1:
                ((YiBorrowFragment) pagerAdapter.getItem(index)).loadIfNeeded();
                ((TimeHuiFragment) pagerAdapter.getItem(3)).scrollToTop();
                break;
            case 2:
                ((PurseFragment) pagerAdapter.getItem(index)).refresh();
                ((TimeHuiFragment) pagerAdapter.getItem(3)).scrollToTop();
                break;
            case 4:
                if (!TextUtils.isEmpty(appHelper.getCookie())) {
                    ((UserFragment) pagerAdapter.getItem(index)).requestUserInfo();
                    ((TimeHuiFragment) pagerAdapter.getItem(3)).scrollToTop();
                }
                break;
        }
    }

    /**
     * Static, so every instance shares it and it lives as long as the process; starting at 0 makes
     * the first press always show the toast.
     */
    private static long lastBackTime = 0;                        // 上次按下返回键的时间

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The checked button's position is taken as the page index, so the tab children must be
        // RadioButtons in the same order as fragments.
        int tabCount = tabGroup.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            if (((RadioButton) tabGroup.getChildAt(i)).isChecked()) {
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int index) {
        RadioButton rb = (RadioButton) tabGroup.getChildAt(index);
        // Checking the button fires onCheckedChanged, which sets the same item again before
        // refreshPage runs.
        rb.setChecked(true);
        refreshPage(index);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {

                //如果不在首页，按下返回键直接返回到首页
                if (viewPager.getCurrentItem() > 0) {
                    viewPager.setCurrentItem(0, false);
                    return result;
                }
                //获取当前毫秒值
                long currentClickTime = System.currentTimeMillis();
                //当前时间减去上次点击的时间，如果在1s内连续点击两次，则跳出应用，否则提示在点击一次跳出
                if (currentClickTime - lastBackTime < 1000) {
                    exitApp();
                    return result;
                }
                lastBackTime = currentClickTime;
                CommonUtils.showToast(context, getString(R.string.main_quit_once));
                return result;

            } catch (Exception e) {
                // An exception here falls through to super.onKeyDown, so the default back handling
                // runs instead.
                e.printStackTrace();
            }

        }
        result = super.onKeyDown(keyCode, event);
        return result;
    }

    /**
     * 退出系统
     */
    private void exitApp() {
        // Clears the shared cache and detaches every appHelper observer, not just this one, before
        // app.exitApp().
        AppCache.getInstance().clear();
        appHelper.deleteObservers();
        app.exitApp();
    }

    /**
     * Built on the main thread, so messages are handled there. Only what 0 is used. It does
     * nothing once the activity is finishing, and it skips the user page when there is no cookie.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (!MainActivity.this.isFinishing()) {
                        int index = viewPager.getCurrentItem();
                        if (TextUtils.isEmpty(appHelper.getCookie()) && index == 4)
                            break;
                        refreshPage(index);
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // Drops the pending delayed refresh so it cannot run against a finishing activity.
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    /**
     * Implemented by a page that wants window focus changes; only fragments[3] is checked.
     */
    public interface WindowFocusListener {
        public void onFocusChanged(boolean hasFocus);
    }


    @Override
    public void update(Observable o, Object arg) {
        try {
            // A non-Notify or null argument throws inside the try and is only logged.
            Notify notify = (Notify) arg;
            if (notify.equalsKey("goto_login")) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivity(intent);
            } else if (notify.equalsKey("go_to_mall")) {
                // Each key maps to a fixed page index (0, 2 or 3); other keys are ignored.
                viewPager.setCurrentItem(0, false);
            } else if (notify.equalsKey("go_to_purse")) {
                viewPager.setCurrentItem(2, false);
            } else if (notify.equalsKey("go_to_tehui")) {
                viewPager.setCurrentItem(3, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same merchant order flow as in onCreate, for an intent delivered to an instance that
        // already exists.
        if (intent.hasExtra("merchantorder")) {
            if (TextUtils.isEmpty(appHelper.getCookie())) {
                appHelper.postGotoLogin();
            } else {
                String uri = intent.getStringExtra("merchantorder");
                CommonUtils.log("mainUrL:" + uri);
                Intent mIntent = new Intent(MainActivity.this, FlagShipStoreConfirmActivity.class);
                mIntent.putExtra("url", uri);
                startActivity(mIntent);
            }
        }
    }
}
