/*
 * Runs as a one-shot process, and its exit status gives the outcome: 2 for bad arguments or no
 * password, 1 when connecting or updating fails, 0 on success. After connecting it prints both
 * version columns, applies InventoryKardexUpdate, raises version_sys and prints both columns again
 * so the change can be checked.
 */
package com.fenvolio.bspos.update;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;

/**
 * Command-line tool: applies the InventoryKardexUpdate changes to a database
 * and raises version_sys to 1299, with no UI.
 *
 * Connection params come from flags / defaults; the password is read from the
 * PGPASSWORD environment variable.
 */
public class AlterCli {

    public static void main(String[] args) {
        String host = "localhost";
        String port = "5432";
        String database = "sofjua";
        String user = "postgres";
        // Flags are read as name/value pairs, so i steps by two; "--host db1 --port 5433" sets
        // host at i=0 and port at i=2, and any flag left out keeps its default.
        for (int i = 0; i < args.length; i += 2) {
            // exitWithUsage ends the process, so a flag in last position with no value never lets
            // the switch read past the array.
            if (i + 1 >= args.length) {
                exitWithUsage("missing value for " + args[i]);
            }
            switch (args[i]) {
                case "--host": host = args[i + 1]; break;
                case "--port": port = args[i + 1]; break;
                case "--database": database = args[i + 1]; break;
                case "--user": user = args[i + 1]; break;
                default: exitWithUsage("unknown argument " + args[i]);
            }
        }
        String password = System.getenv("PGPASSWORD");
        if (password == null || password.isEmpty()) {
            exitWithUsage("set the password in PGPASSWORD");
        }
        DataConnection connection = null;
        try {
            connection = ConnectionFactory.connect(host, port, database, user, password);
            System.out.println("Database " + database + " on " + host + ":" + port
                    + ": version_sys " + DatabaseHelper.getSystemVersion(connection)
                    + ", version_db " + DatabaseHelper.getDatabaseVersion(connection));
            InventoryKardexUpdate.apply(connection);
            // setSystemVersion writes only when 1299 is greater than the stored value, so a second
            // run on a database already at 1299 or above leaves version_sys unchanged.
            DatabaseHelper.setSystemVersion(1299, connection);
            System.out.println("Done: version_sys " + DatabaseHelper.getSystemVersion(connection)
                    + ", version_db " + DatabaseHelper.getDatabaseVersion(connection));
        } catch (Exception ex) {
            System.err.println("Failed: " + ex.getMessage());
            // The cause's message is printed too, since wrapping exceptions can carry the failing
            // SQL as their own message and the database error in the cause.
            if (ex.getCause() != null) {
                System.err.println(ex.getCause().getMessage());
            }
            System.exit(1);
        } finally {
            if (connection != null) {
                try { connection.close(); } catch (Exception ignored) {}
            }
        }
        System.exit(0);
    }

    /**
     * Reports the problem and the usage line on standard error, then ends the process with status
     * 2, so the caller never continues past it.
     */
    private static void exitWithUsage(String message) {
        System.err.println(message);
        System.err.println("usage: AlterCli [--host localhost] [--port 5432]"
                + " [--database sofjua] [--user postgres], with the password in PGPASSWORD");
        System.exit(2);
    }
}
