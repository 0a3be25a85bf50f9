/*
 * Builds a small data set through the static helpers and runs each document-centre job on it,
 * printing the results: visible libraries, original-library directories without and with
 * permission, document items made from bill attachments, and paged directory trees. Orgs are saved
 * first because platformTables and libraries store their ids, and each job's data is seeded just
 * before that job runs. The helpers are public and static, so HostTestBase and its subclasses
 * rebuild the same rows.
 */
package kd.pmgt.pmdc.example;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmdc.business.directory.DirectoryService;
import kd.pmgt.pmdc.business.directory.DocDirectoryTPLTreeEntryGrid;
import kd.pmgt.pmdc.business.directory.DocDirectoryTreeEntryGrid;
import kd.pmgt.pmdc.business.directory.OriginalDirectoryService;
import kd.pmgt.pmdc.business.doclib.DocItemService;

/**
 * Does the host platform's part: logs a user in, puts a little data into the stand-in (stubs/) and calls each job of
 * the document centre, printing what comes back.
 */
public class DocCenterExample {
    /**
     * User id of the request context, and also the id written into permission rows,
     * authorised-user entries and attachment creators, so those rows belong to the logged-in user.
     */
    public static final long USER = 1001L;

    public static void main(String[] args) {
        // Set before any save or service call, so all of them run as USER.
        RequestContext.set(new RequestContext(USER));
        DynamicObject orgA = save("bos_org", "number", "A", "name", "Org A");
        DynamicObject orgB = save("bos_org", "number", "B", "name", "Org B");
        DynamicObject orgC = save("bos_org", "number", "C", "name", "Org C");
        platformTables(orgA, orgB, orgC);

        System.out.println("== J1 document libraries the user may see");
        libraries(orgA, orgC);
        DirectoryService directoryService = new DirectoryService();
        // A null filter list is passed; the tests expect the enabled libraries sorted by name:
        // Contracts, Drawings, Site photos.
        System.out.println("sorted: " + names(directoryService.getAuthorizedDirectoryList(null)));
        directoryService.getAuthorizedDirectoryNodeList().forEach(node ->
                System.out.println("node: id=" + node.getId() + " text=" + node.getText() + " parent=" + node.getParentid()));
        System.out.println("ids: " + directoryService.getAuthorizedDocLibNameList());

        System.out.println("== J2 original-library directories without permission");
        originalDirectories();
        OriginalDirectoryService originalService = new OriginalDirectoryService();
        // The tests expect only pmct_settle here, the one pmct form directory that is enabled,
        // audited and has no permission row.
        System.out.println("app pmct: " + numbers(originalService.getNoPermDocDirectoryInOriginalDocLibByAppNum("pmct")));
        // Across apps the tests expect pmct_settle and pmpm_task; pmpm_plan has row p5.
        System.out.println("all apps: " + numbers(originalService.getNoPermDocDirectoryInOriginalDocLib()));
        System.out.println("app id app-pmpm: " + numbers(originalService.getNoPermDocDirectoryInOriginalDocLib("app-pmpm")));
        System.out.println("empty app number: " + numbers(originalService.getNoPermDocDirectoryInOriginalDocLibByAppNum("")));

        System.out.println("== J3 original-library directories with permission in orgs A and B");
        // The test expects pm, pmct and pmct_contract, the form from org A's row together with its
        // app and cloud.
        List<DynamicObject> permitted = originalService.hasPermOriginalDocLibs(Arrays.asList(orgA.getLong("id"), orgB.getLong("id")));
        System.out.println("orgs A, B: " + numbers(permitted.toArray(new DynamicObject[0])));
        System.out.println("no orgs: " + originalService.hasPermOriginalDocLibs(new ArrayList<>()));

        System.out.println("== J4 document items from bill attachments");
        DynamicObject billDirectory = demoBills(orgA);
        new DocItemService().updateDocItem(Arrays.asList(billDirectory));
        for (DynamicObject item : BusinessDataServiceHelper.load("pmdc_docitem", "", new QFilter[0])) {
            System.out.println("item: " + item.getString("name") + " type=" + item.get("attachmenttype") + " bill="
                    + item.getString("sourcebillno") + " org=" + item.getDynamicObject("org").getString("name")
                    + " group=" + item.get("group"));
        }
        int made = BusinessDataServiceHelper.load("pmdc_docitem", "", new QFilter[0]).length;
        new DocItemService().updateDocItem(Arrays.asList(billDirectory));
        // Counts only what the second run adds; the test expects 0, so rerunning the update makes
        // no duplicates.
        int madeAgain = BusinessDataServiceHelper.load("pmdc_docitem", "", new QFilter[0]).length - made;
        System.out.println("items made on a second run: " + madeAgain);

        System.out.println("== J5 directory tree grid");
        tree("pmdc_docdirectory");
        // Each grid is bound twice, first without and then with an enable filter in its page
        // cache.
        grid(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectorytree", "number", false);
        grid(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectorytree", "number", true);
        System.out.println("== J6 directory template tree grid");
        tree("pmdc_docdirectorytpl");
        grid(new DocDirectoryTPLTreeEntryGrid(), "pmdc_docdirectorytpltree", "libno", false);
        grid(new DocDirectoryTPLTreeEntryGrid(), "pmdc_docdirectorytpltree", "libno", true);
    }

    /** a library for each way to be visible, a disabled one and one the user has no link to */
    public static void libraries(DynamicObject orgA, DynamicObject orgC) {
        // L1 is reached through row p1, which grants the library entity for org A, its use org.
        save("pmdc_doclibname", "number", "L1", "name", "Site photos", "enable", "1", "useorg", orgA);
        DynamicObject byOrgEntry = save("pmdc_doclibname", "number", "L2", "name", "Contracts", "enable", "1", "useorg", orgC);
        // L2 belongs to org C but lists org A as an authorised org.
        byOrgEntry.getDynamicObjectCollection("authorizedorgentry").addNew().set("authorgid", orgA);
        DynamicObject byUserEntry = save("pmdc_doclibname", "number", "L3", "name", "Drawings", "enable", "1", "useorg", orgC);
        byUserEntry.getDynamicObjectCollection("authuserentry").addNew().set("authuserid", USER);
        // Saved again so the entry rows added after the first save are stored.
        SaveServiceHelper.save(new DynamicObject[]{byOrgEntry, byUserEntry});
        // L4 is disabled and L5 has no link to the user; the tests expect neither to appear.
        save("pmdc_doclibname", "number", "L4", "name", "Archive (disabled)", "enable", "0", "useorg", orgA);
        save("pmdc_doclibname", "number", "L5", "name", "Other org's library", "enable", "1", "useorg", orgC);
    }

    /** directories for the cloud, two apps and their forms; pmct_payment disabled and pmbs_budget not audited */
    public static void originalDirectories() {
        // The cloud directory is the parent of both application directories; form directories have
        // no parent.
        DynamicObject cloud = directory("pm", "cloud", null, "C", "1");
        directory("pmct", "application", cloud, "C", "1");
        directory("pmpm", "application", cloud, "C", "1");
        for (String form : new String[]{"pmct_contract", "pmct_settle", "pmpm_plan", "pmpm_task"}) {
            directory(form, "bill", null, "C", "1");
        }
        // pmct_payment is disabled and pmbs_budget stays in status A, not audited;
        // OriginalDirectoryServiceTest expects both to be left out of org B's permitted
        // directories.
        directory("pmct_payment", "bill", null, "C", "0");
        directory("pmbs_budget", "bill", null, "A", "1");
    }

    /** apps, clouds, menus and the user's permission rows in the platform database */
    public static void platformTables(DynamicObject orgA, DynamicObject orgB, DynamicObject orgC) {
        sql("INSERT INTO t_meta_bizcloud VALUES ('cloud-pm', 'pm', 1)");
        // Columns by position: id, number, an integer, cloud id and type; pmbs alone has type '2',
        // which the permission test says brings its forms but neither app nor cloud.
        sql("INSERT INTO t_meta_bizapp VALUES ('app-pmdc', 'pmdc', 1, 'cloud-pm', '1'), ('app-pmct', 'pmct', 2, 'cloud-pm', '1'), "
                + "('app-pmpm', 'pmpm', 3, 'cloud-pm', '1'), ('app-pmbs', 'pmbs', 4, 'cloud-pm', '2')");
        sql("INSERT INTO t_meta_appmenu VALUES ('m1', 'app-pmct', 'pmct_contract'), ('m2', 'app-pmct', 'pmct_payment'), "
                + "('m3', 'app-pmct', 'pmct_settle'), ('m4', 'app-pmpm', 'pmpm_plan'), ('m5', 'app-pmpm', 'pmpm_task')");
        sql("INSERT INTO t_perm_permitem VALUES ('47150e89000000ac', 'view')");
        String item = "47150e89000000ac";
        // p1 grants the library entity in app pmdc for org A; the others grant single forms: org A
        // pmct_contract, org B pmct_payment and pmbs_budget, org C pmpm_plan.
        permission("p1", orgA, "app-pmdc", "pmdc_doclibname", item);
        permission("p2", orgA, "app-pmct", "pmct_contract", item);
        permission("p3", orgB, "app-pmct", "pmct_payment", item);
        permission("p4", orgB, "app-pmbs", "pmbs_budget", item);
        permission("p5", orgC, "app-pmpm", "pmpm_plan", item);
    }

    public static void permission(String id, DynamicObject org, String appId, String entity, String permItem) {
        // The header row carries dimension type DIM_ORG, the type ProjectPermissionHelper filters
        // on; the detail row shares its id so the two join on fid.
        sql("INSERT INTO t_perm_userperm VALUES (?, ?, ?, 'DIM_ORG', '0')", id, USER, org.getLong("id"));
        sql("INSERT INTO t_perm_userpermdetail VALUES (?, ?, ?, ?)", id, appId, entity, permItem);
    }

    public static void sql(String sql, Object... params) {
        DB.execute(DBRoute.meta, sql, params);
    }

    public static DynamicObject save(String entity, Object... fieldValues) {
        // fieldValues alternates field name and value; with 3 values, i = 2 reads index 3 and
        // throws ArrayIndexOutOfBoundsException, and a non-String name fails the cast.
        DynamicObject object = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < fieldValues.length; i += 2) {
            object.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        return SaveServiceHelper.save(new DynamicObject[]{object})[0];
    }

    public static DynamicObject directory(String number, String billType, DynamicObject parent, String status, String enable) {
        return save("pmdc_originaldoclibdir", "number", number, "name", number, "billtype", billType, "parent", parent,
                "status", status, "enable", enable);
    }

    private static String names(DynamicObject[] objects) {
        return Arrays.stream(objects).map(it -> it.getString("name")).collect(Collectors.joining(", "));
    }

    private static String numbers(DynamicObject[] objects) {
        // Numbers are sorted before joining, so the printout does not depend on the order
        // returned.
        return Arrays.stream(objects).map(it -> it.getString("number")).sorted().collect(Collectors.joining(", ", "[", "]"));
    }

    /** two audited bills, one with panel attachments and one with field attachments at each level, and a draft bill */
    public static DynamicObject demoBills(DynamicObject org) {
        DynamicObject project = save("bd_project", "number", "P1", "name", "Bridge");
        DynamicObject panelBill = save("pmdc_demobill", "billno", "B-001", "billstatus", "C", "org", org, "project", project);
        DynamicObject fieldBill = save("pmdc_demobill", "billno", "B-002", "billstatus", "C", "org", org, "project", project);
        DynamicObject draftBill = save("pmdc_demobill", "billno", "B-003", "billstatus", "A", "org", org, "project", project);
        // Indexes 0 and 1 give B-001 panel-0 and panel-1; index 2 gives the draft B-003 panel-2,
        // which in the tests only a stored filter selects.
        DynamicObject[] panelOwners = {panelBill, panelBill, draftBill};
        for (int i = 0; i < panelOwners.length; i++) {
            // Panel attachments point to their bill by id string in finterid and by form id in
            // fbilltype.
            save("bos_attachment", "finterid", panelOwners[i].getString("id"), "fbilltype", "pmdc_demobill", "fcreatemen", USER,
                    "ffilename", "panel-" + i + ".pdf", "fpath", "/files/panel-" + i + ".pdf", "fcreatetime", new Date());
        }
        DynamicObject entry = fieldBill.getDynamicObjectCollection("entryentity").addNew();
        attach(fieldBill.getDynamicObjectCollection("attachments"), "head.pdf");
        attach(entry.getDynamicObjectCollection("entryattachments"), "entry.pdf");
        attach(entry.getDynamicObjectCollection("subentryentity").addNew().getDynamicObjectCollection("subattachments"), "subentry.pdf");
        attach(draftBill.getDynamicObjectCollection("attachments"), "draft.pdf");
        // Saved again so the added entry rows and attachment links are stored.
        SaveServiceHelper.save(new DynamicObject[]{fieldBill, draftBill});
        // The enabled, audited directory of the demo form is what updateDocItem is called with.
        return directory("pmdc_demobill", "bill", null, "C", "1");
    }

    private static void attach(DynamicObjectCollection attachmentField, String fileName) {
        attachmentField.addNew().set("fbasedataId", save("bd_attachment", "name", fileName, "url", "/files/" + fileName,
                "createtime", new Date(), "creator", USER));
    }

    /** three roots; two levels below 01, and a disabled branch below 02 */
    public static void tree(String entity) {
        // With pages of two roots, page 0 holds 01 and 02 with their subtrees and page 1 holds 03,
        // as TreeEntryGridTest expects.
        DynamicObject root1 = node(entity, "01", null, "1");
        DynamicObject child = node(entity, "01.01", root1, "1");
        node(entity, "01.01.01", child, "1");
        node(entity, "01.02", root1, "1");
        DynamicObject root2 = node(entity, "02", null, "1");
        node(entity, "02.01.01", node(entity, "02.01", root2, "0"), "0");
        node(entity, "03", null, "1");
    }

    public static DynamicObject node(String entity, String number, DynamicObject parent, String enable) {
        return save(entity, "number", number, "name", "Folder " + number, "parent", parent, "enable", enable);
    }

    /** binds pages 0 and 1 of two roots each, as the host does; enabledOnly puts an enable filter in the page cache */
    private static void grid(TreeEntryGrid grid, String formId, String numberField, boolean enabledOnly) {
        // The first argument is the page id that prefixes the cache keys; a separate id per mode
        // keeps the filtered and unfiltered caches apart.
        FormView view = new FormView(formId + (enabledOnly ? "-enabled" : "-all"), formId);
        if (enabledOnly) {
            // filterCnt gives the number of cached filters, and key -0 holds the first one,
            // serialized.
            view.put(view.getPageId() + "-filterCnt", "1");
            view.put(view.getPageId() + "-0", new QFilter("enable", "=", "1").toSerializedString());
        }
        grid.setView(view, "treeentryentity");
        for (int page = 0; page < 2; page++) {
            // Page index, then a page size of 2 roots; the data carries pagecount, rowcount (the
            // number of roots) and rows.
            Map<String, Object> data = grid.bindData(page, 2).getData();
            System.out.println((enabledOnly ? "enabled only, " : "") + "page " + page + " of " + data.get("pagecount")
                    + " (" + data.get("rowcount") + " roots):");
            for (Object row : (List<?>) data.get("rows")) {
                Map<?, ?> values = (Map<?, ?>) row;
                System.out.println("  id=" + values.get("id") + " pid=" + values.get("pid") + " number=" + values.get(numberField));
            }
        }
    }
}
