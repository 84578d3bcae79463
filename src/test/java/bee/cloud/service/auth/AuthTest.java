/*
 * Drives the /auth endpoints through MockMvc in a full Spring context and checks both the JSON
 * replies and what lands in Redis. login and orgToken obtain tokens, call sends one request with
 * an optional token cookie and name/value parameters, and inRequest binds a token to the current
 * thread for tests that call beans directly. Every Redis key a test touches goes into keys and is
 * deleted by clean after the test, together with the bound request.
 */
package bee.cloud.service.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.cookie;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import bee.cloud.engine.db.core.CBase;
import bee.cloud.service.auth.work.Author;
import bee.cloud.service.auth.work.UserService;
import bee.cloud.service.core.util.TokenUtil;
import bee.tool.err.BeeException;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Each /auth job and the rules it rests on, against the Redis of application.properties.
 */
@SpringBootTest
@AutoConfigureMockMvc
class AuthTest {

    /**
     * The denial text Author's checks produce; the tests expect it followed by "。" and the method
     * and uri of the request.
     */
    private static final String DENIED = "你没有此数据资源操作权限，请联系管理员";

    @Autowired
    private MockMvc mvc;
    @Autowired
    private Author author;
    @Autowired
    private OnlineVisitor onlineVisitor;
    @Autowired
    private UserService userService;
    /**
     * Starts with the permission-mode hashes of users 1 and 2 so they are cleared after every
     * test; JUnit makes a new instance per test method, so each test starts from these two.
     */
    private final List<String> keys = new ArrayList<>(List.of("auth:user:mode:1", "auth:user:mode:2"));

    @AfterEach
    void clean() {
        // Deletes every recorded key; resetting the request attributes undoes inRequest so no
        // token leaks into the next test.
        keys.forEach(TokenUtil.getCache()::hdel);
        RequestContextHolder.resetRequestAttributes();
    }

    /**
     * A failed login stops at the code 200 expectation before the token cookie is read.
     */
    private String login(String account, String password) throws Exception {
        String token = mvc.perform(post("/auth/login").param("account", account).param("password", password))
                .andExpect(jsonPath("$.code").value(200)).andReturn().getResponse().getCookie("token").getValue();
        keys.add(TokenUtil.getKey(token));
        return token;
    }

    private String orgToken() throws Exception {
        // The org token comes in the JSON body, not a cookie; the regex keeps the word characters
        // after "token":", so a 32-hex token passes through whole.
        String token = call("POST", "/auth/token", null, "appid", "1001", "appsecret", "secret1001")
                .andExpect(jsonPath("$.data.name").value("Head office")).andReturn().getResponse().getContentAsString()
                .replaceAll(".*\"token\":\"(\\w+)\".*", "$1");
        keys.add(TokenUtil.getKey(token));
        return token;
    }

    /**
     * PUT, POST, and GET for any other method string; params alternate name and value, so an odd
     * count throws ArrayIndexOutOfBoundsException.
     */
    private ResultActions call(String method, String uri, String token, String... params) throws Exception {
        var request = (method.equals("PUT") ? put(uri) : method.equals("POST") ? post(uri) : get(uri));
        if (token != null) request.cookie(new Cookie("token", token));
        for (int i = 0; i < params.length; i += 2) request.param(params[i], params[i + 1]);
        return mvc.perform(request);
    }

