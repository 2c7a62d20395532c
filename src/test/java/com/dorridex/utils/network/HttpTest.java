/*
 * Runs an HttpServer on a free loopback port, then checks how the HttpHandler and MultiHttpHandler
 * singletons queue, retry and send requests. The server's handler records, for each path, the
 * number of hits and the method, content type and body, and it tracks the peak number of
 * concurrent requests. It holds each request for 100 ms, then answers 200 for paths under /ok/ and
 * 404 for any other. Each test sets the done latch before queuing requests, because every success
 * or error callback counts it down, then waits for all of them.
 */
package com.dorridex.utils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Queued URLs are fetched from a server on this machine; failures are retried once. */
public class HttpTest {
    private HttpServer server;
    private String base;
    /**
     * Request paths mapped to attempt counts. The maps and list here are concurrent because the
     * server's pool threads and the handlers' callback threads write to them.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<String, AtomicInteger>();
    /**
     * inFlight is the number of requests being served now, and mostInFlight is the highest value
     * it has reached.
     */
    private final AtomicInteger inFlight = new AtomicInteger(), mostInFlight = new AtomicInteger();
    /**
     * Response bodies, or "error", in the order their callbacks arrived.
     */
    private final List<String> got = new CopyOnWriteArrayList<String>();
    private final Map<String, String> sent = new ConcurrentHashMap<String, String>();
    private CountDownLatch done;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool serves requests in parallel, so the peak in mostInFlight reflects how many
        // requests the client sends at once rather than a server limit.
        server.setExecutor(Executors.newCachedThreadPool());
        // /ok/NAME answers NAME after a short pause; any other path is not found
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Counted before the response, so a retried path is counted once per attempt.
            hits.computeIfAbsent(path, p -> new AtomicInteger()).incrementAndGet();
            sent.put(path, exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
                    + "\n" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            mostInFlight.accumulateAndGet(inFlight.incrementAndGet(), Math::max);
            try {
                // The pause makes requests sent together overlap in time, so they show up in the
                // peak.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            inFlight.decrementAndGet();
            // The body is the last path segment: "/ok/a" answers "a" and "/missing" answers
            // "missing" with a 404.
            byte[] body = path.substring(path.lastIndexOf('/') + 1).getBytes("UTF-8");
            exchange.sendResponseHeaders(path.startsWith("/ok/") ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Both callbacks append to got and count down done once, so each request completes the latch
     * exactly once, whether it succeeds or fails.
     */
    private IHttpResponseReceiver receiver() {
        return new IHttpResponseReceiver() {
            public void handleHttpResponse(byte[] data) {
                got.add(new String(data));
                done.countDown();
            }

            public void error(String message) {
                got.add("error");
                done.countDown();
            }
        };
    }

    @Test
    public void handlerFetchesInTurnAndReportsAFailureAfterItsRetry() throws Exception {
        done = new CountDownLatch(3);
        HttpHandler http = HttpHandler.get();
        http.request(base + "/ok/a", null, receiver());
        http.request(base + "/missing", null, receiver());
        http.request(base + "/ok/b", null, receiver());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The strict order a, error, b, together with a peak of one, means each request, retry
        // included, ends before the next one starts.
        assertEquals(List.of("a", "error", "b"), got);
        // Two hits are the first attempt plus one retry, after which error is reported.
        assertEquals(2, hits.get("/missing").get());
        assertEquals(1, mostInFlight.get());
    }

    @Test
    public void multiHandlerFetchesAtMostFourAtOnce() throws Exception {
        done = new CountDownLatch(7);
        MultiHttpHandler http = MultiHttpHandler.get();
        for (int i = 0; i < 6; i++)
            http.request(base + "/ok/" + i, null, receiver());
        http.request(base + "/missing", null, receiver());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals(7, got.size());
        for (int i = 0; i < 6; i++)
            assertTrue(got.contains("" + i));
        assertTrue(got.contains("error"));
        assertEquals(2, hits.get("/missing").get());
        // Seven requests held 100 ms each overlap, yet the peak is exactly four.
        assertEquals(4, mostInFlight.get());
    }

    @Test
    public void bothHandlersSendTheirDataAsAMultipartBody() throws Exception {
        done = new CountDownLatch(2);
        HttpHandler http = HttpHandler.get();
        MultiHttpHandler multi = MultiHttpHandler.get();
        http.setBoundary("b0und");
        multi.setBoundary("b0und");
        http.setHeaders("Content-Disposition: form-data; name=\"score\"");
        multi.setHeaders("Content-Disposition: form-data; name=\"score\"");
        http.request(base + "/ok/one", "42".getBytes("UTF-8"), receiver());
        multi.request(base + "/ok/two", "42".getBytes("UTF-8"), receiver());
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // The expected record is the method, a space and the Content-Type, then a newline, then
        // the body: the opening boundary line, the set header line, a blank line, the data, and
        // the closing boundary ending in "--".
        String body = "POST multipart/form-data; boundary=b0und\n--b0und\r\n"
                + "Content-Disposition: form-data; name=\"score\"\r\n\r\n42\r\n--b0und--\r\n";
        assertEquals(body, sent.get("/ok/one"));
        assertEquals(body, sent.get("/ok/two"));
    }
}
