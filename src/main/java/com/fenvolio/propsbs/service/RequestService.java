/*
 * Holds one client and that client's most recent credit request, loaded by `loadClient`, so the
 * getters can read them. The three aval getters look up the held client's avals by type. `save`
 * writes the request in one persistence call: it inserts an empty row only when the client has no
 * request yet, then updates every column by id, and then reloads. Call `loadClient` or `save`
 * first; until then the client and request stay null.
 */
package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;
import com.fenvolio.propsbs.persist.ClienteSolicitud;
import com.fenvolio.propsbs.session.Session;

/** Solicitud de credito de un cliente ({@code cliente_solicitud}) con su aval familiar y sus dos referencias. */
public class RequestService {

    private Cliente client;
    private ClienteSolicitud request;

    /** Carga la solicitud mas reciente del cliente (o ninguna). */
    public void loadClient(Cliente client) throws AppException {
        this.client = client;
        // One-element holder, because the lambda cannot assign a local variable.
        ClienteSolicitud[] found = {null};
        // Newest first by id with at most one result, so the highest-id request wins; a client
        // with none leaves null.
        AppContext.persistence.execute(em -> found[0] = em.createQuery("SELECT s FROM ClienteSolicitud s WHERE s.cliente = ?1"
                + " ORDER BY s.id DESC", ClienteSolicitud.class).setParameter(1, client).setMaxResults(1)
                .getResultList().stream().findFirst().orElse(null));
        request = found[0];
    }

    public ClienteSolicitud getRequest() {
        return request;
    }

    public ClienteAval getFamilyAval() throws AppException {
        // Null until a client is loaded.
        return client == null ? null : ClienteAval.findByType(client, "family");
    }

    public ClienteAval getReferenceAval() throws AppException {
        return client == null ? null : ClienteAval.findByType(client, "reference");
    }

    public ClienteAval getReferenceTwoAval() throws AppException {
        return client == null ? null : ClienteAval.findByType(client, "reference two");
    }

    /** Alta o cambio de la solicitud del cliente con la fecha de hoy. */
    public void save(String civilStatus, String gender, String scholarity, Date birthDate, String curp, String period,
            CatPlanFinanciamiento plan, BigDecimal purchase, BigDecimal hitch, Integer residents, Integer workingResidents,
            Integer residencyYears, Integer dependants, String residencyForm, String company, String companyAddress,
            String companyPhone, String post, BigDecimal salary, String antiquity, String paymentType, BigDecimal otherIncome,
            Cliente client, Session session) throws AppException {
        // Compared by reference, so a different instance of the same client also reloads; this
        // makes `request` belong to the client being saved.
        if (client != this.client) {
            loadClient(client);
        }
        // Order matters: `values[i]` binds to placeholder `?(i+1)`, so civilStatus is ?1 and the
        // final `new Date()` is ?24; the plan is reduced to its id.
        Object[] values = {civilStatus, gender, scholarity, birthDate, curp, period, plan == null ? null : plan.getId(),
            purchase, hitch, residents, workingResidents, residencyYears, dependants, residencyForm, company, companyAddress,
            companyPhone, post, salary, antiquity, paymentType, otherIncome, client.getId(), new Date()};
        // Null means the client has no request yet, so the lambda inserts one first.
        Integer[] id = {request == null ? null : request.getId()};
        AppContext.persistence.execute(em -> {
            if (id[0] == null) {
                // Creates a row with column defaults and takes back its generated id, so a single
                // UPDATE can fill both new and existing rows.
                id[0] = ((Number) em.createNativeQuery("INSERT INTO cliente_solicitud DEFAULT VALUES RETURNING id")
                        .getSingleResult()).intValue();
            }
            jakarta.persistence.Query update = em.createNativeQuery("UPDATE cliente_solicitud SET estado_civil = ?1, sexo = ?2,"
                    + " escolaridad = ?3, fecha_nacimiento = CAST(?4 AS date), curp = ?5, periodo = ?6,"
                    + " cat_plan_financiamiento_id = CAST(?7 AS integer), compra = CAST(?8 AS numeric),"
                    + " enganche = CAST(?9 AS numeric), habitantes = CAST(?10 AS integer),"
                    + " habitantes_que_trabajan = CAST(?11 AS integer), anios_residencia = CAST(?12 AS integer),"
                    + " dependientes = CAST(?13 AS integer), forma_residencia = ?14, empresa = ?15, empresa_direccion = ?16,"
                    + " empresa_telefono = ?17, puesto = ?18, sueldo = CAST(?19 AS numeric), antiguedad = ?20, tipo_pago = ?21,"
                    + " otros_ingresos = CAST(?22 AS numeric), cliente_id = ?23, fecha = CAST(?24 AS date) WHERE id = ?25");
            // Binds ?1..?24 from the array; e.g. i = 13 binds residencyForm to ?14.
            for (int i = 0; i < values.length; i++) {
                update.setParameter(i + 1, values[i]);
            }
            // ?25 is the row id, kept out of the array because it is known only inside the lambda.
            update.setParameter(25, id[0]).executeUpdate();
        });
        // Reload so `request` reflects the saved row, including the id of a newly inserted one.
        loadClient(client);
    }
}
