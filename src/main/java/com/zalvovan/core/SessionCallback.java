/*
 * Callbacks for a session being created, initialized, signed, or updated with an action code.
 */
package com.zalvovan.core;

public interface SessionCallback {
    void onCreatedSession();

    void onInitializedSession();

    void onSignedSession();

    void onUpdatedSession(int actionCode);
}
