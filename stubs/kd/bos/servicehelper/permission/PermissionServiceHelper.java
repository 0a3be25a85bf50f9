// Stand-in for the host platform (kd.bos): menu permissions; a user lacks a menu when none of their permission rows
// names the menu's app and form.
package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class PermissionServiceHelper {
    public static List<String> getAllNoPermMenuIdsByAppId(long userId, String appId) {
        DataSet menus = DB.queryDataSet("getAllNoPermMenuIdsByAppId", DBRoute.permission, "SELECT m.fid FROM t_meta_appmenu m "
                + "WHERE m.fbizappid = ? AND NOT EXISTS (SELECT 1 FROM t_perm_userperm up "
                + "JOIN t_perm_userpermdetail upd ON upd.fid = up.fid WHERE up.fuserid = ? "
                + "AND upd.fbizappid = m.fbizappid AND upd.fentitytypeid = m.fformid) ORDER BY m.fid", appId, userId);
        List<String> menuIds = new ArrayList<>();
        while (menus.hasNext()) {
            menuIds.add(menus.next().getString("fid"));
        }
        return menuIds;
    }

    /** app id to the ids of its menus the user lacks */
    public static Map<String, Set<String>> getUserNoPermMenuByBatchApp(long userId, Set<String> appIds) {
        Map<String, Set<String>> noPermMenus = new HashMap<>();
        for (String appId : appIds) {
            noPermMenus.put(appId, new LinkedHashSet<>(getAllNoPermMenuIdsByAppId(userId, appId)));
        }
        return noPermMenus;
    }
}
