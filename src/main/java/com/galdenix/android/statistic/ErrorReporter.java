package com.galdenix.android.statistic;

import android.util.Log;

import app.stats.StatisticManager;
import app.stats.StatisticManagerConfig;
import app.upload.cache.FileStore;
import app.upload.payload.BaseInfo;

import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.statistic.model.EVBusinessData;
import com.galdenix.android.statistic.model.EVProductData;
import com.galdenix.android.statistic.model.ProductData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes ad events, SDK health results and caught exceptions as statistics records. Records made
 * before start(), or while no StatisticManager exists, wait in memory and are written by start().
 */
public final class ErrorReporter {
    /**
     * Records waiting for start() and a StatisticManager. Guarded by the class lock, as is
     * sStarted.
     */
    private static final List<Record> sQueue = new ArrayList<>();
    private static boolean sStarted;

    private ErrorReporter() {
    }

    public static void init(StatisticManagerConfig config) {
        StatisticManager.getInstance().applyConfig(config);
    }

    public static void reportPackageInfo() {
        StatisticManager.getInstance().registerDefaultData();
    }

    /**
     * If no StatisticManager exists yet, the queue is kept and later records keep queuing. A
     * further start() is then needed to write them.
     */
    public static void start() {
        List<Record> pending;
        synchronized (ErrorReporter.class) {
            sStarted = true;
            if (StatisticManager.sInstance == null) {
                return;
            }
            // The queue is copied under the lock and written outside it, so writes do not block
            // record(). A record made during the flush may be written before older queued ones.
            pending = new ArrayList<>(sQueue);
            sQueue.clear();
        }
        for (Record record : pending) {
            StatisticManager.getInstance().writeRollingData(record.store, record);
        }
    }

    public static void report(Throwable t) {
        record(ProductData.class, "event", "exception", "class", t.getClass().getName(),
                "msg", t.getMessage(), "stack", Log.getStackTraceString(t));
    }

    public static void reportLoadResult(String pid, GaldeNixException e) {
        // A null exception means success. It is written as code 0 with no msg.
        record(EVBusinessData.class, "event", "load", "pid", pid,
                "code", e == null ? 0 : e.getCode(), "msg", e == null ? null : e.getMessage());
    }

    public static void reportImpression(String pid, Offer offer, GaldeNixException e) {
        adEvent("impression", pid, offer, e);
    }

    public static void reportClick(String pid, Offer offer) {
        adEvent("click", pid, offer, null);
    }

    public static void reportError(String pid, Offer offer, GaldeNixException e) {
        adEvent("error", pid, offer, e);
    }

    public static void reportConfigResult(String code, String msg) {
        record(EVProductData.class, "event", "config", "code", code, "msg", msg);
    }

    public static void reportHostResult(String code, String msg) {
        record(EVProductData.class, "event", "host", "code", code, "msg", msg);
    }

    public static void report(boolean error, String url, String code, String msg, String event) {
        record(EVProductData.class, "event", event, "url", url, "code", code, "msg", msg, "error", error);
    }

    public static void reportLoadStart(String url) {
        record(EVProductData.class, "event", "urlLoadStart", "url", url);
    }

    private static void adEvent(String event, String pid, Offer offer, GaldeNixException e) {
        record(EVBusinessData.class, "event", event, "pid", pid,
                "offerId", offer == null ? null : offer.getOfferId(),
                "code", e == null ? 0 : e.getCode(), "msg", e == null ? null : e.getMessage());
    }

    /**
     * fields alternate name and value. The store class is passed on only by its name.
     */
    private static void record(Class<? extends FileStore> store, Object... fields) {
        Record record = new Record(store.getName(), fields);
        synchronized (ErrorReporter.class) {
            if (!sStarted || StatisticManager.sInstance == null) {
                sQueue.add(record);
                return;
            }
        }
        StatisticManager.getInstance().writeRollingData(record.store, record);
    }

    /** One record: name/value pairs written into its JSON object. */
    static final class Record extends BaseInfo {
        final String store;
        final Object[] fields;

        Record(String store, Object[] fields) {
            this.store = store;
            this.fields = fields;
        }

        @Override
        protected void fill(JSONObject json) throws JSONException {
            // An odd trailing name without a value is skipped, and a name that is not a String
            // throws. A null value removes the name in org.json, so a null msg is left out.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        }
    }
}
