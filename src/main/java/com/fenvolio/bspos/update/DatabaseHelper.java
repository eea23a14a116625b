package com.fenvolio.bspos.update;

import com.fenvolio.data.access.DataConnection;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.persistence.exceptions.DatabaseException;

/**
 * Static helpers that read and raise the version columns in system_param, plus an instance that
 * collects SQL statements and runs them in order.
 */
public class DatabaseHelper {
    
    private String sql;
    private boolean expectPresence;
    private final List<String> statements;
    
    public static int getSystemVersion(DataConnection connection) throws Exception
    {
        Statement statement = null;
        ResultSet result = null;
        try{
            statement = connection.createStatement();
            result = statement.executeQuery("select * from system_param");
            // Only the first row of system_param is read. An empty table throws
            // MissingVersionException rather than returning a default.
            if (result.next()){
                return result.getInt("version_sys");
            }
            else throw new MissingVersionException("cant find database version");
        }
        finally{
            if (result != null){
                result.close();
            }
            if (statement != null){
                statement.close();
            }
        }
    }
    
    /**
     * Returns the version that is in effect afterwards. Example: current 1300 and newValue 1299
     * gives 1300, with no update and no commit.
     */
    public static int setSystemVersion(int newValue, DataConnection connection) throws Exception{
        Statement statement = null;
        try{
            int currentValue = getSystemVersion(connection);
            if (newValue > currentValue){
                statement = connection.createStatement();
                statement.execute("update system_param set version_sys = "+newValue+" ");
                connection.commit();
                return newValue;
            }
            else
                return currentValue;
        }
        finally{
            if (statement != null){
                statement.close();
            }
        }
    }
    
    /**
     * Same single-row read as getSystemVersion, but of version_db.
     */
    public static int getDatabaseVersion(DataConnection connection) throws Exception
    {
        Statement statement = null;
        ResultSet result = null;
        try{
            statement = connection.createStatement();
            result = statement.executeQuery("select * from system_param");
            if (result.next()){
                return result.getInt("version_db");
            }
            else throw new MissingVersionException("cant find database version");
        }
        finally{
            if (result != null){
                result.close();
            }
            if (statement != null){
                statement.close();
            }
        }
    }
    
    /**
     * Raises version_db to the given value; lower or equal values are ignored.
     * @param newValue
     * @param connection
     * @throws Exception
     */
    public static void setDatabaseVersion(int newValue, DataConnection connection) throws Exception{
        Statement statement = null;
        try{
            // Equal or lower values leave the row untouched and commit nothing.
            if (newValue > getDatabaseVersion(connection)){
                statement = connection.createStatement();
                statement.execute("update system_param set version_db = "+newValue+" ");
                connection.commit();
            }
        }
        finally{
            if (statement != null){
                statement.close();
            }
        }
    }

    /**
     * Marks every row in sesion as 'finish', whatever its current status, and commits at once.
     */
    public static void endActiveSessions(DataConnection connection) throws Exception {
        Statement statement = null;
        try{
            statement = connection.createStatement();
            statement.execute("update sesion set estatus = 'finish'");
            connection.commit();
        }
        finally
        {
            if (statement != null){
                statement.close();
            }
        }
    }

    /**
     * Returns one user name per active session, each followed by a newline. For example, two
     * sessions give "a\nb\n", and none gives "". A user with two active sessions appears twice.
     */
    public static String listActiveUsers(DataConnection connection) throws SQLException, DetailedException {
        PreparedStatement statement = null;
        ResultSet result = null;
        try{
            statement = connection.prepareStatement(""
                    + "select B.usuario "
                    + "  from sesion A join usuario B "
                    + "                 on B.id = A.usuario_id"
                    + " where A.estatus = ? ");
            statement.setString(1, "active");
            result = statement.executeQuery();
            String users = "";
            while (result.next()){
                users = users + result.getString(1) + "\n";
            }
            return users;
        }
        finally
        {
            if (statement != null){
                statement.close();
            }
            if (result != null){
                result.close();
            }
        }
    }
    
