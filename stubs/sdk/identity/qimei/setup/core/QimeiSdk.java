/* Stand-in for the device-identity SDK: its server can't be had, so the ids are derived on the device from ANDROID_ID and the app key. */
package sdk.identity.qimei.setup.core;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

import sdk.identity.qimei.auth.AppKey;
import sdk.identity.qimei.listener.QimeiListener;
import sdk.identity.qimei.listener.QimeiResult;

public class QimeiSdk {
    private static final QimeiSdk INSTANCE = new QimeiSdk();
    private Context context;
    private AppKey appKey;
    private QimeiConfig config;

    public static QimeiSdk getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppKey appKey, QimeiConfig config) {
        this.context = context;
        this.appKey = appKey;
        this.config = config;
    }

    public void requestQimei(QimeiListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = androidId + ":" + appKey.getKey();
        listener.onQimeiReady(new QimeiResult(id("old:" + seed), id("new:" + seed)));
    }

    private static String id(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
