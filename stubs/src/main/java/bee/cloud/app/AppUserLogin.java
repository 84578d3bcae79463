// Stand-in for the application that uses this service and hands it its UserLogin: users, orgs and
// roles come from app-data.json (passwords kept as their MD5; changes kept in memory). The SMS
// gateway is not rebuilt: a code is logged.
package bee.cloud.app;

import bee.cloud.auth.Resource;
import bee.cloud.auth.Role;
import bee.cloud.core.Bee;
import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.db.core.CBase;
import bee.cloud.service.auth.User;
import bee.cloud.service.auth.work.UserLogin;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.Tool;
import bee.tool.string.Format;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

@Service
@SuppressWarnings("unchecked")
public class AppUserLogin implements UserLogin {

    private static final Logger log = LoggerFactory.getLogger(AppUserLogin.class);
    private static final SecureRandom RANDOM = new SecureRandom();
    private final Map<String, List<Map<String, Object>>> data;

    public AppUserLogin() throws IOException {
        data = new ObjectMapper().readValue(getClass().getResourceAsStream("/app-data.json"), new TypeReference<>() {});
    }

    @Override
    public <T extends CBase> T login() {
        RequestParam param = Bee.getRequestParam();
        Map<String, Object> user = find("users", "account", param.asText("account"));
        return user != null && matches(user, param.asText("password")) ? (T) user(user) : null;
    }

    @Override
    public <T extends CBase> T orgLogin(long appid, String appsecret) {
        Map<String, Object> org = find("orgs", "appid", appid);
        return org != null && org.get("appsecret").equals(appsecret) ? (T) org(org.get("id")) : null;
    }

    /** Nothing calls it. */
    @Override
    public <T extends CBase> T change(Bee.Resreq param) {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T extends CBase> T changeOrg(Bee.Resreq param) {
        return (T) org(Bee.getRequestParam().asText("org_id"));
    }

    /** Only to one of the logged-in user's roles. */
    @Override
    public <T extends CBase> T changeRole(Bee.Resreq param) {
        String roleId = Bee.getRequestParam().asText("role_id");
        Map<String, Object> user = find("users", "id", Bee.getVisitor().getId());
        return user != null && ((List<?>) user.get("roles")).contains(roleId) ? (T) role(roleId) : null;
    }

    @Override
    public boolean changePassword(Bee.Resreq param) {
        RequestParam p = Bee.getRequestParam();
        Map<String, Object> user = find("users", "id", Bee.getVisitor().getId());
        return user != null && matches(user, p.asText("opassword")) && setPassword(user, p.asText("password"));
    }

    @Override
    public boolean changePasswordByCode(Bee.Resreq param) {
        RequestParam p = Bee.getRequestParam();
        String key = codeKey(p.asText("mobile"), 0);
        String code = TokenUtil.getCache().get(key);
        Map<String, Object> user = find("users", "mobile", p.asText("mobile"));
        if (user == null || code == null || !code.equals(p.asText("code")) || !setPassword(user, p.asText("password"))) return false;
        TokenUtil.getCache().hdel(key);
        return true;
    }

    /** A 6-digit code, kept 5 minutes. */
    @Override
    public void getVCode(String mobile, int type) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        TokenUtil.getCache().set(codeKey(mobile, type), code, 300);
        log.info("SMS code for {} (type {}): {}", mobile, type, code);
    }

    @Override
    public void logout() {
        log.info("logout");
    }

    @Override
    public <T> T getUserByOpenid(String openid) {
        Map<String, Object> user = find("users", "openid", openid);
        return user == null ? null : (T) user(user);
    }

    private static String codeKey(String mobile, int type) {
        return "app:sms:code:" + type + ":" + mobile;
    }

    private static boolean matches(Map<String, Object> user, String password) {
        return password != null && Tool.MD5.encode(password).equals(user.get("password"));
    }

    private static boolean setPassword(Map<String, Object> user, String password) {
        if (Format.isEmpty(password)) return false;
        user.put("password", Tool.MD5.encode(password));
        return true;
    }

    private Map<String, Object> find(String table, String field, Object value) {
        for (Map<String, Object> row : data.get(table)) {
            if (String.valueOf(row.get(field)).equals(String.valueOf(value))) return row;
        }
        return null;
    }

    private AppUser user(Map<String, Object> row) {
        AppUser user = new AppUser();
        row.forEach((field, value) -> { if (!field.equals("roles")) user.setValue(field, value); });
        user.setValue("org", org(row.get("org")));
        for (Object id : (List<?>) row.get("roles")) user.roles.add(role(id));
        user.setValue("role", user.roles.get(0));
        return user;
    }

    private Org org(Object id) {
        Map<String, Object> row = find("orgs", "id", id);
        if (row == null) return null;
        Org org = new Org();
        row.forEach((field, value) -> { if (!field.equals("appsecret")) org.setValue(field, value); });
        return org;
    }

    private Role role(Object id) {
        Map<String, Object> row = find("roles", "id", id);
        if (row == null) return null;
        Role role = new Role();
        role.setValue("id", row.get("id"));
        role.setValue("name", row.get("name"));
        for (Map<String, Object> r : (List<Map<String, Object>>) row.get("resources")) {
            role.getResources().add(new Resource((String) r.get("uri"), ((Number) r.get("mode")).longValue()));
        }
        return role;
    }

    public static class Org extends CBase {
    }

    public static class AppUser extends CBase implements User {

        private final List<Role> roles = new ArrayList<>();

        @Override
        public String getId() {
            return getValueByString("id");
        }

        @Override
        public Role getRole() {
            return (Role) getValues().get("role");
        }

        @Override
        public List<Role> getRoles() {
            return roles;
        }

        /** The resources under the current role. */
        @Override
        public List<Resource> getResources() {
            return getRole().getResources();
        }
    }
}
