package app.hybrid;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.galdenix.android.TDLog;

/**
 * Collects page-load timings from a WebView by injecting a script that reports back through a
 * JavaScript interface named "galdenix". Both fields are static, so the state is shared by every
 * WebView in the process.
 */
public class PerformanceBridge {
    public static boolean enabled = false;
    public static PerformanceListener mCallback;

    public static void injectTimingScript(WebView view, PerformanceListener listener) {
        if (!enabled)
            return;
        // Only one listener is kept; a later injection replaces the callback for every page still
        // reporting.
        mCallback = listener;
        // Each value is a difference of two Navigation Timing marks in milliseconds, e.g.
        // responseStart 1200 minus navigationStart 1000 gives white 200. Marks not yet reached
        // read as 0, so injecting before the load event can produce negative values.
        String script = "javascript:" +
                "(function(){" +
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
                "      \"total\":performance.loadEventEnd-performance.navigationStart,\n" +
                "      \"firstObjectShown\":performance.domInteractive-performance.navigationStart};\n" +
                "console.log(JSON.stringify(json));" +
                "      window.galdenix.logTime(JSON.stringify(json));" +
                "})()";
        view.loadUrl(script);
    }

    /**
     * The interface is registered only when enabling; disabling just clears the flag, so logTime
     * can still be called but will not reach the callback.
     */
    public static void setEnabled(WebView webView, boolean flag) {
        enabled = flag;
        if (flag) {
            webView.addJavascriptInterface(new PerformanceBridge(), "galdenix");
        }
    }

    /**
     * Receives the page timing reported by the injected script.
     */
    public interface PerformanceListener {
        void onPerformance(PerformanceData data);
    }

    /**
     * Called by the page script, not on the UI thread. A key with no matching field
     * ("firstObjectShown") is dropped by Gson.
     */
    @JavascriptInterface
    public void logTime(String json) {
        Gson gson = new Gson();
        PerformanceData data = gson.fromJson(json, PerformanceData.class);
        if (enabled && mCallback != null) {
            mCallback.onPerformance(data);
        }

        TDLog.i("performance = %s", data);
    }

    /**
     * Field names must match the JSON keys in the injected script to be filled.
     */
    public class PerformanceData {
        public long dns;
        public long tcp;
        public long request;
        public long processing;
        public long dom;

        public long domInteractive;
        public long domContent;
        public long domLoading;
        public long domEnd;

        public long white;
        public long domReady;
        public long total;

        @Override
        public String toString() {
            return "\nPerformance{" +
                    "\ndns=" + dns +
                    "\ntcp=" + tcp +
                    "\nrequest=" + request +
                    "\nprocessing=" + processing +
                    "\n  domLoading -> domInteractive = " + domLoading +
                    "\n  domInteractive -> domContentLoadedEventStart = " + domInteractive +
                    "\n  domContentLoadedEventStart -> domContentLoadedEventEnd = " + domContent +
                    "\n  domContentLoadedEventEnd -> domComplete = " + domEnd +
                    "\n  dom=" + dom +
                    "\nwhite=" + white +
                    "\ndomready=" + domReady +
                    "\nfirstObjectShown=" + domReady +
                    "\ntotal=" + total +
                    "\n}";
        }
    }
}
