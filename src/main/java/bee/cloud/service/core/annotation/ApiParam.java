/*
 * One parameter entry inside API.param; it has no @Target, and unset members mean optional, length
 * 0 and type CHARACTER.
 */
package bee.cloud.service.core.annotation;

import bee.cloud.engine.config.sqlmap.QEnum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 接口参数说明
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ApiParam {

    String name();

    String title();

    String memo() default "";

    int length() default 0;

    boolean required() default false;

    QEnum.QType type() default QEnum.QType.CHARACTER;
}
