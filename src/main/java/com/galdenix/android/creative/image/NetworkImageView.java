package com.galdenix.android.creative.image;

import app.sdk.core.creative.image.ImageLoader;
import app.sdk.core.creative.image.ImageLoader.ImageContainer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

/**
 * Handles fetching an image from a URL as well as the life-cycle of the
 * associated request.
 */
public class NetworkImageView extends ImageView {

    /**
     * 当前状态: 0 初始, 1 加载成功, 2 默认图, -1 加载失败
     */
    public volatile int mCurrentState = 0;

    /**
     * The URL of the network image to load
     */
    public String imageUrl;

    /**
     * Resource ID of the image to be used as a placeholder until the network image is loaded.
     */
    public int defaultImageResId;

    /**
     * Resource ID of the image to be used if the network response fails.
     */
    public int errorImageResId;

    /**
     * Local copy of the ImageLoader.
     */
    public ImageLoader imageLoader;

    /**
     * Current ImageContainer. (either in-flight or finished)
     */
    public ImageLoader.ImageContainer imageContainer;

    public ImageStateListener mListener;

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Posts to the view's message queue to set the URL and loader, then triggers the load.
     *
     * @param url The URL that should be loaded into this ImageView.
     * @param loader The ImageLoader used to fetch the image.
     */
    @MainThread
    public void loadImage(final String url, final ImageLoader loader) {
        // Deferring to the message queue means the URL and loader are set on the UI thread, and
        // usually after the view has been measured, so width and height are known when updateImage
        // runs.
        post(new Runnable() {
            @Override
            public void run() {
                imageUrl = url;
                imageLoader = loader;
                updateImage(false);
            }
        });
    }

    /**
     * Sets the default image resource ID to be used for this view until the attempt to load it completes.
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageResId = defaultImage;
    }

    /**
     * Sets the error image resource ID to be used for this view in the event that the image requested fails to load.
     */
    public void setErrorImageResId(int errorImage) {
        errorImageResId = errorImage;
    }

    /**
     * 刷新UI界面
     *
     * @param isInLayoutPass 是否在通过OnLayout方法触发
     */
    public void updateImage(final boolean isInLayoutPass) {
        // The layout params of the view, which indicate properties about the size of the view.
        final int width = getWidth();
        final int height = getHeight();
        final ScaleType scaleType = getScaleType();

        boolean wrapWidth = false;
        boolean wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == LayoutParams.WRAP_CONTENT;
        }

        // If the view's bounds aren't known yet, and this is not a wrap-content/wrap-content view,
        // hold off on loading the image.
        boolean isFullyWrapContent = wrapWidth && wrapHeight;
        // With both sides zero and not fully wrap_content, the view is not yet laid out; onLayout
        // will call updateImage again once bounds exist.
        if (width == 0 && height == 0 && !isFullyWrapContent) return;

        // Calculate the max image width / height to use while ignoring WRAP_CONTENT dimens.
        int maxWidth = wrapWidth ? 0 : width; // ignore view width if wrap_content to image width
        int maxHeight = wrapHeight ? 0 : height;

        ImageContainer newContainer;
        // An empty URL is not an error: it shows the default image (state 2) rather than the error
        // image.
        if (TextUtils.isEmpty(imageUrl)) {
            // Empty url: cancel any pending request and show the default image
            if (imageContainer != null) {
                imageContainer.cancelRequest();
                imageContainer = null;
            }
            showDefaultImage();
            return;
        }

        // A container for the same URL means a load is already in flight or done; starting another
        // would only repeat it.
        if (imageContainer != null && imageContainer.getRequestUrl() != null) {
            if (imageContainer.getRequestUrl().equals(imageUrl)) {
                // if the request is from the same URL, return.
                return;
            } else {
                // the request is from a different URL,
                // cancel the request.
                imageContainer.cancelRequest();
                // The default image replaces the old URL's picture while the new one loads, so
                // stale content is never shown.
                showDefaultImage();
            }
        }

