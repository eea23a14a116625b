package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;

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
public class Cliente implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "numero")
    private String numero;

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

    @Column(name = "poblacion")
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

    @ManyToOne
    @JoinColumn(name = "cliente_estatus_id")
    private ClienteEstatus estatus;

    @ManyToOne
    @JoinColumn(name = "ruta_id")
    private Ruta ruta;

    @ManyToOne
    @JoinColumn(name = "lista_de_precio_id")
    private ListaDePrecio listaDePrecio;

    @ManyToOne
    @JoinColumn(name = "publicidad_id")
    private Publicidad publicidad;

    @Column(name = "limite_credito")
    private BigDecimal limiteCredito;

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

    @Basic(fetch = FetchType.LAZY)
    @Column(name = "huella")
    private byte[] huella;

    @Basic(fetch = FetchType.LAZY)
    @Column(name = "foto")
    private byte[] foto;

    @Column(name = "activo")
    private boolean activo;

    @ManyToOne
    @JoinColumn(name = "sucursal_id")
    private Sucursal sucursal;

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
    /** Nombre completo (razon social o nombre con apellidos); el nombre corto si no se capturo. */
    public String getLargeName() {
        return nombreCompleto == null || nombreCompleto.isBlank() ? nombre : nombreCompleto;
    }

    /** Domicilio en una linea: calle, numeros, colonia y codigo postal. */
    public String getAddress() {
        StringBuilder sb = new StringBuilder();
        append(sb, calle, "");
        append(sb, numeroExterior, " ");
        append(sb, numeroInterior == null || numeroInterior.isBlank() ? null : "int. " + numeroInterior, " ");
        append(sb, colonia, ", ");
        append(sb, codigoPostal == null || codigoPostal.isBlank() ? null : "C.P. " + codigoPostal, ", ");
        return sb.toString();
    }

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
        return limiteCredito.subtract(saldo == null ? BigDecimal.ZERO : saldo);
    }

    private boolean hasValidEmail() {
        return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    /** Falla si el cliente no tiene un correo valido. */
    public void checkEmail() throws AppException {
        if (!hasValidEmail()) {
            throw new AppException("client without valid email");
        }
    }

    public void validateEmail() throws AppException {
        checkEmail();
    }

    public static Cliente findById(Integer id) throws AppException {
        return EntityQueries.find(Cliente.class, id);
    }

    /** Clientes activos de la ruta cuyo nombre contiene el texto. */
    public static List<Cliente> findByName(String name, Ruta route) throws AppException {
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta = ?1 AND c.activo = TRUE"
                + " AND UPPER(c.nombre) LIKE UPPER(?2) ORDER BY c.nombre", route, "%" + (name == null ? "" : name) + "%");
    }

    /** Clientes activos con ruta, agrupados por ruta. */
    public static List<Cliente> findWithRuta() throws AppException {
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta IS NOT NULL AND c.activo = TRUE"
                + " ORDER BY c.ruta.id, c.nombre");
    }

    public static List<Cliente> findWithoutRuta() throws AppException {
        return EntityQueries.list(Cliente.class, "SELECT c FROM Cliente c WHERE c.ruta IS NULL AND c.activo = TRUE"
                + " ORDER BY c.nombre");
    }

    @Override
    public boolean equals(Object other) {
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
}
