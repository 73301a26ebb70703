/*
 * Stores one process-wide push configuration and tells the registered InitCallbacks when
 * initialize hands it over. Configuration is an immutable value built through its Builder.
 * initialize publishes it through a volatile field before any callback runs, so each callback can
 * read it back with getConfiguration. Callbacks registered after initialize has returned are not
 * called for that configuration.
 */
package sdk.base.lib.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the push library's configuration (application id, channel, feedback server) and tells
 * the registered callbacks once it is initialized.
 */
public final class CoreSdk {
    /**
     * Kept in registration order, and adding the same callback twice keeps one entry; every access
     * locks on the set itself.
     */
    private static final Set<InitCallbacks> sCallbacks = new LinkedHashSet<>();
    /**
     * Null until initialize runs; volatile so a configuration set on one thread is seen by readers
     * on other threads.
     */
    private static volatile Configuration sConfiguration;

    public interface InitCallbacks {
        void onParseInitialized();
    }

    public static final class Configuration {
        public final String applicationId;
        public final String channel;
        public final String server;

        private Configuration(Builder builder) {
            applicationId = builder.applicationId;
            channel = builder.channel;
            server = builder.server;
        }

        public static final class Builder {
            private String applicationId;
            private String channel;
            private String server;

            public Builder(Context context) {
            }

            public Builder applicationId(String applicationId) {
                this.applicationId = applicationId;
                return this;
            }

            public Builder channel(String channel) {
                this.channel = channel;
                return this;
            }

            public Builder server(String server) {
                this.server = server;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }

    /**
     * Each call replaces the stored configuration and notifies every callback registered at that
     * moment, so calling it twice notifies them twice.
     */
    public static void initialize(Configuration configuration) {
        sConfiguration = configuration;
        ArrayList<InitCallbacks> callbacks;
        // Only the copy is made under the lock; callbacks run outside it, so a slow callback does
        // not hold up registration on other threads.
        synchronized (sCallbacks) {
            // A copy: callbacks unregister themselves while being called.
            callbacks = new ArrayList<>(sCallbacks);
        }
        for (InitCallbacks callback : callbacks) {
            callback.onParseInitialized();
        }
    }

    public static Configuration getConfiguration() {
        return sConfiguration;
    }

    public static void registerCallbacks(InitCallbacks callbacks) {
        synchronized (sCallbacks) {
            sCallbacks.add(callbacks);
        }
    }

    public static void unregisterCallbacks(InitCallbacks callbacks) {
        synchronized (sCallbacks) {
            sCallbacks.remove(callbacks);
        }
    }
}
