/*
 * A plain mutable holder for a single web view option whose field starts as true; the setter can
 * turn it off, and toString prints its current value.
 */
package kr.co.callalin.npaccount.web;

/**
 * How an in-app web view is set up; JavaScript is on unless turned off.
 */
public class NXPWebSettings {
	private boolean javaScriptEnabled = true;

	public boolean isJavaScriptEnabled() {
		return javaScriptEnabled;
	}

	public void setJavaScriptEnabled(boolean javaScriptEnabled) {
		this.javaScriptEnabled = javaScriptEnabled;
	}

	@Override
	public String toString() {
		return "NXPWebSettings{javaScriptEnabled=" + javaScriptEnabled + "}";
	}
}
