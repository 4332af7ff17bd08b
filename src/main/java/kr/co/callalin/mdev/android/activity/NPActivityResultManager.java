/*
 * Routes activity results to callbacks registered by request code, from one process-wide instance
 * backed by a concurrent map. A callback is registered before its activity starts and is removed
 * on the first matching result, so each registration fires at most once.
 */
package kr.co.callalin.mdev.android.activity;

import android.content.Intent;

import com.callalin.core.toylog.ToyLog;
import com.callalin.platform.NXPFinalizer;

import java.util.concurrent.ConcurrentHashMap;

public class NPActivityResultManager {

	private static volatile NPActivityResultManager instance = null;
	private ConcurrentHashMap<Integer, ActivityResultCallback> activityResultCallbacks;

	private NPActivityResultManager() {
		activityResultCallbacks = new ConcurrentHashMap<Integer, ActivityResultCallback>();
	}

	/**
	 * Clearing the instance here makes the next getInstance build a fresh manager with an empty
	 * map.
	 */
	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			NPActivityResultManager.instance = null;
		}
	};

	public static NPActivityResultManager getInstance() {
		if (instance == null) {
			synchronized (NPActivityResultManager.class) {
				if (instance == null) {
					instance = new NPActivityResultManager();
				}
			}
		}
		return instance;
	}

	public void registerActivityResultCallback(int requestCode, ActivityResultCallback activityResultCallback) {
		if (activityResultCallback == null) {
			return;
		}
		// Null callbacks are ignored; registering the same code again replaces the earlier
		// callback, which then never fires.
		activityResultCallbacks.put(requestCode, activityResultCallback);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Removing before calling means an unknown or already-used code is only logged.
		ActivityResultCallback activityResultCallback = activityResultCallbacks.remove(requestCode);
		ToyLog.d("onActivityResult(). requestCode :" + requestCode + ", callback :" + activityResultCallback);
		if (activityResultCallback != null) {
			activityResultCallback.onActivityResult(requestCode, resultCode, data);
		}
	}

	public interface ActivityResultCallback {
		public void onActivityResult(int requestCode, int resultCode, Intent data);
	}
}
