/*
 * Robolectric tests of the SDK's in-app browser and the parts that host it. A URL written to the
 * nav URI of the registered TDServiceProvider starts a waiting dialog, which in turn starts
 * TDWebViewActivity. open() runs that chain, and webView() takes the WebView out of the first
 * HybridView in the container. The tests then drive the WebViewClient, the WebChromeClient and the
 * JavaScript bridge found on that WebView, and write resource lists to the preload URI. They check
 * how the activity, HybridManager's response cache and HybridViewPool respond.
 */
package app.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galdenix.android.ActionCallback;
import com.galdenix.android.GaldeNix;
import com.galdenix.android.GaldeNixContainer;
import com.galdenix.android.R;
import com.galdenix.android.activity.TDWaitingNavDialog;
import com.galdenix.android.activity.TDWebViewActivity;
import com.galdenix.android.service.ProviderUris;
import com.galdenix.android.service.TDServiceProvider;
import com.galdenix.android.service.TDWebContentProvider;
import com.galdenix.standin.AdServerStandIn;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.core.executor.ThreadPools;
import app.hybrid.HybridManager;
import app.hybrid.HybridView;
import app.hybrid.HybridViewPool;
import app.hybrid.PerformanceBridge;
import app.support.SdkBootstrap;
import app.web.fragment.BaseFragment;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {

    private final AdServerStandIn server = new AdServerStandIn();
    private Application app;
    private ActivityController<TDWebViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server.start();
        app = RuntimeEnvironment.getApplication();
        // a fresh web process: no state left by an earlier test's SDK start
        SdkBootstrap.initialized = false;
        HybridManager.INSTANCE = null;
        HybridViewPool.instance.set(null);
        // Registers the provider under its authority so the content resolver updates in nav and
        // preload reach it.
        Robolectric.setupContentProvider(TDServiceProvider.class, "com.galdenix.android.TDServiceProvider");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * browser chooses between the system browser and the SDK's own activity; debug is always off
     * here.
     */
    private void nav(String url, boolean browser) {
        ContentValues values = new ContentValues();
        values.put("key_url", url);
        values.put("key_is_debug_enabled", false);
        values.put("key_is_open_url_with_browser", browser);
        app.getContentResolver().update(ProviderUris.getNavUri(app), values, null, null);
    }

    /** Sends the URL to /nav and runs the waiting dialog and the browser it starts. */
    private TDWebViewActivity open(String url) {
        nav(url, false);
        Intent waiting = shadowOf(app).getNextStartedActivity();
        assertEquals(TDWaitingNavDialog.class.getName(), waiting.getComponent().getClassName());
        // Setting up the dialog is what starts the browser activity checked next.
        Robolectric.buildActivity(TDWaitingNavDialog.class, waiting).setup();
        // The controller is kept so a test can recreate the activity later.
        controller = Robolectric.buildActivity(TDWebViewActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static WebView webView(TDWebViewActivity activity) {
        // Relies on the container's first child being the HybridView that holds the page.
        return ((HybridView) ((ViewGroup) activity.findViewById(R.id.td_web_container)).getChildAt(0)).webView;
    }

    @Test
    public void clickUrlPageLoadsInBrowserTab() {
        String url = server.url() + "/landing/o1";
        TDWebViewActivity activity = open(url);
        WebView web = webView(activity);

        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // Asking the client for the page returns a response with an HTML body, read whole through
        // the \A delimiter.
        WebResourceResponse page = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, url);
        assertTrue(new Scanner(page.getData()).useDelimiter("\\A").next().contains("<html"));
        // One tab is open after the first page.
        assertEquals("1", ((TextView) activity.findViewById(R.id.td_tv_tab_num)).getText().toString());
    }

    @Test
    public void pageMessagesShowToastAnswerBridgeAndClose() throws Exception {
        TDWebViewActivity activity = open(server.url() + "/landing/o1");
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // Returns true when the SDK's scheme names the ui module and the toast action; msg is
        // URL-decoded before it is shown.
        assertTrue(client.shouldOverrideUrlLoading(web, "galdenix://ui/toast/show?msg=hi%20there"));
        assertEquals("hi there", ShadowToast.getTextOfLatestToast());
        // An unknown module is not consumed, so the WebView is left to load it.
        assertFalse(client.shouldOverrideUrlLoading(web, "galdenix://other/x"));

        Object bridge = shadowOf(web).getJavascriptInterface("galdenixBridge");
        // send takes the message as JSON and the name of the JavaScript function to answer
        // through.
        Method send = bridge.getClass().getMethod("send", String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"method\":\"getData\",\"data\":{\"key\":\"k\"}}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer calls the named function with a JSON string: code 0, message success and an
        // empty value for the unset key k.
        assertEquals("cb(\"{\\\"code\\\":0,\\\"message\\\":\\\"success\\\",\\\"data\\\":{\\\"value\\\":\\\"\\\"}}\")",
                shadowOf(web).getLastEvaluatedJavascript());

        assertFalse(activity.isFinishing());
        // A close message finishes the activity once the main looper runs.
        send.invoke(bridge, "{\"method\":\"close\"}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void messagesWithoutHostOrModuleAreHandled() {
        TDWebViewActivity activity = open(server.url() + "/landing/o1");
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Without // the URI has no host, so it is not consumed and does not close the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "galdenix:close"));
        // A ui host with no action is consumed without closing the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "galdenix://ui/"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharedLinkOpensOutsideAndClosesTheTab() {
        TDWebViewActivity activity = open(server.url() + "/landing/o1");
        WebView web = webView(activity);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "galdenix://ui/share/show?url=" + server.url() + "/s"));
        // The share action starts an activity for the given URL and then finishes the browser.
        assertEquals(server.url() + "/s", shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedPageShowsErrorViewAndRetryGoesBackOffIt() {
        String landing = server.url() + "/landing/o1";
        String failing = server.url() + "/missing";
        TDWebViewActivity activity = open(landing);
        WebView web = webView(activity);
        // The history gives the retry something to go back to.
        shadowOf(web).pushEntryToHistory(landing);
        shadowOf(web).pushEntryToHistory(failing);

        // Reported for the failing URL through the four-argument onReceivedError.
        shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", failing);
        assertEquals("net::ERR_CONNECTION_REFUSED", ((TextView) activity.findViewById(R.id.td_tv_error)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.pb_loading).getVisibility());

        activity.findViewById(R.id.bt_retry).performClick();
        // Retry removes the error view from the layout, shows the progress bar and goes back once.
        assertNull(activity.findViewById(R.id.td_tv_error));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pb_loading).getVisibility());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void browserFlagSendsUrlToSystemBrowser() {
        String url = server.url() + "/landing/o1";
        nav(url, true);
        // With the browser flag set, the first started activity is a VIEW intent for the URL, not
        // the waiting dialog.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void pageTimingKeepsDomContent() {
        final PerformanceBridge.PerformanceData[] got = new PerformanceBridge.PerformanceData[1];
        PerformanceBridge.setEnabled(new WebView(app), true);
        try {
            // The listener receives the parsed timing data when logTime is given the page's JSON.
            PerformanceBridge.injectTimingScript(new WebView(app), data -> got[0] = data);
            new PerformanceBridge().logTime("{\"domContent\":7,\"dns\":2}");
        } finally {
            // enabled is static, so it is reset for the tests that follow.
            PerformanceBridge.enabled = false;
        }
        assertEquals(7, got[0].domContent);
    }

    @Test
    public void popupWindowOpensAsNewTab() {
        TDWebViewActivity activity = open(server.url() + "/landing/o1");
        WebView web = webView(activity);
        WebView.WebViewTransport transport = web.new WebViewTransport();
        Message message = Message.obtain(new Handler(Looper.getMainLooper()));
        message.obj = transport;

        // true means the popup is accepted; it opens as a second back stack entry with its own
        // WebView, passed back through the transport.
        assertTrue(shadowOf(web).getWebChromeClient().onCreateWindow(web, false, true, message));
        assertEquals(2, activity.getBackStackEntries().size());
        assertNotNull(transport.getWebView());
        assertNotSame(web, transport.getWebView());

        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // the popup's message was delivered and recycled by now
        // Both tabs survive the activity being recreated.
        assertEquals(2, controller.get().getBackStackEntries().size());
    }

    @Test
    public void preloadHandsEachResourceOutOnceAndLowMemoryFreesTheRest() throws Exception {
        String a = server.url() + "/img/a.png", b = server.url() + "/img/b.png", c = server.url() + "/img/c.png";
        preload("/landing/o1", a, b);
        // A cached response is handed out once; asking again gives null.
        assertNotNull(HybridManager.getInstance().getCachedResponse(a));
        assertNull(HybridManager.getInstance().getCachedResponse(a));

        HybridViewPool.getInstance().prefill(app, 1);
        Robolectric.setupContentProvider(TDWebContentProvider.class, "com.galdenix.android.TDWebContentProvider")
                .onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertNull(HybridManager.getInstance().getCachedResponse(b));
        assertTrue(HybridViewPool.getInstance().pool.isEmpty());

        preload("/landing/o2", c); // a later batch of the same size loads too
        assertNotNull(HybridManager.getInstance().getCachedResponse(c));
    }

    @Test
    public void resourcePreloadedForOnePageLoadsAgainForAnother() throws Exception {
        String a = server.url() + "/img/a.png";
        preload("/landing/o1", a);
        assertNotNull(HybridManager.getInstance().getCachedResponse(a));
        ThreadPools.get().submit(() -> { }).get(); // the blacklist has taken what it was given
        preload("/landing/o2", a);
        // A resource already handed out for one page is preloaded and cached again when another
        // page lists it.
        assertNotNull(HybridManager.getInstance().getCachedResponse(a));
    }

    private void preload(String page, String... resources) throws Exception {
        ContentValues values = new ContentValues();
        // One entry of the form [{webUrl, resource:[...]}]; with a and b, the joined list reads
        // "a","b".
        values.put("key_static_resource_data", "[{\"webUrl\":\"" + server.url() + page + "\",\"resource\":[\""
                + String.join("\",\"", resources) + "\"]}]");
        app.getContentResolver().update(ProviderUris.getPreloadUri(app), values, null, null);
        // Waits up to 500 rounds of idle plus 20 ms, about 10 seconds, until the cache holds at
        // least as many responses as were listed; the count covers the whole cache, not only this
        // batch.
        for (int i = 0; i < 500 && HybridManager.getInstance().preloadManager.responseCache.size() < resources.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void browserRestoredAfterWebProcessDeathInitsAgain() {
        SdkBootstrap.initialized = false;
        Bundle saved = new Bundle();
        saved.putString("key_ga_id", "g1");
        saved.putString("key_app_id", "k1");
        // Recreating from a saved bundle, as after the web process died, runs the SDK start again
        // with the saved app id.
        Robolectric.buildActivity(TDWebViewActivity.class).create(saved);
        assertTrue(SdkBootstrap.isInitialized());
        assertEquals("k1", SdkBootstrap.appId);
    }

    @Test
    public void containerLoadsPlacementClickUrlIntoItsFragment() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("com.galdenix.android.ServerUrl", server.url());
        // Points placement requests at the local server.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        final List<String> calls = new ArrayList<>();
        GaldeNixContainer container = new GaldeNixContainer();
        // The lambda is the close listener that the page's close message reaches.
        Fragment fragment = container.init(() -> calls.add("close asked"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The pool is emptied first, so its size after the load reflects this flow only.
        HybridViewPool.getInstance().clear();
        GaldeNix.sdkInitialize(app, "key1", record(calls, "init"));
        container.load("p1", record(calls, "load"));
        // Waits for both callbacks, up to 500 rounds of about 20 ms each.
        for (int i = 0; i < 500 && calls.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("[init ok, load ok]", calls.toString());
        assertEquals("key1", SdkBootstrap.appId);
        assertEquals(1, HybridViewPool.getInstance().pool.size());
        WebView web = ((HybridView) fragment.getView()).webView;
        // The fragment loads the click URL of placement p1's first offer.
        assertEquals(server.url() + "/landing/p1-1", shadowOf(web).getLastLoadedUrl());

        Object bridge = shadowOf(web).getJavascriptInterface("galdenixBridge");
        Method send = bridge.getClass().getMethod("send", String.class, String.class);
        send.setAccessible(true);
        send.invoke(bridge, "{\"method\":\"close\"}", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // The third call came from the close listener given to init.
        assertEquals("close asked", calls.get(2));
    }

    @Test
    public void containerFragmentShowsInsideAnAppFragment() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment parent = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(parent, "app").commitNow();
        Fragment fragment = new GaldeNixContainer().init(null);
        // Added through a parent fragment's child manager, the way an app would nest it.
        parent.getChildFragmentManager().beginTransaction().add(fragment, "web").commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((BaseFragment) fragment).getPresenter().isVisible());
    }

    /**
     * Records each outcome as "name ok", or as the name followed by the exception's text.
     */
    private static ActionCallback record(final List<String> calls, final String name) {
        return new ActionCallback() {
            @Override
            public void onSucceed() {
                calls.add(name + " ok");
            }

            @Override
            public void onFailed(Exception e) {
                calls.add(name + " " + e);
            }
        };
    }
}
