/*
 * Logging helpers: only log prints its text to standard output; logInfo and logWarning do nothing.
 */
package unnamed;

public final class DebugLog {

    private static boolean debugMode = false;
    private static boolean traceMode = false;

    public static void logInfo(String info) {
    }

    public static void logWarning(String warning) {
    }

    public static void log(String text) {
        System.out.println(text);
    }
}
