package sdk.identity.qimei.auth;

/** Stand-in for the device-identity SDK's app key. */
public class AppKey {
    private final String key;

    public AppKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
