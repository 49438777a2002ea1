/*
 * Runs AdServerServiceV2's ad-kind check against a local com.sun HttpServer that records each
 * query string and replies with whatever answer holds. check sets answer, starts the service
 * through Robolectric and waits on the private thread the service starts, so the assertions run
 * only after the reply has been handled. A reply of "0" must store no ad preferences. A reply of
 * "1\n" must store kind "1" and an update time no earlier than the check.
 */
package com.tordaro.smartpassword.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.tordaro.smartpassword.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad-kind check against a local stand-in: the test run maps the two ".example" ad hosts to
 * this machine (surefire's -Djdk.net.hosts.file, src/test/resources/ad-hosts), and the stand-in
 * answers on port 80, the port the service's URLs imply.
 */
@RunWith(RobolectricTestRunner.class)
public class AdServerServiceV2Test {
    private HttpServer server;
    private String answer;
    /**
     * Kept across both checks in one test, so its size counts requests: 1 after the first check, 2
     * after the second.
     */
    private final List<String> queries = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // A backlog of 0 lets the system pick the queue length.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
        server.createContext("/AppAdCheck.php", exchange -> {
            queries.add(exchange.getRequestURI().getQuery());
            // Read at request time on the server's thread, so check must set it before the service
            // starts.
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops at once, which frees the port for the next test's server.
        server.stop(0);
    }

    /** Starts the service as the host does and waits for the check thread it starts. */
    private void check(String reply) throws Exception {
        answer = reply;
        // startCommand runs onStartCommand with flags 0 and start id 1, and that starts
        // checkThread.
        AdServerServiceV2 service = Robolectric.buildService(AdServerServiceV2.class).create().startCommand(0, 1).get();
        // Read by reflection because the field is private; renaming it makes getDeclaredField
        // throw NoSuchFieldException. The join waits at most 20 seconds, so a stuck check fails
        // the assertions instead of hanging the run.
        Field thread = AdServerServiceV2.class.getDeclaredField("checkThread");
        thread.setAccessible(true);
        ((Thread) thread.get(service)).join(20000);
    }

    @Test
    public void serverAnswerSetsTheAdKindAndZeroStoresNothing() throws Exception {
        SharedPreferences preferences = AppHost.preferences();

        check("0");
        assertEquals(1, queries.size());
        // The query is the failure message, so a mismatch shows what was sent.
        assertTrue(queries.get(0), queries.get(0).startsWith("kind=com.tordaro.smartpassword&lang="));
        assertFalse(preferences.contains("PREFERENCE_AD_KIND"));
        assertFalse(preferences.contains("PREFERENCE_AD_UPDATED_TIME"));

        long before = System.currentTimeMillis();
        // The stored kind is "1", so the reply's line end is not kept.
        check("1\n");
        assertEquals(2, queries.size());
        assertEquals("1", preferences.getString("PREFERENCE_AD_KIND", ""));
        assertTrue(preferences.getLong("PREFERENCE_AD_UPDATED_TIME", 0) >= before);
    }
}
