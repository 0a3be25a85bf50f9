/*
 * Builds unsaved pmdc_docitem records, one per attachment on bills of a single form type, for a
 * document directory. getDocItems first resolves the bill number, name, status, org and project
 * field names from the directory record and the form metadata. It then gathers attachments from
 * two sources: bos_attachment rows tied to the form (attachment type 1) and attachment fields on
 * the bill header, entries and subentries (attachment type 2). Bills come from the directory's
 * stored filter, or else from audited status, minus the excluded ids. The field names, the current
 * bill and the growing result list are instance fields shared by the methods, so a second
 * getDocItems call appends to the same list.
 */
package kd.pmgt.pmdc.business.doclib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IMetadata;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentDto;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.attachment.AttachmentFieldServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;

/**
 * 单表单的文档
 */
public class SingleFormDocItemHelper {

    /**
     * Used only to log a missing table for the form before a business error is raised.
     */
    private final static Log logger = LogFactory.getLog(SingleFormDocItemHelper.class);

    /**
     * Form type whose bills are scanned; if its alias is empty, getDocItems gathers nothing.
     */
    DynamicObjectType dt;

    /**
     * Bill ids to skip; compared as Long against bill ids and as strings against finterid.
     */
    Set<Long> excludeBillIds;

    /**
     * Bill currently being turned into doc items; buildDocItem reads it, so it must be set before
     * each call.
     */
    DynamicObject bill;

    /**
     * Directory record supplying filterdata and the optional billnofield, billnamefield and
     * billstatusfield overrides.
     */
    DynamicObject originalDocDir;

    /**
     * Org, project and name fields may stay null when the form has no match; buildDocItem then
     * skips them.
     */
    String orgField;

    String projectField;

    String billStatusField;

    String billNoField;

    String billNameField;

    /**
     * Attachment field locations found by findDocItemTargetField and walked for every loaded bill.
     */
    AttachmentFieldInfo attachmentFieldInfo = new AttachmentFieldInfo();

    /**
     * Accumulates doc items from both sources, panel attachments first.
     */
    List<DynamicObject> result = new ArrayList<>();


    /**
     * Only stores its arguments; all metadata lookups and queries wait until getDocItems.
     */
    public SingleFormDocItemHelper(DynamicObject originalDocDir, DynamicObjectType dt, Set<Long> excludeBillIds) {
        this.dt = dt;
        this.excludeBillIds = excludeBillIds;
        this.originalDocDir = originalDocDir;
    }

    /**
     * findFieldSymbol must run first, because the panel lookup and getBillFilter rely on the
     * resolved field names.
     */
    public List<DynamicObject> getDocItems() {
        String alias = this.dt.getAlias();
        if (StringUtils.isEmpty(alias)) {
            return result;
        }
        findFieldSymbol();
        MainEntityType docItemType = EntityMetadataCache.getDataEntityType("pmdc_docitem");
        getDocItemOnAttachmentPanel(docItemType);
        QFilter qFilter = getBillFilter();
        QFilter excludeQFilter = new QFilter("id", "not in", excludeBillIds);
        // Ids are queried first with both filters, then the full bills are loaded by primary key
        // with the form type, so their entry collections can be read.
        DynamicObject[] ids = BusinessDataServiceHelper.load(this.dt.getName(), "id",
                new QFilter[]{qFilter, excludeQFilter});
        DynamicObject[] businessData = BusinessDataServiceHelper.load(Arrays.stream(ids).map(DataEntityBase::getPkValue).toArray(), dt);

        // Fills attachmentFieldInfo, which the loop below needs for each bill.
        findDocItemTargetField();

        for (DynamicObject data : businessData) {
            // buildDocItem takes the source bill from this field rather than from a parameter.
            bill = data;
            getDocItemOnAttachmentField(docItemType);
        }

        return result;
    }

