/*
 * Resolves the logged-in user from a cache hash keyed by a token. getVisitorByOpenid reads the
 * cache first, falls back to UserLogin on a miss and writes the result back, refreshing the
 * token's expiry either way. The other getters read only the cache, using the current request's
 * token, and return null when there is no request or the token is empty.
 */
package bee.cloud.service.auth;

import bee.cloud.core.Bee;
import bee.cloud.core.Visitor;
import bee.cloud.core.db.RequestParam;
import bee.cloud.service.auth.work.UserLogin;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.string.Format;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 已登录用户实现类
 */
@Service
public class OnlineVisitor implements Visitor {

    /**
     * Not required at injection; filled lazily from Bee.getBean on the first getVisitorByOpenid
     * call.
     */
    @Autowired(required = false)
    private UserLogin userLogin = null;

    /**
     * 根据openid获取已登录用户信息
     * 
     * @param openid 类型: String
     * @return 用户信息
     */
    public <T> T getVisitorByOpenid(String openid) {
        // Locking on Visitor.class serializes the lazy bean lookup; if no bean exists, the method
        // returns null before touching the cache.
        synchronized (Visitor.class) {
            if (userLogin == null) {
                userLogin = Bee.getBean(UserLogin.class);
            }
            if (userLogin == null) {
                return null;
            }
        }

        String key = TokenUtil.getKey(openid);
        T user = (T) TokenUtil.getCache().hgetTable(key);
        if (user != null) {
            TokenUtil.flushToken(openid, -1);// 更新token过期时间 -1 TokenUtil自取
            return user;
        } else {
            // On a cache miss the loaded user is stored under the same key, so later lookups with
            // this key hit the cache.
            user = userLogin.getUserByOpenid(openid);
            TokenUtil.getCache().hset(key, user);
            TokenUtil.flushToken(openid, -1);
            return user;
        }
    }

    /**
     * 获取当前的已登录用户数据
     * 
     * @return 用户信息
     */
    @Override
    public <T> T getVisitor() {
        // Reads the cache only, with no fallback to userLogin; null outside a request or with an
        // empty token.
        RequestParam param = Bee.getRequestParam();
        if (param == null) {
            return null;
        }
        String token = param.getToken();
        if (Format.isEmpty(token)) {
            return null;
        }
        String key = TokenUtil.getKey(token);
        return (T) TokenUtil.getCache().hgetTable(key);
    }

    @Override
    public String getFieldValue(String fieldName) {
        RequestParam param = Bee.getRequestParam();
        if (param == null) {
            return null;
        }
        String token = param.getToken();
        if (Format.isEmpty(token)) {
            return null;
        }
        String key = TokenUtil.getKey(token);
        // Returns one field of the cached hash, where getMap returns every field as strings.
        return TokenUtil.getCache().hget(key, fieldName);
    }

    @Override
    public Map<String, String> getMap() {
        RequestParam param = Bee.getRequestParam();
        if (param == null) {
            return null;
        }
        String token = param.getToken();
        if (Format.isEmpty(token)) {
            return null;
        }
        String key = TokenUtil.getKey(token);
        return TokenUtil.getCache().hgetAll(key);
    }

}
