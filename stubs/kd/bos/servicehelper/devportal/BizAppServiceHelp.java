// Stand-in for the host platform (kd.bos): apps, read from t_meta_bizapp.
package kd.bos.servicehelper.devportal;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class BizAppServiceHelp {
    public static String getAppIdByAppNumber(String appNumber) {
        DataSet apps = DB.queryDataSet("getAppIdByAppNumber", DBRoute.meta, "SELECT fid FROM t_meta_bizapp WHERE fnumber = ?", appNumber);
        return apps.hasNext() ? apps.next().getString("fid") : null;
    }

    /** rows with id and number */
    public static DynamicObjectCollection getAllBizApps() {
        DataSet apps = DB.queryDataSet("getAllBizApps", DBRoute.meta, "SELECT fid, fnumber FROM t_meta_bizapp ORDER BY fseq");
        DynamicObjectCollection rows = new DynamicObjectCollection();
        while (apps.hasNext()) {
            Row app = apps.next();
            DynamicObject row = rows.addNew();
            row.set("id", app.getString("fid"));
            row.set("number", app.getString("fnumber"));
        }
        return rows;
    }
}