    /**
     * Binds a mock request carrying the token cookie to the current thread, so beans called
     * outside MockMvc see that token's visitor.
     */
    private void inRequest(String token) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.setCookies(new Cookie("token", token));
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
    }

    @Test
    void loginKeepsTheAccountUnderItsToken() throws Exception {
        String token = login("admin", "admin123");
        String key = TokenUtil.getKey(token);
        assertEquals("1", TokenUtil.getCache().hget(key, "accountId"));
        assertEquals("127.0.0.1", TokenUtil.getCache().hget(key, "_ip"));
        assertEquals(token, TokenUtil.getCache().hget(key, "token"));
        // Login also writes user 1's modes; 15 is 1+2+4+8, every method bit on
        // auth/change/password.
        assertEquals("15", TokenUtil.getCache().hget("auth:user:mode:1", "auth/change/password"));
    }

    @Test
    void loginWritesModesOnlyForANonMobileAgent() throws Exception {
        // Same login with an iPhone user agent, which TokenUtil.isMobileDevice treats as mobile.
        String token = mvc.perform(post("/auth/login").param("account", "admin").param("password", "admin123")
                .header("User-Agent", "Mozilla/5.0 (iPhone)")).andReturn().getResponse().getCookie("token").getValue();
        keys.add(TokenUtil.getKey(token));
        // clean removed the hash after any earlier login, so the entry is absent only if this
        // login wrote no modes.
        assertNull(TokenUtil.getCache().hget("auth:user:mode:1", "auth/change/password"));
    }

    @Test
    void orgTokenIsReturnedAndKept() throws Exception {
        assertEquals("1001", TokenUtil.getCache().hget(TokenUtil.getKey(orgToken()), "appid"));
        // An empty appid gets the empty-APPID message.
        call("POST", "/auth/token", null, "appid", "", "appsecret", "x").andExpect(jsonPath("$.msg").value("APPID不能为空！"));
    }

    @Test
    void failuresAreCountedThenLocked() throws Exception {
        // The failure counters live under these keys; clearing them up front too means counts left
        // from an earlier run start again at 1.
        keys.addAll(List.of("auth:login:error:guest", "auth:org:error:1002"));
        clean();
        // Four wrong tries: each reply reports the running count i, and the org login answers code
        // 309 every time.
        for (int i = 1; i <= 4; i++) {
            call("POST", "/auth/login", null, "account", "guest", "password", "bad")
                    .andExpect(jsonPath("$.msg").value("账号或密码不正确！输入错误3次后将锁定账号，当前是第" + i + "次错误！"));
            call("POST", "/auth/token", null, "appid", "1002", "appsecret", "bad").andExpect(jsonPath("$.code").value(309))
                    .andExpect(jsonPath("$.msg").value("APPID或APPSECRET不正确！输入错误3次后将锁定账号，当前是第" + i + "次错误！"));
        }
        // After four failures even the right password gets the lock message; the 4th try was still
        // counted, so the lock shows from the 5th attempt on.
        call("POST", "/auth/login", null, "account", "guest", "password", "guest123")
                .andExpect(jsonPath("$.msg").value("由于账号密码输入错误超过3次，账号已被锁定，请15分钟后再试！"));
        call("POST", "/auth/token", null, "appid", "1002", "appsecret", "secret1002").andExpect(jsonPath("$.code").value(309));
    }

    @Test
    void changeOrgAndRoleRewriteTheToken() throws Exception {
        String token = login("admin", "admin123");
        // Org 2 and role 2 are accepted for admin, and each reply names the new record.
        call("POST", "/auth/change/org", token, "org_id", "2").andExpect(jsonPath("$.data.name").value("Branch office"));
        call("PUT", "/auth/change/role", token, "role_id", "2").andExpect(jsonPath("$.data.name").value("reader"));
        // The session hash now stores the new org and role as JSON text containing their names.
        assertTrue(TokenUtil.getCache().hget(TokenUtil.getKey(token), "org").contains("Branch office"));
        assertTrue(TokenUtil.getCache().hget(TokenUtil.getKey(token), "role").contains("reader"));
        call("PUT", "/auth/change/role", token, "role_id", "3").andExpect(jsonPath("$.msg").value("角色不存在！"));
    }

    @Test
    void changesNeedATokenWhoseHashHoldsTheField() throws Exception {
        for (String uri : List.of("/auth/change/org", "/auth/change/role", "/auth/change/password")) {
            // Without a token cookie each change endpoint answers 301; both ids are sent so every
            // endpoint has its parameter.
            call("PUT", uri, null, "org_id", "1", "role_id", "1").andExpect(jsonPath("$.code").value(301));
        }
        // An org token gets past the 301 check but is refused with the org format-mismatch
        // message.
        call("POST", "/auth/change/org", orgToken(), "org_id", "2").andExpect(jsonPath("$.msg").value("切换机构数据格式【org】与原数据格式不匹配！"));
    }

    @Test
    void changePasswordNeedsTheOldOne() throws Exception {
        String token = login("admin", "admin123");
        // Success gives data true with an info message beside it.
        call("PUT", "/auth/change/password", token, "opassword", "admin123", "password", "admin456")
                .andExpect(jsonPath("$.data").value(true)).andExpect(jsonPath("$.info").value("密码修改成功！"));
        // The old password no longer matches, so data is false.
        call("PUT", "/auth/change/password", token, "opassword", "admin123", "password", "x").andExpect(jsonPath("$.data").value(false));
        // Restores admin123, which the other tests log in with, since the change persists across
        // tests in the shared context.
        call("PUT", "/auth/change/password", token, "opassword", "admin456", "password", "admin123").andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void smsCodeChangesThePassword() throws Exception {
        // Type 0 code for this mobile, listed so it is deleted even if the test stops before using
        // it.
        String codeKey = "app:sms:code:0:13800000002";
        keys.add(codeKey);
        call("POST", "/auth/get/sms/code", null, "mobile", "13800000002").andExpect(jsonPath("$.data").value("OK"));
        String code = TokenUtil.getCache().get(codeKey);
        // A code that is certain to differ from the real one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        // A wrong code returns false and leaves the stored code usable for the next call.
        call("PUT", "/auth/change/password/sms/code", null, "mobile", "13800000002", "code", wrong, "password", "guest123")
                .andExpect(jsonPath("$.data").value(false));
        call("PUT", "/auth/change/password/sms/code", null, "mobile", "13800000002", "code", code, "password", "guest123")
                .andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void logoutDropsTheToken() throws Exception {
        String token = login("admin", "admin123");
        // Max-age 0 tells the client to drop the token cookie.
        call("GET", "/auth/logout", token).andExpect(jsonPath("$.data").value("ok")).andExpect(cookie().maxAge("token", 0));
        // The hash's token field is gone after logout.
        assertFalse(TokenUtil.getCache().hexists(TokenUtil.getKey(token), "token"));
    }

    @Test
    void verifyCodeIsAGifKeptUnderANewToken() throws Exception {
        // With no token sent, the endpoint still answers with image bytes and hands out a new
        // token cookie.
        var response = call("GET", "/auth/verify/code", null).andExpect(content().contentType("image/gif;charset=UTF-8")).andReturn().getResponse();
        String key = "auth:verify:code:" + response.getCookie("token").getValue();
        keys.add(key);
        // "GIF8" is how every GIF header begins (GIF87a or GIF89a).
        assertEquals("GIF8", new String(response.getContentAsByteArray(), 0, 4));
        // The code behind the image is stored as 4 characters under auth:verify:code:<token>.
        assertEquals(4, TokenUtil.getCache().get(key).length());
    }

    @Test
    void authorDeniesAMethodTheRoleLacks() throws Exception {
        // By these expectations guest's modes allow PUT on auth/change/role but not on
        // auth/change/password.
        String token = login("guest", "guest123");
        call("PUT", "/auth/change/password", token, "opassword", "guest123", "password", "x")
                .andExpect(jsonPath("$.msg").value(DENIED + "。PUT:/auth/change/password"));
        // The referer's uri is checked first.
        call("PUT", "/auth/change/role", token, "role_id", "2").andExpect(jsonPath("$.code").value(200));
        // The same allowed call is denied once the Referer points at auth/change/password, yet the
        // message names the request's own method and uri.
        mvc.perform(put("/auth/change/role").cookie(new Cookie("token", token)).param("role_id", "2")
                .header("Referer", "http://localhost:8080/auth/change/password?a=1")).andExpect(jsonPath("$.msg").value(DENIED + "。PUT:/auth/change/role"));
        // A referer page that allows PUT does not lift the uri's own rule.
        TokenUtil.getCache().hset("auth:user:mode:2", "home", "15");
        mvc.perform(put("/auth/change/password").cookie(new Cookie("token", token)).param("opassword", "bad").param("password", "x")
                .header("Referer", "http://localhost:8080/home?a=1")).andExpect(jsonPath("$.msg").value(DENIED + "。PUT:/auth/change/password"));
    }

    @Test
    void authorCutsTheFirstSuffixMark() throws Exception {
        // Binds guest's session so Author reads that visitor outside a request.
        inRequest(login("guest", "guest123"));
        // Check by method name: GET is allowed on this uri, PUT throws BeeException.
        author.check("/auth/change/password", "GET");
        assertThrows(BeeException.class, () -> author.check("/auth/change/password", "PUT"));
        // Check by mode bit: 2 (POST) passes, 4 (PUT) is refused.
        author.check("/auth/change/password", 2);
        // Both suffixed forms are expected to be judged as /auth/change/password, where PUT is
        // refused.
        assertThrows(BeeException.class, () -> author.check("/auth/change/password@x$y'z", 4));
        assertThrows(BeeException.class, () -> author.check("/auth/change/password$x'y", 4));
    }

    @Test
    void visitorLookups() throws Exception {
        // The visitor found by openid is kept under a token key equal to the openid, so that hash
        // is listed for deletion.
        keys.add(TokenUtil.getKey("openid-admin"));
        // Both the bean and the static Visitor resolve the openid to admin, and the stored hash
        // includes the org.
        assertEquals("admin", onlineVisitor.<CBase>getVisitorByOpenid("openid-admin").getValueByString("account"));
        assertEquals("admin", Visitor.<CBase>getVisitorByOpenid("openid-admin").getValueByString("account"));
        assertTrue(TokenUtil.getCache().hexists(TokenUtil.getKey("openid-admin"), "org"));
        // With admin's own token bound, the visitor, its fields and the current user all resolve
        // to admin, accountId 1.
        inRequest(login("admin", "admin123"));
        assertEquals("1", onlineVisitor.getFieldValue("accountId"));
        assertEquals("admin", onlineVisitor.getMap().get("account"));
        assertEquals("admin", Visitor.<CBase>getVisitor().getValueByString("account"));
        assertEquals("admin", userService.<CBase>getCurUser().getValueByString("account"));
    }
}
