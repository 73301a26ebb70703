/*
 * Carries the parsed payload of a tapped notification to onPushOpen.
 */
package com.welnetra.alchemy.push;

import android.support.annotation.Keep;

@Keep
public class AlchemyNotificationOpenResult {
    /**
     * 推送对象
     */
    public NotificationPayload payload;
}
