/*
 * Robolectric tests for the brand entry list and detail, the wallet, the per-brand bill list, and
 * recharge with its WeChat and Alipay returns, each driven through the app's screens against the
 * test server from AppTestBase. Tests set server state through call(...) or server helpers such as
 * markOrderPaid, build activities with setup(), replay started intents into new activities and
 * feed results back with receiveResult. Payment requests are not sent anywhere: they are collected
 * in PayManager's sent list and inspected there. The helpers at the end open screens, render list
 * rows through the adapter and reset ClickThrottle before every click.
 */
package com.dratavia.poststation.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dratavia.poststation.R;
import com.dratavia.poststation.api.vo.BrandVO;
import com.dratavia.poststation.brand.BrandApplyDetailActivity;
import com.dratavia.poststation.brand.BrandApplyUpdateActivity;
import com.dratavia.poststation.brand.BrandManageActivity;
import com.dratavia.poststation.payment.AlipayMiniProgramCallbackActivity;
import com.dratavia.poststation.payment.PaymentActivity;
import com.dratavia.poststation.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.ui.payment.PaySuccessDialog;
import app.util3.ClickThrottle;
import common.pay.unify.plugin.PayManager;
import common.pay.unify.plugin.PayRequest;
import testsupport.AppTestBase;

/** Brand entries, wallet, bills and recharge (issue 7), each driven from its screen against the backend stand-in. */
public class WalletJobsTest extends AppTestBase {

    // ---- brand entries ----

    @Test
    public void brandListShowsEntriesRefreshesOnPullAndOpensTheDetail() {
        loggedInUser();
        BrandManageActivity screen = Robolectric.buildActivity(BrandManageActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.lv_brand);
        // The list fills asynchronously, so the test waits for all three entries before reading
        // any row.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("共3个快递品牌", text(screen, R.id.tv_brand_count));
        // row renders a fresh adapter view, so its texts reflect the adapter's current data rather
        // than what the ListView last laid out.
        View sf = row(list, 0);
        assertEquals("顺丰速运", text(sf, R.id.tv_brand_name));
        assertEquals("￥0.00", text(sf, R.id.tv_status));
        assertEquals("未开通代签收", text(sf, R.id.tv_status_description));

        // the SF wallet is recharged meanwhile; pulling the list down shows it
        server.markOrderPaid(call("POST", "api/payment/order", "brandKey=SF&type=0&amount=200&payer=0", token())
                .getAsJsonObject("data").get("merOrderId").getAsString());
        // A recharge of 200 fen is paid on the server; the pull-to-refresh reloads, and row 0 is
        // re-rendered on every poll until it shows ￥2.00.
        pull(screen.findViewById(R.id.pull_refresh_view));
        waitFor(() -> text(row(list, 0), R.id.tv_status).equals("￥2.00"));

        // Row 2 is the ZTO entry; its BrandVO travels in the intent under an extra key named after
        // the detail activity.
        click(list, 2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BrandApplyDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("ZTO", ((BrandVO) detail.getSerializableExtra("BrandApplyDetailActivity")).getKey());
    }

    @Test
    public void entryDetailShowsTheEntryAndLeadsToBillsAndRecharge() {
        loggedInUser();
        BrandApplyDetailActivity detail = openDetail(2); // ZTO: storage fee paid by the courier, SMS fee not
        // tv_sign is filled only when the detail load returns, so non-empty text marks the load as
        // done.
        waitFor(() -> text(detail, R.id.tv_sign).length() > 0);
        assertEquals("中通快递", text(detail, R.id.tv_brand_name));
        assertEquals("未开通", text(detail, R.id.tv_sign));
        assertEquals("短信中使用驿站手机号", text(detail, R.id.tv_useCourierPhone));
        assertEquals("￥0.00", text(detail, R.id.tv_money));
        // Only the fee the courier pays gets a row: storage shows ￥0.50 and the SMS row stays
        // hidden.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_store_price).getVisibility());
        assertEquals("￥0.50", text(detail, R.id.tv_store_price));
        assertEquals(View.GONE, detail.findViewById(R.id.ll_sms_fee).getVisibility());

        // Bills open WalletBrandActivity for the same brand key; recharge opens PaymentActivity
        // with payer 0, while the station's bill screen passes payer 1.
        click(detail.findViewById(R.id.btn_bill));
        Intent bills = shadowOf(detail).getNextStartedActivity();
        assertEquals(WalletBrandActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("ZTO", bills.getStringExtra("brand_key"));
        click(detail.findViewById(R.id.btn_recharge));
        Intent recharge = shadowOf(detail).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), recharge.getComponent().getClassName());
        assertEquals(0, recharge.getIntExtra("payer", -1));
    }

