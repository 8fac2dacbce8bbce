/*
 * Drives MainActivity under Robolectric and checks from outside which URL its WebView loads at
 * start and on new intents, how its clients and download listener route links, progress, picked
 * files and downloads, how back presses behave, and what the JavaScript bridge returns and saves.
 * Tests may first change the app's manifest meta-data through metaData, then read results from
 * shadows or the captured log.
 */
package com.ixlefen.quickapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.jingbin.progress.WebProgress;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import sdk.app.common.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Matches any substring of any message logged under the tag, so the text may be just part of a
     * longer line.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /**
     * A null url leaves the Url extra out altogether, which makes the activity fall back to a
     * saved or configured start page.
     */
    private static MainActivity launch(String url) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (url != null) {
            intent.putExtra("Url", url);
        }
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String loaded(MainActivity activity) {
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * Returns the installed package's own meta-data bundle, so putString here changes what the app
     * reads as manifest values for the rest of the test.
     */
    private Bundle metaData() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
    }

    private static MainActivity.JsBridge bridge(MainActivity activity) {
        return (MainActivity.JsBridge) shadowOf(activity.webView).getJavascriptInterface("QuickApk");
    }

    @Test
    public void startLoadsDecodedIntentUrlAndReportsImpression() {
        // The extra is percent-encoded once: %3A, %2F, %3F and %3D must come back as :, /, ? and
        // =, so the activity decodes it before loading.
        MainActivity activity = launch("https%3A%2F%2Fexample.com%2Fa%3Fb%3D1");
        assertEquals("https://example.com/a?b=1", loaded(activity));
        assertTrue(logged("StatReporter", "wxqp_I_KK impression"));
    }

    @Test
    public void startUrlOrderSkipsNonWebUrlAndPlaceholder() {
        // No extra, no saved home URL and no IndexUrl set by the test: nothing is loaded.
        assertNull(loaded(launch(null)));
        metaData().putString("IndexUrl", "https://example.com/index");
        // An ftp extra is not taken as a web URL, so IndexUrl is used instead.
        assertEquals("https://example.com/index", loaded(launch("ftp://example.com/f")));
        AppConfig.getInstance(app).setHomeUrl("https://example.com/home");
        // With no extra a saved home URL wins over IndexUrl; the next line shows a web extra wins
        // over both.
        assertEquals("https://example.com/home", loaded(launch(null)));
        assertEquals("https://example.com/a", loaded(launch("https://example.com/a")));
    }

    @Test
    public void linksStayInWebViewOrGoToOtherApps() {
        MainActivity activity = launch(null);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // false lets the WebView load the page itself; HTTPS passing shows the scheme check
        // ignores case.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "HTTPS://example.com/"));
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://pay"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://pay", started.getDataString());
        // From here Robolectric throws ActivityNotFoundException for unresolved intents, so the
        // repeat must catch it, still return true and show the failure toast.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "weixin://pay"));
        assertEquals("打开失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void progressBarFollowsPageLoad() throws Exception {
        MainActivity activity = launch(null);
        WebView webView = activity.webView;
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageFinished(webView, "https://example.com/");
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        client.onPageStarted(webView, "https://example.com/", null);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 60);
        // The stub keeps its percent in the private field progress, read by reflection; renaming
        // that field breaks this check.
        Field progress = WebProgress.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(60, progress.getInt(activity.progressBar));
        client.onPageFinished(webView, "https://example.com/");
        // A tel: page start is handed to another app and the bar is hidden rather than shown.
        client.onPageStarted(webView, "tel:10086", null);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals("tel:10086", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(app).checkActivities(true);
        client.onPageStarted(webView, "about:blank", null);
        // Code -2 is WebViewClient.ERROR_HOST_LOOKUP; the log joins code, description and failing
        // URL as checked below.
        client.onReceivedError(webView, -2, "lookup failed", "https://example.com/");
        assertTrue(logged("QuickApk", "onReceivedError:-2,lookup failed,url:https://example.com/"));
    }

    @Test
    public void fileChooserHandsPickedImagesToPage() {
        MainActivity activity = launch(null);
        WebChromeClient chrome = shadowOf(activity.webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();
        Uri first = Uri.parse("content://media/1");
        Uri second = Uri.parse("content://media/2");

        // true means the activity took the callback; it starts a chooser for result, request code
        // 12, wrapping a GET_CONTENT pick for images.
        assertTrue(chrome.onShowFileChooser(activity.webView, received::add, null));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(12, chooser.requestCode);
        Intent pick = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(first));

        chrome.onShowFileChooser(activity.webView, received::add, null);
        ClipData clip = ClipData.newRawUri("", first);
        clip.addItem(new ClipData.Item(second));
        Intent clipResult = new Intent();
        clipResult.setClipData(clip);
        // Several picks arrive as ClipData, one Uri per item in order.
        activity.onActivityResult(12, Activity.RESULT_OK, clipResult);

        chrome.onShowFileChooser(activity.webView, received::add, null);
        // A cancel still answers the pending callback, with null.
        activity.onActivityResult(12, Activity.RESULT_CANCELED, null);

        assertArrayEquals(new Uri[]{first}, received.get(0));
        assertArrayEquals(new Uri[]{first, second}, received.get(1));
        assertNull(received.get(2));
    }

    @Test
    public void downloadGoesToOtherApps() {
        MainActivity activity = launch(null);
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("https://example.com/a.apk", "", "", "", 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/a.apk", started.getDataString());
        shadowOf(app).checkActivities(true);
        // market: has no handler here, so with checkActivities on the listener must absorb the
        // failure rather than throw.
        shadowOf(activity.webView).getDownloadListener().onDownloadStart("market://details?id=a", "", "", "", 1);
    }

    @Test
    public void backGoesBackInWebViewThenLeavesOnSecondPress() {
        MainActivity activity = launch(null);
        shadowOf(activity.webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        // Although canGoBack is still true, onBackPressed goes straight to the exit prompt; the
        // first press only shows the toast and records its time.
        activity.onBackPressed();
        assertEquals("再按一次返回键退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // Moving the recorded press 3000 ms back makes the next press a first press again, so a
        // 3000 ms gap is too long; that press re-records the time and the immediate third one
        // finishes.
        activity.lastBackPressTime -= 3000;
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(logged("StatReporter", "wxqp_C_KK click"));
    }

    @Test
    public void newIntentLoadsOnlyWebUrls() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent().putExtra("Url", "https://example.com/new"));
        assertEquals("https://example.com/new", loaded(controller.get()));
        // A javascript: Url is ignored, so the last loaded URL stays the previous one.
        controller.newIntent(new Intent().putExtra("Url", "javascript:alert(1)"));
        assertEquals("https://example.com/new", loaded(controller.get()));
    }

    @Test
    public void jsBridgeGivesDeviceInfoAndSavesConfiguredHomeUrl() throws Exception {
        metaData().putString("HomeUrl", "https://example.com/home");
        JSONObject info = new JSONObject(bridge(launch(null)).getDeviceInfo());
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals(app.getPackageName(), info.getString("packageName"));
        // Idling runs work the bridge posted; the next launch then starts on the configured
        // HomeUrl, showing it was saved as home.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("https://example.com/home", loaded(launch(null)));
    }

    @Test
    public void jsBridgeHomeUrlRules() {
        MainActivity.JsBridge placeholder = bridge(launch(null));
        placeholder.getDeviceInfo();
        placeholder.setHomeUrl("javascript:alert(1)");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // With no HomeUrl configured, a javascript: URL saves nothing and getHomeUrl keeps its
        // empty default.
        assertEquals("", AppConfig.getInstance(app).getHomeUrl());
        metaData().putString("HomeUrl", "https://example.com/home");
        MainActivity.JsBridge bridge = bridge(launch(null));
        bridge.setHomeUrl("https://example.com/mine");
        bridge.setHomeUrl("https://other.example/");
        bridge.getDeviceInfo();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // Expected end state: the same-host URL set first, left in place by the other-host URL and
        // by getDeviceInfo.
        assertEquals("https://example.com/mine", AppConfig.getInstance(app).getHomeUrl());
    }

    @Test
    public void jsBridgeTellsWhetherPayAppsAreInstalled() {
        MainActivity.JsBridge bridge = bridge(launch(null));
        assertEquals(0, bridge.isAliPayInstalled());
        assertEquals(0, bridge.isWeixinInstalled());
        ResolveInfo alipay = new ResolveInfo();
        alipay.activityInfo = new ActivityInfo();
        alipay.activityInfo.packageName = "com.eg.android.AlipayGphone";
        alipay.activityInfo.name = "Pay";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), alipay);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weixin);
        assertEquals(1, bridge.isAliPayInstalled());
        assertEquals(1, bridge.isWeixinInstalled());
    }
}
