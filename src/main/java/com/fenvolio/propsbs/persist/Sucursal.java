/*
 * Maps a company branch and its sales settings: billing RFC, default warehouse, mail addresses and
 * body, ticket header, billing option, tax rate, several behaviour flags, and a financing plan.
 * Only the name and the company have setters here. Several getters are aliases over one field:
 * four over nombre, two each over rfc, almacen and requiereVincular, and five over encabezado, so
 * callers asking for different things get the same value. findAll loads every branch in id order.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;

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

    /** RFC con el que factura la sucursal */
    @ManyToOne
    @JoinColumn(name = "rfcs_id")
    private Rfcs rfc;

    /** Almacen del que vende la sucursal */
    @ManyToOne
    @JoinColumn(name = "almacen_id")
    private Almacen almacen;

    @Column(name = "email")
    private String email;

    /** Correos (separados por coma) a los que se envian los cortes */
    @Column(name = "correos_reporte")
    private String correosReporte;

    /** Cuerpo de los correos que envia la sucursal */
    @Column(name = "cuerpo_correo")
    private String cuerpoCorreo;

    /** Encabezado de los tickets */
    @Column(name = "encabezado")
    private String encabezado;

    /** Como factura la sucursal las ventas ("by sale", "global"...) */
    @Column(name = "opcion_facturacion")
    private String opcionFacturacion;

    /** Tasa de impuesto (IVA) de la sucursal, en porcentaje */
    @Column(name = "tasa_impuesto")
    private BigDecimal tasaImpuesto;

    @Column(name = "vende_sin_existencia")
    private boolean vendeSinExistencia;

    @Column(name = "ignora_existencia")
    private boolean ignoraExistencia;

    @Column(name = "por_pedido")
    private boolean porPedido;

    @Column(name = "precio_calculado")
    private boolean precioCalculado;

    @Column(name = "imprime_ticket")
    private boolean imprimeTicket;

    /** Los cortes parciales deben ligarse a otro usuario */
    @Column(name = "requiere_vincular")
    private boolean requiereVincular;

    @Column(name = "muestra_otras_sucursales")
    private boolean muestraOtrasSucursales;

    @Column(name = "nombres_locales")
    private boolean nombresLocales;

    @Column(name = "usa_lotes")
    private boolean usaLotes;

    /** Plan de financiamiento que proponen los apartados de la sucursal */
    @ManyToOne
    @JoinColumn(name = "cat_plan_financiamiento_id")
    private CatPlanFinanciamiento planFinanciamiento;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    /**
     * getLabel, getDisplayName and getNombreSucursal return the same name as getName, so renaming
     * the field affects all four.
     */
    public String getLabel() {
        return nombre;
    }

    public String getDisplayName() {
        return nombre;
    }

    public String getNombreSucursal() {
        return nombre;
    }

    public Rfcs getRfc() {
        return rfc;
    }

    /**
     * This returns the same RFC as getRfc, under a second name.
     */
    public Rfcs getDefaultRfc() {
        return rfc;
    }

    public Almacen getDefaultWarehouse() {
        return almacen;
    }

    /**
     * This returns the same warehouse as getDefaultWarehouse.
     */
    public Almacen getWarehouse() {
        return almacen;
    }

    public String getEmail() {
        return email;
    }

    /**
     * The addresses come back as one comma-separated string exactly as stored; this class does not
     * split it.
     */
    public String getReportEmails() {
        return correosReporte;
    }

    public String getMailBody() {
        return cuerpoCorreo;
    }

    public String getHeader() {
        return encabezado;
    }

    /*
     * El texto con que los tickets de la sucursal se encabezan es su formato de impresion: las
     * pantallas lo pasan a MainFrame.cashDrawer.printSale/createPrintJob bajo estos nombres.
     */
    public String getTemplate() {
        return encabezado;
    }

    public String getPrintSettings() {
        return encabezado;
    }

    public String getConfig() {
        return encabezado;
    }

    public String getPrinter() {
        return encabezado;
    }

    public String getBillingOption() {
        return opcionFacturacion;
    }

    /**
     * The rate is a percentage, so a value of 16 stands for 16%, which is a factor of 0.16.
     */
    public BigDecimal getTaxRate() {
        return tasaImpuesto;
    }

    public boolean sellsWithoutStock() {
        return vendeSinExistencia;
    }

    public boolean ignoresStock() {
        return ignoraExistencia;
    }

    public boolean isByOrder() {
        return porPedido;
    }

    public boolean isPriceCalculated() {
        return precioCalculado;
    }

    public boolean isPrintTicket() {
        return imprimeTicket;
    }

    public boolean isUserBindRequired() {
        return requiereVincular;
    }

    /**
     * This returns the same flag as isUserBindRequired.
     */
    public boolean requiresBinding() {
        return requiereVincular;
    }

    public boolean showsOtherBranches() {
        return muestraOtrasSucursales;
    }

    public boolean usesLocalNames() {
        return nombresLocales;
    }

    public boolean usesLots() {
        return usaLotes;
    }

    public CatPlanFinanciamiento getFinancingPlan() {
        return planFinanciamiento;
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

    public static List<Sucursal> findAll() throws AppException {
        // EntityQueries.factory(null) supplies the factory, and the EntityManager is closed in
        // finally whether the query succeeds or throws.
        EntityManager em = EntityQueries.factory(null).createEntityManager();
        try {
            return em.createNamedQuery("Sucursal.findAll", Sucursal.class).getResultList();
        } catch (RuntimeException ex) {
            // Runtime persistence errors are passed to EntityQueries.error, and whatever it
            // returns is thrown in their place.
            throw EntityQueries.error(ex);
        } finally {
            em.close();
        }
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by id only, and an unsaved branch equals nothing.
        return other instanceof Sucursal && id != null && id.equals(((Sucursal) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        // A display of a branch shows its name.
        return nombre;
    }
}
