/*
 * Drives one upload loop at a time as a numbered state machine: take a queued task, scan its
 * stashed files on the serial executor, post size-limited batches with OkHttp, then finish the
 * task and either take the next one or unsubscribe from the bus. schedule queues tasks and starts
 * the loop only when this handler is not already subscribed. A step that hands work to another
 * thread returns 1; the runnables and the HTTP callback then resume the loop by posting a
 * LoopEvent that carries the next state. currentTask, stashedFiles and uploadingFiles are shared
 * across those threads and belong to the task in progress.
 */
package com.welnetra.analytics;

import android.text.TextUtils;

import com.welnetra.analytics.event.UploadEvent;
import com.welnetra.analytics.impl.UploadTask;
import com.welnetra.analytics.model.RollingData;
import com.welnetra.base.Dispatcher;
import com.welnetra.base.MessageHandler;
import com.welnetra.base.NetUtils;
import com.welnetra.base.collection.Params;
import com.welnetra.base.component.AppContext;
import com.welnetra.base.debug.DebugAssert;
import com.welnetra.base.debug.Logger;
import com.welnetra.base.events.LoopEvent;
import com.welnetra.base.thread.SerialExecutor;
import com.welnetra.base.util.EmptyUtils;
import com.welnetra.base.util.NetworkUtils;
import com.welnetra.base.util.StringUtils;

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

/**
 * Step1. Take next task in the queue.
 * Step2. clear and scan stash data through task's pending data.
 * Step3. If has files, goto Step.4 else goto Step.5
 * Step4. Start upload network request via okhttp, the request callback will trigger next step.
 * Step5. Finish current task and goto Step.6.
 * Step6. If has pending tasks, goto Step1 else goto Step7.
 * Step7. Remove self from event bus, free this instance.
 */
class LogUploader implements MessageHandler {
	private static final String TAG = "c";

	private final Map<String, String> authParams;
	private final Map<String, Class<? extends UploadTask>> taskClasses;
	private final OkHttpClient httpClient;
	/**
	 * Holds the files scanned for the current task that are not yet batched. A size-capped batch
	 * leaves the rest here for the next upload round.
	 */
	private final Queue<File> stashedFiles = new ArrayDeque<>();
	private final Dispatcher eventBus;
	private final Queue<UploadTask> pendingTasks;
	private String appId;
	private String appSecret;
	/**
	 * Estimated batch ceiling of 524288 bytes; config key 3005 replaces it.
	 */
	private long maxBatchBytes = 512 * 1024; //512 KB
	private List<File> uploadingFiles;
	/**
	 * The state processState runs next; 0 means there is no further step.
	 */
	private int nextState;
	private String baseUrl;
	private volatile UploadTask currentTask;
	private final Runnable scanStashRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the serial executor. A null or empty list sends the loop to finishing (4);
			// otherwise it goes to uploading (3).
			List<File> pendingFiles = currentTask.getPendingData().listStashedFiles();

			boolean hasPending = pendingFiles != null && !pendingFiles.isEmpty();
			if (hasPending) {
				stashedFiles.addAll(pendingFiles);
			}

