package com.welnetra.base.component;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Choreographer;

import com.welnetra.base.debug.DebugAssert;

import java.util.ArrayList;

public class MainPoster {
    static final int MODE_DISABLED = 1;
    static final int MODE_ASYNC = 2;
    static final int MODE_FRAME = 3;

    /**
     * The mode goes from FRAME or ASYNC to DISABLED, and setup() leaves it DISABLED on every call.
     */
    static int mode = MODE_FRAME;

    static Handler handler;

    static Runnable pendingTask;

    public static void setup() {
        if (mode != MODE_DISABLED) {
            if (mode == MODE_ASYNC) {
                // Assumes handler was already set while in ASYNC mode.
                handler.removeCallbacks(pendingTask);
                pendingTask = null;
            } else if (mode == MODE_FRAME) {
                // The handler is created only on the FRAME path. The ASYNC path keeps whatever
                // handler exists.
                handler = new Handler(Looper.getMainLooper());

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    try {
                        // The instance is discarded, and any failure building it leaves posting on
                        // the plain handler.
                        new FrameDispatcher();
                    } catch (Throwable ex) {
                        /* failure is ignored */
                    }
                }
            }
        }

        mode = MODE_DISABLED;
    }

    public static void post(Runnable task) {
        postMessage(false, null, task);
    }

    public static void postMessage(boolean render, Object token, Runnable task) {
        // messages are only sent once setup() has run
        if (mode == MODE_DISABLED) {
            handler.sendMessage(obtainMessage(render, token, task));
        } else {
            DebugAssert.check(false);
        }
    }

    private static Message obtainMessage(boolean render, Object token, Runnable task) {
        Message message = Message.obtain(handler, task);
        // what is 1 when render is set and 0 otherwise. The token goes in obj.
        message.what = render ? 1 : 0;
        message.obj = token;

        return message;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    static class FrameDispatcher implements Choreographer.FrameCallback {

        private ArrayList<Object> current;
        private ArrayList<Object> next;

        private FrameDispatcher() {
            Choreographer.getInstance();
            current = new ArrayList<Object>();
            next = new ArrayList<Object>();
        }


        public void doFrame(long frameTimeNanos) {
            ArrayList<Object> thisFrame = current;
            this.current = next;
            this.next = thisFrame;

            // The list holds pairs, and only odd indexes are run as Runnables. Swapping the lists
            // first means tasks queued while running go to the next frame.
            for (int i = 1, size = thisFrame.size(); i < size; i += 2) {
                ((Runnable) thisFrame.get(i)).run();
            }
            thisFrame.clear();
        }
    }
}
