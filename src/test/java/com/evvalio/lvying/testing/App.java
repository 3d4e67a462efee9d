package com.evvalio.lvying.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvalio.lvying.bean.WeixinLoginResponse;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.utils.StringUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/** What every area's tests do: sign a seeded account in, and run the main looper until a condition holds. */
public final class App {
    private App() {
    }

    /** Signs a seeded account in through UsrModel and keeps it as the app does after login. */
    public static void logIn(String phone) {
        Backend.start();
        UsrModel model = new UsrModel(RuntimeEnvironment.getApplication());
        AtomicReference<Object> box = new AtomicReference<>();
        model.login(phone, StringUtils.md5(Backend.PASSWORD), new Observer<BaseResponse<WeixinLoginResponse>>() {
            public void onSubscribe(Disposable d) {
            }

            public void onNext(BaseResponse<WeixinLoginResponse> r) {
                box.set(r);
            }

            public void onError(Throwable e) {
                box.set(e);
            }

            public void onComplete() {
            }
        });
        waitUntil("login", () -> box.get() != null);
        if (box.get() instanceof Throwable) throw new AssertionError((Throwable) box.get());
        @SuppressWarnings("unchecked") BaseResponse<WeixinLoginResponse> r = (BaseResponse<WeixinLoginResponse>) box.get();
        assertTrue(r.msg, r.success);
        model.saveLoginUser(r.obj.appTourist, r.obj.token);
    }

    /** Runs the main looper (the app's callbacks, its delayed posts) until cond holds; worker threads run meanwhile. */
    public static void waitUntil(String what, BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            later(20);
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what + "; last toast: " + toast());
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's API of that interface on a loopback port where nothing listens: every call fails as without network. */
    public static <T> T unreachable(Class<T> api) {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return LvyingNetClient.getInstance().obtainClient().newBuilder().baseUrl("http://127.0.0.1:" + port + "/api/").build().create(api);
    }

    /** Lets the main looper's clock run on by ms (delayed posts come due). */
    public static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first TextView in the view's tree, depth first, or null. */
    public static TextView firstText(View v) {
        if (v instanceof TextView) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) v).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
