package sdk.identity.qimei.listener;

/** Stand-in for the device-identity SDK's listener. */
public interface QimeiListener {
    void onQimeiReady(QimeiResult result);
}
