/*
 * Robolectric tests that buy template 104 through PayActivity, paying once with WeChat Pay and
 * once with Alipay. They check that only a successful payer result opens the template's draft in
 * EditVideoInfoActivity. pay() builds the screen from a Template, and ordered() submits an order
 * and checks that nothing opens yet. wechatAnswers() or alipayAnswers() then supply the payer's
 * result, and draftOpened() reads the draft back through CreationDao. For Alipay the result comes
 * from a replaced AliModel, so alipayAnswers must run before the pay button is clicked.
 */
package com.evvalio.lvying.commerce;

import static com.evvalio.lvying.commerce.Shop.app;
import static com.evvalio.lvying.commerce.Shop.click;
import static com.evvalio.lvying.commerce.Shop.later;
import static com.evvalio.lvying.commerce.Shop.toast;
import static com.evvalio.lvying.commerce.Shop.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.Template;
import com.evvalio.lvying.db.dao.CreationDao;
import com.evvalio.lvying.model.AliModel;
import com.evvalio.lvying.presenter.PayPresenter;
import com.evvalio.lvying.net.request.AddCreationRequest;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.EditVideoInfoActivity;
import com.evvalio.lvying.view.PayActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.evvalio.lvying.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Buying a paid template (漓江渔火, ¥19.90) with WeChat Pay or Alipay. The stand-in creates the
 * orders unpaid; only the payer's answer (WeChat's PayResp to WXPayEntryActivity, Alipay's
 * result) moves on to the template's draft. (The free template's order is TemplateJobsTest's.)
 */
@RunWith(RobolectricTestRunner.class)
public class PayJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    static PayActivity pay(boolean alipay) {
        // activePrice 1990 is what the screen shows as ¥19.90. marketPrice is set but never
        // asserted.
        Template t = new Template();
        t.id = 104;
        t.name = "漓江渔火";
        t.activePrice = 1990;
        t.marketPrice = 2990;
        Intent i = new Intent(app(), PayActivity.class).putExtra(PayActivity.KEY_TEMPLATE, t);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, i).setup().get();
        // Without this click the WeChat Pay path is taken; only the Alipay case selects rb_alipay.
        if (alipay) click(a, R.id.rb_alipay);
        return a;
    }

    /** Alipay as the payer answers it: the presenter's AliModel, whose payV2 hands over the SDK's result. */
    static void alipayAnswers(PayActivity a, String status, String memo) throws Exception {
        // Reflection swaps PayPresenter's private model field, so the next pay click reaches this
        // AliModel's payV2. It must be set before btn_pay is clicked.
        Field model = PayPresenter.class.getDeclaredField("model");
        model.setAccessible(true);
        model.set(a.getPresenter(), new AliModel() {
            @Override
            public Map<String, String> payV2(Activity activity, String orderInfo) {
                // The order string the presenter passes must name the alipay.trade.app.pay method.
                assertTrue(orderInfo, orderInfo.contains("method=alipay.trade.app.pay"));
                // The map carries the SDK's result keys. The screen reacts to resultStatus and, on
                // failure, shows memo.
                Map<String, String> r = new HashMap<>();
                r.put("resultStatus", status);
                r.put("memo", memo);
                r.put("result", "");
                return r;
            }
        });
    }

    /** WeChat hands its pay result to the app's WXPayEntryActivity, as the SDK's channel does. */
    static WXPayEntryActivity wechatAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        // Adds the token pair the SDK's own channel adds, and MMessageActV2.send must report that
        // it started the target activity.
        b.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        assertTrue(MMessageActV2.send(app(), args));
        // The intent that send started is built into a real WXPayEntryActivity, which handles the
        // PayResp. After 50 ms it must have finished itself.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, Shop.started(WXPayEntryActivity.class)).setup().get();
        later(50);
        assertTrue(entry.isFinishing());
        return entry;
    }

    static void draftOpened(PayActivity a) {
        Intent edit = Shop.started(EditVideoInfoActivity.class);
        // The draft's local id comes from the EditVideoInfoActivity intent, where -1 is only the
        // default for a missing extra. The lookup must find the draft for the paid template,
        // titled 漓江渔火 with a .zip URL.
        AddCreationRequest d = new CreationDao(app()).queryByLocalId(edit.getLongExtra("localId", -1));
        assertEquals("漓江渔火", d.title);
        assertTrue(d.zipUrl, d.zipUrl.endsWith(".zip"));
        assertTrue(a.isFinishing());
    }

    static void ordered(PayActivity a) {
        click(a, R.id.btn_pay);
        // The progress dialog closing marks the order's answer. The extra 300 ms and the empty
        // start queue show that the order alone opens nothing.
        waitUntil("order sent", () -> !ShadowDialog.getLatestDialog().isShowing());
        later(300);
        assertNull("nothing is paid yet", shadowOf(app()).peekNextStartedActivity());
    }

    @Test
    public void aTemplateIsPaidWithWeChatPayOrAlipayAndItsDraftOpens() throws Exception {
        Shop.logIn(Backend.TOURIST);
        PayActivity wx = pay(false);
        assertEquals("¥19.90", ((TextView) wx.findViewById(R.id.tv_price)).getText().toString());
        ordered(wx);
        // errCode 0 is the success answer, and only then does the draft open.
        wechatAnswers(0);
        draftOpened(wx);

        PayActivity ali = pay(true);
        // resultStatus 9000 counts as paid. Here one click both orders and receives the replaced
        // payV2's answer.
        alipayAnswers(ali, "9000", "");
        click(ali, R.id.btn_pay);
        draftOpened(ali);
    }

    @Test
    public void unsuccessfulPayResultsStayOnThePayScreenAndSayWhy() throws Exception {
        Shop.logIn(Backend.TOURIST);
        PayActivity a = pay(false);
        ordered(a);
        // errCode -2 shows pay_cancel and -1 shows pay_fail. Each call builds a new
        // WXPayEntryActivity while the pay screen stays.
        wechatAnswers(-2);
        assertEquals(app().getString(R.string.pay_cancel), toast());
        wechatAnswers(-1);
        assertEquals(app().getString(R.string.pay_fail), toast());

        click(a, R.id.rb_alipay);
        // resultStatus 6001 shows the memo text itself as the toast.
        alipayAnswers(a, "6001", "用户中途取消");
        click(a, R.id.btn_pay);
        waitUntil("memo", () -> "用户中途取消".equals(toast()));
        // The SDK without the Alipay app answers e.g. 4000 with an empty memo here.
        alipayAnswers(a, "4000", "");
        click(a, R.id.btn_pay);
        // With an empty memo the toast falls back to pay_fail.
        waitUntil("failed", () -> app().getString(R.string.pay_fail).equals(toast()));
        later(300);
        // After the failures nothing was started and the pay screen is still open.
        assertNull(shadowOf(app()).peekNextStartedActivity());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void payingWithoutASessionLeadsToLogin() {
        // No Shop.logIn here, so the pay click leads to WxLoginActivity with a toast asking the
        // user to log in again.
        PayActivity a = pay(true);
        click(a, R.id.btn_pay);
        Shop.started(WxLoginActivity.class);
        assertEquals("登录已过期，请重新登录", toast());
    }
}
