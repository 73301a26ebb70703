/*
 * Drives uploads of stashed log files through a state machine: schedule builds the delegate
 * subscribed for a store name by reflection and queues it, and each task then passes CHECK_TASK,
 * COLLECT, UPLOAD, TASK_DONE and COMPLETE. doLoop runs steps inline until one hands work to the
 * background serial executor or to an OkHttp call, which later resumes the loop by posting a
 * LoopEvent, either inline or as message 3001 into handleMessage. Being a UiModule listener marks
 * the loop as running, and schedule and handleComplete change that under the pendingTasks lock.
 * currentTask, pendingFiles and uploadedFiles are shared with those background threads.
 */
package app.stats;

import app.collect.IntKeyMap;
import app.core.MessageHandler;
import app.core.UiModule;
import app.core.executor.SerialExecutor;
import app.core.util.NetworkUtils;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.component.AppContext;
import app.log.ErrorUtils;
import app.log.TrackingLog;
import app.looper.LoopEvent;
import app.upload.cache.FileStore;
import app.upload.model.UploadTask;
import app.upload.payload.UploadDelegate;

import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.welnetra.base.NetUtils.RequestInterceptor;

public class LogUploader implements MessageHandler {
  public static final String TAG = "l";

  /**
   * Estimated byte budget per request body, checked after each file is added, so a batch can
   * overshoot by up to one file. Key 3005 replaces it.
   */
  public long uploadSizeLimit;

  /**
   * Cleartext is allowed alongside modern TLS, so a plain http host from key 3008 can be reached.
   */
  public final OkHttpClient httpClient;

  public final Queue<File> pendingFiles = new ArrayDeque<>();
  /**
   * Files in the current request body; the callback deletes them only when the delegate accepts
   * the response.
   */
  public List<File> uploadedFiles;

  /**
   * Also the lock that pairs the enqueue-and-listener check in schedule with the listener removal
   * in handleComplete.
   */
  public final Queue<UploadDelegate> pendingTasks;
  public volatile UploadDelegate currentTask;
  public final UiModule mServiceController;

  public final Map<String, Class<? extends UploadDelegate>> taskClasses;
  public String mAppId;
  public String mToken;
  public String mHost;
  /**
   * This map object is handed to each delegate constructor and edited in place by replaceHeaders.
   */
  public final Map<String, String> mHeader;

  public int mNextState;

  public LogUploader(UiModule serviceController, String appId, String token) {
    uploadSizeLimit = 524288L;
    mServiceController = serviceController;
    httpClient = new OkHttpClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(10, TimeUnit.SECONDS)
        .addInterceptor(new RequestInterceptor())
        .connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
        .build();
    pendingTasks = new ConcurrentLinkedQueue<>();
    taskClasses = new HashMap<>();
    mHeader = new HashMap<>();
    mAppId = appId;
    mToken = token;

    // 先添加权限验证的header
    addAuthHeaders();
    mHost = "https://stats.example";
  }

  /**
   * 上传的配置信息，如果有服务器相关的配置信息，则需要重新赋值，在 onConfigRefresh(IntKeyMap config) 方法中
   *
   * @param config 上传配置
   */
  public void onConfigRefresh(IntKeyMap config) {
    if (config == null) {
      return;
    }
    // A config without 3005 or 3008 keeps the current limit and host.
    uploadSizeLimit = config.get(3005, uploadSizeLimit);
    // A missing 3006 becomes an empty map, which still resets the headers to just appId and
    // secret.
    replaceHeaders(config.get(3006, Collections.emptyMap())); // 设置服务器当中的认证头信息
    mHost = config.get(3008, mHost); // 设置服务器地址
  }

  public void subscribe(String name, Class<? extends UploadDelegate> taskClass) {
    if (!EmptyUtils.isEmpty(name)) {
      taskClasses.put(name, taskClass); // 添加日志上传
    }
    TrackingLog.verbose(TAG, "subscribe:" + name); // 添加订阅记录,标明设置对象名称
  }

