// Stand-in for the host platform (kd.bos): one page of an entry grid as sent to the client.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
    private final String key;

    private final int startIndex;

    private final int endIndex;

    private final int pageCount;

    private final DynamicObject[] dataEntitys;

    private final Map<String, Object> data;

    private final int[] selRows;

    public EntryData(String key, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
                     Map<String, Object> data, int[] selRows) {
        this.key = key;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.pageCount = pageCount;
        this.dataEntitys = dataEntitys;
        this.data = data;
        this.selRows = selRows;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
