package com.fenvolio.propsbs.sales;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Inventario;
import com.fenvolio.propsbs.persist.InventarioDet;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.persist.VentaDet;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsbs.stock.InsufficientStockException;

/** Cambios a una venta hecha (sale.view.SaleDetailDialog): el lote del que salio un renglon. */
public class SaleModifier {

    private final Venta sale;

    public SaleModifier(Venta sale, Session session) {
        this.sale = sale;
    }

    /** El renglon sale ahora del lote de la entrada dada: su cantidad regresa a su lote y sale del nuevo. */
    public void changeEntry(InventarioDet entry, VentaDet detail) throws AppException {
        // The detail and both lots are read and changed inside the same execute call.
        AppContext.persistence.execute(em -> {
            VentaDet d = em.find(VentaDet.class, detail.getId());
            Inventario target = em.find(Inventario.class, entry.getInventory().getId());
            BigDecimal quantity = d.getQuantity();
            // A lot with no quantity counts as zero.
            BigDecimal available = target.getQuantity() == null ? BigDecimal.ZERO : target.getQuantity();
            // Checked before the old lot gets its quantity back, so a returned quantity never
            // counts toward the new lot's availability.
            if (available.compareTo(quantity) < 0) {
                throw new InsufficientStockException(d.getProduct(), quantity, available);
            }
            // A row with no lot yet has nothing to return.
            if (d.getEntry() != null) {
                Inventario old = em.find(Inventario.class, d.getEntry().getInventory().getId());
                old.setQuantity(old.getQuantity().add(quantity));
            }
            target.setQuantity(available.subtract(quantity));
            // The entry is loaded through em, so the detail points at a row from this same call.
            d.setEntry(em.find(InventarioDet.class, entry.getId()));
        });
    }

    /** Los renglones de la venta. */
    public List<VentaDet> getDetails() throws AppException {
        return VentaDet.findBySale(sale);
    }
}
