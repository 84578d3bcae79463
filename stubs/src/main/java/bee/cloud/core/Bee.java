// Stand-in for the bee framework's Bee: the Spring context, the current request and response, and
// the framework's request handling, which calls the Auth bean's check on each request.
package bee.cloud.core;

import bee.cloud.auth.Auth;
import bee.cloud.core.db.RequestParam;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Component
public class Bee implements ApplicationContextAware, WebMvcConfigurer, HandlerInterceptor {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(this);
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        Auth auth = getBean(Auth.class);
        if (auth != null) auth.check(getRequestParam());
        return true;
    }

    /** The Spring bean of this type, null when there is none. */
    public static <T> T getBean(Class<T> type) {
        return context == null ? null : context.getBeanProvider(type).getIfAvailable();
    }

    /** The current request's parameters, one object a request; null outside a request. */
    public static RequestParam getRequestParam() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        if (attributes == null) return null;
        HttpServletRequest request = attributes.getRequest();
        RequestParam param = (RequestParam) request.getAttribute(RequestParam.class.getName());
        if (param == null) {
            param = new RequestParam(request);
            request.setAttribute(RequestParam.class.getName(), param);
        }
        return param;
    }

    public static Resreq getResreq() {
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        return attributes == null ? null : new Resreq(attributes.getResponse());
    }

    public static Visitor getVisitor() {
        return getBean(Visitor.class);
    }

    /** The current response. */
    public static class Resreq {
        private final HttpServletResponse response;

        public Resreq(HttpServletResponse response) {
            this.response = response;
        }

        public void setCookie(Cookie cookie) {
            response.addCookie(cookie);
        }
    }

    public static class Cookie extends javax.servlet.http.Cookie {
        public Cookie(String name, String value) {
            super(name, value);
        }
    }
}
