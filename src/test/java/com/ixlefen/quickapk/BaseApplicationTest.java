/*
 * Checks what the application's startup, which Robolectric runs before each test, left in the push
 * stub's public statics and in the captured log, and how the push callback it registered reacts to
 * messages. No test calls startup code itself, and log lines are matched through
 * MainActivityTest.logged.
 */
package com.ixlefen.quickapk;

import static com.ixlefen.quickapk.MainActivityTest.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ixlefen.push.YWPushSDK;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sdk.app.common.AppConfig;
import sdk.app.push.callback.PushCallback;
import sdk.app.push.model.PushMessage;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startHandsDeviceIdToPushAndTagsAppId() {
        // The old device id is logged with a comma after it, so matching it against accountId
        // proves that id became the push account; the next line shows the same value went to
        // setQimei.
        assertTrue(logged("QuickApk", "OldQimei: " + YWPushSDK.accountId + ","));
        assertEquals(YWPushSDK.accountId, YWPushSDK.qimei);
        assertTrue(logged("QuickApk", "setTags: onSuccess"));
        // The stub stores tags only after registration produced a token, so this equality also
        // shows registration ran first.
        assertEquals(Collections.singleton(AppConfig.getInstance(app).getAppId()), YWPushSDK.tags);
    }

    @Test
    public void clickedPushOpensItsActionUrl() {
        YWPushSDK.pushCallback.onNotificationClicked(app, new PushMessage("t", "c", "{\"actionurl\":\"https://example.com/x\"}"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://example.com/x", started.getStringExtra("Url"));
        // NEW_TASK is required here because the start comes from the application context, not from
        // an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(logged("StatReporter", "wxqp_C_KK01"));
    }

    @Test
    public void shownPushReportsImpressionAndBadClicksOpenNothing() {
        PushCallback callback = YWPushSDK.pushCallback;
        callback.onPassThrough(app, new PushMessage("t", "c", "{}"));
        assertTrue(logged("StatReporter", "wxqp_I_KK01 impression"));
        // A null message and an ext that is not JSON must both be ignored without throwing and
        // without starting anything.
        callback.onNotificationClicked(app, null);
        callback.onNotificationClicked(app, new PushMessage("t", "c", "not json"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
