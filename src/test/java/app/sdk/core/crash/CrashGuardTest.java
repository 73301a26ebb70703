package app.sdk.core.crash;

import static org.junit.Assert.assertEquals;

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

    @Test
    public void recordsWhatTheFilterLetsThroughAndAlwaysCallsThePreviousHandler() throws Exception {
        // The guard is one per process: drop one an earlier test's SDK start installed.
        Field installed = CrashGuard.class.getDeclaredField("sInstance");
        installed.setAccessible(true);
        installed.set(null, null);
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final List<Throwable> forwarded = new ArrayList<>();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> forwarded.add(e));
        try {
            CrashGuard.install(RuntimeEnvironment.getApplication(), "key", true)
                    .setExceptionFilter((t, e) -> e instanceof TimeoutException);
            Throwable kept = new IllegalStateException("kept");
            Throwable dropped = new TimeoutException("dropped");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), kept);
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), dropped);

            assertEquals(Arrays.asList(kept, dropped), forwarded);
            List<Throwable> recorded = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Bugsnag")) {
                recorded.add(item.throwable);
            }
            assertEquals(Collections.singletonList(kept), recorded);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
