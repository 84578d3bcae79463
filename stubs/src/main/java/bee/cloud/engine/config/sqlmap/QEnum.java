// Stand-in for the bee framework's QEnum: the types of a parameter.
package bee.cloud.engine.config.sqlmap;

public class QEnum {

    public enum QType {
        CHARACTER, INTEGER, LONG
    }
}
