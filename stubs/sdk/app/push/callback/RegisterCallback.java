/* Stand-in for the push SDK's registration callback. */
package sdk.app.push.callback;

public interface RegisterCallback {
    void onFailure(int code, String reason);

    void onSuccess(String token);
}
