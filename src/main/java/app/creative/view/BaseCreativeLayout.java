/*
 * Drives an ad creative view through a small state machine. loadCreative() defers to the
 * superclass and then sets STATE_LOADING, while loadCreative(request) tags the request with
 * getType() and sends it through mCreativeViewDelegate. On a response, GaldeNixController is asked
 * for a CreativeImageView, and the result arrives in ImageViewCallback. That callback installs the
 * view as the only child, then either marks it LOADED or starts showing it if show() came first,
 * and it watches the image state to report an impression or a no-fill. mCurrentState is shared by
 * show(), the callback and the image listener.
 */
package app.creative.view;

import com.galdenix.android.internal.GaldeNixController;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.creative.TDCreativeLayout;
import com.galdenix.android.creative.image.NetworkImageView;
import com.galdenix.android.exception.CreativeViewNotFillException;
import com.galdenix.android.internal.data.model.PlacementResponse;

/**
 * 处理response数据 绑定创建
 */
public abstract class BaseCreativeLayout extends TDCreativeLayout {

    /**
     * Subclasses supply the creative type; a null value is sent as an empty string in
     * loadCreative(request).
     */
    public abstract String getType();

    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_ICON = "icon";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    public static final String TYPE_GIF = "gif";

    /**
     * Values stored in mCurrentState; WAIT_SHOW means show() was called before the image view
     * arrived, so the callback shows it as soon as it lands.
     */
    public static final int STATE_LOADING = 0x01;
    public static final int STATE_IDLE = 0x00;   //原始状态
    public static final int STATE_LOADED = 0x02;   //广告请求成功
    public static final int STATE_SHOWING = 0x03;   //展示过程中 等待展示
    public static final int STATE_SHOWN = 0x04;   //展示完成状态 等待点击
    public static final int STATE_WAIT_SHOW = 0x05;   //尝试展示状态

    /**
     * Starts IDLE. It becomes LOADING in loadCreative(), WAIT_SHOW on an early show(), LOADED or
     * SHOWING when the image view arrives, and SHOWN once the image reports state 1.
     */
    public int mCurrentState = STATE_IDLE;

    public BaseCreativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseCreativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseCreativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A single callback instance is shared by both controller requests; mImageView holds the last
     * view it received and is null until then.
     */
    public ImageViewCallback mImageViewCallback = new ImageViewCallback();
    public CreativeImageView mImageView;

    @Override
    public void load() {
        loadCreative();
    }

    public void show() {
        // IDLE has no break, so after load() sets LOADING the state ends as WAIT_SHOW. SHOWING,
        // SHOWN and WAIT_SHOW match no case and are ignored.
        switch (mCurrentState) {
            case STATE_IDLE:
                load();
            case STATE_LOADING:
                mCurrentState = STATE_WAIT_SHOW;
                break;
            case STATE_LOADED:
                showInternal();
                break;
        }
    }

    @Override
    public void loadCreative() {
        super.loadCreative();
        // Set after the superclass call returns, so any state set during that call is replaced by
        // LOADING.
        mCurrentState = STATE_LOADING;
    }

    @Override
    public void loadCreative(@NonNull CreativeRequest request) {
        String type = getType() == null ? "" : getType();
        {   //请求附带类型
            // The type travels with the request under option key 107; the same value is used to
            // request a placement below when the request has no pid.
            request.getOption().put(107, type);
        }
        mCreativeViewDelegate.requestCreative(request, new CreativeViewDelegate.ResponseCallback() {
            @Override
            public void onResponse(PlacementResponse response) {
                // An empty pid means the placement is requested by type alone; otherwise the offer
                // view is built from the returned response. Both paths report to
                // mImageViewCallback.
                if (TextUtils.isEmpty(request.pid())) {
                    GaldeNixController.instance().requestPlacement(type, getContext(), mImageViewCallback);
                } else {
                    GaldeNixController.instance().requestOffer(getContext(), response, mImageViewCallback);
                }
            }

            @Override
            public void onError(GaldeNixException error) {
                // Load failures go to the delegate, which logs them and passes them to its
                // listener.
                mCreativeViewDelegate.onLoadError(error);
            }
        });
    }

    /**
     * Does nothing until an image view has been delivered. Otherwise it starts the image download
     * and requests a layout pass so the new content is measured.
     */
    private void showInternal() {
        if (mImageView != null) {
            mCurrentState = STATE_SHOWING;
            mImageView.loadCreativeImage();
            requestLayout();
        }
    }

    @Override
    public boolean isInterceptStatistic() {
        return true;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each child is measured with this layout's own specs and the sizes are summed on both
        // axes. For example, two 100x50 children give a 200x100 layout, and a single child gives
        // its own size.
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            view.measure(widthMeasureSpec, heightMeasureSpec);
            height += view.getMeasuredHeight();
            width += view.getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }

    class ImageViewCallback implements DataActionCallback<CreativeImageView> {
        @Override
        public void onSucceed(CreativeImageView imageView) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = 8;
            // Only one creative is kept as a child, so any earlier image view is removed before
            // the new one is added.
            removeAllViews();
            addView(imageView, params);
            mImageView = imageView;

            // The delegate's listener hears that the view is ready before the state below is
            // settled.
            mCreativeViewDelegate.notifyLoaded();
            // WAIT_SHOW triggers showInternal, which sets SHOWING; otherwise the state is LOADED.
            if (mCurrentState == STATE_WAIT_SHOW) {
                showInternal();
            } else {
                mCurrentState = STATE_LOADED;
            }

            imageView.setOnImageStateChangeListener(new NetworkImageView.ImageStateListener() {
                @Override
                public void onStateChanged(int state) {
                    // State 1 is treated as shown. The view becomes clickable through this
                    // layout's performClick, the listener is removed so this runs once, and the
                    // impression is reported with no error.
                    switch (state) {
                        case 1:
                            mCurrentState = STATE_SHOWN;
                            imageView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    performClick();
                                }
                            });
                            imageView.setOnImageStateChangeListener(null);
                            mCreativeViewDelegate.onShowError((GaldeNixException) null);
                            break;
                        // State -1 is reported as a no-fill through onShowError, which hands it to
                        // the presenter's one-time impression report; the listener is then
                        // removed.
                        case -1:
                            CreativeViewNotFillException fillException = new CreativeViewNotFillException();
                            mCreativeViewDelegate.onShowError(fillException);
                            imageView.setOnImageStateChangeListener(null);
                            break;
                    }
                }
            });
        }

        @Override
        public void onFailed(Exception e) {
            // A failure to build the image view goes to the delegate's load-error path, and
            // mCurrentState is left unchanged.
            mCreativeViewDelegate.onLoadError(e);

        }
    }
}
