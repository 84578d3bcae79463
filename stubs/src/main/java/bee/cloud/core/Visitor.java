// Stand-in for the bee framework's Visitor: the logged-in visitor of the current request.
package bee.cloud.core;

import java.util.Map;

public interface Visitor {

    <T> T getVisitor();

    String getFieldValue(String fieldName);

    Map<String, String> getMap();

    /** The logged-in account's id, kept in the token hash as accountId. */
    default String getId() {
        return getFieldValue("accountId");
    }
}
