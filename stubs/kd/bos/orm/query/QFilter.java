// Stand-in for the host platform (kd.bos): a query condition, evaluated here against the objects in the in-memory store.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import com.google.gson.Gson;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * "=", "!=", "in" and "not in" compare values by their string form, a reference by its id. A dotted property goes
 * through references and entries; through an entry it matches when any row does.
 */
public class QFilter {
    private static final Gson GSON = new Gson();

    private String property;

    private String cp;

    private List<String> values;

    private List<QFilter> nested;

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.values = new ArrayList<>();
        for (Object item : value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value)) {
            values.add(text(item));
        }
    }

    private QFilter(String cp, QFilter left, QFilter right) {
        this.cp = cp;
        this.nested = Arrays.asList(left, right);
    }

    public QFilter or(QFilter other) {
        return new QFilter("or", this, other);
    }

    public QFilter and(QFilter other) {
        return new QFilter("and", this, other);
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String toSerializedString() {
        return GSON.toJson(this);
    }

    public static QFilter fromSerializedString(String serialized) {
        return GSON.fromJson(serialized, QFilter.class);
    }

    public boolean test(DynamicObject dataEntity) {
        if ("or".equals(cp)) {
            return nested.get(0).test(dataEntity) || nested.get(1).test(dataEntity);
        }
        if ("and".equals(cp)) {
            return nested.get(0).test(dataEntity) && nested.get(1).test(dataEntity);
        }
        return test(dataEntity, property.split("\\."), 0);
    }

    private boolean test(Object value, String[] path, int depth) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().anyMatch(row -> test(row, path, depth));
        }
        if (depth < path.length) {
            return test(value instanceof DynamicObject ? ((DynamicObject) value).get(path[depth]) : null, path, depth + 1);
        }
        switch (cp) {
            case "=":
            case "in":
                return values.contains(text(value));
            case "!=":
            case "not in":
                return !values.contains(text(value));
            default:
                // Only "=", "!=", "in" and "not in" are evaluated in this stub; any other compare
                // type, such as ">" or "like", which the platform's QFilter accepts, throws here.
                throw new IllegalArgumentException("unsupported compare type: " + cp);
        }
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            return text(((DynamicObject) value).getPkValue());
        }
        return value == null ? null : value.toString();
    }
}
