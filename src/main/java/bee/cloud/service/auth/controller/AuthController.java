/*
 * Exposes the authentication endpoints under /auth, each handler building a Results, delegating to
 * AuthService and wrapping the returned record, flag or text with succeed. Handlers take no input
 * arguments. The service and the SMS-code handler read fields from the request-scoped
 * Bee.getRequestParam(), so the @ApiParam lists describe the expected fields rather than bind
 * them. The optional UserLogin bean decides whether this API is shown, and is called directly only
 * to send SMS codes. The image-code handler writes raw GIF bytes to the servlet response instead
 * of returning a Results.
 */
package bee.cloud.service.auth.controller;

import bee.cloud.core.Bee;
import bee.cloud.core.db.RequestParam;
import bee.cloud.engine.config.sqlmap.QEnum;
import bee.cloud.engine.db.core.CBase;
import bee.cloud.service.auth.work.AuthService;
import bee.cloud.service.auth.work.UserLogin;
import bee.cloud.service.core.ShowApi;
import bee.cloud.service.core.annotation.API;
import bee.cloud.service.core.annotation.ApiParam;
import bee.cloud.service.core.result.Results;
import bee.tool.img.VerifyCode;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用于实现各项认证操作
 */
@RestController
@ControllerAdvice
@RequestMapping(value = "/auth")
public class AuthController extends ShowApi {

    /**
     * Holds the login, token and cache logic that every handler except getVCode delegates to.
     */
    @Autowired
    private AuthService service;
    /**
     * Optional bean, so it stays null when no implementation is in the context.
     */
    @Autowired(required = false)
    private UserLogin userLogin;

    @Override
    public boolean isShow() {
        // The API is shown only when a UserLogin implementation was injected, since the service's
        // login paths call into it.
        return userLogin != null;
    }

    /**
     * 用户登录接口
     */
    @API(
            title = "用户登录接口",
            memo = "用户统一认证，用户权限相关业务",
            author = "devteam",
            param = {
                    @ApiParam(name = "account", title = "账号", memo = "手机号码", length = 32, required = true),
                    @ApiParam(name = "password", title = "密码", memo = "登录密码", length = 32, required = true),
            }
    )
    @PostMapping(value = "/login")
    public Results login(HttpServletResponse response, HttpServletRequest request) {
        // Request and response are not read here; the service takes account and password from
        // Bee.getRequestParam(), and on a wrong password or an active lockout it throws instead of
        // returning.
        Results results = new Results();
        // The returned record has already been saved with the new token, and the token has been
        // put into the request's cookie map.
        CBase login = service.login();
        results.succeed(login);
        return results;
    }

    /**
     * Accepts POST or PUT. The service requires a token and only overwrites an organisation entry
     * already cached for it, so this works only after login.
     */
    @API(
            title = "切换机构",
            memo = "切换用户所在机构，参数级别：机构ID>机构代码>机构名称",
            author = "devteam",
            param = {
                    @ApiParam(name = "org_id", title = "机构ID", memo = "当前登录用户所在机构的ID", type = QEnum.QType.CHARACTER, required = true),
            }
    )
    @RequestMapping(value = "/change/org", method = {RequestMethod.POST, RequestMethod.PUT})
    public Results changeOrg() {
        Results results = new Results();
        CBase org = service.changeOrg();
        results.succeed(org);
        return results;
    }

    /**
     * Same rules as changeOrg, but mapped to PUT only; the role record replaces the cached role
     * entry for the current token.
     */
    @API(
            title = "切换角色",
            memo = "切换用户角色",
            author = "devteam",
            param = {
                    @ApiParam(name = "role_id", title = "角色ID", memo = "只能是用户拥有的角色或用户在机构中所拥有的角色", type = QEnum.QType.CHARACTER, required = true),
                    @ApiParam(name = "org_id", title = "机构ID", memo = "可选，切换用户所在机构内的角色", type = QEnum.QType.CHARACTER),
            }
    )
    @PutMapping(value = "/change/role")
    public Results changeRole() {
        Results results = new Results();
        CBase role = service.changeRole();
        results.succeed(role);
        return results;
    }

