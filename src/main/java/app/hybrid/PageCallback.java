/*
 * Receives a HybridView's page events: start, finish, loaded URL, errors, progress, message sends
 * and close; onCancel carries no view.
 */
package app.hybrid;

import android.os.Message;

public interface PageCallback {

    void onPageStarted(HybridView v);

    void onPageFinished(HybridView v);

    void onUrlLoaded(HybridView v, String url);

    void onError(HybridView v, int errorCode, String msg, String failingUrl);

    void onProgress(HybridView v, int newProgress);

    void onSendMessage(HybridView v, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onClose(HybridView v);

    void onCancel();
}
