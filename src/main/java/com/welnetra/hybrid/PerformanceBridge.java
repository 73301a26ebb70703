/*
 * Measures page load timing from the page itself. enableBridge registers a JavaScript object;
 * injectTiming then runs a script that reads window.performance.timing, builds a JSON object of
 * durations and passes it to that object's logTime. logTime parses the JSON and hands it once to
 * the listener stored by the last injection. The flag and listener are static, so they are shared
 * by every instance and every WebView.
 */
package com.welnetra.hybrid;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.welnetra.base.debug.Logger;
import com.welnetra.hybrid.utils.JsonUtils;

/**
 * 通过JS桥收集页面 window.performance 计时
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public class PerformanceBridge {

    // Holds only the latest injection's listener, so a second injectTiming before a report arrives
    // replaces the first, which then never hears back.
    private static TimingListener listener;
    // Also checked in logTime, so turning the bridge off drops reports still on their way.
    private static boolean enabled = false;

    /**
     * 注入测试js
     *
     * @param webView 需要注入的WebView
     */
    public static void injectTiming(WebView webView, TimingListener listener) {
        // Does nothing until enableBridge has been called with true, since only then is the
        // "galdenix" object present for the script to call.
        if (enabled) {
            PerformanceBridge.listener = listener;
            // "white" ends at responseStart and "domReady" at domContentLoadedEventEnd; the script
            // sends "onLoad" and "firstObjectShown", which have no field in PerformanceTiming.
            String script = "javascript:(function(){" +
                    "      console.log('test');\n" +
                    "      var performance = window.performance.timing;\n" +
                    "      var json = {\"dns\":performance.domainLookupEnd - performance.domainLookupStart,\n" +
                    "      \"tcp\":performance.connectEnd-performance.connectStart,\n" +
                    "      \"request\":performance.responseEnd-performance.responseStart,\n" +
                    "      \"processing\":performance.loadEventStart-performance.domLoading,\n" +
                    "         \"dom\":performance.domComplete-performance.domInteractive,\n" +
                    "         \"domInteractive\":performance.domContentLoadedEventStart-performance.domInteractive,\n" +
                    "         \"domContent\":performance.domContentLoadedEventEnd-performance.domContentLoadedEventStart,\n" +
                    "         \"domLoading\":performance.domInteractive-performance.domLoading,\n" +
                    "         \"domEnd\":performance.domComplete-performance.domContentLoadedEventEnd,\n" +
                    "      \"white\":performance.responseStart-performance.navigationStart,\n" +
                    "      \"domReady\":performance.domContentLoadedEventEnd-performance.navigationStart,\n" +
                    "      \"onLoad\":performance.loadEventEnd-performance.navigationStart,\n" +
                    "      \"firstObjectShown\":performance.domInteractive-performance.navigationStart};\n" +
                    "console.log(JSON.stringify(json));" +
                    "      window.galdenix.logTime(JSON.stringify(json));" +
                    "})()";
            // Each value is end minus start in milliseconds: for example, domainLookupEnd 120 and
            // domainLookupStart 100 give dns 20. Marks that are still 0 before loading ends, such
            // as loadEventEnd, make onLoad negative.
            webView.loadUrl(script);
        }
    }

    /**
     * 绑定测试桥
     */
    public static void enableBridge(WebView webView, boolean enable) {
        // Passing false only clears the flag: an interface added earlier stays attached, but
        // injectTiming then does nothing and logTime forwards nothing.
        enabled = enable;
        if (enabled) {
            // The name must stay "galdenix" to match window.galdenix in the injected script.
            webView.addJavascriptInterface(new PerformanceBridge(), "galdenix");
        }
    }

    @JavascriptInterface
    public void logTime(String json) {
        // Parsed before the check, so the result is logged below whether or not a listener
        // receives it.
        PerformanceTiming performance = JsonUtils.fromJson(json, PerformanceTiming.class);
        // Read once into a local, so that the check, the reset and the call all use the same
        // listener even if injectTiming replaces the static field in between.
        TimingListener target = listener;
        if (enabled && target != null) {
            // One report per injection: the static field lets go of the listener once it is answered.
            listener = null;
            target.onTiming(performance);
        }
        Logger.warn("TDPerformanceBridge", "performance = %s", performance);
    }

    // Holds the durations from the script's JSON; its field names match the script's keys except
    // total, which the script never sends.
    public class PerformanceTiming {

        private long dns;
        private long tcp;
        private long request;
        private long dom;
        private long processing;
        private long white;
        private long domReady;
        private long total;
        private long domLoading;
        private long domInteractive;
        private long domContent;
        private long domEnd;

        @Override
        public String toString() {
            // Multi-line text for the log in logTime; the four indented lines spell out which
            // timing marks each DOM duration spans.
            return "\n" +
                    "Performance{" +
                    "\n" +
                    "dns=" + dns +
                    "\n" +
                    "tcp=" + tcp +
                    "\n" +
                    "request=" + request +
                    "\n" +
                    "processing=" + processing +
                    "\n" +
                    "  domLoading -> domInteractive = " + domLoading +
                    "\n" +
                    "  domInteractive -> domContentLoadedEventStart = " + domInteractive +
                    "\n" +
                    "  domContentLoadedEventStart -> domContentLoadedEventEnd = " + domContent +
                    "\n" +
                    "  domContentLoadedEventEnd -> domComplete = " + domEnd +
                    "\n" +
                    "  dom=" + dom +
                    "\n" +
                    "white=" + white +
                    "\n" +
                    "domready=" + domReady +
                    "\n" +
                    "firstObjectShown=" + domReady +
                    "\n" +
                    "total=" + total +
                    "\n}";
        }
    }

    // Called from logTime on the thread the WebView uses for JavaScript interface calls rather
    // than the UI thread, and at most once for each injectTiming call.
    public interface TimingListener {
        void onTiming(PerformanceTiming timing);
    }
}
