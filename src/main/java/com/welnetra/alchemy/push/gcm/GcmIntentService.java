package com.welnetra.alchemy.push.gcm;

import app.base.push.core.dispatch.IntentPushMessage;
import app.base.push.core.dispatch.PushDispatcher;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Description：service to receive intent message
 */
public class GcmIntentService extends IntentService {

    /**
     * The name passed to super only labels the worker thread IntentService uses to handle intents
     * one at a time.
     */
    public GcmIntentService() {
        super("GcmIntentService");
        // redeliver the intent if the process dies before it is handled
        setIntentRedelivery(true);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        // Returning early on missing extras skips completeWakefulIntent, so a wake lock taken for
        // such an intent is not released here.
        if (extras == null) {
            return;
        }
        final IntentPushMessage pushMessage = new IntentPushMessage(extras);
        // Dispatch runs before the wake lock is released, so the device stays awake until the
        // message has been handled.
        PushDispatcher.dispatch(getApplication(), pushMessage);
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

}
