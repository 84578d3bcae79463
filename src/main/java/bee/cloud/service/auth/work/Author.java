/*
 * Decides whether the current visitor may access a URI by ANDing a stored per-user, per-URI bit
 * mask with the requested mode's bits. getMode returns -1 to deny and 0 otherwise, and the check
 * methods turn a denial into a BeeException. A missing URI, mode or stored mask all allow access.
 */
package bee.cloud.service.auth.work;

import bee.cloud.auth.Auth;
import bee.cloud.auth.BeeReader;
import bee.cloud.auth.Mode;
import bee.cloud.auth.Reader;
import bee.cloud.core.Bee;
import bee.cloud.core.Visitor;
import bee.cloud.core.db.RequestParam;
import bee.tool.Tool;
import bee.tool.err.BeeException;

import org.springframework.stereotype.Service;

@Service
public class Author implements Auth {

    /**
     * Created as a BeeReader in the constructor; a null mask from it is treated as no restriction.
     */
    private Reader reader;

    public Author(){
        this.reader = new BeeReader();
    }

    /**
     * 获取当前用户是否有此uri的访问权限
     *
     * @return 返回-1代表没有权限，返回0代表有权限
     */
    @Override
    public long getMode(RequestParam param) {
        String uri = param.getUri();
        if (Tool.Format.isEmpty(uri)) {
            return 0;//空则直接放开
        }
        // Cuts the URI at the index toSingle picks from the positions of ', @ and $; a result of 0
        // or -1 leaves it whole.
        int idx = Tool.Value.toSingle(new Integer[]{uri.indexOf("'"), uri.indexOf("@"), uri.indexOf("$")});
        if (idx > 0) {//以第一个后缀标识为准
            uri = uri.substring(0, idx);
        }
        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        Visitor visitor = Bee.getVisitor();
        Mode rm = Mode.fromMode(param);
        if (rm == null) {
            return 0;
        }
        //首先查询referer是否有权限，没有则拒绝，有则再查询uri是否有权限
        String referer = param.header.getReferer();
        if (Tool.Format.noEmpty(referer)) {
            String reUri = referer.replaceAll("https?://[\\w\\.\\-\\_\\:]+/(.*)\\?.*", "$1");
            Long mode = reader.getModeByUserId(visitor.getId(), reUri);
            if (mode != null) {
                // A stored mask of 5 (101) against a mode of 2 (010) gives 0, so the request is
                // denied before the URI itself is checked.
                if ((mode & rm.mode()) == 0L) return -1;
            }
        }

        Long mode = reader.getModeByUserId(visitor.getId(), uri);
        if (mode == null) {
            return 0;
        }
        if ((mode & rm.mode()) == 0L) {
            return -1;
        }
        return 0;
    }

    /**
     * 抛错的判断是否有此操作权限
     */
    @Override
    public void check(RequestParam param) {
        long mode = getMode(param);
        if (mode == -1) {
            throw new BeeException("你没有此数据资源操作权限，请联系管理员。{}:{}", param.getMethod(), param.getUri());
        }
    }

    /**
     * 抛错的判断是否有此操作权限
     */
    @Override
    public void check(String api, String method) {
        // Wraps the API and method in a fresh RequestParam so getMode's normalization and mask
        // test apply unchanged.
        RequestParam param = RequestParam.from("_method", method);
        param.header.put("uri", api);
        long mode = getMode(param);
        if (mode == -1) {
            throw new BeeException("你没有此数据资源操作权限，请联系管理员。{}:{}", param.getMethod(), param.getUri());
        }
    }

    /**
     * 判断是否有此操作权限
     */
    @Override
    public void check(String api, int mode) {
        String uri = api;
        if (Tool.Format.isEmpty(uri)) {
            return;//空则直接放开
        }
        int idx = Tool.Value.toSingle(new Integer[]{uri.indexOf("'"), uri.indexOf("@"), uri.indexOf("$")});
        if (idx > 0) {//以第一个后缀标识为准
            uri = uri.substring(0, idx);
        }
        if (uri.startsWith("/")) {
            uri = uri.substring(1);
        }
        Visitor visitor = Bee.getVisitor();
        // Unlike getMode, no Referer check is made and the caller's mode is used as the mask
        // directly.
        Long md = reader.getModeByUserId(visitor.getId(), uri);
        if (md == null) {
            return;
        }
        if ((md & mode) == 0L) {
            throw new BeeException("你没有此数据资源操作权限，请联系管理员。{}，{}", mode, api);
        }
    }
}
