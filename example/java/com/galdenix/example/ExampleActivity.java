/*
 * Hosts two ad views from its layout and a button that opens an interstitial, and records every
 * SDK callback it gets. onCreate inflates the layout and passes each ad view to show, which sets a
 * listener before asking the view to show. Each callback goes through log into events, which
 * ExampleHost polls to decide when loading is over.
 */
package com.galdenix.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.galdenix.android.GaldeNix;
import com.galdenix.android.GaldeNixException;
import com.galdenix.android.TDImageView;
import com.galdenix.android.creative.CreativeViewListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example host app's one screen: a banner and an icon from its layout, and a button that
 * shows an interstitial. It prints what the SDK tells it.
 */
public class ExampleActivity extends Activity {

    /** What the SDK told this screen, in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Appends before printing, so events keeps callback order. The exact text matters, since
     * ExampleHost looks for "<name> showed" and "<name> error".
     */
    private void log(String event) {
        events.add(event);
        System.out.println("host: " + event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.example_activity);
        // The layout must give these ids TDImageView views, or the cast throws and the screen
        // fails to start.
        show((TDImageView) findViewById(R.id.example_banner), "banner");
        show((TDImageView) findViewById(R.id.example_icon), "icon");
        findViewById(R.id.example_interstitial).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged before the call, so this entry comes before any callback the interstitial
                // produces.
                log("showInterstitialView(example-interstitial)");
                GaldeNix.showInterstitialView(ExampleActivity.this, "example-interstitial");
            }
        });
    }

    private void show(final TDImageView view, final String name) {
        view.setCreativeViewListener(new CreativeViewListener() {
            @Override
            public void onCreativeLoaded(View v) {
                log(name + " loaded");
            }

            @Override
            public void onCreativeError(GaldeNixException error) {
                // Error entries carry the code and message after the name, so they never equal a
                // fixed string.
                log(name + " error " + error.getCode() + ": " + error.getMessage());
            }

            @Override
            public void onCreativeShowed(View v) {
                log(name + " showed");
            }

            @Override
            public void onCreativeClosed(View v) {
                log(name + " closed");
            }

            @Override
            public void onCreativeClicked(View v) {
                log(name + " clicked");
            }
        });
        // Runs only after the listener is set, so loaded, showed or error callbacks reach log.
        view.show();
    }
}
