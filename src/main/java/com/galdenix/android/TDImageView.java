/*
 * Frame layout that loads one creative for a placement and displays the image of its first
 * material in an inner ImageView. load and show both go through switchState, which moves between
 * idle, loading, loaded, showing and shown. loadInternal sends the request through
 * InnerCreativeDelegate, and its callback advances the state. setUpView then fetches the image
 * through the loader registered as TDImageProtocolKey. Clicks and show results are reported back
 * through the same delegate.
 */
package com.galdenix.android;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welnetra.base.TDLog;
import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.creative.CreativeViewListener;
import com.galdenix.android.creative.ICreative;
import com.galdenix.android.creative.InnerCreativeDelegate;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.protocolmanager.IimageLoader;
import com.galdenix.android.protocolmanager.ProtocolManager;
import com.galdenix.android.utils.LayoutParamsFactory;

import java.util.Collections;
import java.util.List;

public class TDImageView extends FrameLayout {

    private static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    private static final int STATE_LOADED = 2;
    private static final int STATE_SHOWING = 3;
    private static final int STATE_SHOWN = 4;

    private int mCurrentState = STATE_IDLE;
    private String mPlacementId;
    private List<String> mTags = Collections.emptyList();
    private ICreative mCreativeViewDelegate;
    /**
     * Set by a show request made while idle or loading, and never cleared. After one show, every
     * later successful load also shows.
     */
    private boolean isAutoShow;
    private ImageView mImageView;

    public TDImageView(Context context) {
        this(context, null);
    }

    public TDImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TDImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The image view is created first. Its click listener reads the delegate only when
        // clicked, after the delegate below is set.
        initView(context);
        mCreativeViewDelegate = new InnerCreativeDelegate(this);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TDImageView);
        if (ta != null) {
            mPlacementId = ta.getString(R.styleable.TDImageView_td_placement_id);
            // A missing XML attribute leaves an empty id, which load then rejects.
            if (TextUtils.isEmpty(mPlacementId)) {
                mPlacementId = "";
            }
            ta.recycle();
        }
    }

    private boolean loadInternal() {
        // An empty placement id is logged and nothing is requested, so the state does not change.
        if (TextUtils.isEmpty(mPlacementId)) {
            TDLog.e("placement id is empty!");
            return false;
        }
        mCreativeViewDelegate.loadCreative(CreativeRequest.builder()
                .tags(mTags.isEmpty() ? null : mTags.toArray(new String[]{}))
                .placementId(mPlacementId)
                .build(), new ActionCallback() {
            @Override
            public void onSucceed() {
                switchState(STATE_LOADED);
                if (isAutoShow) {
                    switchState(STATE_SHOWING);
                }
            }

            @Override
            public void onFailed(Exception error) {
                switchState(STATE_IDLE);
            }
        });
        // True only means the request was sent. The state becomes loading, and the callback later
        // moves it to loaded or idle.
        return true;
    }

    private void initView(Context context) {
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCreativeViewDelegate.performClick(0);
            }
        });
        addView(mImageView, LayoutParamsFactory.createDefault());
    }

    private void setUpView() {
        // Expects the delegate to hold at least one material after a successful load. Clicks also
        // report index 0.
        CreativeMaterial creative = mCreativeViewDelegate.getCreativeMaterial().get(0);
        IimageLoader imageProtocol = (IimageLoader) ProtocolManager.getInstance().getProtocol("TDImageProtocolKey");
        // Without a registered loader, the show is still reported with this message as its error,
        // and the view returns to idle.
        if (imageProtocol == null) {
            TDLog.e("Missing imageLoader, load image failed");
            mCreativeViewDelegate.performShow("Missing imageLoader, load image failed");
            switchState(STATE_IDLE);
            return;
        }
        imageProtocol.loadImage(creative.getImageUrl(), mImageView, new IimageLoader.LoadImageCallBack() {
            @Override
            public void loadImageFinish(boolean success, String error) {
                if (success) {
                    // On success the state becomes shown before the listener hears of it. On
                    // failure the error is reported first and the state then returns to idle.
                    switchState(STATE_SHOWN);
                    mCreativeViewDelegate.performShow(null);
                } else {
                    mCreativeViewDelegate.performShow(error);
                    switchState(STATE_IDLE);
                }
            }
        });
    }

    /**
     * The new state is stored only when the current state allows it. From idle, showing goes
     * through loading with auto-show set. From loading, loaded is accepted, and idle after a failed
     * load. From loaded, only showing, stored before the view is set up so the state that the set-up
     * reaches stays. Showing and shown accept any target; loading starts a new request there too.
     */
    private void switchState(int newState) {
        boolean canChange = false;
        switch (mCurrentState) {
            case STATE_IDLE:
                if (newState == STATE_LOADING) {
                    canChange = loadInternal();
                } else if (newState == STATE_SHOWING) {
                    this.isAutoShow = true;
                    // If the request cannot be sent, the state stays idle but auto-show remains
                    // set.
                    switchState(STATE_LOADING);
                } else {
                    canChange = true;
                }
                break;
            case STATE_LOADING:
                if (newState == STATE_LOADED || newState == STATE_IDLE) {
                    canChange = true;
                } else if (newState == STATE_SHOWING) {
                    // The state stays loading, and the pending load shows on success.
                    this.isAutoShow = true;
                }
                break;
            case STATE_LOADED:
                if (newState == STATE_SHOWING) {
                    mCurrentState = newState;
                    setUpView();
                }
                break;
            case STATE_SHOWING:
            case STATE_SHOWN:
                // A move to loading stays put when the placement id is empty.
                canChange = newState != STATE_LOADING || loadInternal();
                break;
        }
        if (canChange) {
            mCurrentState = newState;
        }
    }


    public String getPlacementId() {
        return mPlacementId;
    }

    public void setPlacementId(String placementId) {
        this.mPlacementId = placementId;
    }

    public List<String> getTags() {
        return mTags;
    }

    public void setTags(List<String> tags) {
        this.mTags = tags;
    }

    /**
     * 加载数据
     */
    public final void load() {
        // From idle this sends a request. While loading or loaded it does nothing, and from
        // showing or shown it starts a new load.
        switchState(STATE_LOADING);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The inner image takes the full sizes from the specs, which subclasses have already
        // adjusted to their aspect ratio.
        FrameLayout.LayoutParams params = LayoutParamsFactory.create(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        mImageView.setLayoutParams(params);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setCreativeViewListener(CreativeViewListener creativeViewListener) {
        mCreativeViewDelegate.setCreateListener(creativeViewListener);
    }

    public final void show() {
        // From loaded this displays at once. From idle it first loads, and while loading it waits
        // for the load to finish.
        switchState(STATE_SHOWING);
    }

}
