package com.zalvovan;

/**
 * The outcome of an SDK call. Code 0 is success; other codes come from the platform server, or
 * are the SDK's own below.
 */
public class Result {

    public static final int SUCCESS = 0;
    public static final int NETWORK_ERROR = 65537;
    public static final int NOT_SUPPORTED = 65538;
    public static final int INVALID_PARAMETER = 65539;

    private final int code;

    public Result(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public int getCode() {
        return code;
    }
}
