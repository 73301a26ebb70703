/*
 * Groups the four collaborators a hybrid page works through, namely the message factory, web view
 * listener, message handler and route handler, each declared non-null for callers.
 */
package com.welnetra.hybrid;

import android.support.annotation.NonNull;

import com.welnetra.hybrid.message.MessageHandler;
import com.welnetra.hybrid.route.RouteHandler;
import com.welnetra.hybrid.view.WebViewListener;

public interface HybridContext {

    @NonNull
    HybridMessageFactory getFactory();

    @NonNull
    WebViewListener getView();

    @NonNull
    MessageHandler getMessage();

    @NonNull
    RouteHandler getRoute();
}
