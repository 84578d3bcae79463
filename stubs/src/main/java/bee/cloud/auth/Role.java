// Stand-in for the bee framework's Role: a record with the resources under it.
package bee.cloud.auth;

import bee.cloud.engine.db.core.CBase;

import java.util.ArrayList;
import java.util.List;

public class Role extends CBase {

    private final List<Resource> resources = new ArrayList<>();

    public List<Resource> getResources() {
        return resources;
    }
}
