/*
 * Tests ResourceManager fetching through a FetchSession, using temporary files and a local HTTP
 * server. setUp builds a CacheManager under a temp directory and a ResourceManager with a fetch
 * pool of 2 but does not open it, so each test can set options such as expiration,
 * If-Modified-Since or the builtin URL before open() creates session "t1". Fetches are queued
 * asynchronously, and fetch() blocks on a Waiter until a result event arrives. The server handler
 * records request headers in seen, and tests read them afterwards.
 */
package com.ibm.vxi.resmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ibm.vxi.cachemgr.CacheManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResourceManagerTest {

    private File dir;
    private CacheManager cm;
    private ResourceManager rm;
    private FetchSession session;
    private HttpServer server;
    private String base;
    /**
     * Keys are the request path plus ":Cookie" or ":If-Modified-Since", plus a plain
     * "Content-Type" key for /post. The map is synchronized because the handler writes from server
     * threads while the test thread reads.
     */
    private final Map seen = Collections.synchronizedMap(new HashMap());

    @Before
    public void setUp() throws Exception {
        // Holds both the cache directory and the files the tests fetch.
        dir = Files.createTempDirectory("rmtest").toFile();
        new File(dir, "cache").mkdir();
        cm = new CacheManager();
        cm.setFileCachePath(new File(dir, "cache").getPath());
        cm.setFileCacheSize(1024);
        cm.setMemoryCacheSize(256);
        cm.open();
        // Left unopened so that tests can call setters before open(); the setters are assumed to
        // take effect only at open.
        rm = new ResourceManager(cm);
        rm.setFetchPoolSize(2);
    }

    /**
     * Must follow any configuration calls, and must run before fetch(), which uses the session
     * created here.
     */
    private void open() throws Exception {
        rm.open();
        session = rm.createSession("t1");
    }

    @After
    public void tearDown() throws Exception {
        if (server != null)
            server.stop(0);
        // Only tests that called open() leave rm open.
        if (rm.isOpen())
            rm.close();
        cm.close();
    }

    /** Starts a server on localhost: /a and /b say their name and set a cookie, /slow waits,
     *  /r redirects to /b#frag, /m answers 304 to a revalidation, /post echoes the body. */
    private void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is read back from the bound address after
        // start.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", (HttpExchange x) -> {
            String path = x.getRequestURI().getPath();
            seen.put(path + ":Cookie", x.getRequestHeaders().getFirst("Cookie"));
            seen.put(path + ":If-Modified-Since", x.getRequestHeaders().getFirst("If-Modified-Since"));
            // The body is the path without its slash, upper-cased, so "/a" gives "A" and "/m"
            // gives "M".
            byte[] body = path.substring(1).toUpperCase().getBytes();
            int code = 200;
            if (path.equals("/slow")) {
                // This delay is far longer than the 200 ms timeout set in slowFetchTimesOut.
                try { Thread.sleep(1500); } catch (InterruptedException e) { }
            } else if (path.equals("/r")) {
                x.getResponseHeaders().add("Location", base + "/b#frag");
                code = 302;
            } else if (path.equals("/m")) {
                x.getResponseHeaders().add("Last-Modified", "Thu, 01 Jan 2026 00:00:00 GMT");
                // Any If-Modified-Since value gets a 304, whatever date it carries.
                if (x.getRequestHeaders().getFirst("If-Modified-Since") != null)
                    code = 304;
            } else if (path.equals("/post")) {
                InputStream in = x.getRequestBody();
                body = in.readAllBytes();
                seen.put("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
            }
            // Every response sets cookie s=1, which the cookie test expects to see on the
            // following request.
            x.getResponseHeaders().add("Set-Cookie", "s=1; Path=/");
            if (code == 304) {
                // A length of -1 sends headers with no body, as a 304 requires.
                x.sendResponseHeaders(304, -1);
            } else {
                x.sendResponseHeaders(code, body.length);
                x.getResponseBody().write(body);
            }
            x.close();
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    private static final class Waiter implements FetchListener {
        FetchProperties.FetchEvent last;

        public synchronized void fetchPerformed(FetchProperties.FetchEvent e) {
            // Events with state 0 are ignored. Any other state is kept, and waiting threads are
            // woken.
            if (e.getState() != 0) {
                last = e;
                notifyAll();
            }
        }

        synchronized FetchProperties.FetchEvent await() throws InterruptedException {
            // Polls in 100 ms waits for up to 10 s. Because last persists, a result that arrives
            // before await starts is still seen.
            long end = System.currentTimeMillis() + 10000;
            while (last == null && System.currentTimeMillis() < end)
                wait(100);
            assertNotNull("no fetch result", last);
            return last;
        }
    }

    /**
     * The Waiter is passed to queueFetch, so the result of this one fetch is delivered to it.
     */
    private FetchProperties.FetchEvent fetch(FetchProperties p) throws Exception {
        Waiter w = new Waiter();
        session.queueFetch(p, w);
        return w.await();
    }

    private FetchProperties.FetchEvent fetch(String uri) throws Exception {
        return fetch(new FetchProperties(uri));
    }

    private File write(String name, String text) throws Exception {
        File f = new File(dir, name);
        // Creates parent directories so nested names such as "en/digits.grxml" work.
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(text.getBytes());
        out.close();
        return f;
    }

    private static String text(FetchProperties.FetchEvent e) throws Exception {
        // Checking the state first makes a failed fetch show its state rather than a cast or null
        // error on the data.
        assertEquals(FetchProperties.FetchEvent.FETCH_FINISHED, e.getState());
        return new String((byte[]) e.getData());
    }

    @Test
    public void fileFetchIsCachedForTheNextFetch() throws Exception {
        open();
        String uri = write("a.vxml", "<vxml/>").toURI().toString();
        FetchProperties.FetchEvent e = fetch(uri);
        assertEquals("<vxml/>", text(e));
        assertFalse(e.isFromCache());
        e = fetch(uri);
        assertEquals("<vxml/>", text(e));
        // The second fetch of an unchanged, unexpired file must come from the cache.
        assertTrue(e.isFromCache());
    }

    @Test
    public void httpFetchSendsBackTheSessionCookie() throws Exception {
        startServer();
        open();
        assertEquals("A", text(fetch(base + "/a")));
        assertEquals("B", text(fetch(base + "/b")));
        // The cookie set by the /a response must be sent back on the /b request.
        assertEquals("s=1", seen.get("/b:Cookie"));
    }

    @Test
    public void expiredEntryIsFetchedAgain() throws Exception {
        rm.setDefaultExpirationTime(1);
        open();
        File f = write("e.txt", "old");
        String uri = f.toURI().toString();
        assertEquals("old", text(fetch(uri)));
        write("e.txt", "new");
        // Moving the modification time 2000 ms ahead marks the file as changed. The 20 ms sleep
        // lets the entry pass its expiration time of 1.
        f.setLastModified(f.lastModified() + 2000);
        Thread.sleep(20);
        FetchProperties.FetchEvent e = fetch(uri);
        assertEquals("new", text(e));
        assertFalse(e.isFromCache());
    }

    @Test
    public void missingFileEndsInError() throws Exception {
        open();
        FetchProperties.FetchEvent e = fetch(new File(dir, "none.vxml").toURI().toString());
        assertEquals(FetchProperties.FetchEvent.FETCH_ERROR, e.getState());
    }

    @Test
    public void slowFetchTimesOut() throws Exception {
        startServer();
        open();
        FetchProperties p = new FetchProperties(base + "/slow");
        p.setFetchTimeout(200);
        long start = System.currentTimeMillis();
        FetchProperties.FetchEvent e = fetch(p);
        assertEquals(FetchProperties.FetchEvent.FETCH_TIMEOUT, e.getState());
        // Finishing before the server's 1500 ms delay shows that the timeout ended the fetch.
        assertTrue(System.currentTimeMillis() - start < 1500);
    }

    @Test
    public void redirectDropsTheFragment() throws Exception {
        startServer();
        open();
        FetchProperties.FetchEvent e = fetch(base + "/r");
        assertEquals("B", text(e));
        // getURI gives the final location with "#frag" removed, and getRedirectedURI gives the URI
        // first requested.
        assertEquals(base + "/b", e.getURI());
        assertEquals(base + "/r", e.getRedirectedURI());
    }

    @Test
    public void notModifiedAnswerServesTheCachedCopy() throws Exception {
        // With revalidation on and quick expiry, the second fetch asks the server. Its 304 reply
        // must result in the cached "M" being served.
        rm.setIfModifiedSinceEnabled(true);
        rm.setDefaultExpirationTime(1);
        startServer();
        open();
        assertEquals("M", text(fetch(base + "/m")));
        Thread.sleep(20);
        FetchProperties.FetchEvent e = fetch(base + "/m");
        // The revalidation header carries the server's own Last-Modified value.
        assertEquals("Thu, 01 Jan 2026 00:00:00 GMT", seen.get("/m:If-Modified-Since"));
        assertEquals("M", text(e));
        assertTrue(e.isFromCache());
    }

    @Test
    public void postSendsTheFieldsUrlEncoded() throws Exception {
        startServer();
        open();
        HashMap fields = new HashMap();
        fields.put("a", "x y");
        Submit s = new Submit(Submit.APPURLENC_VALUE, fields);
        s.setRequestMethod(FetchProperties.POST);
        FetchProperties p = new FetchProperties(base + "/post");
        p.setSubmit(s);
        // The method is set on both the Submit and the fetch properties.
        p.setRequestMethod(s.getRequestMethod());
        // URL encoding turns the space in "x y" into "+".
        assertEquals("a=x+y", text(fetch(p)));
        assertEquals("application/x-www-form-urlencoded;charset=UTF-8", seen.get("Content-Type"));
    }

    @Test
    public void builtinFallsBackToTheLanguageDirectory() throws Exception {
        // The file exists only under "en", yet the fetch for Locale.US must still find it.
        write("en/digits.grxml", "<grammar/>");
        rm.setBuiltinURL(dir.toURI().toString());
        open();
        FetchProperties p = new FetchProperties("builtin:digits.grxml");
        p.setLocale(Locale.US);
        assertEquals("<grammar/>", text(fetch(p)));
    }
}