    /**
     * 
     * @param sql a query expected to return an integer count
     * @param expectPresence true when a count greater than zero matches,
     * false when a count of zero matches
     */
    @Deprecated 
    public DatabaseHelper(String sql, boolean expectPresence)
    {
        this.expectPresence = expectPresence;
        this.sql = sql;
        this.statements = new ArrayList<>();
    }
    
    /**
     * default constructor for statement-based updates
     */
    public DatabaseHelper()
    {
        this.statements = new ArrayList<>();
    }
    
    /**
     * Checks if the current update was applied or not by running the query
     * and testing its integer result against expectPresence.
     * @param connection the current connection for the repositories
     * @return bool
     */
    @Deprecated
    public boolean matchesQuery(DataConnection connection) throws SQLException
    {
        Statement statement = null;
        ResultSet result = null;
        
        try
        {
            statement = connection.createStatement();
            result = statement.executeQuery(sql);
            // A query that returns no rows gives false in both modes, not a match for "zero".
            if (expectPresence)
                return  result.next() && result.getInt(1) > 0;
            else
                return  result.next() && result.getInt(1) == 0;
        }
        finally
        {
            if (statement != null)
                statement.close();
            if (result != null)
                result.close();
        }
    }
    
    /**
     * Adds a statement to update the database schema or data
     * @param value 
     */
    public void addStatement(String value)
    {
        // Statements run in the order added, and a duplicate runs once per add.
        statements.add(value);
    }

    /**
     * Executes the current statements without recording a version in
     * version_db. If a statement fails the exception is wrapped with the
     * offending SQL.
     *
     * @param connection the current connection for the repositories
     * @throws SQLException if any statement fails, wrapping it with that SQL
     * @throws Exception
     */
    @Deprecated
    public void runStatements(DataConnection connection) throws DetailedException, Exception
    {
        Statement statement = null;
        try
        {
            statement = connection.createStatement();
            for (String sql : statements)
            {
                try
                {
                    // Execution stops at the first failing statement, so later ones never run.
                    statement.execute(sql);
                }
                catch (SQLException ex)
                {
                    // The failing SQL text becomes the message, and the driver error is kept as
                    // the cause.
                    throw new SQLException(sql, ex);
                }
            }
            // Reached only when every statement succeeded. With an empty list it just commits.
            connection.commit();
        }
        catch (DatabaseException ex)
        {
            // The persistence layer's runtime exception is rethrown as a checked SQLException,
            // keeping the original as the cause.
            throw new SQLException(ex.getMessage(), ex);
        }
        finally
        {
            if (statement != null)
            {
                statement.close();
            }
        }
    }

    /**
     * Executes the current statements and then records the version in
     * version_db. If a statement fails the exception is wrapped with the
     * offending SQL and the version is not advanced.
     *
     * @param version the new version_db value to record
     * @param connection the current connection for the repositories
     * @throws Exception
     */
    public void runStatementsAndSetVersion(int version, DataConnection connection) throws DetailedException, Exception
    {
        Statement statement = null;
        try
        {
            statement = connection.createStatement();
            for (String sql : statements)
            {
                try
                {
                    statement.execute(sql);
                }
                catch (SQLException ex)
                {
                    throw new SQLException(sql, ex);
                }
            }
            // Runs only after every statement succeeded, so a failure never advances version_db.
            setDatabaseVersion(version, connection);
            // Still needed because setDatabaseVersion commits only when it raises the version.
            // Without this, the statements would stay uncommitted whenever the version was already
            // equal or higher.
            connection.commit();
        }
        catch (DatabaseException ex)
        {
            throw new SQLException(ex.getMessage(), ex);
        }
        finally
        {
            if (statement != null)
            {
                statement.close();
            }
        }
    }

}
