/*
 * Maps a customer with address, fiscal, credit, route, identification and visit data, and acts as
 * a SaleContext whose email flag comes from enviarCorreo. Derived values are built on demand: the
 * long name falls back to the short one, the address joins the non-blank parts, and available
 * credit is limit minus balance. Static finders run JPQL through EntityQueries. getMovements and
 * findCreditDocuments run native SQL unions over sales, payments and notes, take an extra SQL
 * filter, and map each row array to ClientMovement or CreditDocument.
 */
package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.account.ClientMovement;
import com.fenvolio.propsbs.model.CreditDocument;
import com.fenvolio.propsbs.sale.SaleContext;
import com.fenvolio.propsbs.validation.ValidationException;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.NamedQuery;
import jakarta.persistence.Table;

/** Cliente de la empresa, con sus datos fiscales y de credito. */
@Entity
@Table(name = "cliente")
@NamedQuery(name = "Cliente.findByNombreLike", query = "SELECT c FROM Cliente c WHERE UPPER(c.nombre) LIKE UPPER(:nombre)")
public class Cliente implements Serializable, SaleContext {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "numero")
    private String numero;

    /**
     * The named query findByNombreLike searches this field case-insensitively, with any wildcards
     * supplied by the caller in :nombre. It is also the field that findByName matches and that
     * toString returns.
     */
    @Column(name = "nombre")
    private String nombre;

    @Column(name = "nombre_completo")
    private String nombreCompleto;

    @Column(name = "calle")
    private String calle;

    @Column(name = "numero_exterior")
    private String numeroExterior;

    @Column(name = "numero_interior")
    private String numeroInterior;

    @Column(name = "referencia")
    private String referencia;

    @Column(name = "colonia")
    private String colonia;

    @Column(name = "localidad")
    private String localidad;

    @Column(name = "codigo_postal")
    private String codigoPostal;

    @Column(name = "municipio")
    private String municipio;

    /**
     * Mapped to column poblado and exposed as getPopulation; it has no setter here.
     */
    @Column(name = "poblado")
    private String poblacion;

    @Column(name = "estado")
    private String estado;

    @ManyToOne
    @JoinColumn(name = "cat_pais_id")
    private CatPais pais;

    @Column(name = "email")
    private String email;

    @Column(name = "telefono")
    private String telefono;

    @Column(name = "rfc")
    private String rfc;

    @Column(name = "razon_social")
    private String razonSocial;

    @Column(name = "codigo_postal_fiscal")
    private String codigoPostalFiscal;

    /**
     * Tax regime and, below it, CFDI use are references to SAT catalog rows through their id
     * columns, and JPA allows either to be null by default.
     */
    @ManyToOne
    @JoinColumn(name = "cat_reg_impuesto_id")
    private CatRegImpuesto regimen;

    @ManyToOne
    @JoinColumn(name = "cat_uso_cfdi_id")
    private CatUsoCfdi usoCfdi;

    @Column(name = "persona_moral")
    private boolean personaMoral;

    @Column(name = "enviar_correo")
    private boolean enviarCorreo;

    @Column(name = "nota")
    private String nota;

    @ManyToOne
    @JoinColumn(name = "tipo_credito_id")
    private TipoCredito tipoCredito;

    /**
     * Exposed through both getStatus and getClientType, which return the same row.
     */
    @ManyToOne
    @JoinColumn(name = "cliente_estatus_id")
    private ClienteEstatus estatus;

    /**
     * Route is exposed twice, as getRoute and getRuta, and it drives findByName, findWithRuta and
     * findWithoutRuta.
     */
    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @ManyToOne
    @JoinColumn(name = "publicidad_id")
    private Publicidad publicidad;

    /**
     * Null means the customer has no credit limit at all, which getAvailableCredit reports as
     * null.
     */
    @Column(name = "limite_credito")
    private BigDecimal limiteCredito;

    /**
     * getAvailableCredit subtracts this balance from the limit, and a null balance counts there as
     * zero.
     */
    @Column(name = "saldo")
    private BigDecimal saldo;

    @Column(name = "plazo_credito")
    private Integer plazoCredito;

    @Column(name = "enganche")
    private BigDecimal enganche;

    @Column(name = "tipo_identificacion")
    private String tipoIdentificacion;

    @Column(name = "numero_identificacion")
    private String numeroIdentificacion;

    /**
     * LAZY on a basic column is only a hint to the JPA provider, so these byte arrays may still
     * load with the entity.
     */
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "huella")
    private byte[] huella;

    @Basic(fetch = FetchType.LAZY)
    @Column(name = "foto")
    private byte[] foto;

    @Column(name = "activo")
    private boolean activo;

    /**
     * Set through setBranch; there is no getter for the branch here.
     */
    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

    /** Dias de visita: una letra por dia (L M I J V S D). */
    @Column(name = "dias_visita")
    private String diasVisita;

    public Integer getId() {
        return id;
    }

    public String getNumber() {
        return numero;
    }

    public String getCode() {
        return numero;
    }

    public String getName() {
        return nombre;
    }

    public String getDisplayName() {
        return nombre;
    }

    public String getStreet() {
        return calle;
    }

    public String getExteriorNumber() {
        return numeroExterior;
    }

    public String getInteriorNumber() {
        return numeroInterior;
    }

    public String getReference() {
        return referencia;
    }

    public String getColony() {
        return colonia;
    }

    public String getLocality() {
        return localidad;
    }

    public String getPostalCode() {
        return codigoPostal;
    }

    public String getTown() {
        return municipio;
    }

    public String getPopulation() {
        return poblacion;
    }

    public String getState() {
        return estado;
    }

    public CatPais getCountry() {
        return pais;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return telefono;
    }

    public String getRfc() {
        return rfc;
    }

    public String getFiscalName() {
        return razonSocial;
    }

    public String getFiscalPostalCode() {
        return codigoPostalFiscal;
    }

    public CatRegImpuesto getTaxRegime() {
        return regimen;
    }

    public CatUsoCfdi getCfdiUse() {
        return usoCfdi;
    }

    public CatUsoCfdi getUsoCfdi() {
        return usoCfdi;
    }

    public boolean isMoralPerson() {
        return personaMoral;
    }

    public boolean isSendMail() {
        return enviarCorreo;
    }

    /**
     * Implements the SaleContext email check with the same flag that isSendMail returns.
     */
    @Override
    public boolean isEmailEnabled() {
        return enviarCorreo;
    }

    public String getNote() {
        return nota;
    }

    public TipoCredito getCreditType() {
        return tipoCredito;
    }

    public ClienteEstatus getStatus() {
        return estatus;
    }

    public ClienteEstatus getClientType() {
        return estatus;
    }

    public Ruta getRoute() {
        return ruta;
    }

    public Ruta getRuta() {
        return ruta;
    }

    public ListaDePrecio getPriceList() {
        return listaDePrecio;
    }

    public ListaDePrecio getListaDePrecio() {
        return listaDePrecio;
    }

    public Publicidad getAdvertising() {
        return publicidad;
    }

    public BigDecimal getCreditAmount() {
        return limiteCredito;
    }

    public Integer getCreditTerms() {
        return plazoCredito;
    }

    public BigDecimal getHitch() {
        return enganche;
    }

    public String getIdentificationType() {
        return tipoIdentificacion;
    }

    public String getIdentificationNumber() {
        return numeroIdentificacion;
    }

    public byte[] getFootprint() {
        return huella;
    }

    public byte[] getPhoto() {
        return foto;
    }

    public boolean isActive() {
        return activo;
    }

    public BigDecimal getBalance() {
        return saldo;
    }

    public String getVisitDays() {
        return diasVisita;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Fills nombreCompleto, which getLargeName reads back with a fallback, so a blank value here
     * makes it show the short name instead.
     */
    public void setLargeName(String nombreCompleto) {
        this.nombreCompleto = nombreCompleto;
    }

    public void setStreet(String calle) {
        this.calle = calle;
    }

    public void setExteriorNumber(String numeroExterior) {
        this.numeroExterior = numeroExterior;
    }

    public void setInteriorNumber(String numeroInterior) {
        this.numeroInterior = numeroInterior;
    }

    public void setReference(String referencia) {
        this.referencia = referencia;
    }

    public void setColony(String colonia) {
        this.colonia = colonia;
    }

    public void setLocality(String localidad) {
        this.localidad = localidad;
    }

    public void setPostalCode(String codigoPostal) {
        this.codigoPostal = codigoPostal;
    }

    public void setTown(String municipio) {
        this.municipio = municipio;
    }

    public void setState(String estado) {
        this.estado = estado;
    }

    public void setCountry(CatPais pais) {
        this.pais = pais;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String telefono) {
        this.telefono = telefono;
    }

    public void setRfc(String rfc) {
        this.rfc = rfc;
    }

    public void setFiscalName(String razonSocial) {
        this.razonSocial = razonSocial;
    }

    public void setFiscalPostalCode(String codigoPostalFiscal) {
        this.codigoPostalFiscal = codigoPostalFiscal;
    }

    public void setTaxRegime(CatRegImpuesto regimen) {
        this.regimen = regimen;
    }

    public void setCfdiUse(CatUsoCfdi usoCfdi) {
        this.usoCfdi = usoCfdi;
    }

    public void setMoralPerson(boolean personaMoral) {
        this.personaMoral = personaMoral;
    }

    public void setSendMail(boolean enviarCorreo) {
        this.enviarCorreo = enviarCorreo;
    }

    public void setNote(String nota) {
        this.nota = nota;
    }

    public void setCreditType(TipoCredito tipoCredito) {
        this.tipoCredito = tipoCredito;
    }

    public void setStatus(ClienteEstatus estatus) {
        this.estatus = estatus;
    }

    public void setRoute(Ruta ruta) {
        this.ruta = ruta;
    }

    public void setPriceList(ListaDePrecio listaDePrecio) {
        this.listaDePrecio = listaDePrecio;
    }

    public void setAdvertising(Publicidad publicidad) {
        this.publicidad = publicidad;
    }

    public void setCreditAmount(BigDecimal limiteCredito) {
        this.limiteCredito = limiteCredito;
    }

    /**
     * Overwrites the stored balance directly; nothing here recomputes it from the movements that
     * getMovements lists.
     */
    public void setBalance(BigDecimal saldo) {
        this.saldo = saldo;
    }

    public void setHitch(BigDecimal enganche) {
        this.enganche = enganche;
    }

    public void setIdentificationType(String tipoIdentificacion) {
        this.tipoIdentificacion = tipoIdentificacion;
    }

    public void setIdentificationNumber(String numeroIdentificacion) {
        this.numeroIdentificacion = numeroIdentificacion;
    }

    public void setFootprint(byte[] huella) {
        this.huella = huella;
    }

    public void setPhoto(byte[] foto) {
        this.foto = foto;
    }

    public void setActive(boolean activo) {
        this.activo = activo;
    }

    public void setBranch(Sucursal sucursal) {
        this.sucursal = sucursal;
    }

    /**
     * Stored as given; nothing here checks the letters against the L M I J V S D scheme.
     */
    public void setVisitDays(String diasVisita) {
        this.diasVisita = diasVisita;
    }

    /** Nombre completo (razon social o nombre con apellidos); el nombre corto si no se capturo. */
    public String getLargeName() {
        // isBlank treats a value of only spaces as missing, so nombreCompleto "  " with nombre Ana
        // returns Ana.
        return nombreCompleto == null || nombreCompleto.isBlank() ? nombre : nombreCompleto;
    }

    /** Domicilio en una linea: calle, numeros, colonia y codigo postal. */
    public String getAddress() {
        // Each part is added by append, which skips null or blank values and puts a separator only
        // after text has already been written.
        StringBuilder sb = new StringBuilder();
        append(sb, calle, "");
        append(sb, numeroExterior, " ");
        // The prefix is added only when an interior number exists, because append would otherwise
        // receive the non-blank "int. " and print it alone.
        append(sb, numeroInterior == null || numeroInterior.isBlank() ? null : "int. " + numeroInterior, " ");
        append(sb, colonia, ", ");
        // Worked example: calle Juarez, exterior 12, interior 3, colonia Centro and codigo postal
        // 100 give "Juarez 12 int. 3, Centro, C.P. 100". With no calle the text starts "12 int.
        // 3", with no leading space.
        append(sb, codigoPostal == null || codigoPostal.isBlank() ? null : "C.P. " + codigoPostal, ", ");
        return sb.toString();
    }

    /**
     * Trims the value before appending but writes the separator as given, so each separator
     * carries its own spaces.
     */
    private static void append(StringBuilder sb, String value, String separator) {
        if (value != null && !value.isBlank()) {
            if (sb.length() > 0) {
                sb.append(separator);
            }
            sb.append(value.trim());
        }
    }

    /** Credito que le queda al cliente (limite menos saldo), o null si no tiene credito. */
    public BigDecimal getAvailableCredit() {
        if (limiteCredito == null) {
            return null;
        }
        // A null saldo counts as zero. A limit of 5000 with saldo 1200 gives 3800, with saldo null
        // it gives 5000, and a saldo above the limit gives a negative result.
        return limiteCredito.subtract(saldo == null ? BigDecimal.ZERO : saldo);
    }

    private boolean hasValidEmail() {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Falla si el cliente no tiene un correo valido. */
    public void checkEmail() throws AppException {
        // AppException is checked, so callers must declare or catch it; validateEmail runs the
        // same test without that requirement.
        if (!hasValidEmail()) {
            throw new AppException("client without valid email");
        }
    }

    /** Como checkEmail, con una ValidationException: las pantallas que envian correos saltan al cliente. */
    public void validateEmail() {
        // ValidationException leaves a method that has no throws clause, so it is unchecked.
        if (!hasValidEmail()) {
            throw new ValidationException("client without valid email");
        }
    }

    public static Cliente findById(Integer id) throws AppException {
        return EntityQueries.find(Cliente.class, id);
    }

    /** Clientes activos de la ruta cuyo nombre contiene el texto. */
    public static List<Cliente> findByName(String name, Ruta route) throws AppException {
        // The name is wrapped in % for a contains match and null becomes an empty search, so
        // findByName(null, route) returns every active client of the route whose nombre is not
        // null. A % or _ inside the name acts as a wildcard.
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta = ?1 AND c.activo = TRUE"
                + " AND UPPER(c.nombre) LIKE UPPER(?2) ORDER BY c.nombre", route, "%" + (name == null ? "" : name) + "%");
    }

    /** Clientes activos, por nombre. */
    public static List<Cliente> findActive() throws AppException {
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.activo = TRUE ORDER BY c.nombre");
    }

    /** Clientes activos con ruta, agrupados por ruta. */
    public static List<Cliente> findWithRuta() throws AppException {
        // Sorting by route id first keeps each route's clients together, then by name within the
        // route.
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta IS NOT NULL AND c.activo = TRUE"
                + " ORDER BY c.ruta.id, c.nombre");
    }

    public static List<Cliente> findWithoutRuta() throws AppException {
        // Counterpart of findWithRuta: active clients with no route, sorted by name only.
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta IS NULL AND c.activo = TRUE"
                + " ORDER BY c.nombre");
    }

    @Override
    public boolean equals(Object other) {
        // Equal only when both carry the same non-null id, so two unsaved clients with equal data
        // stay unequal.
        return other instanceof Cliente && id != null && id.equals(((Cliente) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public String toString() {
        return nombre;
    }

    /**
     * Movimientos de estado de cuenta que cumplen el filtro (columnas fecha, sucursal_id,
     * cliente_id, serie_venta), por fecha: ventas a credito y notas de cargo como cargos; pagos
     * aplicados a ventas y notas de credito como abonos. Sin lo cancelado.
     */
    public static List<ClientMovement> getMovements(String filter) throws AppException {
        // All four union branches must return the same 15 columns in the same order, named after
        // the first branch. orden ranks rows that share a date: sale 0, payment 1, debit note 2,
        // credit note 3, then id. A payment gives one row per venta_pago link, carrying that
        // link's monto and the sale it applies to. usuario is LEFT joined, so a missing user
        // leaves login null. The filter applies to table X, so it may use sucursal_id, cliente_id
        // or serie_venta; notes have a null serie_venta, so filtering on it keeps only sales and
        // payments.
        String sql = "SELECT X.id, X.serie, X.fecha, X.login, X.tipo, X.operacion, X.aplica_id, X.aplica_serie, X.forma_pago, X.cargo, X.abono"
                + " FROM (SELECT M.*, U.usuario AS login FROM ("
                + " SELECT v.id, v.serie, v.fecha, v.crea_uid AS usuario_id, 'charge' AS tipo, 'sale' AS operacion, NULL AS aplica_id,"
                + "  NULL AS aplica_serie, NULL AS forma_pago, v.total AS cargo, NULL AS abono,"
                + "  v.sucursal_id, v.cliente_id, v.serie AS serie_venta, 0 AS orden"
                + "  FROM venta v WHERE v.condicion = 'credit' AND COALESCE(v.estatus, '') <> 'canceled'"
                + " UNION ALL"
                + " SELECT p.id, NULL, p.fecha, p.usuario_id, 'credit', 'payment', v.id, v.serie, p.concepto, NULL, vp.monto,"
                + "  p.sucursal_id, p.cliente_id, v.serie, 1"
                + "  FROM pago p JOIN venta_pago vp ON vp.pago_id = p.id JOIN venta v ON v.id = vp.venta_id"
                + "  WHERE p.fecha_cancelacion IS NULL"
                + " UNION ALL"
                + " SELECT n.id, NULL, n.fecha, n.usuario_id, 'charge', 'debit note', NULL, NULL, NULL, n.importe, NULL,"
                + "  n.sucursal_id, n.cliente_id, NULL, 2"
                + "  FROM cliente_nota_cargo n WHERE COALESCE(n.estatus, '') <> 'canceled'"
                + " UNION ALL"
                + " SELECT n.id, NULL, n.fecha, n.usuario_id, 'credit', 'credit note', NULL, NULL, NULL, NULL, n.importe,"
                + "  n.sucursal_id, n.cliente_id, NULL, 3"
                + "  FROM cliente_nota_credito n WHERE COALESCE(n.estatus, '') <> 'canceled'"
                + ") M LEFT JOIN usuario U ON U.id = M.usuario_id) X "
                + EntityQueries.where(filter)
                + " ORDER BY X.fecha, X.orden, X.id";
        List<ClientMovement> result = new ArrayList<>();
        // Row arrays follow the outer SELECT order, from index 0 (id) to index 10 (abono). Numeric
        // columns go through Number, so any integer type the driver returns works.
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            String operation = (String) r[5];
            // The operation text goes into two constructor positions. Cargo and abono are
            // converted only when present, because each row fills just one of them.
            result.add(new ClientMovement(r[0] == null ? null : ((Number) r[0]).intValue(), (String) r[1], (Date) r[2],
                    (String) r[3], (String) r[4], operation, operation,
                    r[6] == null ? null : ((Number) r[6]).intValue(), (String) r[7], (String) r[8],
                    r[9] == null ? null : EntityQueries.toDecimal(r[9]), r[10] == null ? null : EntityQueries.toDecimal(r[10])));
        }
        return result;
    }


    /**
     * Documentos por cobrar que cumplen el filtro (columnas fecha, sucursal_id, cliente_id,
     * serie_venta, rfcs_emisor_id, tipo): ventas a credito sin liquidar y notas de cargo sin
     * aplicar por completo, por fecha.
     */
    public static List<CreditDocument> findCreditDocuments(String filter) throws AppException {
        // Both branches must keep the same 15 columns in the same order, named after the sale
        // branch. The sale branch uses nombre_cliente unless it is null or empty, and otherwise
        // falls back to the client's name. factura reads "serie folio" only when an invoice is
        // linked, and costo sums cantidad times costo over the detail rows, with a null costo
        // counting as zero. Debit notes put NULL in rfcs_emisor_id, so a filter on it keeps only
        // sales. A note stays listed while aplicado is below importe, so partly applied notes
        // appear.
        String sql = "SELECT X.id, X.tipo, X.fecha, X.cliente, X.observacion, X.serie_venta, X.folio, X.ticket, X.factura,"
                + " X.total, X.pagado, X.costo FROM ("
                + " SELECT v.id, '" + CreditDocument.SALE + "' AS tipo, v.fecha, COALESCE(NULLIF(v.nombre_cliente, ''), c.nombre) AS cliente,"
                + "  v.observacion, v.serie AS serie_venta, v.folio, v.ticket,"
                + "  CASE WHEN f.id IS NULL THEN NULL ELSE CONCAT(f.serie, ' ', f.folio) END AS factura, f.rfcs_emisor_id,"
                + "  v.total, COALESCE(v.monto_pagado, 0) AS pagado,"
                + "  (SELECT SUM(d.cantidad * COALESCE(d.costo, 0)) FROM venta_det d WHERE d.venta_id = v.id) AS costo,"
                + "  v.sucursal_id, v.cliente_id"
                + "  FROM venta v LEFT JOIN cliente c ON c.id = v.cliente_id LEFT JOIN factura f ON f.id = v.factura_id"
                + "  WHERE v.condicion = 'credit' AND NOT v.pagada AND COALESCE(v.estatus, '') <> 'canceled'"
                + " UNION ALL"
                + " SELECT n.id, '" + CreditDocument.DEBIT_NOTE + "', n.fecha, c.nombre, n.descripcion, NULL, n.folio, NULL, NULL, NULL,"
                + "  n.importe, COALESCE(n.aplicado, 0), 0, n.sucursal_id, n.cliente_id"
                + "  FROM cliente_nota_cargo n LEFT JOIN cliente c ON c.id = n.cliente_id"
                + "  WHERE COALESCE(n.estatus, '') <> 'canceled' AND COALESCE(n.aplicado, 0) < n.importe"
                + ") X "
                + EntityQueries.where(filter)
                + " ORDER BY X.fecha, X.id";
        List<CreditDocument> result = new ArrayList<>();
        for (Object[] r : EntityQueries.nativeRows(sql)) {
            // The id is cast without a null check because both branches select a row id. folio may
            // be null and is converted only when present, while total, pagado and costo pass
            // through EntityQueries.toDecimal.
            result.add(new CreditDocument(((Number) r[0]).intValue(), (String) r[1], (Date) r[2], (String) r[3], (String) r[4],
                    (String) r[5], r[6] == null ? null : ((Number) r[6]).intValue(), (String) r[7], (String) r[8],
                    EntityQueries.toDecimal(r[9]), EntityQueries.toDecimal(r[10]), EntityQueries.toDecimal(r[11])));
        }
        return result;
    }

}
