/*
 * Opens a PostgreSQL connection through DriverManager with auto-commit off. The connection is
 * wrapped in a dynamic proxy typed as DataConnection. Every call on the proxy goes to the real
 * connection.
 */
package com.fenvolio.data.support;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import com.fenvolio.data.access.DataConnection;

/** Abre conexiones JDBC a PostgreSQL. */
public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static DataConnection connect(String host, String port, String database, String user, String password)
            throws SQLException {
        Connection connection = DriverManager.getConnection(
                "jdbc:postgresql://" + host + ":" + port + "/" + database, user, password == null ? "" : password);
        // With auto-commit off, nothing is saved until the caller commits, and a close without
        // commit leaves the work uncommitted.
        connection.setAutoCommit(false);
        return (DataConnection) Proxy.newProxyInstance(DataConnection.class.getClassLoader(),
                new Class<?>[] { DataConnection.class }, (proxy, method, args) -> {
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException ex) {
                        // Reflection wraps whatever the target method throws. Rethrowing the cause
                        // lets callers see the real SQLException instead of
                        // InvocationTargetException.
                        throw ex.getCause();
                    }
                });
    }
}
