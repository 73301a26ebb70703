package app.hybrid;

import com.welnetra.base.debug.DebugAssert;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galdenix.android.TDLog;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public abstract class HybridMessage {

    public final URI mUri;

    public final boolean valid;

    public final String url;

    public String mTarget;

    public String module;

    public String mVersion;

    public String mAction;

    public Map<String, String> params;

    public HybridMessage(String url) {
        this.url = url;

        URI uri = null;
        try {
            // URI.create throws on malformed input; the error is logged and mUri stays null, which
            // makes the message invalid.
            uri = URI.create(url);
        } catch (Exception e) {
            TDLog.w("parse url error", e);
        }
        mUri = uri;

        valid = mUri != null && scheme().equals(mUri.getScheme());
        if (!valid) {
            return;
        }

        String host = mUri.getHost() == null ? "" : mUri.getHost(); // no host: an empty target
        switch (host) {
            case "ui":
            case "resource":
            case "route":
                mTarget = mUri.getHost();
                break;
            default:
                mTarget = host;
                break;
        }

        String path = mUri.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }

        String[] chunks = path.split("/"); // [1]: module, [2]: version, last: action; module and version may be absent
        switch (chunks.length) {
            case 0: // path "/" alone: no module and no action
                break;
            case 1: // never occurs
                DebugAssert.check(false);
                break;
            // Path "/show" splits into ["", "show"], giving an action only.
            case 2:
                mAction = chunks[1];
                break;
            case 3:
                module = chunks[1];
                mAction = chunks[2];
                break;
            // Path "/toast/1.0/x/show" splits into ["", "toast", "1.0", "x", "show"]: module
            // toast, version 1.0, action show; the middle segment is dropped.
            default:
                module = chunks[1];
                mVersion = chunks[2];
                mAction = chunks[chunks.length - 1];
                break;
        }

        String query = mUri.getRawQuery();
        if (TextUtils.isEmpty(query)) {
            return;
        }

        params = new HashMap<>();
        // Each pair splits at its first '='. "a=1" maps a to "1"; "flag" and "a=" map to a null
        // value; "=x" keeps "=x" whole as key. A repeated key keeps its last value.
        for (String elem : query.split("&")) {
            String key = elem;
            int index = key.indexOf('=');
            if (index > 0) {
                key = key.substring(0, index);
            }

            String value = null;
            if (index > 0 && elem.length() > index + 1) {
                value = elem.substring(index + 1);
            }
            if (value != null) {
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // failed to decode, use the raw value instead
                }
            }
            params.put(key, value);
        }
    }

    public abstract String scheme();

    public boolean isValid() {
        return valid;
    }

    public String getTarget() {
        return mTarget;
    }

    public String getModule() {
        return module;
    }

    @Nullable
    public String version() {
        return mVersion;
    }

    public String getAction() {
        return mAction;
    }

    public String getParam(String name) {
        // Returns "" when there is no query or no name, but null when the name is absent from the
        // query or its value is empty.
        if (params == null || TextUtils.isEmpty(name)) {
            return "";
        }

        return params.get(name);
    }

    @Override
    public String toString() {
        return String.format("hybrid message[%s](%s)(%s)(%s)", getTarget(), getModule(), version(), getAction());
    }
}
