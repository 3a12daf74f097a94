/*
 * Drives the cash-withdrawal flows. A card is bound through the bank list, the city picker and the
 * bind screen, and cash is drawn to it. Further tests draw the whole balance, open the wallet from
 * home behind a pay password, and unbind a bound card. Each test logs in, registers the WALLET
 * body or a variant as the account info, and asserts on the parameters of the server's last
 * request to each endpoint. Whether the withdraw list in that body is empty decides whether the
 * bank list waits for a choice and goes on to binding, or passes straight to drawing cash.
 */
package com.dralania.org.activity;

import static com.dralania.org.activity.MoneyScreens.click;
import static com.dralania.org.activity.MoneyScreens.next;
import static com.dralania.org.activity.MoneyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dralania.org.R;
import com.dralania.org.StandInTestBase;
import com.dralania.org.activity.wallet.WalletActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.StandInServer;

/** Job 52: pick a bank, bind a card to it, and draw cash to the card. */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest extends StandInTestBase {

    @BeforeClass
    public static void startStandIn() throws Exception {
        startStandIn(new File(WithdrawTest.class.getResource("/standin/money").toURI()));
    }

    @Test
    public void bindCardThenDrawCash() throws Exception {
        MoneyScreens.login();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // 320 to draw and no card bound yet
        server.put("/wallet/orgAccountInfo", WALLET);
        final WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.activity_wallet_drawcash_container).performClick();
        final BankListActivity banks = next(wallet, BankListActivity.class);
        final View list = banks.findViewById(R.id.bank_list_fl_fragment);
        // Bank rows are found by their tag, which is the bank code later sent in the bind request.
        waitFor(() -> server.lastRequest("/service/getBankList.do") != null && list.findViewWithTag("icbc") != null);
        list.findViewWithTag("icbc").performClick();

        final BindBankActivity bind = next(banks, BindBankActivity.class);
        // Before any pick, the bind screen shows a city in province_city form.
        waitFor(() -> "北京_北京市".equals(text(bind, R.id.bind_bank_tv_city)));

        // another city, picked from the province and city lists
        server.put("/area/list", "{\"code\":1,\"message\":\"\",\"result\":{\"list\":[{\"id\":31,\"name\":\"上海\",\"level\":\"1\"}]}}");
        bind.findViewById(R.id.bind_bank_tv_city).performClick();
        // The picker is started for a result. The test builds it from that intent itself and later
        // hands its result code and intent back to the bind screen.
        ShadowActivity.IntentForResult pick = shadowOf(bind).getNextStartedActivityForResult();
        final SelectCityActivity city = open(SelectCityActivity.class, pick.intent);
        final View cities = city.findViewById(R.id.select_city_lv_city);
        waitFor(() -> hasText(cities, "上海"));
        server.put("/area/list", "{\"code\":1,\"message\":\"\",\"result\":{\"list\":[{\"id\":3101,\"name\":\"上海市\",\"level\":\"2\"}]}}");
        click(cities, "上海");
        waitFor(() -> hasText(cities, "上海市"));
        // Choosing a province requests its cities, with the province id sent as p_id.
        assertEquals("31", server.lastRequest("/area/list").params.get("p_id"));
        click(cities, "上海市");
        waitFor(city::isFinishing);
        shadowOf(bind).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        // The picked result is shown as province and city joined by " > ", which replaces the
        // underscore form.
        assertEquals("上海 > 上海市", text(bind, R.id.bind_bank_tv_city));
        ((EditText) bind.findViewById(R.id.bind_bank_et_card_no)).setText("6222021234567890");
        // The card field groups its digits in fours as they are typed, yet the bind request below
        // carries the digits alone.
        assertEquals("6222 0212 3456 7890", text(bind, R.id.bind_bank_et_card_no));
        ((EditText) bind.findViewById(R.id.bind_bank_et_name)).setText("张三");
        click(bind.findViewById(android.R.id.content), "完成");
        waitFor(bind::isFinishing);
        StandInServer.Request bound = server.lastRequest("/service/bindBank.do");
        assertEquals("icbc", bound.params.get("code"));
        assertEquals("6222021234567890", bound.params.get("card"));
        assertEquals("张三", bound.params.get("uname"));
        // The city sent is the chosen city's id, not the province's.
        assertEquals("3101", bound.params.get("city"));
        assertEquals("绑定成功", String.valueOf(ShadowToast.getTextOfLatestToast()));

        // Once the card is bound, drawing cash is the next screen, started from the bind screen.
        final DrawCashActivity draw = next(bind, DrawCashActivity.class);
        // The card shows as the bank name with the card's last four digits, and the phone number
        // is masked in the middle.
        waitFor(() -> "工商银行（尾号7890）".equals(text(draw, R.id.draw_cash_tv_card)));
        assertEquals("138****5678", text(draw, R.id.draw_cash_tv_phone));
        draw.findViewById(R.id.draw_cash_tv_get_code).performClick();
        waitFor(() -> "验证码已发送，请查收短信".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        EditText money = (EditText) draw.findViewById(R.id.draw_cash_et_money);
        // An amount above the 320.00 balance is not kept, and the field is left empty.
        money.setText("500");
        assertEquals("", money.getText().toString());
        money.setText("100");
        ((EditText) draw.findViewById(R.id.draw_cash_et_code)).setText("8642");
        draw.findViewById(R.id.draw_cash_tv_do_draw).performClick();
        waitFor(() -> draw.findViewById(R.id.draw_cash_ll_finish).getVisibility() == View.VISIBLE);
        StandInServer.Request drawn = server.lastRequest("/service/drawCash.do");
        // The amount is sent as 100.0, while the finish text shows it with two decimals.
        assertEquals("100.0", drawn.params.get("amount"));
        assertEquals("8642", drawn.params.get("code"));
        assertEquals("6222021234567890", drawn.params.get("cardNum"));
        assertEquals("提现金额 ¥100.00，预计1-3个工作日到账", text(draw, R.id.draw_cash_tv_finish_info2));
        // the wallet behind takes the drawn money off
        assertEquals("¥220.00", text(wallet, R.id.activity_wallet_money));
    }

    @Test
    public void theWholeBalanceCanBeDrawn() throws Exception {
        MoneyScreens.login();
        // 320.01 to draw, to a bound card
        server.put("/wallet/orgAccountInfo", WALLET.replace("320.00", "320.01").replace("[]", "[{\"bank_no\":\"icbc\"}]"));
        final WalletActivity wallet = open(WalletActivity.class, null);
        waitFor(() -> "¥320.01".equals(text(wallet, R.id.activity_wallet_money)));
        wallet.findViewById(R.id.activity_wallet_drawcash_container).performClick();
        final DrawCashActivity draw = next(next(wallet, BankListActivity.class), DrawCashActivity.class);
        // The bank card row becoming clickable is taken as the sign that the card info has loaded.
        waitFor(() -> draw.findViewById(R.id.draw_cash_ll_bank_card).isClickable());
        ((EditText) draw.findViewById(R.id.draw_cash_et_money)).setText("320.01");
        ((EditText) draw.findViewById(R.id.draw_cash_et_code)).setText("8642");
        draw.findViewById(R.id.draw_cash_tv_do_draw).performClick();
        waitFor(() -> draw.findViewById(R.id.draw_cash_ll_finish).getVisibility() == View.VISIBLE);
        assertEquals("320.01", server.lastRequest("/service/drawCash.do").params.get("amount"));
    }

    @Test
    public void walletOpensFromHomeOnlyWithThePayPassword() throws Exception {
        MoneyScreens.login();
        // With havePwd true, the money tile asks for the pay password instead of opening the
        // wallet.
        server.put("/service/getData.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"weekOrder\":\"25\",\"havePwd\":true}}");
        final MainActivity main = open(MainActivity.class, new Intent());
        waitFor(() -> "25".equals(text(main, R.id.fragment_main_sevenday_number)));
        main.findViewById(R.id.fragment_main_money_container).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pwd_ext) != null);
        final Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pwd = (EditText) dialog.findViewById(R.id.pwd_ext);

        // a short password is not sent, not even on confirm
        pwd.setText("1234");
        // Four digits are too few, so even confirm sends nothing.
        dialog.findViewById(R.id.pwd_confirm_btn).performClick();
        assertNull(server.lastRequest("/app/finance/validatePayPwd.do"));

        // a wrong one is sent as soon as it is complete, and refused
        server.put("/app/finance/validatePayPwd.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"auth\":1}}");
        // auth 1 is a refusal. Typing the last digit sends the check without confirm, the title
        // shows the error, and no screen starts.
        pwd.setText("111111");
        waitFor(() -> "支付密码错误，请重新输入".equals(((TextView) dialog.findViewById(R.id.pwd_title)).getText().toString()));
        assertEquals("111111", server.lastRequest("/app/finance/validatePayPwd.do").params.get("password"));
        assertNull(shadowOf(main).peekNextStartedActivity());

        // after a failure the next one waits for confirm
        server.put("/app/finance/validatePayPwd.do", "{\"code\":0,\"msg\":\"\",\"data\":{\"auth\":0}}");
        // auth 0 is accepted, and the wallet then opens with its balance loaded.
        pwd.setText("123456");
        dialog.findViewById(R.id.pwd_confirm_btn).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals("123456", server.lastRequest("/app/finance/validatePayPwd.do").params.get("password"));
        final WalletActivity wallet = next(main, WalletActivity.class);
        waitFor(() -> "¥320.00".equals(text(wallet, R.id.activity_wallet_money)));
    }

    /**
     * Account info with a 320.00 balance, an empty withdraw list and the draw limits. Tests build
     * variants by string replacement, which works because 320.00 and [] each appear only once
     * here.
     */
    private static final String WALLET = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"account_info\":{\"balance\":\"320.00\",\"income\":\"1000.00\","
            + "\"week_income\":\"200.00\",\"expected_earning\":\"80.00\",\"month_income\":\"600.00\"},\"bank\":{\"withdraw_list\":[]},"
            + "\"draw_cash_limit\":{\"drawLimit\":3,\"drawLeft\":2}}}";

    /** The wallet as the home tab opens it, with its account info loaded. */
    private static WalletActivity openWallet() throws Exception {
        // No intent is given, and the balance must show before returning so that clicks on the
        // wallet act on loaded data.
        final WalletActivity wallet = open(WalletActivity.class, null);
        waitFor(() -> "¥320.00".equals(text(wallet, R.id.activity_wallet_money)));
        return wallet;
    }

    /**
     * True when root or a descendant shows text containing the given text, ignoring case.
     */
    private static boolean hasText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void boundCardGoesToDrawCashAndCanBeUnbound() throws Exception {
        MoneyScreens.login();
        // One bound card means the bank list skips the bind screen and goes on to drawing cash.
        server.put("/wallet/orgAccountInfo", WALLET.replace("[]", "[{\"bank_no\":\"icbc\"}]"));
        WalletActivity wallet = openWallet();
        wallet.findViewById(R.id.activity_wallet_drawcash_container).performClick();
        BankListActivity banks = next(wallet, BankListActivity.class);

        final DrawCashActivity draw = next(banks, DrawCashActivity.class);
        waitFor(() -> draw.findViewById(R.id.draw_cash_ll_bank_card).isClickable());
        draw.findViewById(R.id.draw_cash_ll_bank_card).performClick();
        MyBankCardActivity card = next(draw, MyBankCardActivity.class);
        // The card screen shows the bound card's full number, unmasked.
        assertEquals("6222021234567890", text(card, R.id.my_bank_card_tv_card_no));
        card.findViewById(R.id.my_bank_card_tv_unbind).performClick();

        final UnBindBankActivity unbind = next(card, UnBindBankActivity.class);
        unbind.findViewById(R.id.unbind_bank_tv_confirm).performClick();
        // Confirming with no code is refused with this toast. Only after a code is typed is the
        // request sent, carrying the code and the bound bank's code.
        assertEquals("请输入验证码", String.valueOf(ShadowToast.getTextOfLatestToast()));
        ((EditText) unbind.findViewById(R.id.unbind_bank_et_code)).setText("1357");
        unbind.findViewById(R.id.unbind_bank_tv_confirm).performClick();
        waitFor(unbind::isFinishing);
        StandInServer.Request req = server.lastRequest("/service/unbindBankCard.do");
        assertEquals("1357", req.params.get("code"));
        assertEquals("icbc", req.params.get("bankNo"));
        assertEquals("解绑成功", String.valueOf(ShadowToast.getTextOfLatestToast()));
    }
}
