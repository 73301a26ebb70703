/*
 * Small file helpers: create a directory tree on demand, cache the app's private files directory
 * path, build separator-joined paths, and close streams while ignoring errors.
 */
package com.welnetra.base.util;

import com.welnetra.base.component.AppContext;

import java.io.Closeable;
import java.io.File;

/**
 * 文件读写工具
 */
public final class FileUtils {

    private static String filesDirPath;

    /**
     * Returns true if anything already exists at the path, even a regular file; otherwise mkdirs
     * creates the missing parents and reports whether it succeeded.
     */
    public static boolean ensureDir(String path){
        File file = new File(path);
        if (file.exists()){
            return true;
        }
        return file.mkdirs();
    }

    /**
     * Resolved from the application context on the first call and cached in a static field; there
     * is no synchronization around the lazy init.
     */
    public static String getFilesDirPath() {

        if (filesDirPath == null) {

            filesDirPath = AppContext.getContext().getFilesDir().getAbsolutePath();
        }

        return filesDirPath;
    }

    /**
     * 用系统路径分隔符连接各段路径，末尾也追加分隔符
     */
    public static String joinPaths(String... paths) {

        // Example: joinPaths("a", "b") gives "a/b/" where the separator is "/"; with no arguments
        // the result is the empty string.
        StringBuilder builder = new StringBuilder();

        for (String path: paths) {

            builder.append(path).append(File.separator);
        }

        return builder.toString();
    }


    /**
     * A null argument is accepted, and any exception from close is ignored.
     */
    public static void closeQuietly(Closeable closeable) {

        if (closeable != null) {

            try {
                closeable.close();
            } catch (Exception exception) {

            }
        }
    }
}
