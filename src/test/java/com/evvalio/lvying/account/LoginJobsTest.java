/*
 * Robolectric tests of the login-side flows: phone login with its local checks and server refusal,
 * a phone login without network, WeChat login through a reply delivered to WXEntryActivity,
 * registering and then logging in on the same login screen, and resetting a forgotten password.
 * Each case calls Backend.start() first and uses Acc's helpers to type, click, await toasts and
 * check started intents. closeAll in tearDown destroys the screens opened through Acc.open.
 */
package com.evvalio.lvying.account;

import static com.evvalio.lvying.account.Acc.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvalio.lvying.MainActivity;
import com.evvalio.lvying.R;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.db.TinyDb;
import com.evvalio.lvying.net.apis.UsrApi;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.FindPswActivity;
import com.evvalio.lvying.view.ForgetPswActivity;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.RegisterActivity;
import com.evvalio.lvying.view.WxLoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1-4: phone login, WeChat login, registering, a forgotten password. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    @Test
    public void phoneLogin() {
        LoginActivity a = open(LoginActivity.class);
        // The empty phone is checked before the password, so the phone message comes first.
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.login_name_empty_tips), toast());
        type(a, R.id.et_name, Backend.TOURIST);
        click(a, R.id.btn_login);
        assertEquals(a.getString(R.string.psw_empty_tips), toast());

        type(a, R.id.et_psw, "654321");
        click(a, R.id.btn_login);
        // A wrong password for a registered phone is refused by the server, and nobody is logged
        // in.
        awaitToast("手机号或密码错误");
        assertFalse(users().isLogin());

        type(a, R.id.et_psw, Backend.PASSWORD);
        click(a, R.id.btn_login);
        await(a::isFinishing);
        UserInfo u = users().getCurrentUserInfo();
        assertEquals("游客小王", u.name);
        // The logged-in user's token is also stored in TinyDb under the key "token".
        assertEquals(u.token, new TinyDb(a).getString("token"));
        // The login opens MainActivity with the tag extra OwnerFragment.
        assertEquals("OwnerFragment", started(MainActivity.class).getStringExtra("tag"));
        // the next login screen offers the remembered phone
        assertEquals(Backend.TOURIST, text(open(LoginActivity.class), R.id.et_name));
    }

    @Test
    public void aPhoneLoginWithoutNetworkSaysSo() {
        LoginActivity a = open(LoginActivity.class);
        // On this screen the presenter's field is named model, not usrModel as on the forget
        // screen. Its api is replaced with an unreachable one.
        ReflectionHelpers.setField(ReflectionHelpers.getField(a.getPresenter(), "model"), "api", App.unreachable(UsrApi.class));
        type(a, R.id.et_name, Backend.TOURIST);
        type(a, R.id.et_psw, Backend.PASSWORD);
        click(a, R.id.btn_login);
        awaitToast(a.getString(R.string.net_error));
        assertFalse(a.isFinishing());
    }

    @Test
    public void wechatLogin() {
        installWeChat();
        WxLoginActivity.go2Activity(RuntimeEnvironment.getApplication());
        Intent i = started(WxLoginActivity.class);
        // go2Activity starts from the application context, which needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        WxLoginActivity a = open(WxLoginActivity.class, i);

        click(a, R.id.btn_wx_login);
        // the SDK hands the auth request to WeChat
        Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", req.getComponent().getPackageName());
        // The request asks for the snsapi_userinfo scope, and its state extra is echoed back in
        // the reply.
        assertEquals("snsapi_userinfo", req.getStringExtra("_wxapi_sendauth_req_scope"));
        wechatAnswers(Backend.WECHAT_CODE, req.getStringExtra("_wxapi_sendauth_req_state"));

        await(a::isFinishing);
        assertEquals("微信用户阿明", users().getCurrentUserInfo().name);
        started(MainActivity.class);
    }

    @Test
    public void registerThenLogin() {
        // Built directly instead of through open, so that this one instance can receive the later
        // intent through newIntent.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        click(login.get(), R.id.tv_register);
        // The intent the login screen started is reused, so RegisterActivity gets exactly what the
        // app sent.
        RegisterActivity r = open(RegisterActivity.class, started(RegisterActivity.class));

        String phone = Backend.newPhone();
        type(r, R.id.et_name, phone);
        click(r, R.id.tv_verify);
        awaitToast("发送成功");
        type(r, R.id.et_verify, Backend.verifyCode(phone));
        type(r, R.id.et_psw, "abc123");
        click(r, R.id.btn_register);
        await(r::isFinishing);
        // Registering does not log the user in.
        assertEquals("注册成功！", toast());
        assertFalse(users().isLogin());

        // back on the login screen, which shows the new phone
        login.newIntent(started(LoginActivity.class));
        assertEquals(phone, text(login.get(), R.id.et_name));
        type(login.get(), R.id.et_psw, "abc123");
        click(login.get(), R.id.btn_login);
        await(login.get()::isFinishing);
        assertEquals(phone, users().getCurrentUserInfo().phone);
    }

    @Test
    public void forgotPassword() {
        // register leaves the user logged out with the password old111.
        String phone = register("old111");
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.tv_forget_psw);
        ForgetPswActivity f = open(ForgetPswActivity.class, started(ForgetPswActivity.class));
        type(f, R.id.et_name, phone);
        click(f, R.id.tv_verify);
        awaitToast("发送成功");
        type(f, R.id.et_verify, Backend.verifyCode(phone));
        type(f, R.id.et_psw, "new222");
        click(f, R.id.btn_register);
        await(f::isFinishing);
        assertEquals("找回密码成功！", toast());
        login(phone, "new222");
        assertEquals(phone, users().getCurrentUserInfo().phone);

        // the legacy screen only checks the password and sends nothing
        FindPswActivity legacy = open(FindPswActivity.class);
        click(legacy, R.id.btn_sure);
        assertEquals(legacy.getString(R.string.psw_empty_tips), toast());
        type(legacy, R.id.et_name, phone);
        type(legacy, R.id.et_psw, "x");
        // The toast log is cleared, so the null check below only sees what this click produced.
        ShadowToast.reset();
        click(legacy, R.id.btn_sure);
        // No toast and no finish: this screen sends no request for a phone and password.
        assertNull(toast());
        assertFalse(legacy.isFinishing());
    }
}
