// Stand-in for the host platform (kd.bos): a stored filter, JSON rows of field, compare and value.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    List<Row> rows = new ArrayList<>();

    static class Row {
        String field;

        String compare;

        String value;
    }
}
