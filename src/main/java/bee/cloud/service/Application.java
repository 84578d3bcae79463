/*
 * Boots the Spring service; scanning all of bee, not only bee.cloud.service, also picks up
 * components in sibling packages.
 */
package bee.cloud.service;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * 启动认证服务
 */
@SpringBootApplication(scanBasePackages = "bee")
public class Application {

    public static void main(String[] args) {
        SpringApplication.run(Application.class, args);
    }
}
