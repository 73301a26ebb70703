/*
 * Keeps one process-wide pool of pre-initialized HybridWebView instances so a screen can get a
 * ready web view instead of building one. getInstance creates the singleton lazily. obtain takes a
 * queued view, or builds one when the queue is empty, points its MutableContextWrapper at the
 * caller's Activity and attaches the shared HybridContext. release detaches a view, destroys it
 * and queues a freshly built replacement on the application context, so the pool keeps its size.
 * The shared HybridContext sends view, message and route callbacks to the HybridManager singleton
 * and builds messages whose expected scheme is "galdenix".
 */
package com.galdenix.android.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.welnetra.base.debug.DebugAssert;
import com.welnetra.hybrid.HybridContext;
import com.welnetra.hybrid.HybridMessage;
import com.welnetra.hybrid.HybridMessageFactory;
import com.welnetra.hybrid.jsbridge.BridgeHandle;
import com.welnetra.hybrid.message.MessageHandler;
import com.welnetra.hybrid.route.RouteHandler;
import com.welnetra.hybrid.view.HybridWebView;
import com.welnetra.hybrid.view.WebViewListener;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public class HybridViewPool {
    /**
     * The reference starts out null and is filled once by the compare-and-set in getInstance.
     */
    private static final AtomicReference<HybridViewPool> INSTANCE_REF = new AtomicReference<>();
    private final Queue<HybridWebView> viewPool;
    private final HybridMessageFactory messageFactory;
    private final HybridContext hybridConfig;
    private final Object poolLock = new Object();

    private HybridViewPool() {
        viewPool = new LinkedBlockingQueue<>();
        messageFactory = new HybridMessageFactory() {
            @Override
            public HybridMessage create(String uri) {
                return new HybridMessage(uri) {
                    @Override
                    protected String expectedScheme() {
                        return "galdenix";
                    }
                };
            }
        };
        hybridConfig = new HybridContext() {

            @NonNull
            @Override
            public HybridMessageFactory getFactory() {
                return messageFactory;
            }

            @NonNull
            @Override
            public WebViewListener getView() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public MessageHandler getMessage() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public RouteHandler getRoute() {
                return HybridManager.getInstance();
            }
        };
    }

    public static HybridViewPool getInstance() {
        do {
            // If another thread stores its instance first, compareAndSet fails, the loop reads
            // again and returns the winner's instance; the instance this thread built is dropped.
            if (INSTANCE_REF.get() != null) {
                return INSTANCE_REF.get();
            }
        } while (!INSTANCE_REF.compareAndSet(null, new HybridViewPool()));

        return INSTANCE_REF.get();
    }

    private HybridWebView obtainView(Context context, HybridContext config) {
        HybridWebView hybridView;
        // poll does not block; it returns null at once when nothing has been warmed up or
        // recycled.
        if ((hybridView = viewPool.poll()) == null) {
            synchronized (poolLock) {
                hybridView = createView(context);
            }
        } else {
            // Views built by createView always carry a MutableContextWrapper, so a pooled view is
            // rebased onto the new Activity here.
            if (hybridView.getContext() instanceof MutableContextWrapper) {
                ((MutableContextWrapper) hybridView.getContext()).setBaseContext(context);
            }
        }
        hybridView.setHybridContext(config);
        return hybridView;
    }

    private void recycleView(HybridWebView hybridView) {
        // The released view is not reused: its wrapper is reset to the application context, the
        // view is destroyed, and a new view built on the application context takes its place. A
        // view without a MutableContextWrapper adds nothing to the pool.
        if (hybridView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper contextWrapper = (MutableContextWrapper) hybridView.getContext();
            contextWrapper.setBaseContext(contextWrapper.getApplicationContext());
            hybridView.destroy();
            viewPool.offer(createView(hybridView.getContext().getApplicationContext()));
        }
        // After recycling, the view must no longer hold an Activity as its context, or that
        // Activity would outlive its screen.
        DebugAssert.checkWithMessage(!(hybridView.getContext() instanceof Activity), "Memory leaked!");
    }

    @MainThread
    public void warmUp(Context context, int size) {
        // Only the shortfall is built: with size 3 and one queued view, delta is 2 and two views
        // are added; with four queued views, nothing is added.
        int delta = size - viewPool.size();
        if (delta <= 0) {
            return;
        }

        for (int index = 0; index < delta; index++) {
            viewPool.offer(createView(context));
        }
    }

    public final void release(HybridWebView webView) {
        if (webView == null) {
            return;
        }
        webView.detach();
        recycleView(webView);
    }

    public final HybridWebView obtain(Activity context) {
        return obtainView(context, hybridConfig);
    }

    HybridWebView createView(Context context) {
        // The wrapper is what lets obtainView and recycleView swap the base context later without
        // rebuilding the view.
        HybridWebView webView = new HybridWebView(new MutableContextWrapper(context));
        webView.init();
        webView.setBridgeHandle(new BridgeHandle() {
            @Override
            protected void onHandle() {
                HybridManager.getInstance().handleBridge();
            }
        });
        return webView;
    }

    public final void clearPool() {
        // Each queued view is destroyed as it is taken out, until the queue is empty.
        while (viewPool.size() != 0) {
            HybridWebView view = viewPool.poll();
            view.destroy();
        }
    }

}
