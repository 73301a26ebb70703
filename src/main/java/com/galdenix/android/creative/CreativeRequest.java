package com.galdenix.android.creative;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import app.support.Options;

import java.util.HashMap;
import java.util.UUID;

/**
 * Immutable-looking request whose values live in an Options keyed by the OPTION_ constants;
 * build a new one through buildUpon() rather than changing an existing one.
 */
public class CreativeRequest {

    public static final int OPTION_REQUEST_UNIQUE_ID = 100;
    public static final int OPTION_PLACEMENT_ID = 101;
    public static final int OPTION_TEST_DEVICE_ID = 102;
    public static final int OPTION_KEY_VALUE_MAP = 103;
    /**
     * Stored as true whenever placementId() is called, so a caller can tell an explicit placement
     * id from one supplied some other way.
     */
    public static final int OPTION_MANUAL_SET_PLACEMENT_ID = 104;
    public static final int OPTION_KEY_CREATIVE_RATIO_WIDTH = 105;
    public static final int OPTION_KEY_CREATIVE_RATIO_HEIGHT = 106;
    public static final int OPTION_KEY_TYPE = 107;
    public static final int OPTION_KEY_TAGS = 108;


    private final Options mOptions;

    private CreativeRequest(Builder builder) {
        // A copy, so a later build or change on the builder leaves this request as it was.
        this.mOptions = Options.copyOf(builder.mOption);
    }

    /**
     * @return A new {@link Builder} instance.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Creates a builder for a new {@link CreativeRequest} that is initialized with the same values
     * as the given request.
     *
     * @return A Builder.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    Options getOption() {
        return mOptions;
    }

    public String pid() {
        return this.mOptions.get(OPTION_PLACEMENT_ID);
    }

    public String type() {
        return mOptions.get(OPTION_KEY_TYPE);
    }

    public String[] tags() {
        return mOptions.get(OPTION_KEY_TAGS);
    }

    /**
     * Builder for {@link CreativeRequest}.
     *
     * @see CreativeRequest#builder()
     * @see CreativeRequest#buildUpon()
     */
    public static class Builder {

        private final Options mOption;

        private Builder() {
            this.mOption = Options.create();
        }

        private Builder(CreativeRequest source) {
            this();
            // Copies the source options into a fresh store, so later builder calls add to or
            // overwrite the copy.
            this.mOption.putAll(source.mOptions);
        }

        /**
         * 手动设置展示位ID
         *
         * @param placementId 展示位ID
         */
        public Builder placementId(@NonNull String placementId) {
            // The id is trimmed; a null id throws NullPointerException here before anything is
            // stored.
            mOption.put(OPTION_PLACEMENT_ID, placementId.trim());
            // Keep this flag next to the id: the two are always written together by this method.
            mOption.put(OPTION_MANUAL_SET_PLACEMENT_ID, true);
            return this;
        }

        public Builder tags(String... tags) {
            if (tags == null) {
                // A null varargs array is stored as an empty array, so tags() returns an empty
                // array, not null, after this call.
                tags = new String[0];
            }
            mOption.put(OPTION_KEY_TAGS, tags);
            return this;
        }

        public Builder ratio(float ratioWidth, float ratioHeight) {
            mOption.put(OPTION_KEY_CREATIVE_RATIO_WIDTH, ratioWidth);
            mOption.put(OPTION_KEY_CREATIVE_RATIO_HEIGHT, ratioHeight);
            return this;
        }

        public Builder type(String type) {
            mOption.put(OPTION_KEY_TYPE, type);
            return this;
        }

        /**
         * 设置创意参数，key 和 value 都不能为空
         */
        public Builder set(String key, String value) {
            // Empty and null keys or values are both rejected; TextUtils.isEmpty treats null as
            // empty.
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value))
                throw new IllegalArgumentException("key/value should not be empty!");

            // Each set() puts a copy of the map (a new one on the first call), so a request built
            // earlier, or the source of buildUpon(), keeps its own.
            mOption.put(OPTION_KEY_VALUE_MAP, mOption.containsKey(OPTION_KEY_VALUE_MAP)
                    ? new HashMap<String, String>((HashMap) mOption.get(OPTION_KEY_VALUE_MAP)) : new HashMap<String, String>());
            ((HashMap) mOption.get(OPTION_KEY_VALUE_MAP)).put(key, value);
            return this;
        }

        public Builder testDeviceId(String deviceId) {
            mOption.put(OPTION_TEST_DEVICE_ID, deviceId);
            return this;
        }

        public Builder withOption(Options option) {
            // Incoming entries overwrite existing ones with the same option key; null is ignored.
            if (option != null)
                mOption.putAll(option);
            return this;
        }


        public CreativeRequest build() {
            // Every build() stores a fresh random id, so two builds from one builder, or a
            // buildUpon() copy, never share the copied id.
            mOption.put(OPTION_REQUEST_UNIQUE_ID, UUID.randomUUID().toString());

            return new CreativeRequest(this);
        }
    }
}
