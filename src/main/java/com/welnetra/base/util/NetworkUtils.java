/*
 * Network helpers: a connectivity check through ConnectivityManager, and URL trimming that keeps
 * the scheme, host and optional port (plus the path in extractUrlBase). It also flattens a map of
 * multi-valued headers into one string per header.
 */
package com.welnetra.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    /**
     * Returns null when the service is missing or there is no active network; isNetworkConnected
     * treats both cases as offline.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {

        ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if(manager == null) return null;

        return manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {

        NetworkInfo networkInfo = getActiveNetworkInfo(context);

        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * 获取网络请求的起始地址部分
     */
    public static String extractOrigin(String url) {
        String origin;
        if (TextUtils.isEmpty(url)) {
            origin = "";
        } else {

            try {
                URL targetUrl = new URL(url);
                int port = targetUrl.getPort();
                origin = targetUrl.getProtocol() + "://" + targetUrl.getHost() + (port == -1 ? "" : ":" + port);
            } catch (Exception e) {
                origin = url;
            }
        }
        return origin;
    }

    /**
     * 获取 url 的不含参数的地址
     * @param url 统一资源定位符
     */
    public static String extractUrlBase(String url) {

        String base;

        if (TextUtils.isEmpty(url)) {
            base = "";
        } else {

            try {
                URL targetUrl = new URL(url);
                int port = targetUrl.getPort();
                base = targetUrl.getProtocol() + "://" + targetUrl.getHost() + (port == -1 ? "" : ":" + port) + targetUrl.getPath();
            } catch (Exception e) {
                base = url;
            }
        }
        return base;
    }





    /**
     * 提取 Header，每个 Header 的多个值以 ';' 连接
     */
    public static Map<String, String> joinHeaderValues(Map<String, List<String>> headerValues) {

        // One builder is reused for every header and is cleared at the start of each entry.
        StringBuilder builder = new StringBuilder();

        Map<String, String> headerMap = new HashMap<>();

        for (Map.Entry<String, List<String>> entry : headerValues.entrySet()) {

            List<String> values = entry.getValue();
            builder.delete(0, builder.length());
            // A null or empty value list yields an empty string for that key rather than leaving
            // the key out.
            if (values != null && values.size() > 0) {

                for (String valSeg : values) {

                    builder.append(valSeg).append(";");
                }
            }
            // Removes the trailing ';', so ["a","b"] becomes "a;b".
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            headerMap.put(entry.getKey(), builder.toString());
        }

        return headerMap;
    }
}
