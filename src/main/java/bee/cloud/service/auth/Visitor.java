/*
 * Looks up user info in a shared token cache, either by openid (falling back to the UserLogin
 * bean, caching the result and refreshing the token) or by the current request's token (cache
 * only).
 */
package bee.cloud.service.auth;

import bee.cloud.core.Bee;
import bee.cloud.core.db.RequestParam;
import bee.cloud.service.auth.work.UserLogin;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.string.Format;

/**
 * 访客基础类
 *
 */
public class Visitor {

    /**
     * Filled lazily from Bee; if no bean is found it stays null, so each later call retries the
     * lookup.
     */
    private static UserLogin userLogin = null;

    /**
     * 按openid获取用户信息(先查缓存,未命中则从后台读取并写入缓存),并刷新Token
     */
    public static <T> T getVisitorByOpenid(String openid) {
        // Locking keeps concurrent first calls from racing on the lazy lookup.
        synchronized (Visitor.class) {
            if (userLogin == null) {
                userLogin = Bee.getBean(UserLogin.class);
            }

            if (userLogin == null) {
                return null;
            }
        }
        String key = TokenUtil.getKey(openid);
        T user = (T) TokenUtil.getCache().hgetTable(key);    //尝试缓存获取
        if (user != null) {//缓存命中,刷新Token后直接返回
            TokenUtil.flushToken(openid, -1);
            return user;
        }

        // On a cache miss, the backend result, even null, is passed to hset before the token
        // refresh.
        user = userLogin.getUserByOpenid(openid);
        TokenUtil.getCache().hset(key, user);
        TokenUtil.flushToken(openid, -1);
        return user;
    }

    /**
     * 从缓存中取出用户信息
     */
    public static <T> T getVisitor() {
        RequestParam param = Bee.getRequestParam();
        // A missing request or empty token returns null without reading the cache.
        if (param == null) {
            return null;
        }
        String token = param.getToken();

        if (Format.isEmpty(token)) {
            return null;
        }

        String key = TokenUtil.getKey(token);
        return (T) TokenUtil.getCache().hgetTable(key);    //尝试缓存获取
    }
}
