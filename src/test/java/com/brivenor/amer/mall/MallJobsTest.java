/*
 * Drives the mall screens under Robolectric against a backend started fresh for each test. Screens
 * are reached from the launcher where the app links to them; otherwise they are started from their
 * own Intent. The static helpers are shared: main() boots the app to MainActivity, layout()
 * measures a window so that lists and pagers create their rows, texts() collects shown text to
 * compare with backend data, next() consumes one started intent, and check() clicks a radio button
 * by its label. Tests begin logged out and call AppDriver.logIn when a step needs a session;
 * logging in partway through changes what later clicks do on screens that are already open.
 */
package com.brivenor.amer.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.AppConfig;
import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.ui.activity.ChoiceGoodsTypeActivity;
import com.brivenor.amer.ui.activity.GoodsAndPaperActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.HomeCategoryActivity;
import com.brivenor.amer.ui.activity.HomeCategorySecondActivity;
import com.brivenor.amer.ui.activity.LoginActivity;
import com.brivenor.amer.ui.activity.MyCollectNewActivity;
import com.brivenor.amer.ui.activity.OrderDetailsActivity;
import com.brivenor.amer.ui.activity.PaperDetailsActivity;
import com.brivenor.amer.ui.activity.SearchActivity;
import com.brivenor.amer.ui.confusion.RecommendedActivity;
import com.brivenor.amer.ui.fragment.TimeHuiListFragment;
import com.brivenor.amer.ui.fragment.TimeHuiRushFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The mall jobs, from the launcher Intent (or a screen's own Intent where nothing in the app reaches it). */
@RunWith(RobolectricTestRunner.class)
public class MallJobsTest {
    /**
     * Started in setUp and stopped in tearDown, so every test begins against a fresh backend.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The launcher Intent, the splash, and MainActivity. */
    static Activity main() {
        Activity boot = AppDriver.launch();
        // Three seconds on the main looper lets the splash's delayed hand-off run before follow()
        // picks up MainActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return AppDriver.follow(boot);
    }

    /** The texts of every shown TextView under a view. */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Only shown views count, so views that are hidden, or that sit under a hidden parent, are
        // skipped.
        if (view instanceof TextView && view.isShown()) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // The walk is depth-first, so the list follows the order of the view tree; a test can
            // compare positions such as indexOf results.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static String next(Activity from) {
        // Consumes the intent; it returns null when nothing was started, and a second call gives a
        // different intent if there is one.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured at exactly 1080 by 4000 pixels and then laid out; the tall
        // height gives lists room to bind many rows. Without this, RecyclerViews have no children,
        // getChildAt returns null and texts() finds nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
    }

    @Test
    public void homeTabShowsEverySectionAndItsEntries() throws Exception {
        Activity main = main();
        AppDriver.settle();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.recyclerview);
        // banner, fast entry, bottom + articles + special offers + two categories + guess-you-like
        assertEquals(8, list.getAdapter().getItemCount());
        // The list is laid out so that its rows exist and their texts can be read.
        layout(main);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("数码"));
        assertTrue(shown.toString(), shown.contains("Apple iPhone 7 32G"));

        // Logged out, the scanner asks for a login first.
        main.findViewById(R.id.iv_code_scan).performClick();
        // Idling the main looper runs whatever the click posted before the started intent is
        // checked.
        ShadowLooper.idleMainLooper();
        assertEquals(LoginActivity.class.getName(), next(main));

        // The category and search entries open their screens even when logged out.
        main.findViewById(R.id.iv_classify).performClick();
        assertEquals(HomeCategoryActivity.class.getName(), next(main));
        main.findViewById(R.id.mall_search).performClick();
        assertEquals(SearchActivity.class.getName(), next(main));
    }

    @Test
    public void homeEntriesOpenTheirScreensWhenLoggedIn() throws Exception {
        // Logging in before the boot means MainActivity starts with a session, so the scanner
        // opens directly.
        AppDriver.logIn(backend);
        Activity main = main();
        AppDriver.settle();
        layout(main);
        main.findViewById(R.id.iv_code_scan).performClick();
        assertEquals("com.brivenor.amer.ui.activity.ScanActivity", next(main));
        main.findViewById(R.id.tv_apple_area).performClick();
        Intent apple = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsAndPaperActivity.class.getName(), apple.getComponent().getClassName());
        // The entry carries brandId 60, the same brand the categories test reaches through its
        // lists.
        assertEquals(60, apple.getIntExtra("brandId", 0));
    }

    @Test
    public void specialOffersTabListsTodayAndTomorrow() throws Exception {
        Activity main = main();
        main.findViewById(R.id.tab_tehui).performClick();
        AppDriver.settle();
        FragmentActivity host = (FragmentActivity) main;
        TimeHuiListFragment today = null;
        TimeHuiRushFragment tomorrow = null;
        // The offer lists are tabs nested inside the page fragments of MainActivity, so both
        // fragment managers are searched; if a tab is not found, its variable stays null and the
        // asserts below fail.
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            for (Fragment tab : page.getChildFragmentManager().getFragments()) {
                if (tab instanceof TimeHuiListFragment) today = (TimeHuiListFragment) tab;
                if (tab instanceof TimeHuiRushFragment) tomorrow = (TimeHuiRushFragment) tab;
            }
        }
        assertNotNull(today);
        assertNotNull(tomorrow);
        // Today: the iPhone and the band (plus the countdown header); tomorrow: the P10.
        RecyclerView todayList = (RecyclerView) today.getView().findViewById(R.id.recyclerview);
        RecyclerView tomorrowList = (RecyclerView) tomorrow.getView().findViewById(R.id.recyclerview);
        assertEquals(3, todayList.getAdapter().getItemCount());
        assertEquals(2, tomorrowList.getAdapter().getItemCount());
        // The countdown is drawn by a real-time Timer, a second after the reply: wait for its first tick.
        TextView hourView = (TextView) tomorrow.getView().findViewById(R.id.tv_hour);
        // Settling repeats up to five times and stops as soon as the hour has text; the value must
        // then be exactly two digits.
        for (int i = 0; i < 5 && hourView.getText().length() == 0; i++) AppDriver.settle();
        String hours = hourView.getText().toString();
        assertTrue(hours, hours.matches("\\d\\d"));

        // The banner is today's first offer: it opens that item's details.
        main.findViewById(R.id.iv_img).performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The banner carries id 1, the id of today's first offer.
        assertEquals(1, details.getIntExtra("id", 0));
    }

    @Test
    public void categoriesLeadToTheGoodsOfABrand() throws Exception {
        Activity main = main();
        main.findViewById(R.id.iv_classify).performClick();
        Activity first = AppDriver.follow(main);
        AppDriver.settle();
        RecyclerView groups = (RecyclerView) first.findViewById(R.id.rv_home_category);
        // The first category screen shows two groups; after layout, the first group's inner list
        // holds its entries.
        assertEquals(2, groups.getAdapter().getItemCount());
        layout(first);
        RecyclerView phones = (RecyclerView) groups.getChildAt(0).findViewById(R.id.rv_home_category);
        phones.getChildAt(0).performClick();
        // Picking an entry finishes the first category screen and starts the second one.
        assertTrue(first.isFinishing());
        Activity second = AppDriver.follow(first);
        assertTrue(second instanceof HomeCategorySecondActivity);
        AppDriver.settle();
        layout(second);
        RecyclerView sections = (RecyclerView) second.findViewById(R.id.rv_home_category);
        assertEquals(2, sections.getAdapter().getItemCount());
        assertTrue(texts(sections).toString(), texts(sections).containsAll(Arrays.asList("手机", "智能手机", "热门品牌", "Apple", "华为")));
        // Row 1 of the second screen holds the brands, and its first brand opens the goods of
        // brandId 60.
        RecyclerView brands = (RecyclerView) sections.getChildAt(1).findViewById(R.id.rv_home_category);
        brands.getChildAt(0).performClick();
        Intent goods = shadowOf(second).getNextStartedActivity();
        assertEquals(GoodsAndPaperActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(60, goods.getIntExtra("brandId", 0));
    }

    @Test
    public void searchRefusesAnEmptyKeywordAndKeepsFiveWords() throws Exception {
        Activity main = main();
        main.findViewById(R.id.mall_search).performClick();
        Activity search = AppDriver.follow(main);
        AppDriver.settle();
        List<String> hot = texts(search.findViewById(R.id.search_hotwords_layout));
        assertEquals("小米手环", hot.get(0));
        assertTrue(hot.contains("Apple"));

        EditText keyword = (EditText) search.findViewById(R.id.search_keyedit);
        keyword.setText("  ");
        // A keyword of only spaces counts as empty: a toast is shown and no results screen starts.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        // Six searches are made, one more than the history keeps; each one starts a results
        // screen.
        for (String word : new String[]{"a", "b", "c", "d", "e", "iPhone"}) {
            keyword.setText(word);
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        }
        // The newest search opened last; the history keeps the newest five, shown on the next visit.
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(GoodsAndPaperActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("iPhone", results.getStringExtra("keyword"));
        // A new search screen reads the stored history: the five newest words, newest first, so
        // "a" has dropped out.
        Activity back = AppDriver.start(new Intent(search, SearchActivity.class));
        assertEquals(Arrays.asList("iPhone", "e", "d", "c", "b"), texts(back.findViewById(R.id.history_layout)));
    }

    @Test
    public void searchResultsSortGoodsAndListArticles() throws Exception {
        main();
        // The app is booted through the launcher before the results screen is started on its own
        // with a keyword extra.
        Activity results = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GoodsAndPaperActivity.class)
                .putExtra("keyword", "Apple"));
        AppDriver.settle();
        layout(results);
        ViewPager pages = (ViewPager) results.findViewById(R.id.viewpager);
        RecyclerView overall = (RecyclerView) pages.getChildAt(0).findViewById(R.id.recyclerview);
        // The overall page is the pager's first child and lists the keyword's two goods.
        assertEquals(2, overall.getAdapter().getItemCount());

        // The price tab sorts from the cheapest; a second tap turns it round.
        RadioGroup tabs = (RadioGroup) results.findViewById(R.id.fragment_tabs);
        ((RadioButton) tabs.getChildAt(1)).setChecked(true);
        AppDriver.settle();
        layout(results);
        RecyclerView byPrice = null;
        // After the price tab is checked, its list is the page other than the overall one that has
        // items.
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) pages.getChildAt(i).findViewById(R.id.recyclerview);
            if (rv != overall && rv.getAdapter().getItemCount() > 0) byPrice = rv;
        }
        List<String> ascending = texts(byPrice);
        assertTrue(ascending.toString(), ascending.indexOf("Apple iPhone 7 32G") < ascending.indexOf("Apple MacBook Air 13"));
        // Tapping the already-checked price tab reverses the order.
        tabs.getChildAt(1).performClick();
        AppDriver.settle();
        layout(results);
        List<String> descending = texts(byPrice);
        assertTrue(descending.toString(), descending.indexOf("Apple MacBook Air 13") < descending.indexOf("Apple iPhone 7 32G"));

        // A row opens the goods details.
        overall.getChildAt(0).performClick();
        assertEquals(GoodsDetailsActivity.class.getName(), next(results));

        // The articles tab lists what the keyword finds.
        ((RadioButton) results.findViewById(R.id.radio2)).setChecked(true);
        AppDriver.settle();
        layout(results);
        // The articles tab shows its list in framelayout_container rather than in the pager.
        View articles = results.findViewById(R.id.framelayout_container);
        assertTrue(texts(articles).toString(), texts(articles).contains("学生党笔记本推荐"));
    }

    @Test
    public void goodsDetailsChoosesAPriceAndBuys() throws Exception {
        main();
        Activity details = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("id", 1));
        AppDriver.settle();
        assertEquals("Apple iPhone 7 32G", ((TextView) details.findViewById(R.id.tv_title)).getText().toString());
        // The favourable price is shown with a currency sign and two decimals.
        assertEquals("¥ 5388.00", ((TextView) details.findViewById(R.id.tv_favorable_price)).getText().toString());
        layout(details);
        ViewPager slides = (ViewPager) details.findViewById(R.id.viewpager);
        // The first slide opens a photo viewer that carries both image URLs in the "data" list;
        // starting that intent checks the viewer opens with it.
        slides.getChildAt(0).performClick();
        Intent photos = shadowOf(details).getNextStartedActivity();
        assertEquals(2, photos.getStringArrayListExtra("data").size());
        AppDriver.start(photos);

        // Logged out, buying asks for a login.
        details.findViewById(R.id.rl_choice_type).performClick();
        Intent choose = shadowOf(details).getNextStartedActivity();
        assertEquals(ChoiceGoodsTypeActivity.class.getName(), choose.getComponent().getClassName());
        // The spec chooser is started from the very intent the details screen sent, so its result
        // can be returned against that request.
        Activity choice = AppDriver.start(choose);
        choice.findViewById(R.id.bt_confirm).performClick();
        // Confirming with neither colour nor package chosen is refused with a toast.
        assertEquals("请选择颜色和套餐", ShadowToast.getTextOfLatestToast());
        check((RadioGroup) choice.findViewById(R.id.rg_colors), "银色");
        check((RadioGroup) choice.findViewById(R.id.rg_types), "128G");
        // Choosing a colour and a package changes the shown price to that spec's price.
        assertEquals("¥ 6188.00", ((TextView) choice.findViewById(R.id.tv_price)).getText().toString());
        choice.findViewById(R.id.bt_confirm).performClick();
        // The result is delivered by hand, with choose as the request intent.
        shadowOf(details).receiveResult(choose, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        // The chosen colour and package are shown joined by a comma.
        assertEquals("银色,128G", ((TextView) details.findViewById(R.id.tv_type)).getText().toString());
        // Today's special offer shows its price in the favourable field, now the chosen spec's.
        assertEquals("¥ 6188.00", ((TextView) details.findViewById(R.id.tv_favorable_price)).getText().toString());

        details.findViewById(R.id.tv_buy).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        // The screen is not restarted: the session taken here is what the next tap of buy uses.
        AppDriver.logIn(backend);
        details.findViewById(R.id.tv_buy).performClick();
        AppDriver.settle();
        Intent order = shadowOf(details).getNextStartedActivity();
        // Walks through the started intents until one for the order screen turns up, skipping any
        // other intents still queued.
        while (order != null && !order.getComponent().getClassName().equals(OrderDetailsActivity.class.getName())) {
            order = shadowOf(details).getNextStartedActivity();
        }
        assertNotNull(order);
        // The order carries the chosen spec's price id and its price of 6188.
        assertEquals(104, order.getIntExtra("priceID", 0));
        assertEquals(6188.0, order.getDoubleExtra("price", 0), 0.001);

        // Favourite, then not.
        details.findViewById(R.id.iv_collect).performClick();
        AppDriver.settle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        // The first tap selects the icon; the second tap removes the favourite again.
        assertTrue(details.findViewById(R.id.iv_collect).isSelected());
        details.findViewById(R.id.iv_collect).performClick();
        AppDriver.settle();
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        details.findViewById(R.id.rl_service).performClick();
        assertEquals("com.brivenor.amer.ui.activity.ExplaintActivity", next(details));
    }

    static void check(RadioGroup group, String text) {
        // Clicks every button whose label matches; if no label matches, nothing is clicked and no
        // error is raised.
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(text)) button.performClick();
        }
    }

    @Test
    public void articleDetailsCollectsAndLinksToGoods() throws Exception {
        main();
        // The same intent is used again below, so the second screen opens on the same article and
        // shows its collected state.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PaperDetailsActivity.class).putExtra("id", 1);
        Activity article = AppDriver.start(open);
        AppDriver.settle();
        android.webkit.WebView web = (android.webkit.WebView) article.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/article/1"));

        // Logged out, collecting asks for a login.
        article.findViewById(R.id.iv_collect).performClick();
        // Logged out, the tap leaves the icon unselected.
        ShadowLooper.idleMainLooper();
        assertFalse(article.findViewById(R.id.iv_collect).isSelected());

        AppDriver.logIn(backend);
        article.findViewById(R.id.iv_collect).performClick();
        AppDriver.settle();
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // The reopened screen asks the backend for the article's state, so the icon shows it as
        // collected.
        Activity again = AppDriver.start(open);
        AppDriver.settle();
        assertTrue(again.findViewById(R.id.iv_collect).isSelected());

        // The interface the page's script calls is reached by reflection and invoked with article
        // id 1, as the page would call it.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        bridge.getClass().getMethod("fromH5ToSingleGoodsDetails", int.class).invoke(bridge, 1);
        Intent goods = shadowOf(article).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("id", 0));
    }

    @Test
    public void aWebPageGetsTheSessionAndItsGoodsLinkOpensTheDetails() throws Exception {
        AppDriver.logIn(backend);
        String base = RuntimeEnvironment.getApplication().getString(R.string.api_base_url);
        Activity page = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), RecommendedActivity.class)
                .putExtra("loadurl", base + "getItemDetailInfoFTL?id=2"));
        // The WebView's cookie for the base URL must equal "cookie=" followed by the stored
        // session cookie, so the page's requests carry the login.
        assertEquals("cookie=" + AppConfig.getInstance(page).getCookie(), CookieManager.getInstance().getCookie(base));
        WebView web = (WebView) page.findViewById(R.id.webview);
        ((RecommendedActivity.HtmlToNative) shadowOf(web).getJavascriptInterface("android")).fromH5ToGoodsDetails("2", 1);
        // Idling the main looper runs what the bridge call posted before the started intent is
        // read.
        ShadowLooper.idleMainLooper();
        Intent goods = shadowOf(page).getNextStartedActivity();
        assertEquals(GoodsDetailsActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(2, goods.getIntExtra("id", 0));
    }

    @Test
    public void favouritesListAndDeleteWhatIsChosen() throws Exception {
        AppDriver.logIn(backend);
        main();
        // Collecting goods 4 while logged in is what fills the favourites list opened below.
        Activity details = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), GoodsDetailsActivity.class).putExtra("id", 4));
        AppDriver.settle();
        details.findViewById(R.id.iv_collect).performClick();
        AppDriver.settle();

        // A second boot gives a new MainActivity from which the favourites screen is reached.
        Activity main = main();
        main.findViewById(R.id.tab_user).performClick();
        AppDriver.settle();
        main.findViewById(R.id.rl_my_collect).performClick();
        Activity collect = AppDriver.follow(main);
        assertTrue(collect instanceof MyCollectNewActivity);
        AppDriver.settle();
        layout(collect);
        RecyclerView goods = (RecyclerView) collect.findViewById(R.id.rv_goods);
        assertEquals(1, goods.getAdapter().getItemCount());
        // The favourites list shows the price with a single decimal, not the two used on the
        // details screen.
        assertTrue(texts(goods).toString(), texts(goods).contains("¥ 149.0"));

        // In edit mode, delete with nothing chosen is refused; check-all then delete empties the
        // list and shows the hint.
        collect.findViewById(R.id.tv_edit).performClick();
        collect.findViewById(R.id.tv_delete).performClick();
        assertEquals("未选择删除内容", ShadowToast.getTextOfLatestToast());
        collect.findViewById(R.id.ll_check_all).performClick();
        collect.findViewById(R.id.tv_delete).performClick();
        AppDriver.settle();
        assertEquals(0, goods.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, collect.findViewById(R.id.tv_hint).getVisibility());
    }
}
