/*
 * Headless retained fragment that opens a system chooser for a file pick and hands the chosen Uris
 * to the waiting WebView callback. showChooser stores a multi-Uri callback and builds its intent
 * from FileChooserParams, while showTypedChooser stores a single-Uri callback with an
 * ACTION_GET_CONTENT intent for one MIME type. Both launch with request code 200, and
 * onActivityResult turns the result into Uris for one of the callbacks.
 */
package com.welnetra.hybrid.utils;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

public class FileChooserFragment extends Fragment {

    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    private void launchChooser(Intent intent, String title) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INTENT, intent);
        chooser.putExtra(Intent.EXTRA_TITLE, title);
        // Request code 200 is the value onActivityResult requires before it accepts a result.
        startActivityForResult(chooser, 200);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the stored callbacks, across configuration changes
        // while the chooser activity is in front.
        setRetainInstance(true);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void showChooser(ValueCallback<Uri[]> filePathCallbacks, WebChromeClient.FileChooserParams fileChooserParams) {
        this.filePathCallbacks = filePathCallbacks;
        Intent intent = fileChooserParams.createIntent();
        launchChooser(intent, String.valueOf(fileChooserParams.getTitle()));
    }

    public void showTypedChooser(ValueCallback<Uri> uploadMessage, String acceptType) {
        this.filePathCallback = uploadMessage;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(acceptType);
        launchChooser(intent, "Chooser");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On cancel or a different request code, each pending callback receives null and is
        // cleared, so the page gets an empty answer.
        if (resultCode != Activity.RESULT_OK || requestCode != 200) {
            if (filePathCallbacks != null) {
                filePathCallbacks.onReceiveValue(null);
                filePathCallbacks = null;
            }

            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
            return;
        }

        Uri[] results = null;

        // A single pick arrives as the data Uri; multiple picks arrive in ClipData with no data
        // string. Example: three selected files give a three-element array in clip order.
        String dataString = data.getDataString();
        if (dataString != null) {
            results = new Uri[]{Uri.parse(dataString)};
        } else if (data.getClipData() != null) {
            final int numSelectedFiles = data.getClipData().getItemCount();
            results = new Uri[numSelectedFiles];
            for (int i = 0; i < numSelectedFiles; i++) {
                results[i] = data.getClipData().getItemAt(i).getUri();
            }
        }

        // The callback is chosen by device API level: on API 21 and up the multi-Uri callback gets
        // the whole array, below that the single-Uri callback gets the first Uri or null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            filePathCallbacks.onReceiveValue(results);
        else
            filePathCallback.onReceiveValue(results != null && results.length > 0 ? results[0] : null);

    }
}
