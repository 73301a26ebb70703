/*
 * Downloads a page's resource URLs in parallel as an AsyncTask and hands them over keyed by URL.
 * doInBackground checks the request, calls prepareUrl once, then posts one loadResource job per
 * URL to its own ThreadPool. Each finished job, and each post the pool rejects, calls
 * updateProgress, which counts up and sets finished at the total. The background thread then spins
 * until finished, stops the pool and returns the map to onLoadFinished through onPostExecute. On
 * cancel, onCancelled stops the pool and passes on whatever arrived so far.
 */
package app.hybrid;

import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.galdenix.android.TDLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class PreloadTask extends AsyncTask<PreloadRequest, Integer, Map<String, WebResourceResponse>> {

    public volatile boolean finished = false;
    public Map<String, WebResourceResponse> responses;
    public ThreadPool threadPool;
    public AtomicInteger completed;
    public int total;

    public PreloadTask() {
        // Written from several pool threads at once.
        responses = new ConcurrentHashMap<>(30);
        threadPool = new ThreadPool();
        completed = new AtomicInteger(0);
    }

    @Override
    public Map<String, WebResourceResponse> doInBackground(PreloadRequest... params) {
        // Only the first request is used.
        PreloadRequest req = params[0];
        // A blank page URL, or one of spaces only, returns an empty map before prepareUrl or any
        // download.
        if (TextUtils.isEmpty(req.getWebUrl()) || TextUtils.getTrimmedLength(req.getWebUrl()) == 0) {
            return Collections.emptyMap();
        }
        if (req.getUrls() == null || req.getUrls().isEmpty()) {
            return Collections.emptyMap();
        }
        prepareUrl(req.getWebUrl());

        final List<String> downloadUrls = req.getUrls();
        // Set before posting, so every updateProgress call compares against the full count.
        total = downloadUrls.size();
        for (int i = 0; i < total; ++i) {
            final String url = downloadUrls.get(i);
            // A download that throws, or one the pool rejects, still reports progress.
            boolean posted = threadPool.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        WebResourceResponse response = loadResource(url);
                        // A null response is dropped. For a URL listed twice, both downloads count
                        // toward progress but only one response is kept.
                        if (response != null && !responses.containsKey(url)) {
                            responses.put(url, response);
                        }
                    } finally {
                        updateProgress();
                    }
                }
            });
            if (!posted) {
                updateProgress();
            }
        }
        // busy-wait until every posted download has reported progress, then let the pool's threads end
        while (!finished){}
        threadPool.shutdownNow();
        return responses;
    }

    @Override
    public void onPostExecute(@NonNull Map<String, WebResourceResponse> responses) {
        super.onPostExecute(responses);
        onLoadFinished(responses);
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        TDLog.d("pre load onProgressUpdate[%d]", values[0]);
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        threadPool.shutdownNow();
        // Setting finished also ends the spin in doInBackground and stops further progress
        // reports.
        finished = true;
        onLoadFinished(responses);
    }

    public final void updateProgress() {
        if (finished) return;
        // With total 4, the fourth call makes completed 4 and sets finished. Calls after that
        // return at once.
        if (total == completed.incrementAndGet()) {
            finished = true;
        }
        // With 3 of 4 done, this gives 75, which onProgressUpdate logs on the main thread.
        float percents = (float) completed.get() / total * 100;
        publishProgress((int) (percents));
    }

    @Nullable
    public abstract WebResourceResponse loadResource(@NonNull String url);

    public abstract void prepareUrl(@NonNull String url);

    public abstract void onLoadFinished(@NonNull Map<String, WebResourceResponse> responses);
}
