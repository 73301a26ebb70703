/*
 * Builds creative image views for a placement through a CreativeViewFactory that is created with
 * the given DataManager. Bad arguments are reported through the callback where possible.
 */
package app.control;

import app.config.DataManager;
import app.creative.view.CreativeImageView;
import app.creative.view.CreativeViewFactory;

import android.content.Context;
import android.support.annotation.NonNull;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import app.core.util.Preconditions;
import com.galdenix.android.internal.data.model.PlacementResponse;

public class CreativeViewManager {
    public CreativeViewFactory factory;

    public CreativeViewManager(DataManager dataManager) {
        factory = new CreativeViewFactory(dataManager);
    }

    public void loadCreativeView(Context context, PlacementResponse placementResponse,
                                 @NonNull final DataActionCallback<CreativeImageView> listener) {
        // Checked outside the try, so a failure on the listener itself is not passed to onFailed
        // and goes to the caller.
        Preconditions.notNull(listener, "CreativeViewListener");
        try {
            // A failure here is wrapped in GaldeNixException and passed to onFailed. The method
            // then returns without calling the factory.
            Preconditions.notNull(context, "context");
        } catch (Exception ex) {
            listener.onFailed(new GaldeNixException(ex));
            return;
        }
        // Any result or failure from here on is delivered by the factory through the same
        // listener.
        factory.createView(placementResponse, context, listener);
    }

    @Deprecated
    public void loadCreativeViewByType(String type, Context context,
                                       @NonNull final DataActionCallback<CreativeImageView> listener) {
        Preconditions.notNull(listener, "CreativeViewListener");
        try {
            Preconditions.notNull(context, "context");
            Preconditions.notEmpty(type, "type");
        } catch (Exception ex) {
            listener.onFailed(new GaldeNixException(ex));
            return;
        }
    }
}
