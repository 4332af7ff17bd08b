/*
 * Holds one flag, false by default; since the class has no setter, the flag is filled in only by
 * reflection, as when it is read from JSON.
 */
package kr.co.callalin.npaccount.setting;

/**
 * The options the game sets on the SDK (Gson, as NPAForUnreal.setOptions reads them from JSON).
 * useNexonCI shows the login picker with the title image in place of its text.
 */
public class NPOptions {
	private boolean useNexonCI;

	public boolean useNexonCI() {
		return useNexonCI;
	}

	@Override
	public String toString() {
		return "NPOptions{useNexonCI=" + useNexonCI + "}";
	}
}
