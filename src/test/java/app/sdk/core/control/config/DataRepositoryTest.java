/*
 * Robolectric tests that drive DataManager and ConfigController over real HTTP against a local
 * server started for each test. The server's URL reaches the code through the app's manifest
 * meta-data. Every callback drops its answer or exception into one blocking queue, and next()
 * idles the main looper while polling it, because answers are delivered on the main thread.
 * paths() lists the request paths the server received, which is how the tests tell cache and disk
 * hits from network fetches.
 */
package app.sdk.core.control.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import app.config.ConfigController;
import app.config.ConfigStore;
import app.config.DataManager;
import app.sdk.core.control.config.local.HostInfoProvider;
import app.sdk.core.creative.image.ImageLoader;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.data.model.HostInfo;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.standin.AdServerStandIn;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.data.DataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DataManager and ConfigController over the repositories and RemoteApiImpl, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    /**
     * Shared by all callbacks in a test; each next() takes one entry, so answers are read in
     * arrival order.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private AdServerStandIn server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        Bundle meta = new Bundle();
        // HostInfoProvider reads the server address from this meta-data key, so every request goes
        // to the local server.
        meta.putString(HostInfoProvider.SERVER_URL_PROPERTY, server.url());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Each call builds a new DataManager and initializes ConfigController with it again, which
     * lets a test act as a fresh app start over the same disk data.
     */
    private DataManager manager(String appKey) {
        DataManager manager = new DataManager(app, appKey);
        ConfigController.init(app, manager);
        return manager;
    }

    @Test
    public void offersOfThePlacementAreSavedAndFoundAgain() throws Exception {
        String url = server.url();
        DataManager manager = manager("app-key");
        manager.fetchPlacement("banner-7", callback());
        PlacementResponse response = (PlacementResponse) next();
        assertEquals("banner-7", response.getPid());
        assertEquals("banner-7-1", response.getOffers().get(0).getOfferId());
        manager.fetchPlacement("banner-7", callback());
        // The same object comes back: the second fetch is answered from memory.
        assertSame(response, next());

        manager.fetchOffers("icon-2", Arrays.asList("a", "b"), callback());
        PlacementResponse multi = (PlacementResponse) next();
        assertEquals("icon-2", multi.getPid());
        assertEquals("icon-2-b", multi.getOffers().get(1).getOfferId());
        assertEquals("BADGE", multi.getOffers().get(1).getAssetType());
        // Only two requests reached the server, so the repeated banner-7 fetch made none.
        assertEquals(2, paths().size());

        server.stop(); // a later run, offline: the disk copy serves
        // The new manager starts with an empty memory cache and the server is down, so the answer
        // comes from disk; its image URL still names the stopped server.
        manager("app-key").fetchPlacement("banner-7", callback());
        assertEquals(url + "/img/banner-7-1.png", ((PlacementResponse) next()).getOffers().get(0).getCreativeImageUrl());
    }

    @Test
    public void configFetchFirstFetchesTheHostsAndStoresWhatWasServed() throws Exception {
        DataManager manager = manager("app-key");
        ConfigController.getInstance().fetchConfigs(true, null);
        // the served static resources reach the web process, which preloads them
        for (int i = 0; i < 500 && !paths().contains("/img/app-key.png"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Order matters: the host list is fetched before the config list, and the image request
        // follows them.
        assertEquals(Arrays.asList("/host/list/v1", "/config/list/v1", "/img/app-key.png"), paths());
        assertEquals("SN-app-key", DataStore.getInstance().getSerialNum());
        assertTrue(DataStore.getInstance().getDeviceNum().startsWith("DN-"));

        ConfigController configs = ConfigController.getInstance();
        // The values below come from what the first fetch stored: 86400000 ms is 24 hours and
        // 600000 ms is 10 minutes.
        configs.fetchConfigs(false, null); // as the next start reads them
        assertEquals(86400000L, configs.getHostRefreshInterval());
        assertEquals(600000L, (long) configs.getStatisticConfig().getScheduleInterval(0L));
        assertEquals(server.url() + "/push", configs.getPushConfig().getHost());
        assertEquals(server.statisticUrl(), configs.getStatisticUrl());
        assertFalse(manager.isConfigExpired());

        manager.fetchConfig(new DataActionCallback<Map<String, Object>>() {
            public void onSucceed(Map<String, Object> data) {
                results.add(data);
            }

            public void onFailed(Exception e) {
                results.add(e);
            }
        });
        // Even with the config not expired, fetchConfig makes a fourth request, to the config list
        // only, without fetching the hosts again.
        next();
        assertEquals("/config/list/v1", paths().get(3));
        assertEquals(4, paths().size());
    }

    @Test
    public void configFetchFromTheNetworkAnswersItsCallback() throws Exception {
        manager("app-key");
        // With a callback, fetchConfigs answers with the ConfigStore itself once the network fetch
        // ends.
        ConfigController.getInstance().fetchConfigs(true, new DataActionCallback<ConfigStore>() {
            public void onSucceed(ConfigStore data) {
                results.add(data);
            }

            public void onFailed(Exception e) {
                results.add(e);
            }
        });
        assertNotNull(((ConfigStore) next()).get("statisticConfig")); // the store, as served
    }

    @Test
    public void aFailedHostFallsOverToTheNext() throws Exception {
        // Hosts are saved before the manager exists, so the first fetch tries the /down host
        // first.
        new HostInfoProvider(app).saveHosts(Arrays.asList(new HostInfo("offer", server.url() + "/down"), new HostInfo("offer", server.url())));
        DataManager manager = manager("app-key");
        manager.fetchPlacement("banner-1", callback());
        // 503 | 0x2000 is 0x21F7, or 8695; the failure reaches onFailed rather than being retried
        // on the next host within the same fetch.
        assertEquals(503 | 0x2000, ((GaldeNixException) next()).getCode());

        manager.fetchPlacement("banner-1", callback());
        // The next fetch succeeds, so the failed host was passed over for the second one.
        assertEquals("banner-1-1", ((PlacementResponse) next()).getOffers().get(0).getOfferId());
    }

    @Test
    public void anApiErrorOrNoOfferReachesOnFailed() throws Exception {
        manager("").fetchPlacement("banner-1", callback());
        // An empty app key gives code 401 | 0x4000, which is 0x4191, or 16785.
        assertEquals(401 | 0x4000, ((GaldeNixException) next()).getCode());
        manager("app-key").fetchPlacement("nofill-1", callback());
        // A placement with no offers reaches onFailed, not onSucceed with an empty list.
        assertTrue(((Exception) next()).getMessage().startsWith("data is empty"));
    }

    @Test
    public void offerImageArrivesThroughTheLoaderAndIsKept() throws Exception {
        ImageLoader loader = manager("app-key").getImageLoader();
        Got image = new Got();
        // The answer arrives later through the listener, so the loop idles the main looper for up
        // to about 5 seconds.
        loader.get(server.url() + "/img/banner-1-1.png", image, 0, 0, null);
        for (int i = 0; i < 500 && image.got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(image.got.getBitmap());
        // Not immediate: the first load went to the network.
        assertFalse(image.immediate);

        loader.get(server.url() + "/img/banner-1-1.png", image, 0, 0, null);
        assertTrue(image.immediate);
        // The second get answers immediately from the loader's cache, and the server saw only the
        // first request.
        assertEquals(1, server.received.size());
    }

    private DataActionCallback<PlacementResponse> callback() {
        return new DataActionCallback<PlacementResponse>() {
            public void onSucceed(PlacementResponse data) {
                results.add(data);
            }

            public void onFailed(Exception e) {
                results.add(e);
            }
        };
    }

    /** The next answer, delivered on the main thread. */
    private Object next() throws Exception {
        Object result = null;
        // Up to 500 polls of 10 ms each, about 5 seconds, idling the main looper before each one
        // so queued deliveries run.
        for (int i = 0; i < 500 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            result = results.poll(10, TimeUnit.MILLISECONDS);
        }
        assertNotNull("no answer", result);
        return result;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        // server.received holds every recorded request in arrival order.
        for (okhttp3.mockwebserver.RecordedRequest request : server.received) {
            paths.add(request.getPath());
        }
        return paths;
    }

    /**
     * Keeps the latest image answer; any error fails the test at once by throwing.
     */
    private static class Got implements ImageLoader.ImageListener {
        ImageLoader.ImageContainer got;
        boolean immediate;

        public void onError(Exception e) {
            throw new AssertionError(e);
        }

        /**
         * Drawable answers are recorded the same way as bitmap ones.
         */
        public void onDrawableResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            onBitmapResponse(container, isImmediate);
        }

        public void onBitmapResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            got = container;
            immediate = isImmediate;
        }
    }
}
