/*
 * Checks which document libraries DirectoryService reports as visible with the example's
 * permissions and libraries, as objects sorted by name, as tree nodes and as ids. It also checks
 * that a caller's filter list is honoured and extended, and that a permission row counts only when
 * it names app pmdc, entity pmdc_doclibname and the seeded item.
 */
package kd.pmgt.pmdc.business.directory;

import static kd.pmgt.pmdc.example.DocCenterExample.permission;
import static kd.pmgt.pmdc.example.DocCenterExample.save;
import static kd.pmgt.pmdc.example.DocCenterExample.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.orm.query.QFilter;
import kd.pmgt.pmdc.business.HostTestBase;
import kd.pmgt.pmdc.example.DocCenterExample;

class DirectoryServiceTest extends HostTestBase {
    private final DirectoryService service = new DirectoryService();

    private void libraries() {
        DocCenterExample.platformTables(orgA, orgB, orgC);
        DocCenterExample.libraries(orgA, orgC);
    }

    @Test
    void visibleLibrariesAsListNodesAndIds() {
        libraries();
        List<String> expected = Arrays.asList("Contracts", "Drawings", "Site photos");
        assertEquals(expected, values("name", service.getAuthorizedDirectoryList(null)));
        assertEquals(expected, service.getAuthorizedDirectoryNodeList().stream().map(it -> it.getText()).collect(Collectors.toList()));
        // Ids are compared as string sets, since the order of getAuthorizedDocLibNameList is not
        // asserted.
        assertEquals(new HashSet<>(values("id", service.getAuthorizedDirectoryList(null))),
                service.getAuthorizedDocLibNameList().stream().map(String::valueOf).collect(Collectors.toSet()));
    }

    @Test
    void callerFilterIsKeptAndUnnamedLibrarySortsFirst() {
        libraries();
        // L6 has no name; the expected list puts its null name first.
        save("pmdc_doclibname", "number", "L6", "enable", "1", "useorg", orgA);
        // A mutable list, because the test expects the service to add two filters of its own,
        // leaving 3; the caller's filter removes Contracts.
        List<QFilter> filters = new ArrayList<>(Arrays.asList(new QFilter("number", "!=", "L2")));
        assertEquals(Arrays.asList(null, "Drawings", "Site photos"), values("name", service.getAuthorizedDirectoryList(filters)));
        assertEquals(3, filters.size());
    }

    @Test
    void permissionOnlyFromTheItemOnDocLibNameOfPmdc() {
        // Each row misses one condition: p1 names app pmct, p2 entity pmdc_docitem and p3 another
        // item, so no library is granted.
        sql("INSERT INTO t_meta_bizapp VALUES ('app-pmdc', 'pmdc', 1, 'cloud-pm', '1'), ('app-pmct', 'pmct', 2, 'cloud-pm', '1')");
        permission("p1", orgA, "app-pmct", "pmdc_doclibname", "47150e89000000ac");
        permission("p2", orgB, "app-pmdc", "pmdc_docitem", "47150e89000000ac");
        permission("p3", orgC, "app-pmdc", "pmdc_doclibname", "otheritem");
        save("pmdc_doclibname", "number", "L1", "name", "A", "enable", "1", "useorg", orgA);
        save("pmdc_doclibname", "number", "L2", "name", "B", "enable", "1", "useorg", orgB);
        save("pmdc_doclibname", "number", "L3", "name", "C", "enable", "1", "useorg", orgC);
        assertEquals(0, service.getAuthorizedDocLibNameList().size());
    }
}
