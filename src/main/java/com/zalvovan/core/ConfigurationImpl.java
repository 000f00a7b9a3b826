/*
 * Singleton that holds the settings written through Configuration, the fixed market and SDK
 * version, and the server URL read from manifest meta-data. Fields are plain and unsynchronized.
 * gameCode and zone stay null until set, language starts at NONE, and useLog starts false, which
 * keeps Log's d, i, v and w calls silent.
 */
package com.zalvovan.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zalvovan.Configuration;

public class ConfigurationImpl {

    private static final ConfigurationImpl instance = new ConfigurationImpl();
    /**
     * Manifest meta-data that gives the platform server's address.
     */
    private static final String KEY_SERVER_URL = "com.zalvovan.server_url";
    /**
     * Fixed, so getMarket always returns "googleplay".
     */
    private static final String MARKET = "googleplay";
    private static final String SDK_VERSION = "4.7.2.2";

    private String gameCode;
    private String zone;
    private boolean useLog;
    /**
     * setLanguage stores whatever it is given, null included.
     */
    private Configuration.Language language = Configuration.Language.NONE;

    public static ConfigurationImpl getInstance() {
        return instance;
    }

    public String getGameCode() {
        return gameCode;
    }

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public String getZone() {
        return zone;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }

    public boolean getUseLog() {
        return useLog;
    }

    public void setUseLog(boolean useLog) {
        this.useLog = useLog;
    }

    public Configuration.Language getLanguage() {
        return language;
    }

    public void setLanguage(Configuration.Language language) {
        this.language = language;
    }

    public String getMarket() {
        return MARKET;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Read from the manifest each time, so it needs the session's activity. Returns "" when the
     * setting is missing.
     */
    public String getServerUrl() {
        // With no activity in ActivityManager this context is null, and the next line throws
        // NullPointerException instead of returning "".
        Context context = ActivityManager.getInstance().getApplicationContext();
        try {
            // Without GET_META_DATA, metaData would not be filled in and the URL would read as
            // missing.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString gives null for an absent key or a non-string value; both become "".
            String url = ai.metaData == null ? null : ai.metaData.getString(KEY_SERVER_URL);
            return url == null ? "" : url;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
