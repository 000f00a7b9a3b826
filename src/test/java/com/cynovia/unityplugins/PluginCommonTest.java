/*
 * Robolectric tests for UnityPluginCommon's static helpers and for SRNativeActivity's lifecycle
 * hooks. They run on UnityHostTestBase's activity, controller and record of messages sent to
 * Unity. Each test sets Android state through shadows or settings and checks what a helper returns
 * or sends. Probe and PssShadow are fixtures. Where a helper acts on the window, views or dialogs,
 * the test calls idle() before checking.
 */
package com.cynovia.unityplugins;

import static com.cynovia.unityplugins.UnityPluginCommon.*;
import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.cynovia.common.Common;
import com.cynovia.common.Log;
import com.zalvovan.knightssaga.SRNativeActivity;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class PluginCommonTest extends UnityHostTestBase {

    /**
     * Handler class whose static onLowMemory counts calls. The count is static, so the test resets
     * it before use.
     */
    public static class Probe { static int lowMemory; public static void onLowMemory() { lowMemory++; } }

    /**
     * Replaces getProcessMemoryInfo so that any list of pids gets one entry with fixed values.
     */
    @Implements(ActivityManager.class)
    public static class PssShadow extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            // PSS values are in kB: 40960 + 20480 + 10240 = 71680 kB, which is 70 MB total and 40
            // MB native. These are the pss_total and pss_native values checked in GetMemoryStatus.
            info.nativePss = 40960; info.dalvikPss = 20480; info.otherPss = 10240; info.nativePrivateDirty = 777;
            return new Debug.MemoryInfo[]{info};
        }
    }

    // Start: portrait, Log.debug from the manifest; each lifecycle call reaches the registered classes' statics.
    @Test
    public void startAndLifecycleDispatch() throws Exception {
        create();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        // After registration, lifecycle calls also reach Probe's statics.
        Common.addActivityHandler(Probe.class);
        Probe.lowMemory = 0;
        activity.onLowMemory();
        // The low-memory call sends Unity an empty message and calls Probe once.
        assertEquals(List.of(""), sent("OnReceiveMemoryWarning"));
        assertEquals(1, Probe.lowMemory);

        activity.onRequestPermissionsResult(3, new String[]{CAMERA, RECORD_AUDIO}, new int[]{0, -1});
        // Each permission gets its own message, with its grant result as error: 0 for granted, -1
        // for denied.
        assertEquals(List.of("{\"permission\":\"android.permission.CAMERA\",\"error\":0}",
                "{\"permission\":\"android.permission.RECORD_AUDIO\",\"error\":-1}"), sent("OnRequestPermission"));

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE | Configuration.SCREENLAYOUT_LONG_YES;
        // 35 is SIZE_LARGE (3) OR LONG_YES (32), so Unity gets the raw screenLayout bits.
        controller.configurationChange(config);
        assertEquals(List.of("35"), sent("OnCheckScreenLayoutChanged"));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Drains pending work so the immersive flags are cleared first.
        looper.idleFor(Duration.ofSeconds(1));
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(0);
        controller.windowFocusChanged(true);
        // Gaining focus applies the immersive flags after 500 ms. At 499 ms they are still unset,
        // and one more millisecond sets them.
        looper.idleFor(Duration.ofMillis(499));
        assertEquals(0, decor.getSystemUiVisibility());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility() & (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY));
        assertTrue(Log.debug);
        // Log.debug is read from this manifest meta-data key when an activity is set up.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putBoolean("com.cynovia.common.Log.debug", false);
        Robolectric.buildActivity(SRNativeActivity.class).setup();
        assertFalse(Log.debug);
    }

    // Open URL: the launch intent's query on the first resume only, then each new intent's own; saved and cleared.
    @Test
    public void openUrl() throws Exception {
        // The host activity was launched without a URL, so Unity got an empty query.
        assertEquals(List.of(""), sent("OnHandleOpenUrl"));
        // Lets the next activity handle its launch URL.
        setStatic(UnityPluginCommon.class, "needsHandleOpenUrl", true);
        ActivityController<SRNativeActivity> linked = Robolectric.buildActivity(SRNativeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("nmsample://open?gift=7&x=1"))).setup();
        linked.pause().resume();
        // Setup's resume and the later pause/resume send the query only once, on the first resume.
        assertEquals(List.of("", "gift=7&x=1"), sent("OnHandleOpenUrl"));
        assertEquals("gift=7&x=1", getSavedOpenUrlQuery());

        linked.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("nmsample://open?code=abc")));
        // A new intent's query is sent and saved at once, without a resume.
        assertEquals("code=abc", getSavedOpenUrlQuery());
        clearSavedOpenUrlQuery();
        assertEquals("", getSavedOpenUrlQuery());

        // An intent with no data sends an empty query.
        linked.newIntent(new Intent(Intent.ACTION_VIEW));
        assertEquals(List.of("", "gift=7&x=1", "code=abc", ""), sent("OnHandleOpenUrl"));
    }

    // Device queries give what the Android APIs report.
    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi", shadows = PssShadow.class)
    public void deviceQueriesGiveRealValues() throws Exception {
        ContentResolver cr = activity.getContentResolver();
        View decor = activity.getWindow().getDecorView();
        // With no window insets recorded the result is empty. After that it lists the cutout's
        // left, top, right and bottom as "0,80,0,0".
        assertEquals("", getSafeInsets());
        ReflectionHelpers.setField(decor.getViewRootImpl(), "mLastWindowInsets", new WindowInsets.Builder()
                .setDisplayCutout(new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null)).build());
        assertEquals("0,80,0,0", getSafeInsets());
        assertEquals("1080,2340", getDeviceResolution());
        assertEquals("1.0.0", getBundleVersion());
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperatorName("Carrier One");
        assertEquals("Carrier One", getTelecomOperatorName());
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_UMTS, 0};
        String[] names = {"LTE", "2G", "3G", "WIFI"};
        for (int i = 0; i < 4; i++) {
            // Types 0 and 1 are mobile and wifi. LTE gives "LTE", EDGE "2G", UMTS "3G", and wifi
            // "WIFI".
            NetworkInfo net = ShadowNetworkInfo.newInstance(null, i < 3 ? 0 : 1, subtypes[i], true, NetworkInfo.State.CONNECTED);
            // Sets the type name to match the type number.
            ReflectionHelpers.setField(net, "mTypeName", i < 3 ? "MOBILE" : "WIFI");
            shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(net);
            assertEquals(names[i], getNetworkType());
        }
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network the result is empty.
        assertEquals("", getNetworkType());
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
        assertEquals("02:11:22:33:44:55", getMacAddress());
        Path freq = Path.of("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        int khz = Files.isReadable(freq) ? Integer.parseInt(Files.readString(freq).trim()) : 0;
        // Mirrors the helper's format. An unreadable file gives "". 2400000 kHz gives "2.4GHz"
        // through float division, and 800000 kHz gives "800MHz".
        assertEquals(khz == 0 ? "" : khz >= 1000000 ? khz / 1000000f + "GHz" : khz / 1000 + "MHz",
                getProcessPrequency());
        assertEquals(35, getSDKVersion());
        Secure.putString(cr, Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", getDeviceID());
        shadowOf(tm).setSimCountryIso("kr");
        // A non-empty SIM country is returned as is.
        assertEquals("kr", getCountry());
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.JAPAN);
        shadowOf(tm).setSimCountryIso("");
        // An empty SIM country falls back to the default locale's country. The language is the
        // locale's tag, for example ja_JP.
        assertEquals("JP", getCountry());
        assertEquals("ja_JP", getLanguage());
        // Restores the locale so later tests keep their own.
        Locale.setDefault(saved);
        // With external storage not mounted the internal files directory is used. Once mounted,
        // the external one is used.
        assertEquals(activity.getFilesDir().getAbsolutePath(), getExternalFilesDir());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), getExternalFilesDir());
        assertEquals("sample", getAppId());
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 0);
        // A rotation setting of 0 means locked, and 1 means unlocked.
        assertTrue(GetAutorotateSetting() == 0 && IsOrientationLocked());
        Settings.System.putInt(cr, Settings.System.ACCELEROMETER_ROTATION, 1);
        assertTrue(GetAutorotateSetting() == 1 && !IsOrientationLocked());
        long tick = GetRealtimeSinceStartupTick();
        Thread.sleep(50);
        // The value is in milliseconds. A 50 ms sleep must add at least 45, leaving room for timer
        // slack.
        assertTrue(GetRealtimeSinceStartupTick() - tick >= 45);
        long used = GetUsedMemory(), free = GetFreeMemory();
        assertTrue(used > 0 && free > 0 && used + free <= Runtime.getRuntime().maxMemory());
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        shadowOf(am).setMemoryClass(192);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 3 GiB in bytes is expected as 3L << 20, so available memory is reported in kB.
        // dalvik_Max is likewise maxMemory / 1024.
        mi.availMem = 3L << 30;
        mi.lowMemory = true;
        shadowOf(am).setMemoryInfo(mi);
        JSONObject status = new JSONObject(GetMemoryStatus());
        assertTrue(status.getBoolean("native_lowMemory"));
        // The memory class of 192 is passed through unchanged, and nativePrivateDirty stays 777.
        assertEquals(List.of(Runtime.getRuntime().maxMemory() / 1024, 192L, 3L << 20, 70L, 40L, 777L), Stream.of("dalvik_Max",
                "dalvik_MaxPerProcess", "native_availableMemory", "pss_total", "pss_native", "pss_totalPrivateDirty").map(status::optLong).toList());
    }

    // Device ids: getUUID hashes ANDROID_ID or keeps a random one for the excluded id; getUUID2 is stored MD5 halves.
    @Test
    public void deviceIds() throws Exception {
        ContentResolver cr = activity.getContentResolver();
        Secure.putString(cr, Secure.ANDROID_ID, "a1b2c3");
        int h = "a1b2c3".hashCode();
        // The UUID is built from the ANDROID_ID's hashCode in both halves.
        assertEquals(new UUID(h, h).toString(), getUUID());
        // For this excluded id a random UUID is made instead and stored under
        // devicePrefs/device_id. The next call returns the stored one.
        Secure.putString(cr, Secure.ANDROID_ID, "9774d56d682e549c");
        String random = getUUID();
        assertEquals(random, UUID.fromString(random).toString());
        assertEquals(random, activity.getSharedPreferences("devicePrefs", 0).getString("device_id", null));
        assertEquals(random, getUUID());

        ShadowBuild.setManufacturer("Google");
        ShadowBuild.setModel("Pixel 8");
        Secure.putString(cr, Secure.ANDROID_ID, "a1b2c3");
        // %032x keeps the leading zeros that BigInteger drops, so the digest is always 32 hex
        // digits.
        String md5 = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest("0,0,a1b2c3Google Pixel 8".getBytes())));
        String id = getUUID2();
        // The same MD5 appears twice, joined by "-", and is stored under ff_openudid/device_id.
        assertEquals(md5 + "-" + md5, id);
        assertEquals(id, activity.getSharedPreferences("ff_openudid", 0).getString("device_id", null));
        Secure.putString(cr, Secure.ANDROID_ID, "d4e5f6");
        // Once stored, the id no longer follows ANDROID_ID.
        assertEquals(id, getUUID2());
    }

    // Clipboard: copied text comes back; an empty or non-text clipboard gives "".
    @Test
    public void clipboard() {
        assertEquals("", getClipboardText());
        copyToClipboard("code 123");
        idle();
        assertEquals("code 123", getClipboardText());
        activity.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newRawUri("u", Uri.parse("http://x")));
        // A clip whose first item is a URI, not text, reads as "".
        assertEquals("", getClipboardText());
    }

    // Screen helpers: window flag, spinner layer, keyboard, exit dialog, toast, e-mail, packet key, apps, permissions.
    @Test
    public void screenHelpers() {
        keepScreenOn(true);
        idle();
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        keepScreenOn(false);
        idle();
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ViewGroup content = activity.findViewById(android.R.id.content);
        int children = content.getChildCount();
        showActivityIndicator(true);
        idle();
        assertEquals(children + 1, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(children)).getChildAt(0) instanceof ProgressBar);
        // A second hide call with no spinner shown leaves the view count as it was.
        showActivityIndicator(false);
        showActivityIndicator(false);
        idle();
        assertEquals(children, content.getChildCount());

        EditText field = new EditText(activity);
        content.addView(field);
        field.requestFocus();
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(field, 0);
        // With no current focus on the activity the keyboard stays up. Once the field is focus, it
        // hides.
        hideKeyboard();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        shadowOf(activity).setCurrentFocus(field);
        hideKeyboard();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        showExit("Quit?");
        idle();
        // Text without "&" parts shows no dialog. "Quit?&Yes&No" gives the message, the positive
        // label and the negative label.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        showExit("Quit?&Yes&No");
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Quit?", shadowOf(dialog).getMessage());
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button finishes the activity.
        assertTrue(activity.isFinishing());

        showToast("Saved", Toast.LENGTH_SHORT);
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        sendEmail("Bug", "It broke");
        idle();
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(List.of(Intent.ACTION_SEND, "plain/text", "Bug", "It broke"), List.of(mail.getAction(), mail.getType(),
                mail.getStringExtra(Intent.EXTRA_SUBJECT), mail.getStringExtra(Intent.EXTRA_TEXT)));

        // The key starts empty and round-trips non-ASCII text.
        assertEquals("", getPacketKey());
        setPacketKey("열쇠");
        assertEquals("열쇠", getPacketKey());

        assertFalse(isAppInstalled(0));
        for (String name : new String[]{"com.whatsapp", "com.kakao.talk"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        // Index 0 was false before the two installs and true after. After the installs, index 4 is
        // also true, while 5 and 7 stay false.
        assertTrue(isAppInstalled(0));
        assertTrue(isAppInstalled(4));
        assertFalse(isAppInstalled(5));
        assertFalse(isAppInstalled(7));

        assertFalse(CheckPermissionGranted(CAMERA));
        RequestPermission(CAMERA, 8);
        idle();
        assertEquals(8, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Without the permission the request goes to the activity with its code, and Unity gets
        // nothing yet.
        assertTrue(sent("OnRequestPermission").isEmpty());
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertTrue(CheckPermissionGranted(CAMERA));
        RequestPermission(CAMERA, 9);
        idle();
        // Once the permission is granted, requesting it sends Unity a result with error 0.
        assertEquals(List.of("{\"permission\":\"android.permission.CAMERA\",\"error\":0}"), sent("OnRequestPermission"));
    }
}
