/*
 * Maps a route's visit schedule: a name, an active flag, a period string, one nullable flag per
 * weekday, the owning route and company, and the ordered list of client rows held in
 * RutaVisitaDet. The detail list is the inverse side of RutaVisitaDet.rutaVisita, so a detail is
 * tied to a schedule by setting its visit, not just by adding it to getDetails(). Persist and
 * remove cascade from the schedule to its details. Schedules are looked up by partial name through
 * the named query, or by company through findByCompany.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

/** Calendario de visitas de una ruta: dias de la semana y periodo. */
@Entity
@Table(name = "ruta_visita")
@NamedQueries({
    // The caller puts the wildcards into :nombre, and both sides are upper-cased so the match
    // ignores case; for example, '%norte%' finds 'Ruta Norte'.
    @NamedQuery(name = "RutaVisita.findByNombreLike", query = "SELECT v FROM RutaVisita v WHERE UPPER(v.nombre) LIKE UPPER(:nombre) ORDER BY v.nombre")
})
public class RutaVisita implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @Column(name = "activo")
    private boolean activo;

    @Column(name = "periodo")
    private String periodo;

    // The day flags are Boolean objects, so each one can be null as well as true or false, and
    // callers reading getMonday() and the rest must handle null.
    @Column(name = "lunes")
    private Boolean lunes;

    @Column(name = "martes")
    private Boolean martes;

    @Column(name = "miercoles")
    private Boolean miercoles;

    @Column(name = "jueves")
    private Boolean jueves;

    @Column(name = "viernes")
    private Boolean viernes;

    @Column(name = "sabado")
    private Boolean sabado;

    @Column(name = "domingo")
    private Boolean domingo;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    // @OrderBy sorts by prioridad only when the list is loaded; an item added in memory stays
    // where it was appended until the list is read again.
    @OneToMany(mappedBy = "rutaVisita", cascade = CascadeType.ALL)
    @OrderBy("prioridad")
    private List<RutaVisitaDet> detalles = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    // getRoute and getRuta read the same field, and setRoute is the only setter for it.
    public Ruta getRoute() {
        return ruta;
    }

    public Ruta getRuta() {
        return ruta;
    }

    public void setRoute(Ruta ruta) {
        this.ruta = ruta;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public String getPeriod() {
        return periodo;
    }

    public void setPeriod(String periodo) {
        this.periodo = periodo;
    }

    /** Los dias de visita, de lunes a domingo. */
    public void setDays(Boolean lunes, Boolean martes, Boolean miercoles, Boolean jueves, Boolean viernes,
            Boolean sabado, Boolean domingo) {
        // All seven flags are replaced in one call, so passing null for a day clears that day;
        // there is no setter for a single day.
        this.lunes = lunes;
        this.martes = martes;
        this.miercoles = miercoles;
        this.jueves = jueves;
        this.viernes = viernes;
        this.sabado = sabado;
        this.domingo = domingo;
    }

    public Boolean getMonday() {
        return lunes;
    }

    public Boolean getTuesday() {
        return martes;
    }

    public Boolean getWednesday() {
        return miercoles;
    }

    public Boolean getThursday() {
        return jueves;
    }

    public Boolean getFriday() {
        return viernes;
    }

    public Boolean getSaturday() {
        return sabado;
    }

    public Boolean getSunday() {
        return domingo;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public List<RutaVisitaDet> getDetails() {
        return detalles;
    }

    /** Calendarios de visita de la empresa. */
    public static List<RutaVisita> findByCompany(Empresa company) throws AppException {
        // The company is bound to ?1, and the results come back sorted by name.
        return EntityQueries.list(RutaVisita.class, "SELECT v FROM RutaVisita v WHERE v.empresa = ?1 ORDER BY v.nombre", company);
    }

    @Override
    public boolean equals(Object other) {
        // Identity rests on the generated id alone: rows with the same id are equal whatever their
        // other fields, and an unsaved instance (id null) equals nothing.
        return other instanceof RutaVisita && id != null && id.equals(((RutaVisita) other).id);
    }

    @Override
    public int hashCode() {
        // Every unsaved instance hashes to 0, and the hash changes once the id is assigned on
        // insert.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A display of this object shows the schedule's name, or null if none is set.
        return nombre;
    }
}
