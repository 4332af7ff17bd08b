/*
 * Lazily creates one shared NPOptionManager inside the synchronized getInstance and hands out its
 * NPOptions. The finalizer's finalize sets the instance to null, so the next getInstance call
 * builds a new manager with default options.
 */
package kr.co.callalin.npaccount.setting;

import com.callalin.platform.NXPFinalizer;

/**
 * Holds the options the game set for this process; defaults until setOptions is called.
 */
public class NPOptionManager {

	private static NPOptionManager instance;

	private static NXPFinalizer finalizer = new NXPFinalizer() {
		@Override
		public void finalize() {
			instance = null;
		}
	};

	private NPOptions options = new NPOptions();

	public static synchronized NPOptionManager getInstance() {
		if (instance == null) {
			instance = new NPOptionManager();
		}
		return instance;
	}

	public NPOptions getOptions() {
		return options;
	}

	public void setOptions(NPOptions options) {
		// Replaces the options object outright; getOptions then returns exactly what was passed,
		// null included.
		this.options = options;
	}
}
