package com.zalvovan.core;

import com.zalvovan.log.CoreLog;

import java.util.Map;

public class LogImpl {

    private static final LogImpl instance = new LogImpl();

    private final CoreLog coreLog = new CoreLog();

    public static LogImpl getInstance() {
        return instance;
    }

    /**
     * A log of the SDK's own, sent to the platform server with the Core context.
     */
    public void sendPlatformLog(int logId, int logCode, Map<String, ?> data) {
        coreLog.send(logId, logCode, data);
    }
}
