/*
 * Checks that NetworkRequest hands each outcome of an async request to exactly one handler
 * callback, on the main thread, together with the URL the caller passed. The handler records every
 * callback as one string in calls, holding the kind, the URL, whether it ran on the main looper
 * and the result. The test waits for the list to grow by one before each check. request(true)
 * makes onResponse throw, which is how the data-error path is reached.
 */
package com.velrevex.iexuetang.xxmskt.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.velrevex.iexuetang.xxmskt.ScreenTestBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class NetworkRequestTest extends ScreenTestBase {

    /**
     * Calls are appended in order of arrival, and each check reads the entry at the index the wait
     * has just reached.
     */
    private final List<String> calls = new ArrayList<>();

    private NetworkRequest request(final boolean throwing) {
        return new NetworkRequest(new NetworkRequest.RequestDataHandler() {
            @Override
            public Object onResponse(String url, String response) throws Exception {
                if (throwing) throw new IllegalStateException("bad data");
                return response;
            }

            @Override
            public void onRequestCompleted(String url, Object object) {
                record("completed", url, object);
            }

            @Override
            public void onNetworkTimeout(String url) {
                record("timeout", url, null);
            }

            @Override
            public void onDataError(String url, Exception exception) {
                record("error", url, exception.getMessage());
            }
        });
    }

    private void record(String kind, String url, Object result) {
        // main=true means the callback ran on the main looper.
        calls.add(kind + " " + url + " main=" + (Looper.myLooper() == Looper.getMainLooper()) + " " + result);
    }

    @Test
    public void eachOutcomeReachesTheMainThreadWithTheCallersUrl() throws Exception {
        String url = "https://www.vipshop-service.example/api/product/get_version";
        String missing = "https://www.vipshop-service.example/api/product/none";
        Map<String, String> args = new TreeMap<>();
        args.put("product_id", "18");
        request(false).newAsyncRequest(url, args);
        waitUntil(() -> calls.size() == 1);
        // The raw response body comes back unchanged as the result, so it begins with the server's
        // JSON carrying code 200.
        assertTrue(calls.get(0), calls.get(0).startsWith("completed " + url + " main=true {\"code\":200"));
        request(true).newAsyncRequest(url, args);
        waitUntil(() -> calls.size() == 2);
        // An exception thrown in onResponse reaches onDataError with that exception's message.
        assertEquals("error " + url + " main=true bad data", calls.get(1));
        request(false).newAsyncRequest(missing, args);
        waitUntil(() -> calls.size() == 3);
        // An endpoint the server does not know, answered with 404, is reported as a timeout.
        assertEquals("timeout " + missing + " main=true null", calls.get(2));
        server.stop();
        request(false).newAsyncRequest(url, args);
        waitUntil(() -> calls.size() == 4);
        // A refused connection after stopping the server is also reported as a timeout.
        assertEquals("timeout " + url + " main=true null", calls.get(3));
        // A sync request with a null handler and the server stopped returns null.
        assertNull(new NetworkRequest(null).newSyncRequest(url, args));
    }
}
