/*
 * Saves one endorsement or reference row of a client's credit application in `cliente_aval` using
 * native SQL. A new row is first inserted with column defaults, and its generated id is returned.
 * A single UPDATE then writes every column, whether the row is new or already existed. The stored
 * entity is read back in a separate persistence call and returned.
 */
package com.fenvolio.propsbs.manager;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;

/** Guarda los avales y referencias de la solicitud de credito de un cliente ({@code cliente_aval}). */
public class AvalManager {

    /**
     * The placeholders ?1 to ?22 follow the order of the `values` array in `save`, and ?23 is the
     * row id. The salary and the credit amount are cast to numeric in SQL. `activo` is set to TRUE
     * on every save, so saving an inactive row makes it active again.
     */
    private static final String COLUMNS = "nombre = ?1, tipo = ?2, aval = ?3, direccion = ?4, colonia = ?5, delegacion = ?6,"
            + " poblacion = ?7, parentesco = ?8, nota = ?9, codigo_postal = ?10, celular = ?11, telefono = ?12,"
            + " trabajo_empresa = ?13, trabajo_direccion = ?14, trabajo_telefono = ?15, trabajo_puesto = ?16,"
            + " trabajo_sueldo = CAST(?17 AS numeric), credito_empresa = ?18, credito_direccion = ?19, credito_telefono = ?20,"
            + " credito_importe = CAST(?21 AS numeric), cliente_id = ?22, activo = TRUE";

    /** Alta (aval null) o cambio del aval del tipo dado ("family", "reference", "reference two"); devuelve el guardado. */
    public static ClienteAval save(String name, String type, boolean endorsement, String address, String colony,
            String delegation, String village, String relationship, String note, String postalCode, String mobile,
            String phone, String workCompany, String workAddress, String workPhone, String workPost, BigDecimal workSalary,
            String creditCompany, String creditAddress, String creditPhone, BigDecimal creditAmount, Cliente client,
            ClienteAval aval) throws AppException {
        // The order here must match COLUMNS exactly. `client` must not be null, because its id is
        // read directly.
        Object[] values = {name, type, endorsement, address, colony, delegation, village, relationship, note, postalCode,
            mobile, phone, workCompany, workAddress, workPhone, workPost, workSalary, creditCompany, creditAddress,
            creditPhone, creditAmount, client.getId()};
        // A one-element array, so the lambda below can replace the id with the one generated for a
        // new row.
        Integer[] id = {aval == null ? null : aval.getId()};
        AppContext.persistence.execute(em -> {
            if (id[0] == null) {
                id[0] = ((Number) em.createNativeQuery("INSERT INTO cliente_aval DEFAULT VALUES RETURNING id").getSingleResult()).intValue();
            }
            jakarta.persistence.Query update = em.createNativeQuery("UPDATE cliente_aval SET " + COLUMNS + " WHERE id = ?23");
            // Parameter i + 1 takes values[i]. For example, values[0] (the name) binds ?1 and
            // values[21] (the client id) binds ?22.
            for (int i = 0; i < values.length; i++) {
                update.setParameter(i + 1, values[i]);
            }
            update.setParameter(23, id[0]).executeUpdate();
        });
        ClienteAval[] saved = {null};
        // The row is re-read after the write, so the returned entity holds what the database
        // stored rather than the arguments.
        AppContext.persistence.execute(em -> saved[0] = em.find(ClienteAval.class, id[0]));
        return saved[0];
    }
}
