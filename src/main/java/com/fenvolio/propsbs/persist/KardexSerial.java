package com.fenvolio.propsbs.persist;

import java.io.Serializable;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Numero de serie que acompana un movimiento de kardex. */
@Entity
@Table(name = "kardex_serial")
public class KardexSerial implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @ManyToOne
    @JoinColumn(name = "kardex_id")
    private Kardex kardex;

    @Column(name = "documento")
    private String documento;

    @Column(name = "documento_id")
    private Integer documentoId;

    public Integer getId() {
        return id;
    }


    @Override
    public boolean equals(Object other) {
        return other instanceof KardexSerial && id != null && id.equals(((KardexSerial) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return "#" + id;
    }
}
