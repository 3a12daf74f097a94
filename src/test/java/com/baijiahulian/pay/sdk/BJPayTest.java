/*
 * Drives the pay SDK's screens under Robolectric, starting from the app's own screens
 * (SmsPayActivity and WalletActivity), with StandInTestBase supplying the server, open and
 * waitFor. The server answers from the /standin/money resource folder, and setPaid switches the
 * pay endpoints between refusing with the unpaid message and accepting. Each flow opens the next
 * screen from the intent the previous one started for result, then hands results back with
 * receiveResult, so each caller sees the codes and extras its callee set. setUp resets the flag
 * before every test, so each test first meets a refusal and then sets the flag to see a success.
 */
package com.baijiahulian.pay.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baijiahulian.pay.sdk.activity.BindNewCardActivity;
import com.baijiahulian.pay.sdk.activity.PayActivity;
import com.baijiahulian.pay.sdk.activity.SetPayPasswordActivity;
import com.baijiahulian.pay.sdk.view.gridpasswordview.GridPasswordView;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.sms.SmsPayActivity;
import com.dralania.org.activity.wallet.WalletActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.StandInServer;

/**
 * The pay SDK as the app calls it (BJPay.registerUserId, then gotoPay or setPassword from one of
 * its screens) against the stand-in pay server answering from standin/pay.
 */
