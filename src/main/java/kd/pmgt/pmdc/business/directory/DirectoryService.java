/*
 * Loads the document libraries in "pmdc_doclibname" that are enabled and that the current user may
 * see. It returns them as a name-sorted array, as flat tree nodes, or as a set of ids. A library
 * is visible when any one of three things holds: its use org is among the orgs the permission
 * helper grants the current user, one of its authorized-org entries is among those orgs, or its
 * authorized-user entries contain the current user. getAuthorizedDirectoryNodeList chains the
 * sorted load into getNodes, which maps each library to a parentless node.
 */
package kd.pmgt.pmdc.business.directory;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.utils.ProjectPermissionHelper;

/**
 * 文档库目录树服务类
 *
 */
public class DirectoryService {
    public static final String ROOT_NODE_ID = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";   // 树的根节点

    public List<TreeNode> getAuthorizedDirectoryNodeList() {
        // Passing null means only the enable and permission filters apply.
        return getNodes(getAuthorizedDirectoryList(null));
    }

    /**
     * 获取当前用户有权限的已启用文档库，按名称排序
     *
     * @param filterList 附加过滤条件，可为空
     * @return DynamicObject[]
     */
    public DynamicObject[] getAuthorizedDirectoryList(List<QFilter> filterList) {
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        if (filterList == null) {
            filterList = new ArrayList<>(2);
        }
        // A non-null list from the caller is extended in place, so after the call it also holds
        // the enable and permission filters.
        filterList.add(enableFilter);
        // The permitted orgs are worked out on every call for the user of the current request.
        // getAuthorizedDocLibNameList passes the same arguments, so both methods decide visibility
        // the same way.
        List<Long> hasPermOrgs = ProjectPermissionHelper.getAllPermOrgsByPermItem("15", RequestContext.get().getUserId(), "pmdc", "pmdc_doclibname", "47150e89000000ac");
        QFilter hasPermOrgFilter = new QFilter("useorg", "in", hasPermOrgs);
        QFilter hasOrgEntry = new QFilter("authorizedorgentry.authorgid", "in", hasPermOrgs);
        QFilter hasUserEntry = new QFilter("authuserentry.authuserid", "in", UserServiceHelper.getCurrentUserId());
        // The three conditions are ORed, so any one of them is enough to make a library visible.
        QFilter permissionFilter = hasPermOrgFilter.or(hasOrgEntry).or(hasUserEntry);
        filterList.add(permissionFilter);
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("pmdc_doclibname", "", filterList.toArray(new QFilter[0]));
        Arrays.sort(dynamicObjects, new Comparator<DynamicObject>() {
            @Override
            public int compare(DynamicObject o1, DynamicObject o2) {
                // 获取默认区域的排序规则
                Collator instance = Collator.getInstance();
                // A library whose localized name is null sorts as an empty string, which places it
                // ahead of named libraries.
                String source = o1.getLocaleString("name").getLocaleValue() != null ? o1.getLocaleString("name").getLocaleValue() : "";
                String target = o2.getLocaleString("name").getLocaleValue() != null ? o2.getLocaleString("name").getLocaleValue() : "";
                return instance.compare(source, target);
            }
        });
        return dynamicObjects;
    }

    /**
     * 获取TreeNode
     *
     * @return List<TreeNode>
     */
    public List<TreeNode> getNodes(DynamicObject[] directories) {
        List<TreeNode> treeNodeList = new ArrayList<>(10);
        for (DynamicObject treeData : directories) {
            treeNodeList.add(constructTreeNode(treeData, null));
        }
        return treeNodeList;
    }

    /**
     * 构建TreeNode节点
     *
     * @param treeData 树节点数据
     * @param parentId 父节点id
     * @return 树节点
     */
    private TreeNode constructTreeNode(DynamicObject treeData, String parentId) {
        // 查找名称属性并取值
        MainEntityType refMainType = EntityMetadataCache.getDataEntityType("bd_projectkind");
        // The name property is taken from the "bd_projectkind" metadata, with "name" used when it
        // is blank, and is then read from the library object. A null value there throws a
        // NullPointerException at toString.
        String nameProperty = ((BasedataEntityType) refMainType).getNameProperty();
        nameProperty = StringUtils.isBlank(nameProperty) ? "name" : nameProperty;
        String treeNodeName = treeData.get(nameProperty).toString();
        // The node id is the primary key as a string. From getNodes the parent is null, and
        // children are set to null.
        TreeNode treeNode = new TreeNode(parentId, treeData.getPkValue().toString(), treeNodeName, true);
        treeNode.setChildren(null);
        return treeNode;
    }

    public Set<Object> getAuthorizedDocLibNameList() {
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        List<Long> hasPermOrgs = ProjectPermissionHelper.getAllPermOrgsByPermItem("15", RequestContext.get().getUserId(), "pmdc", "pmdc_doclibname", "47150e89000000ac");
        QFilter hasPermOrgFilter = new QFilter("useorg", "in", hasPermOrgs);
        QFilter hasOrgEntry = new QFilter("authorizedorgentry.authorgid", "in", hasPermOrgs);
        QFilter hasUserEntry = new QFilter("authuserentry.authuserid", "in", UserServiceHelper.getCurrentUserId());
        QFilter permissionFilter = hasPermOrgFilter.or(hasOrgEntry).or(hasUserEntry);
        // Uses the same filters as getAuthorizedDirectoryList with a null list, but the result is
        // not sorted. Only "id" values are kept, and the set drops duplicates.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("pmdc_doclibname", "", new QFilter[]{enableFilter, permissionFilter});
        return Arrays.stream(dynamicObjects).map(o -> o.get("id")).collect(Collectors.toSet());
    }
}
