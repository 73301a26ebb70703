package com.welnetra.base.task.loop;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.welnetra.base.collection.Params;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.task.metrics.TaskMetrics;

/**
 * message loop backed by an android Handler on a Looper
 */
public class HandlerMessageLoop extends MessageLoop {

    /**
     * Used as the log tag for errors thrown by message callbacks.
     */
    private static final String TAG = "f";

    private final Looper looper;

    private final Handler handler;

    private final Thread thread;

    private final Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Params data = ((Params) msg.obj);
            try {
                // The token is not carried through a Message, so callbacks on this loop always get
                // null.
                poster.getCallback().handleMessage(msg.what,
                        data,
                        null);
                return true;
            } catch (Throwable ex) {
                Logger.infoThrowable(TAG, "uncaught message callback exception", ex);
                poster.getCallback().handleError(msg.what, data, null, ex);
                reportError(TaskMetrics.messageErrorEvent, ex);
            }
            // Returning false lets the Handler fall back to its own handleMessage after an error.
            return false;
        }
    };


    /**
     * default constructor is "TYPE_UI" and use "main looper"
     */
    public HandlerMessageLoop() {
        this(LoopType.TYPE_UI, Looper.getMainLooper());
    }

    HandlerMessageLoop(LoopType type, Looper looper) {
        super(type);
        this.looper = looper;
        this.thread = looper.getThread();
        handler = new Handler(looper, callback);
    }

    @Override
    public void prepare() {
        // A null looper would already have failed in the constructor at getThread(), before this
        // check.
        if (looper == null) throw new IllegalArgumentException("null pump is not allowed");

        if (MessageLoop.current() == null) {
            // Unlike the queue loop, this does not record the thread, so isCurrentThread uses the
            // looper's thread.
            CURRENT.set(this);
            return;
        }
        throw new IllegalStateException("should only have one message loop per thread");
    }

    @Override
    public boolean isCurrentThread() {
        return this == MessageLoop.current() &&
                Thread.currentThread() == thread;
    }

    @Override
    public void loop() {
        //nop
    }

    @Override
    public void quit() {
        //nop
    }

    @Override
    void enqueue(LoopMessage message) {
        // A runnable goes as the Message's callback, which the Handler runs itself; otherwise what
        // and obj reach the Handler.
        Message result = message.callback != null ? Message.obtain(handler, message.callback)
                : Message.obtain(handler, message.what, message.obj);
        if (message.uptime > 0) {
            // LoopMessage uptime comes from SystemClock.uptimeMillis, which is the same clock
            // sendMessageAtTime expects.
            handler.sendMessageAtTime(result, message.uptime);
        } else {
            handler.sendMessage(result);
        }
    }

    @Override
    void removeByKey(String key) {
        //use token directly
    }

    @Override
    void removeMessages(int what, Object token) {
        // Handler matches obj, not the token, so this removes only messages whose obj is the
        // token.
        handler.removeMessages(what, token);
    }

    private void reportError(String event, Throwable throwable) {
        if (metricHandler == null) return;

        metricHandler.recordError(event, throwable);
    }
}
