/*
 * Carries out the authentication steps for AuthController, reading input from
 * Bee.getRequestParam() and delegating credential and data checks to the optional UserLogin bean.
 * Session state lives in the TokenUtil cache, where a hash per token key holds entries such as the
 * current org or role record. Separate keys count failed logins and hold image verification codes.
 * Login must come first: changeOrg, changeRole and changePassword require a token, and the
 * switches only overwrite an entry that already exists. On login, user resources and roles are
 * also written to the permission system through a BeeWriter.
 */
package bee.cloud.service.auth.work;

import bee.cloud.auth.BeeWriter;
import bee.cloud.auth.Resource;
import bee.cloud.auth.Role;
import bee.cloud.auth.Writer;
import bee.cloud.config.BConfig;
import bee.cloud.core.Bee;
import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.db.core.CBase;
import bee.cloud.ri.mq.IM;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.Tool;
import bee.tool.err.BeeException;
import bee.tool.img.VerifyCode;
import bee.tool.string.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AuthService {

    /**
     * Optional; every method except createVerifyCode delegates to it.
     */
    @Autowired(required = false)
    private UserLogin userLogin;
    @Autowired(required = false)
    private IM im;

    /**
     * Used only in login to record resources and roles, passing TokenUtil.getTimeout() with each
     * write.
     */
    private Writer writer = new BeeWriter();

    /**
     * 退出登录
     */
    public void logout() {
        RequestParam params = Bee.getRequestParam();
        String token = params.getToken();
        // Without a token there is no session to clear, so the method returns before
        // userLogin.logout is reached.
        if (Format.isEmpty(token)) return;
        String key = TokenUtil.getKey(token);
        if (TokenUtil.getCache() != null) TokenUtil.getCache().hdel(key);  //删除Token包含的所有内容
        //清理COOKIE中的token
        Bee.Cookie cookie = new Bee.Cookie("token", token);
        cookie.setPath("/");
        // Max age 0 under the same name and path "/" tells the browser to drop the token cookie,
        // matching the path createVerifyCode sets.
        cookie.setMaxAge(0);
        Bee.getResreq().setCookie(cookie);
        userLogin.logout();
    }

    /**
     * 进行机构接入登录
     */
    public <T extends CBase> T orgLogin() {
        RequestParam params = Bee.getRequestParam();
        long appid = params.asLong("appid");
        // An appid of 0 is refused as if it were absent.
        if (appid == 0) throw new BeeException("APPID不能为空！");
        String appsecret = params.asText("appsecret");
        if (Format.isEmpty(appsecret)) throw new BeeException("接入码不能为空！");
        //用户登录错误记录
        String akey = "auth:org:error:{account}".replace("{account}", appid + "");
        // Failure counter per APPID, under its own key prefix, apart from user logins. Requests are
        // refused once it is above 3, so after four failures the stored value is 4 and the next
        // attempt is locked out.
        long incr = Format.strToInt(TokenUtil.getCache().get(akey));
        //超出次数则锁定账号
        if (incr > 3) throw new BeeException("由于APPID与APPSECRET输入错误超过3次，账号已被锁定，请15分钟后再试！").setCode(309);

        // Only a null result counts as a failure. A success does not reset earlier failures; they
        // lapse when the key expires.
        T t = userLogin.orgLogin(appid, appsecret);
        if (t == null) {
            incr = TokenUtil.getCache().incr(akey);
            // Each failure refreshes the 900-second expiry, so the lock lasts 15 minutes from the
            // latest failure.
            TokenUtil.getCache().expire(akey, 900);
            throw new BeeException("APPID或APPSECRET不正确！输入错误3次后将锁定账号，当前是第%s次错误！", incr).setCode(309);
        }
        //登记用户信息
        TokenUtil.Token token = TokenUtil.createOrgToken();
        TokenUtil.saveAccountBean(token, t);
        return t;
    }

    /**
     * 进行登录
     */
    public <T extends CBase> T login() {
        RequestParam params = Bee.getRequestParam();
        String loginName = params.asText("account");
        //用户登录错误记录
        String akey = "auth:login:error:{account}".replace("{account}", loginName);
        long incr = Format.strToInt(TokenUtil.getCache().get(akey));
        //超出次数则锁定账号
        if (incr > 3) throw new BeeException("由于账号密码输入错误超过3次，账号已被锁定，请15分钟后再试！");

        T t = userLogin.login();
        if (t == null) {
            incr = TokenUtil.getCache().incr(akey);
            TokenUtil.getCache().expire(akey, 900);
            throw new BeeException("账号或密码不正确！输入错误3次后将锁定账号，当前是第%s次错误！", incr);
        }
        //存入IP地址
        t.setValue("_ip", params.header.getIP());
        // The stored password value from the record is the input for both the token's wp and sawp
        // values below.
        String epassword = t.getValueByString("password");
        //生成登录Token
        TokenUtil.Token token = TokenUtil.createToken();
        token.setAccount(loginName);
        token.setAccountId(t.getPK().toString());
        //配置了公钥则用公钥加密密码
        String pubkey = BConfig.asText("auth.sign.pubkey");
        // wp is set only when auth.sign.pubkey is configured; otherwise the token carries no
        // RSA-encrypted password.
        if (pubkey != null) {

            String ewp = Tool.RSA.encode(Tool.RSA.fromPubKey(pubkey), epassword);
            token.setWp(ewp);
        }
        //加密
        char[] charArray = (loginName + epassword).toCharArray();
        // Sorting makes the digest depend only on which characters account and password contain,
        // not their order. For example, account ab with password ba gives abba, which sorts to
        // aabb before MD5.
        Arrays.sort(charArray);
        String s = new String(charArray);
        String md5 = Tool.MD5.encode(s);
        token.setSawp(md5);

        String stoken = token.getToken();
        // Puts the generated token into the request's cookie map so the client receives it.
        params.cookie.put("token", stoken);
        /* 保存账号信息到Token内 */
        TokenUtil.saveAccountBean(token, t);
        //写资源、角色到权限系统中
        if (t instanceof UserRole && !TokenUtil.isMobileDevice(params.header.getAgent())) {
            UserRole ur = (UserRole) t;
            List<Resource> resources = ur.getResources();
            if (Tool.Format.noEmpty(resources)) {
                writer.writeUserResource(t.getPK().toString(), resources, TokenUtil.getTimeout());
            }
            Role role = ur.getRole();
            // A single current role takes precedence; the full role list is written only when no
            // current role is set.
            if (role != null) {
                List<Role> roles = new ArrayList<>();
                roles.add(role);
                writer.writeUserRole(t.getPK().toString(), roles, TokenUtil.getTimeout());
            } else {
                //用户所拥有的角色
                List<Role> roles = ur.getRoles();
                if (Tool.Format.noEmpty(roles)) {
                    writer.writeUserRole(t.getPK().toString(), roles, TokenUtil.getTimeout());
                }
            }
        }
        t.remove("_ip");
        return t;
    }

    /**
     * 切换机构
     */
    public <T extends CBase> T changeOrg() {
        RequestParam params = Bee.getRequestParam();
        String token = params.getToken();
        // Requires a logged-in token, throwing the same 301 code as changeRole and changePassword.
        if (Format.isEmpty(token)) throw new BeeException(301);
        T t = userLogin.changeOrg(Bee.getResreq());
        if (t == null) throw new BeeException("机构不存在！");

        String tKey = TokenUtil.getKey(token);
        // The cache field is the record's lowercased simple class name, so a class Org maps to
        // field org. Because only an existing field may be overwritten, the new record must be of
        // the same class as the one stored at login.
        String field = t.getClass().getSimpleName().toLowerCase();
        if (!TokenUtil.getCache().hexists(tKey, field)) throw new BeeException("切换机构数据格式【%s】与原数据格式不匹配！", field);

        TokenUtil.getCache().hset(tKey, field, t.toJson().toString());
        return t;
    }

    /**
     * 切换角色
     */
    public <T extends CBase> T changeRole() {
        RequestParam params = Bee.getRequestParam();
        String token = params.getToken();
        if (Format.isEmpty(token)) throw new BeeException(301);
        T t = userLogin.changeRole(Bee.getResreq());
        if (t == null) throw new BeeException("角色不存在！");
        // Same field-matching rule as changeOrg, applied to the role record's class.
        String tKey = TokenUtil.getKey(token);
        String field = t.getClass().getSimpleName().toLowerCase();
        if (!TokenUtil.getCache().hexists(tKey, field)) throw new BeeException("切换角色数据格式【%s】与原数据格式不匹配！", field);
        TokenUtil.getCache().hset(tKey, field, t.toJson().toString());
        return t;
    }

    public boolean changePassword() {
        RequestParam params = Bee.getRequestParam();
        String token = params.getToken();
        // Only the presence of a token is checked here; everything else is decided by
        // userLogin.changePassword.
        if (Format.isEmpty(token)) throw new BeeException(301);
        return userLogin.changePassword(Bee.getResreq());
    }

    public boolean changePasswordByCode() {
        return userLogin.changePasswordByCode(Bee.getResreq());
    }

    /**
     * 生成图片验证码，并将验证码保存至缓存3600秒
     */
    public VerifyCode.Img createVerifyCode() {
        try {
            RequestParam params = Bee.getRequestParam();
            VerifyCode.Img img = VerifyCode.getImgCode();
            //将验证码保存在缓存中，用以登录时校验,如果token不存在则创建
            String token = params.getToken();
            // A visitor without a token gets a new one in a cookie with the same 3600-second life
            // as the cached code, so the code can be found by that token.
            if (Format.isEmpty(token)) {
                token = TokenUtil.createToken().getToken();
                Bee.Cookie cookie = new Bee.Cookie("token", token);
                cookie.setMaxAge(3600);
                cookie.setPath("/");
                //将token写入到cookie中
                Bee.getResreq().setCookie(cookie);
            }
            // One code per token: a new image for the same token overwrites the previous code.
            TokenUtil.getCache().set("auth:verify:code:{token}".replace("{token}", token), img.verifyCode, 3600);
            return img;
        } catch (Exception e) {
            // Any failure, including errors from the cache, is rethrown wrapped in a BeeException.
            throw new BeeException(e);
        }
    }

}
