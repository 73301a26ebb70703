/*
 * Sets up statistics collection in two phases. init prepares the app context and main dispatcher,
 * creates the StatisticManager with its keys, and registers three rolling data classes by class
 * name. start builds a rolling-file config for each data kind from the remote StatisticConfig and
 * starts ErrorReporter with the combined config. Last, start looks up the country asynchronously
 * and applies a second config that carries it as a request header. start depends on init, both for
 * the manager instance and for mContext.
 */
package app.control;

import com.galdenix.android.statistic.ErrorReporter;
import com.galdenix.android.statistic.model.ProductData;
import com.welnetra.base.util.IdentityUtils;
import app.support.country.CountryProvider;
import app.support.country.CountryProvider.CountryCallback;
import app.config.ConfigController;
import app.config.DataConfig;
import app.config.StatisticConfig;
import com.welnetra.base.component.AppContext;
import app.core2.MainDispatcher;
import app.stats.RollingDataConfig;
import app.stats.StatisticManager;
import app.stats.StatisticManagerConfig;
import app.upload.cache.PkgDataFileStore;

import android.content.Context;

import com.galdenix.android.statistic.model.EVBusinessData;
import com.galdenix.android.statistic.model.EVProductData;

public class StatisticModule implements SdkModule {
    public final String channel;

    public Context mContext;

    public StatisticModule(String channel) {
        this.channel = channel;
    }

    /**
     * The country arrives through a callback, so the config it builds is applied later than the
     * one in start. A null country is sent as an empty header value.
     */
    public static void fetchCountry(Context context, final String channel) {
        CountryProvider.queryCountry(context, new CountryCallback() {
            @Override
            public void onCountry(String country) {
                country = (country == null) ? "" : country;
                StatisticManagerConfig configure = StatisticManagerConfig.newBuilder()
                        .setChannel(channel)
                        .setDeviceId(IdentityUtils.getDeviceId())
                        .addRequestHeader("country", country)
                        .build();
                StatisticManager.getInstance().applyConfig(configure);
            }
        });
    }

    @Override
    public void init(Context context) {
        // Runs before anything else in init, ahead of the dispatcher and the statistics manager
        // setup.
        AppContext.init(context);

        mContext = context;

        MainDispatcher.open();

        // Creates the manager instance that start and fetchCountry later reach through
        // getInstance.
        StatisticManager manager = StatisticManager.createInstance("YOUR_APP_KEY", "YOUR_APP_SECRET");
        // Each data class is registered under its own fully qualified class name.
        manager.registerRollingDataClass(EVProductData.class.getName(), EVProductData.class);
        manager.registerRollingDataClass(EVBusinessData.class.getName(), EVBusinessData.class);
        manager.registerRollingDataClass(ProductData.class.getName(), ProductData.class);
    }

    @Override
    public void start() {
        // Each of the three DataConfigs supplies the same three values: stashed file count, size
        // per file and upload interval. Each getter is called with a null argument.
        StatisticConfig config = ConfigController.getInstance().getStatisticConfig();

        DataConfig evBusinessDataConfig = config.getEvBusinessDataConfig();
        RollingDataConfig businessRollingDataConfig = RollingDataConfig.newBuilder()
                .setKeepStashedFileCount(evBusinessDataConfig.getKeepStashedFileCount(null))
                .setMaxPerFileSize(evBusinessDataConfig.getMaxPerFileSize(null))
                .setUploadInterval(evBusinessDataConfig.getUploadInterval(null))
                .build();

        DataConfig evProductDataConfig = config.getEvProductDataConfig();
        RollingDataConfig productRollingDataConfig = RollingDataConfig.newBuilder()
                .setKeepStashedFileCount(evProductDataConfig.getKeepStashedFileCount(null))
                .setMaxPerFileSize(evProductDataConfig.getMaxPerFileSize(null))
                .setUploadInterval(evProductDataConfig.getUploadInterval(null))
                .build();

        DataConfig pkgDataConfig = config.getPkgDataConfig();
        RollingDataConfig pkgRollingDataConfig = RollingDataConfig.newBuilder()
                .setKeepStashedFileCount(pkgDataConfig.getKeepStashedFileCount(null))
                .setMaxPerFileSize(pkgDataConfig.getMaxPerFileSize(null))
                .setUploadInterval(pkgDataConfig.getUploadInterval(null))
                .build();

        // Per-kind rolling configs are keyed by class name; the EVBusinessData and EVProductData
        // keys match the names registered in init.
        StatisticManagerConfig configure = StatisticManagerConfig.newBuilder()
                .setChannel(channel)
                .setMaxUploadBytes(config.getMaxSizePerUpload(null))
                .addRollingConfig(EVBusinessData.class.getName(), businessRollingDataConfig)
                .addRollingConfig(EVProductData.class.getName(), productRollingDataConfig)
                .addRollingConfig(PkgDataFileStore.class.getName(), pkgRollingDataConfig)
                .setRollInterval(config.getScheduleInterval(null))
                .setDeviceId(IdentityUtils.getDeviceId())
                .setHost(ConfigController.getInstance().getStatisticUrl())
                .build();

        // The order is init, then an optional package-info report when ConfigController enables
        // it, then start.
        ErrorReporter.init(configure);

        if (ConfigController.getInstance().isPkgInfoEnabled()) {
            ErrorReporter.reportPackageInfo();
        }

        ErrorReporter.start();

        // Uses mContext stored by init; called last, so the country header is added only after
        // ErrorReporter has started.
        fetchCountry(mContext, channel);
    }
}
