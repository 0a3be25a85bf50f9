/*
 * Checks that DocItemService turns bill attachments into pmdc_docitem rows for given form
 * directories: panel attachments and attachment-field rows at head, entry and sub-entry level,
 * each with bill number, org, project and the directory as group. It also checks that a second run
 * adds nothing, that a stored filter replaces the status condition, that a form without status
 * field or filter raises a business error, and that a bad bill-number field fails the query.
 */
package kd.pmgt.pmdc.business.doclib;

import static kd.pmgt.pmdc.example.DocCenterExample.directory;
import static kd.pmgt.pmdc.example.DocCenterExample.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.pmgt.pmdc.business.HostTestBase;
import kd.pmgt.pmdc.example.DocCenterExample;

class DocItemServiceTest extends HostTestBase {
    private final DocItemService service = new DocItemService();

    private static DynamicObject[] items() {
        return BusinessDataServiceHelper.load("pmdc_docitem", "", new QFilter[0]);
    }

    @Test
    void itemsFromPanelAndFieldAttachmentsOfAuditedBills() {
        DynamicObject directory = DocCenterExample.demoBills(orgA);
        service.updateDocItem(Arrays.asList(directory));
        DynamicObject[] items = items();
        // Panel attachments come before field ones, typed "1" and "2"; the draft B-003 is left out
        // because the directory's status is C.
        assertEquals(Arrays.asList("panel-0.pdf", "panel-1.pdf", "head.pdf", "entry.pdf", "subentry.pdf"), values("name", items));
        assertEquals(Arrays.asList("1", "1", "2", "2", "2"), values("attachmenttype", items));
        assertEquals(Arrays.asList("B-001", "B-001", "B-002", "B-002", "B-002"), values("sourcebillno", items));
        for (DynamicObject item : items) {
            assertEquals(directory.getPkValue(), item.get("group"));
            assertEquals(orgA, item.getDynamicObject("org"));
            assertEquals("Bridge", item.getDynamicObject("project").getString("name"));
        }
        service.updateDocItem(Arrays.asList(directory));
        // The second run leaves the count at 5.
        assertEquals(5, items().length);
    }

    @Test
    void storedFilterTakesThePlaceOfTheStatus() {
        DocCenterExample.demoBills(orgA);
        DynamicObject directory = directory("pmdc_demobill", "bill", null, "C", "1");
        // The stored filter picks the draft B-003 by bill number, so its panel-2 and draft.pdf are
        // made despite status A.
        directory.set("filterdata", "{\"rows\": [{\"field\": \"billno\", \"compare\": \"=\", \"value\": \"B-003\"}]}");
        service.updateDocItem(Arrays.asList(directory));
        List<String> names = values("name", items());
        assertEquals(Arrays.asList("panel-2.pdf", "draft.pdf"), names);
    }

    @Test
    void formWithoutStatusFieldNorStoredFilterIsReported() {
        DynamicObject directory = directory("pmdc_nostatusbill", "bill", null, "C", "1");
        KDBizException error = assertThrows(KDBizException.class, () -> service.updateDocItem(Arrays.asList(directory)));
        // The message is asserted exactly, so changing its text breaks this test.
        assertEquals("无法获取pmdc_nostatusbill的状态字段，请在原始库目录中设置该单据的字段配置。", error.getMessage());
    }

    @Test
    void panelOfAFormWithoutNameOrgOrProjectAndAFailingBillQuery() {
        // A bill and panel attachment with no name, org, project or status fields.
        DynamicObject bill = save("pmdc_nostatusbill", "billno", "N-1");
        save("bos_attachment", "finterid", bill.getString("id"), "fbilltype", "pmdc_nostatusbill", "ffilename", "n.pdf");
        DynamicObject directory = directory("pmdc_nostatusbill", "bill", null, "C", "1");
        directory.set("filterdata", "{\"rows\": [{\"field\": \"billno\", \"compare\": \"=\", \"value\": \"N-1\"}]}");
        directory.set("billnofield", "nosuchfield");
        // An unknown bill-number field makes the bill query throw.
        assertThrows(KDException.class, () -> service.updateDocItem(Arrays.asList(directory)));
        directory.set("billnofield", "");
        // With the field emptied the run succeeds and the item carries bill number N-1.
        service.updateDocItem(Arrays.asList(directory));
        assertEquals(Arrays.asList("N-1"), values("sourcebillno", items()));
    }
}