    @Test
    public void feeRowsShowOnlyForTheirPayer() {
        loggedInUser();
        BrandApplyDetailActivity yto = openDetail(1); // SMS fee paid by the station, no storage fee payer
        waitFor(() -> text(yto, R.id.tv_sign).length() > 0);
        assertEquals(View.GONE, yto.findViewById(R.id.ll_store_price).getVisibility());
        assertEquals(View.VISIBLE, yto.findViewById(R.id.ll_sms_fee).getVisibility());
        assertEquals("￥0.10", text(yto, R.id.tv_sms_fee));

        BrandApplyDetailActivity sf = openDetail(0); // no fee payers at all
        waitFor(() -> text(sf, R.id.tv_sign).length() > 0);
        assertEquals(View.GONE, sf.findViewById(R.id.ll_store_price).getVisibility());
        assertEquals(View.GONE, sf.findViewById(R.id.ll_sms_fee).getVisibility());
    }

    @Test
    public void editingAnEntrySavesItAndTheDetailReloads() {
        loggedInUser();
        BrandApplyDetailActivity detail = openDetail(2);
        waitFor(() -> text(detail, R.id.tv_sign).length() > 0);
        // tv_top_right starts the edit screen; the same intent is later handed to receiveResult so
        // the detail takes the result as coming from the edit.
        click(detail.findViewById(R.id.tv_top_right));
        Intent editIntent = shadowOf(detail).getNextStartedActivity();
        BrandApplyUpdateActivity edit = Robolectric.buildActivity(BrandApplyUpdateActivity.class, editIntent).setup().get();
        assertEquals("中通快递入驻编辑", text(edit, R.id.tv_top_title));

        // the courier's phone is needed once the SMS should carry it
        ((Switch) edit.findViewById(R.id.switch_useCourierPhone)).setChecked(true);
        // With the courier-phone switch on and no phone entered, confirm must stop at a toast.
        click(edit.findViewById(R.id.btn_confirm));
        waitFor(() -> "请输入手机号码".equals(ShadowToast.getTextOfLatestToast()));
        // No dialog may have appeared at all, since the save is only reported through a dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        ((EditText) edit.findViewById(R.id.et_mobile)).setText("13900001111");
        ((Switch) edit.findViewById(R.id.switch_sign)).setChecked(true);
        click(edit.findViewById(R.id.btn_confirm));
        // Success is announced in a dialog; its right button finishes the edit screen with
        // RESULT_OK.
        waitFor(() -> dialogMessage().equals("入驻信息编辑成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.rightButton).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

        // Handing RESULT_OK back to the detail makes it reload, observed through the courier phone
        // text.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
        waitFor(() -> text(detail, R.id.tv_courier_phone).equals("13900001111"));
        assertEquals("已开通", text(detail, R.id.tv_sign));
        assertEquals("短信中使用快递员手机号", text(detail, R.id.tv_useCourierPhone));

        // editing again starts from the saved values
        click(detail.findViewById(R.id.tv_top_right));
        BrandApplyUpdateActivity again = Robolectric.buildActivity(BrandApplyUpdateActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        assertEquals("13900001111", text(again, R.id.et_mobile));
        assertTrue(((Switch) again.findViewById(R.id.switch_sign)).isChecked());
    }

    // ---- wallet and bills ----

    @Test
    public void walletShowsTheStationFirstThenEachBrandAndOpensItsBills() {
        loggedInUser();
        WalletActivity wallet = Robolectric.buildActivity(WalletActivity.class).setup().get();
        ListView list = wallet.findViewById(R.id.lv_brand);
        // Four rows: the station wallet first, then the three brands.
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("驿站", text(row(list, 0), R.id.tv_brand_name));
        assertEquals("￥5.00", text(row(list, 0), R.id.tv_money)); // the registration gift
        assertEquals("中通快递", text(row(list, 3), R.id.tv_brand_name));
        assertEquals("￥0.00", text(row(list, 3), R.id.tv_money));

        // Tapping the station row opens bills with an empty brand key and the station name, the
        // same pair openBills is given for the station.
        click(list, 0);
        Intent bills = shadowOf(wallet).getNextStartedActivity();
        assertEquals(WalletBrandActivity.class.getName(), bills.getComponent().getClassName());
        assertEquals("", bills.getStringExtra("brand_key"));
        assertEquals("驿站", bills.getStringExtra("brand_name"));
    }

    @Test
    public void billsShowTheBalanceAndSignedColouredRows() {
        loggedInUser();
        // a YTO parcel in: the station pays its SMS fee
        call("POST", "api/pack/inbound", "{\"inPacks\":[{\"brandKey\":\"YTO\",\"no\":\"YT1234567890123\","
                + "\"phone\":\"13800138000\",\"pickupCode\":\"1-1-1\"}]}", token());
        // One YTO parcel charges the station one SMS at ￥0.10, so the ￥5.00 gift minus 0.10 leaves
        // ￥4.90 across two bills.
        WalletBrandActivity bills = openBills("", "驿站");
        ListView list = bills.findViewById(R.id.lv_invoice_list);
        waitFor(() -> invoiceCount(list) == 2);
        assertEquals("￥4.90", text(bills, R.id.tv_balance_amount));
        // Newest bill first: the SMS charge and the gift are checked as different exact ARGB text
        // colours.
        View fee = row(list, 0);
        assertEquals("短信费用:1条", text(fee, R.id.tv_invoice_type));
        assertEquals("驿站", text(fee, R.id.tv_invoice_owner));
        assertEquals("￥0.10", text(fee, R.id.tv_invoice_money));
        assertEquals(0xffec1b26, ((TextView) fee.findViewById(R.id.tv_invoice_money)).getCurrentTextColor());
        View gift = row(list, 1);
        assertEquals("注册赠送", text(gift, R.id.tv_invoice_type));
        assertEquals("￥5.00", text(gift, R.id.tv_invoice_money));
        assertEquals(0xff2fdc5b, ((TextView) gift.findViewById(R.id.tv_invoice_money)).getCurrentTextColor());
        assertFalse(text(gift, R.id.tv_invoice_time).isEmpty());
    }

    @Test
    public void billsPageByTokenUntilTheLastPage() {
        loggedInUser();
        for (int i = 0; i < 11; i++) { // 11 paid recharges + the registration gift = 12 bills
            String order = call("POST", "api/payment/order", "brandKey=&type=1&amount=100&payer=1", token())
                    .getAsJsonObject("data").get("merOrderId").getAsString();
            // markOrderPaid returns true for each new unpaid order; each payment adds a 100-fen
            // bill.
            assertTrue(server.markOrderPaid(order));
        }
        WalletBrandActivity bills = openBills("", "驿站");
        ListView list = bills.findViewById(R.id.lv_invoice_list);
        // The first page holds ten bills and the footer offers more; one footer click fetches the
        // remaining two, after which the footer reports the end.
        waitFor(() -> invoiceCount(list) == 10);
        assertEquals("点击加载更多", footer(list).getText().toString());
        footer(list).performClick();
        waitFor(() -> invoiceCount(list) == 12);
        assertEquals("没有更多了", footer(list).getText().toString());

        // A brand with no bills shows only the footer, so the wait first checks that a footer
        // exists before reading its text.
        WalletBrandActivity empty = openBills("ZTO", "中通快递");
        ListView emptyList = empty.findViewById(R.id.lv_invoice_list);
        waitFor(() -> emptyList.getFooterViewsCount() > 0 && footer(emptyList).getText().toString().equals("暂无账单记录"));
    }

    @Test
    public void aFailedRefreshShowsTheMessageAndEndsThePull() {
        String phone = loggedInUser();
        WalletBrandActivity bills = openBills("", "驿站");
        ListView list = bills.findViewById(R.id.lv_invoice_list);
        // One bill, the registration gift, marks the first load as done.
        waitFor(() -> invoiceCount(list) == 1);
        // Rejecting the station makes the next refresh fail; the toast below comes from that
        // failure, and a list translation back at 0 shows the pull ended.
        server.rejectStation(phone, "资料不全");
        pull(bills.findViewById(R.id.pull_refresh_view));
        waitFor(() -> "驿站未通过审核".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0f, list.getTranslationY(), 0f);
    }

    // ---- recharge and payment returns ----

    @Test
    public void rechargeStaysUnpaidUntilTheOrderIsPaidThenTheBillsShowIt() {
        loggedInUser();
        WalletBrandActivity bills = openBills("", "驿站");
        waitFor(() -> invoiceCount(bills.findViewById(R.id.lv_invoice_list)) == 1);
        click(bills.findViewById(R.id.tv_recharge));
        Intent payIntent = shadowOf(bills).getNextStartedActivity();
        // Recharging from the station's bills passes payer 1.
        assertEquals(1, payIntent.getIntExtra("payer", -1));
        ActivityController<PaymentActivity> pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup();
        PaymentActivity screen = pay.get();
        assertEquals("驿站缴费", text(screen, R.id.tv_top_title));

        // sent keeps growing across the PayManager instance, so its size is recorded first and the
        // test waits for exactly one more request.
        int sent = PayManager.getInstance(screen).sent.size();
        ((EditText) screen.findViewById(R.id.et_amount)).setText("0.53");       // a float cut gave 52 fen
        click(screen.findViewById(R.id.rb_ali_pay));
        click(screen.findViewById(R.id.tv_pay));
        waitFor(() -> PayManager.getInstance(screen).sent.size() == sent + 1);
        PayRequest request = last(PayManager.getInstance(screen).sent);
        assertEquals("02", request.type); // Alipay
        // The request content carries the merchant order id the screen created, the same id the
        // test marks paid later.
        assertTrue(request.content.contains(screen.merOrderId));

        // back from the pay app without paying: the order stays unpaid
        pay.pause().resume();
        // Pausing and resuming acts as the return from the pay app; on resume the screen checks
        // the order and, while it is unpaid, only toasts.
        waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // Once the order is paid, the next resume finishes the screen with result code 1111.
        assertTrue(server.markOrderPaid(screen.merOrderId));
        pay.pause().resume();
        waitFor(screen::isFinishing);
        assertEquals(1111, shadowOf(screen).getResultCode());

        shadowOf(bills).receiveResult(payIntent, 1111, null);
        // 5.00 from the gift plus 0.53 gives ￥5.53, which shows the amount reached the server as
        // exactly 53 fen.
        waitFor(() -> text(bills, R.id.tv_balance_amount).equals("￥5.53"));
        assertPaySuccessDialog(bills);
        View recharge = row(bills.findViewById(R.id.lv_invoice_list), 0);
        assertEquals("支付宝缴费", text(recharge, R.id.tv_invoice_type));
        assertEquals("￥0.53", text(recharge, R.id.tv_invoice_money));
    }

    @Test
    public void rechargeAcceptsOnlyPositiveAmountsWithAtMostTwoDecimals() {
        loggedInUser();
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class, payIntent("", "驿站", 1)).setup().get();
        // The last order id is kept to prove that none of the refused amounts created an order.
        String lastOrder = server.lastOrderId();
        // Empty, zero, three decimals and a non-number must each be refused with the same toast.
        for (String amount : new String[] {"", "0", "1.234", "1a5"}) {
            // Clearing toasts first means the wait below only sees the toast for this amount.
            ShadowToast.reset();
            ((EditText) screen.findViewById(R.id.et_amount)).setText(amount);
            click(screen.findViewById(R.id.tv_pay));
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            // The amount is passed as the assertion message so a failure names the case.
            assertEquals(amount, "请输入正确的金额", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(lastOrder, server.lastOrderId());
    }

    @Test
    public void weChatReturnReportsSuccessToTheRechargeAndTheDetailShowsIt() {
        loggedInUser();
        BrandApplyDetailActivity detail = openDetail(2);
        waitFor(() -> text(detail, R.id.tv_sign).length() > 0);
        click(detail.findViewById(R.id.btn_recharge));
        Intent payIntent = shadowOf(detail).getNextStartedActivity();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent).setup().get();
        ((EditText) pay.findViewById(R.id.et_amount)).setText("3");
        click(pay.findViewById(R.id.rb_wx_pay));
        click(pay.findViewById(R.id.tv_pay));
        // merOrderId is set once the order exists, which is when the WeChat request goes out.
        waitFor(() -> pay.merOrderId != null);
        assertEquals("01", last(PayManager.getInstance(pay).sent).type); // WeChat

        // WeChat answers "not completed": the recharge screen stays
        fromWeChat("{\"errCode\":\"1000\",\"errStr\":\"cancel\"}");
        // errCode 1000 reaches the recharge screen as a toast and the screen stays open.
        waitFor(() -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // the mini-program took the money (the test's own call on the stand-in), then WeChat answers success
        assertTrue(server.markOrderPaid(pay.merOrderId));
        // errCode 0000 finishes both the entry activity and the recharge screen, the latter with
        // result code 1111, without any looper wait.
        WXEntryActivity entry = fromWeChat("{\"errCode\":\"0000\",\"errStr\":\"success\"}");
        assertTrue(entry.isFinishing());
        assertTrue(pay.isFinishing());
        assertEquals(1111, shadowOf(pay).getResultCode());

        shadowOf(detail).receiveResult(payIntent, 1111, null);
        // The ZTO detail reloads, and the 3 entered earlier shows as ￥3.00.
        waitFor(() -> text(detail, R.id.tv_money).equals("￥3.00"));
        assertPaySuccessDialog(detail);
    }

    @Test
    public void alipayReturnReportsSuccessToTheRechargeAndOtherCodesTheirMessage() {
        loggedInUser();
        PaymentActivity pay = Robolectric.buildActivity(PaymentActivity.class, payIntent("", "驿站", 1)).setup().get();

        // A non-success code through the Alipay callback toasts its message and leaves the
        // recharge screen open.
        fromAlipay("1000");
        waitFor(() -> "支付已经取消".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // 0000 finishes the callback activity and the recharge screen, which reports result code
        // 1111.
        AlipayMiniProgramCallbackActivity callback = fromAlipay("0000");
        assertTrue(callback.isFinishing());
        assertTrue(pay.isFinishing());
        assertEquals(1111, shadowOf(pay).getResultCode());
    }

    // ---- helpers ----

    private static BrandApplyDetailActivity openDetail(int row) {
        // Opens the brand list, waits for its three entries, taps the given row and builds the
        // detail from the started intent.
        BrandManageActivity brands = Robolectric.buildActivity(BrandManageActivity.class).setup().get();
        ListView list = brands.findViewById(R.id.lv_brand);
        waitFor(() -> list.getAdapter().getCount() == 3);
        click(list, row);
        Intent intent = shadowOf(brands).getNextStartedActivity();
        return Robolectric.buildActivity(BrandApplyDetailActivity.class, intent).setup().get();
    }

    private static WalletBrandActivity openBills(String brandKey, String brandName) {
        // Builds the bill screen directly with the same two extras the wallet and detail screens
        // pass.
        Intent intent = new Intent(app(), WalletBrandActivity.class);
        intent.putExtra("brand_key", brandKey);
        intent.putExtra("brand_name", brandName);
        return Robolectric.buildActivity(WalletBrandActivity.class, intent).setup().get();
    }

    private static Intent payIntent(String brandKey, String brandName, int payer) {
        // Builds the payment intent with the same extras the bill and detail screens put on it.
        Bundle extras = new Bundle();
        extras.putString("brand_key", brandKey);
        extras.putString("brand_name", brandName);
        extras.putInt("payer", payer);
        return new Intent(app(), PaymentActivity.class).putExtras(extras);
    }

    /** WeChat hands its mini-program response to the app's WXEntryActivity (through the real SDK's message channel). */
    private static WXEntryActivity fromWeChat(String extMsg) {
        // The response is written into a bundle and sent through MMessageActV2, which starts
        // WXEntryActivity; the started intent is then replayed into a real activity.
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = extMsg;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = bundle;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(app(), args));
        Intent intent = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    /** The Alipay mini-program returns through the app's URL scheme. */
    private static AlipayMiniProgramCallbackActivity fromAlipay(String errCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("poststationpay://pay?errCode=" + errCode + "&errStr=x"));
        // The class comes from whichever activity the manifest registers for this URL; if none is
        // registered, resolveActivity returns null and the test fails here.
        intent.setClassName(app(), app().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(AlipayMiniProgramCallbackActivity.class, intent).setup().get();
    }

    private static void assertPaySuccessDialog(FragmentActivity screen) {
        // The dialog is a fragment added under a fixed tag, so polling the fragment manager covers
        // its asynchronous commit.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("showPaySuccessDialog") != null);
        PaySuccessDialog dialog = (PaySuccessDialog) screen.getSupportFragmentManager().findFragmentByTag("showPaySuccessDialog");
        assertNotNull(dialog.getDialog());
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("缴费成功", dialog.titleView.getText().toString());
    }

    /** The message of the dialog in front ("" if none). */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog counts as none, so a stale dialog never supplies a message.
        TextView message = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    private static View row(ListView list, int position) {
        // Passing null as convertView makes the adapter build a new row.
        return list.getAdapter().getView(position, null, list);
    }

    private static int invoiceCount(ListView list) {
        // The adapter counts footer views as rows, so they are subtracted to get the number of
        // bills.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static TextView footer(ListView list) {
        // The footer is the last adapter position, and its text is the first child of its
        // container.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return (TextView) ((ViewGroup) footer).getChildAt(0);
    }

    private static void click(View view) {
        ClickThrottle.lastClickTime = 0;
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static void click(ListView list, int position) {
        // The item click goes through the shadow so the list's listener fires; no looper idle
        // follows, so callers that need async results wait on their own.
        ClickThrottle.lastClickTime = 0;
        shadowOf(list).performItemClick(position);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, so callers only use it after something has been sent.
        return list.get(list.size() - 1);
    }
}
