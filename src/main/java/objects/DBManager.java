/*
 * Holds one shared JDBC connection and one Statement in a singleton that is created eagerly. The
 * static username, password, databaseTableName and databaseAddres fields must be filled before
 * openMySQLConnection or openAllMySQLDatabaseTables, which build the MySQL URL from them;
 * openODBCConnection takes its credentials as arguments instead. Once a connection is open,
 * executeSQLQuery and getQueryResultSet run SQL on that single Statement, and closeConnection
 * releases both.
 */
package objects;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class DBManager
{

    /**
     * povezivanje *
     */
    public static String username = null;
    public static String password = null;
    public static String databaseTableName = null;
    public static String databaseAddres = null;
    /**
     * Every query shares this Statement, so running a new statement closes the ResultSet returned
     * by the previous getQueryResultSet call; callers must finish reading it first.
     */
    private Statement statement;
    private Connection connection;
    private static DBManager instance = null;

    static
    {
        instance = new DBManager();
    }

    public static DBManager getInstance()
    {
        return instance;
    }

    public void openMySQLConnection() throws Exception
    {
        try
        {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        }
        catch (Exception e)
        {
            System.out.println("Unable to register the MySQL JDBC Driver.\nMake sure the JDBC driver is in the\nclasspath.\n");
            throw e;
        }
        try
        {
            connection = DriverManager.getConnection(
                "jdbc:mysql://" + databaseAddres + "/" // database machine
                + databaseTableName // database name
                + "?user=" + username + "&password=" + password + "&serverName=" + "&useUnicode=true&characterEncoding=utf8");
            statement = connection.createStatement();
            System.out.println("CONNECTION SUCCESSFULL");
        }
        catch (Exception e)
        {
            System.out.println("Unable to make a connection to MySQL the database." + "\nThe reason: " + e.getMessage() + "");
            throw e;
        }
    }

    public void openODBCConnection(String databaseName, String username, String password) throws Exception
    {
        try
        {
            // Unlike the MySQL methods, this only loads the driver class and does not create an
            // instance.
            Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
        }
        catch (Exception e)
        {
            System.out.println("Unable to register the ODBC JDBC Driver.\nMake sure the JDBC driver is in the\nclasspath.\n");
            throw e;
        }
        try
        {
            connection = DriverManager.getConnection("jdbc:odbc:" + databaseName, username, password);
            statement = connection.createStatement();
            System.out.println("CONNECTION SUCCESSFULL: " + connection.getMetaData().getURL());
        }
        catch (Exception e)
        {
            System.out.println("Unable to make a connection to ODBC database." + "\nThe reason: " + e.getMessage() + "");
            throw e;
        }

    }

    public boolean executeSQLQuery(String sql) throws Exception
    {
        // statement is only set once a connection method succeeds, so any call made before that
        // throws.
        if (statement == null)
        {
            throw new Exception("No connection!");
        }
        // A failed statement throws, so true means it was executed (an INSERT gives no result set).
        statement.execute(sql);
        return true;
    }

    public ResultSet getQueryResultSet(String sql) throws Exception
    {
        if (statement == null)
        {
            throw new Exception("No connection!");
        }
        if (sql == null)
        {
            return null;
        }
        // For SQL that produces no result set, such as an INSERT, getResultSet returns null, so
        // the caller also gets null.
        statement.execute(sql);
        ResultSet rs = statement.getResultSet();
        return rs;
    }

    public void closeConnection() throws Exception
    {
        // Closes the statement first and then the connection, and skips either one while it is
        // still null.
        if (statement != null)
        {
            statement.close();
        }
        if (connection != null)
        {
            connection.close();
        }
    }

    /**
     * otvaranje svih tabela iz baze podataka
     */
    public void openAllMySQLDatabaseTables() throws Exception
    {
        try
        {
            Class.forName("org.gjt.mm.mysql.Driver").newInstance();
        }
        catch (Exception e)
        {
            System.out.println("Unable to register the MySQL JDBC Driver.\nMake sure the JDBC driver is in the\nclasspath.\n");
            throw e;
        }
        try
        {
            // No database name follows the slash, so the connection has no default database and
            // queries must name the database with each table.
            connection = DriverManager.getConnection(
                "jdbc:mysql://" + databaseAddres + "/" // database machine
                + "?user=" + username + "&password=" + password + "&serverName=" + "&useUnicode=true&characterEncoding=utf8");
            statement = connection.createStatement();
            System.out.println("CONNECTION SUCCESSFULL");
        }
        catch (Exception e)
        {
            System.out.println("Unable to make a connection to MySQL the database." + "\nThe reason: " + e.getMessage() + "");
            throw e;
        }
    }
}
