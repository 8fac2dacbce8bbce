/* Stand-in for the device-identity SDK's HTTP adapter: wraps the real OkHttp client. */
package sdk.identity.qimei.network.http.okhttp;

import okhttp3.OkHttpClient;

public class OkHttpAdapter {
    private final OkHttpClient client;

    private OkHttpAdapter(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpAdapter create(OkHttpClient client) {
        return new OkHttpAdapter(client);
    }
}
