/*
 * Queues page preload requests and runs them one at a time, keeping the responses each load yields
 * in a map keyed by URL for later retrieval. A state value of 0 means start has not run yet, so
 * enqueued requests wait until start moves the manager to idle and calls loadNext. Each finished
 * task increments completedCount and calls loadNext again, so the queue drains as a chain of
 * callbacks. When completedCount reaches queuedCount the batch ends and both counters reset.
 */
package app.hybrid;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.galdenix.android.TDLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public final class PreloadManager {

    private static final int STATE_PRELOAD = 1;
    private static final int STATE_IDLE = 3;
    private static final int STATE_CANCEL = 4;
    public int mCurrentState = 0;

    public BlackList blackList;
    public PreloadListener listener;
    public Queue<PreloadRequest> pendingItems = new LinkedList<>();
    public List<String> loadedUrls = new ArrayList<>();
    public int queuedCount = 0;
    public int completedCount;
    public List<PreloadTask> activeJobs = new LinkedList<>();

    public final Map<String, WebResourceResponse> responseCache = new HashMap<>();

    public final void enqueue(@NonNull PreloadRequest... requests) {

        for (PreloadRequest request : requests) {
            if (TextUtils.isEmpty(request.getWebUrl())) {
                continue;
            }
            // A URL already loaded or a request already waiting is skipped, which keeps
            // queuedCount equal to the number of tasks that will report back.
            if (!loadedUrls.contains(request.getWebUrl())
                    && !pendingItems.contains(request)) {
                pendingItems.add(request);
                queuedCount++;
            } else {
                TDLog.d("Url[%s] pre loading or preloaded, ignore", request.getWebUrl());
            }
        }

        // While a load is running nothing is started here; that task's completion calls loadNext
        // and picks up the new items.
        if (mCurrentState == STATE_IDLE) {
            loadNext();
        }
    }

    /**
     * The blacklist is created on the first call even if the manager has already started; later
     * calls leave the state unchanged.
     */
    public final void start(Context context) {

        if (blackList == null) {
            blackList = new BlackList(context);
        }

        if (mCurrentState != 0) {
            return;
        }

        setStateIdle();

        completedCount = 0;

        if (listener != null) {
            listener.onStart();
        }

        TDLog.d("Pre load prepare");

        loadNext();
    }


    public boolean isIdle() {
        return mCurrentState == 0 || mCurrentState == STATE_IDLE;
    }

    /**
     * The queue and counters are kept as they are; loadNext then stops launching tasks but can
     * still call finish if the counts match.
     */
    public final void cancelAll() {
        mCurrentState = STATE_CANCEL;
        for (PreloadTask job : activeJobs) {
            job.cancel(false);
        }
    }

    /**
     * Removing the entry means each cached response is handed out at most once.
     */
    public final WebResourceResponse takeResponse(String url) {
        if (url == null) return null;

        return responseCache.remove(url);
    }

    /**
     * Closes the streams of responses that were never taken before dropping them.
     */
    public void releaseCache() {
        for (WebResourceResponse response : responseCache.values()) {
            try {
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

    public final void loadNext() {
        // Checked before the cancel test, e.g. with 3 queued, the third completion makes
        // completedCount 3 and the batch finishes even after cancelAll.
        if (queuedCount != 0 && queuedCount == completedCount) {
            finish();
            return;
        }

        if (mCurrentState == STATE_CANCEL) return;

        // Going idle here lets a later enqueue restart loading.
        if (pendingItems.isEmpty()) {
            setStateIdle();
            return;
        }

        PreloadRequest item = pendingItems.poll();
        if (item == null) {
            loadNext();
            return;
        }

        mCurrentState = STATE_PRELOAD;

        if (listener != null) {
            listener.onItemStart(item);
        }

        PagePreloadTask task = new PagePreloadTask(item.getWebUrl(), blackList);
        // The task is kept so cancelAll can cancel it.
        activeJobs.add((PreloadTask) task.execute(item));

        TDLog.d("Pre load %s start", item.toString());
    }

    public final void finish() {
        setStateIdle();
        queuedCount = 0;
        completedCount = 0;

        if (listener != null) {
            listener.onFinish();
        }

        TDLog.d("Pre load completed");
    }

    public final void setStateIdle() {
        mCurrentState = STATE_IDLE;
    }

    private class PagePreloadTask extends PreloadHandler {

        public final String url;

        public PagePreloadTask(String url, BlackList blackList) {
            super(blackList);
            this.url = url;
        }

        @Override
        public void onLoadFinished(@NonNull Map<String, WebResourceResponse> items) {

            // Counted even when the load produced no responses, so a failed page still advances
            // the batch; only non-empty results mark the URL as loaded.
            completedCount++;

            if (!items.isEmpty()) {
                loadedUrls.add(url);
                responseCache.putAll(items);

                TDLog.d("Pre load %s finish", url);
            }

            loadNext();
        }
    }

    public interface PreloadListener {
        void onStart();
        void onItemStart(PreloadRequest itemRequest);
        void onFinish();
    }

}
