/*
 * Robolectric tests of the refusals on the account screens. Each case drives the screens through
 * Acc's helpers, with Backend.start() called before it and closeAll destroying every screen it
 * opened afterwards. The cases cover several checks. Local validation toasts appear before any
 * request, and server refusals keep the screen open. The verify button is enabled again after a
 * failed code request. Network failure is swapped in by reflection. WeChat replies are refused
 * when there is no app, a foreign state or a cancel, and WeChat can be bound and unbound from the
 * profile.
 */
package com.evvalio.lvying.account;

import static com.evvalio.lvying.account.Acc.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evvalio.lvying.R;
import com.evvalio.lvying.net.apis.UsrApi;
import com.evvalio.lvying.testing.App;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.AlertPasswordActivity;
import com.evvalio.lvying.view.BindPhoneActivity;
import com.evvalio.lvying.view.EditPswActivity;
import com.evvalio.lvying.view.ForgetPswActivity;
import com.evvalio.lvying.view.NameEditActivity;
import com.evvalio.lvying.view.PersonInfoEditActivity;
import com.evvalio.lvying.view.RegisterActivity;
import com.evvalio.lvying.view.SetPasswordActivity;
import com.evvalio.lvying.view.WxLoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The checks and refusals the account screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Before
    public void setUp() {
        Backend.start();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Local checks in order, then the server's refusals; a refused code request can be asked again. */
    @Test
    public void verifyCodeAndRegisterChecks() {
        RegisterActivity r = open(RegisterActivity.class);
        click(r, R.id.tv_verify);
        // An empty phone is refused without a request, so the toast is checked at once rather than
        // awaited.
        assertEquals("手机号码不能为空", toast());
        type(r, R.id.et_name, Backend.TOURIST);
        click(r, R.id.tv_verify);
        // Backend.TOURIST is already registered, so the server refuses the code request.
        awaitToast("该手机号已注册");
        // After a refusal the verify button has to be enabled again, so that the code can be
        // requested anew.
        assertTrue(r.findViewById(R.id.tv_verify).isEnabled());

        click(r, R.id.btn_register);
        // Register checks the code before the password: with a phone present and both fields
        // empty, the code message comes first.
        assertEquals("验证码不能为空", toast());
        type(r, R.id.et_verify, "000000");
        click(r, R.id.btn_register);
        assertEquals("密码不能为空", toast());
        // A fresh phone with code 000000 and a password passes every local check, reaches the
        // server and is refused there. The screen stays open.
        type(r, R.id.et_name, Backend.newPhone());
        type(r, R.id.et_psw, "abc123");
        click(r, R.id.btn_register);
        awaitToast("验证码错误");
        assertFalse(r.isFinishing());

        ForgetPswActivity f = open(ForgetPswActivity.class);
        type(f, R.id.et_name, Backend.newPhone());
        click(f, R.id.tv_verify);
        // A phone that was never registered is refused a reset code.
        awaitToast("该手机号未注册");
        assertTrue(f.findViewById(R.id.tv_verify).isEnabled());
        // without network the code can be asked again, and the screen says why it failed
        ReflectionHelpers.setField(ReflectionHelpers.getField(f.getPresenter(), "usrModel"), "api", App.unreachable(UsrApi.class));
        click(f, R.id.tv_verify);
        awaitToast("连接失败，请检查网络");
        assertTrue(f.findViewById(R.id.tv_verify).isEnabled());

        // A logged-in user is created before the bind screen opens.
        newUser("pw1111");
        BindPhoneActivity b = open(BindPhoneActivity.class);
        // Opened with no intent extras, the screen shows this label. When the profile opens it for
        // a first bind, it shows a different one.
        assertEquals("新手机", text(b, R.id.tv_text));
        // Backend.PARTNER is already bound to another account, so the server refuses the code.
        type(b, R.id.et_name, Backend.PARTNER);
        click(b, R.id.tv_verify);
        awaitToast("该手机号已被其他账号绑定");
        assertTrue(b.findViewById(R.id.tv_verify).isEnabled());
    }

    /** Empty fields, a wrong old password and a short nickname keep the screen open. */
    @Test
    public void passwordAndNameChecks() {
        newUser("pw1111");
        AlertPasswordActivity alert = open(AlertPasswordActivity.class);
        type(alert, R.id.et_new_psw, "pw2222");
        // Only the new password is typed, so the empty old password is reported before any
        // request.
        click(alert, R.id.btn_register);
        assertEquals("密码不能为空", toast());
        type(alert, R.id.et_old_psw, "nope");
        click(alert, R.id.btn_register);
        // A wrong old password reaches the server, and its refusal leaves the screen open.
        awaitToast("原密码错误");
        assertFalse(alert.isFinishing());

        EditPswActivity edit = open(EditPswActivity.class);
        click(edit, R.id.btn_sure);
        // EditPswActivity takes its empty-field message from a string resource rather than a
        // literal.
        assertEquals(edit.getString(R.string.psw_empty_tips), toast());
        type(edit, R.id.et_old_psw, "nope");
        type(edit, R.id.et_new_psw, "pw2222");
        click(edit, R.id.btn_sure);
        awaitToast("原密码错误");

        SetPasswordActivity set = open(SetPasswordActivity.class);
        click(set, R.id.btn_register);
        assertEquals("密码不能为空", toast());
        assertFalse(set.isFinishing());

        NameEditActivity name = open(NameEditActivity.class);
        type(name, R.id.et_name, "a");
        click(name, R.id.btn_ok);
        // A one-character nickname is refused locally. The single message covers both an empty
        // name and one shorter than two characters.
        assertEquals("昵称为空或者少于两个字符", toast());
        assertFalse(name.isFinishing());
    }

    /** No WeChat app, a forged or cancelled answer; binding and unbinding from the profile. */
    @Test
    public void wechatAuthAndBinding() {
        WxLoginActivity a = open(WxLoginActivity.class);
        click(a, R.id.btn_wx_login);
        // installWeChat has not run yet, so the SDK finds no WeChat app and no activity is
        // started.
        assertEquals("请先安装微信", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        installWeChat();
        click(a, R.id.btn_wx_login);
        // The auth request is consumed and its state discarded. The reply then carries a state the
        // app never issued, and it is refused.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        wechatAnswers(Backend.WECHAT_CODE, "forged-state");
        assertEquals("微信授权失败", toast());
        click(a, R.id.btn_wx_login);
        Intent req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A cancelled reply is refused even with the real state, and the user stays logged out.
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null, req.getStringExtra("_wxapi_sendauth_req_state"));
        assertEquals("微信授权失败", toast());
        assertFalse(users().isLogin());
        assertFalse(a.isFinishing());

        newUser("pw1111");
        PersonInfoEditActivity p = open(PersonInfoEditActivity.class);
        assertEquals("未绑定", text(p, R.id.tv_wx));
        click(p, R.id.layout_wx);
        // Binding from the profile sends its own auth request, and that request's state is echoed
        // back in the reply.
        req = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The nanoTime suffix gives each run a WeChat code that no other account has used.
        wechatAnswers("wx-bind-" + System.nanoTime(), req.getStringExtra("_wxapi_sendauth_req_state"));
        awaitToast("绑定微信成功");
        assertEquals("已绑定", text(p, R.id.tv_wx));
        // Tapping a bound row asks for confirmation first; the positive button unbinds.
        click(p, R.id.layout_wx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("已解除微信绑定");
        assertEquals("未绑定", text(p, R.id.tv_wx));

        // This account is created through WeChat alone and has no phone, so the unbind is refused
        // and the row stays bound.
        ProfileJobsTest.wechatLogin("wx-only-" + System.nanoTime());
        p = open(PersonInfoEditActivity.class);
        click(p, R.id.layout_wx);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast("请先绑定手机号再解绑微信");
        assertEquals("已绑定", text(p, R.id.tv_wx));
    }
}
