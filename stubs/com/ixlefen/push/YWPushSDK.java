/*
 * Stand-in for the push service's client: its server can't be had, so registration and tags are
 * answered on the device, and the callback is kept for whoever delivers a message.
 */
package com.ixlefen.push;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Set;
import java.util.UUID;

import sdk.app.push.callback.PushCallback;
import sdk.app.push.callback.RegisterCallback;
import sdk.app.push.callback.TagCallback;

public class YWPushSDK {
    public static PushCallback pushCallback;
    public static String accountId;
    public static String qimei;
    private static String token;
    public static Set<String> tags;
    private static boolean debugMode;
    private static boolean logEnabled;

    public static void setDebugMode(boolean debug, boolean log) {
        debugMode = debug;
        logEnabled = log;
    }

    public static void setAccountId(String id) {
        accountId = id;
    }

    public static void setQimei(String id) {
        qimei = id;
    }

    public static void setPushCallback(PushCallback callback) {
        pushCallback = callback;
    }

    public static void registerPush(Context context, String appId, String appKey, String pushAppId,
                                    String appSecret, String channelId, RegisterCallback callback) {
        token = null;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            callback.onFailure(1001, "app id or app key is empty");
            return;
        }
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        token = UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes()).toString();
        callback.onSuccess(token);
    }

    public static void setTags(Context context, Set<String> newTags, TagCallback callback) {
        if (token == null) {
            callback.onFailure(1002, "not registered");
            return;
        }
        tags = newTags;
        callback.onSuccess();
    }
}
