// Stand-in for the bee framework's Auth: the permission check the framework calls on each request.
package bee.cloud.auth;

import bee.cloud.core.db.RequestParam;

public interface Auth {

    long getMode(RequestParam param);

    void check(RequestParam param);

    void check(String api, String method);

    void check(String api, int mode);
}
