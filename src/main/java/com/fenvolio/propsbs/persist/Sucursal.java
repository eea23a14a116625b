package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.util.List;

import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EntityManager;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Sucursal de la empresa. */
@Entity
@Table(name = "sucursal")
@NamedQuery(name = "Sucursal.findAll", query = "SELECT s FROM Sucursal s ORDER BY s.id")
public class Sucursal implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    public Integer id;

    @Column(name = "nombre")
    private String nombre;

    @ManyToOne
    @JoinColumn(name = "empresa_id")
    private Empresa empresa;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public Empresa getCompany() {
        return empresa;
    }

    public void setCompany(Empresa empresa) {
        this.empresa = empresa;
    }

    public static List<Sucursal> findAll() {
        EntityManager em = AppContext.persistence.getFactory().createEntityManager();
        try {
            return em.createNamedQuery("Sucursal.findAll", Sucursal.class).getResultList();
        } finally {
            em.close();
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Sucursal && id != null && id.equals(((Sucursal) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }
}
