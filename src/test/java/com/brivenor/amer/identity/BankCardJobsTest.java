/*
 * Drives the app through Robolectric against a BackendStandIn started for each test: setUp logs in
 * and approves identity for one phone number, then tests walk from the launcher through the user
 * tab to the bank card list or open the add-card screen directly. They check the listed cards, the
 * unbind dialog, the bank lookup and SMS-code binding, and the refusal of a bound or too-short
 * number. Screen results are checked against the backend's IdentityArea, whose stored cards and
 * pendingCards the UI calls change. AppDriver.settle follows each action that waits on a backend
 * answer.
 */
package com.brivenor.amer.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.brivenor.amer.AppDriver;
import com.brivenor.amer.R;
import com.brivenor.amer.backend.BackendStandIn;
import com.brivenor.amer.backend.IdentityArea;
import com.brivenor.amer.ui.activity.AddBankCardActivity;
import com.brivenor.amer.ui.activity.BankCardListActivity;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Adding a bank card, the card list and unbinding, from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {
    private BackendStandIn backend;
    /**
     * The IdentityArea found in backend.areas; tests read its stored cards per phone number and
     * its pendingCards map of bindings awaiting an SMS code.
     */
    private IdentityArea cards;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.logIn(backend);
        // If several areas are IdentityArea, each is approved and cards keeps the last one.
        for (BackendStandIn.Area area : backend.areas) {
            if (area instanceof IdentityArea) cards = (IdentityArea) area;
            if (area instanceof IdentityArea) ((IdentityArea) area).approve("13800000000");
        }
    }

    @After
    public void tearDown() {
        // Stopping the backend after every test means the next setUp starts a new one with fresh
        // card data.
        backend.stop();
    }

    /** The launcher, the user tab, 银行卡: the list with BANK_CARDS answered. */
    private Activity cardList() throws Exception {
        Activity boot = AppDriver.launch();
        // Advances the main looper clock by three seconds so work the launcher posts with a delay
        // runs before follow picks up the activity it starts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity main = AppDriver.follow(boot);
        main.findViewById(R.id.tab_user).performClick();
        AppDriver.settle();
        main.findViewById(R.id.rl_my_bank_card).performClick();
        Activity list = AppDriver.follow(main);
        assertTrue(list instanceof BankCardListActivity);
        AppDriver.settle();
        return list;
    }

    /**
     * A RecyclerView has no size in Robolectric until measured and laid out; forcing 1000 by 1000
     * pixels exactly makes it bind rows, so getChildAt returns the index-th attached row, or null
     * when fewer rows fit.
     */
    private static View row(Activity list, int index) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.recyclerview);
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 1000, 1000);
        return view.getChildAt(index);
    }

    /** The soft keyboard opening then closing: the visible frame shrinks under the root, then comes back. */
    private static void keyboardOpensAndCloses(Activity activity) {
        View root = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        root.layout(0, 0, root.getWidth(), frame.bottom + 400);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        root.layout(0, 0, root.getWidth(), frame.bottom);
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static void typeCard(Activity add, String number) {
        ((EditText) add.findViewById(R.id.et_bank_num)).setText(number);
        // The bank lookup and length check asserted below follow this keyboard close rather than
        // the text change alone.
        keyboardOpensAndCloses(add);
    }

    @Test
    public void listShowsTheCardsAndUnbindsOne() throws Exception {
        Activity list = cardList();
        View card = row(list, 0);
        assertEquals("工商银行", ((TextView) card.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals("6222020200112233445", ((TextView) card.findViewById(R.id.tv_bank_num)).getText().toString());

        // bt_left cancels the unbind dialog, so the backend still holds one card; bt_right on the
        // second long press confirms and removes it.
        card.performLongClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("确定解除银行卡？", ((TextView) ask.findViewById(R.id.tv_content)).getText().toString());
        ask.findViewById(R.id.bt_left).performClick();
        AppDriver.settle();
        assertEquals(1, cards.cards("13800000000").size());
        card.performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        AppDriver.settle();
        assertEquals(0, cards.cards("13800000000").size());
        // Only the add-card footer is left.
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // iv_right opens the add screen, passing the user's name and full ID number as extras.
        list.findViewById(R.id.iv_right).performClick();
        Intent add = shadowOf(list).getNextStartedActivity();
        assertEquals(AddBankCardActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("张三", add.getStringExtra("userName"));
        assertEquals("110101199003071234", add.getStringExtra("userIDCard"));
    }

    @Test
    public void aCardLongPressedAndKeptWhileAnUnbindIsPendingStaysListed() throws Exception {
        // Seeded before cardList so the BANK_CARDS answer lists two cards, the first one on row 0.
        IdentityArea.Card second = new IdentityArea.Card();
        second.id = 2;
        second.accNo = "6228480000111122223";
        second.bankName = "农业银行";
        second.payCode = "ABC";
        second.mobile = "13800000000";
        cards.cards("13800000000").add(second);
        Activity list = cardList();
        row(list, 0).performLongClick();
        // No settle between the confirm and the next long press, so the first card's unbind is
        // still pending when the second card's dialog is opened and cancelled; the pending unbind
        // must still remove the first card, leaving the second on row 0.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_right).performClick();
        row(list, 1).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_left).performClick();
        AppDriver.settle();
        assertEquals("农业银行", ((TextView) row(list, 0).findViewById(R.id.tv_bank_name)).getText().toString());
    }

    @Test
    public void addCardFindsTheBankAndBindsWithTheSmsCode() throws Exception {
        Activity list = cardList();
        list.findViewById(R.id.iv_right).performClick();
        Activity add = AppDriver.follow(list);
        // The ID number from the extras shows its first six and last three digits, with the rest
        // masked.
        assertEquals("110101*********234", ((TextView) add.findViewById(R.id.tv_id_card)).getText().toString());
        // An empty card number is refused with a toast.
        add.findViewById(R.id.bt_sure).performClick();
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());

        typeCard(add, "6222020200998877665");
        AppDriver.settle();
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_right3).getVisibility());
        assertEquals("工商银行", ((TextView) add.findViewById(R.id.tv_bank_name)).getText().toString());

        // Confirming asks the backend for an SMS code, which records the card and its smsCode in
        // pendingCards before the code dialog opens.
        add.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Dialog sms = ShadowDialog.getLatestDialog();
        // The keyboard comes up for the code (from the main thread: the dialog's views are touched).
        InputMethodManager keyboard = (InputMethodManager) add.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());
        // Only one binding has been requested, so the first pending card is the one the dialog
        // belongs to.
        IdentityArea.Card pending = cards.pendingCards.values().iterator().next();
        ((EditText) sms.findViewById(R.id.et_code)).setText(pending.smsCode.equals("111111") ? "222222" : "111111");
        sms.findViewById(R.id.bt_right).performClick();
        AppDriver.settle();
        // A wrong code keeps the dialog open, with an error message and tv_error shown.
        assertEquals("验证码错误，请重新输入", ((TextView) sms.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_error).getVisibility());

        ((EditText) sms.findViewById(R.id.et_code)).setText(pending.smsCode);
        sms.findViewById(R.id.bt_right).performClick();
        AppDriver.settle();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals(2, cards.cards("13800000000").size());
        // The new card is appended after the card the backend already held, at index 1.
        assertEquals("6222020200998877665", cards.cards("13800000000").get(1).accNo);
    }

    @Test
    public void aBoundCardOrAShortNumberIsRefused() throws Exception {
        // Starting AddBankCardActivity directly with the same extras skips the launcher and list.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), AddBankCardActivity.class)
                .putExtra("userName", "张三").putExtra("userIDCard", "110101199003071234");
        Activity add = AppDriver.start(intent);
        // This is the number of the card already bound, so the backend answers with a tip dialog
        // and no pending binding is created.
        typeCard(add, "6222020200112233445");
        AppDriver.settle();
        add.findViewById(R.id.bt_sure).performClick();
        AppDriver.settle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("该银行卡已绑定", ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        assertEquals("重新输入", ((TextView) tip.findViewById(R.id.tv_confirm)).getText().toString());
        assertTrue(cards.pendingCards.isEmpty());

        // Eight digits fails the length check with a toast, which is asserted without a settle.
        typeCard(add, "62220202");
        assertEquals("您输入的银行卡号位数有误", ShadowToast.getTextOfLatestToast());
    }
}
