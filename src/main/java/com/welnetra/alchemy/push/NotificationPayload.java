/*
 * Flat model of one push message, filled from the JSON object carried in KEY_PUSH_DATA and
 * convertible back with toJSONObject. JSON keys differ from the field names, with push_id stored
 * as notificationID and alert as body.
 */
package com.welnetra.alchemy.push;

import android.support.annotation.Keep;

import org.json.JSONObject;

/**
 * {
 * "action": "com.welnetra.xxx",
 * "alert": "your product together share new think",
 * "title": "It's black Friday",
 * "push_id": "R7hsOcUhlrWJ8TX2yeNmnw",
 * "push_hash": "c4ca4238a0b923820dcc509a6f75849b"
 * }
 */

@Keep
public class NotificationPayload {
    public String notificationID;  // 此次推送的ID
    public String pushHash;  //此次推送的具体唯一hash
    public String title;
    public String body; // 消息内容

    public String uri; // 推送对象
    public String action;// 推送的 label， 供监听使用

    public NotificationPayload() {
    }

    public NotificationPayload(JSONObject source) {
        // optString returns an empty string for a missing key, so absent fields become empty here
        // rather than null.
        this.notificationID = source.optString("push_id");
        this.pushHash = source.optString("push_hash");
        this.title = source.optString("title");
        this.body = source.optString("alert");
        this.uri = source.optString("uri");
        this.action = source.optString("action");

    }

    public JSONObject toJSONObject() {

        JSONObject out = new JSONObject();
        // Writes the same keys the JSON constructor reads; a null field, as left by the
        // no-argument constructor, drops its key because put with a null value removes the
        // mapping.
        try {
            out.put("push_id", this.notificationID);
            out.put("push_hash", this.pushHash);
            out.put("title", this.title);
            out.put("alert", this.body);
            out.put("uri", this.uri);
            out.put("action", this.action);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return out;

    }

    @Override
    public String toString() {
        // Produces the text that pushReceive logs verbosely when a push arrives.
        final StringBuilder sb = new StringBuilder("NotificationPayload{");
        sb.append("\"notificationID\":\"").append(notificationID).append('\"');
        sb.append(",\"pushHash\":\"").append(pushHash).append('\"');
        sb.append(",\"title\":\"").append(title).append('\"');
        sb.append(",\"body\":\"").append(body).append('\"');
        sb.append(",\"uri\":\"").append(uri).append('\"');
        sb.append(",\"action\":\"").append(action).append('\"');
        sb.append('}');
        return sb.toString();
    }
}
