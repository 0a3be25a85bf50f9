/*
 * Checks OriginalDirectoryService against the example's directories and platform rows, rebuilt
 * before each test: which enabled, audited form directories of an app have no permission row for
 * the user, and which directories permissions in given orgs reach. Results are compared as sorted
 * number lists, so the order the service returns is not tested.
 */
package kd.pmgt.pmdc.business.directory;

import static kd.pmgt.pmdc.example.DocCenterExample.directory;
import static kd.pmgt.pmdc.example.DocCenterExample.sql;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.pmgt.pmdc.business.HostTestBase;
import kd.pmgt.pmdc.example.DocCenterExample;

class OriginalDirectoryServiceTest extends HostTestBase {
    private final OriginalDirectoryService service = new OriginalDirectoryService();

    @BeforeEach
    void directories() {
        DocCenterExample.platformTables(orgA, orgB, orgC);
        DocCenterExample.originalDirectories();
    }

    private static List<String> sorted(List<DynamicObject> directories) {
        return values("number", directories).stream().sorted().collect(Collectors.toList());
    }

    private static List<String> sorted(DynamicObject[] directories) {
        return sorted(Arrays.asList(directories));
    }

    @Test
    void noPermDirectoriesOfOneApp() {
        // pmct_contract and pmct_payment have permission rows and pmct_payment is disabled,
        // leaving pmct_settle.
        assertEquals(Arrays.asList("pmct_settle"), sorted(service.getNoPermDocDirectoryInOriginalDocLibByAppNum("pmct")));
    }

    @Test
    void noPermDirectoriesOnlyOfAppsWithAnApplicationDirectory() {
        // App pmas gets a menu and a form directory but no application directory: the all-apps
        // call leaves pmas_asset out, while asking by app id or number returns it.
        sql("INSERT INTO t_meta_bizapp VALUES ('app-pmas', 'pmas', 5, 'cloud-pm', '1')");
        sql("INSERT INTO t_meta_appmenu VALUES ('m6', 'app-pmas', 'pmas_asset')");
        directory("pmas_asset", "bill", null, "C", "1");
        assertEquals(Arrays.asList("pmct_settle", "pmpm_task"), sorted(service.getNoPermDocDirectoryInOriginalDocLib()));
        assertEquals(Arrays.asList("pmas_asset"), sorted(service.getNoPermDocDirectoryInOriginalDocLib("app-pmas")));
        assertEquals(Arrays.asList("pmas_asset"), sorted(service.getNoPermDocDirectoryInOriginalDocLibByAppNum("pmas")));
        // An empty app number gives an empty array.
        assertEquals(0, service.getNoPermDocDirectoryInOriginalDocLibByAppNum("").length);
    }

    @Test
    void permDirectoriesInGivenOrgs() {
        List<Long> orgs = Arrays.asList(orgA.getLong("id"), orgB.getLong("id"));
        // Org A's row on pmct_contract brings the form, its app pmct and its cloud pm.
        assertEquals(Arrays.asList("pm", "pmct", "pmct_contract"), sorted(service.hasPermOriginalDocLibs(orgs)));
    }

    @Test
    void permDirectoriesRules() {
        // an app of type '2' brings its entity but neither app nor cloud
        sql("INSERT INTO t_meta_bizcloud VALUES ('cloud-bs', 'bs', 2)");
        sql("UPDATE t_meta_bizapp SET fbizcloudid = 'cloud-bs' WHERE fid = 'app-pmbs'");
        directory("bs", "cloud", null, "C", "1");
        directory("pmbs", "application", null, "C", "1");
        // A second pmbs_budget directory, audited and enabled, which the expected list includes.
        DocCenterExample.save("pmdc_originaldoclibdir", "number", "pmbs_budget", "status", "C", "enable", "1");
        // org B also reaches pmct through pmct_payment, whose directory is disabled; the unaudited pmbs_budget stays
        // out, and pmct_contract of org A is not asked for
        assertEquals(Arrays.asList("pm", "pmbs_budget", "pmct"), sorted(service.hasPermOriginalDocLibs(Arrays.asList(orgB.getLong("id")))));
        assertEquals(Collections.emptyList(), service.hasPermOriginalDocLibs(Collections.emptyList()));
        // Both an empty list and null give an empty list.
        assertEquals(Collections.emptyList(), service.hasPermOriginalDocLibs(null));
    }
}
