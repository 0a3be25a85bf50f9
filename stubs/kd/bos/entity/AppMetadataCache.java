// Stand-in for the host platform (kd.bos): app menus, read from t_meta_appmenu.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class AppMetadataCache {
    public static List<AppMenuInfo> getAppMenusInfoByAppNum(String appNum) {
        return menus(DB.queryDataSet("getAppMenusInfoByAppNum", DBRoute.meta, "SELECT m.fid, m.fformid FROM t_meta_appmenu m "
                + "JOIN t_meta_bizapp a ON a.fid = m.fbizappid WHERE a.fnumber = ? ORDER BY m.fid", appNum));
    }

    public static AppMenuInfo getAppMenuInfo(String appId, String menuId) {
        List<AppMenuInfo> menus = menus(DB.queryDataSet("getAppMenuInfo", DBRoute.meta,
                "SELECT fid, fformid FROM t_meta_appmenu WHERE fbizappid = ? AND fid = ?", appId, menuId));
        return menus.isEmpty() ? null : menus.get(0);
    }

    private static List<AppMenuInfo> menus(DataSet rows) {
        List<AppMenuInfo> menus = new ArrayList<>();
        while (rows.hasNext()) {
            Row row = rows.next();
            menus.add(new AppMenuInfo(row.getString("fid"), row.getString("fformid")));
        }
        return menus;
    }
}
