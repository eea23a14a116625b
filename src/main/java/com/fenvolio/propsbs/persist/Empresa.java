package com.fenvolio.propsbs.persist;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;

/** La empresa duena de las sucursales. */
@Entity
@Table(name = "empresa")
public class Empresa implements Serializable {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Integer id;

    @Column(name = "nombre")
    private String nombre;

    /** Representante de la empresa */
    @Column(name = "representante")
    private String representante;

    /** RFC de la empresa (emisor de las facturas globales) */
    @ManyToOne
    @JoinColumn(name = "rfcs_id")
    private Rfcs rfc;

    /** Formato de impresion de las ventas: ticket, letter o ask */
    @Column(name = "impresion_venta")
    private String impresionVenta = "ticket";

    /** Formato de impresion de los apartados: ticket, letter o ask */
    @Column(name = "impresion_apartado")
    private String impresionApartado = "ticket";

    /** Copias que se imprimen de cada traspaso */
    @Column(name = "copias_traspaso")
    private Integer copiasTraspaso = 1;

    /** Decimales de los precios */
    @Column(name = "decimales_precio")
    private Integer decimalesPrecio = 2;

    /** Pagares que se imprimen de una venta a credito: one o four */
    @Column(name = "pagare")
    private String pagare = "one";

    /** Calculo del precio de costo: manual, average, first entry o last entry */
    @Column(name = "tipo_precio")
    private String tipoPrecio = "manual";

    @Column(name = "genera_orden_entrega")
    private boolean generaOrdenEntrega;

    @Column(name = "genera_plan_financiamiento")
    private boolean generaPlanFinanciamiento;

    @Column(name = "imprime_plan_financiamiento")
    private boolean imprimePlanFinanciamiento;

    @Column(name = "imprime_pagare")
    private boolean imprimePagare;

    /** Dias de tolerancia antes de cobrar intereses de un credito vencido */
    @Column(name = "dias_tolerancia_credito")
    private Integer diasToleranciaCredito = 0;

    /** Dias en que una venta admite devoluciones (null: sin limite) */
    @Column(name = "dias_vigencia_devolucion")
    private Integer diasVigenciaDevolucion;

    /** Dias en que una venta puede cancelarse (null: sin limite) */
    @Column(name = "dias_vigencia_cancelacion")
    private Integer diasVigenciaCancelacion;

    /** Dias de vigencia de un apartado */
    @Column(name = "dias_vigencia_apartado")
    private Integer diasVigenciaApartado = 30;

    /** Enganche de las ventas a credito, en porcentaje */
    @Column(name = "enganche_credito")
    private BigDecimal engancheCredito = BigDecimal.ZERO;

    /** Enganche de los apartados, en porcentaje */
    @Column(name = "enganche_apartado")
    private BigDecimal engancheApartado = BigDecimal.ZERO;

    /** Cargo por sacar prenda de un apartado, en porcentaje */
    @Column(name = "cargo_prenda")
    private BigDecimal cargoPrenda = BigDecimal.ZERO;

    /** Interes moratorio, en porcentaje */
    @Column(name = "interes_moratorio")
    private BigDecimal interesMoratorio = BigDecimal.ZERO;

    /** Cargo por documento vencido, en porcentaje */
    @Column(name = "cargo_documento_vencido")
    private BigDecimal cargoDocumentoVencido = BigDecimal.ZERO;

    /** Cargo por cancelar un apartado, en porcentaje */
    @Column(name = "cargo_cancelacion_apartado")
    private BigDecimal cargoCancelacionApartado = BigDecimal.ZERO;

    /** Cargo por cancelar una venta, en porcentaje */
    @Column(name = "cargo_cancelacion_venta")
    private BigDecimal cargoCancelacionVenta = BigDecimal.ZERO;

    @Column(name = "respaldo_automatico")
    private boolean respaldoAutomatico;

    /** Carpeta de los respaldos */
    @Column(name = "ruta_respaldo")
    private String rutaRespaldo;

