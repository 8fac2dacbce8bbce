/* Stand-in for the push SDK's message: a title, a content and the JSON extras. */
package sdk.app.push.model;

public class PushMessage {
    private final String title;
    private final String content;
    private final String ext;

    public PushMessage(String title, String content, String ext) {
        this.title = title;
        this.content = content;
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }

    @Override
    public String toString() {
        return "PushMessage{title=" + title + ", content=" + content + ", ext=" + ext + "}";
    }
}
