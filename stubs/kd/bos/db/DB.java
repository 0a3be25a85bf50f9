// Stand-in for the host platform (kd.bos): the platform database, an H2 database (in memory unless the system
// property kd.db.url names another) whose tables are made by bos-schema.sql.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

public class DB {
    private static Connection connection;

    private static synchronized PreparedStatement prepare(String sql, Object[] params) throws SQLException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("kd.db.url",
                    "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:bos-schema.sql'"));
        }
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
        return statement;
    }

    /** rows with lower-case column names */
    public static DataSet queryDataSet(String algoKey, DBRoute dbRoute, String sql, Object... params) {
        // The dbRoute argument is ignored here and every statement goes to one lazily opened
        // connection, whereas the platform picks the database by route; algoKey serves only to
        // label the error message.
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (resultSet.next()) {
                Map<String, Object> row = new HashMap<>();
                for (int i = 1; i <= resultSet.getMetaData().getColumnCount(); i++) {
                    row.put(resultSet.getMetaData().getColumnLabel(i).toLowerCase(), resultSet.getObject(i));
                }
                rows.add(row);
            }
            return new DataSet(rows);
        } catch (SQLException e) {
            throw new KDException(new ErrorCode("bos.sql"), algoKey + ": " + e.getMessage());
        }
    }

    public static int execute(DBRoute dbRoute, String sql, Object... params) {
        try (PreparedStatement statement = prepare(sql, params)) {
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(new ErrorCode("bos.sql"), e.getMessage());
        }
    }
}
