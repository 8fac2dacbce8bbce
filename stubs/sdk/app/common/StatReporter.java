/* Stand-in for the statistics service, which can't be had here: logs each event and sends nothing. */
package sdk.app.common;

import android.content.Context;
import android.util.Log;

public class StatReporter {
    public static void report(Context context, String event, String action) {
        AppConfig config = AppConfig.getInstance(context);
        Log.d("StatReporter", event + " " + action + " appId:" + config.getAppId() + " channel:" + config.getChannelId());
    }
}
