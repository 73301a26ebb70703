package app.upload.payload;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One statistics record: toString() gives a JSON object with "ts" plus the subclass's fields,
 * ended by a backtick and a tab, the separator the upload side splits on.
 */
public abstract class BaseInfo {
    /**
     * The timestamp is taken when the record is created, not when toString runs.
     */
    public final long ts = System.currentTimeMillis();

    /** True rolls the store right after this record is written. */
    public boolean isForceRoll() {
        return false;
    }

    protected abstract void fill(JSONObject json) throws JSONException;

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("ts", ts);
            fill(json);
        } catch (JSONException ignored) {
        }
        return json.toString() + "`\t";
    }
}
