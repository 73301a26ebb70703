/*
 * Runs preload requests one at a time through a small state machine. addTasks queues requests and
 * prepare starts processing from the idle state. startNext takes one request and launches a
 * UrlPreloadTask. When that task finishes, its onLoaded counts it, caches any non-empty responses
 * by URL and calls startNext again. Once the finished count reaches the total, onAllFinished
 * resets both counters and notifies the listener. None of the fields are synchronized; onLoaded
 * reaches them from AsyncTask's onPostExecute or onCancelled, which run on the main thread.
 */
package com.galdenix.android.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.welnetra.base.debug.Logger;
import com.galdenix.android.hybrid.preload.BasePreloadTask;
import com.galdenix.android.hybrid.preload.PreloadHistory;
import com.galdenix.android.hybrid.preload.PreloadRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public final class PreloadManager {

    public static final String TAG = "h";
    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;
    private static final int STATE_WAITING = 3;
    private static final int STATE_CANCELLED = 4;
    /**
     * Holds preloaded responses keyed by resource URL until takeCachedResponse hands each one out
     * once.
     */
    private final Map<String, WebResourceResponse> responseCache;
    private int state;
    private Queue<PreloadRequest> pendingTasks = new LinkedList<>();
    private List<String> loadedUrls = new ArrayList<>();
    private List<BasePreloadTask> runningTasks = new LinkedList<>();
    private PreloadListener listener;
    private int totalCount;
    private int finishedCount;
    private PreloadHistory history;

    PreloadManager() {
        responseCache = new HashMap<>();
        totalCount = 0;
        state = STATE_IDLE;
    }

    private void startNext() {
        // Completion is checked before the cancelled state, so the last finished task still
        // triggers onAllFinished. For example, with totalCount 2 and finishedCount 2, the batch
        // completes even after cancelAll.
        if (totalCount != 0 && totalCount == finishedCount) {
            onAllFinished();
            return;
        }

        // After cancelAll the chain stops here, and any requests still pending stay queued.
        if (state == STATE_CANCELLED) {
            return;
        }

        // An empty queue moves the manager to waiting, so the next addTasks call restarts the
        // chain.
        if (pendingTasks.isEmpty()) {
            markLoaded();
            return;
        }

        PreloadRequest task = pendingTasks.poll();
        if (task == null) {
            startNext();
            return;
        }

        state = STATE_RUNNING;

        if (listener != null) {
            listener.onTaskStart(task);
        }

        UrlPreloadTask taskHandler = new UrlPreloadTask(task.getUrl(), history);
        // AsyncTask.execute returns the task itself; it is kept so cancelAll can reach it.
        runningTasks.add((BasePreloadTask) taskHandler.execute(task));

        Logger.info(TAG, "Pre load %s start", task.toString());
    }

    private void onAllFinished() {
        markLoaded();

        // Resetting the counts makes the completion check in startNext false until new tasks are
        // added, and lets a later batch count from zero.
        totalCount = 0;
        finishedCount = 0;

        if (listener != null) {
            listener.onPreloadComplete();
        }

        Logger.info(TAG, "Pre load completed");
    }

    private void markLoaded() {
        state = STATE_WAITING;
    }

    final void addTasks(@NonNull PreloadRequest... tasks) {
        for (PreloadRequest task : tasks) {
            if (TextUtils.isEmpty(task.getUrl())) {
                continue;
            }

            // loadedUrls only holds page URLs whose preload returned responses, and
            // pendingTasks.contains uses PreloadRequest.equals on both URL and resource list. A
            // request that is still running is in neither, so an equal request can be queued
            // again.
            if (loadedUrls.contains(task.getUrl()) || pendingTasks.contains(task)) {
                Logger.info(TAG, "Url[%s] pre loading or preloaded, ignore", task.getUrl());
                continue;
            }

            pendingTasks.add(task);
            totalCount++;
        }

        // New requests only start a chain while waiting. While a task is running, its onLoaded
        // picks them up; while idle, they wait for prepare.
        if (state == STATE_WAITING) {
            startNext();
        }
    }

    final void prepare(Context context) {
        if (history == null) {
            history = new PreloadHistory(context);
        }

        // Nothing in this class sets the state back to idle, so prepare starts processing at most
        // once per instance. Later calls only create the history if it is missing.
        if (state != STATE_IDLE) {
            return;
        }

        markLoaded();
        finishedCount = 0;

        if (listener != null) {
            listener.onPreloadStart();
        }

        Logger.info(TAG, "Pre load prepare");
        startNext();
    }

    boolean isAcceptingTasks() {
        return state == STATE_IDLE || state == STATE_WAITING;
    }

    final void cancelAll() {
        state = STATE_CANCELLED;

        for (BasePreloadTask task : runningTasks) {
            // cancel(false) does not interrupt the worker thread. AsyncTask then calls onCancelled
            // instead of onPostExecute, which still reports partial results through onLoaded.
            task.cancel(false);
        }
    }

    final WebResourceResponse takeCachedResponse(String url) {
        return url == null ? null : responseCache.remove(url);
    }

    public void clearCache() {
        for (WebResourceResponse response : responseCache.values()) {
            try {
                // Each cached response's stream is closed before the map is emptied, so dropped
                // responses do not keep their data open.
                response.getData().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        responseCache.clear();
    }

    public void setListener(PreloadListener listener) {
        this.listener = listener;
    }

    public interface PreloadListener {
        void onPreloadStart();

        void onTaskStart(PreloadRequest task);

        void onPreloadComplete();
    }

    private class UrlPreloadTask extends PreloadResourceHandler {
        private final String url;

        public UrlPreloadTask(String url, PreloadHistory history) {
            super(history);
            this.url = url;
        }

        @Override
        protected void onLoaded(@NonNull Map<String, WebResourceResponse> response) {
            // Every finished task counts toward completion, even one that returned nothing.
            finishedCount++;
            if (!response.isEmpty()) {
                loadedUrls.add(url);
                responseCache.putAll(response);
                Logger.info(TAG, "Pre load %s finish", url);
            }

            startNext();
        }
    }

}
