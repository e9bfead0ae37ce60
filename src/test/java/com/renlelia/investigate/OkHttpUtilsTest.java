/*
 * Checks what OkHttp_Utils.requestApi hands its callback in four cases: a normal reply, a refused
 * session, a failed connection with and without an earlier good reply for the same action, and a
 * reply that is not JSON. Every call goes through ask, which turns the callback's code and message
 * into one string. Network failure is produced by pointing the JVM's http.proxyPort at a port
 * where nothing listens.
 */
package com.renlelia.investigate;

import static org.junit.Assert.assertEquals;

import com.lzy.okgo.OkGo;
import com.renlelia.investigate.http.OkHttp_Utils;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class OkHttpUtilsTest extends AppTestBase {

    private static String ask(String action) {
        List<String> answer = new ArrayList<>();
        // The callback may run on another thread, so ask waits until it has added its "code msg"
        // text and then returns the first entry.
        OkHttp_Utils.requestApi("member", "index", action, "", (code, msg, obj) -> answer.add(code + " " + msg));
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void failedRequestFallsBackToTheKeptReplyElseReportsNoNetwork() throws Exception {
        assertEquals("200 ok", ask("get_url"));
        // get_nothing is not among the actions the server answers without a session, and no token
        // is sent, so the server answers 403 with this message.
        assertEquals("403 登录已失效，请重新登录", ask("get_nothing"));
        int closed;
        // Binding to port 0 and closing the socket at once yields a free port with nothing
        // listening on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        // Evicting pooled connections makes the next request connect afresh through the new proxy
        // port instead of reusing an open connection.
        OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
        assertEquals("200 ok", ask("get_url"));
        // get_other never had a good reply, so there is nothing to fall back on and the no-network
        // result is expected.
        assertEquals("0 无可用网络！", ask("get_other"));
    }

    @Test
    public void replyThatIsNotJsonIsReported() throws Exception {
        HttpServer errorPage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        errorPage.createContext("/", exchange -> {
            byte[] body = "<html><body>Fatal error</body></html>".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        errorPage.start();
        try {
            System.setProperty("http.proxyPort", String.valueOf(errorPage.getAddress().getPort()));
            OkGo.getInstance().getOkHttpClient().connectionPool().evictAll();
            assertEquals("291 返回的数据格式不对", ask("get_url"));
        } finally {
            errorPage.stop(0);
        }
    }
}
