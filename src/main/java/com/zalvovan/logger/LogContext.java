package com.zalvovan.logger;

/**
 * Names the part of the SDK a logger speaks for, and its version.
 */
public class LogContext {

    private final String name;
    private final String version;

    public LogContext(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
