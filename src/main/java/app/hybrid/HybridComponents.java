/*
 * Groups the four collaborators a hybrid page needs, each declared never null.
 */
package app.hybrid;

import android.support.annotation.NonNull;

import app.web.dispatch.MessageObserver;
import app.web.intercept.ResourceHandler;

public interface HybridComponents {

    @NonNull
    RequestFactory getRequestFactory();

    @NonNull
    PageCallback getCallback();

    @NonNull
    MessageObserver getMessageObserver();

    @NonNull
    ResourceHandler getResourceHandler();
}
