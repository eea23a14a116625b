/*
 * Maps one client entry of a visit schedule: the owning RutaVisita, the Cliente, and an integer
 * priority that fixes the visit order. This side owns the ruta_visita_id foreign key, so setVisit
 * is what links a row to its schedule, and findByVisit reads the rows back sorted by priority.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Cliente de un calendario de visitas, en su orden de visita. */
@Entity
@Table(name = "ruta_visita_det")
public class RutaVisitaDet implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "ruta_visita_id")
    private RutaVisita rutaVisita;

    @ManyToOne
    @JoinColumn(name = "cliente_id")
    private Cliente cliente;

    /**
     * The priority is a nullable Integer, and lower values come first both in findByVisit and in
     * the schedule's detail list.
     */
    @Column(name = "prioridad")
    private Integer prioridad;

    public Integer getId() {
        return id;
    }

    public RutaVisita getVisit() {
        return rutaVisita;
    }

    public void setVisit(RutaVisita rutaVisita) {
        this.rutaVisita = rutaVisita;
    }

    public Cliente getClient() {
        return cliente;
    }

    public void setClient(Cliente cliente) {
        this.cliente = cliente;
    }

    public Integer getPriority() {
        return prioridad;
    }

    public void setPriority(Integer prioridad) {
        this.prioridad = prioridad;
    }

    /** Clientes del calendario, en su orden de visita. */
    public static List<RutaVisitaDet> findByVisit(RutaVisita visit) throws AppException {
        // The id breaks ties so entries with equal priority come back in a stable order; for
        // example, priorities 1, 1, 2 with ids 7, 4, 9 come back as ids 4, 7, 9.
        return EntityQueries.list(RutaVisitaDet.class, "SELECT d FROM RutaVisitaDet d WHERE d.rutaVisita = ?1"
                + " ORDER BY d.prioridad, d.id", visit);
    }

    @Override
    public boolean equals(Object other) {
        // Identity works the same way as in RutaVisita: it rests on the id, and an unsaved row
        // equals nothing.
        return other instanceof RutaVisitaDet && id != null && id.equals(((RutaVisitaDet) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // The entry has no name of its own, so it shows its id, or the text "null" while unsaved.
        return String.valueOf(id);
    }
}
