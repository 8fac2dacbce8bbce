/*
 * Starts the app's background services when the process is created. onCreate first asks the
 * identity SDK for an ID; its listener later hands the old ID to the push SDK as both the account
 * ID and the qimei. It then installs the push callbacks, sets push debug mode from AppConfig and
 * registers for push. Shown and pass-through pushes report an impression stat, while a clicked
 * push reports a click and opens MainActivity with the page from the push extras in its "Url"
 * extra.
 */
package com.ixlefen.quickapk;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import sdk.app.common.AppConfig;
import sdk.app.common.StatReporter;
import sdk.app.push.callback.PushCallback;
import sdk.app.push.callback.RegisterCallback;
import sdk.app.push.callback.TagCallback;
import sdk.app.push.model.PushMessage;
import sdk.identity.qimei.auth.AppKey;
import sdk.identity.qimei.listener.QimeiListener;
import sdk.identity.qimei.listener.QimeiResult;
import sdk.identity.qimei.network.http.okhttp.OkHttpAdapter;
import sdk.identity.qimei.setup.core.QimeiConfig;
import sdk.identity.qimei.setup.core.QimeiSdk;

import com.ixlefen.push.YWPushSDK;

import java.util.HashSet;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseApplication extends Application {
    /**
     * Wrapped in an AppKey and passed to QimeiSdk.init by initQimei, which is its only reader
     * here; being public and static, it can be assigned before onCreate runs.
     */
    public static String sdkKey = "YOUR_QIMEI_APP_KEY";

    /**
     * Static entry point used by the anonymous RegisterCallback in onCreate, so that tagging runs
     * only after registration succeeds.
     */
    public static void applyPushTags(BaseApplication application) {
        application.setPushTags();
    }

    /**
     * Tags the device with a one-element set holding AppConfig's app ID. The result is only
     * logged, and a failure is not retried.
     */
    public final void setPushTags() {
        AppConfig config = AppConfig.getInstance(this);
        HashSet<String> tags = new HashSet<>();
        tags.add(config.getAppId());
        YWPushSDK.setTags(this, tags, new TagCallback() {
            @Override // sdk.app.push.callback.TagCallback
            public void onFailure(int code, String reason) {
                Log.d("QuickApk", "setTags: failure");
            }

            @Override // sdk.app.push.callback.TagCallback
            public void onSuccess() {
                Log.d("QuickApk", "setTags: onSuccess");
            }
        });
    }

    /**
     * The SDK is built with debug and logging off and with an OkHttp-backed HTTP adapter. init
     * must run on the singleton before requestQimei. The listener copies only the old ID into the
     * push SDK; the new ID is only logged.
     */
    public final void initQimei() {
        QimeiConfig.Builder builder = QimeiConfig.builder();
        builder.setDebugEnabled(false);
        builder.setLogEnabled(false);
        builder.setHttpAdapter(OkHttpAdapter.create(new OkHttpClient()));
        QimeiConfig config = builder.build();
        QimeiSdk qimeiSdk = QimeiSdk.getInstance();
        qimeiSdk.init(this, new AppKey(sdkKey), config);
        qimeiSdk.requestQimei(new QimeiListener() {
            @Override // sdk.identity.qimei.listener.QimeiListener
            public void onQimeiReady(QimeiResult result) {
                Log.i("QuickApk", "OldQimei: " + result.getOldQimei() + ", newQimei: " + result.getNewQimei());
                YWPushSDK.setAccountId(result.getOldQimei());
                YWPushSDK.setQimei(result.getOldQimei());
            }
        });
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        Log.d("QuickApk", "Base Application onCreate");
        // Runs before any push setup, so the ID request is already under way when the push
        // callbacks and registration are installed.
        initQimei();
        YWPushSDK.setPushCallback(new PushCallback() {
            @Override // sdk.app.push.callback.PushCallback
            public void onPassThrough(Context context, PushMessage message) {
                Log.d("QuickApk", "YWPushSDK onPassThrough:" + message);
                StatReporter.report(BaseApplication.this, "wxqp_I_KK01", "impression");
            }

            @Override // sdk.app.push.callback.PushCallback
            public void onNotificationShowed(Context context, PushMessage message) {
                Log.d("QuickApk", "YWPushSDK onNotificationShowed:" + message);
                StatReporter.report(BaseApplication.this, "wxqp_I_KK01", "impression");
            }

            @Override // sdk.app.push.callback.PushCallback
            public void onNotificationClicked(Context context, PushMessage message) {
                Log.d("QuickApk", "YWPushSDK onNotificationClicked:" + message);
                // A null message returns before the click stat, so nothing is reported and no
                // activity opens.
                if (message == null) {
                    return;
                }
                StatReporter.report(BaseApplication.this, "wxqp_C_KK01", "cilck");
                String ext = message.getExt();
                Log.d("QuickApk", "ext:" + ext);
                // If ext is not valid JSON, a JSONException is caught and logged, and no activity
                // opens. A missing "actionurl" key gives "" from optString, which MainActivity
                // rejects by its length check, so it falls back to the saved home URL.
                try {
                    // The push extras carry the page to open in "actionurl".
                    String actionUrl = new JSONObject(ext).optString("actionurl");
                    Intent intent = new Intent(BaseApplication.this, MainActivity.class);
                    intent.putExtra("Url", actionUrl);
                    // Required because startActivity is called from the Application context rather
                    // than from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    BaseApplication.this.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        AppConfig config = AppConfig.getInstance(this);
        // AppConfig's debug flag is passed for both debug arguments.
        YWPushSDK.setDebugMode(config.isDebug(), config.isDebug());
        // The app ID is passed twice, as the second and the fourth argument; the credentials and
        // the channel all come from AppConfig.
        YWPushSDK.registerPush(this, config.getAppId(), config.getAppKey(), config.getAppId(), config.getAppSecret(), config.getChannelId(), new RegisterCallback() {
            @Override // sdk.app.push.callback.RegisterCallback
            public void onFailure(int code, String reason) {
                Log.d("QuickApk", "YWPushSDK.registerPush onFailure:" + code + "," + reason);
            }

            @Override // sdk.app.push.callback.RegisterCallback
            public void onSuccess(String token) {
                Log.d("QuickApk", "YWPushSDK.registerPush onSuccess:" + token);
                BaseApplication.applyPushTags(BaseApplication.this);
            }
        });
    }
}
