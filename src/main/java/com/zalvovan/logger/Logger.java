/*
 * Abstract base for loggers that post to the server's /log/platform path through
 * SessionImpl.request with no listener, so answers and failures are ignored. send writes the
 * subclass's default context first and the fixed fields after it. A context key named projectKey,
 * logId, logCode or data, or one of the context name and version keys, is therefore overwritten.
 */
package com.zalvovan.logger;

import com.zalvovan.core.SessionImpl;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends logs to the platform server, each with the default context its subclass makes.
 */
public abstract class Logger {

    private final String projectKey;
    private final LogContext logContext;

    protected Logger(String projectKey, LogContext logContext) {
        this.projectKey = projectKey;
        this.logContext = logContext;
    }

    protected Logger(LogContext logContext) {
        // With this constructor the project key is the context's name.
        this(logContext.getName(), logContext);
    }

    public abstract Map<String, Object> makeDefaultContext();

    public void send(int logId, int logCode, Map<String, ?> data) {
        JSONObject body = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : makeDefaultContext().entrySet()) {
                body.put(entry.getKey(), entry.getValue());
            }
            body.put("projectKey", projectKey);
            body.put(LogConst.contextKey("name"), logContext.getName());
            body.put(LogConst.contextKey("version"), logContext.getVersion());
            body.put("logId", logId);
            body.put("logCode", logCode);
            body.put("data", new JSONObject(data));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // request also adds the session's game token, which is absent before sign-in.
        SessionImpl.getInstance().request("/log/platform", body, null);
    }
}
