/*
 * Keeps the list of URLs that preloading skips, read from and written back to PreloadConfig. The
 * constructor loads it on a ThreadPools worker, so until that job runs the list is null: contains
 * answers false and addToBlackList does nothing. Additions run on a worker under mLock and save
 * the whole list each time.
 */
package app.hybrid;

import android.content.Context;

import app.core.executor.ThreadPools;
import app.prefs.PreloadConfig;

import java.util.ArrayList;
import java.util.List;

public class BlackList {

    public Context mContext;

    public final Object mLock = new Object();

    public volatile List<String> blackList;

    public BlackList(Context context) {
        // Holds the application context rather than the caller's, since this object may outlive
        // it.
        mContext = context.getApplicationContext();
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                loadBlackList();
            }
        });
    }

    public boolean contains(String url) {
        synchronized (mLock) {
            return blackList != null && blackList.contains(url);
        }
    }

    public void addToBlackList(final String url) {
        // Quick check on the calling thread; the same checks are repeated under the lock, because
        // another addition may run in between.
        if (blackList == null || contains(url)) return;
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mLock) {
                    if (blackList == null || mContext == null || blackList.contains(url)) return;

                    blackList.add(url);

                    PreloadConfig pc = PreloadConfig.getInstance(mContext);
                    pc.setPreloadUrlBlackList(blackList);
                }
            }
        });
    }

    public final void loadBlackList() {
        if (mContext == null) return;
        if (blackList == null) {
            PreloadConfig pc = PreloadConfig.getInstance(mContext);
            blackList = pc.getPreloadUrlBlackList();
        }
        // Without a saved list, an empty one is used, so later additions are kept.
        if (blackList == null) {
            blackList = new ArrayList<>();
        }
    }
}
