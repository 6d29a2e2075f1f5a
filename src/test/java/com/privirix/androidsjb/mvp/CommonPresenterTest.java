/*
 * Checks what CommonPresenter tells its view when a response cannot be used as sent. The inner
 * View writes each callback into calls as a line of text. send attaches a fresh View to a new
 * presenter and posts once with tag 7. It then waits until the expected number of callbacks has
 * arrived and returns them in arrival order.
 */
package com.privirix.androidsjb.mvp;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.privirix.androidsjb.AppTest;
import com.privirix.androidsjb.mvp.contract.CommonContract;
import com.privirix.androidsjb.mvp.model.PostData;
import com.privirix.androidsjb.mvp.presenter.CommonPresenter;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;

public class CommonPresenterTest extends AppTest {

    private class View implements CommonContract.ICommonView {
        /**
         * A CopyOnWriteArrayList lets waitFor read the size while callbacks are still being added.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        boolean throwOnce;

        public Context getContext() {
            return app;
        }

        public void requestStart(int tag) {
            calls.add("start " + tag);
        }

        public void requestSuc(JSONObject json, int tag) {
            calls.add("suc " + tag + " " + json.getString("status") + " " + json.getString("msg"));
            // The assignment inside the condition clears throwOnce. Only the first requestSuc
            // throws; later calls skip the throw because of the short-circuit.
            if (throwOnce && !(throwOnce = false)) throw new IllegalStateException("view failed");
        }

        public void requestFail(int tag) {
            calls.add("fail " + tag);
        }
    }

    private List<String> send(String url, boolean throwOnce, int calls) {
        View v = new View();
        v.throwOnce = throwOnce;
        CommonPresenter p = new CommonPresenter();
        p.attach(v);
        p.sendPostInfo(new PostData(url, PostData.basePara(app), 7));
        waitFor(calls + " callbacks", () -> v.calls.size() == calls);
        return v.calls;
    }

    @Test
    public void aBadBodyOrAThrowingViewEndsInStatus400Error() throws Exception {
        // Port 0 makes the system pick a free port. The server answers 200 with an HTML body, and
        // the presenter must turn that into requestSuc with status 400 and msg "error" rather than
        // requestFail.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>not json</html>".getBytes());
            ex.close();
        });
        html.start();
        try {
            assertEquals("[start 7, suc 7 400 error]", send("http://127.0.0.1:" + html.getAddress().getPort() + "/x", false, 2).toString());
        } finally {
            html.stop(0);
        }
        // A good response, but the view throws once. The first requestSuc carries the real 200
        // answer, then the presenter calls requestSuc again with 400 "error", which gives three
        // callbacks in all.
        assertEquals("[start 7, suc 7 200 成功, suc 7 400 error]",
                send("http://www.service.example/xbsjb2/tab1right", true, 3).toString());
    }
}
