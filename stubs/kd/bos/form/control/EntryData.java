// Stand-in for the host platform (kd.bos): one page of an entry grid as sent to the client; only its data is kept here.
package kd.bos.form.control;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryData {
    private final Map<String, Object> data;

    public EntryData(String key, int startIndex, int endIndex, int pageCount, DynamicObject[] dataEntitys,
                     Map<String, Object> data, int[] selRows) {
        this.data = data;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
