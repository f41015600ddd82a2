/*
 * Smoke run: starts an OrderServer, points the app's PAY_URL meta-data at it and launches
 * AppActivity through its lifecycle. It then prints the activity, the application, and the version
 * and pay URL that BLHelper reports, and stops the server.
 */
package com.selsatra.heroported;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.selsatra.payserver.OrderServer;

import org.cocos2dx.lua.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the order server stand-in on 127.0.0.1, the app from its manifest, and AppActivity launched.
 * Run with: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        OrderServer server = new OrderServer();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The meta-data is changed in place on the package info before launch, under the package
        // name written here, so the pay URL printed below should be the server's.
        shadowOf(pm).getInternalMutablePackageInfo("com.selsatra.heroported").applicationInfo.metaData.putString("PAY_URL", server.url());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName()
                + ", version " + BLHelper.getVersion() + ", pay server " + BLHelper.getPayUrl());
        server.stop();
    }
}
