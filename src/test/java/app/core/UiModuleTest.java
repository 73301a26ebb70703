/*
 * Robolectric tests for UiModule's listener dispatch and SerialExecutor's ordering. The first test
 * records each listener call with its name, the message id, the 1001 argument and whether it ran
 * on the main looper. The second checks that tasks run one after another in submission order and
 * that a throwing task does not stop the rest.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.collect.IntKeyMap;
import app.core.executor.SerialExecutor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiModuleTest {

    @Test
    public void messageReachesListenersOnMainLooperUntilOneTakesIt() {
        UiModule module = new UiModule();
        final List<String> calls = new CopyOnWriteArrayList<>();
        module.addListener(new Recorder("first", false, calls));
        MessageHandler taker = new Recorder("taker", true, calls);
        module.addListener(taker);
        // The taker's first call ends dispatch, so neither this second registration nor the
        // "after" listener is called, whether or not duplicates are kept.
        module.addListener(taker);
        module.addListener(new Recorder("after", false, calls));

        assertTrue(module.sendMessage(7, IntKeyMap.of(1001, "payload")));
        // Idling runs whatever sendMessage queued on the main looper before the calls are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[first:7:payload:main, taker:7:payload:main]", calls.toString());
    }

    @Test
    public void serialExecutorKeepsOrderPastAFailingTask() throws InterruptedException {
        final List<Integer> order = new CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        SerialExecutor executor = new SerialExecutor();
        executor.execute(() -> order.add(1));
        executor.execute(() -> {
            throw new IllegalStateException("boom");
        });
        executor.execute(() -> order.add(3));
        // Counted down by the task queued last, so the wait ends only after every earlier task has
        // run or thrown.
        executor.execute(done::countDown);

        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[1, 3]", order.toString());
    }

    private static final class Recorder implements MessageHandler {
        private final String name;
        private final boolean take;
        private final List<String> calls;

        Recorder(String name, boolean take, List<String> calls) {
            this.name = name;
            this.take = take;
            this.calls = calls;
        }

        @Override
        public boolean handleMessage(int id, IntKeyMap args, IntKeyMap result) {
            // The thread label lets the expected string prove that listeners run on the main
            // looper.
            String thread = Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
            calls.add(name + ":" + id + ":" + args.get(1001) + ":" + thread);
            return take;
        }
    }
}
