package unnamed;

public class SmartLog {
	private static final int PREFIX_LENGTH = "SmartPush>>".length();
    private static boolean loggingEnabled = true;
    private static boolean traceEnabled = false;

    /**
     * Keeps tags within 30 characters: the 11-character prefix leaves 19 for the caller. Longer
     * names are cut to 18, e.g. a 25-character name gives a 29-character tag.
     */
    public static String tagFor(String caller) {
		int maxTagLen = 30;
		int maxCallerLen = maxTagLen - PREFIX_LENGTH;
        if (caller.length() > maxCallerLen) {
			return "SmartPush>>" + caller.substring(0,maxCallerLen - 1);
		} else {
			return "SmartPush>>" + caller;
		}
    }

	// Logging output is disabled: these methods do nothing.
	public static void info(String tag, String msg) {
	}

	public static void debug(String tag, String msg) {
	}

	public static void error(String tag, String msg) {
	}

}
