/*
 * Static bridge methods that Unity scripts call to reach Android: device facts (screen, cut-out,
 * network, memory, locale, identifiers), UI actions posted to Common's handler, runtime
 * permissions and Play Games video-capture state. Results go back either as return values, mostly
 * strings that fall back to "" on failure, or as UnitySendMessage calls to the object named by
 * getCallbackName. Shared static state includes the last opened-URL query, the loading overlay,
 * the packet key bytes and three recording flags. onNewIntent, onResume,
 * onRequestPermissionsResult and onLowMemory forward events to Unity. Nearly every method reads
 * UnityPlayer.currentActivity, so it must already be set when they run.
 */
package com.cynovia.unityplugins;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.cynovia.common.Common;
import com.cynovia.common.Devices;
import com.cynovia.common.Log;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.IntBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityPluginCommon {

	/**
	 * Set once when the class loads; System.nanoTime is monotonic, so GetRealtimeSinceStartupTick
	 * never goes backwards even if the wall clock changes.
	 */
	private static final long startTime;
	static {
		Log.Print("Created common plugin.");
		startTime = System.nanoTime();
		// Hands this class to Common's activity-handler registry at first load.
		Common.addActivityHandler(UnityPluginCommon.class);
	}
	/**
	 * Stays true until the first onResume, so the intent that launched the activity is examined
	 * exactly once; later intents arrive through onNewIntent instead.
	 */
	private static boolean needsHandleOpenUrl = true;
	/**
	 * Last query taken from an opened URL, "" when none; overwritten on every onHandleOpenUrl call
	 * and readable later through getSavedOpenUrlQuery.
	 */
	private static String openUrlQuery = "";
	public static void onNewIntent(Intent intent) {
		onHandleOpenUrl( intent );
	}
	public static void onResume() {
		if ( needsHandleOpenUrl ) {
			//first
			onHandleOpenUrl( UnityPlayer.currentActivity.getIntent() );
			needsHandleOpenUrl = false;
		}
		// Runs on every resume, not only the first, so the capture flags are refreshed each time
		// the app comes back.
		updateRecordingState();
	}

	private static String getOpenUrlQueryFromIntent(Intent intent) {
		String ret = "";
		try {
			if ( intent == null ) {
				Log.Print( "intent null!" );
				return ret;
			}
			Log.Print( "intent : " + intent.toString() );
			final String action = intent.getAction();
			if ( action == null ) {
				Log.Print( "action null!" );
				return ret;
			}
			Log.Print( "action : " + action );
			final Uri uri = intent.getData();
			if ( uri == null ) {
				Log.Print( "uri null!" );
				return ret;
			}
			Log.Print( "uri : " + uri.toString() );
			final String host = uri.getHost();
			if ( host == null ) {
				Log.Print( "host null!" );
				return ret;
			}
			Log.Print( "host : " + host );
			final String query = uri.getQuery();
			if ( query == null ) {
				Log.Print( "query null!" );
				return ret;
			}
			Log.Print( "query : " + query );
			ret = query;
		} catch(Exception e) {
			Log.PrintError( "onHandleOpenUrl: exception=" + e.toString() );
		}
		return ret;
	}

	//支持されていなければ "" を返す
	private static final StringBuilder builder = new StringBuilder();
	/**
	 * Result is "left,top,right,bottom" in pixels, for example "0,84,0,0". Below API 28, or when
	 * the window reports no cut-out, it falls to the final return.
	 */
	public static String getSafeInsets() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			final DisplayCutout cutout = UnityPlayer.currentActivity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			if ( cutout != null ) { 
				// The shared builder is emptied first so text from the previous call does not
				// carry over.
				builder.setLength(0);
				builder.append( cutout.getSafeInsetLeft() );
				builder.append( "," );
				builder.append( cutout.getSafeInsetTop() );
				builder.append( "," );
				builder.append( cutout.getSafeInsetRight() );
				builder.append( "," );
				builder.append( cutout.getSafeInsetBottom() );
				return builder.toString();
			}
		}
		return "";
	}

	/**
	 * Returns "width,height", for example "1080,2400". On API 17+ getRealSize counts the full
	 * panel including system bars, while the older getSize path reports only the area available to
	 * the app. Any exception, or a missing activity, gives "".
	 */
	public static String getDeviceResolution() {
		if ( UnityPlayer.currentActivity != null ) {
			try {
				final WindowManager wm = (WindowManager)UnityPlayer.currentActivity.getSystemService(Context.WINDOW_SERVICE);
				final Display display  = wm.getDefaultDisplay();
				Point   size    = new Point();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					display.getRealSize(size);
					Log.Print("[SCREEN:NATIVE getRealSize width = " + size.x + " height = " + size.y);
				} else {
					display.getSize( size );
					Log.Print("[SCREEN:NATIVE getScreenResolution width = " + size.x + " height = " + size.y);
				}
				return size.x + "," + size.y;
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		} else {
			return "";
		}
	}

	/**
	 * Unity is messaged even when no query was found, in which case it receives "", so the
	 * OnHandleOpenUrl handler must accept an empty string.
	 */
	private static void onHandleOpenUrl(Intent intent) {
		try {
			openUrlQuery = getOpenUrlQueryFromIntent( intent );
			UnityPlayer.UnitySendMessage( getCallbackName(), "OnHandleOpenUrl", openUrlQuery );
		} catch(Exception e) {
			Log.PrintError( "onHandleOpenUrl: exception=" + e.toString() );
		}
	}
	/**
	 * The clipboard write is posted to Common's handler, so it happens after this method returns.
	 */
	public static void copyToClipboard(final String str) {
		Common.getHandler().post( () -> {
			final ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("label", str);
				clipboard.setPrimaryClip(clip);
		});
	}

	/**
	 * Runs on the calling thread and reads only the first item of a plain-text clip; any other
	 * clip type, or an empty clipboard, gives "".
	 */
	public static String getClipboardText() {
		final ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		if ( clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ) {
			final ClipData clip = clipboard.getPrimaryClip();
			if ( clip != null ) {
				return clip.getItemAt(0).getText().toString();
			}
		}
		return "";
	}

	/**
	 * Increments an element of a null array, which throws NullPointerException and ends the
	 * process unless a caller catches it.
	 */
	public static void makeHardCrash() {
		byte[] nullArray = null;
		nullArray[0]++;
	}

	/**
	 * Window flag changes are posted to Common's handler rather than applied on the calling
	 * thread.
	 */
	public static void keepScreenOn(final boolean value) {
		Common.getHandler().post( () -> {
			if (value) {
				UnityPlayer.currentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
			else {
				UnityPlayer.currentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		});
	}

	/**
	 * Resolves the application label through its resource id; if labelRes is 0, getString throws
	 * Resources.NotFoundException.
	 */
	static String getProductName() {
		int stringId = UnityPlayer.currentActivity.getApplicationInfo().labelRes;
		return UnityPlayer.currentActivity.getString(stringId);
	}

	public static String getBundleVersion() {
		return Common.getBundleVersion( UnityPlayer.currentActivity );
	}

	public static String getTelecomOperatorName() {
		final TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Any type other than "mobile" reports "WIFI". Mobile subtypes other than LTE and the five
	 * listed fall back to "3G". With no active network it reports "".
	 */
	public static String getNetworkType() {
		final ConnectivityManager connectivityManager = (ConnectivityManager) UnityPlayer.currentActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo == null) {
			return "";
		}
		// The type name is compared case-insensitively, so "MOBILE" and "mobile" both take this
		// branch.
		if (networkInfo.getTypeName().equalsIgnoreCase("mobile")) {
			int downType = networkInfo.getSubtype();
			switch (downType) {
				case TelephonyManager.NETWORK_TYPE_LTE:
					return "LTE";
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return "2G";
				default:
					break;
			}
			// Every mobile subtype not matched above lands here, for example UMTS, HSPA or NR, so
			// all of them report "3G".
			return "3G";
		}
		return "WIFI";
	}

	public static String getMacAddress() {
		try {
			final WifiManager wifiManager = (WifiManager) UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			return wifiInfo.getMacAddress();
		} catch (Exception e) {
			e.printStackTrace();
			// The string "null" is returned here, which differs from a Java null coming back from
			// getMacAddress itself.
			return "null";
		}
	}

	/**
	 * Reads the first line of cpu0's max-frequency file through a shell cat. A value of at least
	 * 1,000,000 is divided as a float, so "2400000" becomes "2.4GHz"; smaller values use integer
	 * division, so "800000" becomes "800MHz". An empty line leaves "", and only IOException is
	 * caught, so a non-numeric line throws NumberFormatException to the caller.
	 */
	public static String getProcessPrequency() {
		Process process = null;
		BufferedReader reader = null;
		String result = "";

		try {
			process = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");

			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

			String line = reader.readLine();
			if (!TextUtils.isEmpty(line)) {
				int hz = Integer.parseInt(line);
				result = (hz >= 1000000) ? hz / 1000000f + "GHz" : hz / 1000 + "MHz";
			}
			reader.close();
			process.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	//TODO needs thread safe
	private static InheritRelativeLayout loadingLayout_ = null;

	private static final class InheritRelativeLayout extends RelativeLayout {
		InheritRelativeLayout(Context context) {
			super(context);
		}
	}

	/**
	 * A true call attaches a full-screen layout with a large ProgressBar centred in it. Each true
	 * call builds a new layout and overwrites loadingLayout_, so a later false removes only the
	 * newest one. A false call with nothing shown does nothing.
	 */
	public static void showActivityIndicator(final boolean visible) {
		Common.getHandler().post( () -> {
			if (visible) {
				loadingLayout_ = new InheritRelativeLayout( UnityPlayer.currentActivity.getApplicationContext() );
				final RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
				rlp.addRule( RelativeLayout.CENTER_IN_PARENT );
				final ViewGroup.LayoutParams vlp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
				UnityPlayer.currentActivity.addContentView(loadingLayout_, vlp);
				final ProgressBar progressbar = new ProgressBar( UnityPlayer.currentActivity.getApplicationContext(), null, android.R.attr.progressBarStyleLarge);
				loadingLayout_.addView(progressbar, rlp);
			}
			else {
				if ( loadingLayout_ == null ) {
					return;
				}
				// The parent is the content container that addContentView attached the layout to.
				ViewManager vm = (ViewManager)loadingLayout_.getParent();
				vm.removeView( loadingLayout_ );
				loadingLayout_ = null;
			}
		});
	}

	//param format    dialogTitle + '&' + OKボタンラベル + '&' + cancelボタンラベル
	public static void showExit(final String param)
	{
		Common.getHandler().post( () -> {
			// Fields past the third are ignored. A title containing '&' shifts the other fields,
			// for example "A&B&Yes&No" shows "A" with buttons "B" and "Yes".
			String[] header = param.split("&");
			if (header.length < 3) { // format is wrong
				return;
			}

			final String dialogTitle  = header[0];
			final String okButtonText = header[1];
			final String noButtonText = header[2];

			AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
			builder.setMessage(dialogTitle);
			builder.setCancelable(true);

			// The positive button finishes the activity; the negative button and back/outside taps
			// only dismiss the dialog.
			builder.setPositiveButton( okButtonText, (dialog, id) -> {
				UnityPlayer.currentActivity.finish();
				dialog.cancel();
			});

			builder.setNegativeButton( noButtonText, (dialog, id) -> dialog.cancel());

			AlertDialog alert = builder.create();
			alert.show();
		});
	}

	/**
	 * When the system ID is empty or equals a fixed value, a random UUID is stored under device_id
	 * in devicePrefs and returned on every later call until app data is cleared. Otherwise the ID
	 * is hashed on every call, so the result is stable as long as the ID is.
	 */
	public static String getUUID() {
		String ANDROID_ID = "9774d56d682e549c";
		// Concatenating with "" turns a null result into the text "null", which is not empty and
		// so takes the hash path.
		String sANDROID_ID = "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (ANDROID_ID.equals(sANDROID_ID) || sANDROID_ID.isEmpty()) {

			final SharedPreferences prefs 
				= UnityPlayer.currentActivity.getSharedPreferences("devicePrefs", Context.MODE_PRIVATE);

			String uuid = prefs.getString("device_id", null);
			if (uuid == null) {
				uuid = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("device_id", uuid);
				editor.apply();
			}
			return uuid;
		}
		// Both 64-bit halves are the same sign-extended int hash. A hash of 1 gives
		// "00000000-0000-0001-0000-000000000001", and a hash of -1 gives all 'f' digits.
		return new UUID(sANDROID_ID.hashCode(), sANDROID_ID.hashCode()).toString();
	}

	/**
	 * Computed once and cached in the ff_openudid preferences under version 1; it is recomputed
	 * only when the stored version is below 1 or no id is stored.
	 */
	public static String getUUID2() {
		final SharedPreferences prefs =
				UnityPlayer.currentActivity.getSharedPreferences("ff_openudid", Context.MODE_PRIVATE);

		int currentVersion = prefs.getInt("version", 0);
		String uuid = prefs.getString("device_id", null);

		if (currentVersion < 1 || uuid == null) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("version", 1);

			String m_szDevIDShort = "0";
			try {
				// System.getProperty reads Java system properties, so unless a property with this
				// name is set in the VM it returns null, which becomes "0" below. Both reads use
				// the same key, so m_szDevIDShort and serial always end up equal.
				m_szDevIDShort = System.getProperty("ro.serialno");
			} catch (Exception e) {}

			m_szDevIDShort = (m_szDevIDShort == null) ? "0" : m_szDevIDShort;

			String serial = null;
			try {
				serial = System.getProperty("ro.serialno");
			} catch (Exception e) {}

			serial = (serial == null) ? "0" : serial;

			String ANDROID_ID = Settings.Secure.getString(
					UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (ANDROID_ID == null || "9774d56d682e549c".equals(ANDROID_ID))
				ANDROID_ID = "0";

			final String S1 = "0,0," + ANDROID_ID;
			String S2 = m_szDevIDShort + "," + serial + "," + ANDROID_ID;

			// S2 can only be "0,0,0" when the system ID was unusable, and then it becomes a random
			// UUID, so the later S2 test never matches and only S1 can select the error form.
			S2 = S2.equals("0,0,0") ? UUID.randomUUID().toString() : S2;
			String deviceInfo = Devices.getDeviceName();
			// Example: with system ID "abc" and both properties null, S1 and S2 are both
			// "0,0,abc", so the result is two identical 32-hex MD5 halves joined by '-'. With no
			// usable ID, the result is "error+" followed by the device name.
			uuid = S1.equals("0,0,0") || S2.equals("0,0,0") ?
					"error+" + deviceInfo : md5(S1 + deviceInfo) + '-' + md5(S2 + deviceInfo);
			editor.putString("device_id", uuid);
			editor.apply();
		}

		return uuid;
	}

	public static String getSavedOpenUrlQuery() {
		return openUrlQuery;
	}
	public static void clearSavedOpenUrlQuery() {
		openUrlQuery = "";
	}

	/**
	 * Returns 32 lowercase hex characters, or "" if MD5 is unavailable. The input is encoded with
	 * the platform default charset, so non-ASCII text depends on that charset.
	 */
	private static String md5(String s) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// Masking with 0xFF stops sign extension: byte -1 gives "ff", not "ffffffff". The
				// loop then pads to two digits, so 0x0a gives "0a".
				StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
				while (h.length() < 2)
					h.insert(0, "0");
				hexString.append(h);
			}
			return hexString.toString();

		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getCountry() {
		final TelephonyManager telephonyManager = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode = telephonyManager.getSimCountryIso();
		// When there is no SIM country, the default locale's country is used instead, and that may
		// also be "".
		if (countryCode.isEmpty()) {
			countryCode = Locale.getDefault().getCountry();
		}
		return countryCode;
	}

	public static String getLanguage() {
		// Locale.toString joins language and country with an underscore, for example "ja_JP".
		return Locale.getDefault().toString();
	}

	/**
	 * Uses the app-specific external directory when storage is mounted, then falls back to
	 * internal files, and returns "" only if both are null.
	 */
	public static String getExternalFilesDir() {
		File folder = null;
		if ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			folder = UnityPlayer.currentActivity.getExternalFilesDir( null );
		}
		if ( folder == null ) {
			folder = UnityPlayer.currentActivity.getFilesDir();
		}
		if ( folder == null ) {
			return "";
		}

		return folder.getAbsolutePath();
	}

	/**
	 * Picks a storage root once and caches it under data_path in devicePrefs. Internal wins only
	 * with strictly more free space, so a tie goes to external. If the cached directory no longer
	 * exists, the key is removed and the method recurses; with the key gone it takes the first
	 * branch, so it recurses at most once.
	 */
	private static String getPersistentDataPath()
	{
		final SharedPreferences prefs = UnityPlayer.currentActivity.getSharedPreferences("devicePrefs", Context.MODE_PRIVATE);
		String path = prefs.getString("data_path", null);

		if (path == null) {
			final String status = Environment.getExternalStorageState();
			final File internal = UnityPlayer.currentActivity.getFilesDir();

			final File external = Environment.MEDIA_MOUNTED.equals(status) ?
					UnityPlayer.currentActivity.getExternalFilesDir(null) : null;

			if (external == null) {
				path = internal.getAbsolutePath();
			} else {
				long space_internal = getAvailableSpace(internal);
				long space_external = getAvailableSpace(external);
				path = space_internal > space_external ?
						internal.getAbsolutePath() : external.getAbsolutePath();
				Log.Print("[INTERNAL] " + internal.getAbsolutePath() + " " + space_internal);
				Log.Print("[EXTERNAL] " + external.getAbsolutePath() + " " + space_external);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("data_path", path);
			editor.apply();
		} else {
			final File cache = new File(path);
			if (!cache.exists()) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.remove("data_path");
				editor.apply();
				return getPersistentDataPath();
			}
		}
		return path;
	}

	/**
	 * Returns free bytes, or -1 on any failure so the other directory wins the comparison. Below
	 * API 18 both factors are widened to long before multiplying; 1,000,000 blocks of 4096 bytes
	 * is 4,096,000,000, which would overflow an int.
	 */
	private static long getAvailableSpace(final File dir)
	{
		try
		{
			final StatFs stat = new StatFs( dir.getPath() );
			return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ?
					(long)stat.getAvailableBlocks() *(long)stat.getBlockSize() :
					stat.getAvailableBytes();
		} catch ( Exception e ) {
			return -1;
		}
	}

	public static String getAppId() {
		Activity unityActivity = UnityPlayer.currentActivity;
		Resources resources = unityActivity.getResources();
		// Looks up a string resource named app_id in the app's own package; if none exists,
		// getIdentifier yields 0 and getString throws.
		return resources.getString(resources.getIdentifier("app_id", "string", unityActivity.getPackageName()));
	}

	public static void showToast(final String str, final int duration) {
		// duration is handed straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Common.getHandler().post( () -> Toast.makeText(UnityPlayer.currentActivity.getApplicationContext(), str, duration).show() );
	}

	public static void setAppIconBadge(final int count) {
		// Only logs the count; no badge is changed.
		Log.Print("setAppIconBadge " + count);
	}

	public static int getSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static String getDeviceID() {
		// A null system ID comes back as the text "null".
		return "" + Settings.Secure.getString(UnityPlayer.currentActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Queries the EGL context current on the calling thread, so it needs a thread with a bound GL
	 * context. The value is the largest texture edge in pixels, for example 4096.
	 */
	public static int getMaxTextureSize() {
		final EGL10 egl = (EGL10) EGLContext.getEGL();
		final EGLContext eglContext = egl.eglGetCurrentContext();
		final GL10 gl = (GL10) eglContext.getGL();
		IntBuffer   pv = IntBuffer.allocate(1);
		gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, pv);
		return pv.get();
	}

	/**
	 * Bytes stored by setPacketKey with the default charset; getPacketKey decodes them as UTF-8,
	 * or returns "" when nothing has been set.
	 */
	private static byte[] packetKey_ = null;
	public static String getPacketKey() {
		if (packetKey_ == null) {
			return "";
		}
		try {
			return new String(packetKey_, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void setPacketKey(String key) {
		byte[] packet = key.getBytes();

		// The array is reused when the new key has the same byte length and reallocated otherwise;
		// a null key throws NullPointerException at getBytes.
		if (packetKey_ == null || packet.length != packetKey_.length) {
			packetKey_ = new byte[packet.length];
		}

		System.arraycopy(packet, 0, packetKey_, 0, packet.length);
	}

	/**
	 * Each type code from 0 to 6 maps to fixed package names; code 0 accepts either of two names,
	 * and any other code returns false.
	 */
	public static boolean isAppInstalled(final int type) {
		switch (type) {
			case 0:
				if (appInstalledOrNot("net.whatsapp.WhatsApp")) {
					return true;
				}
				return appInstalledOrNot("com.whatsapp");
			case 1:
				return appInstalledOrNot("com.twitter.android");
			case 2:
				return appInstalledOrNot("com.tencent.mm");
			case 3:
				return appInstalledOrNot("jp.naver.line.android");
			case 4:
				return appInstalledOrNot("com.kakao.talk");
			case 5:
				return appInstalledOrNot("com.kakao.story");
			case 6:
				return appInstalledOrNot("com.kayac.nakamap");
			default:
				break;
		}
		return false;
	}

	private static boolean appInstalledOrNot(String packageName) {
		PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
		boolean app_installed;
		try {
			// getPackageInfo throws when the package is absent; any exception counts as not
			// installed.
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (Exception e) {
			app_installed = false;
		}
		return app_installed;
	}

	public static void sendEmail(final String subject, final String msg) {
		Common.getHandler().post( () -> {
			// The send intent is built and started on Common's handler; the system lets the user
			// choose the receiving app.
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("plain/text");
			send.putExtra(Intent.EXTRA_SUBJECT, subject);
			send.putExtra(Intent.EXTRA_TEXT, msg);
			UnityPlayer.currentActivity.startActivity(send);
		});
	}

	/**
	 * Set by hideNavigationWithDelay and cleared by hideNavigation. If several delayed calls
	 * overlap, the first runnable to fire hides the bars and clears the flag, so the remaining
	 * runnables skip.
	 */
	private static boolean canHideNavigationWithDelay = false;

	private static void hideNavigation() {
		canHideNavigationWithDelay = false;
		// IMMERSIVE_STICKY needs KitKat; on older versions the flag is still cleared but the bars
		// stay visible.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			UnityPlayer.currentActivity.getWindow().getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
							View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
							View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | // hide nav bar
							View.SYSTEM_UI_FLAG_FULLSCREEN | // hide status bar
							View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}

	public static void hideNavigationWithDelay() {
		canHideNavigationWithDelay = true;
		// The 500 ms delay runs on Common's handler, and the flag is checked only when the delay
		// ends.
		Common.getHandler().postDelayed( () -> {
			if (canHideNavigationWithDelay) {
				hideNavigation();
			}
		}, 500L);
	}

	public static void hideKeyboard() {
		// Runs on the calling thread and does nothing when no view has focus.
		final View view = UnityPlayer.currentActivity.getCurrentFocus();
		if (view != null) {
			final InputMethodManager imm = (InputMethodManager) UnityPlayer.currentActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	public static long GetRealtimeSinceStartupTick()
	{
		// Converts nanoseconds since class load to milliseconds; 2,500,000,000 ns gives 2500.
		return ((System.nanoTime() - startTime) / 1000000);
	}

	public static long GetUsedMemory() {
		final Runtime runtime = Runtime.getRuntime();
		// Bytes of the Java heap in use, which is allocated heap minus its free part.
		return runtime.totalMemory() - runtime.freeMemory();
	}

	public static long GetFreeMemory() {
		final Runtime runtime = Runtime.getRuntime();
		return runtime.freeMemory();
	}

	/**
	 * Builds a JSON snapshot. Heap figures are in KB, memory classes in MB, and availMem and
	 * threshold in KB. PSS values, reported in KB, are divided down to MB, while the dirty totals
	 * stay in KB. getProcessMemoryInfo receives one pid, so the loop normally runs once, and the
	 * last entry's values are kept. Any exception returns "".
	 */
	public static String GetMemoryStatus() {
		try {
			Runtime rtt         = Runtime.getRuntime();
			int     dalvikTotal = (int)(rtt.totalMemory()/1024);
			int     dalvikFree  = (int)(rtt.freeMemory() /1024);
			int     dalvikMax   = (int)(rtt.maxMemory()  /1024);
			int     dalvikUsed  = dalvikTotal - dalvikFree;

			final ActivityManager activityManager = (ActivityManager) 
				UnityPlayer.currentActivity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

			int memoryClass = activityManager.getMemoryClass();
			int largeMemoryClass = activityManager.getLargeMemoryClass();

			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			activityManager.getMemoryInfo(mi);
			int availableMemory = (int)(mi.availMem / 1024);
			int threshold     = (int)(mi.threshold/ 1024);
			boolean lowMemory = mi.lowMemory;

			int PSS_total             = 0;
			int PSS_dalvik            = 0;
			int PSS_native            = 0;
			int PSS_other             = 0;
			int PSS_totalPrivateDirty = 0;
			int PSS_totalSharedDirty  = 0;

			int PID = android.os.Process.myPid();
			int[] myMempid = new int [] {PID};
			Debug.MemoryInfo[] memoryInfo = activityManager.getProcessMemoryInfo( myMempid);

			int count = 0;
			for ( Debug.MemoryInfo pidMemoryInfo: memoryInfo )
			{
				PSS_total             = pidMemoryInfo.getTotalPss()         / 1024;
				PSS_dalvik            = pidMemoryInfo.dalvikPss             / 1024;
				PSS_native            = pidMemoryInfo.nativePss             / 1024;
				PSS_other             = pidMemoryInfo.otherPss              / 1024;
				PSS_totalPrivateDirty = pidMemoryInfo.getTotalPrivateDirty() ;
				PSS_totalSharedDirty  = pidMemoryInfo.getTotalSharedDirty()  ;
				count++;
				Log.Print("nativePSS: [" + count + "] " + PSS_native);
			}

			JSONObject jobj = new JSONObject();

			jobj.put("dalvik_Total"            , dalvikTotal                );
			jobj.put("dalvik_Free"             , dalvikFree                 );
			jobj.put("dalvik_Max"              , dalvikMax                  );
			jobj.put("dalvik_Used"             , dalvikUsed                 );
			jobj.put("dalvik_MaxPerProcess"    , memoryClass                );
			jobj.put("dalvik_LargeMaxPerProcess", largeMemoryClass          );
			jobj.put("native_availableMemory"  , availableMemory            );
			jobj.put("native_threshold"        , threshold                  );
			jobj.put("native_lowMemory"        , lowMemory                  );
			jobj.put("pss_total"               , PSS_total                  );
			jobj.put("pss_dalvik"              , PSS_dalvik                 );
			jobj.put("pss_native"              , PSS_native                 );
			jobj.put("pss_other"               , PSS_other                  );
			jobj.put("pss_totalPrivateDirty"   , PSS_totalPrivateDirty      );
			jobj.put("pss_totalSharedDirty"    , PSS_totalSharedDirty       );

			String jobjstr = jobj.toString();
			Log.Print( "GetMemoryStatus: " + jobjstr );
			return jobjstr;

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	//画面の向きがロックされている場合はtrue.
	public static boolean IsOrientationLocked () {
		int currentRotation = 0;
		boolean isLocked = true;
		try {
			// The setting is 1 when auto-rotate is on; a failed read is treated as 0 and so
			// reports locked.
			currentRotation = Settings.System.getInt(UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
		} catch (Exception e) {
			e.printStackTrace();
			currentRotation = 0;
		}
		isLocked = currentRotation != 1;
		return isLocked;
	}

	/**
	 * Returns the current grant state without asking the user.
	 */
	public static boolean CheckPermissionGranted(String permission) {
		if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}
  /**
   * The result reaches Unity's OnRequestPermission as JSON, with error 0 for granted and -1 for
   * failure. Below API 23 it reports 0 at once. When a dialog is shown, the answer arrives later
   * through onRequestPermissionsResult.
   */
  public static void RequestPermission(final String permission, final int requestCode) {
		Common.getHandler().post( () -> {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		try {
			if (ActivityCompat.checkSelfPermission(UnityPlayer.currentActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(UnityPlayer.currentActivity,new String[]{permission}, requestCode);
			} else {
				UnityPlayer.UnitySendMessage(getCallbackName(), "OnRequestPermission", getPermissionResult(permission, 0));
			}
		} catch (Exception e) {
			UnityPlayer.UnitySendMessage(getCallbackName(), "OnRequestPermission", getPermissionResult(permission, -1));
		}
	} else {
			UnityPlayer.UnitySendMessage(getCallbackName(), "OnRequestPermission", getPermissionResult(permission, 0));
	}
		});
}


	/**
	 * Sends one message per permission, with 0 for granted and -1 otherwise. requestCode is not
	 * used, and empty arrays send nothing.
	 */
	public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		for (int i=0; i < permissions.length; i++) 
		{
			UnityPlayer.UnitySendMessage(getCallbackName(), "OnRequestPermission", getPermissionResult(permissions[i], (grantResults[i] == PackageManager.PERMISSION_GRANTED) ? 0 : -1));
		}
	}

	public static void onLowMemory() {
		// Passes the low-memory event to Unity with an empty payload.
		UnityPlayer.UnitySendMessage(getCallbackName(), "OnReceiveMemoryWarning", "");
	}

	/**
	 * Produces JSON such as {"permission":"android.permission.CAMERA","error":-1}; if a put fails,
	 * the fields written so far are still returned.
	 */
	private static String getPermissionResult(final String permission, final int error) {
			final JSONObject jsObject = new JSONObject();
			try {
				jsObject.put("permission", permission);
				jsObject.put("error", error);
			} catch (JSONException e) {
				Log.PrintError("onGetLocationFailed: exception=" + e.toString());
			}
			return jsObject.toString();
		}


	/**
	 * These flags are written only by Play Games task callbacks and read by the getters below;
	 * they start false.
	 */
	private static boolean _isRecordingAvailable    = false;
	private static boolean _isPreparedForRecording  = false;
	private static boolean _isCurrentlyRecording    = false;

	/**
	 * Below Lollipop this is always false. Otherwise it holds the last capture answer that
	 * checkRecordingAvailable received.
	 */
	private static boolean isRecordingAvailable() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return false;
		}
		Log.Print("GPGS : isRecordingAvailable" + _isRecordingAvailable);
		return _isRecordingAvailable;
	}

	/**
	 * Does nothing until UnityPluginGooglePlus reports a connection. The capture query is
	 * asynchronous, so the flag changes only after the success listener runs, and a failure leaves
	 * the previous value in place.
	 */
	static void checkRecordingAvailable() {
		try {
			if (!UnityPluginGooglePlus.isConnected()) {
				return;
			}

			Log.Print("GPGS : checkRecordingAvailable");
			Games.getVideosClient(
					UnityPlayer.currentActivity,
					GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)
			).isCaptureSupported().addOnSuccessListener( (b) -> {
				_isRecordingAvailable = b;
				Log.Print("GPGS : checkRecordingAvailable _isRecordingAvailable, " + b);
			}).addOnFailureListener( (e) -> {
				Log.Print("GPGS : checkRecordingAvailable isCaptureSupported failed, " + e.toString());
			});
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	public static boolean isPreparedForRecording() {
		return _isPreparedForRecording;
	}

	public static boolean isCurrentlyRecording() {
		return _isCurrentlyRecording;
	}

	/**
	 * Opens the capture overlay with request code 777. Success does not set the flags; they are
	 * refreshed by updateRecordingState on the next onResume, and only failure clears them here.
	 */
	public static void prepareRecording() {
		try {
			if (!isRecordingAvailable()) {
				return ;
			}
			Log.Print("GPGS : prepareRecording");
			Games.getVideosClient(
					UnityPlayer.currentActivity,
					GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)
			).getCaptureOverlayIntent().addOnSuccessListener( (intent) -> {
				UnityPlayer.currentActivity.startActivityForResult(intent, 777);
			})	.addOnFailureListener( (e) -> {
				_isPreparedForRecording = false;
				_isCurrentlyRecording   = false;
				Log.Print("GPGS : prepareRecording failed, " + e.toString());
			});
		} catch ( Exception e ) {
			Log.Print("GPGS : updateRecordingState exception, " + e.toString());
		}
	}

	/**
	 * On success it stores the overlay-visible and capturing state, then sends
	 * OnUpdateRecordingState with an empty payload, so Unity should read the flags back through
	 * isPreparedForRecording and isCurrentlyRecording.
	 */
	private static void updateRecordingState() {
		try {
			Log.Print("GPGS : updateRecordingState");

			if (!isRecordingAvailable()) {
				return ;
			}
			Log.Print("GPGS : updateRecordingState true");
			Games.getVideosClient(
					UnityPlayer.currentActivity,
					GoogleSignIn.getLastSignedInAccount(UnityPlayer.currentActivity)
			).getCaptureState().addOnSuccessListener( (cs) -> {
				_isPreparedForRecording  = cs.isOverlayVisible();
				_isCurrentlyRecording    = cs.isCapturing();
				Log.Print("GPGS : updateRecordingState success");
				UnityPlayer.UnitySendMessage(getCallbackName(), "OnUpdateRecordingState", "");
			}).addOnFailureListener( (e) -> {
				Log.Print("GPGS : updateRecordingState failed, " + e.toString());
			});
		} catch ( Exception e ) {
			Log.Print("GPGS : updateRecordingState exception, " + e.toString());
		}
	}


  public static int GetAutorotateSetting() {
		int setting = 0;
    try {
			// When the read fails, setting stays at 0.
			setting = Settings.System.getInt( UnityPlayer.currentActivity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
    } catch ( Exception e ) {
			Log.Print("RotationLockUtil : Couldn't retrieve auto rotation setting:" + e.toString());
		}
		return setting;//1=ON:0=OFF
  }

	/**
	 * Has an empty body; calling it only forces the static initializer to run if the class has not
	 * loaded yet.
	 */
	public static void create() { }
	/**
	 * Returns a fixed literal string.
	 */
	public static String getAesKey() { return "YOUR_AES_KEY"; }
	/**
	 * Names the Unity GameObject that every UnitySendMessage call in this class targets.
	 */
	public static String getCallbackName() { return "Plugin Callback Object"; }
}
