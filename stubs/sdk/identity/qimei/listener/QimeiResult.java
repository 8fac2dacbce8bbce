/* Stand-in for the device-identity SDK's result: the old and the new device id. */
package sdk.identity.qimei.listener;

public class QimeiResult {
    private final String oldQimei;
    private final String newQimei;

    public QimeiResult(String oldQimei, String newQimei) {
        this.oldQimei = oldQimei;
        this.newQimei = newQimei;
    }

    public String getOldQimei() {
        return oldQimei;
    }

    public String getNewQimei() {
        return newQimei;
    }
}
