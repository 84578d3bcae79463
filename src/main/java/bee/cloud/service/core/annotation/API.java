/*
 * Runtime-retained method annotation, so an endpoint's title, notes, author, parameters and
 * response content type can be read by reflection.
 */
package bee.cloud.service.core.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口说明
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface API {

    String title();

    String memo() default "";

    String author() default "";

    ApiParam[] param() default {};

    String contentType() default "application/json;charset=UTF-8";
}
