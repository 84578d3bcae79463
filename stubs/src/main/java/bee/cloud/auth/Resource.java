// Stand-in for the bee framework's Resource: a uri and the mode bits allowed on it.
package bee.cloud.auth;

public class Resource {

    private final String uri;
    private final long mode;

    public Resource(String uri, long mode) {
        this.uri = uri;
        this.mode = mode;
    }

    public String getUri() {
        return uri;
    }

    public long getMode() {
        return mode;
    }
}
