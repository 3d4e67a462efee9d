/*
 * Drives UsrModel and CommonModel calls against Backend under Robolectric and checks what the
 * server keeps: verify codes, accounts, sessions, profile fields and uploaded files. Each model
 * call gets a fresh observer from next(), which also repoints the shared pending box, and answer()
 * or ok() then idles the main looper until that box is filled. Because pending belongs to the
 * latest next(), calls go one at a time: start a call, then read its answer before starting
 * another. setUp starts Backend and builds a new UsrModel before every test.
 */
package com.evvalio.lvying.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.bean.WeixinLoginResponse;
import com.evvalio.lvying.model.CommonModel;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.QiniuUploadManager;
import com.evvalio.lvying.net.Urls;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.net.response.QiniuTokenResponse;
import com.evvalio.lvying.testing.Backend;
import com.evvalio.lvying.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * The app's account model (UsrModel, through LvyingNetClient) against the backend stand-in:
 * registering with the code the stand-in "sent", logging in, and reading back what was written.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendTest {

    private UsrModel model;

    @Before
    public void setUp() {
        // Started first so the model built on the next line has a server to send its requests to.
        Backend.start();
        model = new UsrModel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void registerWithTheSentCodeThenLogIn() {
        // psw is the md5 of a plain text, the form the model sends as a password. The phone comes
        // from Backend.newPhone, so registration does not reuse a number from another test.
        String phone = Backend.newPhone(), psw = StringUtils.md5("lvying-2024");
        // The code is read back from Backend on the next lines rather than received as a message.
        model.sendVerifyCode(phone, 1, next());
        assertTrue(ok());
        String code = Backend.verifyCode(phone);
        assertNotNull(code);

        // UsrModel.register(phone, verifyCode, password) sends its 2nd argument as psw, as PersonPresenter calls it.
        model.register(phone, psw, code, next());
        assertTrue(ok());
        assertNull("a code is used once", Backend.verifyCode(phone));

        model.login(phone, psw, next());
        // login.obj carries both the appTourist and the token. saveLoginUser has to store them
        // before isLogin() turns true and before getUserInfo is answered for this user.
        BaseResponse<WeixinLoginResponse> login = answer();
        assertTrue(login.msg, login.success);
        model.saveLoginUser(login.obj.appTourist, login.obj.token);
        assertTrue(model.isLogin());

        model.getUserInfo(next());
        BaseResponse<UserInfo> me = answer();
        assertTrue(me.success);
        assertEquals(phone, me.obj.phone);
        // The id from login and the id from getUserInfo must agree, which ties the session to the
        // registered account.
        assertEquals(login.obj.appTourist.id, me.obj.id);
    }

    @Test
    public void registrationAndLoginRefuseWrongCodesAndPasswords() {
        String phone = Backend.newPhone(), psw = StringUtils.md5("right");
        model.sendVerifyCode(phone, 1, next());
        assertTrue(ok());
        String code = Backend.verifyCode(phone);
        // Picks a six-digit code that differs from the real one: 111111 if the real code happens
        // to be 000000, otherwise 000000.
        model.register(phone, psw, code.equals("000000") ? "111111" : "000000", next());
        assertFalse(ok());
        model.register(phone, psw, code, next());
        assertTrue(ok());

        // Once the number is registered, a second code request with type 1 is refused.
        model.sendVerifyCode(phone, 1, next());
        assertFalse("the number is taken now", ok());
        model.login(phone, StringUtils.md5("wrong"), next());
        assertFalse(ok());
    }

    @Test
    public void profileEditIsWhatTheNextReadReturns() {
        registerAndLogIn(Backend.newPhone(), StringUtils.md5("profile"));
        // nanoTime % 10000 appends a number from 0 to 9999, so the name likely differs between
        // runs and the read-back shows this edit rather than an older value.
        String name = "旅人" + System.nanoTime() % 10000;
        // Arguments in order: sex 2, name, birthday, an avatar URL under Backend's /cdn path,
        // province and city. The read-back checks sex, name, city and birthday.
        model.editUserInfo(2, name, "1991-02-03", Backend.url("/cdn/img/me.png"), "浙江省", "宁波", next());
        assertTrue(ok());

        model.getUserInfo(next());
        UserInfo me = this.<BaseResponse<UserInfo>>answer().obj;
        assertEquals(name, me.name);
        assertEquals(2, me.sex);
        assertEquals("宁波", me.city);
        assertEquals("1991-02-03", me.birthday);
    }

    @Test
    public void passwordChangeNeedsTheOldOneAndReplacesIt() {
        String phone = Backend.newPhone(), first = StringUtils.md5("first"), second = StringUtils.md5("second");
        registerAndLogIn(phone, first);

        // UsrModel.updPsw(a, b) sends a as psw (the new one) and b as oldPsw, as the app calls it.
        model.updPsw(second, StringUtils.md5("not-it"), next());
        // With a wrong old password the change is refused. The later failed login with first shows
        // that the good call did replace it.
        assertFalse(ok());
        model.updPsw(second, first, next());
        assertTrue(ok());
        model.login(phone, first, next());
        assertFalse(ok());
        model.login(phone, second, next());
        assertTrue(ok());
    }

    @Test
    public void withoutASessionTheServerAnswers1001() {
        // No login happens in this test, so the request carries no saved session.
        model.getUserInfo(next());
        BaseResponse<UserInfo> r = answer();
        assertFalse(r.success);
        assertEquals("1001", r.code);
    }

    @Test
    public void qiniuUploadLandsOnTheStandInAndTheCdnServesIt() throws Exception {
        new CommonModel().getUploadToken(next());
        String token = this.<BaseResponse<QiniuTokenResponse>>answer().obj.uptoken;
        File file = File.createTempFile("clip", ".txt");
        Files.write(file.toPath(), "旅影上传".getBytes(StandardCharsets.UTF_8));

        // The upload is observed with lambdas instead of next(), so pending is repointed by hand.
        // A success stores the url, and an error stores the Throwable that answer() rethrows. An
        // unsucceeded result stores nothing, so answer() runs out its 20 seconds and fails.
        pending = new AtomicReference<>();
        QiniuUploadManager.getInstance().put(file.getPath(), null, token)
                .subscribe(r -> { if (r.isSucceed) pending.set(r.url); }, e -> pending.set(e));
        String url = answer();
        assertTrue(url, url.startsWith(Urls.QINIU_HOST));
        // The path from /cdn/ onward is fetched from Backend and must return the UTF-8 text
        // written above.
        assertEquals("旅影上传", Backend.get(url.substring(url.indexOf("/cdn/"))));
    }

    /**
     * Shared setup for tests that need an account: request a code, register with it, then log in,
     * which leaves the model holding a saved session.
     */
    private void registerAndLogIn(String phone, String md5Psw) {
        model.sendVerifyCode(phone, 1, next());
        assertTrue(ok());
        model.register(phone, md5Psw, Backend.verifyCode(phone), next());
        assertTrue(ok());
        logIn(phone, md5Psw);
    }

    private void logIn(String phone, String md5Psw) {
        model.login(phone, md5Psw, next());
        BaseResponse<WeixinLoginResponse> r = answer();
        assertTrue(r.msg, r.success);
        model.saveLoginUser(r.obj.appTourist, r.obj.token);
    }

    /**
     * The box for the latest call, set by next() or by hand and read by answer(). Null means no
     * answer yet.
     */
    private AtomicReference<Object> pending;

    /** An observer for the next model call; answer() waits for what it receives. */
    private <T> Observer<T> next() {
        // The observer keeps its own local box, so it still writes there after pending is
        // repointed. A late answer from an older call then lands where answer() no longer looks.
        AtomicReference<Object> box = pending = new AtomicReference<>();
        return new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(T t) {
                box.set(t);
            }

            @Override
            public void onError(Throwable e) {
                // Values and errors share the box, and answer() tells them apart with instanceof
                // Throwable.
                box.set(e);
            }

            @Override
            public void onComplete() {
            }
        };
    }

    /** Idles the main looper until the last call's observer got its answer. */
    @SuppressWarnings("unchecked")
    private <T> T answer() {
        // Polls for at most 20 seconds. Each pass idles the main looper so posted callbacks run,
        // then sleeps 5 ms so background work can progress.
        long end = System.currentTimeMillis() + 20000;
        while (pending.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // An error from onError fails the test with its original cause. A timeout leaves null and
        // fails on the next line.
        if (pending.get() instanceof Throwable) throw new AssertionError((Throwable) pending.get());
        assertNotNull("no answer from the stand-in", pending.get());
        // The cast is unchecked: the caller's expected type must match what the observer received,
        // or a ClassCastException appears where the value is used.
        return (T) pending.get();
    }

    private boolean ok() {
        // Only the success flag is read; msg and code are dropped.
        return this.<BaseResponse<?>>answer().success;
    }
}
