/*
 * Robolectric tests that start the SDK the way Android does, through its init content provider,
 * point it by manifest metadata at an AdServerStandIn HTTP server, and then check ad views, deep
 * links, config refresh, push, crash handling and downloads against what that server received.
 * setUp writes the metadata and resets static singletons, so each test begins with the SDK not
 * started. The nested ServiceProvider records each update sent to the service provider authority,
 * and most tests read it as "/init" and "/nav" entries. The helper await polls a condition while
 * draining the main looper, start registers the init provider and waits for initialization, and
 * show puts a banner in an activity. Listener callbacks are added to the events list, and tests
 * compare its string form.
 */
package com.galdenix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.JobIntentService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galdenix.android.creative.CreativeRequest;
import com.galdenix.android.creative.CreativeViewListener;
import com.galdenix.android.creative.MultiCreativeViewDelegate;
import com.galdenix.android.creative.model.CreativeMaterial;
import com.galdenix.android.internal.GaldeNixController;
import com.galdenix.android.net.okhttp.HttpClient;
import com.galdenix.android.protocolmanager.IimageLoader;
import com.galdenix.android.push.NotificationService;
import com.galdenix.standin.GcmDelivery;
import com.welnetra.alchemy.core.ParsePushBroadcastReceiver;
import com.welnetra.alchemy.push.AlchemyNotificationService;
import com.welnetra.alchemy.push.gcm.GcmIntentService;
import com.galdenix.android.protocolmanager.ProtocolManager;
import com.galdenix.android.splash.InterstitialDialogFragment;
import com.galdenix.standin.AdServerStandIn;
import app.core.util.FileUtils;
import app.core2.MainDispatcher;
import app.reflect.InstanceFactory;
import app.sdk.core.crash.CrashGuard;
import app.stats.StatisticManager;
import com.galdenix.android.statistic.ErrorReporter;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The SDK started as Android starts it, against the ad-server stand-in, and its ad views. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * Robolectric's application: every SDK call, preference file and shadow in the tests uses it.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created fresh in setUp and stopped in tearDown; tests read its url, its received requests,
     * statisticBodies and pushEvents.
     */
    private AdServerStandIn server;
    /**
     * Ordered record of listener and callback calls; assertions compare its toString, for example
     * "[loaded, showed]".
     */
    private final List<String> events = new ArrayList<>();

    /** The SDK's service provider as the other process sees it: records the updates sent to it. */
    public static class ServiceProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the test can reach
         * it only through a static field; setUp clears it.
         */
        static final List<String> updates = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) {
            // the served static resources' preload is DataRepositoryTest's
            if (!u.getPath().equals("/preload")) updates.add(u.getPath() + " " + v.getAsString(v.containsKey("key_url") ? "key_url" : "key_is_debug_enabled"));
            return 1;
        }
    }

    /**
     * Shared by the view tests; an error entry carries the exception code, so a no-fill reads
     * "error 2".
     */
    private final CreativeViewListener listener = new CreativeViewListener() {
        public void onCreativeLoaded(View v) { events.add("loaded"); }
        public void onCreativeError(GaldeNixException e) { events.add("error " + e.getCode()); }
        public void onCreativeShowed(View v) { events.add("showed"); }
        public void onCreativeClosed(View v) { events.add("closed"); }
        public void onCreativeClicked(View v) { events.add("clicked"); }
    };

    @Before
    public void setUp() throws Exception {
        // Started first because its url goes into the metadata below.
        server = new AdServerStandIn().start();
        Bundle meta = new Bundle();
        meta.putString(GaldeNix.APPLICATION_ID_PROPERTY, "app1");
        meta.putString("com.galdenix.android.ServerUrl", server.url());
        meta.putBoolean(GaldeNix.APPLICATION_IS_DEBUG_ENABLED, true);
        // Cleared, so a true value seen later in "/init" can only come from the metadata.
        GaldeNix.setIsDebugEnabled(false);
        // The SDK reads these keys from the application info's metaData, which this shadow lets
        // the test replace.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        // Each test is a fresh process: the controller and the loader registry start empty.
        ReflectionHelpers.setField(GaldeNixController.instance(), "mCurrentState", 0);
        ReflectionHelpers.setStaticField(ProtocolManager.class, "instance", null);
        StatisticManager.sInstance = null;
        InstanceFactory.instances.clear();
        // Forces the files directory path to be resolved again for this test's application.
        FileUtils.sFilesDirPath = null;
        MainDispatcher.state = 3;
        // Lets the error reporter start again in this test.
        ReflectionHelpers.setStaticField(ErrorReporter.class, "sStarted", false);
        ServiceProvider.updates.clear();
        // Registered under the authority the SDK sends its updates to, before the SDK is started.
        Robolectric.setupContentProvider(ServiceProvider.class, "com.galdenix.android.TDServiceProvider");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // JobIntentService keeps each service's enqueuer, with this test's JobScheduler, for the process.
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(JobIntentService.class, "sClassWorkEnqueuer")).clear();
    }

    /**
     * Tries up to 500 times, idling the main looper and sleeping 20 ms each round, so about ten
     * seconds plus work. The condition is checked once more after the loop, so one that becomes
     * true on the last round still passes, and one that stays false fails the test.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Robolectric creates the provider and calls its onCreate, the same step Android takes at
     * process start. The SDK's start runs from there, and the wait ends once it reports itself
     * initialized.
     */
    private void start() throws Exception {
        Robolectric.setupContentProvider(TDInitProvider.class, "com.galdenix.android.TDInitProvider");
        await(GaldeNix::isSdkInitialized);
    }

    /**
     * Counts exact matches of the recorded request path, which includes any query string, so a
     * request with a query does not count for a bare path.
     */
    private int requests(String path) {
        int n = 0;
        for (RecordedRequest r : server.received) {
            if (r.getPath().equals(path)) n++;
        }
        return n;
    }

    /**
     * Builds an activity brought to the resumed state and makes the banner its content view, so
     * the banner is attached before show. The wait stops on "showed" or on any "error N" entry.
     * The banner is returned as TDImageView so tests can call load on it.
     */
    private TDImageView show(String pid, String... tags) throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TDBannerView banner = new TDBannerView(activity);
        activity.setContentView(banner);
        banner.setPlacementId(pid);
        banner.setTags(java.util.Arrays.asList(tags));
        banner.setCreativeViewListener(listener);
        banner.show();
        await(() -> events.contains("showed") || events.toString().contains("error"));
        return banner;
    }

    @Test
    public void startsFromTheManifestAndAnswersLaterCallsAtOnce() throws Exception {
        // An empty application id is expected to be refused through onFailed before the SDK has
        // been started.
        GaldeNix.sdkInitialize(app, "", new ActionCallback() {
            public void onSucceed() { events.add("ok"); }
            public void onFailed(Exception e) { events.add("failed"); }
        });
        await(() -> events.contains("failed"));
        start();
        // Exactly one config fetch after starting from the manifest.
        await(() -> requests("/config/list/v1") == 1);
        // The manifest's debug flag reaches the service provider.
        assertEquals("/init true", ServiceProvider.updates.get(0));
        GaldeNix.sdkInitialize(app, "app1", new ActionCallback() {
            public void onSucceed() { events.add("ok"); }
            public void onFailed(Exception e) { events.add("failed"); }
        });
        // No wait before this check, so once the SDK is running the second call must answer "ok"
        // during the call itself.
        assertEquals("[failed, ok]", events.toString());
    }

    @Test
    public void bannerShowsTheOfferImageAndATapOpensItsClickUrl() throws Exception {
        start();
        TDImageView banner = show("banner1");
        // Entry 0 of the updates is "/init", which is why the click's "/nav" entry is read at
        // index 1 below.
        assertEquals("[loaded, showed]", events.toString());
        // The banner's first child is the image view that holds the offer image.
        ImageView image = (ImageView) ((ViewGroup) banner).getChildAt(0);
        assertNotNull(image.getDrawable());
        // The offer image is fetched from the server exactly once.
        assertEquals(1, requests("/img/banner1-1.png"));
        image.performClick();
        assertEquals("/nav " + server.url() + "/landing/banner1-1", ServiceProvider.updates.get(1));
        // (?s) lets .* run across line breaks in the uploaded bodies.
        awaitUpload("(?s).*click.*banner1-1.*");
    }

    /** Rolls the statistics until an upload to the statistics host matches. */
    private void awaitUpload(String regex) throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        await(() -> {
            // Fires the next scheduled alarm on every poll, so a statistics upload driven by an
            // alarm runs without waiting for its real time.
            if (alarms.peekNextScheduledAlarm() != null) alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            return server.statisticBodies.toString().matches(regex);
        });
    }

    @Test
    public void deepLinkOpensWebLinksInTheSdkAndOthersOnlyWithAnApp() throws Exception {
        start();
        // A web link on the server is handled inside the SDK and produces a "/nav" update.
        assertTrue(GaldeNix.handleDeepLink(app, server.url() + "/landing/d1"));
        assertEquals("/nav " + server.url() + "/landing/d1", ServiceProvider.updates.get(1));
        // A scheme no installed app handles is refused, and so is an empty link.
        assertFalse(GaldeNix.handleDeepLink(app, "nohandler://d2"));
        assertFalse(GaldeNix.handleDeepLink(app, ""));
    }

    @Test
    public void returnToTheForegroundRefreshesAnExpiredConfig() throws Exception {
        start();
        SharedPreferences configs = app.getSharedPreferences("GALDENIX%CONFIG", Context.MODE_PRIVATE);
        // Waits until the first config fetch has stored its update time.
        await(() -> configs.getLong("update_time", 0) > 0);
        // A time of 0 makes the stored config look expired.
        configs.edit().putLong("update_time", 0).commit();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Pause, stop, then start takes the app to the background and back, which should trigger
        // the second fetch.
        activity.pause().stop().start();
        await(() -> requests("/config/list/v1") == 2);
    }

    @Test
    public void bannerAndIconKeepTheirAspectRatio() {
        // Exact width 640 with unspecified height, so each view sets its height from its width:
        // 640 gives 100 for the banner (6.4 to 1) and 640 for the icon (square).
        int width = View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        View banner = new TDBannerView(app), icon = new TDIconView(app);
        banner.measure(width, height);
        icon.measure(width, height);
        assertEquals("100 640", banner.getMeasuredHeight() + " " + icon.getMeasuredHeight());
    }

    @Test
    public void placementWithoutOffersEndsInNoFill() throws Exception {
        start();
        TDImageView banner = show("nofill1", "t1");
        // Only the error is reported: no "loaded" or "showed" comes before it.
        assertEquals("[error 2]", events.toString());
        // A failed view can load again.
        banner.load();
        // The second offer request shows that load after a failure reaches the server again.
        await(() -> requests("/offer/list/v1") == 2);
    }

    @Test
    public void interstitialShowsItsImageOnceFetchedAndCloses() throws Exception {
        start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GaldeNix.showInterstitialView(activity, "interstitial1");
        await(() -> requests("/img/interstitial1-1.png") == 1);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
                .findFragmentByTag(InterstitialDialogFragment.class.getName());
        View root = dialog.getView();
        // Polls until the image view inside the interstitial container has a drawable.
        await(() -> ((ImageView) ((ViewGroup) root.findViewById(R.id.td_iv_interstitial)).getChildAt(0)).getDrawable() != null);
        assertTrue(dialog.getDialog().isShowing());
        // The dialog's view loads the placement again: the second time it comes from the cache.
        assertEquals(1, requests("/offer/list/v1"));
        root.findViewById(R.id.td_iv_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A dialog that is gone or no longer showing both count as closed.
        assertTrue(dialog.getDialog() == null || !dialog.getDialog().isShowing());
    }

    @Test
    public void registeredImageLoaderIsUsedInsteadOfTheDefault() throws Exception {
        GaldeNix.registerImageLoaderImp(new IimageLoader() {
            public void loadImage(String url, ImageView view, LoadImageCallBack cb) {
                events.add(url);
                // Reports success at once with no bitmap, so the SDK goes on to "showed" without
                // fetching the image.
                cb.loadImageFinish(true, null);
            }
        });
        start();
        show("banner2");
        assertEquals("[loaded, " + server.url() + "/img/banner2-1.png, showed]", events.toString());
        // The server never receives a request for the image.
        assertEquals(0, requests("/img/banner2-1.png"));
    }

    @Test
    public void multiDelegateGivesTheTaggedMaterialsAndClicksByOfferId() throws Exception {
        start();
        MultiCreativeViewDelegate delegate = new MultiCreativeViewDelegate(app);
        delegate.setCreateListener(listener);
        // Tags "a" and "b" are expected to give one material each.
        delegate.loadCreative(CreativeRequest.builder().placementId("multi").tags("a", "b").build());
        await(() -> events.contains("loaded"));
        List<String> ids = new ArrayList<>();
        for (CreativeMaterial m : delegate.getCreativeMaterialData()) {
            // Strips the server url, so the image path can be compared regardless of the port.
            ids.add(m.getCreativeId() + " " + m.getImageUrl().substring(server.url().length()));
        }
        assertEquals("[multi-a /img/multi-a.png, multi-b /img/multi-b.png]", ids.toString());
        // Clicks are addressed by offer id; true means a material with that id was found.
        assertTrue(delegate.performClick("multi-b"));
        assertEquals("/nav " + server.url() + "/landing/multi-b", ServiceProvider.updates.get(1));
        // [^}]* keeps "click" and offerId inside the same JSON object, and [^,]* makes multi-b the
        // offerId field's own value.
        awaitUpload("(?s).*click[^}]*offerId[^,]*multi-b.*");
    }

    @Test
    public void pushIsShownOnTheAlchemyChannelAndItsTapOpensThePayloadUri() throws Exception {
        start();
        String data = "{\"push_id\":\"p1\",\"title\":\"Hi\",\"uri\":\"" + server.url() + "/landing/p1\"}";
        GcmDelivery.deliverToService(app, data);
        // The service intent the delivery started is run synchronously through onHandleIntent.
        Intent gcm = shadowOf(app).getNextStartedService();
        Robolectric.buildService(GcmIntentService.class, gcm).create().get().onHandleIntent(gcm);
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // What ParsePushBroadcastReceiver hands to the notification service, as JobIntentService would.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            // Only the broadcasts whose action ends in ".RECEIVE" are passed on as work.
            if (sent.getAction().endsWith(".RECEIVE")) service.onHandleWork(work(sent));
        }
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        // The channel id the SDK is expected to use for pushes.
        assertEquals("alchemy", shown.getChannelId());
        // Feeding the notification's content intent back in as work stands for the user tapping
        // it.
        service.onHandleWork(work(shadowOf(shown.contentIntent).getSavedIntent()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("/nav " + server.url() + "/landing/p1", ServiceProvider.updates.get(1));
    }

    /**
     * Builds the service intent the receiver would create, copying the broadcast's push data and
     * using the broadcast's action as KEY_ACTION.
     */
    private Intent work(Intent broadcast) {
        return ParsePushBroadcastReceiver.createServiceIntent(app)
                .putExtra(AlchemyNotificationService.KEY_PUSH_DATA, broadcast.getStringExtra(AlchemyNotificationService.KEY_PUSH_DATA))
                .putExtra(AlchemyNotificationService.KEY_ACTION, broadcast.getAction());
    }

    @Test
    public void crashInSdkCodeIsRecordedAndHandedOn() throws Exception {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> handedOn = new ArrayList<>();
        // Collects whatever is passed on to the default handler instead of ending the test
        // process.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        // Cleared so that start installs the crash guard again in this test.
        ReflectionHelpers.setStaticField(CrashGuard.class, "sInstance", null);
        try {
            start();
            // The uncaught throwable from this thread is expected to be passed on once and logged
            // under the error-reporting tag as the same object.
            Thread thread = new Thread(() -> CreativeRequest.builder().placementId(null));
            thread.start();
            thread.join();
            assertEquals(1, handedOn.size());
            assertEquals(handedOn.get(0), ShadowLog.getLogsForTag("Bugsnag").get(0).throwable);
        } finally {
            // Restored even when an assertion fails, so the handler does not leak into later
            // tests.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }

    @Test
    public void shownBannerLoadsAgain() throws Exception {
        start();
        TDImageView banner = show("banner1");
        banner.load();
        // Four events means a full second loaded/showed pair after the first.
        await(() -> events.size() == 4);
        assertEquals("[loaded, showed, loaded, showed]", events.toString());
    }

    @Test
    public void showBeforeTheLoadIsReplayedOnceNotOnEveryLoad() throws Exception {
        start();
        MultiCreativeViewDelegate delegate = new MultiCreativeViewDelegate(app);
        delegate.setCreateListener(listener);
        // Show is refused before any load, yet "showed" is still expected first in the events.
        assertFalse(delegate.performShow());
        for (int i = 1; i <= 2; i++) {
            delegate.loadCreative(CreativeRequest.builder().placementId("banner3").build());
            // A copy of i that the lambda can capture, since i itself changes.
            int loads = i;
            await(() -> events.stream().filter("loaded"::equals).count() == loads);
        }
        // The early show is replayed only once; the second load adds only "loaded".
        assertEquals("[showed, loaded, loaded]", events.toString());
    }

    @Test
    public void builtRequestKeepsItsPlacementWhenTheBuilderChanges() {
        CreativeRequest.Builder builder = CreativeRequest.builder().placementId("p1");
        CreativeRequest first = builder.build();
        // Changes and builds again from the same builder after first was built.
        builder.placementId("p2").build();
        assertEquals("p1", first.pid());
    }

    @Test
    public void downloadAnsweredWithAnErrorStatusFails() throws Exception {
        start();
        List<Object> got = new ArrayList<>();
        // Called with a null second argument and a new Gson.
        new HttpClient(app, null, new Gson()).downloadStream(
                server.url() + "/down/b.png", new DataActionCallback<InputStream>() {
                    public void onSucceed(InputStream data) { got.add("stream"); }
                    public void onFailed(Exception e) { got.add("failed"); }
                });
        await(() -> !got.isEmpty());
        // The error status the server answers for this path must reach onFailed, not onSucceed
        // with a stream.
        assertEquals("[failed]", got.toString());
    }

    @Test
    public void aCallbackThatStartsAgainAfterAFailureIsAnswered() throws Exception {
        GaldeNix.sdkInitialize(app, "", new ActionCallback() {
            public void onSucceed() { events.add("ok"); }
            public void onFailed(Exception e) {
                events.add("failed");
                // Starts the SDK again from inside the failure callback.
                GaldeNix.sdkInitialize(app, "app1", new ActionCallback() {
                    public void onSucceed() { events.add("ok again"); }
                    public void onFailed(Exception e) { events.add("failed again"); }
                });
            }
        });
        // Two events: the first failure and the answer to the nested call.
        await(() -> events.size() == 2);
        assertEquals("[failed, ok again]", events.toString());
    }
}
