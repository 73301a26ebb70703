package app.sdk.core.control.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import app.config.ConfigStore;
import app.config.StatisticConfig;
import app.sdk.core.control.config.local.ConfigCache;
import app.sdk.core.control.config.local.HostInfoProvider;
import app.sdk.core.control.config.local.HostRepository;
import app.sdk.core.control.config.remote.NetworkRepository;
import app.sdk.core.creative.image.ImageLoader;

import com.galdenix.android.DataActionCallback;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.internal.data.model.Config;
import com.galdenix.android.internal.data.model.ConfigResponse;
import com.galdenix.android.internal.data.model.HostInfo;
import com.galdenix.android.internal.data.model.OfferRequest;
import com.galdenix.android.internal.data.model.PlacementResponse;
import com.galdenix.android.internal.data.remote.RemoteApiImpl;
import com.galdenix.standin.AdServerStandIn;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.data.DataStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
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

/** The repositories and RemoteApiImpl as DataManager wires them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();
    private AdServerStandIn server;
    private Application app;
    private HostInfoProvider hosts;
    private NetworkRepository repository;
    private HostRepository store;

    @Before
    public void setUp() throws Exception {
        server = new AdServerStandIn().start();
        app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData = new Bundle();
        info.metaData.putString(HostInfoProvider.SERVER_URL_PROPERTY, server.url());
        hosts = new HostInfoProvider(app);
        repository = new NetworkRepository(app, new RemoteApiImpl(app, "app-key"), "app-key", hosts);
        store = new HostRepository(app);
        store.load("app-key");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void offersOfThePlacementAreSavedAndFoundAgain() throws Exception {
        repository.fetchOffers(OfferRequest.createDefault("banner-7"), offerCallback());
        PlacementResponse response = next();
        assertEquals("banner-7-1", response.getOffers().get(0).getOfferId());
        response.setPid("banner-7");
        store.savePlacement(response);
        assertSame(response, store.getCachedPlacement("banner-7"));

        HostRepository later = new HostRepository(app);
        later.load("app-key");
        assertEquals(server.url() + "/img/banner-7-1.png",
                later.getStashedPlacement("banner-7").getOffers().get(0).getCreativeImageUrl());

        repository.fetchMultiOffers(OfferRequest.createMultiRequest("icon-2", Arrays.asList("a", "b")), offerCallback());
        PlacementResponse multi = next();
        assertEquals("icon-2-b", multi.getOffers().get(1).getOfferId());
        assertEquals("BADGE", multi.getOffers().get(1).getAssetType());
    }

    @Test
    public void configFetchFirstFetchesTheHostsAndStoresWhatWasServed() throws Exception {
        repository.fetchConfig(new Got<ConfigResponse>());
        ConfigResponse response = next();
        assertEquals(Arrays.asList("/host/list/v1", "/config/list/v1"), paths());
        assertEquals("SN-app-key", DataStore.getInstance().getSerialNum());
        assertTrue(DataStore.getInstance().getDeviceNum().startsWith("DN-"));
        assertFalse(new HostInfoProvider(app).isExpired(60000L));

        Map<String, Object> map = new HashMap<>();
        for (Config c : response.getConfigs()) {
            map.put(c.getName(), c.getValue());
        }
        new ConfigCache(app).saveConfigs(map);
        ConfigStore configs = new ConfigStore();
        configs.setConfigs(new ConfigCache(app).getConfigs());
        assertEquals(86400000L, configs.getLong("hostRefreshInterval", 0L));
        assertEquals(600000L, (long) new StatisticConfig(configs.get("statisticConfig")).getScheduleInterval(0L));

        repository.fetchConfig(new Got<ConfigResponse>());
        next();
        assertEquals(Arrays.asList("/host/list/v1", "/config/list/v1", "/config/list/v1"), paths());
    }

    @Test
    public void aFailedHostFallsOverToTheNext() throws Exception {
        hosts.saveHosts(Arrays.asList(new HostInfo("offer", server.url() + "/down"), new HostInfo("offer", server.url())));
        repository.fetchOffers(OfferRequest.createDefault("banner-1"), offerCallback());
        assertEquals(503 | 0x2000, ((GaldeNixException) results.poll(10, TimeUnit.SECONDS)).getCode());

        hosts.markHostFailed("offer");
        assertTrue(hosts.isExpired(60000L));
        repository.fetchOffers(OfferRequest.createDefault("banner-1"), offerCallback());
        assertEquals("banner-1-1", this.<PlacementResponse>next().getOffers().get(0).getOfferId());
    }

    @Test
    public void anApiErrorReachesOnFailedWithItsCode() throws Exception {
        new NetworkRepository(app, new RemoteApiImpl(app, ""), "", hosts)
                .fetchOffers(OfferRequest.createDefault("banner-1"), offerCallback());
        assertEquals(401 | 0x4000, ((GaldeNixException) results.poll(10, TimeUnit.SECONDS)).getCode());
    }

    @Test
    public void offerImageArrivesThroughTheLoaderAndIsKept() throws Exception {
        ImageLoader loader = new ImageLoader(repository.getClient(), store.getStorage());
        Got<ImageLoader.ImageContainer> image = new Got<>();
        loader.get(server.url() + "/img/banner-1-1.png", image, 0, 0, null);
        for (int i = 0; i < 500 && image.got == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(image.got.getBitmap());
        assertFalse(image.immediate);

        loader.get(server.url() + "/img/banner-1-1.png", image, 0, 0, null);
        assertTrue(image.immediate);
        assertEquals(1, server.received.size());
    }

    private DataActionCallback<PlacementResponse> offerCallback() {
        // anonymous, as DataManager's: HttpClient reads the answer type from it
        return new DataActionCallback<PlacementResponse>() {
            public void onSucceed(PlacementResponse data) {
                results.add(data);
            }

            public void onFailed(Exception e) {
                results.add(e);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private <T> T next() throws Exception {
        Object result = results.poll(10, TimeUnit.SECONDS);
        if (result instanceof Exception) {
            throw (Exception) result;
        }
        assertNotNull("no answer", result);
        return (T) result;
    }

    private List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (okhttp3.mockwebserver.RecordedRequest request : server.received) {
            paths.add(request.getPath());
        }
        return paths;
    }

    private class Got<T> implements DataActionCallback<T>, ImageLoader.ImageListener {
        ImageLoader.ImageContainer got;
        boolean immediate;

        public void onSucceed(T data) {
            results.add(data);
        }

        public void onFailed(Exception e) {
            results.add(e);
        }

        public void onError(Exception e) {
            throw new AssertionError(e);
        }

        public void onDrawableResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            onBitmapResponse(container, isImmediate);
        }

        public void onBitmapResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            got = container;
            immediate = isImmediate;
        }
    }
}
