/*
 * Uploads cached log files to a server. The inner LogDataProcessor splits each file into records
 * and tags each record with the pending data's type. It posts them as one JSON object whose header
 * merges common parameters, the delegate's upload headers and an upload time. handleUploadResponse
 * accepts an upload only when the HTTP call succeeds and the JSON reply carries code 0. The
 * processor is built once and its header map is reused across uploads, with onStart refreshing the
 * timestamp.
 */
package com.welnetra.analytic.common.impl;

import com.welnetra.base.util.FileUtils;
import app.log.TrackingLog;
import app.upload.cache.FileStore;
import app.upload.payload.AbstractUploadDelegate;
import app.upload.payload.CommonParams;
import app.upload.payload.DataProcessor;

import android.support.annotation.Keep;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：upload delegate for the log service
 */
@Keep
public class LogServiceUploadDelegate extends AbstractUploadDelegate {

    public static final String TAG = "LogServiceUploadDelegate";
    /**
     * Created once per delegate and returned by getDataProcessor, so its header map persists
     * between uploads.
     */
    public LogDataProcessor mLogDataProcessor;

    public LogServiceUploadDelegate(String uploadUrl,
                                    String cacheDir,
                                    Map<String, String> uploadHeader,
                                    FileStore fileStore) {
        super(uploadUrl, cacheDir, uploadHeader, fileStore);
        // Must come after super, because the processor's constructor calls this delegate's
        // getHeader.
        mLogDataProcessor = new LogDataProcessor(this);
    }

    @Override
    public boolean handleUploadResponse(Response response) {
        // A missing or non-2xx response counts as failure without reading the body.
        if (response == null || !response.isSuccessful()) {
            return false;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return false;
        }

        try {
            String body = responseBody.string();
            JSONObject resp = new JSONObject(body);
            // Any code other than 0, including the -1 default when the field is absent, is logged
            // and treated as failure; for example {"code":3,"msg":"x"} logs code[3] msg[x] and
            // returns false.
            int code = resp.optInt("code", -1);
            if (code == 0) {
                return true;
            }
            String msg = resp.optString("msg", "");
            TrackingLog.warning(TAG, String.format(Locale.ENGLISH, "Server error: code[%d] msg[%s]", code, msg));
        } catch (Exception e) {
            TrackingLog.warning(TAG, e.toString());
            return false;
        }
        return false;
    }

    @Override
    public DataProcessor getDataProcessor() {
        return mLogDataProcessor;
    }

    static class LogDataProcessor implements DataProcessor {

        public AbstractUploadDelegate delegate;
        /**
         * Common parameters are copied first and the delegate headers second, so a delegate header
         * with the same key overrides the common value.
         */
        public final Map<String, String> headers;

        public LogDataProcessor(LogServiceUploadDelegate delegate) {
            this.delegate = delegate;
            headers = new HashMap<>(new CommonParams().getParams());
            headers.putAll(this.delegate.getHeader());
        }

        @Override
        public void onStart() {
            updateUploadTime();
        }

        @Nullable
        @Override
        public List<String> processFile(File file) {
            BufferedSource bs = null;
            try {
                // The whole file is read into memory as UTF-8 before splitting. Trailing
                // separators add no records ("a`\tb`\t" gives [a, b]), but an empty file yields
                // one empty record.
                bs = Okio.buffer(Okio.source(file));
                // records are separated by a backtick followed by a tab
                return Arrays.asList(bs.readUtf8().split("`\t"));
            } catch (IOException e) {
                TrackingLog.errorWithThrowable(TAG, e.getMessage(), e);
            } finally {
                if (bs != null) {
                    FileUtils.closeQuietly(bs);
                }
            }
            // Null reports a read failure to the caller, distinct from an empty list.
            return null;
        }

        @Override
        public RequestBody buildRequestBody(List<String> data) {
            try {
                // The header snapshot includes the uploadtime set by the latest onStart.
                JSONObject header = new JSONObject(headers);
                JSONArray body = buildDataArray(data);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("header", header);
                jsonObject.put("body", body);
                String req = jsonObject.toString();
                TrackingLog.info(TAG, String.format("Request[%s]", req));
                return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), req);
            } catch (Exception e) {
                TrackingLog.errorWithThrowable(TAG, e.getMessage(), e);
                // Any JSON error yields null instead of a request body.
                return null;
            }
        }

        public final void updateUploadTime() {
            headers.remove("uploadtime");
            // After remove then put, the map holds one uploadtime entry with the current epoch
            // milliseconds as a string.
            headers.put("uploadtime", String.valueOf(System.currentTimeMillis()));
        }

        public final JSONArray buildDataArray(List<String> data) {
            JSONArray array = new JSONArray();
            // Records whose object cannot be built are skipped, so the array can be shorter than
            // data.
            for (String str : data) {
                JSONObject jo = buildDataObject(str);
                if (jo == null) {
                    continue;
                }
                array.put(jo);
            }
            return array;
        }

        public final JSONObject buildDataObject(String data) {
            try {
                JSONObject jo = new JSONObject();
                // Each record is tagged with the type of the delegate's current pending data, read
                // when the object is built.
                jo.put("btype", delegate.getPendingData().type());
                jo.put("data", data);
                return jo;
            } catch (Exception e) {
                TrackingLog.errorWithThrowable(TAG, e.getMessage(), e);
                return null;
            }
        }
    }
}
