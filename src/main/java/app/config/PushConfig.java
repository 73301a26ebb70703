/*
 * Holds the push service's host, app id and enabled flag, filled through its setters. Until they
 * are set, enabled is false and the strings are null.
 */
package app.config;

/**
 * Push service settings served under the config "pushConfigs".
 */
public class PushConfig {
    private String host;
    private String appId;
    private boolean enabled;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
