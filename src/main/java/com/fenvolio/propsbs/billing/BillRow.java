package com.fenvolio.propsbs.billing;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Renglon de la lista de facturas: la factura con su cliente, los RFC del emisor y del
 * receptor, la condicion de pago de lo facturado, su pago y los datos de su CFDI (version y
 * fecha de timbrado, leidos del XML).
 */
public class BillRow {

    private final Integer id;
    private final Date emissionDate;
    private final String folio;
    private final String uuid;
    private final String type;
    private final String status;
    private final BigDecimal total;
    private final boolean paid;
    private final Date paidDate;
    private final Integer clientId;
    private final String clientName;
    private final String issuerRfc;
    private final String receiverRfc;
    private final String payCondition;
    private final Integer documentId;
    private final String version;
    private final Date stampDate;

    public BillRow(Integer id, Date emissionDate, String folio, String uuid, String type, String status, BigDecimal total,
            boolean paid, Date paidDate, Integer clientId, String clientName, String issuerRfc, String receiverRfc,
            String payCondition, Integer documentId, String version, Date stampDate) {
        this.id = id;
        this.emissionDate = emissionDate;
        this.folio = folio;
        this.uuid = uuid;
        this.type = type;
        this.status = status;
        this.total = total;
        this.paid = paid;
        this.paidDate = paidDate;
        this.clientId = clientId;
        this.clientName = clientName;
        this.issuerRfc = issuerRfc;
        this.receiverRfc = receiverRfc;
        this.payCondition = payCondition;
        this.documentId = documentId;
        this.version = version;
        this.stampDate = stampDate;
    }

    public Integer getId() {
        return id;
    }

    public Date getEmissionDate() {
        return emissionDate;
    }

    /** El folio como numero (null si no es numerico), para ordenar. */
    public Integer getFolio() {
        // At most 9 digits, so the value always fits an Integer. Surrounding blanks are trimmed
        // and leading zeros dropped ("007" gives 7). Folios with letters or signs give null.
        if (folio == null || !folio.trim().matches("\\d{1,9}")) {
            return null;
        }
        return Integer.valueOf(folio.trim());
    }

    /** Posicion de la factura en su serie: su folio. */
    public Integer getPosition() {
        // Same value as getFolio. A non-numeric folio has no position and gives null.
        return getFolio();
    }

    public String getUuid() {
        return uuid;
    }

    /** "ingress" o "egress". */
    public String getType() {
        return type;
    }

    public String getStatus() {
        return status;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public boolean getPaid() {
        return paid;
    }

    /** Fecha del ultimo pago (no cancelado) de la factura, o null. */
    public Date getPaidDate() {
        return paidDate;
    }

    public Integer getClientId() {
        return clientId;
    }

    public String getClientName() {
        return clientName;
    }

    public String getIssuerRfc() {
        return issuerRfc;
    }

    public String getIssuer() {
        // Same value as getIssuerRfc under another name.
        return issuerRfc;
    }

    public String getReceiverRfc() {
        return receiverRfc;
    }

    public String getReceiver() {
        // Same value as getReceiverRfc under another name.
        return receiverRfc;
    }

    /** Condicion de pago de las ventas facturadas ("counted", "credit", "separate"), o null. */
    public String getPayCondition() {
        return payCondition;
    }

    /** El documento que ampara la factura: la (primera) venta facturada o la nota de credito. */
    public Integer getDocumentId() {
        return documentId;
    }

    /** Version del CFDI, o null si no hay XML. */
    public String getVersion() {
        return version;
    }

    /** Fecha de timbrado del CFDI, o null si no esta timbrada. */
    public Date getStampDate() {
        return stampDate;
    }
}
