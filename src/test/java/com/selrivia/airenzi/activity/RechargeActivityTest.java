/*
 * Tests the membership purchase page: offers with a sale badge and a 36-hour countdown, row
 * selection, WeChat and Alipay payment followed by an order check, and help links. Each test
 * reaches the page the way the main screen's member dialog does, reusing the started intent, and
 * keeps its controller in the static page so lifecycle steps can be driven. The countdown start
 * lives in SP_TIME_CUR_MS and the WeChat order in PREPAY_ID, both shared preferences the tests
 * seed or clear. Payment outcomes arrive as a WXPayEntryActivity launch or a PayTask answer, and
 * success shows as a MessageDialog and a PaySuccessEvent.
 */
package com.selrivia.airenzi.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SPUtils;
import com.selrivia.airenzi.AppTest;
import com.selrivia.airenzi.R;
import com.selrivia.airenzi.model.User;
import com.selrivia.airenzi.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dialog.ContactDialog;
import pay.PaySuccessEvent;
import store.UserManager;
import widget.MessageDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RechargeActivityTest extends AppTest {

    /**
     * Collects PaySuccessEvent while this instance is registered on EventBus; only the WeChat
     * success test registers.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Controller of the page last opened by open, held so a test can pause, stop and destroy it.
     */
    private static ActivityController<RechargeActivity> page;

    @Subscribe
    public void onEvent(PaySuccessEvent event) {
        events.add(event);
    }

    @After
    public void unpaidAgain() {
        // Puts PayTask back to answering 6001 with an empty body after each test, so a paying
        // answer set by one test does not carry into the next.
        PayTask.setAnswer(orderInfo -> PayTask.result("6001", ""));
    }

    /** Opens the page as 我的 → 会员 does and waits for the offers. */
    private static RechargeActivity open() throws Exception {
        // The loop skips any intents started before the RechargeActivity one.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.showMemberDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted();
        while (!RechargeActivity.class.getName().equals(intent.getComponent().getClassName())) {
            intent = nextStarted();
        }
        page = Robolectric.buildActivity(RechargeActivity.class, intent).setup();
        RechargeActivity activity = page.get();
        // The adapter exists only after the offers load, so waiting on it guarantees there are
        // rows to lay out.
        waitFor(() -> activity.adapter != null);
        rows(activity);
        return activity;
    }

    private static RecyclerView rows(RechargeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        activity.recyclerView.measure(0, 0);
        activity.recyclerView.layout(0, 0, 1000, 3000);
        return activity.recyclerView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void offersListWithSaleBadgeCountdownAndSelection() throws Exception {
        // Stores the offer start one hour ago.
        SPUtils.getInstance().put("SP_TIME_CUR_MS", System.currentTimeMillis() - 3600 * 1000L);
        RechargeActivity activity = open();
        RecyclerView list = activity.recyclerView;
        assertEquals(3, list.getChildCount());
        // Row 1 shows the original price 198 and the discount 68; only row 0 carries the sale
        // badge.
        assertEquals("原价￥198", text(list.getChildAt(1), R.id.tv_original_price));
        assertEquals("68", text(list.getChildAt(1), R.id.tv_discount_price));
        assertTrue(list.getChildAt(0).findViewById(R.id.iv_sale).isShown());
        assertFalse(list.getChildAt(1).findViewById(R.id.iv_sale).isShown());
        // 36 h less the hour since the stored start, and one tick
        long remaining = activity.adapter.getData().get(0).getRemainingTime();
        // 36 h is 129600000 ms; less 3600000 for the hour and 1000 for the first tick gives
        // 125999000, and the lower bound allows 9 s of real time spent opening.
        assertTrue(remaining <= 125999000 && remaining > 125990000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of looper time takes exactly 1000 ms off, and the row text follows the new
        // value.
        assertEquals(remaining - 1000, activity.adapter.getData().get(0).getRemainingTime());
        assertEquals("剩余" + activity.adapter.formatDuration(remaining - 1000), text(rows(activity).getChildAt(0), R.id.tv_time));

        // Selecting row 2 colours its name FFE8C5 and the others FF7920, and the selected offer's
        // id is 3.
        list.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.parseColor("#FFE8C5"), ((TextView) list.getChildAt(2).findViewById(R.id.tv_recharge_name)).getCurrentTextColor());
        assertEquals(Color.parseColor("#FF7920"), ((TextView) list.getChildAt(0).findViewById(R.id.tv_recharge_name)).getCurrentTextColor());
        assertEquals(3, (int) activity.adapter.getSelectedItem().getId());

        // Leaving the page stops the ticker.
        page.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After destroy, two more seconds leave the remaining time unchanged.
        assertEquals(remaining - 1000, activity.adapter.getData().get(0).getRemainingTime());
    }

    @Test
    public void countdownRestartsAtZero() throws Exception {
        SPUtils.getInstance().put("SP_TIME_CUR_MS", System.currentTimeMillis() - 3600 * 1000L);
        RechargeActivity activity = open();
        // With 500 ms left, the next tick crosses zero and restarts the offer at 36 h, shown as 36
        // : 0 : 0, and SP_TIME_CUR_MS is reset to the current time.
        activity.adapter.getData().get(0).setRemainingTime(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("剩余36 : 0 : 0", text(rows(activity).getChildAt(0), R.id.tv_time));
        assertTrue(System.currentTimeMillis() - SPUtils.getInstance().getLong("SP_TIME_CUR_MS") < 5000);

        // Opened a day after the offer ran out, the page starts a new 36-hour offer.
        SPUtils.getInstance().put("SP_TIME_CUR_MS", System.currentTimeMillis() - 60 * 3600 * 1000L);
        // 60 h after the start is 24 h past the 36 h end, so open begins a new offer with more
        // than 35 h left.
        assertTrue(open().adapter.getData().get(0).getRemainingTime() > 35 * 3600 * 1000L);
    }

    @Test
    public void numberAndDurationRules() throws Exception {
        RechargeActivity activity = open();
        // Conversion drops the fraction toward zero: 12.50 becomes 12 and -3.7 becomes -3, not -4.
        assertEquals(12, (int) activity.convertToInteger(new BigDecimal("12.50")));
        assertEquals(-3, (int) activity.convertToInteger(new BigDecimal("-3.7")));
        // 3723000 ms is 1 h 2 min 3 s, printed unpadded as 1 : 2 : 3; 126000000 ms is 35 h.
        assertEquals("1 : 2 : 3", activity.adapter.formatDuration(3723000));
        assertEquals("35 : 0 : 0", activity.adapter.formatDuration(126000000));
    }

    private static MessageDialog weChatPays(RechargeActivity activity, int code, boolean paid) throws Exception {
        // Clears old dialogs so the wait below sees only this payment's result.
        ShadowDialog.reset();
        activity.findViewById(R.id.btn_pay).performClick();
        // PREPAY_ID appears once the order is placed; markPaid on it makes the later order check
        // find it paid.
        waitFor(() -> SPUtils.getInstance().contains("PREPAY_ID"));
        if (paid) {
            server.markPaid(SPUtils.getInstance().getString("PREPAY_ID"));
        }
        PayResp resp = new PayResp();
        resp.errCode = code;
        // The intent built by LoginActivityTest.wechatReply delivers the PayResp to
        // WXPayEntryActivity.
        Robolectric.buildActivity(WXPayEntryActivity.class, LoginActivityTest.wechatReply(WXPayEntryActivity.class, resp)).setup();
        // Removing PREPAY_ID makes the next call wait for a new order instead of passing on the
        // old one.
        SPUtils.getInstance().remove("PREPAY_ID");
        // A nonzero code brings no MessageDialog, so the helper only idles and returns null.
        if (code != 0) {
            shadowOf(Looper.getMainLooper()).idle();
            return null;
        }
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        return (MessageDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void weChatPayChecksTheOrderAndClosesOnSuccess() throws Exception {
        EventBus.getDefault().register(this);
        RechargeActivity activity = open();
        MessageDialog unpaid = weChatPays(activity, 0, false);
        // An unpaid order gives 订单未支付; confirming it leaves the page open and posts no
        // PaySuccessEvent.
        assertEquals("订单未支付", shadowOf(unpaid).getMessage().toString());
        unpaid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(events.isEmpty());

        MessageDialog paid = weChatPays(activity, 0, true);
        // A paid order gives the success text with its leading space and posts one
        // PaySuccessEvent, and confirming it closes the page.
        assertEquals(" 充值成功", shadowOf(paid).getMessage().toString());
        assertEquals(1, events.size());
        paid.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void weChatFailureOrCancelOffersCustomerService() throws Exception {
        RechargeActivity activity = open();
        // Codes -1 and -2 each show a ContactDialog whose positive button opens ServicesActivity;
        // -3 shows none.
        for (int code : new int[] {-1, -2}) {
            weChatPays(activity, code, false);
            AlertDialog contact = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(contact instanceof ContactDialog);
            contact.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ServicesActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
        weChatPays(activity, -3, false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof ContactDialog);
    }

    @Test
    public void loggedInUserPaysWithAlipay() throws Exception {
        User user = new User();
        user.setMemberId("1");
        UserManager.getInstance().saveUser(user);
        RechargeActivity activity = open();
        // With a logged-in member the WeChat row is GONE, so the pay button goes through Alipay.
        assertEquals(View.GONE, activity.findViewById(R.id.rlyt_wechat).getVisibility());

        // The first pay gets the default 6001 answer, which brings up the ContactDialog.
        activity.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ContactDialog);

        // The order number is cut from orderInfo between out_trade_no= and the first &, marked
        // paid, and echoed in a 9000 result, so the order check finds it paid.
        PayTask.setAnswer(orderInfo -> {
            String orderNo = orderInfo.substring("out_trade_no=".length(), orderInfo.indexOf('&'));
            server.markPaid(orderNo);
            return PayTask.result("9000", "{\"alipay_trade_app_pay_response\":{\"out_trade_no\":\"" + orderNo + "\"}}");
        });
        activity.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog);
        // The Alipay success text has no leading space, unlike the WeChat one.
        assertEquals("充值成功", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void payMethodRowsAndHelpLinks() throws Exception {
        RechargeActivity activity = open();
        activity.findViewById(R.id.rlyt_alipay).performClick();
        // The Alipay row sets payType 1 and the WeChat row 0; tv_four and tv_more open
        // ServicesActivity, and tv_question_right opens the help page in INTENT_URL.
        assertEquals(1, activity.payType);
        activity.findViewById(R.id.rlyt_wechat).performClick();
        assertEquals(0, activity.payType);
        activity.findViewById(R.id.tv_four).performClick();
        assertEquals(ServicesActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tv_more).performClick();
        assertEquals(ServicesActivity.class.getName(), nextStarted().getComponent().getClassName());
        activity.findViewById(R.id.tv_question_right).performClick();
        assertEquals("http://help.example/attachment/qanda.html", nextStarted().getStringExtra("INTENT_URL"));
    }
}
