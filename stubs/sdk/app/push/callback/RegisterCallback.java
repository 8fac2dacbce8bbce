package sdk.app.push.callback;

/** Stand-in for the push SDK's registration callback. */
public interface RegisterCallback {
    void onFailure(int code, String reason);

    void onSuccess(String token);
}
