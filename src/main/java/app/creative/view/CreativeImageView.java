/*
 * An image view for one offer that sizes itself through AspectRatioMeasurer and loads the offer's
 * creative image on demand. bindOffer must run before loadCreativeImage, which does nothing
 * without a loader. Image state changes from the superclass pass through one internal listener to
 * whichever listener was set last, so callers can replace or clear it without touching the base
 * registration.
 */
package app.creative.view;

import app.control.AspectRatioMeasurer;
import app.sdk.core.creative.image.ImageLoader;

import android.content.Context;
import android.widget.ImageView;

import com.galdenix.android.creative.image.NetworkImageView;
import com.galdenix.android.internal.data.model.Offer;

public class CreativeImageView extends NetworkImageView {

    public Offer mData;
    public ImageLoader imageLoader;
    public AspectRatioMeasurer sizeHelper;

    public CreativeImageView(Context context, float width, float height) {
        super(context);
        // The width and height go only to the measurer; FIT_XY stretches the image to fill
        // whatever bounds result.
        sizeHelper = new AspectRatioMeasurer(this, width, height);
        setScaleType(ScaleType.FIT_XY);
        //拦截ImageState
        super.setOnImageStateChangeListener(new ImageStateListener() {
            @Override
            public void onStateChanged(int state) {
                if (mListener != null) {
                    mListener.onStateChanged(state);
                }
            }
        });
    }

    public void bindOffer(Offer data, ImageLoader loader) {
        this.imageLoader = loader;
        this.mData = data;
    }

    public void loadCreativeImage() {
        if(imageLoader == null){
            return;
        }
        // mData is set together with imageLoader by bindOffer, so a non-null loader implies the
        // offer was bound.
        loadImage(mData.getCreativeImageUrl(), imageLoader);
    }

    public ImageStateListener mListener;

    @Override
    public void setOnImageStateChangeListener(ImageStateListener listener) {
        // Only stores the listener; passing null stops forwarding while the base registration
        // stays in place.
        this.mListener = listener;
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measurer sees the incoming specs first, and the superclass measures with the specs
        // it produces.
        sizeHelper.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(sizeHelper.getWidthMeasureSpec(), sizeHelper.getHeightMeasureSpec());
    }

}
