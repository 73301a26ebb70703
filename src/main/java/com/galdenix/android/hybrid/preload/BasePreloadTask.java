/*
 * Loads every resource URL of one PreloadRequest in parallel on a private DownloadExecutor and
 * returns a map of URL to response. doInBackground calls the subclass's prepare with the page URL,
 * then submits one fetch job per resource URL. It waits until each job has reported through
 * onItemDone and then shuts the pool down. The map reaches onLoaded on the main thread, either
 * through onPostExecute or through onCancelled with whatever had been collected.
 */
package com.galdenix.android.hybrid.preload;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.welnetra.base.debug.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BasePreloadTask extends AsyncTask<PreloadRequest, Integer, Map<String, WebResourceResponse>> {

    private Map<String, WebResourceResponse> results;
    private DownloadExecutor pool;
    /**
     * Counts both finished fetches and rejected submissions, and is updated from several pool
     * threads.
     */
    private AtomicInteger completed;
    private volatile boolean finished = false;
    private int total;

    protected BasePreloadTask() {
        // Pool threads store their responses at the same time.
        results = Collections.synchronizedMap(new HashMap<String, WebResourceResponse>(30));
        pool = new DownloadExecutor();
        completed = new AtomicInteger(0);
    }

    private void onItemDone() {
        if (finished) {
            return;
        }

        // The call that brings the count up to total sets finished, which ends the wait in
        // doInBackground; with total 4, the fourth call does it.
        if (total == completed.incrementAndGet()) {
            finished = true;
        }

        // The progress value is a percentage: with 3 of 4 done it is 75; the final call publishes
        // 100.
        float progress = (((float) completed.get()) / total) * 100;
        publishProgress((int) progress);
    }

    @Override
    protected Map<String, WebResourceResponse> doInBackground(PreloadRequest... params) {
        PreloadRequest task = params[0];

        // A blank page URL or an empty resource list yields an empty map without calling prepare.
        if (TextUtils.isEmpty(task.getUrl()) || TextUtils.getTrimmedLength(task.getUrl()) == 0
                || task.getUrls() == null || task.getUrls().isEmpty()) {
            return Collections.emptyMap();
        }

        prepare(task.getUrl());

        // total is set before any job is submitted, so onItemDone always compares against the full
        // count.
        total = task.getUrls().size();
        List<String> urls = task.getUrls();
        for (int i = 0; i < total; i++) {
            final String url = urls.get(i);
            // A fetch that throws, or one the pool rejects, still counts as done.
            boolean queued = pool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebResourceResponse response = fetchResponse(url);
                        // If a URL appears twice in the list, the first response stored for it is
                        // kept.
                        if (response != null && !results.containsKey(url)) {
                            results.put(url, response);
                        }
                    } finally {
                        onItemDone();
                    }
                }
            });
            // Rejected jobs are counted here as well, since they never run their finally block.
            if (!queued) {
                onItemDone();
            }
        }

        // wait until every download has reported back, then let the pool's threads end
        while (!finished) {
        }
        pool.shutdownNow();
        return results;
    }

    @Override
    protected void onPostExecute(@NonNull Map<String, WebResourceResponse> result) {
        super.onPostExecute(result);
        onLoaded(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        Logger.info("PreLoadTask", "pre load onProgressUpdate[%d]", values[0]);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        pool.shutdownNow();
        finished = true;
        // Gives the subclass whatever responses arrived before cancellation.
        onLoaded(results);
    }

    @Nullable
    protected abstract WebResourceResponse fetchResponse(@NonNull String url);

    protected abstract void prepare(@NonNull String url);

    protected abstract void onLoaded(@NonNull Map<String, WebResourceResponse> result);

}
