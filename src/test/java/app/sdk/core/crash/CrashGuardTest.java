/*
 * Checks the default uncaught-exception handler that CrashReporter.init installs. It passes every
 * throwable on to the handler that was the default before it, and it logs under a fixed tag only
 * throwables from the SDK's classes, leaving out the watchdog timeout. Each throwable gets a
 * one-frame stack trace that names a chosen class, so the guard's choice rests on that class and,
 * in the watchdog case, on the thread name.
 */
package app.sdk.core.crash;

import static org.junit.Assert.assertEquals;

import app.control.CrashReporter;

import com.welnetra.base.component.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashGuardTest {

    /**
     * Replaces the whole trace with one frame, so the top frame's class is exactly className.
     */
    private static Throwable thrownIn(Throwable t, String className) {
        t.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 1)});
        return t;
    }

    @Test
    public void recordsOnlySdkCrashesAndAlwaysCallsThePreviousHandler() throws Exception {
        // The guard is one per process: drop one an earlier test's SDK start installed.
        Field installed = CrashGuard.class.getDeclaredField("sInstance");
        installed.setAccessible(true);
        installed.set(null, null);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> forwarded = new ArrayList<>();
        // Set before CrashReporter.init so the guard finds this recorder as the previous handler
        // to forward to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
        try {
            AppContext.init(RuntimeEnvironment.getApplication());
            new CrashReporter("ch1").init(RuntimeEnvironment.getApplication());
            Throwable kept = thrownIn(new IllegalStateException("kept"), "com.galdenix.android.GaldeNix");
            Throwable host = thrownIn(new IllegalStateException("host"), "com.example.HostActivity");
            Throwable watchdog = thrownIn(new TimeoutException("finalize"), "com.galdenix.android.GaldeNix");
            // The guard is now the default handler; it is called directly, so no thread actually
            // dies.
            Thread.UncaughtExceptionHandler guard = Thread.getDefaultUncaughtExceptionHandler();
            guard.uncaughtException(Thread.currentThread(), kept);
            guard.uncaughtException(Thread.currentThread(), host);
            // A TimeoutException from the SDK's class on the finalizer watchdog thread is
            // forwarded but not logged.
            guard.uncaughtException(new Thread("FinalizerWatchdogDaemon"), watchdog);

            assertEquals(Arrays.asList(kept, host, watchdog), forwarded);
            List<Throwable> recorded = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bugsnag")) {
                recorded.add(item.throwable);
            }
            // Only the SDK throwable was logged; the host app's one and the watchdog one were not.
            assertEquals(Collections.singletonList(kept), recorded);
        } finally {
            // Restores the process-wide handler so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
