/*
 * Single shared entry point that acts as the bus for a RollingDataManager and a LogUploader. peg
 * writes a record through the collector. A later 4001 roll event lets the uploader schedule that
 * model's upload if enough time has passed since the last one, and a 3002 upload event records the
 * finish time per name. Both members are built before register runs, since register uses each of
 * them.
 */
package com.welnetra.analytics;

import android.support.annotation.Keep;

import com.welnetra.analytics.event.RollEvent;
import com.welnetra.analytics.event.UploadEvent;
import com.welnetra.analytics.impl.BaseInfo;
import com.welnetra.analytics.impl.PackageBaseInfo;
import com.welnetra.analytics.model.PackageInfoData;
import com.welnetra.analytics.model.RollingData;
import com.welnetra.analytics.model.UploadTimeData;
import com.welnetra.base.Dispatcher;
import com.welnetra.base.collection.Params;
import com.welnetra.base.pattern.InstanceCache;
import com.welnetra.base.util.Preconditions;

@Keep
public class StatisticManager extends Dispatcher {
	private static StatisticManager sInstance;

	private final LogUploader mUploader;
	private final RollingDataManager mCollector;

	private StatisticManager(String appId, String token) {
		mCollector = new RollingDataManager(this);
		mUploader = new LogUploader(this, appId, token);

		// Registers the package-info model so that the name pegPkgInfo writes to has a model.
		register(PackageInfoData.class.getName(), PackageInfoData.class);
	}

	public static StatisticManager createInstance(String appId, String token) {
		Preconditions.checkNotEmpty(appId, "appId");
		Preconditions.checkNotEmpty(token, "token");

		if (sInstance == null) {
			// Only the first call creates the instance; later calls return it and ignore their
			// arguments.
			sInstance = new StatisticManager(appId, token);
		}

		return sInstance;
	}

	public static StatisticManager getInstance() {
		if (sInstance != null) {
			return sInstance;
		}
		throw new IllegalStateException("StatisticManager::createInstance(String appId, String token) needs to be called before StatisticManager::getInstance()");
	}

	private void onConfigRefresh(Params configs) {
		if (configs == null) {
			return;
		}

		mCollector.onConfigRefresh(configs);
		mUploader.onConfigRefresh(configs);
	}

	private void handleDataMayStashed(String name, RollingData data) {
		// With no recorded time, the elapsed value is the whole current clock reading. For
		// example, a last upload at 1,000,000 ms, a current time of 1,200,000 and a frequency of
		// 300,000 give 200,000, which is not above 300,000, so nothing is scheduled.
		long lastUpload = InstanceCache.getInstance(UploadTimeData.class).getLong(name, 0L);
		boolean canUploadNow = Math.abs(System.currentTimeMillis() - lastUpload) > data.uploadFrequency();

		if (canUploadNow) {
			mUploader.schedule(name, data);
		}
	}

	public final void refreshConfig(StatisticManagerConfig config) {
		Preconditions.checkNotNull(config, "StatisticManagerConfig");

		onConfigRefresh(config.getConfig());
	}

	public final void peg(String name, BaseInfo data) {
		Preconditions.checkNotNull(data, "BaseInfo");
		Preconditions.checkNotEmpty(name, "RollingDataName");

		mCollector.writeData(name, data.toString(), data.isForceWrite());
	}

	public final void pegPkgInfo() {
		BaseInfo baseInfo = new PackageBaseInfo();
		String name = PackageInfoData.class.getName();

		this.peg(name, baseInfo);
	}

	public final void register(String name, Class<? extends RollingData> dataClazz) {
		Preconditions.checkNotNull(dataClazz, "RollingDataClass");
		Preconditions.checkNotEmpty(name, "RollingDataName");

		// The model instance comes from InstanceCache, and its upload delegate class is subscribed
		// under the same name the collector uses.
		RollingData rollingData = InstanceCache.getInstance(dataClazz);
		mCollector.registerModel(name, rollingData);
		mUploader.subscribeTask(name, rollingData.getUploadDelegateClass());
	}

	@Override
	public void handleMessage(int code, Params args, Object sender) {
		switch (code) {
			case 4001:
				RollEvent rollEvent = args.getOrDefault(1001, null);
				if (rollEvent != null) {
					handleDataMayStashed(rollEvent.name, rollEvent.data);
					return;
				}
				break;
			case 3002:
				UploadEvent uploadEvent = args.getOrDefault(1001, null);
				if (uploadEvent != null) {
					UploadTimeData uploadTimeData = InstanceCache.getInstance(UploadTimeData.class);
					// The time stored here is what handleDataMayStashed compares against on the
					// next roll.
					uploadTimeData.putLong(uploadEvent.getName(), System.currentTimeMillis());
					return;
				}
				break;
		}

		// Other codes, and events missing under key 1001, fall through to the Dispatcher's
		// handling.
		super.handleMessage(code, args, sender);
	}
}
