// Stand-in for the bee framework's Format: string checks.
package bee.tool.string;

public class Format {

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /** 0 for null. */
    public static int strToInt(String s) {
        return s == null ? 0 : Integer.parseInt(s);
    }
}
