// Stand-in for the bee framework's Redis cache, over Jedis; host and port from the settings
// bee.redis.host and bee.redis.port.
package bee.cloud.core.cache;

import bee.cloud.config.BConfig;
import bee.cloud.engine.db.core.CBase;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisCache {

    private static RedisCache cache;
    private final JedisPool pool;

    private RedisCache(String host, int port) {
        pool = new JedisPool(host, port);
    }

    public static synchronized RedisCache get() {
        if (cache == null) cache = new RedisCache(BConfig.asText("bee.redis.host"), Integer.parseInt(BConfig.asText("bee.redis.port")));
        return cache;
    }

    private <T> T call(Function<Jedis, T> command) {
        try (Jedis jedis = pool.getResource()) {
            return command.apply(jedis);
        }
    }

    public String get(String key) {
        return call(j -> j.get(key));
    }

    public void set(String key, String value, int seconds) {
        call(j -> j.setex(key, seconds, value));
    }

    public long incr(String key) {
        return call(j -> j.incr(key));
    }

    public void expire(String key, int seconds) {
        call(j -> j.expire(key, seconds));
    }

    public String hget(String key, String field) {
        return call(j -> j.hget(key, field));
    }

    public void hset(String key, String field, String value) {
        call(j -> j.hset(key, field, value));
    }

    /** Writes the record's values, a nested record as its JSON; nothing for null. */
    public void hset(String key, Object bean) {
        Map<String, String> hash = new HashMap<>();
        if (bean != null) ((CBase) bean).getValues().forEach((field, v) -> {
            if (v != null) hash.put(field, v instanceof CBase ? ((CBase) v).toJson() : v.toString());
        });
        if (!hash.isEmpty()) call(j -> j.hset(key, hash));
    }

    public Map<String, String> hgetAll(String key) {
        return call(j -> j.hgetAll(key));
    }

    /** The hash as a record, null when absent. */
    public CBase hgetTable(String key) {
        Map<String, String> hash = hgetAll(key);
        if (hash.isEmpty()) return null;
        CBase table = new CBase();
        hash.forEach(table::setValue);
        return table;
    }

    /** Deletes the whole hash. */
    public void hdel(String key) {
        call(j -> j.del(key));
    }

    public boolean hexists(String key, String field) {
        return call(j -> j.hexists(key, field));
    }
}