    @API(
            title = "修改密码",
            memo = "知道旧密码的情况下使用",
            author = "devteam",
            param = {
                    @ApiParam(name = "opassword", title = "旧密码", length = 32, required = true),
                    @ApiParam(name = "password", title = "新密码", memo = "新登录密码", length = 32, required = true),
            }
    )
    @PutMapping(value = "/change/password")
    public Results changePassword() {
        Results results = new Results();
        // The outcome is reported twice, as the info message and as the boolean payload, and
        // succeed is called in both cases, so callers read the payload to learn the result.
        boolean changePassword = service.changePassword();
        if (changePassword) results.put("info", "密码修改成功！");
        else results.put("info", "密码修改失败！");
        results.succeed(changePassword);
        return results;
    }

    @API(
            title = "修改密码",
            memo = "通过短信验证码方式修改密码",
            author = "devteam",
            param = {
                    @ApiParam(name = "mobile", title = "手机号", length = 11, required = true),
                    @ApiParam(name = "code", title = "验证码", length = 6, required = true),
                    @ApiParam(name = "password", title = "新密码", memo = "新登录密码", length = 32, required = true),
            }
    )
    @PutMapping(value = "/change/password/sms/code")
    public Results changePasswordByCode() {
        Results results = new Results();
        // Unlike changePassword, the service checks no token here, so the SMS-code path works
        // without a login.
        boolean changePassword = service.changePasswordByCode();
        if (changePassword) results.put("info", "密码修改成功！");
        else results.put("info", "密码修改失败！");
        results.succeed(changePassword);
        return results;
    }

    @API(
            title = "获取验证码",
            memo = "修改密码、使用验证码登录等，验证码5分钟内有效",
            author = "devteam",
            param = {
                    @ApiParam(name = "mobile", title = "手机号", length = 11, required = true),
                    @ApiParam(name = "type", title = "验证码类型", type = QEnum.QType.INTEGER, memo = "默认为0-修改密码，1-登陆验证码"),
            }
    )
    @PostMapping(value = "/get/sms/code")
    public Results getVCode() {
        Results results = new Results();
        RequestParam param = Bee.getRequestParam();
        // type defaults to 0 when missing; per the parameter memo, 0 requests a password-change
        // code and 1 a login code.
        userLogin.getVCode(param.asText("mobile"), param.asInt("type", 0));
        results.succeed("OK");
        return results;
    }

    @API(
            title = "机构接入接口",
            memo = "机构服务器认证，使用APPID与appsecret获取token",
            author = "devteam",
            param = {
                    @ApiParam(name = "appid", title = "APPID", length = 32, type = QEnum.QType.LONG, memo = "长度小于20的一串数字", required = true),
                    @ApiParam(name = "appsecret", title = "机构接入码", length = 256, memo = "机构接入码，如果忘记请重置", required = true),
            }
    )
    @PostMapping(value = "/token")
    public Results getToken() {
        Results results = new Results();
        // The service refuses an appid of 0 and locks the APPID for 15 minutes after repeated
        // wrong secrets, counting failures in the same token cache used for user logins.
        CBase login = service.orgLogin();
        results.succeed(login);
        return results;
    }

    @API(
            title = "退出登录接口",
            memo = "用户退出系统"
    )
    @GetMapping(value = "/logout")
    public Results logout() {
        Results results = new Results();
        // Responds with "ok" even when the request carries no token, because the service then
        // returns early without clearing anything.
        service.logout();
        results.succeed("ok");
        return results;
    }

    @API(
            title = "图片验证码接口",
            memo = "用于校验接口数据提交的合法性",
            contentType = "image/gif;charset=UTF-8"
    )
    @GetMapping(value = "/verify/code")
    public void verifyCode(HttpServletResponse response) throws IOException {
        // The service caches the code text under the caller's token, creating a token cookie first
        // if the request has none.
        VerifyCode.Img img = service.createVerifyCode();
        Results results = new Results();
        // The servlet response and the GIF content type are bound before build, which writes the
        // image bytes; the method itself returns nothing.
        results.setResponse(response);
        results.setContentType("image/gif;charset=UTF-8");
        results.build(img.getBytes());
    }

}
