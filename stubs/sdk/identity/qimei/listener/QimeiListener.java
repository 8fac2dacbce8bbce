/* Stand-in for the device-identity SDK's listener. */
package sdk.identity.qimei.listener;

public interface QimeiListener {
    void onQimeiReady(QimeiResult result);
}
