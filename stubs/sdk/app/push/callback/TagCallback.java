package sdk.app.push.callback;

/** Stand-in for the push SDK's tag callback. */
public interface TagCallback {
    void onFailure(int code, String reason);

    void onSuccess();
}
