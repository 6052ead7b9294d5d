package uk.co.weltevik.minerva.util;

import java.io.PrintStream;

import uk.co.weltevik.minerva.util.io.MinervaProperties;

/**
 * Where messages go: standard output, and standard error for stack traces.
 */
public class Logger {

	public static PrintStream out() {
		return System.out;
	}

	public static PrintStream err() {
		return System.err;
	}

	public static void log(String message) {
		out().println(message);
	}

	/**
	 * Prints only while the system property named by MinervaProperties.PROP_DEBUG is "true".
	 */
	public static void printThrowableIfDebug(Throwable throwable) {
		if (Boolean.getBoolean(MinervaProperties.PROP_DEBUG)) {
			throwable.printStackTrace(err());
		}
	}

}
