/*
 * Maps puesto_bono_dia: one bonus for one weekday of a Puesto, with the amount kept as text.
 * toDayBonuses turns a list of these rows into DayBonus values with numeric amounts. Equality and
 * hashing use the generated id.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.service.DayBonus;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Bono de un puesto para un dia de la semana (1 lunes .. 7 domingo). */
@Entity
@Table(name = "puesto_bono_dia")
public class PuestoBonoDia implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Puesto.bonosDia: setting this field is what writes puesto_id.
     */
    @ManyToOne
    @JoinColumn(name = "puesto_id")
    private Puesto puesto;

    @Column(name = "dia")
    private Short dia;

    /**
     * Stored as a String, so it may hold text that is not a number. toDayBonuses is where that is
     * checked.
     */
    @Column(name = "bono")
    private String bono;

    public Integer getId() {
        return id;
    }

    /** Los bonos de un puesto como dia y monto; falla si un bono guardado no es un numero. */
    public static List<DayBonus> toDayBonuses(List<PuestoBonoDia> bonuses) throws AppException {
        // A null input list gives an empty list instead of an exception.
        List<DayBonus> result = new ArrayList<>();
        if (bonuses == null) {
            return result;
        }
        for (PuestoBonoDia b : bonuses) {
            BigDecimal amount;
            try {
                // Null or blank text counts as zero, and surrounding spaces are trimmed: " 150.50
                // " gives 150.50, "" gives 0, and "abc" throws NumberFormatException.
                amount = b.bono == null || b.bono.trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(b.bono.trim());
            } catch (NumberFormatException ex) {
                // The first unparsable bonus stops the whole conversion, so the caller gets no
                // partial list. The parse error is kept as the cause.
                throw new AppException("invalid bonus", ex);
            }
            // Order follows the input list, and dia is passed as it is, including null.
            result.add(new DayBonus(b.dia, amount));
        }
        return result;
    }

    public Puesto getPost() {
        return puesto;
    }

    public void setPost(Puesto puesto) {
        this.puesto = puesto;
    }

    public Short getDay() {
        return dia;
    }

    public void setDay(Short dia) {
        this.dia = dia;
    }

    public String getBonus() {
        return bono;
    }

    public void setBonus(String bono) {
        this.bono = bono;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PuestoBonoDia && id != null && id.equals(((PuestoBonoDia) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
