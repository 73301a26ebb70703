package app.sdk.core.control.config.local;

import android.content.Context;

import com.galdenix.android.internal.data.model.PlacementResponse;
import com.welnetra.base.util.FileUtils;
import com.welnetra.base.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Placements of one app key: those loaded in this run, kept in memory, and a disk copy of each,
 * served when the network fails. The same folder holds the image cache.
 */
public class HostRepository {
    private final Context mContext;
    private final Map<String, PlacementResponse> mCached = new ConcurrentHashMap<>();
    private File mStorage;

    public HostRepository(Context context) {
        mContext = context;
    }

    /**
     * Must run before savePlacement or getStashedPlacement, which resolve their files under
     * mStorage. appKey is used as the folder name as given.
     */
    public void load(String appKey) {
        mStorage = new File(mContext.getFilesDir(), "galdenix/" + appKey);
        mStorage.mkdirs();
    }

    public File getStorage() {
        return mStorage;
    }

    /**
     * Only placements saved during this run; null for any other pid.
     */
    public PlacementResponse getCachedPlacement(String pid) {
        return mCached.get(pid);
    }

    public void savePlacement(PlacementResponse response) {
        // Memory is updated first, so this run keeps the placement even if the disk write fails.
        mCached.put(response.getPid(), response);
        BufferedSink sink = null;
        try {
            // Overwrites any earlier copy for this pid.
            sink = Okio.buffer(Okio.sink(placementFile(response.getPid())));
            sink.writeUtf8(JsonUtils.toJson(response));
        } catch (IOException ignored) {
            // the memory copy still serves this run
        } finally {
            FileUtils.closeQuietly(sink);
        }
    }

    /**
     * The disk copy saved by any run, or null.
     */
    public PlacementResponse getStashedPlacement(String pid) {
        BufferedSource source = null;
        try {
            source = Okio.buffer(Okio.source(placementFile(pid)));
            // A missing file throws FileNotFoundException, an IOException, so a pid never saved
            // gives null.
            return JsonUtils.fromJson(source.readUtf8(), PlacementResponse.class);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(source);
        }
    }

    private File placementFile(String pid) {
        return new File(mStorage, "placement_" + pid + ".json");
    }
}
