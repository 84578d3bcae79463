// Stand-in for the bee framework's BeeException: an error with a code for the client.
package bee.tool.err;

public class BeeException extends RuntimeException {

    private int code = 500;

    /** Each %s or {} of the message takes the next argument. */
    public BeeException(String message, Object... args) {
        super(String.format(message.replace("{}", "%s"), args));
    }

    public BeeException(int code) {
        this.code = code;
    }

    public BeeException(Throwable cause) {
        super(cause);
    }

    public BeeException setCode(int code) {
        this.code = code;
        return this;
    }

    public int getCode() {
        return code;
    }
}
