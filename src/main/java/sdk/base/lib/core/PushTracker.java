/*
 * Sends a received or opened event for a push id to the configured server as a JSON POST whose
 * answer is not used. trackReceived and trackOpened only choose the event name. track reads the
 * configuration from CoreSdk at call time, builds the body and enqueues the request on one lazily
 * created OkHttpClient. Failures are only logged.
 */
package sdk.base.lib.core;

import com.welnetra.base.debug.Logger;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Reports push events (received, opened) to the feedback server of {@link CoreSdk}:
 * POST {server}/track with {"applicationId","channel","push_id","event"}; the answer is ignored.
 */
public final class PushTracker {
    private static final String TAG = "PushTracker";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttpClient sClient;

    public static void trackReceived(String pushId) {
        track(pushId, "received");
    }

    public static void trackOpened(String pushId) {
        track(pushId, "opened");
    }

    private static void track(String pushId, String event) {
        CoreSdk.Configuration config = CoreSdk.getConfiguration();
        // Before CoreSdk.initialize there is no configuration, and the event is dropped without a
        // log.
        if (config == null) {
            return;
        }
        try {
            JSONObject body = new JSONObject()
                    .put("applicationId", config.applicationId)
                    .put("channel", config.channel)
                    .put("push_id", pushId)
                    .put("event", event);
            // With a null server the concatenation gives "null/track", which OkHttp rejects with
            // an exception that the catch below logs.
            Request request = new Request.Builder()
                    .url(config.server + "/track")
                    .post(RequestBody.create(JSON, body.toString()))
                    .build();
            // enqueue returns at once; the callbacks run later on OkHttp's own threads, not on the
            // caller's.
            client().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Logger.errorThrowable(TAG, "push " + event + " not reported", e);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Closing releases the connection; the status code is not read, so a non-2xx
                    // answer is treated like any other.
                    response.close();
                }
            });
        } catch (Exception e) {
            Logger.errorThrowable(TAG, "push " + event + " not reported", e);
        }
    }

    /**
     * Synchronized so threads that ask for the client for the first time at once share one client.
     */
    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }
}
