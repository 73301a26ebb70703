/*
 * File-path helpers: directory creation, the app's cached files-directory path and path joining.
 */
package app.core.util;

import com.welnetra.base.component.AppContext;

import java.io.File;

public final class FileUtils {

    public static String sFilesDirPath;

    public static boolean ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            // Returns the mkdirs result, false when creation fails. An existing path returns true
            // without further checks.
            return dir.mkdirs();
        }
        return true;
    }

    public static String getFilesDirPath() {
        if (sFilesDirPath == null) {
            sFilesDirPath = AppContext.getContext()
                    .getFilesDir().getAbsolutePath();
        }
        return sFilesDirPath;
    }

    public static String joinPaths(String... paths) {
        StringBuilder builder = new StringBuilder();
        for (String path : paths) {
            // Every part, the last one too, is followed by the separator, e.g. ("a","b") gives
            // "a/b/" on Unix. No parts give an empty string.
            builder.append(path).append(File.separator);
        }
        return builder.toString();
    }
}
