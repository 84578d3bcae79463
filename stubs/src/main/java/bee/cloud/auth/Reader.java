// Stand-in for the bee framework's Reader: the stored permissions of a user.
package bee.cloud.auth;

public interface Reader {

    /** The mode stored for the user on the uri, null when none. */
    Long getModeByUserId(String userId, String uri);
}
