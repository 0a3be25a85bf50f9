/*
 * Gives every test a fresh host: saved objects and six platform tables are emptied, the example's
 * user is logged in, and orgs A, B and C are saved anew for the subclasses.
 */
package kd.pmgt.pmdc.business;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmdc.example.DocCenterExample;

/**
 * Starts each test as the host would: an empty store and platform database, and the example's user logged in.
 */
public abstract class HostTestBase {
    protected DynamicObject orgA;

    protected DynamicObject orgB;

    protected DynamicObject orgC;

    @BeforeEach
    void startHost() {
        // Clearing comes first, so the three orgs saved below are the only objects a test starts
        // with.
        SaveServiceHelper.clear();
        for (String table : new String[]{"t_perm_userperm", "t_perm_userpermdetail", "t_perm_permitem", "t_meta_bizapp",
                "t_meta_bizcloud", "t_meta_appmenu"}) {
            DocCenterExample.sql("DELETE FROM " + table);
        }
        RequestContext.set(new RequestContext(DocCenterExample.USER));
        orgA = DocCenterExample.save("bos_org", "number", "A", "name", "Org A");
        orgB = DocCenterExample.save("bos_org", "number", "B", "name", "Org B");
        orgC = DocCenterExample.save("bos_org", "number", "C", "name", "Org C");
    }

    /**
     * Reads one field as a string from each object, keeping their order, so tests can assert order
     * as well as content.
     */
    protected static List<String> values(String field, DynamicObject[] objects) {
        return values(field, Arrays.asList(objects));
    }

    protected static List<String> values(String field, Collection<DynamicObject> objects) {
        return objects.stream().map(it -> it.getString(field)).collect(Collectors.toList());
    }
}
