/*
 * Produces a device identifier that stays the same across calls. getDeviceId caches the first
 * result in a static field; on the first call it tries the sources in idSources in order and takes
 * the first value that its own source accepts. If none qualifies, resolveAndPersistId reads a
 * saved ID from DataStore, then from a system settings entry, and as a last resort generates a
 * random MD5 hex ID. A value found in settings or freshly generated is written back to both
 * stores. The deviceId field is shared by getDeviceId and resolveAndPersistId.
 */
package com.welnetra.base.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.welnetra.base.component.AppContext;
import com.welnetra.base.data.DataStore;
import com.welnetra.base.debug.Logger;
import com.ta.utdid2.device.UTDevice;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class IdentityUtils {

    private static String deviceId;

    /**
     * Order matters: the stored ID wins over the DeviceUtils value, which wins over the UTDevice
     * ID.
     */
    private static List<IdSource> idSources = Arrays.asList(
            new StorageIdSource(),
            new ExternalIdSource(),
            new UtdidIdSource()
    );

    public static String getDeviceId() {

        if (deviceId == null) {
            deviceId = resolveId();
        }
        return deviceId;
    }

    /**
     * Returns "" for null input, and the decimal hashCode string if MD5 is unavailable. getBytes
     * uses the platform default charset.
     */
    private static String md5Hex(String value) {

        if (value == null) {
            return "";
        }

        String out;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            out = toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            out = String.valueOf(value.hashCode());
        }

        return out;

    }

    /**
     * Masking with 0xFF maps each byte to 0..255, and single digits are padded, so every byte
     * yields exactly two lowercase hex characters; for example 0x0A gives "0a" and -1 gives "ff".
     */
    private static String toHex(byte[] bytes) {

        StringBuilder out = new StringBuilder();

        for (byte b : bytes) {
            String hex = Integer.toHexString(b & 0xFF);
            if (hex.length() == 1) {
                out.append('0');
            }
            out.append(hex);
        }
        return out.toString();
    }


    /**
     * 获取不变 id，必要时生成并保存
     */
    private static String resolveAndPersistId() {
        // needRestore stays true unless DataStore already holds an ID. So an ID taken from
        // settings or freshly generated is written to both stores, while one found in DataStore is
        // not copied back to settings.
        boolean needRestore = true;

        // 先检测内存
        if (TextUtils.isEmpty(deviceId)) {

            // 检测 settings file
            deviceId = readDataStoreId();
            if (TextUtils.isEmpty(deviceId)) {

                // 从 settings 属性中读取
                deviceId = readStoredHash();
            } else {
                needRestore = false;
            }

            if (TextUtils.isEmpty(deviceId)) {

                // hash(uuid)
                deviceId = generateRandomId();
            }

            if (needRestore) {
                // 保存到 settings 属性
                storeSettingsHash(deviceId);

                // 保存到 settings file
                storeDataStoreId(deviceId);
            }

            return deviceId;
        } else {
            return deviceId;
        }
    }

    private static String generateRandomId() {

        // Appending the current time to a random UUID before hashing gives a 32-character hex
        // string.
        return md5Hex(UUID.randomUUID().toString() + System.currentTimeMillis());
    }

    private static String readStoredHash() {

        return Settings.System.getString(AppContext.getContentResolver(), "galdenix_user_hash");
    }

    private static String readDataStoreId() {

        return DataStore.getInstance().getStoredId();
    }

    private static void storeSettingsHash(String hashValue) {

        try {
            // Writing system settings can throw, for example a SecurityException without the
            // needed permission. The failure is only logged, and storeDataStoreId still runs
            // afterwards.
            Settings.System.putString(AppContext.getContentResolver(), "galdenix_user_hash", hashValue);
        } catch (Exception e) {
            Logger.error("IdentityUtil", e.toString());
        }
    }

    private static void storeDataStoreId(String hashValue) {

        DataStore.getInstance().setStoredId(hashValue);
    }

    private static String resolveId() {

        for (IdSource source : idSources) {
            String id = source.fetchId();
            if (source.isValidId(id)) {
                return id;
            }
        }

        return resolveAndPersistId();
    }

    interface IdSource {
        boolean isValidId(String id);

        String fetchId();
    }

    static class StorageIdSource implements IdSource {

        @Override
        public boolean isValidId(String id) {
            return !TextUtils.isEmpty(id);
        }

        @Override
        public String fetchId() {
            // Reads DataStore.getId, a different entry from getStoredId used by the fallback path.
            return DataStore.getInstance().getId();
        }
    }

    static class ExternalIdSource implements IdSource {

        @Override
        public boolean isValidId(String id) {
            // Rejects empty values, one specific constant, and anything shorter than 15
            // characters.
            return !TextUtils.isEmpty(id) && !"9774d56d682e549c".equals(id) && id.length() >= 15;
        }

        @Override
        public String fetchId() {
            return DeviceUtils.getDeviceId();
        }
    }

    static class UtdidIdSource implements IdSource {

        @Override
        public boolean isValidId(String id) {
            // Accepts any value that does not start with "ffffff", including the empty string.
            return !id.startsWith("ffffff");
        }

        @Override
        public String fetchId() {
            return UTDevice.getUtdid(AppContext.getContext());
        }
    }


}
