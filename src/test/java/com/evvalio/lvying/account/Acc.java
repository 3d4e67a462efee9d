/*
 * Static helpers that drive the account screens under Robolectric: open builds an activity, runs
 * it to the visible state and records its controller, type and click act on its views, and await
 * idles the main looper and polls until a condition holds. register, login and newUser chain these
 * into whole flows against Backend. installWeChat and wechatAnswers make the WeChat SDK find an
 * installed app and receive a reply. Tests call closeAll after each case, because the list of
 * opened controllers is static and shared by every test in the run.
 */
package com.evvalio.lvying.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.evvalio.lvying.R;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.view.LoginActivity;
import com.evvalio.lvying.view.RegisterActivity;
import com.evvalio.lvying.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared steps of the account tests: waiting for the stand-in, typing, clicking, signing in. */
final class Acc {
    private Acc() {
    }

    /** Runs the main looper until cond holds (replies come back from the io threads). */
    static void await(BooleanSupplier cond) {
        // The deadline is sixty seconds from the first call. Each pass idles the main looper
        // before cond is checked, so posted callbacks run first, then sleeps 20 ms so work on
        // other threads can progress. A condition that is already true returns after one idle and
        // no sleep.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            // The failure message carries the latest toast, which is usually the screen's own
            // reason why the awaited state never came. It is null if no toast was shown.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last toast: " + toast());
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    static void awaitToast(String text) {
        // Only the latest toast is compared, so an identical toast left from an earlier step
        // already satisfies the wait. Callers reset ShadowToast first when that matters.
        await(() -> text.equals(toast()));
    }

    static String toast() {
        // Null when no toast has been shown since the last reset.
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Every controller built by open, kept in creation order until closeAll tears them down. Being
     * static, it outlives a single test.
     */
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    static <T extends Activity> T open(Class<T> c, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // presenter exist by the time open returns.
        ActivityController<T> controller = Robolectric.buildActivity(c, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Destroys the screens a test opened, so that none stays subscribed to the app's event bus. */
    static void closeAll() {
        for (ActivityController<?> c : opened) {
            try {
                // Each controller is paused, stopped and destroyed. One that throws does not keep
                // the others from being torn down.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished or destroyed
            }
        }
        // Cleared so the next test starts with an empty list and no controller is destroyed twice.
        opened.clear();
    }

    static <T extends Activity> T open(Class<T> c) {
        // An explicit intent for c with the application as its context and no extras.
        return open(c, new Intent(RuntimeEnvironment.getApplication(), c));
    }

    /** The next activity the app started, which must be of class c. */
    static Intent started(Class<?> c) {
        // Consumes the head of the application's queue of started activities, so successive calls
        // check successive starts in order. A null intent becomes a failed equality check rather
        // than a NullPointerException.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A tap; the looper runs so that ButterKnife's debounce lets the next tap through. */
    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static UsrModel users() {
        // A new UsrModel on the application context on every call; the tests read the login state
        // through it.
        return new UsrModel(RuntimeEnvironment.getApplication());
    }

    /** Registers a new account through RegisterActivity; returns its phone. */
    static String register(String psw) {
        // Backend.newPhone supplies the number, and the code for that same number is read back
        // from Backend below.
        String phone = Backend.newPhone();
        RegisterActivity r = open(RegisterActivity.class);
        type(r, R.id.et_name, phone);
        click(r, R.id.tv_verify);
        // The send toast is awaited before the code is read, so Backend has issued a code for this
        // phone by then.
        awaitToast("发送成功");
        type(r, R.id.et_verify, Backend.verifyCode(phone));
        type(r, R.id.et_psw, psw);
        click(r, R.id.btn_register);
        // Registration finishes the screen and starts LoginActivity. That start is consumed here,
        // so later started() checks only see what comes after it.
        await(r::isFinishing);
        started(LoginActivity.class);
        return phone;
    }

    /** Logs in through LoginActivity. */
    static void login(String phone, String psw) {
        LoginActivity a = open(LoginActivity.class);
        type(a, R.id.et_name, phone);
        type(a, R.id.et_psw, psw);
        click(a, R.id.btn_login);
        // A finishing login screen means the login succeeded. The start it queued is cleared,
        // because callers do not check where it went.
        await(a::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** A new account, logged in; returns its phone. */
    static String newUser(String psw) {
        // Registration leaves the user logged out, so a login follows it.
        String phone = register(psw);
        login(phone, psw);
        return phone;
    }

    /** The WeChat app as the SDK checks it: package com.tencent.mm signed with WeChat's certificate. */
    static void installWeChat() {
        // The package carries only its name, an ApplicationInfo with the same package and the
        // signature.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        try {
            // The certificate string is read by reflection from the SDK's private constant, so the
            // installed signature equals the one the SDK holds. A missing field fails the test.
            Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            wechat.signatures = new Signature[]{new Signature((String) cert.get(null))};
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
    }

    /** WeChat answers an auth request: the SendAuth.Resp reaches WXEntryActivity as the SDK delivers it. */
    static void wechatAnswers(int errCode, String code, String state) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = state;
        Bundle b = new Bundle();
        // toBundle writes the response fields into b, and those become the intent extras.
        resp.toBundle(b);
        String content = "weixin://sendresp", pkg = "com.tencent.mm";
        // The same content, version and package are passed to the reflective call and also placed
        // in the intent extras.
        int version = 0x26080000;
        byte[] checksum;
        try {
            // The byte array returned by this reflective call is sent as _mmessage_checksum. A
            // missing class or method fails the test with an AssertionError.
            checksum = (byte[]) Class.forName("com.tencent.mm.opensdk.channel.a.a")
                    .getMethod("a", String.class, int.class, String.class).invoke(null, content, version, pkg);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The intent targets WXEntryActivity directly and carries the response bundle plus the
        // message extras.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content).putExtra("_mmessage_sdkVersion", version)
                .putExtra("_mmessage_appPackage", pkg).putExtra("_mmessage_checksum", checksum);
        Activity entry = open(WXEntryActivity.class, i);
        // WXEntryActivity finishes itself once it handles the reply, so a reply it does not handle
        // fails here.
        assertEquals(true, entry.isFinishing());
    }

    static void wechatAnswers(String code, String state) {
        // Shorthand for a successful reply.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, code, state);
    }
}
