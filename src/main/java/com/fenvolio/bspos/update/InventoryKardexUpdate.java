/*
 * Brings the database up to version 426 by running one PL/pgSQL block that opens pending inventory
 * revisions for warehouses whose kardex totals differ from their stock. It also loads a product
 * and service key catalog from a text file. The update path goes from execute (or apply) through a
 * version check and into DatabaseHelper. The catalog import opens its own connection from the
 * AppContext settings and commits once, after the whole file is processed.
 */
package com.fenvolio.bspos.update;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.propsbs.context.AppContext;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.PreparedStatement;

public class InventoryKardexUpdate {

    /**
     * Aplica el Alter 424 y registra version_db 426, en una sola transaccion.
     * Si la base de datos ya tiene la version 426 no hace nada.
     */
    public static void execute(DataConnection connection) throws Exception {
        // Because of this guard a repeated call does nothing once the stored version is 426 or
        // higher, and no statement is queued.
        if (DatabaseHelper.getDatabaseVersion(connection) >= 426) {
            return;
        }
        DatabaseHelper alter = new DatabaseHelper();
        alter.addStatement(kardexReconciliationSql());
        // Keep this version in step with the guard above; otherwise the next call would queue the
        // block again.
        alter.runStatementsAndSetVersion(426, connection);
    }

    /**
     * Forwards to execute, so both entry points share the same version guard.
     */
    public static void apply(DataConnection connection) throws Exception {
        execute(connection);
    }

    /**
     * Carga el catalogo SAT de claves de productos y servicios desde un archivo
     * de texto, una clave por linea: "clave|descripcion" (o separadas por
     * tabulador). Las lineas que no empiezan con una clave numerica (encabezados)
     * se ignoran; una clave que ya existe actualiza su descripcion.
     *
     * @return el numero de claves cargadas
     */
    public static int importCatalog(String file) throws Exception {
        int count = 0;
        // The connection comes from the static AppContext fields rather than from the caller. The
        // resources close in reverse order: insert, update, then the connection.
        try (DataConnection connection = ConnectionFactory.connect(AppContext.host, AppContext.port,
                AppContext.database, AppContext.user, AppContext.password);
                PreparedStatement update = connection.prepareStatement(
                        "update cat_sat_producto set descripcion = ? where clave = ?");
                PreparedStatement insert = connection.prepareStatement(
                        "insert into cat_sat_producto(clave, descripcion) values (?, ?)")) {
            // The whole file is read into memory as UTF-8 before any row is written.
            for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
                // The limit of 2 splits only at the first pipe or tab, so "123|Caja|grande" gives
                // code "123" and description "Caja|grande".
                String[] fields = line.split("[|\\t]", 2);
                String code = fields[0].trim();
                // An empty line splits to a single empty field and is skipped, as is a header such
                // as "clave|descripcion". fields[0] always exists, so computing code before this
                // check cannot fail.
                if (fields.length < 2 || !code.matches("\\d+")) {
                    continue;
                }
                String description = fields[1].trim();
                update.setString(1, description);
                update.setString(2, code);
                // Zero updated rows means the key is not stored yet, so the row is inserted. If a
                // key appears twice in the file, the later line overwrites the earlier
                // description.
                if (update.executeUpdate() == 0) {
                    insert.setString(1, code);
                    insert.setString(2, description);
                    insert.executeUpdate();
                }
                // Counts accepted lines, not distinct keys, so duplicates in the file are counted
                // each time.
                count++;
            }
            // The commit is reached only after every line has been handled.
            connection.commit();
        }
        return count;
    }

    // Alter 424: opens one pending inventory revision per warehouse for the products whose
    // kardex does not match their stock.
    static String kardexReconciliationSql() {
        // The FULL JOIN keeps pairs that appear on only one side. For example, stock 5 with no
        // kardex rows compares 5 against 0 and is included with inventario 5. Only warehouses with
        // a mismatch get a revision. Each detail row takes its cost from the product's lowest-id
        // price row, or 0 when there is none.
        return """
                -- Alter 424: una revision de inventario pendiente por almacen con los productos
                -- cuyo kardex no coincide con su existencia. Al contarlos y terminar la revision,
                -- el inventario y el kardex quedan en el conteo. No cambia inventario ni kardex.
                -- Excluye servicios y paquetes, almacenes inactivos y productos con agotados
                -- pendientes en la sucursal, cuyo kardex tambien carga esa cantidad.
                DO $alter_424$
                DECLARE
                    w record;
                    revision integer;
                BEGIN
                    CREATE TEMP TABLE alter_424_desfase ON COMMIT DROP AS
                    WITH i AS (
                        SELECT almacen_id, producto_id, sum(cantidad) cantidad
                          FROM inventario
                         GROUP BY almacen_id, producto_id
                    ), k AS (
                        SELECT almacen_id, producto_id, sum(cantidad) cantidad
                          FROM kardex
                         GROUP BY almacen_id, producto_id
                    )
                    SELECT a.id almacen_id, a.sucursal_id, p.id producto_id,
                           coalesce(i.cantidad, 0) inventario
                      FROM i FULL JOIN k
                           ON k.almacen_id = i.almacen_id AND k.producto_id = i.producto_id
                      JOIN almacen a ON a.id = coalesce(i.almacen_id, k.almacen_id)
                      JOIN producto p ON p.id = coalesce(i.producto_id, k.producto_id)
                     WHERE coalesce(i.cantidad, 0) <> coalesce(k.cantidad, 0)
                       AND a.estatus
                       AND p.tipo IN ('product', 'conditioning', 'manufacturing')
                       AND NOT EXISTS (SELECT 1 FROM agotado_det g
                                        WHERE g.producto_id = p.id
                                          AND g.sucursal_id = a.sucursal_id
                                          AND g.cantidad <> 0);

                    FOR w IN SELECT DISTINCT almacen_id, sucursal_id
                               FROM alter_424_desfase
                              ORDER BY almacen_id LOOP
                        INSERT INTO inventario_revision (fecha, estatus, tipo, sucursal_id, almacen_id, observacion)
                        VALUES (current_timestamp, 'save', 'standar', w.sucursal_id, w.almacen_id, 'CONCILIACION-KARDEX')
                        RETURNING id INTO revision;

                        INSERT INTO inventario_revision_det (
                            inventario_revision_id, producto_id, almacen_id, cantidad_inventario, precio_costo, fecha
                        )
                        SELECT revision, d.producto_id, d.almacen_id, d.inventario,
                               coalesce((SELECT pp.precio_costo FROM producto_precio pp
                                          WHERE pp.producto_id = d.producto_id
                                          ORDER BY pp.id LIMIT 1), 0),
                               current_timestamp
                          FROM alter_424_desfase d
                         WHERE d.almacen_id = w.almacen_id
                         ORDER BY d.producto_id;
                    END LOOP;
                END;
                $alter_424$;
                """;
    }
}
