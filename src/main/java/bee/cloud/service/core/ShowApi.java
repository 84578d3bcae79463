/*
 * Base for controllers whose handler exceptions come back as a Results body instead of an error
 * page; each subclass decides isShow.
 */
package bee.cloud.service.core;

import bee.cloud.service.core.result.Results;
import bee.tool.err.BeeException;

import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 接口基类：错误以Results返回，带错误码与信息
 */
public abstract class ShowApi {

    /**
     * 是否显示此接口
     */
    public abstract boolean isShow();

    @ExceptionHandler(Exception.class)
    @ResponseBody
    public Results error(Exception e) {
        Results results = new Results();
        // A BeeException keeps its own code and anything else becomes 500, while the HTTP status
        // stays 200, so clients read the failure from code; msg may be null.
        results.put("code", e instanceof BeeException ? ((BeeException) e).getCode() : 500);
        results.put("msg", e.getMessage());
        return results;
    }
}
