/*
 * Keeps login sessions in Redis: each token names a hash under auth:token:, filled by
 * saveAccountBean from the account record and then from the Token's own fields, and given the
 * configured lifetime, which flushToken can reset later. A Token's id is a random UUID without its
 * four hyphens, 32 hex characters.
 */
package bee.cloud.service.core.util;

import bee.cloud.config.BConfig;
import bee.cloud.core.cache.RedisCache;
import bee.cloud.engine.db.core.CBase;

import java.util.UUID;

/**
 * 登录Token的存储：每个Token一个Redis哈希
 */
public class TokenUtil {

    public static String getKey(String token) {
        return "auth:token:" + token;
    }

    public static RedisCache getCache() {
        return RedisCache.get();
    }

    /**
     * Token的有效秒数，配置项auth.token.timeout
     */
    public static int getTimeout() {
        // parseInt throws NumberFormatException when the setting is missing or not a whole number.
        return Integer.parseInt(BConfig.asText("auth.token.timeout"));
    }

    /**
     * 重设Token的过期时间，-1为配置的时间
     */
    public static void flushToken(String token, int timeout) {
        // -1 selects the configured lifetime, e.g. flushToken(t, 600) sets 600 seconds; Redis
        // deletes the key at once for 0 or a negative value.
        getCache().expire(getKey(token), timeout == -1 ? getTimeout() : timeout);
    }

    public static Token createToken() {
        return new Token();
    }

    public static Token createOrgToken() {
        return new Token();
    }

    /**
     * 将Token与账号信息存入Token哈希，并把Token放到账号信息上
     */
    public static void saveAccountBean(Token token, CBase bean) {
        String key = getKey(token.getToken());
        bean.setValue("token", token.getToken());
        getCache().hset(key, bean);
        // Written after the record, so a Token field overwrites a record field of the same name.
        getCache().hset(key, token.fields);
        // Must follow the writes, since EXPIRE on a key that does not exist yet does nothing.
        getCache().expire(key, getTimeout());
    }

    public static boolean isMobileDevice(String userAgent) {
        return userAgent != null && userAgent.matches("(?i).*(android|iphone|ipad|ipod|mobile|windows phone).*");
    }

    public static class Token {

        private final String token = UUID.randomUUID().toString().replace("-", "");
        private final CBase fields = new CBase();

        public String getToken() {
            return token;
        }

        public void setAccount(String account) {
            fields.setValue("account", account);
        }

        public void setAccountId(String accountId) {
            fields.setValue("accountId", accountId);
        }

        public void setWp(String wp) {
            fields.setValue("wp", wp);
        }

        public void setSawp(String sawp) {
            fields.setValue("sawp", sawp);
        }
    }
}
