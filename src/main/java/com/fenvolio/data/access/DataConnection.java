package com.fenvolio.data.access;

import java.sql.Connection;

/** Conexion JDBC a la base de datos de la aplicacion. */
public interface DataConnection extends Connection {
}
