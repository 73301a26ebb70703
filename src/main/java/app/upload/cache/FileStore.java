package app.upload.cache;

import app.collect.IntKeyMap;
import app.core.util.FileUtils;
import app.service.RollingFileWriter;
import app.upload.payload.UploadDelegate;

import com.welnetra.analytic.common.impl.LogServiceUploadDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A rolling store of one record type: records go to a work file under
 * files/statistic/&lt;type&gt;/work, which is stashed when it grows past maxPerFileSize or when rolled.
 * Config keys: 3001 upload interval, 3002 stashed files kept, 3003 max work file size.
 */
public abstract class FileStore extends RollingFileWriter {
    /**
     * With the default of 0, maybeUpload schedules on every roll unless no millisecond has passed
     * since the last upload.
     */
    public volatile long uploadInterval = 0L;
    public volatile int keepStashedFileCount = 20;
    /**
     * 100 * 1024 = 102400 bytes.
     */
    public volatile long maxPerFileSize = 100 * 1024L;

    public FileStore(String name) {
        super(name, FileUtils.joinPaths(FileUtils.getFilesDirPath(), "statistic", name, "work"),
                FileUtils.joinPaths(FileUtils.getFilesDirPath(), "statistic", name, "stash"));
    }

    /** Record type sent as "btype" with each record. */
    public abstract String type();

    /**
     * The current value is the fallback for each key, so keys missing from config leave that
     * setting unchanged.
     */
    public void onConfigRefresh(IntKeyMap config) {
        uploadInterval = config.get(3001, uploadInterval);
        keepStashedFileCount = config.get(3002, keepStashedFileCount);
        maxPerFileSize = config.get(3003, maxPerFileSize);
    }

    public long uploadFrequency() {
        return uploadInterval;
    }

    public Class<? extends UploadDelegate> getUploadDelegateClass() {
        return LogServiceUploadDelegate.class;
    }

    /**
     * Only the newest work file stays open for writing. All older ones are stashed, and null or
     * empty input returns null.
     */
    @Override
    public File onWorkFilesLoaded(File[] workFiles) {
        if (workFiles == null || workFiles.length == 0) {
            return null;
        }
        List<File> files = sortedOldestFirst(Arrays.asList(workFiles));
        File newest = files.remove(files.size() - 1);
        for (File file : files) {
            stash(file);
        }
        return newest;
    }

    @Override
    public boolean onWorkFileWrote(long sinkSize) {
        // Equality also stashes. For example, a max of 102400 and a size of 102400 stashes and
        // returns true.
        if (sinkSize < maxPerFileSize) {
            return false;
        }
        stash();
        return true;
    }

    @Override
    public void onWorkFileRoll() {
        List<File> stashed = listStashedFiles();
        if (stashed == null) {
            return;
        }
        // The roll adds one stashed file, so at most keepStashedFileCount - 1 old ones stay.
        List<File> files = sortedOldestFirst(stashed);
        // For example, with a keep count of 20 and 25 stashed files, 6 are dropped and 19 stay. A
        // keep count of 0 or less drops them all, and the isEmpty check ends the loop.
        while (!files.isEmpty() && files.size() >= keepStashedFileCount) {
            drop(files.remove(0));
        }
    }

    /**
     * The list is copied because callers remove from the result, and Arrays.asList lists cannot
     * shrink. Ties on modified time are broken by name so the order is fixed.
     */
    private static List<File> sortedOldestFirst(List<File> files) {
        List<File> sorted = new ArrayList<>(files);
        Collections.sort(sorted, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                int c = Long.compare(a.lastModified(), b.lastModified());
                return c != 0 ? c : a.getName().compareTo(b.getName());
            }
        });
        return sorted;
    }
}