			postTaskEvent(new LoopEvent(LogUploader.this, hasPending ? 3 : 4, 0));
		}
	};
	private final Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			currentTask.getDataProcessor().prepare();
			uploadingFiles = new ArrayList<>();

			long batchBytes = 0L;
			List<String> batchLines = new ArrayList<>(stashedFiles.size());
			while (!stashedFiles.isEmpty()) {
				File pendingFile = stashedFiles.poll();
				// Missing, unreadable and empty files are dropped from the queue without being
				// uploaded or deleted.
				if (!pendingFile.exists() || !pendingFile.canRead()) {
					continue;
				}

				List<String> lines = currentTask.getDataProcessor().readLines(pendingFile);
				if (EmptyUtils.isEmpty(lines)) {
					continue;
				}

				batchLines.addAll(lines);
				uploadingFiles.add(pendingFile);

				for (String line : lines) {
					// Size is estimated at two bytes per char. For example, three files estimated
					// at 200 KB each reach 600 KB after the third, which is above 512 KB. The
					// batch stops there and the remaining files wait for the next round.
					batchBytes += line.length() * 2;
				}
				if (batchBytes > maxBatchBytes) {
					break;
				}
			}

			// If every file was skipped, the task finishes normally. A missing URL or request body
			// instead finishes it with -1, which skips the completion event and stops the loop.
			if (!uploadingFiles.isEmpty()) {
				String requestUrl = currentTask.getRequestUrl();
				if (TextUtils.isEmpty(requestUrl)) {
					postTaskEvent(new LoopEvent(LogUploader.this, 5, -1));

					return;
				}
				Logger.info(TAG, "Final logging url[%s]", requestUrl);

				RequestBody body = currentTask.getDataProcessor().buildRequestBody(batchLines);
				if (body == null) {
					postTaskEvent(new LoopEvent(LogUploader.this, 5, -1));

					return;
				}

				Request request = new Request.Builder()
						.url(requestUrl)
						.post(body)
						.build();
				// The loop stays paused until responseCallback runs on OkHttp's thread.
				httpClient.newCall(request).enqueue(responseCallback);
			} else {
				postTaskEvent(new LoopEvent(LogUploader.this, 4, 0));

			}
		}
	};
	private final Callback responseCallback = new Callback() {
		private void handleResponse(Response response) {
			Logger.info(TAG, "Response[%d][%s]",
					response != null ? response.code() : -1,
					response != null ? response.message() : "null resp");

			// Uploaded files are deleted only when the task accepts the response; otherwise they
			// stay on disk.
			final boolean uploadSuccess = currentTask.handleUploadResponse(response);
			if (uploadSuccess) {
				for (File upFile : uploadingFiles) {
					if (upFile.delete()) {
						Logger.info(TAG, "Delete uploaded file[%s] success", upFile.getAbsolutePath());
					}
				}
			}

			// Files left over from a size-capped batch start another upload round before the task
			// finishes.
			int loopState = stashedFiles.isEmpty() ? 4 : 3;
			postTaskEvent(new LoopEvent(LogUploader.this, loopState, 0));
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// A network failure reaches the task as a null response.
			handleResponse(null);
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			handleResponse(response);
		}
	};

	public LogUploader(final Dispatcher eventBus, String appId, String appSecret) {
		this.eventBus = eventBus;

		httpClient = new OkHttpClient.Builder()
				.connectTimeout(5, TimeUnit.SECONDS)
				.readTimeout(10, TimeUnit.SECONDS)
				.addInterceptor(new NetUtils.NetInterceptor())
				.connectionSpecs(Arrays.asList(ConnectionSpec.MODERN_TLS, ConnectionSpec.CLEARTEXT))
				.build();

		pendingTasks = new ConcurrentLinkedQueue<>();
		taskClasses = new HashMap<>();
		authParams = new HashMap<>();

		this.appId = appId;
		this.appSecret = appSecret;
		putAuthParams();

		baseUrl = "https://collector.example";
	}

	private void updateHeaders(Map<String, String> newHeaders) {
		authParams.clear();
		putAuthParams();
		if (newHeaders == null) {
			return;
		}

		// These are added after the auth pair, so new headers named appId or secret replace those
		// values.
		authParams.putAll(newHeaders);
	}

	private void putAuthParams() {
		authParams.put("appId", appId);
		authParams.put("secret", appSecret);
	}

	/*
	 * States: 1 take task, 2 clear and scan stash, 3 upload, 4 finish task, 5 stop loop.
	 * Return values: 0 continue, 1 stop processing (async work pending), -1 error.
	 */
	private int processState(int returnValue) {
		int stateEvent;
		// Runs states back to back on the calling thread until a step returns 1 for pending async
		// work or sets no next state.
		do {
			stateEvent = nextState;
			nextState = 0;
			switch (stateEvent) {
				case 1:
					DebugAssert.check(returnValue == 0);
					returnValue = takeNextTask();
					break;
				case 2:
					DebugAssert.check(returnValue == 0);
					returnValue = clearAndScanStash();
					break;
				case 3:
					DebugAssert.check(returnValue == 0);
					returnValue = startUpload();
					break;
				case 4:
					returnValue = finishTask(returnValue);
					break;
				case 5:
					returnValue = stopListening(returnValue);
					break;
				default:
					DebugAssert.check(false);
					break;
			}
		} while (returnValue != 1 && nextState != 0);

		return returnValue;
	}

	private int takeNextTask() {
		currentTask = pendingTasks.poll();
		nextState = 2;
		return 0;
	}

	private int clearAndScanStash() {
		stashedFiles.clear();
		SerialExecutor.INSTANCE.execute(scanStashRunnable);
		return 1;
	}

	private int startUpload() {
		SerialExecutor.INSTANCE.execute(uploadRunnable);
		return 1;
	}

	private int finishTask(int returnValue) {
		int state = 5;
		// Only a successful task posts the 3002 completion event and may move on to the next
		// queued task; an error goes straight to state 5.
		if (returnValue == 0) {
			postUploadEvent(new UploadEvent(3002, currentTask.getName(), currentTask));

			if (!pendingTasks.isEmpty()) {
				state = 1;
			}
		}
		currentTask = null;
		nextState = state;
		return returnValue;
	}

	private int stopListening(int returnValue) {
		// A task queued since finishTask looked is taken first.
		synchronized (pendingTasks) {
			if (returnValue == 0 && !pendingTasks.isEmpty()) {
				nextState = 1;
				return returnValue;
			}
			// Once unsubscribed, the next schedule call subscribes again and restarts the loop at
			// state 1.
			eventBus.unsubscribe(this);
		}
		return returnValue;
	}

	private void setStateAndProcess(int nextState, int returnValue) {
		this.nextState = nextState;
		processState(returnValue);
	}

	private void postTaskEvent(LoopEvent event) {
		// An unconsumed event runs the loop directly on the current thread. A consumed one goes
		// through the bus as code 3001 under key 1001 and comes back through handleMessage.
		if (!event.isConsumed()) {
			setStateAndProcess(event.getNextState(), event.getReturnValue());
			return;
		}

		eventBus.put(3001, Params.of(1001, event));
	}

	private void postUploadEvent(UploadEvent event) {
		eventBus.put(event.getCode(), Params.of(1001, event));
	}

	public void onConfigRefresh(Params config) {
		if (config == null) {
			return;
		}

		// Missing keys keep their current values, except that a missing 3006 resets the headers to
		// just appId and secret.
		maxBatchBytes = config.getOrDefault(3005, maxBatchBytes);
		Map<String, String> newHeaders = config.getOrDefault(3006, Collections.<String, String>emptyMap());
		updateHeaders(newHeaders);
		baseUrl = config.getOrDefault(3008, baseUrl);
	}

	public void subscribeTask(String dataName, Class<? extends UploadTask> taskClass) {
		if (!StringUtils.isEmpty(dataName)) {
			taskClasses.put(dataName, taskClass);
		}
		Logger.info(TAG, "subscribe:"+dataName);
	}

	public void schedule(String dataName, RollingData data) {
		// Without a connection the schedule is dropped rather than queued, and the same happens to
		// names never passed to subscribeTask.
		if (!NetworkUtils.isNetworkConnected(AppContext.getContext())) {
			Logger.error(TAG, "Network is not available, discard this schedule[%s]", dataName);
			return;
		}

		if (!taskClasses.containsKey(dataName)) {
			return;
		}
		Logger.info(TAG, "schedule:"+dataName);

		UploadTask task = null;
		try {
			// The task class needs a constructor taking (String, String, Map, RollingData). Any
			// failure is reported and the schedule is dropped.
			Constructor<? extends UploadTask> constructor =
					taskClasses.get(dataName)
							.getDeclaredConstructor(String.class, String.class, Map.class, RollingData.class);
			constructor.setAccessible(true);
			// Each task gets the base URL current at scheduling time, so a later config change
			// affects only later tasks.
			task = constructor.newInstance(dataName, baseUrl, authParams, data);
		} catch (Throwable e) {
			DebugAssert.reportThrowable(e);
		}

		if (task == null) {
			return;
		}

		// Being subscribed means a loop is running; a new task then only joins the queue, and the
		// running loop takes it up after the current one. The lock keeps a stopping loop from
		// unsubscribing in between.
		synchronized (pendingTasks) {
			pendingTasks.offer(task);
			if (eventBus.isRegistered(this)) {
				return;
			}
			eventBus.subscribe(this);
		}
		postTaskEvent(new LoopEvent(this, 1, 0));
	}

	@Override
	public boolean handleMessage(int code, Params args, Params result) {
		switch (code) {
			case 3001:
				LoopEvent event = args.getOrDefault(1001, null);
				if (event == null) {
					return false;
				}
				// Events tagged for another instance are left to other handlers.
				if (!event.matchesTag(this)) {
					return false;
				}

				setStateAndProcess(event.getNextState(), event.getReturnValue());
				return true;
		}

		return false;
	}
}
