package com.fenvolio.bspos.update;

public class InventoryKardexUpdate {

    // Alter 424: opens one pending inventory revision per warehouse for the products whose
    // kardex does not match their stock.
    static String kardexReconciliationSql() {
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
