/*
 * Builds the default context attached to Core log entries: player, world, region, zone, language,
 * country codes, game code and device Android ID, each key wrapped by LogConst.contextKey. The
 * zone is rewritten to a log-side name first, and a fresh map is read from the session and
 * configuration singletons on every call.
 */
package com.zalvovan.log;

import com.zalvovan.Configuration;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.logger.LogConst;
import com.zalvovan.logger.LogContext;
import com.zalvovan.logger.Logger;
import com.zalvovan.util.Utils;

import java.util.HashMap;

public class CoreLog extends Logger {

    @Override
    public HashMap<String, Object> makeDefaultContext() {

        String zone = Configuration.getZone();
        // Matching ignores case, so DEV becomes cp-dev and Real becomes prod; any other zone,
        // including null, passes through unchanged.
        if ("dev".equalsIgnoreCase(zone)) {
            zone = "cp-dev";
        } else if ("real".equalsIgnoreCase(zone)) {
            zone = "prod";
        }

        String market = Configuration.getMarket();
        // Lookup is case-sensitive: onestore maps to TST, while OneStore or an unlisted market
        // keeps its original string.
        if (market != null && market.length() > 0 && marketMap.containsKey(market)) {
            market = marketMap.get(market);
        }

        // Copied into a final local because the anonymous map initializer below can only capture
        // effectively final variables.
        final String finalZone = zone;
        HashMap<String, Object> contexts = new HashMap<String, Object>() {
            {
                put(LogConst.contextKey("playerId"), SessionImpl.getInstance().getPlayerID());
                put(LogConst.contextKey("worldId"), SessionImpl.getInstance().getWorld());
                put(LogConst.contextKey("region"), SessionImpl.getInstance().getRegion());
                put(LogConst.contextKey("zone"), finalZone);
                put(LogConst.contextKey("language"), ConfigurationImpl.getInstance().getLanguage());
                put(LogConst.contextKey("joinedCountryCode"), SessionImpl.getInstance().getJoinedCountryCode());
                put(LogConst.contextKey("countryCode"), SessionImpl.getInstance().getCountryCode());
                put(LogConst.contextKey("gameCode"), ConfigurationImpl.getInstance().getGameCode());
                put(LogConst.contextKey("udid"), Utils.getAndroidID(ActivityManager.getInstance().getApplicationContext()));
            }
        };
        return contexts;
    }

    private CoreLog(String projectKey, LogContext logContext) {
        super(projectKey, logContext);
    }

    private CoreLog(LogContext logContext) {
        super(logContext);
    }

    /**
     * Tags entries with the Core module name and its version string through LogContext.
     */
    public CoreLog() {
        super(new LogContext("Core", "4.7.2.2"));
    }

    /**
     * Public and mutable, so entries added elsewhere also affect market lookups in
     * makeDefaultContext.
     */
    public static HashMap<String, String> marketMap = new HashMap<String, String>()
    {{
        put("googleplay", "GGL");
        put("kakaomarket", "KKM");
        put("kakaoshop", "KKS");
        put("onestore", "TST");
        put("alipay", "ALP");
        put("weixin", "LTC");
        put("qq", "QQ");
        put("baidu", "BID");
        put("huawei", "LHW");
        put("lenovo", "LLV");
    }};
}
