/*
 * A PageCallback whose every method does nothing. HybridManager uses it as its default and
 * fallback client, so page events can always be forwarded somewhere even when no real client has
 * been set.
 */
package app.hybrid;

import android.os.Message;

public class EmptyHybridClient implements PageCallback {
    @Override
    public void onPageStarted(HybridView view) {
    }

    @Override
    public void onPageFinished(HybridView view) {
    }

    @Override
    public void onUrlLoaded(HybridView view, String url) {
    }

    @Override
    public void onError(HybridView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onProgress(HybridView view, int progress) {
    }

    @Override
    public void onSendMessage(HybridView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
    }

    @Override
    public void onClose(HybridView view) {
    }

    @Override
    public void onCancel() {
    }
}
