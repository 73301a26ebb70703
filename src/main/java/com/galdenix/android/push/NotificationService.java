/*
 * Handles push events. Received pushes are left unconsumed. Opening a push that has a payload
 * defers passing the payload's URI to the controller's showWeb until the controller reports that
 * initialization succeeded.
 */
package com.galdenix.android.push;

import android.content.Context;

import com.welnetra.alchemy.push.AlchemyNotificationOpenResult;
import com.welnetra.alchemy.push.AlchemyNotificationReceivedResult;
import com.welnetra.alchemy.push.AlchemyNotificationService;
import com.galdenix.android.ActionCallback;
import com.galdenix.android.internal.GaldeNixController;

public class NotificationService extends  AlchemyNotificationService{

    @Override
    public boolean onPushReceive(Context context, AlchemyNotificationReceivedResult notificationReceivedResult) {
        return false;
    }

    @Override
    public boolean onPushOpen(final Context context, final AlchemyNotificationOpenResult result) {
        if (result.payload == null) {
            return false;
        }
        // The page opens only after initialization succeeds, and nothing happens on failure. The
        // open is still reported as handled because the method returns true.
        GaldeNixController.instance().registerInitializeCallback(new ActionCallback() {
            @Override
            public void onSucceed() {
                GaldeNixController.instance().showWeb(NotificationService.this, result.payload.uri);
            }

            @Override
            public void onFailed(Exception ex) {

            }
        });
        return true;
    }

}
