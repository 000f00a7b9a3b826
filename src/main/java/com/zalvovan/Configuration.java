/*
 * Static front for the ConfigurationImpl singleton: each setter and getter forwards to the same
 * shared instance, so what the game sets here is what the SDK later reads. Market and SDK version
 * have getters only, as they are fixed in ConfigurationImpl.
 */
package com.zalvovan;

import com.zalvovan.core.ConfigurationImpl;

/**
 * The SDK's settings, set by the game before the session is created.
 */
public class Configuration {

    /**
     * Each constant carries the code that getValue and toString return. ConfigurationImpl starts
     * at NONE until setLanguage is called.
     */
    public enum Language {
        NONE(""),
        ENGLISH("en"),
        KOREAN("ko"),
        FRENCH("fr"),
        GERMAN("de"),
        ITALIAN("it"),
        SPANISH("es"),
        JAPANESE("ja"),
        /**
         * The two Chinese variants use "zh_cn" and "zh", not region-subtag forms.
         */
        SIMPLIFIED_CHINESE("zh_cn"),
        TRADITIONAL_CHINESE("zh"),
        PORTUGUESE("pt"),
        RUSSIAN("ru"),
        TURKISH("tr"),
        THAI("th"),
        INDONESIAN("id"),
        ARABIC("ar");

        private final String value;

        Language(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * The code, as logs carry it.
         */
        @Override
        public String toString() {
            // Concatenation therefore prints the code, e.g. "ko" for KOREAN; name() still gives
            // the constant name.
            return value;
        }
    }

    /**
     * Theme of the SDK's own alert dialogs.
     */
    public static int UIVIEW_DEFAULT_THEME = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;

    public static void setGameCode(String gameCode) {
        ConfigurationImpl.getInstance().setGameCode(gameCode);
    }

    public static String getGameCode() {
        return ConfigurationImpl.getInstance().getGameCode();
    }

    public static void setZone(String zone) {
        ConfigurationImpl.getInstance().setZone(zone);
    }

    public static String getZone() {
        return ConfigurationImpl.getInstance().getZone();
    }

    public static void setUseLog(boolean useLog) {
        ConfigurationImpl.getInstance().setUseLog(useLog);
    }

    public static void setLanguage(Language language) {
        ConfigurationImpl.getInstance().setLanguage(language);
    }

    public static Language getLanguage() {
        return ConfigurationImpl.getInstance().getLanguage();
    }

    public static String getMarket() {
        return ConfigurationImpl.getInstance().getMarket();
    }

    public static String getSDKVersion() {
        return ConfigurationImpl.getInstance().getSDKVersion();
    }
}
