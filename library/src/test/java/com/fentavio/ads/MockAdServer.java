package com.fentavio.ads;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.fentavio.ads.banner.AdView;
import com.fentavio.ads.common.MobileAds;
import com.fentavio.ads.interstitial.InterstitialAd;
import com.fentavio.ads.mraid.Background;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.rules.ExternalResource;

/**
 * The tests' ad server: a MockWebServer at the address of the SDK's fentavio.ads.api.url setting,
 * which is fixed once per JVM. Pings answer {@link #session}, ad requests {@link #ad}, GETs 200;
 * {@link #received} lists the paths in order. Also resets MobileAds between tests, waits on the
 * main looper, and finishes a WebView's page load as a device would.
 */
public class MockAdServer extends ExternalResource {
    /**
     * Read once, when the class loads; the server must bind the same port the SDK sends to.
     */
    private static final int PORT = HttpUrl.get(apiUrl()).port();

    public final MockWebServer server = new MockWebServer();
    /**
     * volatile because the dispatcher reads it on server threads while tests assign it.
     */
    public volatile MockResponse session = new MockResponse().setBody("{}");
    /**
     * 204 by default, so an ad request gets no ad unless a test sets one.
     */
    public volatile MockResponse ad = new MockResponse().setResponseCode(204);
    /**
     * The dispatcher adds from server threads while tests read, hence a copy-on-write list.
     */
    public final List<String> received = new CopyOnWriteArrayList<>();

    private static String apiUrl() {
        if (System.getProperty("fentavio.ads.api.url") == null) {
            // Port 0 lets the OS pick a free port. The socket is closed on return, so the server
            // can bind that port later.
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("fentavio.ads.api.url", "http://localhost:" + socket.getLocalPort() + "/api/");
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return System.getProperty("fentavio.ads.api.url");
    }

    /** An absolute URL on this server, for impressions and tracking. */
    public String url(String path) {
        return server.url(path).toString();
    }

    @Override
    protected void before() throws IOException {
        // Cleared so each test's initialize builds a fresh instance instead of reusing the last
        // test's.
        MobileAds.instance = null;
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                received.add(request.getPath());
                // Checked before the method, so the initialize pings always get session.
                if (request.getPath().startsWith("/api/initialize/")) {
                    return session;
                } else if ("POST".equals(request.getMethod())) {
                    return ad;
                } else {
                    return new MockResponse();
                }
            }
        });
        // Binds localhost on the port taken from the SDK's URL.
        server.start(InetAddress.getByName("localhost"), PORT);
    }

    @Override
    protected void after() {
        try {
            // Lets a pending advertising-ID task end before the next test's server starts.
            Background.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get(10, TimeUnit.SECONDS);
            // Shut down only after the executor task returns, so no request from this test reaches
            // the next test's server.
            server.shutdown();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        MobileAds.instance = null;
    }

    /** The next request that reaches the server, within five seconds. */
    public RecordedRequest next() throws InterruptedException {
        // takeRequest removes the request from the queue; received still lists it.
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertTrue("no request reached the ad server", request != null);
        return request;
    }

    /** The paths of the requests that reach the server within half a second. */
    public List<String> paths() throws InterruptedException {
        List<String> paths = new ArrayList<>();
        RecordedRequest request;
        // Stops at the first half-second gap with no request.
        while ((request = server.takeRequest(500, TimeUnit.MILLISECONDS)) != null)
            paths.add(request.getPath());
        return paths;
    }

    public static JsonObject json(RecordedRequest request) {
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
    }

    /** How often the server received the path. */
    public long count(String path) {
        // Counts from received, so requests already taken by next or paths are included.
        return received.stream().filter(path::equals).count();
    }

    /** Tells the WebView of the interstitial's AdView that its page has loaded. */
    public static void finishPageLoad(InterstitialAd interstitialAd) throws ReflectiveOperationException {
        // Found by field name through reflection; renaming the field breaks this helper.
        Field adView = InterstitialAd.class.getDeclaredField("interstitialAdView");
        adView.setAccessible(true);
        waitFor(() -> {
            try {
                return adView.get(interstitialAd) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        });
        // The page's WebView is taken to be the AdView's first child.
        WebView webView = (WebView) ((AdView) adView.get(interstitialAd)).getChildAt(0);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // Runs queued main-looper tasks, so callbacks posted to the main thread happen while
            // waiting.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set for the caller.
                Thread.currentThread().interrupt();
            }
        }
        // Checked once more after the deadline, so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
