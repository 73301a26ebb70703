/*
 * Appends queued strings to a prefix-named work file in the background and, on roll, moves the
 * file to a stash directory, all driven by a state machine. load, write and roll each post a
 * LoopEvent; doLoop runs step handlers until one hands a Runnable to the serial executor, and that
 * Runnable posts the next state to resume. Subclasses choose the work file, decide when a write
 * rolls and act on a roll, while progress goes out as controller events 5001 loaded, 5002 rolled
 * and 5003 written. The writer listens on the controller only while a loop runs.
 */
package app.service;

import app.core.MessageHandler;
import app.core.executor.SerialExecutor;
import app.core.util.AppInfo;
import app.core.util.FileUtils;
import app.collect.IntKeyMap;
import app.log.ErrorUtils;
import app.log.TrackingLog;
import app.looper.LoopEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import okio.BufferedSink;
import okio.Okio;

/*
    Loop results: 0 go on, -1 nothing to do, 1 waiting for a background task, 2 rolled after write.
 */
@SuppressWarnings("WeakerAccess")
public abstract class RollingFileWriter
                extends ServiceHolder
                implements MessageHandler {

    public static final SerialExecutor SERIAL_EXECUTOR = SerialExecutor.BACKGROUND_SERIAL_EXECUTOR;

    public final String mFileNamePrefix;
    public final String mWorkPath;
    public final String mStashPath;
    /**
     * The file and its sink are set on the executor and cleared together by handleLoadPrepare or
     * onDataRolled; null means no open work file.
     */
    public File mWorkFile;
    public BufferedSink mWorkSink;

    public boolean mLoaded;
    /**
     * A roll request that write can set but never clear; only handleRollComplete resets it, and
     * volatile keeps a set visible across threads.
     */
    public volatile boolean mForceRoll;

    public final int STATE_NONE = 0;
    public final int STATE_LOAD_PREPARE = 1;
    public final int STATE_DO_LOAD = 2;
    public final int STATE_LOAD_COMPLETE = 3;
    public final int STATE_WRITE_PREPARE = 4;
    public final int STATE_DO_WRITE = 5;
    public final int STATE_ROLL_AFTER_WRITE = 6;
    public final int STATE_WRITE_COMPLETE = 7;
    public final int STATE_ROLL_PREPARE = 8;
    public final int STATE_DO_ROLL = 9;
    public final int STATE_ROLL_COMPLETE = 10;
    public final int STATE_COMPLETE = 11;

    /**
     * The state doLoop runs next; STATE_NONE ends the loop.
     */
    public int mNextState;
    /**
     * A concurrent queue, so callers can add while the executor drains it in mDoWriteRunnable.
     */
    public final ConcurrentLinkedQueue<String> mPendingWriteData = new ConcurrentLinkedQueue<>();

    public final Runnable mDoLoadRunnable = new Runnable() {
        @Override
        public void run() {
            /*ensure dirs works*/
            FileUtils.ensureDirectory(mWorkPath);
            FileUtils.ensureDirectory(mStashPath);
            /*take work file*/
            File[] files = new File(mWorkPath).listFiles(new PrefixFilter(mFileNamePrefix));
            // listFiles gives null if mWorkPath is not a readable directory, so the subclass may
            // get null; the file it returns is opened for append, and a null file yields a null
            // sink.
            mWorkFile = onWorkFilesLoaded(files);
            /*take sink*/
            mWorkSink = createSink(mWorkFile);
            /*post next*/
            postLooperEvent(new LoopEvent(RollingFileWriter.this, STATE_LOAD_COMPLETE, 0));
        }
    };

    public final Runnable mDoWriteRunnable = new Runnable() {
        @Override
        public void run() {
            boolean roll = false;
            do {
                if (mWorkSink == null) {
                    ErrorUtils.check(mWorkFile == null);
                    // With prefix "ev" and pid 42 the name is ev-42- followed by the current time
                    // in milliseconds.
                    mWorkFile = new File(mWorkPath, mFileNamePrefix + "-" + AppInfo.pid() + "-" + System.currentTimeMillis());
                    mWorkSink = createSink(mWorkFile);
                }

                // If the sink cannot be opened, the data stays queued for the next write, no roll is
                // decided and the loop completes.
                boolean wrote = mWorkSink != null;
                if (wrote) {
                    // A string whose write throws has already been polled and is not retried.
                    while (!mPendingWriteData.isEmpty()) {
                        try {
                            mWorkSink.writeUtf8(mPendingWriteData.poll());
                        } catch (Exception ignored) {
                        }
                    }
                    try {
                        mWorkSink.flush();
                    } catch (Exception ignored) {
                    }
                    // The size passed on counts bytes on disk plus bytes still in the sink's
                    // buffer.
                    roll =  onWorkFileWrote(mWorkFile.length() + mWorkSink.buffer().size());
                }
            } while (false);

            // A roll outranks the other outcomes; with no sink the loop goes straight to
            // STATE_COMPLETE and keeps the queue, while STATE_WRITE_COMPLETE chooses between
            // writing more, rolling and finishing.
            postLooperEvent(new LoopEvent(RollingFileWriter.this, roll ? STATE_ROLL_AFTER_WRITE
                    : mWorkSink == null ? STATE_COMPLETE : STATE_WRITE_COMPLETE, 0));
        }
    };
    public final Runnable mDoRollRunnable = new Runnable() {
        @Override
        public void run() {
            // The subclass hook runs before stash closes the sink and moves the file, so the work
            // file is still in place.
            onWorkFileRoll();
            stash();

            postLooperEvent(new LoopEvent(RollingFileWriter.this, STATE_ROLL_COMPLETE, 0));
        }
    };

    public RollingFileWriter(String name, String workPath, String stashPath) {
        mFileNamePrefix = name;
        mWorkPath = workPath;
        mStashPath = stashPath;
    }

    /* ---------------------------------------work file life ------------------------------------------*/
    public abstract File onWorkFilesLoaded(File[] workFiles);

    /**
     * Gets the work file size after a write; returning true makes the next write start a new file.
     */
    public abstract boolean onWorkFileWrote(long sinkSize);

    public abstract void onWorkFileRoll();
    /* ---------------------------------------loaded------------------------------------------*/

    public static final String TAG = RollingFileWriter.class.getSimpleName();
    public static final HashSet<String> sFileNamePrefixSet = new HashSet<>();

    public boolean loaded() {
        return mLoaded;
    }

    /* ---------------------------------------load------------------------------------------*/

    public void load() {
        // Registering before posting lets an async event returning as code 5004 reach
        // handleMessage.
        serviceController().addListener(this);
        postLooperEvent(new LoopEvent(RollingFileWriter.this, STATE_LOAD_PREPARE, 0));
    }

    private int handleLoadPrepare() {
        mWorkFile = null;
        mWorkSink = null;
        mNextState = STATE_DO_LOAD;
        return 0;
    }

    private int handleDoLoad() {
        SERIAL_EXECUTOR.execute(mDoLoadRunnable);
        // Result 1 stops doLoop; mDoLoadRunnable resumes it with STATE_LOAD_COMPLETE.
        return 1;
    }

    private int handleLoadComplete(int result) {
        mLoaded = true;
        postDataEvent(5001);
        // If the subclass chose no file, the load still completes and the first write creates one.
        mNextState = STATE_COMPLETE;
        /*keep result*/
        return result;
    }

    /* ---------------------------------------write------------------------------------------*/

    public boolean write(String data) {
        return write(data, false);
    }
    public boolean write(String data, boolean roll) {
        // Writes before load completes return false and are not queued.
        if (!mLoaded) {
            return false;
        }
        mPendingWriteData.add(data);
        // Once set, a roll request survives later write(data, false) calls until the roll
        // finishes.
        if (!mForceRoll) {
            mForceRoll = roll;
        }
        serviceController().addListener(this);
        postLooperEvent(new LoopEvent(RollingFileWriter.this, STATE_WRITE_PREPARE, 0));
        return true;
    }

    private int handleWritePrepare() {
        boolean hasData = !mPendingWriteData.isEmpty();
        mNextState = hasData ? STATE_DO_WRITE : STATE_WRITE_COMPLETE;
        // An empty queue, possible when an earlier round already drained it, ends with -1 through
        // STATE_WRITE_COMPLETE.
        return hasData ? 0 : -1;
    }

    private int handleDoWrite() {
        SERIAL_EXECUTOR.execute(mDoWriteRunnable);
        return 1;
    }

    private int handleRollAfterWrite() {
        onDataRolled();
        mNextState = STATE_WRITE_COMPLETE;
        // Result 2 tells handleWriteComplete the data rolled, so it skips event 5003 because 5002
        // was already posted.
        return 2;
    }


    private int handleWriteComplete(int result) {
        // Trace for write("a") with no roll: WRITE_PREPARE returns 0, DO_WRITE returns 1 and the
        // loop stops; the executor posts WRITE_COMPLETE with 0, the queue is empty and no roll is
        // forced, so 5003 is posted and STATE_COMPLETE unregisters.
        if (result == 0 || result == 2)  {
            if (!mPendingWriteData.isEmpty()) {
                // Data queued while the last batch was written starts another round before any
                // roll.
                mNextState = STATE_WRITE_PREPARE;
            } else if (mForceRoll) {
                // Reset to 0 because STATE_ROLL_PREPARE requires result 0.
                result = 0;
                mNextState = STATE_ROLL_PREPARE;
            } else {
                if (result == 0) {
                    postDataEvent(5003);
                }
                mNextState = STATE_COMPLETE;
            }
        } else {
            mNextState = STATE_COMPLETE;
            // Any other result, here -1 from an empty queue, finishes and discards anything queued
            // since.
            mPendingWriteData.clear();
        }
        /*keep result*/
        return result;
    }
    private void onDataRolled() {
        // Only forgets the file and sink without closing them, so the next write starts a new
        // file.
        mWorkFile = null;
        mWorkSink = null;
        postDataEvent(5002);
    }
    /* ---------------------------------------roll------------------------------------------*/
    public void roll() {
        mForceRoll = true;
        serviceController().addListener(this);
        postLooperEvent(new LoopEvent(RollingFileWriter.this, STATE_ROLL_PREPARE, 0));
    }

    private int handleRollPrepare() {
        mForceRoll = true;
        // Without a work file there is nothing to roll, and ROLL_COMPLETE gets -1, which skips
        // onDataRolled and event 5002.
        boolean hasData = mWorkFile != null;
        mNextState = hasData ? STATE_DO_ROLL : STATE_ROLL_COMPLETE;
        return hasData ? 0 : -1;
    }

    private int handleDoRoll() {
        SERIAL_EXECUTOR.execute(mDoRollRunnable);
        return 1;
    }

    private int handleRollComplete(int result) {
        // Clearing here also ends roll requests that write made while this roll ran.
        mForceRoll = false;
        if (result == 0) {
            onDataRolled();
        }
        if (!mPendingWriteData.isEmpty()) {
            mNextState = STATE_WRITE_PREPARE;
        } else {
            mNextState = STATE_COMPLETE;
        }

        /*keep result*/
        return result;
    }

    /* ---------------------------------------loop------------------------------------------*/

    private int handleComplete(int result) {
        // Leaving the controller stops event delivery until the next load, write or roll registers
        // again.
        serviceController().removeListener(this);
        return result;
    }
    private void prepareLoop(int nextState, int result) {
        mNextState = nextState;
        doLoop(result);
    }

    private int doLoop(int result) {
        // Handlers run one after another until one returns 1, meaning work went to the executor,
        // or none sets a next state.
        do {
            int state = mNextState;
            mNextState = STATE_NONE;
            switch (state) {
                case STATE_LOAD_PREPARE:
                    ErrorUtils.check(result == 0);
                    result = handleLoadPrepare();
                    break;
                case STATE_DO_LOAD:
                    ErrorUtils.check(result == 0);
                    result = handleDoLoad();
                    break;
                case STATE_LOAD_COMPLETE:
                    result = handleLoadComplete(result);
                    break;
                case STATE_WRITE_PREPARE:
                    ErrorUtils.check(result == 0);
                    result = handleWritePrepare();
                    break;
                case STATE_DO_WRITE:
                    ErrorUtils.check(result == 0);
                    result = handleDoWrite();
                    break;
                case STATE_ROLL_AFTER_WRITE:
                    ErrorUtils.check(result == 0);
                    result = handleRollAfterWrite();
                    break;
                case STATE_WRITE_COMPLETE:
                    result = handleWriteComplete(result);
                    break;
                case STATE_ROLL_PREPARE:
                    ErrorUtils.check(result == 0);
                    result = handleRollPrepare();
                    break;
                case STATE_DO_ROLL:
                    ErrorUtils.check(result == 0);
                    result = handleDoRoll();
                    break;
                case STATE_ROLL_COMPLETE:
                    result = handleRollComplete(result);
                    break;
                case STATE_COMPLETE:
                    result = handleComplete(result);
                    break;
                default:
                    ErrorUtils.check(false);
                    break;
            }
        } while (result != 1 && mNextState != STATE_NONE);

        return result;
    }

    /* async events go through the service controller (code 5004, event under key 1001) */
    private void postLooperEvent(LoopEvent event) {
        // Synchronous events resume the loop at once; async ones are dropped when no controller is
        // bound.
        if (!event.isAsync()) {
            prepareLoop(event.getNextState(), event.getReturnValue());
        } else if(mServiceController != null) {
            mServiceController.filter(5004, IntKeyMap.of(1001, event));
        }
    }

    @Override
    public boolean handleMessage( int code,  IntKeyMap params,  IntKeyMap results) {
        switch (code) {
            case 5004: {
                LoopEvent event = params.get(1001);
                // Only an event whose equalsValue check accepts this writer resumes its loop;
                // other codes and events return false.
                if (event != null && event.equalsValue(this)) {
                    prepareLoop(event.getNextState(), event.getReturnValue());
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /* ---------------------------------------------------------------------*/

    public void stash(File file) {
        // The file keeps its name in the stash directory; a failed rename, for example across file
        // systems, is only logged.
        ErrorUtils.check(!AppInfo.isMainThread());
        File stashed = new File(mStashPath, file.getName());
        if (!file.renameTo(stashed)) {
            TrackingLog.error(TAG, "Cannot move file[%s] to stash[%s]", file.getName() ,mStashPath);
        }
    }
    /**
     * Leaves mWorkFile and mWorkSink set; handleRollComplete clears them afterwards through
     * onDataRolled.
     */
    public void stash() {
        ErrorUtils.check(!AppInfo.isMainThread());
        if (mWorkSink != null) {
            com.welnetra.base.util.FileUtils.closeQuietly( mWorkSink);
        }
        if (mWorkFile != null) {
            stash(mWorkFile);
        }
    }
    public void drop(File file) {
        ErrorUtils.check(!AppInfo.isMainThread());
        if (!file.delete()) {
            TrackingLog.error(TAG, "Cannot delete file[%s]", file.getName());
        }
    }
    public void drop() {
        ErrorUtils.check(!AppInfo.isMainThread());
        if (mWorkSink != null) {
            com.welnetra.base.util.FileUtils.closeQuietly( mWorkSink);
        }
        ErrorUtils.check(mWorkFile != null);
        if (mWorkFile != null) {
            drop(mWorkFile);
        }
    }

    /*stashedFiles*/
    public List<File> listStashedFiles() {
        ErrorUtils.checkWithMessage(!AppInfo.isMainThread(), "should not invoke on ui thread");
        File[] files = new File(mStashPath).listFiles(new PrefixFilter(mFileNamePrefix));
        // Returns null when the stash directory is missing or unreadable, otherwise a fixed-size
        // list backed by the array.
        return (files == null) ? null : Arrays.asList(files);
    }
    public File workFile() {
        return mWorkFile;
    }

    private static class PrefixFilter implements FilenameFilter {

        public final String mPrefix;
        public PrefixFilter(String prefix) {
            mPrefix = prefix;
        }
        @Override
        public boolean accept(File dir, String filename) {
            return filename.startsWith(mPrefix);
        }
    }


    private void postDataEvent(int msgCode) {
        if(mServiceController != null) {
            // The event carries this writer under key 2001 and is skipped when no controller is
            // bound.
            mServiceController.filter(msgCode, IntKeyMap.of(2001, this));
        }
    }

    public static BufferedSink createSink(File file) {
        if (file == null) {
            return null;
        }
        BufferedSink sink = null;
        try {
            // Append mode keeps the earlier contents of a file chosen at load; a file that cannot
            // be opened yields null instead of an exception.
            sink = Okio.buffer(Okio.sink(new FileOutputStream(file, true)));
        } catch (FileNotFoundException e) {
            sink = null;
        }
        return sink;
    }

}
