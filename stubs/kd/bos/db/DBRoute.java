// Stand-in for the host platform (kd.bos): a database route; every route reaches the one H2 database here.
package kd.bos.db;

public class DBRoute {
    public static final DBRoute permission = new DBRoute();

    public static final DBRoute meta = new DBRoute();
}