    /**
     * Compiles the directory's stored JSON condition against the form metadata; with no condition,
     * or when compiling yields no filter, it falls back to bills whose status field equals the
     * audited value.
     */
    private QFilter getBillFilter() {
        String filterData = originalDocDir.getString("filterdata");
        QFilter qFilter;
        if (StringUtils.isNotEmpty(filterData)) {
            FilterCondition filterCondition = SerializationUtils.fromJsonString(filterData, FilterCondition.class);
            FilterBuilder filterBuilder = new FilterBuilder(EntityMetadataCache.getDataEntityType(dt.getName()), filterCondition);
            filterBuilder.buildFilter();
            qFilter = filterBuilder.getQFilter();
        } else {
            // Without a status field there is no fallback filter, so the directory must supply
            // one.
            if (StringUtils.isEmpty(billStatusField)) {
                throw new KDBizException(String.format(ResManager.loadKDString("无法获取%s的状态字段，请在原始库目录中设置该单据的字段配置。",
                        "SingleFormDocItemHelper_0", "pmgt-pmdc-business"), dt.getName()));
            }

            qFilter = new QFilter(billStatusField, "=", StatusEnum.CHECKED.getValue());
        }
        // The filter built from the stored condition can come back null, and then the
        // audited-status filter is used instead, after the same check of the status field.
        if (qFilter == null) {
            if (StringUtils.isEmpty(billStatusField)) {
                throw new KDBizException(String.format(ResManager.loadKDString("无法获取%s的状态字段，请在原始库目录中设置该单据的字段配置。",
                        "SingleFormDocItemHelper_0", "pmgt-pmdc-business"), dt.getName()));
            }
            qFilter = new QFilter(billStatusField, "=", StatusEnum.CHECKED.getValue());
        }
        return qFilter;
    }

    /**
     * Resolves each field from the directory override first, then from form metadata, then from
     * fixed candidate names.
     */
    private void findFieldSymbol() {
        billNoField = originalDocDir.getString("billnofield");
        billNameField = originalDocDir.getString("billnamefield");
        billStatusField = getBillStatusField();
        if (StringUtils.isEmpty(billNameField)) {
            List<String> nameFields = new ArrayList<String>() {{
                add("name");
                add("billname");
            }};
            // Picks the first of name or billname that the form has as a property, else null.
            billNameField = nameFields.stream()
                    .filter(it -> dt.getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet()).contains(it))
                    .findFirst().orElse(null);
        }
        if (StringUtils.isEmpty(billNoField)) {
            if (dt instanceof BillEntityType) {
                billNoField = ((BillEntityType) dt).getBillNo();
            }
        }

        // The literal billno is used even when the form has no such property, e.g. on a form that
        // is not a bill type and has no override.
        if (StringUtils.isEmpty(billNoField)) {
            billNoField = "billno";
        }

        if (dt instanceof MainEntityType) {
            orgField = ((MainEntityType) dt).getMainOrg();
        }

