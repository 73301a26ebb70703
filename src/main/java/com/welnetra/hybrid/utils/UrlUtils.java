/*
 * Derives a lower-cased file extension from a URL path and maps it to a MIME type through
 * Android's MimeTypeMap.
 */
package com.welnetra.hybrid.utils;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

public class UrlUtils {
    public static String getExtension(String url) {
        String fileExtension = "";
        // A null url is dereferenced here and throws; an empty one returns the empty string.
        if (!TextUtils.isEmpty((url = url.toLowerCase()))) {
            int fragment = url.lastIndexOf('#');
            // Strips the fragment, then the query, so dots inside them are ignored; a mark at
            // index 0 is left in place. Example: "A/b.JPG?x=1#t" becomes "a/b.jpg".
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            // Takes the text after the last slash, or the whole URL if there is none; "a/b.jpg"
            // gives "jpg", while "a/b" or a trailing slash gives the empty string.
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    fileExtension = filename.substring(dotPos + 1);
                }
            }
        }
        return fileExtension;
    }

    public static String getMimeType(String url) {
        // MimeTypeMap returns null when it knows no type for the extension, including the empty
        // one.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(url));
    }
}
