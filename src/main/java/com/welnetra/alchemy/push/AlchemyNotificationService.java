/*
 * Base service an app extends to handle push work, with onHandleWork dispatching on the KEY_ACTION
 * extra set by ParsePushBroadcastReceiver. On receive it parses the JSON in KEY_PUSH_DATA, records
 * arrival and may rebroadcast under the payload's own action. It then lets onPushReceive consume
 * the push, and otherwise shows a notification whose tap and dismiss PendingIntents broadcast the
 * OPEN and DELETE actions with the original extras. A tap can therefore come back here as an open,
 * which records the open, lets onPushOpen consume it, and otherwise launches the payload URI or
 * the app's launcher activity.
 */
package com.welnetra.alchemy.push;

import app.core.util.AppInfo;
import sdk.base.lib.core.NotificationHelper;
import sdk.base.lib.core.ActivityLauncher;
import com.welnetra.base.debug.Logger;
import sdk.base.lib.core.PushTracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import java.util.Locale;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public abstract class AlchemyNotificationService extends JobIntentService {

    public static final String ACTION_NOTIFICATION = "com.welnetra.alchemy.AlchemyNotificationService";


    public static final String TAG = "com.welnetra.alchemy.core.ParsePushReceiver";

    public static final String KEY_PUSH_DATA = "com.welnetra.alchemy.core.Data";

    public static final String KEY_ACTION = "key_action";


    /**
     * Every enqueueWork call for this service passes this id; JobIntentService expects one stable
     * id per service class.
     */
    public static final int ALCHEMY_JOB_ID = 10010;

    /**
     * Messages longer than this get BigTextStyle: a 39-character message becomes expandable, a
     * 38-character one does not.
     */
    public static final int SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT = 38;


    /**
     * Manifest meta-data key read by getSmallIconId, holding the drawable resource id for the
     * small icon.
     */
    public static final String PROPERTY_PUSH_ICON = "com.welnetra.alchemy.push.notification_icon";

    /**
     * @return 当接收到 push 事件时调用
     * 如果返回 true，则推送事件被消费，不走之后默认处理逻辑；
     * 如果返回 false，则走之后默认处理逻辑
     */
    public abstract boolean onPushReceive(Context context, AlchemyNotificationReceivedResult result);

    /**
     * @return 当通知在通知栏被打开时调用
     * 如果返回 true，则推送事件被消费，不走之后默认处理逻辑；
     * 如果返回false，则走之后默认处理逻辑
     */
    public abstract boolean onPushOpen(Context context, AlchemyNotificationOpenResult result);

    /**
     * Function to automatically handle push
     *
     * @param context context
     * @param intent  intent
     */

    private void pushReceive(Context context, Intent intent) {
        AlchemyNotificationReceivedResult result = new AlchemyNotificationReceivedResult();

        // An unparseable payload ends handling here, before tracking, the subclass hook or any
        // notification.
        NotificationPayload notificationPayload = getPushData(intent);
        if (notificationPayload == null) {
            return;
        }

        Logger.verbose("DAlchemyPush", "Received push data: " + notificationPayload);
        //记录到达
        PushTracker.trackReceived(notificationPayload.notificationID);


        // optString gives an empty string for a missing action key, so pushes without one are not
        // rebroadcast; the rebroadcast carries every original extra and is limited to this app's
        // package.
        if (!TextUtils.isEmpty(notificationPayload.action)) {
            Intent broadcastIntent = new Intent();
            Bundle pushData = intent.getExtras();
            if (pushData != null) {
                broadcastIntent.putExtras(pushData);
            }


            broadcastIntent.setAction(notificationPayload.action);
            broadcastIntent.setPackage(context.getPackageName());

            context.sendBroadcast(broadcastIntent);
        }
        result.payload = notificationPayload;
        // A true return from the subclass consumes the push and suppresses the default
        // notification; the tracking and rebroadcast above have already happened.
        if (onPushReceive(context, result)) {
            return;
        }

        Notification notification;
        // getNotification returns null only for a null payload, which was ruled out above, so a
        // notification is built here in practice.
        NotificationCompat.Builder builder = getNotification(context, notificationPayload, intent.getExtras());
        if (builder != null) {
            notification = builder.build();
        } else {
            notification = null;
        }
        if (notification == null) {
            return;
        }
        // Show a notification
        NotificationHelper.getInstance().show(context, notification);
    }

    private void pushDismiss(Context context, Intent intent) {

    }

    private void pushOpen(Context context, Intent intent) {
        AlchemyNotificationOpenResult result = new AlchemyNotificationOpenResult();
        // The payload is re-parsed from KEY_PUSH_DATA, which is present because the notification's
        // tap intent copied the original extras.
        result.payload = getPushData(intent);
        if (result.payload == null) {
            return;
        }
        PushTracker.trackOpened(result.payload.notificationID);
        // A true return stops the default launch; the open has already been tracked.
        if (onPushOpen(context, result)) {
            return;
        }
        handlePushData(context, result.payload, intent.getExtras());
    }

    private void handlePushData(Context context, NotificationPayload payload, Bundle extras) {
        // Launch application
        String uri = payload.uri;
        Class<? extends Activity> cls = getActivity(context);
        Intent launchIntent;
        // A non-empty uri is opened with ACTION_VIEW; otherwise an explicit intent targets the
        // launcher activity, and both carry the push extras.
        if (!TextUtils.isEmpty(uri)) {
            launchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else {
            launchIntent = new Intent(context, cls);
        }

        launchIntent.putExtras(extras);
        // From Jelly Bean on, launching is handed to ActivityLauncher with the launcher class;
        // older versions start the activity directly and need NEW_TASK because a service is not an
        // activity context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ActivityLauncher.launch(context, cls, launchIntent);
        } else {
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(launchIntent);
        }
    }

    /**
     * Looks up this package's launcher activity by class name; returns null when the package has
     * no launch intent or the class cannot be loaded, since ClassNotFoundException is swallowed.
     */
    private Class<? extends Activity> getActivity(Context context) {
        Class<?> cls = null;
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            return null;
        }
        String className = launchIntent.getComponent().getClassName();
        try {

            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
        }

        return (Class<? extends Activity>) cls;
    }

    @TargetApi(26)
    private NotificationChannel getNotificationChannel() {
        // Fixed id, so every notification uses the same high-importance channel; the importance
        // set here only takes effect when the channel is first created.
        String channelId = "alchemy";
        CharSequence channelName = "Push notifications";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        return new NotificationChannel(channelId, channelName, importance);
    }

    @TargetApi(26)
    private void createNotificationChannel(Context context, NotificationChannel channel) {
        // Called before each notification on API 26 and later; creating a channel whose id already
        // exists does not duplicate it.
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(channel);
    }


    /**
     * Get the small icon
     *
     * @return The id of the drawable to use for the small icon.
     */
    private int getSmallIconId(Context context) {
        int id = 0;
        Bundle metaData = AppInfo.getMetaData(context);
        if (metaData != null) {
            // getInt returns 0 for a missing key, and 0 is never a valid resource id, so 0 means
            // unset and falls back to the app's default icon.
            id = metaData.getInt(PROPERTY_PUSH_ICON);
        }
        if (id != 0) {
            return id;
        }
        return AppInfo.getDefaultIconId();
    }

    /**
     * Get the large icon
     *
     * @return The large icon.
     */
    private Bitmap getLargeIcon(Context context) {
        return null;
    }

    private NotificationPayload getPushData(Intent intent) {
        try {
            // Malformed JSON is logged with its stack trace, any other failure falls to the
            // Throwable branch, and both paths return null.
            JSONObject pushData = new JSONObject(intent.getStringExtra(KEY_PUSH_DATA));
            return new NotificationPayload(pushData);
        } catch (JSONException e) {
            Logger.errorThrowable("AlchemyPush", "Unexpected JSONException when receiving push data: ", e);
        } catch (Throwable th) {
            Logger.error("AlchemyPush", "Can not get push data from intent.");
        }
        return null;
    }

    @Nullable
    private NotificationCompat.Builder getNotification(Context context, NotificationPayload notificationPayload, Bundle extras) {
        if (notificationPayload == null) {
            return null;
        }
        String title = notificationPayload.title;
        String message = notificationPayload.body;

        // An empty title falls back to the app name and an empty body to a fixed text, so the
        // ticker is never blank; for example, title "Sale" and body "Hi" give the ticker "Sale:
        // Hi".
        if (TextUtils.isEmpty(title)) {
            title = AppInfo.getAppName(context);
        }
        if (TextUtils.isEmpty(message)) {
            message = "A new notification.";
        }
        String ticker = String.format(Locale.getDefault(), "%s: %s", title, message);
        // Random request codes keep each notification's PendingIntents distinct; with a shared
        // code and equal intents, FLAG_UPDATE_CURRENT would overwrite the extras of an earlier
        // notification's intents.
        Random random = new Random();
        int contentIntentRequestCode = random.nextInt();
        int deleteIntentRequestCode = random.nextInt();


        String packageName = context.getPackageName();

        Intent contentIntent = getContentIntent(extras, packageName);
        Intent deleteIntent = getDeleteIntent(extras, packageName);

        PendingIntent pContentIntent = PendingIntent.getBroadcast(context, contentIntentRequestCode, contentIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        PendingIntent pDeleteIntent = PendingIntent.getBroadcast(context, deleteIntentRequestCode, deleteIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = null;
        // Below Oreo, channelId stays null, which NotificationCompat ignores on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getNotificationChannel();
            createNotificationChannel(context, channel);
            channelId = channel.getId();
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setContentTitle(title)
                .setContentText(message)
                .setTicker(ticker)
                .setSmallIcon(getSmallIconId(context))
                .setLargeIcon(getLargeIcon(context))
                .setContentIntent(pContentIntent)
                .setDeleteIntent(pDeleteIntent)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_MAX); // pre-Oreo

        // setShowWhen is applied only above Jelly Bean, that is, from API 17 on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            builder.setShowWhen(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(NotificationCompat.CATEGORY_STATUS);
        }

        // If the big view will be the same as the small one, we shouldn't use BigTextStyle.
        // For instance, when the message is quite long, it doesn't make sense to only show
        // a trimmed down version.
        if (message.length() > SMALL_NOTIFICATION_MAX_CHARACTER_LIMIT) {
            NotificationCompat.Style style = new NotificationCompat.BigTextStyle().bigText(message);
            builder.setStyle(style);
        }

        return builder;
    }

    private Intent getContentIntent(Bundle extras, String packageName) {
        // The action string matches the OPEN case in onHandleWork; copying the extras keeps
        // KEY_PUSH_DATA so pushOpen can rebuild the payload.
        Intent contentIntent = new Intent("com.welnetra.alchemy.push.intent.OPEN");
        contentIntent.putExtras(extras);
        contentIntent.setPackage(packageName);
        return contentIntent;
    }

    private Intent getDeleteIntent(Bundle extras, String packageName) {
        // Matches the DELETE case in onHandleWork, which routes to pushDismiss.
        Intent deleteIntent = new Intent("com.welnetra.alchemy.push.intent.DELETE");
        deleteIntent.putExtras(extras);
        deleteIntent.setPackage(packageName);
        return deleteIntent;
    }


    @Override
    public void onHandleWork(@NonNull Intent intent) {
        // Runs on the JobIntentService worker thread; a missing KEY_ACTION, or an action outside
        // the three cases, is ignored.
        String action = intent.getStringExtra(KEY_ACTION);
        if (action == null) {
            return;
        }

        switch (action) {
            case "com.welnetra.alchemy.push.intent.RECEIVE":
                pushReceive(AlchemyNotificationService.this, intent);
                break;
            case "com.welnetra.alchemy.push.intent.DELETE":
                pushDismiss(AlchemyNotificationService.this, intent);
                break;
            case "com.welnetra.alchemy.push.intent.OPEN":
                pushOpen(AlchemyNotificationService.this, intent);
                break;
            default:
        }
    }
}