        // The isEmpty checks keep the first OrgProp and the first bd_project base data field,
        // unless a main org field was already found.
        for (IDataEntityProperty property : dt.getProperties()) {
            if (property instanceof OrgProp && StringUtils.isEmpty(orgField)) {
                orgField = property.getName();
            }
            if (property instanceof BasedataProp
                    && "bd_project".equals(((BasedataProp) property).getBaseEntityId())
                    && StringUtils.isEmpty(projectField)) {
                projectField = property.getName();
            }
        }

    }

    /**
     * Order: directory override, the bill type's declared status field, then the first of status
     * or billstatus present on the form; null if none.
     */
    private String getBillStatusField() {
        String billStatus = originalDocDir.getString("billstatusfield");
        if (StringUtils.isEmpty(billStatus) && dt instanceof BillEntityType) {
            billStatus = ((BillEntityType) dt).getBillStatus();
        }
        if (StringUtils.isEmpty(billStatus)) {
            List<String> statusFields = new ArrayList<>();
            statusFields.add("status");
            statusFields.add("billstatus");
            billStatus = statusFields.stream()
                    .filter(it -> dt.getProperties().stream().map(IMetadata::getName).collect(Collectors.toSet()).contains(it))
                    .findFirst().orElse(null);
        }
        return billStatus;
    }

    /**
     * Header attachment fields are stored with no entry; entry and subentry fields are added by
     * entryInfo.
     */
    public void findDocItemTargetField() {
        DataEntityPropertyCollection properties = dt.getProperties();
        for (IDataEntityProperty iDataEntityProperty : properties) {
            // The cast requires each top-level property to be a DynamicProperty.
            DynamicProperty property = (DynamicProperty) iDataEntityProperty;
            if (property instanceof EntryProp) {
                entryInfo(property);
            }
            if (property instanceof AttachmentProp) {
                AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                attachmentEntryFieldInfo.entry = null;
                attachmentEntryFieldInfo.subEntry = null;
                attachmentEntryFieldInfo.property = property.getName();
                attachmentEntryFieldInfo.attachmentFieldTable = property.getAlias();
                this.attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
            }
        }
    }

    /**
     * 获取 在单据头、单据体、单据子体上的附件字段上的附件
     *
     * @param docItemType 文档项数据类型
     */
    private void getDocItemOnAttachmentField(MainEntityType docItemType) {
        //获取单表单单据的附件

        for (AttachmentEntryFieldInfo entryFieldInfo : attachmentFieldInfo.entryFieldInfo) {
            // For locations built by this class exactly one of these three checks holds, since
            // header ones have both names null and subentry ones have both set.
            if (entryFieldInfo.isBillHeadField()) {
                doGetDocItemOnAttachmentField(bill.getDynamicObjectCollection(entryFieldInfo.property), docItemType);
            }
            if (entryFieldInfo.isEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    doGetDocItemOnAttachmentField(entry.getDynamicObjectCollection(entryFieldInfo.property), docItemType);
                }
            }
            if (entryFieldInfo.isSubEntryField()) {
                for (DynamicObject entry : bill.getDynamicObjectCollection(entryFieldInfo.entry)) {
                    for (DynamicObject subEntry : entry.getDynamicObjectCollection(entryFieldInfo.subEntry)) {
                        doGetDocItemOnAttachmentField(subEntry.getDynamicObjectCollection(entryFieldInfo.property), docItemType);
                    }
                }
            }
        }
    }

    /**
     * 获取单据附件面板上的附件文档
     *
     * @param docItemType 文档项数据类型
     */
    private void getDocItemOnAttachmentPanel(MainEntityType docItemType) {

        // Finds bos_attachment rows for this form whose finterid is not blank and not an excluded
        // bill id.
        QFilter interIdFilter = new QFilter("finterid", "!=", " ");
        // finterid is compared as text, so the excluded Long ids are turned into strings first.
        QFilter excludeBizBillIdFilter = new QFilter("finterid", "not in", excludeBillIds.stream().map(String::valueOf).collect(Collectors.toSet()));
        QFilter billTypeFilter = new QFilter("fbilltype", "=", dt.getName());
        DynamicObject[] bosAttachments = BusinessDataServiceHelper.load("bos_attachment",
                "id,finterid,fcreatemen", new QFilter[]{billTypeFilter, interIdFilter, excludeBizBillIdFilter});

        if (bosAttachments == null || bosAttachments.length == 0) {
            return;
        }
        // finterid values are parsed back to Long to filter bills by id; a value that is not
        // numeric makes parseLong throw.
        Set<Long> billDataId = Arrays.stream(bosAttachments)
                .filter(it -> it.get("finterid") != null)
                .map(it -> Long.parseLong(it.getString("finterid"))).collect(Collectors.toSet());

        QFilter qFilter = getBillFilter();

        QFilter idFilter = new QFilter("id", "in", billDataId);

        DynamicObject[] billDataArray;
        try {
            // Selects only the resolved field names that are not empty; e.g. billno, a null
            // project, org and name give "billno,org,name".
            billDataArray = BusinessDataServiceHelper.load(dt.getName(),
                    Stream.of(billNoField, projectField, orgField, billNameField).filter(StringUtils::isNotEmpty).collect(Collectors.joining(",")),
                    new QFilter[]{qFilter, idFilter});
        } catch (KDException e) {
            // A missing table is reported to the user as a business error; any other KDException
            // is passed on.
            if ("bos.sQLTableNotExist".equals(e.getErrorCode().getCode())) {
                logger.info("元数据%s表不存在", dt.getName());
                throw new KDBizException(String.format(ResManager.loadKDString("元数据%s表不存在",
                        "SingleFormDocItemHelper_1", "pmgt-pmdc-business"), dt.getName()));
            }
            throw e;
        }

        // Bill ids kept as strings so they can be matched directly against the text of finterid.
        Set<String> passedBillIds = Arrays.stream(billDataArray)
                .map(it -> it.getPkValue().toString())
                .collect(Collectors.toSet());


        for (DynamicObject bosAttachment : bosAttachments) {
            if (bosAttachment.get("finterid") == null || !passedBillIds.contains(bosAttachment.getString("finterid"))) {
                continue;
            }
            DynamicObject docItem = new DynamicObject(docItemType);
            // Finds the loaded bill the attachment belongs to, which supplies bill number, org and
            // project.
            DynamicObject billForBosAttachment = Arrays.stream(billDataArray)
                    .filter(it -> it.getPkValue().toString()
                            .equals(bosAttachment.getString("finterid")
                            )
                    ).findFirst().orElse(null);
            if (billForBosAttachment == null) {
                continue;
            }
            if (excludeBillIds.contains(Long.parseLong(billForBosAttachment.getPkValue().toString()))) {
                continue;
            }
            // Sets the shared bill so buildDocItem copies this bill's data into the doc item.
            bill = billForBosAttachment;

            AttachmentDto attachmentInfoByAttPk = AttachmentServiceHelper.getAttachmentInfoByAttPk(bosAttachment.getPkValue());
            // Type 1 marks a panel attachment, and the uploader is taken from the attachment's
            // fcreatemen.
            buildDocItem(attachmentInfoByAttPk, docItem, 1, bosAttachment.get("fcreatemen"));
            result.add(docItem);
        }
    }

    /**
     * Each row of an attachment field points to a bd_attachment record through fbasedataId; that
     * record supplies the creator, and the attachment service supplies file name, path and time.
     */
    private void doGetDocItemOnAttachmentField(DynamicObjectCollection attachmentFieldValue, MainEntityType docItemType) {
        for (DynamicObject field : attachmentFieldValue) {
            DynamicObject attachmentBaseData = field.getDynamicObject("fbasedataId");
            long id = attachmentBaseData.getLong("id");
            AttachmentDto attachmentInfoByAttPk = AttachmentFieldServiceHelper.getAttachmentInfoByAttPk(id);
            DynamicObject docItem = new DynamicObject(docItemType);
            DynamicObject bdAttachment = BusinessDataServiceHelper.loadSingle(id, "bd_attachment");
            // Type 2 marks an attachment held in a bill field.
            buildDocItem(attachmentInfoByAttPk, docItem, 2, bdAttachment.get("creator"));
            result.add(docItem);
        }
    }

    /**
     * Fills fixed values (document type 1, audited, enabled, relate object 0) plus file data from
     * the attachment and source data from the shared bill; the file name is used for both name and
     * number.
     */
    private void buildDocItem(AttachmentDto attachmentInfoByAttPk, DynamicObject docItem, int attachmentType, Object creator) {
        //附件类型
        docItem.set("attachmenttype", attachmentType);
        //文档类型
        docItem.set("doctype", 1);
        //状态
        docItem.set("status", StatusEnum.CHECKED.getValue());
        //使用状态
        docItem.set("enable", EnableEnum.ENABLE.getValue());
        // 关系对象
        docItem.set("relateobject", 0);

        //文件名称
        docItem.set("name", attachmentInfoByAttPk.getFilename());
        //文件编码
        docItem.set("number", attachmentInfoByAttPk.getFilename());
        //文件路径
        docItem.set("resourcepath", attachmentInfoByAttPk.getResourcePath());

        //上传人
        docItem.set("uploadperson", creator);
        //上传日期
        docItem.set("uploaddate", attachmentInfoByAttPk.getCreateTime());
        //来源单据
        docItem.set("sourcebill", dt.getName());

        // Lets a doc item be traced back to its source bill by primary key.
        docItem.set("billdataid", bill.getPkValue());

        //来源单据号
        String billNo = bill.getString(billNoField);
        // Falls back to the name field, e.g. an empty bill number and a name of Contract A give
        // sourcebillno Contract A.
        if (StringUtils.isEmpty(billNo)) {

            if (StringUtils.isNotEmpty(billNameField)) {
                billNo = bill.getString(billNameField);
            }
        }
        docItem.set("sourcebillno", billNo);

        // The same org object goes into use, create and owning org.
        if (StringUtils.isNotEmpty(orgField)) {
            DynamicObject org = bill.getDynamicObject(orgField);
            docItem.set("useorg", org);
            docItem.set("createorg", org);
            docItem.set("org", org);
        }

        if (StringUtils.isNotEmpty(projectField)) {
            docItem.set("project", bill.getDynamicObject(projectField));
        }

    }


    /**
     * Holds every attachment field location found on the form.
     */
    static class AttachmentFieldInfo {
        //来源单据
        public String formId;

        public List<AttachmentEntryFieldInfo> entryFieldInfo = new ArrayList<>();
    }

    /**
     * Locates one attachment field: the entry and subentry names to walk, or none for the header,
     * and the field's own name.
     */
    static class AttachmentEntryFieldInfo {
        public String entry;

        public String subEntry;
        public String property;

        public String attachmentFieldTable;

        public boolean isBillHeadField() {
            return StringUtils.isEmpty(entry);
        }

        public boolean isEntryField() {
            return StringUtils.isNotEmpty(entry) && StringUtils.isEmpty(subEntry);
        }

        public boolean isSubEntryField() {
            return StringUtils.isNotEmpty(subEntry);
        }
    }

    /**
     * Scans one entry for attachment fields directly on it and one level down in its subentries;
     * in both cases attachmentFieldTable holds the entry's alias.
     */
    private void entryInfo(DynamicProperty property) {
        attachmentFieldInfo.formId = dt.getName();

        EntryType entryDT = (EntryType) ((EntryProp) property).getDynamicCollectionItemPropertyType();
        DataEntityPropertyCollection entryProperties = entryDT.getProperties();

        for (IDataEntityProperty iDataEntityProperty : entryProperties) {
            DynamicProperty entryProperty = (DynamicProperty) iDataEntityProperty;
            if (entryProperty instanceof EntryProp) {
                EntryType subEntryDT = (EntryType) ((EntryProp) entryProperty).getDynamicCollectionItemPropertyType();
                DataEntityPropertyCollection subEntryProperties = subEntryDT.getProperties();

                for (IDataEntityProperty dataEntityProperty : subEntryProperties) {
                    DynamicProperty subEntryProperty = (DynamicProperty) dataEntityProperty;
                    if (subEntryProperty instanceof AttachmentProp) {
                        AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                        attachmentEntryFieldInfo.entry = property.getName();
                        // The subentry's type name serves as the collection key read from each
                        // entry row.
                        attachmentEntryFieldInfo.subEntry = subEntryDT.getName();
                        attachmentEntryFieldInfo.property = subEntryProperty.getName();
                        attachmentEntryFieldInfo.attachmentFieldTable = property.getAlias();
                        this.attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
                    }
                }
            } else if (entryProperty instanceof AttachmentProp) {
                AttachmentEntryFieldInfo attachmentEntryFieldInfo = new AttachmentEntryFieldInfo();
                attachmentEntryFieldInfo.entry = property.getName();
                attachmentEntryFieldInfo.subEntry = null;
                attachmentEntryFieldInfo.property = entryProperty.getName();
                attachmentEntryFieldInfo.attachmentFieldTable = property.getAlias();
                this.attachmentFieldInfo.entryFieldInfo.add(attachmentEntryFieldInfo);
            }
        }

    }
}
