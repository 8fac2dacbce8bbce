/* Stand-in for the push SDK's message callback. */
package sdk.app.push.callback;

import android.content.Context;

import sdk.app.push.model.PushMessage;

public interface PushCallback {
    void onPassThrough(Context context, PushMessage message);

    void onNotificationShowed(Context context, PushMessage message);

    void onNotificationClicked(Context context, PushMessage message);
}
