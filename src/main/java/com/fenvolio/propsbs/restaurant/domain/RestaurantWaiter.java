/*
 * JPA entity mapped to table mesero. Its named query matches names case-insensitively against a
 * LIKE pattern whose wildcards the caller supplies, and sorts by name. Identity is the
 * database-generated id, so equals and hashCode only distinguish persisted rows.
 */
package com.fenvolio.propsbs.restaurant.domain;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Mesero del restaurante; se identifica con un PIN de 4 digitos guardado como MD5. */
@Entity
@Table(name = "mesero")
@NamedQuery(name = "RestaurantWaiter.findByNameLike",
        query = "SELECT w FROM RestaurantWaiter w WHERE UPPER(w.name) LIKE UPPER(:name) ORDER BY w.name")
public class RestaurantWaiter implements Serializable {

    /**
     * With IDENTITY generation, id stays null until the row is inserted.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String name;

    @Column(name = "activo")
    private boolean active;

    @Column(name = "imprime_cuenta")
    private boolean printBill;

    /**
     * The pin is stored exactly as passed to setPin; no hashing happens in this class, and there
     * is no getter.
     */
    @Column(name = "pin")
    private String pin;

    @Column(name = "empresa_id")
    private Integer companyId;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** El mesero puede imprimir cuentas. */
    public boolean getPrintBill() {
        return printBill;
    }

    public void setPrintBill(boolean printBill) {
        this.printBill = printBill;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    @Override
    public boolean equals(Object other) {
        // An instance with a null id is unequal to everything, itself included.
        return other instanceof RestaurantWaiter && id != null && id.equals(((RestaurantWaiter) other).id);
    }

    @Override
    public int hashCode() {
        // All unsaved instances share hash 0.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // Returns null when the name is unset.
        return name;
    }
}
