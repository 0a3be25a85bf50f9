// Stand-in for the host platform (kd.bos): one row of a DataSet.
package kd.bos.algo;

import java.util.Map;

public class Row {
    private final Map<String, Object> values;

    Row(Map<String, Object> values) {
        this.values = values;
    }

    public String getString(String field) {
        Object value = values.get(field);
        return value == null ? null : value.toString();
    }
}
