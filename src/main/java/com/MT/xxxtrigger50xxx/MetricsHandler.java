package com.MT.xxxtrigger50xxx;

/**
 * Usage statistics hook, called once at the end of onEnable. This build reports nothing: no
 * statistics service is named anywhere in the plug-in, so nothing is collected and no connection
 * is made.
 */
public class MetricsHandler {

	/**
	 * Deliberately does nothing; onEnable only needs the call to return without throwing.
	 */
	public static void addMetrics() {
	}
}
