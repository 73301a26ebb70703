/*
 * A spinner activity that waits for the hybrid runtime, then forwards "key_url" to
 * TDWebViewActivity and finishes. If the runtime is not ready when it is created, the instance
 * parks itself in a static weak reference, which dismiss later resolves.
 */
package com.galdenix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

import java.lang.ref.WeakReference;

import app.hybrid.HybridManager;

/**
 * Shown while the web process finishes preloading; then opens TDWebViewActivity with the URL it
 * was given under "key_url".
 */
public class TDWaitingNavDialog extends Activity {

    /**
     * Weak, so a finished or destroyed dialog can be collected while nothing calls dismiss.
     */
    private static WeakReference<TDWaitingNavDialog> waiting;

    public static void open(Context context, Intent intent) {
        intent.setClass(context, TDWaitingNavDialog.class);
        // NEW_TASK lets a context that is not an activity start it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void dismiss(Context context) {
        TDWaitingNavDialog dialog = waiting == null ? null : waiting.get();
        if (dialog != null) {
            dialog.goOn();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        if (HybridManager.getInstance().isReady()) {
            goOn();
        } else {
            waiting = new WeakReference<>(this);
        }
    }

    private void goOn() {
        // Cleared first, so later dismiss calls find nothing.
        waiting = null;
        startActivity(new Intent(this, TDWebViewActivity.class)
                .putExtra("key_url", getIntent().getStringExtra("key_url")));
        finish();
    }
}
