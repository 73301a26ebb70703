/*
 * Keeps a queue of pre-built HybridViews so a page can open without building a new view. Each view
 * wraps its context in a MutableContextWrapper: acquiring points it at the caller's context, and
 * recycling points it back at the application context, destroys the view and queues a fresh one.
 * Acquired views get components wired to the HybridManager singleton and a message factory for the
 * galdenix scheme. A bridge close call from any pool-built view reaches HybridManager.onCancel.
 */
package app.hybrid;

import com.welnetra.base.debug.DebugAssert;

import android.app.Activity;
import android.content.Context;
import android.content.MutableContextWrapper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import com.galdenix.android.hybrid.jsbridge.JsCommandHandler;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import app.web.dispatch.MessageObserver;
import app.web.intercept.ResourceHandler;

public class HybridViewPool {

    public final Object lock = new Object();
    /**
     * Holds the shared pool; getInstance sets it once with compareAndSet.
     */
    public static final AtomicReference<HybridViewPool> instance = new AtomicReference<>();
    /**
     * A LinkedBlockingQueue lets offer and poll be called from different threads.
     */
    public final Queue<HybridView> pool = new LinkedBlockingQueue<>();

    public final HybridComponents provider;
    public final RequestFactory factory;

    public HybridViewPool() {
        factory = new RequestFactory() {
            @Override
            public HybridMessage create(String method) {
                return new HybridMessage(method) {
                    @Override
                    public String scheme() {
                        return "galdenix";
                    }
                };
            }
        };
        provider = new HybridComponents() {
            @NonNull
            @Override
            public RequestFactory getRequestFactory() {
                return factory;
            }

            @NonNull
            @Override
            public PageCallback getCallback() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public MessageObserver getMessageObserver() {
                return HybridManager.getInstance();
            }

            @NonNull
            @Override
            public ResourceHandler getResourceHandler() {
                return HybridManager.getInstance();
            }
        };
    }

    public static HybridViewPool getInstance() {
        // Several threads may each construct a pool, but only one compareAndSet succeeds; a loser
        // discards its pool and returns the published one.
        while (true) {
            // make sure change atomic reference only once
            if (instance.get() != null) {
                return instance.get();
            }

            // allow only one thread can success
            if (instance.compareAndSet(null, new HybridViewPool())) {
                return instance.get();
            }
        }
    }

    @MainThread
    public void prefill(Context context, int min) {
        // Tops the queue up to min views: with min 3 and 1 queued, 2 are created; a pool already
        // at or above min is left alone.
        int needed = min - pool.size();
        if (needed <= 0) {
            return;
        }

        for (int i = 0; i < needed; ++i) {
            pool.offer(create(context));
        }
    }

    public HybridView create(Context context) {
        HybridView result = new HybridView(new MutableContextWrapper(context));
        result.init();
        result.setBridgeHandle(new JsCommandHandler() {
            @Override
            public void onCloseCalled() {
                HybridManager.getInstance().onCancel();
            }
        });
        return result;
    }

    /**
     * fetch hybrid view
     */
    public final HybridView acquire(Activity context) {
        return acquireWithProvider(context, provider);
    }

    public final HybridView acquireWithProvider(Context context, HybridComponents provider) {
        // An empty pool falls back to building a view on the caller's context; a pooled view is
        // rebound to the caller's context instead.
        HybridView result = pool.poll();
        if (result == null) {
            synchronized (lock) {
                result = create(context);
            }
        } else {
            if (result.getContext() instanceof MutableContextWrapper) {
                MutableContextWrapper contextWrapper =
                        (MutableContextWrapper) result.getContext();
                contextWrapper.setBaseContext(context);
            }
        }
        // The provider is set on every acquisition, replacing components from any earlier use.
        result.setComponents(provider);
        return result;
    }

    /**
     * recycle hybrid view
     */
    public final void recycleView(HybridView view) {
        if (view == null) {
            return;
        }
        view.release();
        resetView(view);
    }

    public final void resetView(HybridView view) {
        // The recycled view is not queued again: its wrapper is pointed at the application
        // context, it is destroyed, and a new application-context view takes its place, keeping
        // the pool size.
        if (view.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper contextWrapper =
                    (MutableContextWrapper) view.getContext();
            contextWrapper.setBaseContext(
                    contextWrapper.getApplicationContext());
            view.destroy();
            pool.offer(create(view.getContext().getApplicationContext()));
        }
        // Views not built on a MutableContextWrapper are skipped; the assertion flags any still
        // bound to an Activity.
        DebugAssert.checkWithMessage(!(view.getContext() instanceof Activity), "Memory leaked!");
    }

    public final void clear() {
        // Drains and destroys every queued view; HybridManager.recycle calls this.
        while (pool.size() != 0) {
            HybridView view = pool.poll();
            view.destroy();
        }
    }
}
