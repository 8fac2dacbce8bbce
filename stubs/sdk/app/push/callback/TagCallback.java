/* Stand-in for the push SDK's tag callback. */
package sdk.app.push.callback;

public interface TagCallback {
    void onFailure(int code, String reason);

    void onSuccess();
}
