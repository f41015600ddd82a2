/*
 * Robolectric tests that call BLHelper's static entry points with a launched AppActivity and check
 * the effects: the stored user id, toasts, finishing, the Lua exit call, the QQ intent, the
 * manifest settings, the signature digest and the device id.
 */
package com.selsatra.heroported;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.Signature;
import android.provider.Settings;

import java.util.Arrays;
import java.util.UUID;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BLHelperTest {
    /**
     * JUnit builds a new test object for each test, so every test gets a freshly launched
     * activity.
     */
    private final AppActivity activity = Game.launch();

    @Test
    public void setUserIDKeepsTheId() {
        // The test runs on the main thread, so any runOnUiThread work finishes before the call
        // returns and the id can be read at once.
        BLHelper.setUserID("u1");
        assertEquals("u1", activity.getUserID());
    }

    @Test
    public void toastShowsText() {
        activity.postMessage(BLHelper.MSG_WHAT_TOAST, "你好");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exitGameFinishesActivity() {
        BLHelper.exitGame();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backKeyAsksLuaToExit() {
        activity.onBackPressed();
        // The back key is expected to call the game's LuaExitGame once with no argument, which is
        // logged as null.
        assertEquals(Arrays.asList("null"), Game.lua("LuaExitGame"));
    }

    @Test
    public void joinQQGroupOpensQQWithTheKey() {
        BLHelper.joinQQGroup("KEY1");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("mqqopensdkapi://bizAgent/qm/qr?url="));
        assertTrue(intent.getDataString().endsWith("%26k%3DKEY1"));

        // With activity checking on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, which drives joinQQGroup's toast branch.
        shadowOf(activity.getApplication()).checkActivities(true);
        BLHelper.joinQQGroup("KEY1");
        assertEquals("未安装手机QQ或安装的版本不支持", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsComeFromTheManifest() {
        assertTrue(BLHelper.hasAds());
        assertEquals("YOUR_CHANNEL_CODE", BLHelper.getChannelCode());
        assertEquals("YOUR_CHANNEL_NAME", BLHelper.getChannelName());
        assertEquals("YOUR_VENDOR_NAME", BLHelper.getVendorName());
        assertEquals("YOUR_APP_KEY", BLHelper.getAppKey());
        assertEquals("YOUR_UMENG_KEY", BLHelper.getUMengKey());
        assertEquals("YOUR_UMENG_CHANNEL", BLHelper.getUMengChannel());
        assertEquals("https://pay.example", BLHelper.getPayUrl());
        assertEquals("1.0.0", BLHelper.getVersion());
    }

    @Test
    public void appSecretIsTheMd5OfTheSignature() {
        // First digest is checked against the MD5 of "abc". Then a signature whose bytes are "abc"
        // is installed, so getAPPSecretString is expected to return that same lowercase hex
        // digest.
        assertEquals("9098b617171e5464c43a69093fed6963", BLHelper.digest("abc".getBytes()));
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[] {new Signature("abc".getBytes())};
        assertEquals("9098b617171e5464c43a69093fed6963", BLHelper.getAPPSecretString());
    }

    @Test
    public void deviceIdNeedsThePhonePermission() throws Exception {
        // Without READ_PHONE_STATE granted, the test expects the fixed value 123456789.
        assertEquals("123456789", BLHelper.getDeviceID());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // With the permission and an ANDROID_ID, the expected id is the name-based UUID of the
        // ANDROID_ID's UTF-8 bytes.
        assertEquals(UUID.nameUUIDFromBytes("a1b2c3".getBytes("utf8")).toString(), BLHelper.getDeviceID());

        // no device id and no SIM: the fallback id is made from the ANDROID_ID alone
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // The expected UUID takes that String's hashCode, widened to long, as its most significant
        // bits and zero as its least significant bits.
        assertEquals(new UUID("9774d56d682e549c".hashCode(), 0).toString(), BLHelper.getDeviceID());
    }
}
