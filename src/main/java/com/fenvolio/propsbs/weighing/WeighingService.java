package com.fenvolio.propsbs.weighing;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.item.PriceOverride;
import com.fenvolio.propsbs.lines.DetailLine;
import com.fenvolio.propsbs.lines.priced.PricedLine;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsbs.persist.PesoDet;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.pricing.PriceCalculator;
import com.fenvolio.propsbs.session.Session;

/** Captura de una pesada: los productos de un cliente pesados en la bascula; cada cambio se guarda al momento. */
public class WeighingService {

    private final Session session;
    /**
     * This is null until create runs or a weighing is given. save replaces it with the merged
     * instance.
     */
    private Peso weighing;

    /** La pesada que se continua, o null para una nueva. */
    public WeighingService(Peso weighing, Session session) {
        this.weighing = weighing;
        this.session = session;
    }

    /** Lee de nuevo la pesada con sus renglones. */
    public void load() throws AppException {
        // Reloading discards any in-memory state not yet merged.
        if (weighing != null) {
            weighing = Peso.findById(weighing.getId());
        }
    }

    /** Crea la pesada de hoy en la sucursal de la sesion, del cliente que da "client". */
    public void create(Map<String, Object> params) throws AppException {
        Peso peso = new Peso();
        peso.setFecha(new Date());
        peso.setCliente((Cliente) params.get("client"));
        peso.setSucursal(session.branch);
        weighing = peso;
        save();
    }

    /** Agrega un renglon: las cajas son los envases, la cantidad el peso bruto; toma la tara del envase o de la pesada. */
    public void addDetail(PriceOverride line) throws AppException {
        BigDecimal tare = line.getRelation() != null && line.getRelation().getTara() != null ? line.getRelation().getTara()
                : weighing.getTara();
        weighing.getDetalles().add(new PesoDet(weighing, line.getProduct(), line.getBoxCount(), line.getQuantity(), tare,
                line.getPrice(), line.getWarehouse()));
        save();
    }

    public void removeDetail(DetailLine line) throws AppException {
        // Removal is by equality. A line not in the list is ignored, but the weighing is still
        // saved.
        weighing.getDetalles().remove(line);
        save();
    }

    /** La tara de cada envase, para la pesada y todos sus renglones. */
    public void setTare(BigDecimal tare) throws AppException {
        weighing.setTara(tare);
        // Every line's tare is overwritten, including those set one by one with setDetailTare.
        for (PesoDet det : weighing.getDetalles()) {
            det.setTare(tare);
        }
        save();
    }

    public void setDetailTare(BigDecimal tare, DetailLine line) throws AppException {
        line.setTare(tare);
        save();
    }

    public void setDetailPrice(BigDecimal price, PricedLine line) throws AppException {
        line.setPrice(price);
        save();
    }

    public void setDetailObservation(String observation, PricedLine line) throws AppException {
        line.setObservation(observation);
        save();
    }

    public void setObservation(String observation) throws AppException {
        // Unlike most setters here, this does nothing before a weighing exists.
        if (weighing == null) {
            return;
        }
        weighing.setObservacion(observation);
        save();
    }

    public String getObservation() {
        return weighing == null ? null : weighing.getObservacion();
    }

    /** El precio del producto en la lista del cliente (o la de omision); null si no tiene precio. */
    public BigDecimal findPrice(Producto product) throws AppException {
        // Before a weighing exists, prices come from the session's default client.
        Cliente client = weighing == null ? session.defaultClient : weighing.getClient();
        ListaDePrecio list = client != null && client.getPriceList() != null ? client.getPriceList()
                : session.settings.getDefaultPriceList();
        BigDecimal price = new PriceCalculator(session).calculate(product, list, session.branch).getPrice();
        // A zero or negative price counts as no price.
        return price.signum() > 0 ? price : null;
    }

    /** Guarda la pesada a medias, con el cliente dado, para seguirla despues. */
    public void savePartial(Cliente client) throws AppException {
        if (weighing == null) {
            return;
        }
        weighing.setCliente(client);
        save();
    }

    /** Termina la pesada, del cliente que da "client": queda lista para venderse. */
    public void close(Map<String, Object> params) throws AppException {
        weighing.setCliente((Cliente) params.get("client"));
        weighing.setEstatus("closed");
        save();
    }

    /** La pesada, o null si aun no se pesa nada. */
    public Peso getWeighing() {
        return weighing;
    }

    public List<PesoDet> getDetails() {
        return weighing.getDetalles();
    }

    private void save() throws AppException {
        // merge returns the managed copy. Keeping it lets later changes and new lines refer to the
        // persisted entity.
        AppContext.transactions.execute(em -> weighing = em.merge(weighing));
    }
}
