// Stand-in for the bee framework's Mode: one bit for each HTTP method (read, add, update, delete).
package bee.cloud.auth;

import bee.cloud.core.db.RequestParam;

public enum Mode {
    GET(1), POST(2), PUT(4), DELETE(8);

    private final int mode;

    Mode(int mode) {
        this.mode = mode;
    }

    public int mode() {
        return mode;
    }

    /** The mode of the request's method, null for a method it doesn't know. */
    public static Mode fromMode(RequestParam param) {
        for (Mode m : values()) {
            if (m.name().equalsIgnoreCase(param.getMethod())) return m;
        }
        return null;
    }
}
