// Stand-in for the host platform (kd.bos): rows read from the platform database, with left join and ordering done in memory.
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DataSet {
    private final List<Map<String, Object>> rows;

    private int next;

    public DataSet(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public Row next() {
        return new Row(rows.get(next++));
    }

    /** releases the rows read */
    public void close() {
        rows.clear();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public DataSet orderBy(String[] fields) {
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String field : fields) {
            order = order.thenComparing(row -> (Comparable) row.get(field), Comparator.nullsFirst(Comparator.naturalOrder()));
        }
        List<Map<String, Object>> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return new DataSet(sorted);
    }

    public Join leftJoin(DataSet right) {
        return new Join(this, right);
    }

    /** Every left row is kept, once per matching right row, or once with nulls when none matches. */
    public static class Join {
        private final DataSet left;

        private final DataSet right;

        private String leftField;

        private String rightField;

        private String[] leftSelect;

        private String[] rightSelect;

        Join(DataSet left, DataSet right) {
            this.left = left;
            this.right = right;
        }

        public Join on(String leftField, String rightField) {
            this.leftField = leftField;
            this.rightField = rightField;
            return this;
        }

        public Join select(String[] leftFields, String[] rightFields) {
            this.leftSelect = leftFields;
            this.rightSelect = rightFields;
            return this;
        }

        public DataSet finish() {
            List<Map<String, Object>> joined = new ArrayList<>();
            for (Map<String, Object> leftRow : left.rows) {
                Object key = leftRow.get(leftField);
                List<Map<String, Object>> matches = new ArrayList<>();
                for (Map<String, Object> rightRow : right.rows) {
                    if (key != null && Objects.equals(key.toString(), String.valueOf(rightRow.get(rightField)))) {
                        matches.add(rightRow);
                    }
                }
                if (matches.isEmpty()) {
                    matches.add(new HashMap<>());
                }
                for (Map<String, Object> rightRow : matches) {
                    Map<String, Object> row = new HashMap<>();
                    for (String field : leftSelect) {
                        row.put(field, leftRow.get(field));
                    }
                    for (String field : rightSelect) {
                        row.put(field, rightRow.get(field));
                    }
                    joined.add(row);
                }
            }
            return new DataSet(joined);
        }
    }
}
