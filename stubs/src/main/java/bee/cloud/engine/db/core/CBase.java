// Stand-in for the bee framework's CBase: a record of named values, sent to a client as their JSON.
package bee.cloud.engine.db.core;

import java.util.LinkedHashMap;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class CBase {

    private static final ObjectMapper JSON = new ObjectMapper();
    private final Map<String, Object> values = new LinkedHashMap<>();

    @JsonValue
    public Map<String, Object> getValues() {
        return values;
    }

    public void setValue(String name, Object value) {
        values.put(name, value);
    }

    public String getValueByString(String name) {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /** The primary key, the value id. */
    public Object getPK() {
        return values.get("id");
    }

    public void remove(String name) {
        values.remove(name);
    }

    public String toJson() {
        try {
            return JSON.writeValueAsString(values);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }
    }
}
