// Stand-in for the bee framework's BeeWriter: keeps each resource's mode for a user in Redis.
package bee.cloud.auth;

import bee.cloud.core.cache.RedisCache;

import java.util.List;

public class BeeWriter implements Writer {

    @Override
    public void writeUserResource(String userId, List<Resource> resources, int timeout) {
        String key = BeeReader.key(userId);
        for (Resource r : resources) RedisCache.get().hset(key, r.getUri(), String.valueOf(r.getMode()));
        RedisCache.get().expire(key, timeout);
    }

    /** Writes the resources under each role. */
    @Override
    public void writeUserRole(String userId, List<Role> roles, int timeout) {
        for (Role role : roles) writeUserResource(userId, role.getResources(), timeout);
    }
}
