/*
 * Returns the cached user record for the current request's token, or null when the request has no
 * token; the result is cast unchecked to whatever CBase subtype the caller expects.
 */
package bee.cloud.service.auth.work;

import bee.cloud.core.Bee;
import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.db.core.CBase;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.string.Format;

import org.springframework.stereotype.Service;

/**
 * 系统用户服务
 * 1、读缓存
 */
@Service
public class UserService {
    /**
     * 获取当前用户
     */
    public <T extends CBase> T getCurUser() {
        RequestParam params = Bee.getRequestParam();
        String token = params.getToken();
        if (Format.isEmpty(token)) {
            return null;
        }
        String key = TokenUtil.getKey(token);
        return (T) TokenUtil.getCache().hgetTable(key);
    }
}
