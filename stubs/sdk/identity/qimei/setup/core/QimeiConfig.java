/* Stand-in for the device-identity SDK's configuration. */
package sdk.identity.qimei.setup.core;

import sdk.identity.qimei.network.http.okhttp.OkHttpAdapter;

public class QimeiConfig {
    final boolean debugEnabled;
    final boolean logEnabled;
    final OkHttpAdapter httpAdapter;

    private QimeiConfig(Builder builder) {
        debugEnabled = builder.debugEnabled;
        logEnabled = builder.logEnabled;
        httpAdapter = builder.httpAdapter;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean debugEnabled;
        private boolean logEnabled;
        private OkHttpAdapter httpAdapter;

        public Builder setDebugEnabled(boolean enabled) {
            debugEnabled = enabled;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            logEnabled = enabled;
            return this;
        }

        public Builder setHttpAdapter(OkHttpAdapter adapter) {
            httpAdapter = adapter;
            return this;
        }

        public QimeiConfig build() {
            return new QimeiConfig(this);
        }
    }
}
