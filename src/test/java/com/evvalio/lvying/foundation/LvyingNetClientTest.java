/*
 * Checks the shared API client against a JDK HttpServer that is started on a free local port
 * before each test and stopped after it. The server has one handler. It records the "token" header
 * of each request in arrival order, then answers by path: canned JSON for the tourist-info and
 * verify-code paths, an HTML page for anything under /html/, and an empty 500 for every other
 * path. Each test builds a UsrApi from the client with only its base URL replaced, so calls reach
 * the local server or a closed port. errorOf subscribes a MyObserver and hands back the error it
 * reports.
 */
package com.evvalio.lvying.foundation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvalio.lvying.bean.Token;
import com.evvalio.lvying.bean.UserInfo;
import com.evvalio.lvying.model.UsrModel;
import com.evvalio.lvying.net.ExceptionHandle;
import com.evvalio.lvying.net.LvyingNetClient;
import com.evvalio.lvying.net.MyObserver;
import com.evvalio.lvying.net.apis.UsrApi;
import com.evvalio.lvying.net.response.BaseResponse;
import com.evvalio.lvying.presenter.BasePresenter;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * The API client as the models get it (LvyingNetClient.obtainClient), against a small local server:
 * the session token travels with every request, and failures reach MyObserver as coded messages.
 */
@RunWith(RobolectricTestRunner.class)
public class LvyingNetClientTest {

    /**
     * The Robolectric application, which UsrModel needs to save and clear the logged-in user.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * One entry per handled request, in order. String.valueOf turns a missing header into the text
     * "null".
     */
    private final List<String> tokens = new ArrayList<>();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // The token is recorded before the response is sent, so when a blocking call returns,
            // its entry is already in the list.
            tokens.add(String.valueOf(exchange.getRequestHeaders().getFirst("token")));
            int status = 200;
            String body;
            if (path.equals("/api/phone/tourist/touristInfo")) {
                body = "{\"success\":true,\"code\":\"0\",\"obj\":{\"id\":7,\"name\":\"小旅\"}}";
            } else if (path.equals("/api/phone/phonemsg/sendVerifyCode")) {
                body = "{\"success\":true,\"code\":\"0\",\"msg\":\"已发送\",\"obj\":\"sent\"}";
            } else if (path.startsWith("/html/")) {
                body = "<html>maintenance</html>";
            } else {
                // Any other path, such as the one updPsw calls, gets a 500 with no body.
                status = 500;
                body = "";
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells the server there is no body; 0 would mean a chunked body of
            // unknown length.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(bytes);
            }
        });
        server.start();
        // The port is known only after binding, so the base URL is read from the running server.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private UsrApi api(String baseUrl) {
        // Retrofit's newBuilder keeps the client's converters, call adapters and HTTP client and
        // changes only the base URL. Requests therefore pass through the same header handling the
        // models use.
        return LvyingNetClient.getInstance().obtainClient().newBuilder().baseUrl(baseUrl).build().create(UsrApi.class);
    }

    @Test
    public void requestsCarryTheLoginTokenUntilLogout() {
        UsrApi api = api(base + "/api/");
        // This call is made before any login, so it records "null".
        api.getUserInfo().blockingFirst();

        UserInfo user = new UserInfo();
        user.id = 7;
        Token token = new Token();
        token.token = "tok-7";
        token.refreshToken = "ref-7";
        UsrModel usrModel = new UsrModel(app);
        // After the user and token are saved, requests carry "tok-7" as the token header; the
        // refresh token is not what the server sees.
        usrModel.saveLoginUser(user, token);
        BaseResponse<UserInfo> info = api.getUserInfo().blockingFirst();
        assertEquals("小旅", info.obj.name);

        // Clearing the login user removes the header again.
        usrModel.clearLoginUser();
        api.getUserInfo().blockingFirst();

        // Three calls give three entries: before login, while logged in, and after logout.
        assertEquals(List.of("null", "tok-7", "null"), tokens);
    }

    @Test
    public void failuresReachTheObserverAsCodedMessages() throws Exception {
        // A plain value where an object is declared is read as a success with no obj.
        BaseResponse<JSONObject> sent = api(base + "/api/").sendVerifyCode("13800000000", 1).blockingFirst();
        assertTrue(sent.success);
        assertEquals("已发送", sent.msg);
        assertNull(sent.obj);

        // updPsw reaches a path the server does not know, and its 500 arrives as HTTP_ERROR.
        assertEquals(ExceptionHandle.HTTP_ERROR, errorOf(api(base + "/api/").updPsw("a", "b")).code);
        // With /html/ as the base URL, getUserInfo receives HTML, and the failed JSON read becomes
        // PARSE_ERROR.
        ExceptionHandle.ResponeThrowable parse = errorOf(api(base + "/html/").getUserInfo());
        assertEquals(ExceptionHandle.PARSE_ERROR, parse.code);
        assertEquals("解析错误", parse.getMessage());

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        ExceptionHandle.ResponeThrowable refused = errorOf(api("http://127.0.0.1:" + closedPort + "/api/").getUserInfo());
        assertEquals(ExceptionHandle.NETWORK_ERROR, refused.code);
        assertEquals("连接失败，请检查网络", refused.getMessage());
    }

    /** Runs the call synchronously through MyObserver, as the presenters do, and returns its error. */
    private <T extends BaseResponse> ExceptionHandle.ResponeThrowable errorOf(Observable<T> call) {
        // The one-element array lets the anonymous observer hand its error out. The result is null
        // if onError was not called before subscribe returned.
        final ExceptionHandle.ResponeThrowable[] error = new ExceptionHandle.ResponeThrowable[1];
        // Success and completion are overridden to do nothing, so only the converted
        // ResponeThrowable is kept.
        call.subscribe(new MyObserver<T>(new BasePresenter<>(null)) {
            @Override
            public void onComplete() {
            }

            @Override
            public void onSucceed(T t) {
            }

            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
                error[0] = e;
            }
        });
        return error[0];
    }
}
