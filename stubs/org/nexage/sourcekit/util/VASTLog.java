// Stand-in for the VAST video player (org.nexage.sourcekit), which is not here: it keeps the log
// level it is set to.
package org.nexage.sourcekit.util;

public class VASTLog {

    public enum LOG_LEVEL {
        verbose,
        none
    }

    private static LOG_LEVEL level = LOG_LEVEL.none;

    public static void setLoggingLevel(LOG_LEVEL logLevel) {
        level = logLevel;
    }

    public static LOG_LEVEL getLoggingLevel() {
        return level;
    }
}
