package com.zalvovan.logger;

public class LogConst {

    /**
     * The key a default context value is sent under, e.g. "context.playerId".
     */
    public static String contextKey(String key) {
        return "context." + key;
    }
}
