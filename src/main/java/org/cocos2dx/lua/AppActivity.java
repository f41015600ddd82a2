/*
 * Hosts the Lua game and bridges it to native services. onCreate sets up BLHelper, PayManager, the
 * reward-ad manager (with this activity as its RewardCallback) and Umeng. The game's requests
 * arrive through postMessage, move to the UI thread, and handleMessage dispatches them by name to
 * toasts, payment, ads, Umeng stats, QQ and exit. Reward-ad events flow the other way: sendAdEvent
 * turns each into a JSON string and passes it to BLHelper.dealAdsCallback.
 */
package org.cocos2dx.lua;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.selsatra.heroported.BLHelper;
import com.selsatra.heroported.PayManager;
import com.selsatra.heroported.RewardAdManager;
import com.selsatra.heroported.RewardCallback;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppActivity extends Cocos2dxActivity implements RewardCallback {
    private static final String QQ_GROUP_URL = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /**
     * Starts empty, so getUserID returns "" until the game sends MSG_WHAT_SET_UID.
     */
    private String userID = "";
    private boolean verifyAge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BLHelper.init(this);
        PayManager.getInstance().init(this);
        RewardAdManager.getInstance().attachActivity(this, this);
        RewardAdManager.getInstance().requestPermission();
        UMGameAgent.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the MobclickAgent.onPause call below so that Umeng can time each session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * super is not called, so Back does not close the activity by itself; finish is called only
     * when MSG_EXIT_GAME arrives in handleMessage.
     */
    @Override
    public void onBackPressed() {
        // the game asks the player whether to leave
        BLHelper.luaExitGame();
    }

    public String getUserID() {
        return userID;
    }

    /**
     * Called from the game's thread: the message is handled on the UI thread.
     */
    public void postMessage(final String what, final Object... args) {
        // runOnUiThread runs the task at once when the caller is already on the UI thread and
        // otherwise queues it, so messages from the game thread are handled in the order they were
        // posted.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleMessage(what, args);
            }
        });
    }

    /**
     * A switch on a String needs compile-time constant labels, so BLHelper's MSG constants must be
     * constant Strings. Each case reads args by position with exact boxed types: a missing
     * argument throws ArrayIndexOutOfBoundsException, and an Integer where a Double is expected
     * throws ClassCastException on the UI thread. A null what throws NullPointerException, and an
     * unknown name is ignored.
     */
    private void handleMessage(String what, Object[] args) {
        switch (what) {
            case BLHelper.MSG_WHAT_SET_UID:
                userID = (String) args[0];
                break;
            case BLHelper.MSG_WHAT_TOAST:
                Toast.makeText(this, (String) args[0], Toast.LENGTH_SHORT).show();
                break;
            case BLHelper.MSG_EXIT_GAME:
                finish();
                break;
            case BLHelper.MSG_JOIN_QQGROUP:
                joinQQGroup((String) args[0]);
                break;
            case BLHelper.MSG_VERIFY_AGE:
                verifyAge = (Boolean) args[0];
                break;
            case BLHelper.MSG_WHAT_PAY:
                // The arguments are order id, product name and a Float price in yuan, e.g.
                // ("order1", "钻石礼包", 6f), which the pay dialog shows as ￥ 6.00.
                PayManager.getInstance().pay((String) args[0], (String) args[1], (Float) args[2]);
                break;
            case BLHelper.MSG_WHAT_LOAD_ADS:
                RewardAdManager.getInstance().loadRewardVideo();
                break;
            case BLHelper.MSG_WHAT_SHOW_ADS:
                RewardAdManager.getInstance().showRewardVideo();
                break;
            case BLHelper.MSG_UMENG_PAY:
                // The order is two Doubles, then an Integer; the tests' umengPay(6.0, 60.0, 2)
                // arrives here and is logged as pay 6.0 60.0 2.
                UMGameAgent.pay((Double) args[0], (Double) args[1], (Integer) args[2]);
                break;
            case BLHelper.MSG_UMENG_BUY:
                UMGameAgent.buy((String) args[0], (Integer) args[1], (Double) args[2]);
                break;
            case BLHelper.MSG_UMENG_STARTLEVEL:
                UMGameAgent.startLevel((String) args[0]);
                break;
            case BLHelper.MSG_UMENG_FINISHLEVEL:
                UMGameAgent.finishLevel((String) args[0]);
                break;
            case BLHelper.MSG_UMENG_EVENTOBJECT:
                MobclickAgent.onEvent(this, (String) args[0], (String) args[1]);
                break;
            case BLHelper.MSG_UMENG_EVENTVALUE:
                // No attributes are sent, only an empty map alongside the Integer value.
                MobclickAgent.onEventValue(this, (String) args[0], new HashMap<String, String>(), (Integer) args[1]);
                break;
            default:
                break;
        }
    }

    private void joinQQGroup(String key) {
        // The key is appended unescaped to the end of QQ_GROUP_URL, so it must already be
        // URL-safe; for KEY1 the data ends in %26k%3DKEY1.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(QQ_GROUP_URL + key));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the link's scheme.
            Toast.makeText(this, "未安装手机QQ或安装的版本不支持", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * fields must alternate a String name and a value: an odd count throws
     * ArrayIndexOutOfBoundsException and a non-String name throws ClassCastException. A
     * JSONException is only printed, and the object built so far is still sent. For example,
     * onVerify(true, 30, "钻石") sends {"event":"verify","verify":true,"amount":30,"name":"钻石"}.
     */
    private void sendAdEvent(String event, Object... fields) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", event);
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        BLHelper.dealAdsCallback(json.toString());
    }

    @Override
    public void onLoaded() {
        sendAdEvent("loaded");
    }

    @Override
    public void onFailed() {
        sendAdEvent("failed");
    }

    @Override
    public void onShow() {
        sendAdEvent("show");
    }

    @Override
    public void onClose() {
        sendAdEvent("close");
    }

    @Override
    public void onComplete() {
        sendAdEvent("complete");
    }

    @Override
    public void onVideoError() {
        sendAdEvent("videoError");
    }

    @Override
    public void onVerify(boolean verify, int amount, String name) {
        sendAdEvent("verify", "verify", verify, "amount", amount, "name", name);
    }

    @Override
    public void onSkipped() {
        sendAdEvent("skipped");
    }
}
