/*
 * Wraps a headless FileChooserFragment attached to an Activity, so WebView file-upload requests
 * are forwarded to it and answered from its onActivityResult.
 */
package com.welnetra.hybrid.utils;

import android.app.Activity;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class FileChooser {

    private FileChooserFragment fragment;

    public FileChooser(Activity activity) {
        final FragmentManager fm = activity.getFragmentManager();
        // Reuses a fragment already registered under this tag, so repeated construction in the
        // same Activity shares one fragment and its pending callbacks.
        fragment = (FileChooserFragment) fm.findFragmentByTag("FileResultFragment");

        if (fragment == null) {
            fragment = new FileChooserFragment();
        }

        if (!fragment.isAdded()) {
            fm.beginTransaction().add(fragment, "FileResultFragment").commitAllowingStateLoss();
            // Runs the add at once, so the fragment is attached before showChooser can call
            // startActivityForResult on it.
            fm.executePendingTransactions();
        }
    }

    /**
     * Available only from API 21, where WebChromeClient.FileChooserParams exists.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showChooser(ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        fragment.showChooser(filePathCallbacks, fileChooserParams);
    }

    public void showTypedChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
        fragment.showTypedChooser(uploadMessage, acceptType);
    }

}