    @Column(name = "selecciona_categoria")
    private boolean seleccionaCategoria;

    @Column(name = "enganche_apartado_obligatorio")
    private boolean engancheApartadoObligatorio;

    /** Dias de anticipacion de las alertas de vencimiento */
    @Column(name = "dias_alerta")
    private Integer diasAlerta = 0;

    /** Copias que se imprimen de cada traspaso a ruta */
    @Column(name = "copias_traspaso_ruta")
    private Integer copiasTraspasoRuta = 1;

    /** Fecha del contrato de la licencia */
    @Column(name = "fecha_contrato")
    @Temporal(TemporalType.DATE)
    private Date fechaContrato;

    @Column(name = "numero_contrato")
    private String numeroContrato;

    @Column(name = "refrendo")
    private Integer refrendo;

    /** Los documentos nuevos permiten modificar el folio */
    @Column(name = "modifica_folio")
    private boolean modificaFolio;

    /** Los documentos nuevos permiten modificar la fecha */
    @Column(name = "modifica_fecha")
    private boolean modificaFecha;

    @Column(name = "cancela_por_usuario")
    private boolean cancelaPorUsuario;

    @Column(name = "genera_comanda")
    private boolean generaComanda;

    /** Semana de las asistencias: sunday to saturday o monday to sunday */
    @Column(name = "asistencia")
    private String asistencia = "sunday to saturday";

    /** Formato de impresion de los pedidos: ticket, letter o ask */
    @Column(name = "impresion_pedido")
    private String impresionPedido = "ticket";

    /** Los textos capturados se escriben en mayusculas */
    @Column(name = "mayusculas")
    private boolean mayusculas;

    /** Decimales de las cantidades */
    @Column(name = "decimales_cantidad")
    private Integer decimalesCantidad = 2;

    /** Formato de impresion de las cotizaciones: ticket, letter o ask */
    @Column(name = "impresion_cotizacion")
    private String impresionCotizacion = "ticket";

