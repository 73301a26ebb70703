/*
 * Drives the example app end to end under Robolectric. It starts a local ad server on port 18765,
 * creates the SDK's init provider and waits for initialization. It then launches ExampleActivity,
 * waits for both ad views to settle, taps the interstitial button, waits for its dialog and prints
 * every request the server received. Each wait goes through await, which pumps the main looper so
 * that work posted there gets to run. The server is stopped in a finally block, which frees the
 * port even when a step throws.
 */
package com.galdenix.example;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;

import com.galdenix.android.GaldeNix;
import com.galdenix.android.TDInitProvider;
import com.galdenix.android.splash.InterstitialDialogFragment;
import com.galdenix.standin.AdServerStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Properties;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.RecordedRequest;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host app with Robolectric as its Android, against the ad-server stand-in on
 * the loopback port its manifest names, and prints what happened:
 * {@code mvn -B test -Dtest=ExampleHost}.
 */
@RunWith(ExampleHost.HostRunner.class)
public class ExampleHost {

    /** Robolectric with the example app's manifest and resources in place of the SDK's. */
    public static class HostRunner extends RobolectricTestRunner {
        public HostRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        /**
         * Keeps every property the build system supplies and overrides only the manifest and
         * resource apk. Both paths resolve against the working directory, so the test must run
         * from the project root.
         */
        @Override
        protected Properties getBuildSystemApiProperties() {
            Properties properties = new Properties();
            properties.putAll(super.getBuildSystemApiProperties());
            properties.setProperty("android_merged_manifest", new File("example/AndroidManifest.xml").getAbsolutePath());
            // The build packs the example's resources with its manifest into this apk.
            properties.setProperty("android_resource_apk", new File("target/example.ap_").getAbsolutePath());
            return properties;
        }
    }

    @Test
    public void run() throws Exception {
        // The port must match the one the example manifest names for the SDK's server.
        AdServerStandIn server = new AdServerStandIn().start(18765);
        try {
            System.out.println("android: creates the SDK's TDInitProvider");
            // Runs the provider's onCreate under the authority the example manifest declares.
            Robolectric.setupContentProvider(TDInitProvider.class, "com.galdenix.example.TDInitProvider");
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return GaldeNix.isSdkInitialized();
                }
            });
            System.out.println("SDK initialized: " + GaldeNix.isSdkInitialized());

            System.out.println("android: starts ExampleActivity");
            // setup() takes the activity through create, start and resume, so onCreate has already
            // asked both ad views to show.
            final ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Each view must report either showed or an error. A view that does neither
                    // makes await run its full ten seconds.
                    return done(activity, "banner") && done(activity, "icon");
                }
            });

            System.out.println("user: taps the interstitial button");
            activity.findViewById(R.id.example_interstitial).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    Dialog dialog = dialog(activity);
                    return dialog != null && dialog.isShowing();
                }
            });
            // await returns quietly on timeout, so the dialog state is read again and printed
            // rather than assumed.
            Dialog dialog = dialog(activity);
            System.out.println("interstitial dialog showing: " + (dialog != null && dialog.isShowing()));

            System.out.println("ad server stand-in received:");
            for (RecordedRequest request : server.received) {
                System.out.println("  " + request.getMethod() + " " + request.getPath());
            }
        } finally {
            server.stop();
        }
    }

    private static boolean done(ExampleActivity activity, String name) {
        // A showed entry is matched as a whole entry. An error entry is searched for in the joined
        // list text because it has a code and message after the name.
        return activity.events.contains(name + " showed") || activity.events.toString().contains(name + " error");
    }

    private static Dialog dialog(ExampleActivity activity) {
        // Looks up the interstitial by a tag equal to the fragment's class name. The result is
        // null until that fragment has been added.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(InterstitialDialogFragment.class.getName());
        return fragment == null ? null : fragment.getDialog();
    }

    /** Runs the main thread's queue until the condition holds, for at most ten seconds. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pump, so one that already holds costs no wait. The
        // 20 ms sleep gives work on other threads time to post to the looper.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