        // imageLoader must be set before a non-empty URL gets here, or this call throws; loadImage
        // sets both together.
        newContainer = imageLoader.get(imageUrl,
                new ImageLoader.ImageListener() {
                    @Override
                    public void onError(Exception e) {
                        resetToError(NetworkImageView.this);
                    }

                    @Override
                    public void onDrawableResponse(final ImageContainer container, boolean isImmediate) {
                        // An immediate response during onLayout is re-posted so the image is not
                        // changed while layout is still running.
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onDrawableResponse(container, false);
                                }
                            });
                            return;
                        }

                        // A response with no drawable falls back to the default image, not the
                        // error image.
                        if (container.getDrawable() != null) {
                            applyDrawable(NetworkImageView.this, container.getDrawable());
                        } else {
                            resetToDefault(NetworkImageView.this);
                        }
                    }

                    @Override
                    public void onBitmapResponse(final ImageContainer container, boolean isImmediate) {
                        if (isImmediate && isInLayoutPass) {
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    onBitmapResponse(container, false);
                                }
                            });
                            return;
                        }

                        if (container.getBitmap() != null) {
                            applyBitmap(NetworkImageView.this, container.getBitmap());
                        } else {
                            resetToDefault(NetworkImageView.this);
                        }
                    }

                },
                maxWidth, maxHeight, scaleType);

        // update the ImageContainer to be the new bitmap container.
        imageContainer = newContainer;
    }

    /**
     * 获取当前加载状态
     *
     * @return 状态
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * 通过重置获取默认图片
     *
     * @param createdImageView ImageView
     */
    public static void resetToDefault(NetworkImageView createdImageView) {
        createdImageView.showDefaultImage();
    }

    /**
     * 通过重置获取错误图
     *
     * @param createdImageView ImageView
     */
    public static void resetToError(NetworkImageView createdImageView) {
        createdImageView.showErrorImage();
    }

    /**
     * 通过Drawable
     *
     * @param createdImageView ImageView
     */
    public static void applyDrawable(NetworkImageView createdImageView,
                                     Drawable drawable) {
        createdImageView.setContentDrawable(drawable);
    }

    /**
     * 通过Bitmap
     *
     * @param createdImageView ImageView
     */
    public static void applyBitmap(NetworkImageView createdImageView, Bitmap bitmap) {
        createdImageView.setContentImage(bitmap);
    }

    /**
     * Each layout pass retries the load, which covers the case where the view had no size when
     * loadImage ran.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateImage(true);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling the request keeps a late response from updating a detached view; clearing the
        // container lets the same URL load again after reattaching.
        if (imageContainer != null) {
            // If the view was bound to an image request, cancel it and clear
            // out the image from the view.
            imageContainer.cancelRequest();
            setImageBitmap(null);
            // also clear out the container so we can reload the image if necessary.
            imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Redrawing after a drawable state change keeps the shown image in step with the view's
     * pressed or selected state.
     */
    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    public void setOnImageStateChangeListener(ImageStateListener listener) {
        mListener = listener;
    }

    /**
     * Displays the specified image fetched from the network.
     *
     * @param bitmap The image to be displayed.
     */
    private void setContentImage(@NonNull Bitmap bitmap) {
        setImageBitmap(bitmap);
        // The state is set after the image, and the listener is told last, so it sees the new
        // state and picture.
        mCurrentState = 1;
        if (null != mListener) {
            mListener.onStateChanged(getCurrentState());
        }
    }

    private void setContentDrawable(@NonNull Drawable drawable) {
        setImageDrawable(drawable);
        mCurrentState = 1;
        if (null != mListener) {
            mListener.onStateChanged(getCurrentState());
        }
    }

    /**
     * Displays the default image for this view.
     */
    public final void showDefaultImage() {
        // A resource ID of 0 means no default image was set, so the view is cleared instead.
        if (defaultImageResId != 0) {
            setImageResource(defaultImageResId);
        } else {
            setImageBitmap(null);
        }

        mCurrentState = 2;
        if (null != mListener) {
            mListener.onStateChanged(getCurrentState());
        }
    }

    /**
     * Displays the error image for this view.
     */
    public final void showErrorImage() {
        // As with the default image, 0 means no error image was set and the view is cleared.
        if (errorImageResId != 0) {
            setImageResource(errorImageResId);
        } else {
            setImageBitmap(null);
        }

        mCurrentState = -1;
        if (null != mListener) {
            mListener.onStateChanged(getCurrentState());
        }
    }

    /**
     * Called on every state change, including repeats of the same state, with one of the values 0,
     * 1, 2 or -1.
     */
    public interface ImageStateListener {
        /**
         * onStateChanged
         * @param state state一个图片加载的状态 <br />
         *             2 默认图状态 <br />
         *             -1 错误图状态 <br />
         *             0 初始状态 <br />
         *             1 正常显示图状态 <br />
         */
        void onStateChanged(int state);
    }
}
