/*
 * Covers the payment-bill screen for an unpaid and a paid bill. open() signs in, copies one
 * backend message into a HashMap passed as the "map" extra, and waits until the pay button becomes
 * visible, which signals the bill has loaded. line() reads one cell of the refresh view's
 * recycler, and payDialog() returns the PayDialog on screen, or null when none is showing. The pay
 * path creates an order on the server, hands order info to PayTask, and on a "9000" result toasts
 * success and reloads the bill.
 */
package com.privirix.androidsjb.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.example.refreshview.CustomRefreshView;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.R;
import com.privirix.androidsjb.dialogs.PayDialog;

import org.junit.Test;

import java.util.Collections;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class FukuandanActivityTest extends AppTest {

    private FukuandanActivity open(int message) {
        login();
        // Message 6 is an unpaid bill and message 8 a paid one, and the activity receives the
        // copied map under "map".
        HashMap<String, Object> map = new HashMap<>(backend.data().getJSONArray("messages").getJSONObject(message));
        FukuandanActivity a = start(FukuandanActivity.class, new Intent(app, FukuandanActivity.class).putExtra("map", map));
        waitFor("the bill", () -> view(a, R.id.fukuan_button).getVisibility() == View.VISIBLE);
        return a;
    }

    private static String line(FukuandanActivity a, int pos, int id) {
        return text(row(((CustomRefreshView) view(a, R.id.fkd_recyview)).getRecyclerView(), pos), id);
    }

    private static PayDialog payDialog() {
        return showing(PayDialog.class);
    }

    @Test
    public void unpaidBillListsItsLinesAndPayingEndsUnpaid() {
        FukuandanActivity a = open(6);
        assertEquals("立即付款", text(a, R.id.fukuan_button));
        assertEquals(5, ((CustomRefreshView) view(a, R.id.fkd_recyview)).getRecyclerView().getAdapter().getItemCount());
        assertEquals("付款项目", line(a, 1, R.id.fkd_key));
        assertEquals("平台服务费（2024年7月-12月）", line(a, 1, R.id.fkd_value));
        assertEquals("待付款", line(a, 4, R.id.fkd_value));

        view(a, R.id.fukuan_button).performClick();
        PayDialog dialog = payDialog();
        // The dialog shows the amount with a ¥ sign and two decimals.
        assertEquals("¥1280.00", text(dialog.findViewById(R.id.pay_price)));
        dialog.findViewById(R.id.pay_button).performClick();
        // With no result set on PayTask the payment counts as failed. The order info still begins
        // with out_trade_no= for this bill and carries total_amount=1280.00.
        waitForToast("支付失败");
        assertTrue(PayTask.getLastOrderInfo().startsWith("out_trade_no=FK202406140001-"));
        assertTrue(PayTask.getLastOrderInfo().contains("total_amount=1280.00"));
    }

    @Test
    public void paidBillGreysTheButtonAndTapDoesNothing() {
        FukuandanActivity a = open(8);
        TextView button = view(a, R.id.fukuan_button);
        assertEquals("已付款", button.getText().toString());
        // A paid bill greys the button with the colorcccccc resource. Tapping it opens no dialog
        // and sends no order request.
        assertEquals(a.getResources().getColor(R.color.colorcccccc), ((ColorDrawable) button.getBackground()).getColor());
        assertEquals("已付款", line(a, 4, R.id.fkd_value));
        button.performClick();
        idle();
        assertEquals(null, payDialog());
        assertTrue(backend.requests("/xbsjb2/zfbdingdanfk2").isEmpty());
    }

    @Test
    public void aConfirmedPaymentReloadsTheBillAndRefreshReplacesItsLines() {
        FukuandanActivity a = open(6);
        view(a, R.id.fukuan_button).performClick();
        // The "9000" status must be set before the tap, because PayTask reads its next result when
        // the dialog's button pays.
        PayTask.setNextResult(Collections.singletonMap("resultStatus", "9000"));
        payDialog().findViewById(R.id.pay_button).performClick();
        waitForToast("支付成功");
        // Success triggers a second bill request, the reload.
        waitFor("the bill reloaded", () -> backend.requests("/xbsjb2/fkdxiagqindic2").size() == 2);
        String info = PayTask.getLastOrderInfo();
        // The trade number lies between "out_trade_no=" and the first '&'. Marking it paid on the
        // backend lets the pull-to-refresh that follows return the paid bill.
        assertTrue(backend.payOrder(info.substring("out_trade_no=".length(), info.indexOf('&'))));
        ((CustomRefreshView) view(a, R.id.fkd_recyview)).setRefreshing(true);
        TextView button = view(a, R.id.fukuan_button);
        waitFor("the paid bill", () -> "已付款".equals(button.getText().toString()));
        // The refresh must replace the lines, not append them, so the count stays 5.
        assertEquals(5, ((CustomRefreshView) view(a, R.id.fkd_recyview)).getRecyclerView().getAdapter().getItemCount());
        assertEquals("已付款", line(a, 4, R.id.fkd_value));
    }

    @Test
    public void anOrderTheServerRefusesShowsItsMessageAndNoPayment() {
        FukuandanActivity a = open(6);
        // The bill is marked paid on the server after the screen loaded as unpaid. Order creation
        // is then refused, its message is toasted, and PayTask gets no new order info.
        backend.data().getJSONObject("bills").getJSONObject("F2001").put("paid", true);
        String before = PayTask.getLastOrderInfo();
        view(a, R.id.fukuan_button).performClick();
        payDialog().findViewById(R.id.pay_button).performClick();
        waitForToast("该付款单已支付");
        assertEquals(before, PayTask.getLastOrderInfo());
    }
}
