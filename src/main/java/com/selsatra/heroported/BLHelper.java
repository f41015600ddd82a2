/*
 * Exposes static entry points that connect the Lua game and the Android host. Requests from Lua
 * that need the activity become AppActivity.postMessage calls keyed by the constants below, and
 * results go back by queueing Lua global functions on the GL thread. Other methods read manifest
 * meta-data, the version name, an MD5 fingerprint of the signing certificate and a device
 * identifier, all through the shared sContext. init must be called with an AppActivity first:
 * before it the message wrappers do nothing, and most lookups throw NullPointerException.
 */
package com.selsatra.heroported;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class BLHelper {
    /**
     * Keys passed as the first argument of AppActivity.postMessage by the wrappers below;
     * MSG_WHAT_TOAST is posted by PayManager.showToast instead.
     */
    public static final String MSG_WHAT_LOAD_ADS = "LOAD_ADS" ;
    public static final String MSG_WHAT_SHOW_ADS = "SHOW_ADS";
    public static final String MSG_WHAT_SET_UID = "SET_UID";
    public static final String MSG_WHAT_PAY = "PAY";
    public static final String MSG_WHAT_TOAST = "TOAST";
    public static final String MSG_EXIT_GAME = "EXIT_GAME";
    public static final String MSG_JOIN_QQGROUP = "MSG_JOIN_QQGROUP" ;
    public static final String MSG_VERIFY_AGE = "MSG_VERIFY_AGE" ;
    public static final String MSG_UMENG_PAY = "UMENG_PAY" ;
    public static final String MSG_UMENG_BUY = "UMENG_BUY" ;
    public static final String MSG_UMENG_STARTLEVEL = "MSG_UMENG_STARTLEVEL" ;
    public static final String MSG_UMENG_FINISHLEVEL = "MSG_UMENG_FINISHLEVEL" ;
    public static final String MSG_UMENG_EVENTOBJECT = "MSG_UMENG_EVENTOBJECT" ;
    public static final String MSG_UMENG_EVENTVALUE = "MSG_UMENG_EVENTVALUE" ;
    /**
     * Set only by init and read by every other method; it must be an AppActivity, because the
     * message wrappers cast it to one.
     */
    private static Context sContext;
    /**
     * Lowercase hex characters indexed by a nibble value 0 to 15, used by digest.
     */
    private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Receives the JSON text built by PayManager.notifyPaySuccess or notifyPayFailure and hands it
     * to the Lua global LuaPayCallback.
     */
    public static void dealPayCallback(final String msg) {
        // queueEvent runs the Runnable later on the GL render thread, so the Lua call happens
        // there and not on the thread that reported the result.
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LuaPayCallback", msg);
            }
        });
    }

    public static void dealAdsCallback(final String msg) {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LuaAdsCallback", msg);
            }
        });
    }

    /**
     * Calls the Lua global LuaExitGame with a null string argument, deferred to the GL thread like
     * the callbacks above.
     */
    public static void luaExitGame() {
        Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("LuaExitGame", null);
            }
        });

}

    public static void setVerifyAge(boolean on){
        // Before init this check makes the request a silent no-op, and the same pattern guards
        // every postMessage wrapper below.
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_VERIFY_AGE, on);
        }
    }

    public static void umengBuy(String eventId, int quantity, double price) {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_BUY, eventId, quantity, price);
        }
    }

    public static void umengPay(double num, double price, int source) {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_PAY, num, price, source);
        }
    }
    public static void umengStartLevel(String level){
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_STARTLEVEL, level);
        }
    }
    public static void umengFinishLevel(String level){
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_FINISHLEVEL, level);
        }
    }
    public static void umengEventObject(String eventID,String objectName){
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_EVENTOBJECT, eventID,objectName);
        }
    }
    public static void umengEventValue(String eventID,int quantity){
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_UMENG_EVENTVALUE, eventID,quantity);
        }
    }
    /**
     * Treats the integer meta-data EM_HASADS as a flag: 1 gives true, while any other value, a
     * missing key (read with default 0) or an unresolved package gives false.
     */
    public static boolean hasAds() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            int flag = appInfo.metaData.getInt("EM_HASADS",0);
            // Logged at error level on every call, whatever the flag value.
            Log.e("hasAds",""+flag);
            return flag == 1;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void joinQQGroup(String key) {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_JOIN_QQGROUP, key);
        }
    }

    public static void exitGame() {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_EXIT_GAME);
        }
    }

    public static void loadAds() {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_WHAT_LOAD_ADS);
        }
    }

    public static void showAds() {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_WHAT_SHOW_ADS);
        }
    }

    public static void setUserID(String uid) {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_WHAT_SET_UID, uid);
        }
    }

    public static void pay(String orderID, String content, float amount) {
        if (BLHelper.sContext != null) {
            ((AppActivity) BLHelper.sContext).postMessage(MSG_WHAT_PAY, orderID, content, amount);
        }
    }

    /**
     * Returns versionName, or "1.0" when the manifest has none. It returns "" if the lookup
     * throws, which includes a NullPointerException before init, because the catch covers every
     * Exception.
     */
    public static String getVersion() {
        String version = "";
        try {
            PackageInfo pi = sContext.getPackageManager().getPackageInfo(
                    sContext.getPackageName(), 0);
            version = pi.versionName;
            if (version == null) {
                return "1.0";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    public static void init(Context context) {
        // Must run before any other method here; a later call replaces the context for all
        // callers.
        BLHelper.sContext = context;
    }

    /**
     * Like the other meta-data getters, this returns null when the key is absent, because
     * Bundle.getString does. The fixed fallback is returned only when the package name cannot be
     * resolved.
     */
    public static String getChannelCode() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("EM_CHANNEL_CODE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getChannelName() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("EM_CHANNEL_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "未知";
        }
    }

    public static String getVendorName() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("VENDOR_NAME");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "unknow";
        }
    }

    public static String getPayUrl() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("PAY_URL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the MD5 fingerprint of the first signing certificate, always 32 lowercase hex
     * characters, or "" if the package is not found.
     */
    public static String getAPPSecretString() {
        String secret = "";
        try {
            PackageManager pm = sContext.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(sContext.getPackageName(), PackageManager.GET_SIGNATURES);
            secret = digest(packageInfo.signatures[0].toByteArray());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return secret;
    }

    // MD5
    public final static String digest(byte[] in) {
        try {
            // Any failure, such as an unavailable algorithm, is caught below and turned into "".
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(in);
            byte[] bytes = md.digest();
            int l = bytes.length;
            // For MD5, l is 16, so out holds 32 characters, two per digest byte.
            char[] out = new char[l << 1];
            int i = 0;
            // i walks the digest bytes while j moves two slots per byte. Example: byte 0xAB (-85)
            // gives (0xF0 & b) = 0xA0, shifted to 10 for 'a', and 0x0F & b = 11 for 'b', writing
            // "ab".
            for (int j = 0; i < l; i++) {
                byte b = bytes[i];
                // The mask comes before the unsigned shift so that a negative byte can never give
                // an index above 15.
                out[j++] = hexDigits[(0xF0 & b) >>> 4];
                out[j++] = hexDigits[0x0F & b];
            }
            return new String(out);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAppKey() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("EM_APPKEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUMengKey() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_PALTFORM_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUMengChannel() {
        try {
            ApplicationInfo appInfo = sContext.getPackageManager()
                    .getApplicationInfo(sContext.getPackageName(),
                            PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("UMENG_PALTFORM_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * get phone device id
     */
    public static String getDeviceID() {
        // Picks an identifier in this order: a fixed string when READ_PHONE_STATE is denied on
        // Android 6.0 or later, the TelephonyManager device id, a UUID made from ANDROID_ID, and
        // finally getDeviceUUID.
        final TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
        // Runtime permission checks exist only from API 23 (M); on older releases the manifest
        // grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (sContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return "123456789";
        }
        String tmDevice, androidId;
        tmDevice = tm.getDeviceId();
        // A null device id falls back to ANDROID_ID. nameUUIDFromBytes builds a version 3
        // (MD5-based) UUID, so the same ANDROID_ID always maps to the same 36-character string.
        if (tmDevice == null) {
            androidId = Settings.Secure.getString(sContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            try {
                // the fixed ANDROID_ID 9774d56d682e549c is not used as an id
                if (!"9774d56d682e549c".equals(androidId)) {
                    // Use the Android ID
                    tmDevice = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
                } else {
                    tmDevice = getDeviceUUID(sContext);
                }
            } catch (Exception e) {
                // An encoding failure or a NullPointerException from a null ANDROID_ID reaches the
                // caller as an unchecked RuntimeException.
                throw new RuntimeException(e);
            }
        }
        // An all-zero 15-digit device id is also replaced. The UUID strings from the branch above
        // contain dashes, so they never match here.
        if ("000000000000000".equals(tmDevice)) {
            tmDevice = getDeviceUUID(sContext);
        }
        return tmDevice;
    }

    /**
     * Builds a UUID whose high 64 bits are ANDROID_ID's hashCode widened to long. The low 64 bits
     * put the device id hash in the upper half and OR in the SIM serial hash. Objects.hashCode
     * turns a null id or serial into 0, so both null gives low bits of 0. It returns "" without
     * READ_PHONE_STATE on Android 6.0 or later.
     */
    private static String getDeviceUUID(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                return "";
        }
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = tm.getDeviceId();
        tmSerial = tm.getSimSerialNumber();
        androidId = android.provider.Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(),
                ((long) Objects.hashCode(tmDevice) << 32) | Objects.hashCode(tmSerial));

        return deviceUuid.toString();
    }

}
