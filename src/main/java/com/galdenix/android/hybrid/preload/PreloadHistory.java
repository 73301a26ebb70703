package com.galdenix.android.hybrid.preload;

import android.content.Context;

import com.welnetra.base.thread.SharedExecutors;
import com.galdenix.android.data.PreloadBlackList;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks URLs already preloaded, backed by the stored list from PreloadBlackList. The list loads
 * off the calling thread, so queries may report false until loading finishes.
 */
public class PreloadHistory {
    private final Object lock = new Object();
    private Context context;
    private volatile List<String> urls;

    public PreloadHistory(Context context) {
        // Only the application context is kept, so an activity passed in is not retained.
        this.context = context.getApplicationContext();
        SharedExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                loadUrls();
            }
        });
    }

    private void loadUrls() {
        if (this.context == null) {
            return;
        }

        if (this.urls == null) {
            this.urls = PreloadBlackList.getInstance(this.context).getUrls();
        }

        if (this.urls == null) {
            //nothing stored yet, keep an empty list in memory
            this.urls = new ArrayList<>();
        }
    }

    public boolean isPreloaded(String url) {
        synchronized (lock) {
            return this.urls != null && this.urls.contains(url);
        }
    }

    /**
     * Nothing is recorded before the list has loaded or when the URL is already present, checked
     * again under the lock. Writes run on the shared executor under the lock and persist the whole
     * list each time.
     */
    public void markPreloaded(final String url) {
        if (this.urls == null || isPreloaded(url)) {
            return;
        }

        SharedExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    if (urls != null && context != null && !urls.contains(url)) {
                        urls.add(url);
                        PreloadBlackList.getInstance(context).setUrls(urls);
                    }
                }
            }
        });
    }
}
