/*
 * Finds, with one SQL query on the permission route, the orgs where a user holds one permission
 * item on one entity of an app given by its number, returning distinct org ids in ascending order.
 */
package kd.pmgt.pmbs.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

/**
 * 项目权限工具类
 */
public class ProjectPermissionHelper {

    /**
     * 获取用户在指定应用、实体上拥有某权限项的所有组织
     *
     * @param viewType   组织视图类型；权限行不区分视图，所有视图的组织都计入
     * @param userId     用户id
     * @param appNum     应用编码
     * @param entityNum  实体编码
     * @param permItemId 权限项id
     * @return 组织id列表，按id排序
     */
    public static List<Long> getAllPermOrgsByPermItem(String viewType, String userId, String appNum, String entityNum, String permItemId) {
        // Header and detail rows join on fid, and the app number is matched through t_meta_bizapp,
        // so detail rows hold the app id; DISTINCT keeps one id when several rows grant the same
        // org.
        String sql = "SELECT DISTINCT up.forgid FROM t_perm_userperm up "
                + "JOIN t_perm_userpermdetail upd ON up.fid = upd.fid "
                + "JOIN t_meta_bizapp app ON app.fid = upd.fbizappid "
                + "WHERE up.fuserid = ? AND up.fdimtype = ? AND app.fnumber = ? "
                + "AND upd.fentitytypeid = ? AND upd.fpermitemid = ? ORDER BY up.forgid";
        // userId must parse as a long or Long.valueOf throws; the dimension type is fixed to
        // DIM_ORG.
        DataSet orgs = DB.queryDataSet("getAllPermOrgsByPermItem", DBRoute.permission, sql,
                new Object[]{Long.valueOf(userId), "DIM_ORG", appNum, entityNum, permItemId});
        List<Long> orgIds = new ArrayList<>();
        while (orgs.hasNext()) {
            orgIds.add(Long.valueOf(orgs.next().getString("forgid")));
        }
        return orgIds;
    }
}