@RunWith(RobolectricTestRunner.class)
public class BJPayTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        // getResource resolves the folder from the test classpath; toURI and File need it to be a
        // real folder, not a jar entry.
        startStandIn(new File(BJPayTest.class.getResource("/standin/money").toURI()));
    }

    /**
     * Kept so the pay screen's result can be fed back to the screen that started it, which shows
     * the final toast.
     */
    private SmsPayActivity host;

    @Before
    public void setUp() {
        // Every test starts with the server refusing to pay.
        server.setPaid(false);
    }

    @Test
    public void payOrderWithBalance() throws Exception {
        final PayActivity pay = openPay();
        // The pay screen shows the order the app created: number 7001 at 50.00.
        assertEquals("7001", text(pay, R.id.pay_sdk_select_pay_way_tv_order_number));
        assertEquals("50.00", text(pay, R.id.pay_sdk_select_pay_way_tv_order_price));

        pay.findViewById(R.id.pay_sdk_select_pay_way_ll_balance).performClick();
        // Balance pay asks for the password in a dialog fragment, so the grid is found through
        // dialogView rather than the activity.
        final GridPasswordView gpv = dialogView(pay, R.id.pay_sdk_do_pay_iv_one_key_passwd_gpv);
        // Filling all six digits submits the password without a button.
        gpv.setPassword("123456");
        waitFor(() -> "未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        StandInServer.Request paid = server.lastRequest("/pay/thirdPay");
        assertEquals("balancepay", paid.params.get("method"));
        assertEquals("123456", paid.params.get("pay_password"));
        assertEquals("7001", paid.params.get("purchase_id"));
        assertFalse(pay.isFinishing());
        // After a refusal the screen stays open and the grid is cleared for another try.
        assertEquals("", gpv.getPassWord());

        server.setPaid(true);
        gpv.setPassword("123456");
        // With the flag set, the same password pays and the screen finishes with the OK code.
        waitFor(pay::isFinishing);
        assertEquals(BJPay.PayResultCode.CODE_PAY_RESULT_OK, shadowOf(pay).getResultCode());
        // The host turns the OK code into its success toast.
        shadowOf(host).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("支付成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void thirdPartyPayComesBackUnpaid() throws Exception {
        final PayActivity pay = openPay();

        // Alipay: the pay server does not take the order while nothing is paid
        clickPayWay(pay, "支付宝");
        // finishThirdPay runs whichever third-party screen was started and hands its result back.
        finishThirdPay(pay);
        assertEquals("alipay", server.lastRequest("/pay/thirdPay").params.get("method"));
        assertEquals("未支付", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // WeChat: the server hands out the WeChat order, and the WeChat stand-in answers cancelled
        server.setPaid(true);
        // put replaces the /pay/thirdPay answer, and the new answer stays until it is replaced
        // again.
        server.put("/pay/thirdPay", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"query_weixin\":"
                + "{\"appid\":\"wx1\",\"partnerid\":\"p\",\"prepayid\":\"pp\",\"noncestr\":\"n\",\"timestamp\":\"1\",\"sign\":\"s\"}}}");
        clickPayWay(pay, "微信支付");
        finishThirdPay(pay);
        assertEquals("weixinpay", server.lastRequest("/pay/thirdPay").params.get("method"));
        assertEquals("支付已取消", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // UnionPay: the server hands out the transaction number, and the plugin stand-in answers cancelled
        server.put("/pay/thirdPay", "{\"code\":0,\"msg\":\"ok\",\"data\":{\"query_unionpays\":{\"tn\":\"tn-7001\"}}}");
        clickPayWay(pay, "银联支付");
        // This pay way starts UnionPayActivity, which in turn starts the plugin screen once it has
        // the transaction number.
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        final Activity union = open(com.baijiahulian.pay.sdk.third.unionpay.UnionPayActivity.class, started.intent);
        // The plugin is started only after the thirdPay reply arrives, so the test waits for it.
        waitFor(() -> shadowOf(union).peekNextStartedActivityForResult() != null);
        assertEquals("unionpay", server.lastRequest("/pay/thirdPay").params.get("method"));
        ShadowActivity.IntentForResult plugin = shadowOf(union).getNextStartedActivityForResult();
        // The tn from the server answer is passed through unchanged to the plugin.
        assertEquals("tn-7001", plugin.intent.getStringExtra("tn"));
        Activity uppay = open(com.unionpay.uppay.PayActivity.class, plugin.intent);
        // The plugin's result is read as soon as it opens, without waiting for it to finish.
        shadowOf(union).receiveResult(plugin.intent, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        // The count is taken before the result is handed back, so the check shows that exactly one
        // toast follows it.
        int toasts = ShadowToast.shownToastCount();
        shadowOf(pay).receiveResult(started.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        // Idling the main looper lets the posted toast run.
        ShadowLooper.idleMainLooper();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("支付已取消", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertFalse(pay.isFinishing());

        // Backing out of the pay screen is what produces the cancel code for the host.
        pay.onBackPressed();
        assertEquals(BJPay.PayResultCode.CODE_PAY_RESULT_CANCEL, shadowOf(pay).getResultCode());
        shadowOf(host).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        assertEquals("支付取消", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void payWithANewCard() throws Exception {
        final PayActivity pay = openPay();
        clickPayWay(pay, "银行卡支付");
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        final BindNewCardActivity bind = open(BindNewCardActivity.class, started.intent);

        ((EditText) bind.findViewById(R.id.pay_sdk_add_card_et_card)).setText("6222021234567890");
        bind.findViewById(R.id.pay_sdk_add_card_btn_next).performClick();
        waitFor(() -> "工商银行".equals(text(bind, R.id.pay_sdk_fill_card_info_tv_bank_name)));
        assertEquals("6222021234567890", server.lastRequest("/pay/suggestBank").params.get("bank_num"));
        // the holder comes from the order's user info
        assertEquals("张三", text(bind, R.id.pay_sdk_fill_card_info_et_user_name));

        EditText id = (EditText) bind.findViewById(R.id.pay_sdk_fill_card_info_et_user_id);
        // The first ID number differs from the second only in its last character, its check digit,
        // and the screen rejects it before sending any request.
        id.setText("110101199003071234");
        ((EditText) bind.findViewById(R.id.pay_sdk_fill_card_info_et_phone_number_debit)).setText("13812345678");
        bind.findViewById(R.id.pay_sdk_fill_card_info_gsc_get_sms_code_debit).performClick();
        assertEquals("身份证号格式不正确", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertNull(server.lastRequest("/pay/bankPayVerify"));

        id.setText("110101199003071233");
        // Pending main-thread work settles before the toast count is taken.
        ShadowLooper.idleMainLooper();
        final int toasts = ShadowToast.shownToastCount();
        bind.findViewById(R.id.pay_sdk_fill_card_info_gsc_get_sms_code_debit).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("验证码已发送至13812345678", String.valueOf(ShadowToast.getTextOfLatestToast()));
        StandInServer.Request verify = server.lastRequest("/pay/bankPayVerify");
        // card_name and card_type are sent as the bank suggestion answered them.
        assertEquals("ICBC", verify.params.get("card_name"));
        assertEquals("D", verify.params.get("card_type"));
        assertEquals("110101199003071233", verify.params.get("owner_id"));
        // The purchase id is carried over from the order.
        assertEquals("7001", verify.params.get("purchase_id"));
        // a wrong entry on submit lets the code be asked for again at once
        id.setText("110101199003071234");
        bind.findViewById(R.id.pay_sdk_fill_card_info_btn_submit).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bind.findViewById(R.id.pay_sdk_fill_card_info_gsc_get_sms_code_debit).isEnabled());
        id.setText("110101199003071233");

        // nothing is paid yet: the stand-in refuses, and the code has to be asked for again
        ((EditText) bind.findViewById(R.id.pay_sdk_fill_card_info_et_sms_code_debit)).setText("6666");
        bind.findViewById(R.id.pay_sdk_fill_card_info_btn_submit).performClick();
        waitFor(() -> server.lastRequest("/pay/bankPay") != null && "未支付".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The token from the verify answer is sent with the pay request.
        assertEquals("verify-1", server.lastRequest("/pay/bankPay").params.get("token"));
        // After a refusal the SMS code field is cleared.
        assertEquals("", text(bind, R.id.pay_sdk_fill_card_info_et_sms_code_debit));

        server.setPaid(true);
        ((EditText) bind.findViewById(R.id.pay_sdk_fill_card_info_et_sms_code_debit)).setText("7777");
        bind.findViewById(R.id.pay_sdk_fill_card_info_btn_submit).performClick();
        // the first submit asks for a new code again, the second pays with it
        final int toasts2 = ShadowToast.shownToastCount();
        waitFor(() -> ShadowToast.shownToastCount() > toasts2);
        // A different Request object means a second verify call was made.
        assertTrue(server.lastRequest("/pay/bankPayVerify") != verify);
        bind.findViewById(R.id.pay_sdk_fill_card_info_btn_submit).performClick();
        // The second submit sends code 7777, pays, and finishes the screen.
        waitFor(bind::isFinishing);
        assertEquals("7777", server.lastRequest("/pay/bankPay").params.get("sms_code"));
        // Handing the card screen's result back makes the pay screen finish with the OK code.
        shadowOf(pay).receiveResult(started.intent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        waitFor(pay::isFinishing);
        assertEquals(BJPay.PayResultCode.CODE_PAY_RESULT_OK, shadowOf(pay).getResultCode());
    }

    @Test
    public void setPayPasswordRefusesASecondEntryThatDiffers() throws Exception {
        // from the wallet's pay-password row
        WalletActivity wallet = open(WalletActivity.class, null);
        wallet.findViewById(com.dralania.org.R.id.activity_wallet_password_container).performClick();
        ShadowActivity.IntentForResult started = shadowOf(wallet).getNextStartedActivityForResult();
        final SetPayPasswordActivity set = open(SetPayPasswordActivity.class, started.intent);
        // The masked phone number loads asynchronously, so the test waits for it to appear.
        waitFor(() -> "138*****678".equals(text(set, R.id.pay_sdk_confirm_phone_num_tv_phone_num)));

        set.findViewById(R.id.pay_sdk_confirm_phone_num_gsc).performClick();
        // The next button is enabled only after the code request has returned.
        waitFor(() -> set.findViewById(R.id.pay_sdk_confirm_phone_num_btn_next).isEnabled());
        ((EditText) set.findViewById(R.id.pay_sdk_confirm_phone_num_et_gsc)).setText("2468");
        set.findViewById(R.id.pay_sdk_confirm_phone_num_btn_next).performClick();
        // The password grid is inflated only after mobileVerify succeeds; until then findViewById
        // returns null.
        waitFor(() -> set.findViewById(R.id.pay_sdk_input_password_gpv) != null);
        assertEquals("2468", server.lastRequest("/auth/mobileVerify").params.get("sms_code"));

        ((GridPasswordView) set.findViewById(R.id.pay_sdk_input_password_gpv)).setPassword("135790");
        // The second grid appears only after the first six digits are entered.
        waitFor(() -> set.findViewById(R.id.pay_sdk_input_password_again_gpv) != null);
        GridPasswordView again = (GridPasswordView) set.findViewById(R.id.pay_sdk_input_password_again_gpv);
        // A second entry that differs shows a toast, clears the grid, and sends no request.
        again.setPassword("135791");
        assertEquals("两次输入的支付密码不一致", String.valueOf(ShadowToast.getTextOfLatestToast()));
        assertEquals("", again.getPassWord());
        assertNull(server.lastRequest("/pay/setPayPassword"));

        again.setPassword("135790");
        waitFor(set::isFinishing);
        StandInServer.Request req = server.lastRequest("/pay/setPayPassword");
        assertEquals("135790", req.params.get("pay_password"));
        // The SMS code verified earlier is sent again together with the new password.
        assertEquals("2468", req.params.get("sms_code"));
        shadowOf(wallet).receiveResult(started.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
        // The wallet turns the result into its success toast.
        assertEquals("设置密码成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }

    /** Buys an SMS pack: the app makes the order, and the pay screen shows it. */
    private PayActivity openPay() throws Exception {
        // Stored in the field so the tests can later hand results back to it.
        host = open(SmsPayActivity.class, null);
        host.findViewById(com.dralania.org.R.id.layout_sms_center_pay).performClick();
        // The order is created asynchronously, and the pay screen is started only after the reply
        // arrives.
        waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        // The SMS pack order is requested with smsCount 200.
        assertEquals("200", server.lastRequest("/app/message/genPurchase.do").params.get("smsCount"));
        Intent next = shadowOf(host).getNextStartedActivityForResult().intent;
        final PayActivity pay = open(PayActivity.class, next);
        // The balance row becomes visible once the pay ways have loaded.
        waitFor(() -> pay.findViewById(R.id.pay_sdk_select_pay_way_ll_balance).getVisibility() == View.VISIBLE);
        return pay;
    }

    private static void clickPayWay(PayActivity pay, String name) {
        View row = pay.findViewById(R.id.pay_sdk_select_pay_way_ll_master_list);
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text case-insensitively as a contained substring; the first
        // match is taken.
        row.findViewsWithText(found, name, View.FIND_VIEWS_WITH_TEXT);
        View v = found.get(0);
        // Climbs from the matched text to its row root, which carries the click handling for that
        // pay way.
        while (v.getId() != R.id.item_pay_sdk_pay_way_view) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** Runs the third-party screen PayActivity started and hands its result back. */
    private void finishThirdPay(PayActivity pay) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(pay).getNextStartedActivityForResult();
        // Resolving the class from the started component lets one helper run whichever third-party
        // screen was started.
        Class<? extends Activity> cls = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
        final Activity third = open(cls, started.intent);
        // The third-party screen finishes on its own, after setting its result.
        waitFor(third::isFinishing);
        shadowOf(pay).receiveResult(started.intent, shadowOf(third).getResultCode(), shadowOf(third).getResultIntent());
        // Idling lets the toast that follows the result be shown before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T dialogView(final FragmentActivity activity, final int id) throws Exception {
        // A one-element array because the lambda can only capture effectively final locals.
        final View[] found = new View[1];
        waitFor(() -> {
            // Every fragment is scanned on each poll, and a later dialog holding the view
            // overwrites an earlier match.
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    found[0] = ((DialogFragment) f).getDialog().findViewById(id);
                }
            }
            return found[0] != null;
        });
        return (T) found[0];
    }

    private static String text(Activity activity, int id) {
        View v = activity.findViewById(id);
        // Returns null while the view is not yet inflated, so waits on it keep polling instead of
        // throwing.
        return v == null ? null : ((TextView) v).getText().toString();
    }
}
