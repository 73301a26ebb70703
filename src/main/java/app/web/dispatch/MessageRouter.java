/*
 * Parses each URL loaded in a HybridView into a HybridMessage with the RequestFactory and routes
 * it by target to the MessageObserver. The return value tells the caller whether the URL was taken
 * over.
 */
package app.web.dispatch;

import app.hybrid.HybridMessage;
import app.hybrid.HybridView;
import app.hybrid.RequestFactory;

import android.support.annotation.NonNull;

import com.galdenix.android.TDLog;

public class MessageRouter {
    public static final String TAG = "a";

    public final RequestFactory mFactory;
    public final MessageObserver mObserver;

    public MessageRouter(@NonNull RequestFactory factory, @NonNull MessageObserver observer) {
        mFactory = factory;
        mObserver = observer;
    }

    public boolean dispatch(HybridView view, String url) {
        HybridMessage message = mFactory.create(url);
        // For a URL that is not a valid message, the observer's shouldOverrideUrl gives the answer
        // and nothing is logged.
        if (!message.isValid()) {
            return mObserver.shouldOverrideUrl(view, url);
        }

        TDLog.d("onMessage url : %s", url);
        TDLog.i(message.toString());

        // True only for the targets "ui", "resource" and "route"; any other target is logged and
        // returns false without calling the observer.
        boolean intercepted = true;
        switch (message.getTarget()) {
            case "ui":
                mObserver.onUi(view, message);
                break;
            case "resource":
                mObserver.onResource(view, message);
                break;
            case "route":
                mObserver.onRoute(view, message);
                break;
            default:
                intercepted = false;
                break;
        }

        return intercepted;
    }
}
