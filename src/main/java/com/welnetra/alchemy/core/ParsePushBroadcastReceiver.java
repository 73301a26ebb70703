/*
 * Bridges incoming broadcasts to the app's AlchemyNotificationService subclass. onReceive finds
 * that service by intent resolution, copies the raw push JSON extra and the broadcast's action
 * onto a service intent, and enqueues it as background work under one fixed job id.
 */
package com.welnetra.alchemy.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v4.app.JobIntentService;

import com.welnetra.alchemy.push.AlchemyNotificationService;

import java.util.List;

public class ParsePushBroadcastReceiver extends BroadcastReceiver {
    public static Intent createServiceIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent intent = new Intent()
                .setAction(AlchemyNotificationService.ACTION_NOTIFICATION)
                .setPackage(context.getPackageName());
        // Only services in this app's own package that declare ACTION_NOTIFICATION match; with
        // several matches the first one returned is used, and with none the method returns null.
        List<ResolveInfo> services = pm.queryIntentServices(intent, PackageManager.GET_META_DATA);
        if (services.size() < 1) {
            return null;
        }

        ComponentName cn = new ComponentName(context, services.get(0).serviceInfo.name);
        intent.setComponent(cn);

        return intent;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Intent pushIntent = createServiceIntent(context);
        if (pushIntent == null) {
            return;
        }
        // The broadcast action becomes KEY_ACTION, which onHandleWork switches on; a broadcast
        // without an action, or with no matching service, is dropped above.
        pushIntent.putExtra(AlchemyNotificationService.KEY_PUSH_DATA, intent.getStringExtra("com.welnetra.alchemy.core.Data"));
        pushIntent.putExtra(AlchemyNotificationService.KEY_ACTION, action);
        JobIntentService.enqueueWork(context, pushIntent.getComponent(), AlchemyNotificationService.ALCHEMY_JOB_ID, pushIntent);
    }
}
