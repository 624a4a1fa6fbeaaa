/*
 * Robolectric tests that open mall screens with hand-built Intents and check their sort tabs,
 * empty and end-of-list replies, the instalment sheet, the over-credit notice and deleting article
 * favourites. Each test gets a backend that setUp starts and tearDown stops, so the backend field
 * is the only state the tests share. A test starts a screen with AppDriver.start, then calls
 * AppDriver.settle to let pending work finish. It then checks view text, toasts, dialogs and the
 * Intents the screen started. The two static helpers build the bare Intent and the CategoryData
 * that several screens read from the "intentData" extra.
 */
package com.brivenor.amer.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.common.entity.RepayMentDetails;
import com.brivenor.amer.common.model.CategoryData;
import com.brivenor.amer.common.widget.LqcRefreshLoadView;
import com.brivenor.amer.ui.activity.BrandActivity;
import com.brivenor.amer.ui.activity.FenQiDetailsActivity;
import com.brivenor.amer.ui.activity.GoodsAndPaperActivity;
import com.brivenor.amer.ui.activity.GoodsDetailsActivity;
import com.brivenor.amer.ui.activity.ItemsListActivity;
import com.brivenor.amer.ui.activity.MyCollectNewActivity;
import com.brivenor.amer.ui.activity.OrderDetailsActivity;
import com.brivenor.amer.ui.activity.PaperDetailsActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The brand page and the item list from their own Intents, and the branches and error paths the mall jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class MallRulesTest {
    /**
     * Replaced before each test, so credit limits, logins and favourites set by one test never
     * reach another.
     */
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        // JUnit runs this even when the test fails, so no backend outlives its test.
        backend.stop();
    }

    /**
     * Gives an explicit Intent for the screen with the application context and no extras; callers
     * chain putExtra onto it.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Fills a CategoryData by writing its id and name fields through reflection rather than
     * through a constructor or setters. For example, category(1, "手机") leaves id 1 and that name.
     * A renamed field makes getDeclaredField throw, which fails the calling test rather than
     * passing it silently.
     */
    static CategoryData category(int id, String name) throws Exception {
        CategoryData data = new CategoryData();
        for (String[] field : new String[][]{{"id", String.valueOf(id)}, {"name", name}}) {
            Field f = CategoryData.class.getDeclaredField(field[0]);
            f.setAccessible(true);
            // The id is written as a boxed Integer so the reflective set can unbox it into the
            // field; the string copy of the id in the pair array is only used to pick the field.
            f.set(data, field[0].equals("id") ? (Object) id : name);
        }
        return data;
    }

    @Test
    public void brandPageSortsItsCategoryByPriceBothWays() throws Exception {
        // The brand screen takes its title from the category's name, as the next assertion checks.
        Activity brand = AppDriver.start(intent(BrandActivity.class).putExtra("intentData", category(1, "手机")));
        AppDriver.settle();
        MallJobsTest.layout(brand);
        assertEquals("手机", ((TextView) brand.findViewById(R.id.topbar_name)).getText().toString());
        ViewPager pages = (ViewPager) brand.findViewById(R.id.viewpager);
        // The pager's first child is the default page; category 1 yields two items there.
        RecyclerView first = (RecyclerView) pages.getChildAt(0).findViewById(R.id.recyclerview);
        assertEquals(2, first.getAdapter().getItemCount());

        RadioGroup tabs = (RadioGroup) brand.findViewById(R.id.fragment_tabs);
        // The first click on the second tab only moves to the price page; the second click below
        // is the one that toggles the order.
        tabs.getChildAt(1).performClick();
        AppDriver.settle();
        // Once the price page is shown its tab toggles ascending / descending.
        tabs.getChildAt(1).performClick();
        AppDriver.settle();
        MallJobsTest.layout(brand);
        // After the toggle the tab label reads descending, which is the order the rows are then
        // checked in.
        assertEquals("价格(降序)", ((TextView) tabs.getChildAt(1)).getText().toString());
        // The price page is taken to be any pager child other than the first whose list has items;
        // if several match, the last one wins, and if none do, byPrice stays null.
        RecyclerView byPrice = null;
        for (int i = 0; i < pages.getChildCount(); i++) {
            RecyclerView rv = (RecyclerView) pages.getChildAt(i).findViewById(R.id.recyclerview);
            if (rv != first && rv.getAdapter().getItemCount() > 0) byPrice = rv;
        }
        java.util.List<String> shown = MallJobsTest.texts(byPrice);
        // In descending price order the iPhone row must come before the Huawei row; the message
        // prints the whole row list on failure.
        assertTrue(shown.toString(), shown.indexOf("Apple iPhone 7 32G") < shown.indexOf("华为 P10 64G"));
    }

    @Test
    public void itemListOpensAnItemsDetailPage() throws Exception {
        // Category 11 is one the backend fills with items, so the list has a first row to tap.
        Activity list = AppDriver.start(intent(ItemsListActivity.class).putExtra("intentData", category(11, "智能手机")));
        AppDriver.settle();
        MallJobsTest.layout(list);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        assertTrue(rows.getAdapter().getItemCount() > 0);
        // The row tap starts a web page, not a native screen; its "loadurl" extra must point at
        // the detail path for item id 1.
        rows.getChildAt(0).performClick();
        Intent web = shadowOf(list).getNextStartedActivity();
        assertNotNull(web);
        assertTrue(web.getStringExtra("loadurl").endsWith("/getItemDetailInfoFTL?id=1"));
    }

    @Test
    public void anEmptyItemListStopsItsPullToRefresh() throws Exception {
        // Category 99 gets an empty reply, which is the case where the refresh spinner must still
        // be stopped.
        ItemsListActivity list = (ItemsListActivity) AppDriver.start(intent(ItemsListActivity.class).putExtra("intentData", category(99, "空")));
        AppDriver.settle();
        LqcRefreshLoadView refresh = (LqcRefreshLoadView) list.findViewById(R.id.lqcrefreshloadview);
        // The spinner is switched on by hand first, so that the later isRefreshing check proves
        // onRefresh turned it off.
        refresh.setRefreshing(true);
        list.onRefresh();
        AppDriver.settle();
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void instalmentSheetListsTermsAndExplainsTheFee() throws Exception {
        ArrayList<RepayMentDetails> terms = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // Three terms that differ only in term number and in poundage, which is 12 on the
            // first term and 0 on the others.
            terms.add(new RepayMentDetails(new JSONObject().put("money", 350.5).put("interest", 10).put("serviceFee", 5)
                    .put("poundage", i == 1 ? 12 : 0).put("primeCost", 335.5).put("latestPaymentDate", "2027-0" + i + "-10").put("curTerm", i)));
        }
        Activity sheet = AppDriver.start(intent(FenQiDetailsActivity.class).putExtra("data", terms).putExtra("type", 1));
        MallJobsTest.layout(sheet);
        assertEquals(3, ((RecyclerView) sheet.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        // With type 1 the explain line shows the first term's poundage with two decimals, so 12
        // becomes ¥12.00.
        assertEquals("(第一期还款计划内含提现手续费¥12.00)", ((TextView) sheet.findViewById(R.id.tv_explain)).getText().toString());
        // The same terms with type 0 hide the explain line, and the complete button just finishes
        // the screen.
        Activity plain = AppDriver.start(intent(FenQiDetailsActivity.class).putExtra("data", terms).putExtra("type", 0));
        assertEquals(View.GONE, plain.findViewById(R.id.tv_explain).getVisibility());
        plain.findViewById(R.id.bt_complete).performClick();
        assertTrue(plain.isFinishing());
    }

    @Test
    public void aLoadMoreWithNothingLeftSaysSo() throws Exception {
        // This screen reads the category as an int extra named "categoryId", not as a
        // CategoryData.
        Activity results = AppDriver.start(intent(GoodsAndPaperActivity.class).putExtra("categoryId", 11));
        AppDriver.settle();
        MallJobsTest.layout(results);
        RecyclerView goods = (RecyclerView) ((ViewPager) results.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.recyclerview);
        assertEquals(2, goods.getAdapter().getItemCount());
        // A small scroll asks for the next page; because the backend has nothing past the first
        // two goods, a toast is shown and the count stays at 2.
        goods.smoothScrollBy(0, 50);
        AppDriver.settle();
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(2, goods.getAdapter().getItemCount());
    }

    @Test
    public void aBuyAboveTheCreditLeftGoesThroughTheOneTimeNotice() throws Exception {
        AppDriver.logIn(backend);
        // A credit limit of 1000 is below the chosen item's price, which is what brings up the
        // notice.
        backend.area(com.brivenor.amer.backend.OrdersArea.class).creditLimit = 1000;
        Activity details = AppDriver.start(intent(GoodsDetailsActivity.class).putExtra("id", 1));
        AppDriver.settle();
        details.findViewById(R.id.rl_choice_type).performClick();
        // The chooser Intent is kept so that its result can be handed back to the details screen
        // as the answer to that same request.
        Intent choose = shadowOf(details).getNextStartedActivity();
        Activity choice = AppDriver.start(choose);
        MallJobsTest.check((RadioGroup) choice.findViewById(R.id.rg_colors), "金色");
        MallJobsTest.check((RadioGroup) choice.findViewById(R.id.rg_types), "32G");
        choice.findViewById(R.id.bt_confirm).performClick();
        // receiveResult delivers the choice screen's result Intent to details as if the chooser
        // had returned normally.
        shadowOf(details).receiveResult(choose, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        details.findViewById(R.id.tv_buy).performClick();
        AppDriver.settle();
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(MallJobsTest.texts(notice.getWindow().getDecorView()).toString().contains("一次性购买"));
        // Confirming the notice goes on to order details with price id 101, the one the backend
        // uses for the gold 32G choice.
        notice.findViewById(R.id.bt_right).performClick();
        Intent order = shadowOf(details).getNextStartedActivity();
        assertEquals(OrderDetailsActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(101, order.getIntExtra("priceID", 0));
    }

    @Test
    public void articleFavouritesAreListedAndDeleted() throws Exception {
        AppDriver.logIn(backend);
        // Articles 1 and 2 are each opened and favourited in turn, so the list below should hold
        // exactly two.
        for (int id : new int[]{1, 2}) {
            Activity article = AppDriver.start(intent(PaperDetailsActivity.class).putExtra("id", id));
            AppDriver.settle();
            article.findViewById(R.id.iv_collect).performClick();
            AppDriver.settle();
        }
        Activity collect = AppDriver.start(intent(MyCollectNewActivity.class));
        AppDriver.settle();
        ((android.widget.RadioButton) collect.findViewById(R.id.radio2)).setChecked(true);
        AppDriver.settle();
        MallJobsTest.layout(collect);
        RecyclerView papers = null;
        ViewPager pager = (ViewPager) collect.findViewById(R.id.viewPager);
        // The pager child holding a recyclerview is the article page; if several hold one, the
        // last is kept.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View rv = pager.getChildAt(i).findViewById(R.id.recyclerview);
            if (rv != null) papers = (RecyclerView) rv;
        }
        assertEquals(2, papers.getAdapter().getItemCount());
        assertTrue(MallJobsTest.texts(papers).contains("手环怎么选"));

        // Edit mode makes a row tap mark the row instead of opening it; the delete button is then
        // found by walking up from the list's parent, since it sits in an ancestor of the list.
        collect.findViewById(R.id.tv_edit).performClick();
        MallJobsTest.layout(collect);
        papers.getChildAt(0).performClick();
        View page = (View) papers.getParent();
        while (page.findViewById(R.id.tv_delete) == null) page = (View) page.getParent();
        page.findViewById(R.id.tv_delete).performClick();
        AppDriver.settle();
        MallJobsTest.layout(collect);
        // Only the marked favourite is removed, so one remains.
        assertEquals(1, papers.getAdapter().getItemCount());
    }
}
