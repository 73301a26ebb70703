/*
 * String helpers for URLs: origin and origin-plus-path extraction, and flattening of multi-valued
 * headers into single strings.
 */
package app.web.util;

import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlUtils {
    public static String getOrigin(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            URL parsed = new URL(url);
            int port = parsed.getPort();
            return parsed.getProtocol() + "://" + parsed.getHost() +
                    (port == -1 ? "" : ":" + port);
        } catch (Exception e) {
            // A string that URL cannot parse is returned unchanged.
            return url;
        }
    }

    public static String getOriginWithPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }

        try {
            URL parsed = new URL(url);
            int port = parsed.getPort();
            return parsed.getProtocol() + "://" + parsed.getHost() +
                    (port == -1 ? "" : ":" + port) + parsed.getPath();
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * 有的url具有一个key对应多个相同的header key value，在这里将其flatten
     */
    public static Map<String, String> flattenHeaders(Map<String, List<String>> headers) {
        // One builder is reused for all entries and cleared at the start of each.
        StringBuilder flattenValue = new StringBuilder();

        Map<String, String> flattened = new HashMap<>();
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            List<String> values = entry.getValue();
            flattenValue.delete(0, flattenValue.length());
            // ["a=1", "b=2"] joins to "a=1;b=2"; a null or empty list gives "".
            if (values != null && values.size() > 0) {
                for (String item : values) {
                    flattenValue.append(item).append(";");
                }
            }
            // delete last ";"
            if (flattenValue.length() > 0) {
                flattenValue.deleteCharAt(flattenValue.length() - 1);
            }
            flattened.put(entry.getKey(), flattenValue.toString());
        }

        return flattened;
    }
}
