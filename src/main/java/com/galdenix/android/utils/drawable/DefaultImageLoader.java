package com.galdenix.android.utils.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.galdenix.android.protocolmanager.IimageLoader;
import com.welnetra.base.thread.SharedExecutors;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The SDK's own image loader: fetches the url off the main thread and sets the decoded bitmap
 * (the first frame for a GIF) on the view.
 */
public class DefaultImageLoader implements IimageLoader {

    /**
     * One client per loader, reused for every load it makes.
     */
    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public DefaultImageLoader() {
    }

    @Override
    public void loadImage(final String url, final ImageView view, final LoadImageCallBack callBack) {
        SharedExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                // try-with-resources closes the response on every path, including the non-success
                // throw.
                try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
                    if (!response.isSuccessful()) {
                        // For example, a 404 gives the message "HTTP 404 for " followed by the
                        // url.
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    byte[] bytes = response.body().bytes();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap == null) {
                        throw new IOException("Cannot decode image " + url);
                    }
                } catch (Exception e) {
                    // Every failure becomes a message. String.valueOf turns a null message into
                    // "null".
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                // The view and callback are used only on the main thread. The callback runs for
                // success and failure alike, with a null message on success.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        }
                        callBack.loadImageFinish(result != null, message);
                    }
                });
            }
        });
    }
}
