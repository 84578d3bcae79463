// Stand-in for the bee framework's RequestParam: the query and form parameters of a request, its
// headers and its cookies.
package bee.cloud.core.db;

import bee.cloud.core.Bee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class RequestParam {

    private final Map<String, String> values = new HashMap<>();
    private String token;
    public final Header header = new Header();
    /** A cookie put here reaches the browser, path "/". */
    public final Map<String, String> cookie = new HashMap<>() {
        @Override
        public String put(String name, String value) {
            Bee.Cookie c = new Bee.Cookie(name, value);
            c.setPath("/");
            Bee.Resreq resreq = Bee.getResreq();
            if (resreq != null) resreq.setCookie(c);
            return super.put(name, value);
        }
    };

    public RequestParam(HttpServletRequest request) {
        request.getParameterMap().forEach((name, v) -> values.put(name, v[0]));
        for (String name : Collections.list(request.getHeaderNames())) {
            header.put(name.toLowerCase(), request.getHeader(name));
        }
        header.put("uri", request.getRequestURI());
        header.put("method", request.getMethod());
        header.put("ip", request.getRemoteAddr());
        if (request.getCookies() != null) {
            for (Cookie c : request.getCookies()) {
                if ("token".equals(c.getName())) token = c.getValue();
            }
        }
        if (token == null) token = header.get("token");
    }

    private RequestParam() {
    }

    public static RequestParam from(String... keyValues) {
        RequestParam param = new RequestParam();
        for (int i = 0; i + 1 < keyValues.length; i += 2) param.values.put(keyValues[i], keyValues[i + 1]);
        return param;
    }

    /** The token cookie, else the token header, else the token parameter. */
    public String getToken() {
        return token != null ? token : values.get("token");
    }

    public String getUri() {
        return header.get("uri");
    }

    /** The _method parameter when given, else the request's method. */
    public String getMethod() {
        String method = values.get("_method");
        return method != null ? method : header.get("method");
    }

    public String asText(String name) {
        return values.get(name);
    }

    /** 0 when the parameter is missing or empty. */
    public long asLong(String name) {
        String v = values.get(name);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    public int asInt(String name, int defaultValue) {
        String v = values.get(name);
        return v == null || v.isEmpty() ? defaultValue : Integer.parseInt(v);
    }

    /** The request's headers by lower-case name, with its uri, method and client ip. */
    public static class Header extends HashMap<String, String> {
        public String getIP() {
            return get("ip");
        }

        public String getAgent() {
            return get("user-agent");
        }

        public String getReferer() {
            return get("referer");
        }
    }
}
