/*
 * Maps the share of one provider payment applied to one purchase, linking Compra and PagoProveedor
 * and holding the amount in importe.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

/** Parte de un pago a proveedor aplicada a una compra. */
@Entity
@Table(name = "compra_pago_proveedor")
public class CompraPagoProveedor implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    /**
     * Owning side of Compra.pagos, so setPurchase is what writes compra_id; adding to that list
     * alone stores no link.
     */
    @ManyToOne
    @JoinColumn(name = "compra_id")
    private Compra compra;

    @ManyToOne
    @JoinColumn(name = "pago_proveedor_id")
    private PagoProveedor pagoProveedor;

    /**
     * The part of the payment assigned to this purchase; nothing here checks it against the
     * purchase total or the payment.
     */
    @Column(name = "importe")
    private BigDecimal importe;

    public Integer getId() {
        return id;
    }

    public Compra getPurchase() {
        return compra;
    }

    /**
     * Same field as getPurchase.
     */
    public Compra getCompra() {
        return compra;
    }

    public void setPurchase(Compra compra) {
        this.compra = compra;
    }

    public PagoProveedor getPayment() {
        return pagoProveedor;
    }

    public void setPayment(PagoProveedor pagoProveedor) {
        this.pagoProveedor = pagoProveedor;
    }

    public BigDecimal getAmount() {
        return importe;
    }

    public void setAmount(BigDecimal importe) {
        this.importe = importe;
    }

    @Override
    public boolean equals(Object other) {
        // Compares ids only; an unsaved row equals no object, itself included.
        return other instanceof CompraPagoProveedor && id != null && id.equals(((CompraPagoProveedor) other).id);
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
