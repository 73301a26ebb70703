/*
 * Carries the parsed payload of a received push to onPushReceive.
 */
package com.welnetra.alchemy.push;

import android.support.annotation.Keep;

@Keep
public class AlchemyNotificationReceivedResult {
    /**
     * 推送对象
     */
    public NotificationPayload payload;
}