  public void schedule(String name, FileStore data) {
    if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
      TrackingLog.error(TAG, "Network is not available, discard this schedule[%s]", name);
      return;
    }
    if (!taskClasses.containsKey(name)) { // 判断任务哈希表当中是否包含上传任务,无则返回，有则下一步
      return;
    }
    TrackingLog.verbose(TAG, "schedule:" + name); // 任务创建日志
    UploadDelegate delegate = null;
    try { // 需要用到反射来创建实例化对象
      // The class needs a (String, String, Map, FileStore) constructor; a missing or throwing one
      // is reported and the schedule is dropped.
      Constructor<? extends UploadDelegate> constructor = taskClasses.get(name) // 获取到一个类( Class 对象 )
          .getDeclaredConstructor(String.class, String.class, Map.class, FileStore.class); // 获取构造函数
      constructor.setAccessible(true); // 设置此 Constructor 对象在使用时屏蔽 Java 语言的访问检查
      delegate = constructor.newInstance(name, mHost, mHeader, data); // 用构造方法创建一个新的对象实例
    } catch (Throwable e) { // 捕获异常错误
      ErrorUtils.reportError(e); // 记录异常错误信息
    }

    if (delegate == null) { // 实例创建失败则返回
      return;
    }

    // A registered listener means the loop is already running and will pick the new task from the
    // queue; the lock keeps a finishing loop from dropping the listener in between.
    synchronized (pendingTasks) {
      pendingTasks.offer(delegate); // 添加新的任务
      if (mServiceController.hasListener(LogUploader.this)) {
        return;
      }
      mServiceController.addListener(LogUploader.this); // 此时开始同步进行监听上传服务的状态
    }
    postLooperEvent(new LoopEvent(this, LoopStates.CHECK_TASK, 0));
  }

  @Override
  public boolean handleMessage(int id, IntKeyMap output, IntKeyMap input) {
    // Accepts only message 3001 carrying, under key 1001, a LoopEvent that equalsValue this
    // uploader; anything else returns false.
    if (id != 3001) {
      return false;
    }

    LoopEvent loopEvent = output.get(1001, null);
    if (loopEvent == null) {
      return false;
    }
    if (!loopEvent.equalsValue(LogUploader.this)) {
      return false;
    }
    prepareLoop(loopEvent.getNextState(), loopEvent.getReturnValue());
    return true;
  }

  /**
   * Clearing and then re-adding the auth pair keeps appId and secret present; because putAll runs
   * last, a new header with either key overrides it.
   */
  public final void replaceHeaders(Map<String, String> newHeaders) {
    mHeader.clear();
    addAuthHeaders();
    if (newHeaders == null) {
      return;
    }

    mHeader.putAll(newHeaders);
  }

  public final void addAuthHeaders() {
    mHeader.put("appId", mAppId);
    mHeader.put("secret", mToken);
  }

  /**
   * Runs steps back to back on the calling thread. A step returns 1 when it has handed work to
   * another thread, which stops the loop until that work posts a LoopEvent. Example: CHECK_TASK
   * returns 0 and sets COLLECT, then COLLECT submits its runnable and returns 1, so one call runs
   * two steps.
   */
  public final int doLoop(int previousReturnValue) {
    int returnValue = previousReturnValue;

    do {
      int nextState = mNextState;
      mNextState = LoopStates.NO_STATE;
      switch (nextState) {
        case LoopStates.CHECK_TASK:
          // CHECK_TASK, COLLECT and UPLOAD expect 0 coming in; TASK_DONE and COMPLETE act on the
          // incoming value, such as the -1 sent after a missing URL or body.
          ErrorUtils.check(returnValue == 0);
          returnValue = pollNextTask();
          break;
        case LoopStates.COLLECT:
          ErrorUtils.check(returnValue == 0);
          returnValue = collectStashed();
          break;
        case LoopStates.UPLOAD:
          ErrorUtils.check(returnValue == 0);
          returnValue = startUpload();
          break;
        case LoopStates.TASK_DONE:
          returnValue = onTaskDone(returnValue);
          break;
        case LoopStates.COMPLETE:
          returnValue = handleComplete(returnValue);
          break;
        default:
          ErrorUtils.check(false);
          break;
      }
    } while (returnValue != 1 && mNextState != LoopStates.NO_STATE);

    return returnValue;
  }

  /**
   * Start executing the next pending task if it exists
   *
   * Self-looper is driven by self-messages.
   */
  public final int pollNextTask() {
    currentTask = pendingTasks.poll();
    mNextState = LoopStates.COLLECT;
    return 0;
  }

  /** Collects the stashed files on a background thread */
  public final int collectStashed() {
    // Cleared before the background listing so files from an earlier task are not sent with this
    // one.
    pendingFiles.clear();
    SerialExecutor.BACKGROUND_SERIAL_EXECUTOR.execute(collectStashedRunnable);
    return 1;
  }

  /** Uploads the collected files on a background thread */
  public final int startUpload() {
    SerialExecutor.BACKGROUND_SERIAL_EXECUTOR.execute(uploadRunnable);
    return 1;
  }

  /**
   * Reports the finished task and picks the next state
   */
  public final int onTaskDone(int returnVal) {
    int nextState;
    // On 0, posts a 3002 event for the finished delegate and goes to CHECK_TASK if more tasks
    // wait, else to COMPLETE; any other value goes to COMPLETE without the event. currentTask is
    // cleared either way.
    if (returnVal == 0) {
      // Report whole work done.
      postTaskEvent(new UploadTask(3002, currentTask.getName(), currentTask));

      if (!pendingTasks.isEmpty()) {
        nextState = LoopStates.CHECK_TASK;
      } else {
        nextState = LoopStates.COMPLETE;
      }
    } else {
      nextState = LoopStates.COMPLETE;
    }

    currentTask = null;
    mNextState = nextState;
    return returnVal;
  }

  public final int handleComplete(int returnVal) {
    // Dropping the listener marks the loop idle, so the next schedule call starts it again; a task
    // queued since the last check is taken first.
    synchronized (pendingTasks) {
      // After a nonzero value the loop stops even with tasks queued; they wait until a later
      // schedule call starts it again.
      if (returnVal == 0 && !pendingTasks.isEmpty()) {
        mNextState = LoopStates.CHECK_TASK;
        return returnVal;
      }
      mServiceController.removeListener(LogUploader.this);
    }
    return returnVal;
  }

  public final void prepareLoop(int nextState, int returnVal) {
    mNextState = nextState;
    doLoop(returnVal);
  }

  public final void postTaskEvent(UploadTask data) {
    mServiceController.sendMessage(data.getId(), IntKeyMap.of(1001, data));
  }

  public final void postLooperEvent(LoopEvent data) {
    // A non-async event resumes the loop on the posting thread, which may be the executor or an
    // OkHttp thread; an async one goes out as message 3001 and comes back through handleMessage.
    if (!data.isAsync()) {
      prepareLoop(data.getNextState(), data.getReturnValue());
      return;
    }
    mServiceController.sendMessage(3001, IntKeyMap.of(1001, data));
  }

  public final Runnable collectStashedRunnable = new Runnable() {
    @Override
    public void run() {
      // Runs on the executor; a null or empty listing goes straight to TASK_DONE.
      List<File> files = currentTask.getPendingData().listStashedFiles();
      boolean hasFiles = files != null && !files.isEmpty();
      if (hasFiles) {
        pendingFiles.addAll(files);
      }
      postLooperEvent(new LoopEvent(LogUploader.this, hasFiles ? LoopStates.UPLOAD : LoopStates.TASK_DONE, 0));
    }
  };

  /** Is executing on a background thread */
  public final Runnable uploadRunnable = new Runnable() {
    @Override
    public void run() {
      // Builds one request per run. When the size limit cuts a batch short, the callback posts
      // UPLOAD and this runs again on the remaining files, calling onStart again.
      currentTask.getDataProcessor().onStart();

      uploadedFiles = new ArrayList<>();

      // Build body
      long totalSize = 0;
      // Try to estimate initial capacity
      List<String> entities = new ArrayList<>(pendingFiles.size());
      while (!pendingFiles.isEmpty()) {
        File file = pendingFiles.poll();
        if (!file.exists() || !file.canRead()) {
          continue;
        }

        List<String> entity = currentTask.getDataProcessor().processFile(file);

        if (EmptyUtils.isEmpty(entity)) {
          continue;
        }

        entities.addAll(entity);
        uploadedFiles.add(file);

        // Adds this file's lines to the running total.
        for (String line : entity) {
          // Example: a file of 1,000 lines of 300 characters adds 600,000, above the default
          // 524,288, so the batch ends after that file even though it alone exceeds the limit.
          totalSize += line.length() * 2; // java use utf-16;
        }
        // Avoid a long body: stop collecting once totalSize exceeds the limit
        if (totalSize > uploadSizeLimit) {
          break;
        }
      }

      if (uploadedFiles.isEmpty()) {
        // Return successfully as there is no data has been found
        postLooperEvent(new LoopEvent(LogUploader.this, LoopStates.TASK_DONE, 0));
        return;
      }

      String finalUrl = currentTask.getRequestUrl();
      if (TextUtils.isEmpty(finalUrl)) {
        // A missing URL ends the loop with -1 through COMPLETE and skips TASK_DONE, so no 3002
        // event is sent and queued tasks wait for the next schedule.
        postLooperEvent(new LoopEvent(LogUploader.this, LoopStates.COMPLETE, -1));
        return;
      }

      TrackingLog.debug(TAG, "Final logging url[%s]", finalUrl);

      RequestBody requestBody = currentTask.getDataProcessor().buildRequestBody(entities);

      // Return failed as the post data is not valid
      if (requestBody == null) {
        postLooperEvent(new LoopEvent(LogUploader.this, LoopStates.COMPLETE, -1));
        return;
      }

      Request request = new Request.Builder().url(finalUrl).post(requestBody).build();
      httpClient.newCall(request).enqueue(uploadCallback);
    }
  };

  public final Callback uploadCallback = new Callback() {
    @Override
    public void onFailure(Call call, IOException e) {
      // A network failure reaches the delegate as a null response.
      handleResponse(null);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
      handleResponse(response);
    }

    private void handleResponse(Response response) {
      TrackingLog.verbose(TAG, "Response[%d][%s]", response != null ? response.code() : -1, response != null ? response.message() : "null resp");

      // Let the delegate decide whether the files have been uploaded
      if (currentTask.handleUploadResponse(response)) {
        // Clean up uploaded files
        for (File file : uploadedFiles) {
          if (file.delete()) {
            TrackingLog.verbose(TAG, "Delete uploaded file[%s] success", file.getAbsolutePath());
          }
        }
      }

      // The next state does not depend on acceptance: files still queued get another UPLOAD,
      // otherwise TASK_DONE with 0 follows, so a rejected upload still finishes the task and sends
      // 3002.
      int nextState = pendingFiles.isEmpty() ? LoopStates.TASK_DONE : LoopStates.UPLOAD;
      postLooperEvent(new LoopEvent(LogUploader.this, nextState, 0));
    }
  };

  private static class LoopStates {
    private static final int CHECK_TASK = 1;
    private static final int UPLOAD = 3;
    private static final int COLLECT = 2;
    private static final int COMPLETE = 5;
    private static final int TASK_DONE = 4;
    private static final int NO_STATE = 0;
  }
}
