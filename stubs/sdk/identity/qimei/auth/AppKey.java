/* Stand-in for the device-identity SDK's app key. */
package sdk.identity.qimei.auth;

public class AppKey {
    private final String key;

    public AppKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
