// Stand-in for the bee framework's BeeReader: reads the modes BeeWriter keeps in Redis.
package bee.cloud.auth;

import bee.cloud.core.cache.RedisCache;

public class BeeReader implements Reader {

    /** The Redis hash of a user's modes, by uri. */
    static String key(String userId) {
        return "auth:user:mode:" + userId;
    }

    @Override
    public Long getModeByUserId(String userId, String uri) {
        String mode = RedisCache.get().hget(key(userId), uri);
        return mode == null ? null : Long.valueOf(mode);
    }
}
