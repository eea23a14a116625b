/*
 * Builds a client's receivable items from two sources. One finder loads open credit sales, the
 * other loads open debit notes of the session's company. Each item wraps the document with two
 * amounts fixed when it is built: savings (interest avoided by paying today) and mustPay (what is
 * overdue). The remaining getters read the wrapped document live and branch on whether it is a
 * Venta.
 */
package com.fenvolio.propsbs.account;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.payable.PayableDocument;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteNotaCargo;
import com.fenvolio.propsbs.persist.PlanFinanciamiento;
import com.fenvolio.propsbs.persist.PlanFinanciamientoDet;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.session.Session;

/** Documento por cobrar de la cuenta de un cliente (venta a credito o nota de cargo) con lo que debe y ahorra hoy. */
public class StatementItem {

    /**
     * Values returned by getType.
     */
    public static final String SALE = "sale";
    public static final String DEBIT_NOTE = "debit note";

    /**
     * Either a Venta or a ClienteNotaCargo; the getters cast according to isSale.
     */
    private final PayableDocument document;
    private final BigDecimal savings;
    private final BigDecimal mustPay;

    private StatementItem(PayableDocument document, BigDecimal savings, BigDecimal mustPay) {
        this.document = document;
        this.savings = savings;
        this.mustPay = mustPay;
    }

    /** Las ventas a credito del cliente sin pagar ni liquidar, por fecha. */
    public static List<StatementItem> findByClient(Cliente client) throws AppException {
        List<StatementItem> items = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            // Selects only credit sales that are neither paid nor liquidated and not canceled. A
            // null status counts as not canceled. Rows come in date order, with id breaking ties.
            for (Venta sale : em.createQuery("SELECT v FROM Venta v WHERE v.cliente = ?1 AND v.condicionPago = 'credit'"
                    + " AND v.pagada = FALSE AND v.liquidada = FALSE AND (v.estatus IS NULL OR v.estatus <> 'canceled')"
                    + " ORDER BY v.fecha, v.id", Venta.class).setParameter(1, client).getResultList()) {
                items.add(ofSale(sale));
            }
        });
        return items;
    }

    /** Las notas de cargo del cliente en la empresa de la sesion sin cancelar ni pagar por completo, por fecha. */
    public static List<StatementItem> findByClient(Cliente client, Session session) throws AppException {
        List<StatementItem> items = new ArrayList<>();
        AppContext.persistence.execute(em -> {
            for (ClienteNotaCargo note : em.createQuery("SELECT n FROM ClienteNotaCargo n WHERE n.cliente = ?1"
                    + " AND n.empresa = ?2 AND (n.estatus IS NULL OR n.estatus <> 'canceled')"
                    + " AND COALESCE(n.aplicado, 0) < n.importe ORDER BY n.fecha, n.id", ClienteNotaCargo.class)
                    .setParameter(1, client).setParameter(2, session.company).getResultList()) {
                // A note's whole unpaid amount is due now and earns no savings. Example: amount
                // 500 with 120 applied gives mustPay 380.
                BigDecimal balance = zero(note.getAmount()).subtract(zero(note.getApplied()));
                items.add(new StatementItem(note, BigDecimal.ZERO, balance));
            }
        });
        return items;
    }

    /** Con plan de financiamiento se ahorra hoy el interes de los pagos por vencer y se debe lo vencido. */
    private static StatementItem ofSale(Venta sale) {
        // Sales without a financing plan have nothing to save, so the whole unpaid balance is due.
        BigDecimal paid = zero(sale.getPaidAmount());
        BigDecimal balance = zero(sale.getTotal()).subtract(paid);
        PlanFinanciamiento plan = sale.getFinancingPlan();
        if (plan == null) {
            return new StatementItem(sale, BigDecimal.ZERO, balance);
        }
        Date now = new Date();
        BigDecimal interest = BigDecimal.ZERO;
        // The down payment (hitch) always counts as due. Each plan row dated now or earlier adds
        // its payment to the due amount. Each row dated after now adds its interest to the
        // savings.
        BigDecimal due = zero(plan.getHitch());
        for (PlanFinanciamientoDet row : plan.getDetails()) {
            if (row.getDate().after(now)) {
                interest = interest.add(zero(row.getInterest()));
            } else {
                due = due.add(zero(row.getPayment()));
            }
        }
        // Example: total 1200 and paid 300 give a balance of 900. A hitch of 200 plus two past
        // payments of 250 makes 700 due, so mustPay is 700 − 300 = 400. A future row with interest
        // 40 gives savings of min(40, 900) = 40. Savings never exceed the balance, and mustPay
        // never goes below zero.
        return new StatementItem(sale, interest.min(balance), due.subtract(paid).max(BigDecimal.ZERO));
    }

    private static BigDecimal zero(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    public boolean isSale() {
        return document instanceof Venta;
    }

    public Venta getSale() {
        return isSale() ? (Venta) document : null;
    }

    /** La nota de cargo del renglon; ninguna en el de una venta. */
    public List<ClienteNotaCargo> getDebitNotes() {
        // A note's row yields a one-element list holding that note.
        return isSale() ? Collections.emptyList() : Collections.singletonList((ClienteNotaCargo) document);
    }

    public String getType() {
        return isSale() ? SALE : DEBIT_NOTE;
    }

    public String getDocument() {
        if (!isSale()) {
            return String.valueOf(((ClienteNotaCargo) document).getFolio());
        }
        Venta sale = (Venta) document;
        // A sale with serie "A" and folio 125 gives "A 125"; without a serie it gives "125".
        return (sale.getSerie() == null ? "" : sale.getSerie() + " ") + sale.getFolio();
    }

    public String getBill() {
        // Empty when the row is a note or the sale has no invoice.
        return isSale() && getSale().getInvoice() != null ? getSale().getInvoice().toString() : "";
    }

    public Date getDate() {
        return isSale() ? getSale().getDate() : ((ClienteNotaCargo) document).getDate();
    }

    /** El cliente del documento. */
    public Cliente getClientName() {
        // The returned object is the client, not a name string.
        return (Cliente) document.getClient();
    }

    public BigDecimal getAmount() {
        return zero(document.getTotal());
    }

    public BigDecimal getPaid() {
        return zero(document.getPaidAmount());
    }

    public BigDecimal getBalance() {
        return getAmount().subtract(getPaid());
    }

    /** Lo que liquida el documento si se paga hoy. */
    public BigDecimal getTodayPayment() {
        // What settles the document today: the live balance minus the savings fixed at
        // construction. In the example above it is 900 − 40 = 860.
        return getBalance().subtract(savings);
    }

    public BigDecimal getSavings() {
        return savings;
    }

    public BigDecimal getMustPay() {
        return mustPay;
    }
}
