/*
 * Implements the SdkModule lifecycle for a push client. init only stores the Context. start reads
 * the push configuration from ConfigController and initializes AlchemyApp with this channel and
 * the configured host. start must follow init, because initializeApp receives mContext.
 */
package app.control;

import app.config.PushConfig;
import app.config.ConfigController;

import android.content.Context;
import android.text.TextUtils;

import com.welnetra.alchemy.common.AlchemyApp;
import com.welnetra.alchemy.common.AlchemyOptions;

public class AlchemyInitializer implements SdkModule {
    public final String channel;
    public Context mContext;

    public AlchemyInitializer(String channel) {
        this.channel = channel;
    }

    @Override
    public void init(Context context) {
        mContext = context;
    }

    @Override
    public void start() {
        PushConfig config = ConfigController.getInstance().getPushConfig();

        // Returns without initializing when push is disabled or no app id is set.
        if (!config.isEnabled()
                || TextUtils.isEmpty(config.getAppId())) {
            return;
        }

        AlchemyOptions options = AlchemyOptions.newBuilder(config.getAppId())
                .channel(channel)
                .serverUrl(config.getHost())
                .build();

        AlchemyApp.initializeApp(mContext, options);
    }
}
