/*
 * Turns a placement response into a CreativeImageView sized by the first offer's asset type and
 * bound to that offer and the DataManager's image loader. createView hands the view to the
 * callback, or reports a failure when the asset type is not one of the three it handles.
 */
package app.creative.view;

import app.config.DataManager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.internal.data.model.Offer;
import com.galdenix.android.internal.data.model.PlacementResponse;

/**
 * 工厂 根据类型创建不同的广告view
 */
public class CreativeViewFactory {

    public final DataManager dataManager;

    public CreativeViewFactory(DataManager dataManager) {
        this.dataManager = dataManager;
    }


    public void createView(@NonNull PlacementResponse response, @NonNull Context context
            , DataActionCallback<CreativeImageView> imageViewCallback) {
        if (buildImageView(context, response) == null) {
            imageViewCallback.onFailed(new Exception("placementId and type no match!"));
        } else {
            imageViewCallback.onSucceed(buildImageView(context, response));
        }
    }

    public final CreativeImageView buildImageView(Context context,  PlacementResponse response) {
        // Only the first offer decides the view, so the response must hold at least one offer.
        Offer offer = response.getOffers().get(0);
        CreativeImageView imageView = null;
        // LARGE_BANNER uses 720 by 372, BADGE uses 1 by 1 and INTERSTITIAL uses 3 by 4. Any other
        // asset type leaves imageView null and nothing is bound.
        switch (offer.getAssetType()) {
            case "LARGE_BANNER":
                imageView = new CreativeImageView(context, 720, 372);
                break;
            case "BADGE":
                imageView = new CreativeImageView(context, 1, 1);
                break;
            case "INTERSTITIAL":
                imageView = new CreativeImageView(context, 3, 4);
                break;
        }
        if (imageView != null) {
            imageView.bindOffer(offer, dataManager.getImageLoader());
        }
        return imageView;
    }


}
