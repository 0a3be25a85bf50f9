/*
 * Builds and saves document items for each given directory, whose number is used as a form id. For
 * each directory it loads the existing pmdc_docitem rows with that sourcebill and collects their
 * billdataid values. It hands that set to SingleFormDocItemHelper, which builds items for the
 * remaining bills, then links each new item to the directory through group. All items are saved in
 * one call after the loop.
 */
package kd.pmgt.pmdc.business.doclib;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class DocItemService {

    /**
     * Directories are processed in order; if any step throws midway, nothing is saved because the
     * save happens only at the end.
     */
    public void updateDocItem(List<DynamicObject> docDirectories) {
        List<DynamicObject> docItems = new ArrayList<>();
        for (DynamicObject originalDirectory : docDirectories) {
            String formId = originalDirectory.getString("number");
            // The directory number is taken as a form id to look up the entity type given to the
            // helper.
            DynamicObjectType entityType = EntityMetadataCache.getDataEntityType(formId);

            // 查询目录下已经存在档案项的数据，并返回其中对应的单据id
            QFilter sourceBillFilter = new QFilter("sourcebill", "=", formId);
            DynamicObject[] excludeDocItems = BusinessDataServiceHelper.load("pmdc_docitem", "id, billdataid", new QFilter[] {sourceBillFilter});
            Set<Long> excludeBillIds = Arrays.stream(excludeDocItems).map(it->it.getLong("billdataid")).collect(Collectors.toSet());

            // 为当前目录下尚无档案项的单据构建档案项目
            int directoryStart = docItems.size();
            docItems.addAll(new SingleFormDocItemHelper(originalDirectory, entityType, excludeBillIds).getDocItems());
            for (DynamicObject docItem : docItems.subList(directoryStart, docItems.size())) {
                // 设置更新后的关联的目录
                docItem.set("group", originalDirectory.getPkValue());
            }
        }
        // 更新档案项目
        SaveServiceHelper.save(docItems.toArray(new DynamicObject[0]));
    }
}
