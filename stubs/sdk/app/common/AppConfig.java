/* Stand-in for the app SDK's configuration: reads the manifest's meta-data and keeps the home URL in SharedPreferences. */
package sdk.app.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class AppConfig {
    private static AppConfig instance;
    private final Context context;
    private final Bundle metaData;

    private AppConfig(Context context) {
        this.context = context;
        Bundle data = null;
        try {
            data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.metaData = data != null ? data : new Bundle();
    }

    public static synchronized AppConfig getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new AppConfig(app);
        }
        return instance;
    }

    public String getAppId() { return metaData.getString("AppId", ""); }

    public String getAppKey() { return metaData.getString("AppKey", ""); }

    public String getAppSecret() { return metaData.getString("AppSecret", ""); }

    public String getChannelId() { return metaData.getString("ChannelId", ""); }

    public boolean isDebug() { return metaData.getBoolean("Debug"); }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public String getHomeUrl() { return prefs().getString("HomeUrl", ""); }

    public void setHomeUrl(String url) { prefs().edit().putString("HomeUrl", url).apply(); }

    public String getDeviceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("brand", Build.BRAND).put("model", Build.MODEL)
                    .put("release", Build.VERSION.RELEASE).put("sdk", Build.VERSION.SDK_INT)
                    .put("packageName", context.getPackageName())
                    .put("versionName", context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName)
                    .put("appId", getAppId()).put("channelId", getChannelId());
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info.toString();
    }
}
