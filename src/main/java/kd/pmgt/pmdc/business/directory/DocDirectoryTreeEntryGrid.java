/*
 * Serves a paged tree grid of "pmdc_docdirectory" records in which a page holds a range of root
 * records plus all their descendants. The filters are rebuilt from the page cache, where a count
 * and the serialized filters are stored under keys prefixed with the page id. getRowCount finds
 * the roots among the filtered records and keeps their ids in rootDataIdSet. getEntryData loads
 * the roots for the requested range from that set, walks each subtree depth-first and swaps the
 * model's entry rows for the result. It then raises rules, collects bind values and returns them
 * with the paging figures.
 */
package kd.pmgt.pmdc.business.directory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.BindingContext;
import kd.bos.form.IPageCache;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.rule.FormRuleExecuteContext;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public class DocDirectoryTreeEntryGrid extends TreeEntryGrid {
    private static final String formId = "pmdc_docdirectory";

    // 过滤条件个数的缓存键
    public static final String FILTER_COUNT_CACHE = "filterCnt";
    // 根节点id
    private Set<String> rootDataIdSet = new HashSet<>();

    /**
     * 设置支持分页
     */
    public boolean isNeedPaged() {
        return true;
    }

    // 所有的数据都加载
    protected boolean onFetchPageData(int pageIndex, int pageRows) {
        return true;
    }

    /**
     * 需要返回全部的节点个数
     *
     * @return 节点个数
     */
    protected int getRowCount() {
        if (rootDataIdSet.size() <= 0) {
            // When no roots match, the set stays empty and the query repeats on each call.
            getAllRootBillDataIds();
        }
        // 总数
        return rootDataIdSet.size();
    }

    // 获取所有根节点的id信息
    private void getAllRootBillDataIds() {
        // 查询字段
        String selectFields = "id, number, name, parent, longnumber, isleaf," +
                "status,enable,remark,level";

        // 过滤条件
        List<QFilter> qFilters = getListFilters();

        // 查询语句
        DynamicObjectCollection filterDOCollection = QueryServiceHelper.query(formId, selectFields, qFilters.toArray(new QFilter[1]), "number");

        // 取所有单据记录的id
        Set<Long> nodePkSet = new HashSet<>(filterDOCollection.size());
        for (DynamicObject filterDO : filterDOCollection) {
            // The cast requires the query to return "id" as a Long.
            nodePkSet.add((Long) filterDO.get("id"));
        }

        // 判断所有的节点是否是根节点
        for (DynamicObject filterDO : filterDOCollection) {
            // A record whose parent is missing from the filtered results is treated as a root. For
            // example, with ids 5 and 6 where 6's parent is 5 and 5's parent is 1, only 5 is a
            // root.
            if (!nodePkSet.contains(filterDO.get("parent"))) {
                rootDataIdSet.add(filterDO.get("id").toString());
            }
        }
    }

    /**
     * 构造请求过滤条件
     */
    private List<QFilter> getListFilters() {
        IPageCache pageCache = this.getView().getPageCache();
        String preCacheKey = this.getView().getPageId() + "-";
        // 获取过滤参数个数
        String cacheKey = preCacheKey + FILTER_COUNT_CACHE;
        String filterCntStr = pageCache.get(cacheKey);
        // A missing or blank count gives an empty filter list. Non-numeric text throws
        // NumberFormatException.
        int filterCnt = StringUtils.isBlank(filterCntStr) ? 0 : Integer.parseInt(filterCntStr);

        // 根据参数个数获取所有过滤条件
        List<QFilter> filterArr = new ArrayList<>(filterCnt);
        for (int i = 0; i < filterCnt; ++i) {
            String filterStr = pageCache.get(preCacheKey + i);
            // Keys run from "<pageId>-0" up to one below the count. A count of 3 reads suffixes 0,
            // 1 and 2.
            filterArr.add(QFilter.fromSerializedString(filterStr));
        }
        return filterArr;
    }

    public EntryData getEntryData(int rowCount, int startIndex, int endIndex, int pageCount, int pageRows,
                                  int currPageIndex, Boolean needPaged) {
        List<RowDataEntity> objs = new ArrayList<>();
        List<Object> rows = new ArrayList<>();
        // Only the roots in the page range are loaded here; their descendants are added below.
        DynamicObject[] dataEntitys = this.getEntryDataEntities(startIndex, endIndex);
        DynamicObjectCollection dynamicObjectCollection = this.getModel().getDataEntity(true).getDynamicObjectCollection(this.getEntryKey());
        if (dataEntitys != null && dataEntitys.length > 0) {
            IDataEntityType entityType = this.getModel().getDataEntityType().getAllEntities().get(this.getEntryKey());
            // The model's entry rows are replaced by each root followed by its subtree, with the
            // first row numbered startIndex.
            DynamicObjectCollection allBillDataColl = getAllBillDatas(dataEntitys);
            dynamicObjectCollection.clear();
            dynamicObjectCollection.addAll(allBillDataColl);
            dynamicObjectCollection.setStartRowIndex(startIndex);
            int rootBillDataCnt = dataEntitys.length;
            int subBillDataCnt = allBillDataColl.size() - rootBillDataCnt;

            // Every loaded row is bound, also when fewer roots load than endIndex - startIndex.
            for (int rowIndex = 0; rowIndex < rootBillDataCnt + subBillDataCnt; ++rowIndex) {
                // Row indexes continue past the roots into their descendants. With startIndex 0, a
                // root with two children fills rows 0 to 2.
                objs.add(new RowDataEntity(rowIndex + startIndex, allBillDataColl.get(rowIndex)));
            }

            // Initialized rules run only when the grid defines rules, and they run before the bind
            // values are read.
            if (super.getRuleCount() > 0) {
                RuleContainer<FormRuleExecuteContext> ruleContainer = this.view.getService(RuleContainer.class);
                ruleContainer.raise(new RaiseEventSource(RaiseEventType.Initialized, objs, entityType), new FormRuleExecuteContext(this.view));
            }

            for (RowDataEntity obj : objs) {
                BindingContext bindCtx = new BindingContext(entityType, obj.getDataEntity(), obj.getRowIndex());
                rows.add(super.getRowBindValue(bindCtx));
            }
        }

        Map<String, Object> data = new HashMap<>();
        // The counts given to the client are root counts, though "rows" includes descendants.
        data.put("rowcount", rowCount);
        data.put("rows", rows);
        data.put("pagerows", pageRows);
        data.put("pageindex", currPageIndex);
        data.put("isSplitPage", needPaged);
        data.put("phide", !needPaged);
        data.put("pagecount", pageCount);
        data.put("datacount", rowCount);
        data.put("dataindex", this.getDataIndex());
        // Fired even for an empty page, with empty objs.
        this.fireBindEntryGridDataEvent(objs, data, startIndex);
        IDataEntityProperty property = this.getModel().getProperty(this.getEntryKey());
        if (property instanceof SubEntryProp) {
            // A sub-entry also reports the current row of its parent entry as "pr".
            data.put("pr", this.getModel().getEntryCurrentRowIndex(property.getParent().getName()));
        }

        // Only the roots are returned as data entities; their descendants live in the model's
        // entry collection.
        return new EntryData(this.getEntryKey(), startIndex, endIndex, pageCount, dataEntitys, data, null);
    }


    // 根据两个索引值获取数据区域范围内的所有单据数据
    protected DynamicObject[] getEntryDataEntities(int startIndex, int endIndex) {
        DynamicObject[] allRootBillDatas = getAllRootBillDatas();
        // Reloads every root on each call and then keeps the part between startIndex and endIndex.
        return ArrayUtils.subarray(allRootBillDatas, startIndex, endIndex);
    }

    private DynamicObject[] getAllRootBillDatas() {
        // 查询字段
        String selectFields = "id, number, name, parent, longnumber, isleaf," +
                "status,enable,remark,level";
        Set<Long> ids = new HashSet<>(rootDataIdSet.size());
        for (String idString : rootDataIdSet) {
            // The string ids are parsed back to Long to build the "in" filter.
            ids.add(Long.parseLong(idString));
        }
        QFilter filter = new QFilter("id", "in", ids);
        // The roots are sorted by number. The page filters are not reapplied here, because they
        // already selected the root ids.
        return BusinessDataServiceHelper.load(formId, selectFields, filter.toArray(), "number");
    }

    // 根据根节点业务数据拿到所有子数据
    private DynamicObjectCollection getAllBillDatas(DynamicObject[] rootBillDatas) {
        DynamicObjectCollection allBillDataColl = new DynamicObjectCollection();
        for (DynamicObject tempObj : rootBillDatas) {
            // Roots get parent id 0 and are each followed by their subtree. A root R with children
            // S (which has child T) and U yields R, S, T, U.
            allBillDataColl.add(transBizData2TreeEntryData(tempObj, 0));
            allBillDataColl.addAll(getAllSubBillDatas(tempObj.getPkValue()));
        }
        return allBillDataColl;
    }

    // 根据父节点id获取所有子数据
    private DynamicObjectCollection getAllSubBillDatas(Object parentId) {
        DynamicObjectCollection allSubBillDataColl = new DynamicObjectCollection();
        // 查询字段
        String selectFields = "id, number, name, parent, longnumber, isleaf," +
                "status,enable,remark,level";
        QFilter filter = new QFilter("parent", "=", parentId);
        // Each parent rebuilds the cached filters and adds its own id, so every node costs one
        // load, with children ordered by number.
        List<QFilter> filterList = getListFilters();
        filterList.add(filter);
        DynamicObject[] tempSubBillDatas =
                BusinessDataServiceHelper.load(formId, selectFields, filterList.toArray(new QFilter[0]), "number");
        for (DynamicObject tempObj : tempSubBillDatas) {
            allSubBillDataColl.add(transBizData2TreeEntryData(tempObj, parentId));
            // Each child is expanded before its next sibling. A child left out by the filters
            // takes its descendants with it.
            allSubBillDataColl.addAll(getAllSubBillDatas(tempObj.getPkValue()));
        }
        return allSubBillDataColl;
    }

    // 将查询到的业务数据转为树表形式
    private DynamicObject transBizData2TreeEntryData(DynamicObject sourceBillData, Object parentId) {
        EntityType entityType = this.getModel().getDataEntityType().getAllEntities().get(this.getEntryKey());
        DynamicObject treeRowObj = new DynamicObject(entityType);
        // The source primary key becomes the row id, which lets its children's "pid" refer to it.
        treeRowObj.set("id", sourceBillData.getPkValue());
        treeRowObj.set("pid", parentId);
        // Setting the property at index 4 depends on the entry's property order, so reordering
        // those properties changes which field gets "false".
        treeRowObj.set(4, "false");

        // "number" receives the whole source object, while enable and remark are copied as values.
        treeRowObj.set("number", sourceBillData);
        treeRowObj.set("enable", sourceBillData.get("enable"));
        treeRowObj.set("remark", sourceBillData.get("remark"));
        return treeRowObj;
    }

}
