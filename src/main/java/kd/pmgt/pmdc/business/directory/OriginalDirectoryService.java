/*
 * Finds directory records of entity pmdc_originaldoclibdir by the current user's menu and org
 * permissions. The three no-permission methods turn each no-permission menu id into its menu's
 * form id through AppMetadataCache. They then keep the directory rows whose number equals one of
 * those form ids. They differ only in how the apps are picked: by one app number, by every app
 * whose number matches an application-type directory, or by one given app id.
 * hasPermOriginalDocLibs instead queries the permission and metadata tables directly and matches
 * directories by cloud, app and entity numbers. Every method reads the user from
 * RequestContext.get(), so results depend on the calling request.
 */
package kd.pmgt.pmdc.business.directory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.pmgt.pmbs.common.enums.EnableEnum;
import kd.pmgt.pmbs.common.enums.StatusEnum;
import kd.pmgt.pmbs.common.enums.budgetreg.EventBillTreeTypeEnum;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class OriginalDirectoryService {

    /**
     * 根据应用编码， 获取系统在【原始单据库目录列表】中，当前应用下以及所有没有权限的目录
     * @param appNum 应用编码
     * @return 以及所有没有权限的目录
     */
    public DynamicObject[] getNoPermDocDirectoryInOriginalDocLibByAppNum(String appNum) {
        // A null or empty app number returns an empty array before any load or permission call.
        if (StringUtils.isEmpty(appNum)) {
            return new DynamicObject[0];
        }
        // Every bill-type directory is loaded, whatever its app; only the form ids collected here
        // limit the result to this app.
        Set<String> noPermFormId = new HashSet<>(16);
        // 过滤出原始单据库目录
        QFilter billFilter = new QFilter("billtype", "=", EventBillTreeTypeEnum.BILL.getNumber());
        // 查出所有单据类型的原始单据目录
        DynamicObject[] appOriginalDocLibArray = BusinessDataServiceHelper.load("pmdc_originaldoclibdir", "id, name, number, parent, billtype", new QFilter[]{billFilter});
        // 根据应用编码查出应用id
        String appId = BizAppServiceHelp.getAppIdByAppNumber(appNum);

        // 获取指定应用下 所有没有权限的菜单ids
        List<String> allNoPermMenuIdsByAppId = PermissionServiceHelper.getAllNoPermMenuIdsByAppId(RequestContext.get()
                .getCurrUserId(), appId);
        // The app's menu list is fetched once and then scanned linearly for each no-permission id,
        // so the cost grows with menus times no-permission ids.
        List<AppMenuInfo> appMenusInfoByAppNum = AppMetadataCache.getAppMenusInfoByAppNum(appNum);
        for (String menuId : allNoPermMenuIdsByAppId) {
            // A menu id with no match in this app's menu list gives null and is skipped; if ids
            // repeat, the first match wins.
            AppMenuInfo menu = appMenusInfoByAppNum.stream().filter(it -> it.getId().equals(menuId)).findFirst().orElse(null);
            if (menu == null) {
                continue;
            }
            // 把没有权限的菜单对应的表单模型的表单id加入集合中
            noPermFormId.add(menu.getFormId());
        }
        // 根据没有权限的菜单对应的单据模型筛选出原始单据库目录中无权限的
        return Arrays.stream(appOriginalDocLibArray).filter(it -> noPermFormId.contains(it.getString("number"))).toArray(DynamicObject[]::new);
    }


    /**
     * Limits apps to those whose number equals the number of an application-type directory. The
     * final load has no billtype filter, so a directory of any type whose number equals a
     * collected form id is returned.
     */
    public DynamicObject[] getNoPermDocDirectoryInOriginalDocLib() {
        Set<String> noPermFormId = new HashSet<>();
        // All apps are fetched and filtered in memory against the directory numbers.
        DynamicObjectCollection apps = BizAppServiceHelp.getAllBizApps();
        DynamicObject[] appOriginalDocLibArray = BusinessDataServiceHelper.load("pmdc_originaldoclibdir", "id, name, number, parent, billtype", new QFilter[]{new QFilter("billtype", "=", "application")});
        // 获取【原始单据库目录列表】中所有目录编码
        Set<String> appNums = Arrays.stream(appOriginalDocLibArray).map(it -> it.getString("number")).collect(Collectors.toSet());
        // 根据目录编码过滤的应用列表
        Set<String> targetAppIds = apps.stream().filter(it -> appNums.contains(it.getString("number"))).map(it -> it.getString("id")).collect(Collectors.toSet());
        // 批量获取当前用户在这些应用中没有权限的菜单  key 为 应用ID
        Map<String, Set<String>> userNoPermMenuByBatchApp = PermissionServiceHelper.getUserNoPermMenuByBatchApp(RequestContext.get().getCurrUserId(), targetAppIds);

        // Each key is an app id and each value holds that app's no-permission menu ids; a menu
        // that getAppMenuInfo cannot resolve gives null and is skipped.
        for (Map.Entry<String, Set<String>> appAndNoPermMenu : userNoPermMenuByBatchApp.entrySet()) {
            // 获取应用下每个无权限的菜单id
            Set<String> menuIds = appAndNoPermMenu.getValue();
            for (String menuId : menuIds) {
                AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appAndNoPermMenu.getKey(), menuId);
                if (menu == null) {
                    continue;
                }
                // 把没有权限的菜单对应的表单模型的表单id加入集合中
                noPermFormId.add(menu.getFormId());
            }
        }

        // 把无权限的菜单id所映射的的单据标识 加入到查询条件中
        return BusinessDataServiceHelper.load("pmdc_originaldoclibdir", "id, name, number, parent, billtype", new QFilter[]{new QFilter("number", "in", noPermFormId)});
    }


    /**
     * The parameter is used as an app id, not an app number, because it goes straight into the
     * batch permission call. The body then repeats the loop and final load of the method above.
     */
    public DynamicObject[] getNoPermDocDirectoryInOriginalDocLib(String app) {
        Set<String> noPermFormId = new HashSet<>();
        Set<String> targetAppIds = new HashSet<>(1);
        targetAppIds.add(app);
        // 批量获取当前用户在这些应用中没有权限的菜单  key 为 应用ID
        Map<String, Set<String>> userNoPermMenuByBatchApp = PermissionServiceHelper.getUserNoPermMenuByBatchApp(RequestContext.get().getCurrUserId(), targetAppIds);

        for (Map.Entry<String, Set<String>> appAndNoPermMenu : userNoPermMenuByBatchApp.entrySet()) {
            // 获取应用下每个无权限的菜单id
            Set<String> menuIds = appAndNoPermMenu.getValue();
            for (String menuId : menuIds) {
                AppMenuInfo menu = AppMetadataCache.getAppMenuInfo(appAndNoPermMenu.getKey(), menuId);
                if (menu == null) {
                    continue;
                }
                // 把没有权限的菜单对应的表单模型的表单id加入集合中
                noPermFormId.add(menu.getFormId());
            }
        }
        // 把无权限的菜单id所映射的的单据标识 加入到查询条件中
        return BusinessDataServiceHelper.load("pmdc_originaldoclibdir", "id, name, number, parent, billtype", new QFilter[]{new QFilter("number", "in", noPermFormId)});
    }

    /**
     * Returns checked, enabled directories whose number matches a cloud, app or entity the user
     * holds one fixed permission item for in the given orgs. A null or empty org list returns an
     * empty mutable list without querying.
     */
    public List<DynamicObject> hasPermOriginalDocLibs(List<Long> hasPermOrgs) {


        // Only permission rows of the org dimension type are read.
        String dimTypeNum = "DIM_ORG";
        List<DynamicObject> result = new ArrayList<>(100);
        Long userId = RequestContext.get().getCurrUserId();
        // Of these DataSets, only finalDs is closed explicitly, after the rows are read.
        DataSet assignPermInfo = null, appInfo = null, cloudInfo = null, finalDs = null;
        StringBuilder orgIdStr = new StringBuilder();
        if (CollectionUtils.isEmpty(hasPermOrgs)) {
            return result;
        }
        // Builds the IN list, e.g. [1001, 1002] gives "1001,1002,", and deleteCharAt then trims it
        // to "1001,1002". The empty check above ensures there is a trailing comma to remove.
        for (Long orgId : hasPermOrgs) {
            orgIdStr.append(orgId).append(",");
        }
        // 去掉最后一个逗号
        orgIdStr.deleteCharAt(orgIdStr.length() - 1);
        // Joins each user permission header to its details by fid and left-joins the permission
        // item for its number. It keeps only the current user, org dimension, listed orgs and one
        // fixed permission item id.
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT up.fid, up.forgid, up.fisincludesuborg, ")
                .append("upd.fbizappid, upd.fentitytypeid, upd.fpermitemid, pit.fnumber permitemnum ")
                .append("FROM t_perm_userperm up ")
                .append(" JOIN t_perm_userpermdetail upd ON up.fid = upd.fid ")
                .append("LEFT JOIN t_perm_permitem pit ON pit.fid = upd.fpermitemid ")
                .append("WHERE up.fuserid = ").append(userId)
                .append(" AND up.fdimtype = '").append(dimTypeNum).append("' ")
                .append(" AND up.forgid IN ( ").append(orgIdStr).append(") ")
                .append(" AND upd.fpermitemid = '47150e89000000ac'");
        assignPermInfo = DB.queryDataSet("queryAssignPermInfo", DBRoute.permission, sb.toString());

        // 根据fbizappid查出应用的编码
        sb.setLength(0);
        // Reads app id, number, sequence and cloud id from the metadata route, excluding rows
        // whose ftype is '2'.
        sb.append("SELECT fid, fnumber appnum, fseq aseq, fbizcloudid FROM t_meta_bizapp WHERE ftype <> '2' ");
        appInfo = DB.queryDataSet("queryAppInfo", DBRoute.meta, sb.toString());

        // The left join keeps permission rows with no matching app; their appnum, aseq and
        // fbizcloudid are then null.
        assignPermInfo = assignPermInfo.leftJoin(appInfo)
                .on("fbizappid", "fid")
                .select(new String[] {"fid", "forgid", "fisincludesuborg", "fbizappid",
                                "fentitytypeid", "fpermitemid", "permitemnum"},
                        new String[] {"appnum", "aseq", "fbizcloudid"}).finish();

        // 根据fbizcloudid查出应用云的编码
        sb.setLength(0);
        sb.append("SELECT fid, fnumber cloudnum, fseq cseq FROM t_meta_bizcloud ");
        cloudInfo = DB.queryDataSet("queryCoudInfo", DBRoute.meta, sb.toString());
        // Adds cloud number and sequence in the same way and sorts by org id, which sets the order
        // the loop below sees the rows in.
        finalDs = assignPermInfo.leftJoin(cloudInfo)
                .on("fbizcloudid", "fid")
                .select(new String[] {"fid", "forgid", "fisincludesuborg", "fbizcloudid",
                                "fbizappid", "fentitytypeid", "fpermitemid", "permitemnum", "appnum", "aseq"},
                        new String[] {"cloudnum", "cseq"}).finish().orderBy(new String[] {"forgid"});
        Set<String> cloudNumSet = new HashSet<>(16);
        //存放appnum
        Set<String> appNumSet = new HashSet<>(16);
        //存放entityNum
        Set<String> entityNumSet = new HashSet<>(16);
        // Only the first row seen for each entity number adds its cloud and app numbers. A later
        // row for the same entity adds nothing, even if its cloud or app differ. Null numbers from
        // unmatched joins also enter the sets.
        while (finalDs.hasNext()) {
            Row row = finalDs.next();
            String cloudNum = row.getString("cloudnum");
            String bizAppNum = row.getString("appnum");
            String entityNum = row.getString("fentitytypeid");
            //已处理过的单据跳过
            if (entityNumSet.contains(entityNum)) {
                continue;
            } else {
                cloudNumSet.add(cloudNum);
                appNumSet.add(bizAppNum);
                entityNumSet.add(entityNum);
            }
        }
        finalDs.close();

        // The three levels are merged into one set because cloud, app and entity directories are
        // all matched by number in a single filter.
        cloudNumSet.addAll(appNumSet);
        cloudNumSet.addAll(entityNumSet);

        // The result must match by number and be checked and enabled at the same time.
        QFilter numberFilter = new QFilter("number", "in", cloudNumSet);
        QFilter statusFilter = new QFilter("status", "=", StatusEnum.CHECKED.getValue());
        QFilter enableFilter = new QFilter("enable", "=", EnableEnum.ENABLE.getValue());
        DynamicObject[] originalDocLibArrays = BusinessDataServiceHelper.load("pmdc_originaldoclibdir",
                "id, name, number, parent, billtype", new QFilter[] {numberFilter, statusFilter, enableFilter});
        return Arrays.stream(originalDocLibArrays).collect(Collectors.toList());
    }

}
