package dorlato.codeguard.util;

/**
 * Logging is disabled; all methods are no-ops.
 */
public class Logger {
		
	/**
	 * Arguments are ignored, but callers still build message strings before calling.
	 */
	public static void logDebug(String className, String msg) {
	}
	
	public static void logInfo(String className, String msg) {
	}
	
	public static void logError(String className, String msg) {
	}	
	
}
