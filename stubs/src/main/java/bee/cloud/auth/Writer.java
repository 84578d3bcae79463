// Stand-in for the bee framework's Writer: stores a user's permissions.
package bee.cloud.auth;

import java.util.List;

public interface Writer {

    void writeUserResource(String userId, List<Resource> resources, int timeout);

    void writeUserRole(String userId, List<Role> roles, int timeout);
}
