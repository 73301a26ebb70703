/*
 * Resolves an image request in three tiers and answers on the main thread. get looks in a 16-entry
 * memory cache keyed by size and URL. On a miss it reads, on a pool thread, the file in the images
 * folder named by the URL's MD5. Any IOException there, whether the file is missing or its bytes
 * do not decode, falls through to a download through the client. decodeAndDeliver is the one place
 * that fills the memory cache and the container before the answer is posted, and the shared
 * ImageContainer carries the result and the cancel flag between threads.
 */
package app.sdk.core.creative.image;

import app.core.executor.ThreadPools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.remote.RemoteApi;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Loads creative images: from memory, else (off the main thread) from the disk cache in the
 * storage folder, else through the client. Answers arrive on the main thread; a GIF becomes an
 * animated drawable where the system can decode one, anything else a bitmap scaled down to the
 * requested size.
 */
public class ImageLoader {
    private final RemoteApi mClient;
    private final File mDiskDir;
    /**
     * Capacity counts entries, not bytes, since sizeOf is not overridden: at most 16 decoded
     * images stay, and the least recently used is dropped first.
     */
    private final LruCache<String, Object> mMemory = new LruCache<>(16);
    /**
     * Posts answers onto the main thread from pool threads and client callback threads.
     */
    private final Handler mMain = new Handler(Looper.getMainLooper());

    public ImageLoader(RemoteApi client, File storage) {
        mClient = client;
        mDiskDir = new File(storage, "images");
    }

    public ImageContainer get(final String url, final ImageListener listener, final int maxWidth,
                              final int maxHeight, ImageView.ScaleType scaleType) {
        // The size leads the key, so one URL asked at two sizes gets two entries; for example 200,
        // 100 and a url give "200x100" followed by the url.
        final String key = maxWidth + "x" + maxHeight + url;
        final ImageContainer container = new ImageContainer(url);
        Object cached = mMemory.get(key);
        // A memory hit answers at once on the calling thread with isImmediate true, so the
        // listener runs before get returns the container.
        if (cached != null) {
            container.setImage(cached);
            deliver(container, listener, true);
            return container;
        }
        // The disk file is named by the 32-digit MD5 hex of the URL alone, so every size shares
        // one file and is scaled when decoded.
        final File file = new File(mDiskDir, md5(url));
        ThreadPools.get().execute(new Runnable() {
            @Override
            public void run() {
                try (BufferedSource source = Okio.buffer(Okio.source(file))) {
                    decodeAndDeliver(key, source.readByteArray(), container, listener, maxWidth, maxHeight);
                } catch (IOException notOnDisk) {
                    // Reached when the file is missing or unreadable, and also when
                    // decodeAndDeliver finds its bytes are not an image, so a bad cached file is
                    // downloaded again.
                    download(url, file, key, container, listener, maxWidth, maxHeight);
                }
            }
        });
        return container;
    }

    private void download(String url, final File file, final String key, final ImageContainer container,
                          final ImageListener listener, final int maxWidth, final int maxHeight) {
        mClient.downloadStream(url, new DataActionCallback<InputStream>() {
            @Override
            public void onSucceed(InputStream data) {
                try (BufferedSource source = Okio.buffer(Okio.source(data))) {
                    // Decoding comes before the write, so bytes that fail to decode go to onFailed
                    // and are never cached on disk; mkdirs creates the images folder on first use.
                    byte[] bytes = source.readByteArray();
                    decodeAndDeliver(key, bytes, container, listener, maxWidth, maxHeight);
                    mDiskDir.mkdirs();
                    try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                        sink.write(bytes);
                    }
                } catch (IOException e) {
                    onFailed(e);
                }
            }

            @Override
            public void onFailed(final Exception e) {
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // Errors, like answers, are dropped once the caller has cancelled.
                        if (!container.cancelled) {
                            listener.onError(e);
                        }
                    }
                });
            }
        });
    }

    private void decodeAndDeliver(String key, byte[] bytes, final ImageContainer container,
                                  final ImageListener listener, int maxWidth, int maxHeight) throws IOException {
        Object image = decode(bytes, maxWidth, maxHeight);
        if (image == null) {
            // Thrown so both callers treat undecodable bytes like a read failure: get then
            // downloads, and download reports onFailed.
            throw new IOException("not an image: " + container.getRequestUrl());
        }
        // Memory and container are filled on the worker thread; only the listener call is posted
        // to the main thread.
        mMemory.put(key, image);
        container.setImage(image);
        mMain.post(new Runnable() {
            @Override
            public void run() {
                deliver(container, listener, false);
            }
        });
    }

    private static void deliver(ImageContainer container, ImageListener listener, boolean isImmediate) {
        // Checked on the main thread at delivery time, so a cancel made before the posted runnable
        // runs suppresses the answer.
        if (container.cancelled) {
            return;
        }
        // Only the GIF path of decode sets a Drawable, so its presence picks the callback.
        if (container.drawable != null) {
            listener.onDrawableResponse(container, isImmediate);
        } else {
            listener.onBitmapResponse(container, isImmediate);
        }
    }

    /**
     * A Drawable for a GIF on API 28 and later, else a Bitmap; null when the bytes are no image.
     */
    static Object decode(byte[] bytes, int maxWidth, int maxHeight) throws IOException {
        // Needs at least five bytes starting with the GIF signature "GIF8"; on older systems a GIF
        // falls through to the bitmap path and decodes as a still frame.
        boolean gif = bytes.length > 4 && bytes[0] == 'G' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == '8';
        if (gif && Build.VERSION.SDK_INT >= 28) {
            return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sample = 1;
        // Doubles the sample while halving once more would still meet the limit, so the result
        // stays at least the requested size. For example, with width 1000 and maxWidth 200, the
        // halvings to 500 and 250 pass (sample 4) and 125 fails, giving about 250 wide. A limit of
        // 0 or less leaves that axis unchecked.
        while ((maxWidth > 0 && options.outWidth / (sample * 2) >= maxWidth)
                || (maxHeight > 0 && options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when BitmapFactory cannot decode the bytes, which decodeAndDeliver turns
        // into an IOException.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest positive and %032x pads leading zeros, so the name is
            // always 32 hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Falls back to the string's hash code, a decimal that may carry a minus sign.
            return String.valueOf(text.hashCode());
        }
    }

    public static class ImageContainer {
        private final String mUrl;
        private Bitmap bitmap;
        private Drawable drawable;
        /**
         * Volatile so a cancel set from one thread is seen by deliver and by the error callback on
         * the main thread.
         */
        private volatile boolean cancelled;

        ImageContainer(String url) {
            mUrl = url;
        }

        void setImage(Object image) {
            // Anything that is not a Drawable is cast to Bitmap, so decode must return only these
            // two types.
            if (image instanceof Drawable) {
                drawable = (Drawable) image;
            } else {
                bitmap = (Bitmap) image;
            }
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public String getRequestUrl() {
            return mUrl;
        }

        /**
         * The listener hears nothing more of this request.
         */
        public void cancelRequest() {
            cancelled = true;
        }
    }

    public interface ImageListener {
        void onError(Exception e);

        void onDrawableResponse(ImageContainer container, boolean isImmediate);

        void onBitmapResponse(ImageContainer container, boolean isImmediate);
    }
}
