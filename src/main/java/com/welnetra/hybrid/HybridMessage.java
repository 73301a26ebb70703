/*
 * Parses a hybrid URL string into a type, up to three path fields and decoded query parameters,
 * all within the constructor; subclasses only supply the scheme that counts as valid. The getters
 * then return these fixed fields, and getParam looks values up in the parameter map.
 */
package com.welnetra.hybrid;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.welnetra.base.debug.DebugAssert;
import com.welnetra.base.debug.Logger;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("WeakerAccess,unused")
public abstract class HybridMessage {
    public static final String TAG = HybridMessage.class.getSimpleName();

    private final URI uri;
    private final boolean valid;

    private String type;
    private String module;
    private String action;
    private String name;

    private Map<String, String> params;


    /**
     * An unparsable, wrong-scheme or hostless string leaves every field null and isValid() false
     * instead of throwing.
     */
    public HybridMessage(String message) {
        this.uri = parseUrl(message);
        // The scheme comparison is case-sensitive, and a host is required so the switch below
        // never sees null.
        this.valid = uri != null && expectedScheme().equals(uri.getScheme()) && uri.getHost() != null;
        if (valid) {
            /*
             * 获取type
             */
            String host = uri.getHost();
            // Only the hosts "ui", "resource" and "route" give a type; any other host still leaves
            // the message valid, with a null type.
            switch (host) {
                case "ui":
                case "resource":
                case "route":
                    this.type = host;
                    break;
                default:
                    this.type = null;
            }
            /*
             * 细化获取module, action, name
             */
            //noinspection deprecation
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // A leading slash yields an empty first segment, so "/a/b" splits to ["", "a",
                // "b"] and gives module a and name b, while "/" splits to an empty array.
                String[] paths = path.split("/");
                switch (paths.length) {
                    case 0:
                    case 1: // expected at least one path segment
                        DebugAssert.check(false);
                        break;
                    case 2:
                        this.name = paths[1];
                        break;
                    case 3:
                        this.module = paths[1];
                        this.name = paths[2];
                        break;
                    // From four segments on, only the first three after the slash are used, so
                    // "/m/a/n/extra" drops "extra".
                    default:
                        this.module = paths[1];
                        this.action = paths[2];
                        this.name = paths[3];
                }

                /*
                * 获取params
                */
                String queryBlob = uri.getRawQuery();
                if (!TextUtils.isEmpty(queryBlob)) {
                    params = new HashMap<>();
                    for (String queryParam : queryBlob.split("&")) {
                        String key = null, value = null;

                        int equalsPos = queryParam.indexOf('=');
                        // A pair with no '=', or with '=' first, keeps its whole text as the key,
                        // so "=x" gives key "=x" with a null value, and "k=" gives k with null.
                        if (equalsPos > 0) {
                            key = queryParam.substring(0, equalsPos);
                        } else {
                            key = queryParam;
                        }
                        if (equalsPos > 0 && queryParam.length() > equalsPos + 1) {
                            value = queryParam.substring(equalsPos + 1);
                        }
                        // Only values are URL-decoded, with '+' becoming a space; keys are stored
                        // as written, and a repeated key keeps its last value.
                        if (value != null) {
                            //noinspection deprecation
                            try {
                                value = URLDecoder.decode(value, "UTF-8");
                            } catch (UnsupportedEncodingException ignored) {
                                // ignored since "UTF-8" must be supported
                            }
                        }
                        params.put(key, value);
                    }
                }
            }
        }
    }

    private static URI parseUrl(String message) {
        try {
            return URI.create(message);
        } catch (Exception e) {
            Logger.errorThrowable(TAG, "parse url error", e);
            return null;
        }
    }

    protected abstract String expectedScheme();

    public boolean isValid() {
        return valid;
    }

    public String getType() {
        return type;
    }

    public String getModule() {
        return module;
    }

    @Nullable
    public String getAction() {
        return action;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns "" when there were no parameters or the key is empty, but null for a key not in the
     * map or one that had no value.
     */
    public String getParam(String key) {
        if (params == null || TextUtils.isEmpty(key)) {
            return "";
        }
        return params.get(key);
    }

    @Override
    public String toString() {
        return String.format("hybrid message[%s](%s)(%s)(%s)", getType(), getModule(), getAction(), getName());
    }
}
