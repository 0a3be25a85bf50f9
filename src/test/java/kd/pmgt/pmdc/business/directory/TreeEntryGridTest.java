/*
 * Checks how the two tree entry grids page directory trees: a page holds whole root subtrees, the
 * page size counts roots, and a filter in the page cache can hide nodes and make a child of a
 * hidden parent a root. It also checks that a root cached by an earlier bind and then removed is
 * dropped. Each test places a grid on a FormView with an optional filter and binds pages of two
 * roots.
 */
package kd.pmgt.pmdc.business.directory;

import static kd.pmgt.pmdc.example.DocCenterExample.node;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormView;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.pmgt.pmdc.business.HostTestBase;
import kd.pmgt.pmdc.example.DocCenterExample;

class TreeEntryGridTest extends HostTestBase {

    /**
     * Cache keys start with the view's page id: page1-filterCnt counts the filters and page1-0
     * holds the first.
     */
    private static TreeEntryGrid place(TreeEntryGrid grid, String formId, QFilter filter) {
        FormView view = new FormView("page1", formId);
        if (filter != null) {
            view.put("page1-filterCnt", "1");
            view.put("page1-0", filter.toSerializedString());
        }
        grid.setView(view, "treeentryentity");
        return grid;
    }

    /** each bound row as "number<parent number" */
    private static List<String> page(TreeEntryGrid grid, int pageIndex, String numberField) {
        Map<String, Object> data = grid.bindData(pageIndex, 2).getData();
        // Maps id to number as rows are read, so a parent resolves only if it is on the page
        // before its child; for the enabled grid 01.01 is hidden, so its child reads "01.01.01<".
        Map<String, Object> numbers = new HashMap<>();
        List<String> rows = new ArrayList<>();
        for (Object row : (List<?>) data.get("rows")) {
            Map<?, ?> values = (Map<?, ?>) row;
            numbers.put(String.valueOf(values.get("id")), values.get(numberField));
            rows.add(values.get(numberField) + "<" + numbers.getOrDefault(String.valueOf(values.get("pid")), ""));
        }
        // The last element is the page's root count.
        rows.add("roots:" + data.get("rowcount"));
        return rows;
    }

    @Test
    void directoryGridPagesRootsWithTheirSubtrees() {
        DocCenterExample.tree("pmdc_docdirectory");
        TreeEntryGrid grid = place(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectorytree", null);
        assertEquals(Arrays.asList("01<", "01.01<01", "01.01.01<01.01", "01.02<01", "02<", "02.01<02", "02.01.01<02.01", "roots:3"),
                page(grid, 0, "number"));
        // Three roots at two per page leave 03 alone on page 1.
        assertEquals(Arrays.asList("03<", "roots:3"), page(grid, 1, "number"));
    }

    @Test
    void templateGridHidesTheDisabledBranchByPageCacheFilter() {
        DocCenterExample.tree("pmdc_docdirectorytpl");
        TreeEntryGrid grid = place(new DocDirectoryTPLTreeEntryGrid(), "pmdc_docdirectorytpltree", new QFilter("enable", "=", "1"));
        // The disabled 02.01 and its child are hidden, yet 02 stays on page 0 and the root count
        // stays 3.
        assertEquals(Arrays.asList("01<", "01.01<01", "01.01.01<01.01", "01.02<01", "02<", "roots:3"), page(grid, 0, "libno"));
    }

    @Test
    void childOfAFilteredOutParentIsARootAndTheLastPageIsShort() {
        DynamicObject root = node("pmdc_docdirectory", "01", null, "1");
        node("pmdc_docdirectory", "01.01.01", node("pmdc_docdirectory", "01.01", root, "0"), "1");
        node("pmdc_docdirectory", "02", null, "1");
        TreeEntryGrid all = place(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectorytree", null);
        assertEquals(Arrays.asList("01<", "01.01<01", "01.01.01<01.01", "02<", "roots:2"), page(all, 0, "number"));
        TreeEntryGrid enabled = place(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectorytree", new QFilter("enable", "=", "1"));
        // Hiding 01.01 turns its enabled child 01.01.01 into a root, so roots rise from 2 to 3 and
        // page 1 holds only 02.
        assertEquals(Arrays.asList("01<", "01.01.01<", "roots:3"), page(enabled, 0, "number"));
        assertEquals(Arrays.asList("02<", "roots:3"), page(enabled, 1, "number"));
    }

    @Test
    void aCachedRootThatNoLongerLoadsIsLeftOutOfItsPage() {
        rootGoneFromPage(new DocDirectoryTreeEntryGrid(), "pmdc_docdirectory", "pmdc_docdirectorytree", "number");
        rootGoneFromPage(new DocDirectoryTPLTreeEntryGrid(), "pmdc_docdirectorytpl", "pmdc_docdirectorytpltree", "libno");
    }

    private static void rootGoneFromPage(TreeEntryGrid grid, String entity, String formId, String numberField) {
        DynamicObject root = node(entity, "01", null, "1");
        node(entity, "01.01", root, "1");
        node(entity, "02", null, "1");
        // The first bind fills the page cache before root 01 is removed from the store.
        page(place(grid, formId, null), 0, numberField);
        SaveServiceHelper.table(entity).remove(root);
        // Page 0 then shows only 02 and the root count drops to 2; the child 01.01 is not shown.
        assertEquals(Arrays.asList("02<", "roots:2"), page(grid, 0, numberField));
    }
}
