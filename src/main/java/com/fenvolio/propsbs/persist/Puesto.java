/*
 * Maps the puesto table: a job position with a name, a pay type, salary and bonus amounts, and
 * whether rest days are paid. It also holds daily hours and days, overtime rates, a tolerance,
 * meal hours, a first entry and exit time, and a second pair flagged by segundaEntrada. Its
 * weekday bonuses live in PuestoBonoDia rows, linked back through their puesto field and loaded
 * into bonosDia in day order. findAll returns every position, active or not, sorted by name, and
 * the named query searches names regardless of case. Equality and hashing use the generated id
 * only.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQueries;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OrderBy;
import jakarta.persistence.Table;

/** Puesto de trabajo: salario, bonos y horario. */
@Entity
@Table(name = "puesto")
@NamedQueries({
    // The caller supplies any % wildcards in :nombre. UPPER on both sides makes the match
    // case-insensitive.
    @NamedQuery(name = "Puesto.findByNombreLike", query = "SELECT p FROM Puesto p WHERE UPPER(p.nombre) LIKE UPPER(:nombre) ORDER BY p.nombre")
})
public class Puesto implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    // Free text with no check in this class. getSalaryType and getPayType both read this same
    // column.
    @Column(name = "tipo_salario")
    private String tipoSalario;

    @Column(name = "activo")
    private boolean activo;

    // No setter exists for this field, so code can read it but not change it through this class.
    @Column(name = "lugar")
    private String lugar;

    // The money amounts are BigDecimal objects rather than primitives, so they can be null and
    // must be checked before arithmetic.
    @Column(name = "salario")
    private BigDecimal salario;

    @Column(name = "bono_puntualidad")
    private BigDecimal bonoPuntualidad;

    @Column(name = "bono_productividad")
    private BigDecimal bonoProductividad;

    @Column(name = "paga_descanso")
    private boolean pagaDescanso;

    // Boxed Integer, unlike the boolean flags, so an empty value reads as null rather than 0.
    @Column(name = "horas_laborales")
    private Integer horasLaborales;

    @Column(name = "dias_laborales")
    private Integer diasLaborales;

    @Column(name = "salario_hora_extra")
    private BigDecimal salarioHoraExtra;

    @Column(name = "salario_dia_extra")
    private BigDecimal salarioDiaExtra;

    @Column(name = "prima_dominical")
    private boolean primaDominical;

    @Column(name = "tolerancia")
    private Integer tolerancia;

    @Column(name = "horas_comida")
    private BigDecimal horasComida;

    // When true, segundaHoraEntrada and segundaHoraSalida describe a second entry and exit pair.
    // Nothing here ties the flag to those times being set.
    @Column(name = "segunda_entrada")
    private boolean segundaEntrada;

    // Times of day without a date. Nothing in this class checks that exit comes after entry.
    @Column(name = "hora_entrada")
    private LocalTime horaEntrada;

    @Column(name = "hora_salida")
    private LocalTime horaSalida;

    @Column(name = "segunda_hora_entrada")
    private LocalTime segundaHoraEntrada;

    @Column(name = "segunda_hora_salida")
    private LocalTime segundaHoraSalida;

    // PuestoBonoDia.puesto owns this link, so a bonus added to this list is stored with the right
    // puesto_id only if setPost is also called on it. Cascade ALL carries persist, merge and
    // remove from the position to its bonus rows. @OrderBy sorts the rows by dia when they are
    // loaded.
    @OneToMany(mappedBy = "puesto", cascade = CascadeType.ALL)
    @OrderBy("dia")
    private List<PuestoBonoDia> bonosDia = new ArrayList<>();

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public String getSalaryType() {
        return tipoSalario;
    }

    public void setSalaryType(String tipoSalario) {
        this.tipoSalario = tipoSalario;
    }

    // Returns the same value as getSalaryType; both names read tipoSalario.
    public String getPayType() {
        return tipoSalario;
    }

    public boolean isActive() {
        return activo;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public String getPlace() {
        return lugar;
    }

    public BigDecimal getSalary() {
        return salario;
    }

    public void setSalary(BigDecimal salario) {
        this.salario = salario;
    }

    public BigDecimal getPunctualityBonus() {
        return bonoPuntualidad;
    }

    public void setPunctualityBonus(BigDecimal bonoPuntualidad) {
        this.bonoPuntualidad = bonoPuntualidad;
    }

    public BigDecimal getProductivityBonus() {
        return bonoProductividad;
    }

    public void setProductivityBonus(BigDecimal bonoProductividad) {
        this.bonoProductividad = bonoProductividad;
    }

    public boolean getPayRest() {
        return pagaDescanso;
    }

    public void setPayRest(boolean pagaDescanso) {
        this.pagaDescanso = pagaDescanso;
    }

    public Integer getLaborHours() {
        return horasLaborales;
    }

    public void setLaborHours(Integer horasLaborales) {
        this.horasLaborales = horasLaborales;
    }

    public Integer getLaborDays() {
        return diasLaborales;
    }

    public void setLaborDays(Integer diasLaborales) {
        this.diasLaborales = diasLaborales;
    }

    public BigDecimal getSalaryExtraHour() {
        return salarioHoraExtra;
    }

    public void setSalaryExtraHour(BigDecimal salarioHoraExtra) {
        this.salarioHoraExtra = salarioHoraExtra;
    }

    public BigDecimal getSalaryExtraDay() {
        return salarioDiaExtra;
    }

    public void setSalaryExtraDay(BigDecimal salarioDiaExtra) {
        this.salarioDiaExtra = salarioDiaExtra;
    }

    public boolean getSundayBonus() {
        return primaDominical;
    }

    public void setSundayBonus(boolean primaDominical) {
        this.primaDominical = primaDominical;
    }

    public Integer getTolerance() {
        return tolerancia;
    }

    public void setTolerance(Integer tolerancia) {
        this.tolerancia = tolerancia;
    }

    public BigDecimal getMealHours() {
        return horasComida;
    }

    public void setMealHours(BigDecimal horasComida) {
        this.horasComida = horasComida;
    }

    public boolean getSecondEntry() {
        return segundaEntrada;
    }

    public void setSecondEntry(boolean segundaEntrada) {
        this.segundaEntrada = segundaEntrada;
    }

    public LocalTime getInHour() {
        return horaEntrada;
    }

    public void setInHour(LocalTime horaEntrada) {
        this.horaEntrada = horaEntrada;
    }

    public LocalTime getOutHour() {
        return horaSalida;
    }

    public void setOutHour(LocalTime horaSalida) {
        this.horaSalida = horaSalida;
    }

    public LocalTime getSecondInHour() {
        return segundaHoraEntrada;
    }

    public void setSecondInHour(LocalTime segundaHoraEntrada) {
        this.segundaHoraEntrada = segundaHoraEntrada;
    }

    public LocalTime getSecondOutHour() {
        return segundaHoraSalida;
    }

    public void setSecondOutHour(LocalTime segundaHoraSalida) {
        this.segundaHoraSalida = segundaHoraSalida;
    }

    // Returns the live list, not a copy, so adding or removing elements changes this entity's
    // collection directly.
    public List<PuestoBonoDia> getDayBonuses() {
        return bonosDia;
    }

    // Has no filter on activo, unlike the getList methods of Publicidad and Ruta, so inactive
    // positions are included.
    public static List<Puesto> findAll() throws AppException {
        return EntityQueries.list(Puesto.class, "SELECT p FROM Puesto p ORDER BY p.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both ids are non-null and the same, so an unsaved position matches
        // nothing.
        return other instanceof Puesto && id != null && id.equals(((Puesto) other).id);
    }

    @Override
    public int hashCode() {
        // Returns 0 until the id is generated and the id's hash afterwards, consistent with
        // equals.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns the name, which is null for a position whose name has not been set.
        return nombre;
    }
}