    /** Respaldos que se conservan */
    @Column(name = "numero_respaldos")
    private Integer numeroRespaldos = 5;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return nombre;
    }

    public void setName(String nombre) {
        this.nombre = nombre;
    }

    public String getRepresentative() {
        return representante;
    }

    public void setRepresentative(String representante) {
        this.representante = representante;
    }

    public Rfcs getRfc() {
        return rfc;
    }

    public String getSalePrint() {
        return impresionVenta;
    }

    public void setSalePrint(String impresionVenta) {
        this.impresionVenta = impresionVenta;
    }

    public String getSeparatePrint() {
        return impresionApartado;
    }

    public void setSeparatePrint(String impresionApartado) {
        this.impresionApartado = impresionApartado;
    }

    public Integer getTransferCopies() {
        return copiasTraspaso;
    }

    public void setTransferCopies(Integer copiasTraspaso) {
        this.copiasTraspaso = copiasTraspaso;
    }

    public Integer getPriceDecimals() {
        return decimalesPrecio;
    }

    public void setPriceDecimals(Integer decimalesPrecio) {
        this.decimalesPrecio = decimalesPrecio;
    }

    public String getIWillPay() {
        return pagare;
    }

    public void setIWillPay(String pagare) {
        this.pagare = pagare;
    }

    public String getPriceType() {
        return tipoPrecio;
    }

    public void setPriceType(String tipoPrecio) {
        this.tipoPrecio = tipoPrecio;
    }

    public boolean isGenerateDeliveryOrder() {
        return generaOrdenEntrega;
    }

    public void setGenerateDeliveryOrder(boolean generaOrdenEntrega) {
        this.generaOrdenEntrega = generaOrdenEntrega;
    }

    public boolean isGenerateFinancingPlan() {
        return generaPlanFinanciamiento;
    }

    public void setGenerateFinancingPlan(boolean generaPlanFinanciamiento) {
        this.generaPlanFinanciamiento = generaPlanFinanciamiento;
    }

    public boolean isPrintFinancingPlan() {
        return imprimePlanFinanciamiento;
    }

    public void setPrintFinancingPlan(boolean imprimePlanFinanciamiento) {
        this.imprimePlanFinanciamiento = imprimePlanFinanciamiento;
    }

    public boolean isPrintIWillPay() {
        return imprimePagare;
    }

    public void setPrintIWillPay(boolean imprimePagare) {
        this.imprimePagare = imprimePagare;
    }

    public Integer getCreditToleranceDays() {
        return diasToleranciaCredito;
    }

    public void setCreditToleranceDays(Integer diasToleranciaCredito) {
        this.diasToleranciaCredito = diasToleranciaCredito;
    }

    public Integer getReturnValidityDays() {
        return diasVigenciaDevolucion;
    }

    public void setReturnValidityDays(Integer diasVigenciaDevolucion) {
        this.diasVigenciaDevolucion = diasVigenciaDevolucion;
    }

    public Integer getCancellationValidityDays() {
        return diasVigenciaCancelacion;
    }

    public void setCancellationValidityDays(Integer diasVigenciaCancelacion) {
        this.diasVigenciaCancelacion = diasVigenciaCancelacion;
    }

    public Integer getSeparateValidityDays() {
        return diasVigenciaApartado;
    }

    public void setSeparateValidityDays(Integer diasVigenciaApartado) {
        this.diasVigenciaApartado = diasVigenciaApartado;
    }

    public BigDecimal getCreditHitch() {
        return engancheCredito;
    }

    public void setCreditHitch(BigDecimal engancheCredito) {
        this.engancheCredito = engancheCredito;
    }

    public BigDecimal getSeparateHitch() {
        return engancheApartado;
    }

    public void setSeparateHitch(BigDecimal engancheApartado) {
        this.engancheApartado = engancheApartado;
    }

    public BigDecimal getGarmentTakeOff() {
        return cargoPrenda;
    }

    public void setGarmentTakeOff(BigDecimal cargoPrenda) {
        this.cargoPrenda = cargoPrenda;
    }

    public BigDecimal getInterestOnArrears() {
        return interesMoratorio;
    }

    public void setInterestOnArrears(BigDecimal interesMoratorio) {
        this.interesMoratorio = interesMoratorio;
    }

    public BigDecimal getExpiredDocumentCharge() {
        return cargoDocumentoVencido;
    }

    public void setExpiredDocumentCharge(BigDecimal cargoDocumentoVencido) {
        this.cargoDocumentoVencido = cargoDocumentoVencido;
    }

    public BigDecimal getSeparateCancellationCharge() {
        return cargoCancelacionApartado;
    }

    public void setSeparateCancellationCharge(BigDecimal cargoCancelacionApartado) {
        this.cargoCancelacionApartado = cargoCancelacionApartado;
    }

    public BigDecimal getSaleCancellationCharge() {
        return cargoCancelacionVenta;
    }

    public void setSaleCancellationCharge(BigDecimal cargoCancelacionVenta) {
        this.cargoCancelacionVenta = cargoCancelacionVenta;
    }

    public boolean isAutomaticBackup() {
        return respaldoAutomatico;
    }

    public void setAutomaticBackup(boolean respaldoAutomatico) {
        this.respaldoAutomatico = respaldoAutomatico;
    }

    public String getBackupPath() {
        return rutaRespaldo;
    }

    public void setBackupPath(String rutaRespaldo) {
        this.rutaRespaldo = rutaRespaldo;
    }

    public boolean isSelectCategory() {
        return seleccionaCategoria;
    }

    public void setSelectCategory(boolean seleccionaCategoria) {
        this.seleccionaCategoria = seleccionaCategoria;
    }

    public boolean isMandatorySeparateHitch() {
        return engancheApartadoObligatorio;
    }

    public void setMandatorySeparateHitch(boolean engancheApartadoObligatorio) {
        this.engancheApartadoObligatorio = engancheApartadoObligatorio;
    }

    public Integer getAlertDays() {
        return diasAlerta;
    }

    public void setAlertDays(Integer diasAlerta) {
        this.diasAlerta = diasAlerta;
    }

    public Integer getRouteTransferCopies() {
        return copiasTraspasoRuta;
    }

    public void setRouteTransferCopies(Integer copiasTraspasoRuta) {
        this.copiasTraspasoRuta = copiasTraspasoRuta;
    }

    public Date getContractDate() {
        return fechaContrato;
    }

    public void setContractDate(Date fechaContrato) {
        this.fechaContrato = fechaContrato;
    }

    public String getContractNumber() {
        return numeroContrato;
    }

    public void setContractNumber(String numeroContrato) {
        this.numeroContrato = numeroContrato;
    }

    public Integer getRefrendo() {
        return refrendo;
    }

    public void setRefrendo(Integer refrendo) {
        this.refrendo = refrendo;
    }

    public boolean isModifyFolio() {
        return modificaFolio;
    }

    public void setModifyFolio(boolean modificaFolio) {
        this.modificaFolio = modificaFolio;
    }

    public boolean isModifyDate() {
        return modificaFecha;
    }

    public void setModifyDate(boolean modificaFecha) {
        this.modificaFecha = modificaFecha;
    }

    public boolean isCancelByUser() {
        return cancelaPorUsuario;
    }

    public void setCancelByUser(boolean cancelaPorUsuario) {
        this.cancelaPorUsuario = cancelaPorUsuario;
    }

    public boolean isGenerateCommand() {
        return generaComanda;
    }

    public void setGenerateCommand(boolean generaComanda) {
        this.generaComanda = generaComanda;
    }

    public String getAssistance() {
        return asistencia;
    }

    public void setAssistance(String asistencia) {
        this.asistencia = asistencia;
    }

    public String getOrderPrint() {
        return impresionPedido;
    }

    public void setOrderPrint(String impresionPedido) {
        this.impresionPedido = impresionPedido;
    }

    public boolean isCapitalLetters() {
        return mayusculas;
    }

    public void setCapitalLetters(boolean mayusculas) {
        this.mayusculas = mayusculas;
    }

    public Integer getQuantityDecimals() {
        return decimalesCantidad;
    }

    public void setQuantityDecimals(Integer decimalesCantidad) {
        this.decimalesCantidad = decimalesCantidad;
    }

    public String getQuotPrint() {
        return impresionCotizacion;
    }

    public void setQuotPrint(String impresionCotizacion) {
        this.impresionCotizacion = impresionCotizacion;
    }

    public Integer getBackupsNumber() {
        return numeroRespaldos;
    }

    public void setBackupsNumber(Integer numeroRespaldos) {
        this.numeroRespaldos = numeroRespaldos;
    }

    /** Misma empresa: mismo id (purchase3.PurchaseCancelFrame compara la de la compra con la de la sesion). */
    // ---- venta de mostrador: las opciones de venta de la empresa (Session.options)

    /** Las ventas a credito llevan plan de financiamiento. */
    public boolean isFinancingEnabled() {
        return generaPlanFinanciamiento;
    }

    /** Formato de impresion de las ventas: ticket, letter o ask. */
    public String getPrintFormat() {
        return impresionVenta;
    }

    /** Al cobrar se registra el embarque (envio a domicilio) de la venta. */
    public boolean isDeliveryDialogEnabled() {
        return generaOrdenEntrega;
    }

    /** A credito se imprime el pagare del cliente. */
    public boolean isPrintCreditStatement() {
        return imprimePagare;
    }

    /** Las ventas de bebidas imprimen su comanda (negocio restaurante). */
    public boolean isDrinkPrintEnabled() {
        return generaComanda;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Empresa && id != null && id.equals(((Empresa) other).id);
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
