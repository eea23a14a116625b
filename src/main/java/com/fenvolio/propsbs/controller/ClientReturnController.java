package com.fenvolio.propsbs.controller;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.kardex.KardexDocumentType;
import com.fenvolio.propsbs.persist.Almacen;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteDevolucionDet;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.service.CreditNoteService;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.StockLedger;
import com.fenvolio.propsbs.types.CreditNoteType;

/**
 * Devolucion de un cliente: se arma en memoria con cantidades de lineas de una venta (cada linea la cuenta ya
 * como devuelta) y al confirmarse quedan sus renglones (cliente_devolucion_det), lo devuelto se suma a cada
 * linea, la mercancia vuelve al almacen de la sesion (kardex "client return") y el importe queda a favor del
 * cliente: una nota de credito "return" si la venta estaba pagada, o abonado a la venta si no.
 */
public class ClientReturnController {

    private final Session session;
    /** Datos de la devolucion en curso ("client", "is paid", "description"), o null si no hay una. */
    private Map<String, Object> current;
    private final List<ClienteDevolucionDet> items = new ArrayList<>();

    public ClientReturnController(Session session) {
        this.session = session;
    }

    public Map<String, Object> getCurrent() {
        return current;
    }

    /** Empieza una devolucion con el cliente y si la venta esta pagada. */
    public void create(Map<String, Object> props) throws AppException {
        // Starting a new return discards the current one and gives back any quantities it had
        // reserved.
        cancel();
        current = new HashMap<>(props);
    }

    /** Agrega la cantidad devuelta de una linea; no puede pasar de lo que aun se puede devolver. */
    public ClienteDevolucionDet addItem(ReturnItem item) throws AppException {
        VentaDet detail = item.getDetail();
        BigDecimal quantity = item.getQuantity();
        if (current == null) {
            throw new BusinessException("document does not exist");
        }
        // The quantity must be positive and no larger than what is available. For example, with 3
        // available, 3 is accepted and 3.5 is rejected.
        if (quantity == null || quantity.signum() <= 0 || quantity.compareTo(detail.getAvailableQuantity()) > 0) {
            throw new BusinessException("quantity not available");
        }
        ClienteDevolucionDet line = new ClienteDevolucionDet();
        line.setSaleDetail(detail);
        line.setQuantity(quantity);
        // For example, 2 × 15.50 = 31.00.
        line.setTotal(quantity.multiply(detail.getUnitPrice()));
        // The in-memory line counts this at once, so the next addItem sees less available. cancel
        // undoes it.
        detail.setReturnedQuantity(detail.getReturnedQuantity().add(quantity));
        items.add(line);
        return line;
    }

    public List<ClienteDevolucionDet> getItems() {
        return items;
    }

    public BigDecimal getReturnTotal() {
        BigDecimal total = BigDecimal.ZERO;
        for (ClienteDevolucionDet line : items) {
            total = total.add(line.getTotal());
        }
        return total;
    }

    /** Cambia datos de la devolucion en curso ("description"). */
    public void update(Map<String, Object> props) throws AppException {
        if (current == null) {
            throw new BusinessException("document does not exist");
        }
        current.putAll(props);
    }

    /** Guarda la devolucion: renglones, lineas de venta, almacen y el importe a favor del cliente. */
    public void commit() throws AppException {
        // There is nothing to save without at least one line.
        if (current == null || items.isEmpty()) {
            throw new BusinessException("add a least one product");
        }
        boolean paid = Boolean.TRUE.equals(current.get("is paid"));
        String description = (String) current.get("description");
        BigDecimal total = getReturnTotal();
        // The sale that receives an unpaid credit is taken from the first line only.
        Venta sale = items.get(0).getSaleDetail().getSale();
        AppContext.persistence.execute(em -> {
            if (session.warehouse == null) {
                throw new BusinessException("the branch has no warehouse");
            }
            Almacen warehouse = em.find(Almacen.class, session.warehouse.getId());
            Usuario user = session.user == null ? null : em.find(Usuario.class, session.user.getId());
            for (ClienteDevolucionDet line : items) {
                // The returned quantity is added again to the reloaded row. The in-memory
                // increment from addItem is never saved.
                VentaDet stored = em.find(VentaDet.class, line.getSaleDetail().getId());
                stored.setReturnedQuantity(stored.getReturnedQuantity().add(line.getQuantity()));
                // Stock goes back to the session warehouse, with the inventory of the line's entry
                // when there is one.
                StockLedger.put(em, stored.getProduct(), warehouse, line.getQuantity(),
                        stored.getEntry() == null ? null : stored.getEntry().getInventory(), null,
                        KardexDocumentType.CLIENT_RETURN, KardexDocumentType.CLIENT_RETURN.getCode(), description);
                ClienteDevolucionDet row = new ClienteDevolucionDet();
                row.setSaleDetail(stored);
                row.setQuantity(line.getQuantity());
                row.setTotal(line.getTotal());
                row.setDate(new Date());
                row.setUser(user);
                em.persist(row);
            }
            // On an unpaid sale the return counts as a payment, and the sale is marked paid once
            // the amount reaches its total. For example, with a total of 100 and 60 paid, a return
            // of 50 gives 110, so the sale is paid.
            if (!paid) {
                Venta stored = em.find(Venta.class, sale.getId());
                // A sale with no paid amount starts from the return total.
                BigDecimal paidAmount = stored.getPaidAmount() == null ? total : stored.getPaidAmount().add(total);
                stored.setPaidAmount(paidAmount);
                stored.setPaid(paidAmount.compareTo(stored.getTotal()) >= 0);
            }
        });
        // The credit note is created after the transaction has committed. If it fails, the return
        // is already saved and the items are not cleared.
        if (paid) {
            // Without a description the text is "return " followed by the sale's ticket.
            String text = description == null || description.isBlank() ? "return " + sale.getTicket() : description;
            new CreditNoteService(session).create(null, null, total, text, null, (Cliente) current.get("client"), false,
                    CreditNoteType.RETURN.getCode(), null, null, null);
        }
        // The return is cleared only after success. On failure the items remain, and cancel can
        // still undo their in-memory counts.
        items.clear();
        current = null;
    }

    /** Descarta la devolucion en curso: las lineas recuperan lo que se iba a devolver. */
    public void cancel() throws AppException {
        // This gives back the in-memory reservations made by addItem. Nothing in the database is
        // touched.
        for (ClienteDevolucionDet line : items) {
            VentaDet detail = line.getSaleDetail();
            detail.setReturnedQuantity(detail.getReturnedQuantity().subtract(line.getQuantity()));
        }
        items.clear();
        current = null;
    }
}
