/*
 * Derives a file extension from a URL string and maps it to a MIME type through Android's
 * MimeTypeMap.
 */
package app.web.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class MimeUtils {
    public static String getFileExtensionFromUrl(String url) {
        url = url.toLowerCase();
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            // Only a marker after index 0 is cut, so a '#' or '?' at index 0 stays in the string.
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename =
                    0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            // A path ending in '/' or a last segment without a dot gives "".
            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }

    public static String getMimeType(String url) {
        String ext = getFileExtensionFromUrl(url);
        // MimeTypeMap returns null for an unknown or empty extension.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
    }
}
