/*
 * Response body kept as an insertion-ordered map, so after succeed the code key comes before data;
 * build instead writes raw bytes straight to the servlet response.
 */
package bee.cloud.service.core.result;

import java.io.IOException;
import java.util.LinkedHashMap;

import javax.servlet.http.HttpServletResponse;

/**
 * 接口返回的JSON：code、data及其它键；或直接写出的字节
 */
public class Results extends LinkedHashMap<String, Object> {

    private transient HttpServletResponse response;
    private transient String contentType;

    public void succeed(Object data) {
        put("code", 200);
        put("data", data);
    }

    public void setResponse(HttpServletResponse response) {
        this.response = response;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * setResponse must come first or this throws NullPointerException; without setContentType a
     * null content type is passed on.
     */
    public void build(byte[] bytes) throws IOException {
        response.setContentType(contentType);
        response.getOutputStream().write(bytes);
    }
}
