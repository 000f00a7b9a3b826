/*
 * Public API of the platform session. createSession builds a SessionImpl around the game's
 * activity and stores it in the static field that getInstance returns. Results come back through
 * the listener interfaces. In the channel flow, connectToChannel reports a list of
 * ChannelConnectOption, and one of them is handed to selectChannelConnectOption. The OTP calls
 * report an OTPInput with the device's failed tries. The abstract lifecycle methods take the
 * activity's callbacks.
 */
package com.zalvovan;

import android.app.Activity;
import android.content.Intent;

import com.zalvovan.core.SessionImpl;

import java.util.List;

/**
 * The player's session with the platform: sign-in, channels and OTP. Create it once with
 * createSession, then use getInstance.
 */
public abstract class Session {

    /**
     * Public and not final, so any code can change these values.
     */
    public static int OTP_LENGTH = 6;
    public static int OTP_LIFE_CYCLE = 300;

    /**
     * Each createSession call replaces this field, so a second call drops the earlier session.
     */
    private static Session instance;

    public static void createSession(Activity activity) {
        instance = new SessionImpl(activity);
    }

    public static Session getInstance() {
        // Null until createSession has run.
        return instance;
    }

    public interface SignInListener {
        void onSignIn(Result result);
    }

    public interface ChannelSignInListener {
        void onChannelSignIn(Result result, String channel);
    }

    public interface ConnectToChannelListener {
        void onConnectToChannel(Result result, List<ChannelConnectOption> channelConnectOptionList);
    }

    public interface DisconnectFromChannelListener {
        void onDisconnectFromChannel(Result result);
    }

    public interface SelectChannelConnectOptionListener {
        void onSelectChannelConnectOption(Result result);
    }

    public interface IssueOTPListener {
        void onIssueOTP(Result result, String otp, OTPInput input);
    }

    public interface RequestOTPInfoListener {
        void onRequestOTPInfo(Result result, OTPInfo info, OTPInput input);
    }

    public interface CopyPlayerIDWithOTPListener {
        void onCopyPlayerIDWithOTP(Result result, OTPInput input);
    }

    /**
     * The codes differ from ordinals: Cancel.ordinal() is 1, but getValue() is 2.
     */
    public enum ChannelConnectOptionType {
        LoadChannelConnection(1),
        Cancel(2);

        private final int value;

        ChannelConnectOptionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * A way out of a failed channel connection. LoadChannelConnection carries the player the
     * channel id belongs to.
     */
    public static class ChannelConnectOption {
        private final ChannelConnectOptionType type;
        private final String playerID;

        public ChannelConnectOption(ChannelConnectOptionType type, String playerID) {
            this.type = type;
            this.playerID = playerID;
        }

        public ChannelConnectOptionType getType() {
            return type;
        }

        public String getPlayerID() {
            return playerID;
        }
    }

    /**
     * The player an OTP identifies, as requestOTPInfo reports it.
     */
    public static class OTPInfo {
        private final String playerID;

        public OTPInfo(String playerID) {
            this.playerID = playerID;
        }

        public String getPlayerID() {
            return playerID;
        }
    }

    /**
     * The wrong tries this device has made, and when it may try again once locked.
     */
    public static class OTPInput {
        private final int failCount;
        private final String retryDateTime;

        public OTPInput(int failCount, String retryDateTime) {
            this.failCount = failCount;
            this.retryDateTime = retryDateTime;
        }

        public int getFailCount() {
            return failCount;
        }

        public String getRetryDateTime() {
            return retryDateTime;
        }
    }

    public abstract void signIn(SignInListener listener);

    public abstract String getPlayerID();

    public abstract String getGameToken();

    public abstract String getCountryCode();

    public abstract String getJoinedCountryCode();

    public abstract String getRegion();

    public abstract void setChannelSignInListener(ChannelSignInListener listener);

    public abstract void connectToChannel(String channel, ConnectToChannelListener listener);

    public abstract void disconnectFromChannel(String channel, DisconnectFromChannelListener listener);

    /**
     * Takes one of the options that ConnectToChannelListener delivered.
     */
    public abstract void selectChannelConnectOption(ChannelConnectOption option, SelectChannelConnectOptionListener listener);

    public abstract String getChannelID(String channel);

    /**
     * Reports the issued OTP text along with the device's OTPInput.
     */
    public abstract void issueOTP(IssueOTPListener listener);

    public abstract void requestOTPInfo(String otp, RequestOTPInfoListener listener);

    public abstract void copyPlayerIDWithOTP(String otp, CopyPlayerIDWithOTPListener listener);

    /**
     * There is no onCreate or onStart here; the session gets its activity through createSession
     * instead.
     */
    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    /**
     * Fully qualified because com.zalvovan.Configuration has the same simple name in this package.
     */
    public abstract void onConfigurationChanged(android.content.res.Configuration newConfig);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    public abstract void onNewIntent(Intent intent);
}
