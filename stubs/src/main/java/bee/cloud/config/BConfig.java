// Stand-in for the bee framework's BConfig: the service's settings.
package bee.cloud.config;

import bee.cloud.core.Bee;

import org.springframework.core.env.Environment;

public class BConfig {

    /** The setting, null when unset. */
    public static String asText(String key) {
        Environment env = Bee.getBean(Environment.class);
        return env == null ? null : env.getProperty(key);
    }
}
