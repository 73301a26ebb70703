package com.galdenix.android.protocolmanager;

import android.widget.ImageView;

/**
 * Loads an image url into an ImageView; registered with ProtocolManager under "TDImageProtocolKey".
 */
public interface IimageLoader extends ProtocolHandler {

    /**
     * The callback runs on the main thread once the image is set or has failed.
     */
    void loadImage(String url, ImageView view, LoadImageCallBack callBack);

    interface LoadImageCallBack {
        void loadImageFinish(boolean success, String error);
    }
}
