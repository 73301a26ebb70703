/*
 * Posts tasks to the main thread through a static Handler once open has set the state to 1; the
 * state starts at 3, meaning no handler exists yet. Each task travels as a Message whose callback
 * is the task, with a flag in what and a payload in obj. FrameQueue is an optional per-frame task
 * list driven by Choreographer.
 */
package app.core2;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

import java.util.ArrayList;

import app.log.ErrorUtils;

public class MainDispatcher {
    public static int state = 3;
    public static Handler sHandler;
    public static void post(Runnable r) {
        dispatch(false, null, r);
    }

    public static void dispatch(boolean imprint, Object object, Runnable task) {
        // Before open, nothing is sent and the call only reports through ErrorUtils.check.
        if (state == 1) {
            sHandler.sendMessage(createMessage(imprint, object, task));
        } else {
            ErrorUtils.check(false);
        }
    }

    public static Message createMessage(boolean imprint, Object object, Runnable task) {
        // With the task as callback, the Handler runs the task itself instead of handleMessage.
        Message message = Message.obtain(sHandler, task);
        message.what = imprint ? 1 : 0;
        message.obj = object;
        return message;
    }

    public static void open() {
        switch (state) {
            case 1: {
                break;
            }
            case 2: {
                // State 2 keeps the existing handler and only cancels the pending task.
                sHandler.removeCallbacks(pendingTask);
                pendingTask = null;
                break;
            }
            case 3: {
                sHandler = new Handler(Looper.getMainLooper());
                /* the frame queue is optional; it needs Choreographer (API 16) */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    // Choreographer.getInstance throws on a thread without a Looper, which leaves
                    // frameCallback null.
                    try {
                        frameCallback = new FrameQueue();
                    } catch (Throwable ignored) {
                        frameCallback = null;
                    }
                }
                break;
            }
        }
        state = 1;
    }
    public static Runnable pendingTask;
    public static FrameQueue frameCallback ;


    @TargetApi( Build.VERSION_CODES.JELLY_BEAN )
    static class FrameQueue
                    implements Choreographer.FrameCallback {
        public final Choreographer choreographer;
        public ArrayList<Object> front;
        public ArrayList<Object> back;
        public FrameQueue() {
            choreographer = Choreographer.getInstance();
            front = new ArrayList<>();
            back = new ArrayList<>();
        }

        @Override
        @SuppressWarnings(
                        { "unchecked"
                        } )
        public void doFrame(long frameTimeNanos) {
            // Swapping first sends tasks added during this frame to the other list, so they run on
            // a later frame; the drained list is then cleared for reuse.
            ArrayList<Object> tmp = front;
            front = back;
            back = tmp;
            /* runnables sit at the odd indices */
            int mark = 1;
            int size = tmp.size();
            while (mark < size) {
                ((Runnable) tmp.get(mark)).run();
                mark += 2;
            }
            tmp.clear();
        }




    }

}
