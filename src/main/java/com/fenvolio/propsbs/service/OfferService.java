package com.fenvolio.propsbs.service;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.OfertasDet;
import com.fenvolio.propsbs.persist.Ofertas;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;

/**
 * Periodos de ofertas ({@code ofertas}) y sus productos ({@code ofertas_det}): alta del periodo, productos o
 * categorias enteras con sus descuentos, y cancelacion o vencimiento del periodo. Un periodo se edita solo
 * mientras esta "active"; despues queda "canceled" o "expired".
 * <p>
 * Cada producto toma al agregarse los dos descuentos del periodo; su maximo (cantidad maxima que se vende con
 * descuento) empieza en 0, sin limite, y su cantidad vendida con descuento en 0.
 */
public class OfferService {

    private static final String ACTIVE = "active";
    private static final String CANCELED = "canceled";
    private static final String EXPIRED = "expired";

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * Null until a period is given or created. checkActive refuses every change until then.
     */
    private Ofertas offer;
    /** Los productos del periodo, leidos al abrirlo y al dia con lo que se agrega o quita. */
    private final List<OfertasDet> details = new ArrayList<>();

    /** Para crear un periodo nuevo con {@link #createOffer}. */
    public OfferService() {
    }

    /** Para editar, cancelar o vencer un periodo existente; lee sus productos. */
    public OfferService(Ofertas offer) throws AppException {
        this.offer = offer;
        if (offer != null && offer.getId() != null) {
            // A period without an id has no products to read.
            details.addAll(OfertasDet.findByOffer(offer));
        }
    }

    public Ofertas getOffer() {
        return offer;
    }

    /**
     * Crea el periodo, activo. Sin fin ({@code infinite}) la fecha final no se guarda.
     *
     * @param user quien lo crea; queda en la observacion del periodo
     */
    public Ofertas createOffer(Date start, Date end, boolean infinite, String name, BigDecimal discount,
            BigDecimal discountTwo, ListaDePrecio priceList, Sucursal branch, Usuario user) throws AppException {
        if (name == null || name.trim().isEmpty() || start == null || (!infinite && end == null)) {
            throw new BusinessException("need fill required fields");
        }
        // A start equal to the end is accepted.
        if (!infinite && start.after(end)) {
            throw new BusinessException("the final hour must be after that initial");
        }
        // Null discounts are stored as 0. Any other value must be between 0 and 100, inclusive.
        BigDecimal first = checkDiscount(discount);
        BigDecimal second = checkDiscount(discountTwo);
        Ofertas created = new Ofertas();
        created.setName(name.trim());
        created.setStart(start);
        created.setEnd(infinite ? null : end);
        created.setIndefinite(infinite);
        created.setStatus(ACTIVE);
        created.setDiscount(first);
        created.setDiscountTwo(second);
        created.setPriceList(priceList);
        created.setBranch(branch);
        if (user != null) {
            // The observation holds the creator's user name.
            created.setObservation(user.getUserName());
        }
        // The period is persisted before it replaces the current one, so a failed persist leaves
        // the service on its previous period.
        AppContext.persistence.execute(em -> em.persist(created));
        offer = created;
        // The new period starts with no products.
        details.clear();
        return offer;
    }

    /** Los productos del periodo, en el orden en que se agregaron. */
    public List<OfertasDet> getDetails() {
        // A copy, so callers cannot change the internal list. Changes go through add and remove so
        // the list matches the database.
        return new ArrayList<>(details);
    }

    /** Agrega el producto al periodo con los descuentos del periodo. */
    public OfertasDet addProduct(Producto product) throws AppException {
        checkActive();
        if (product == null) {
            throw new BusinessException("select product");
        }
        // The duplicate check looks only at the loaded products, not at the database.
        for (OfertasDet det : details) {
            if (product.equals(det.getProduct())) {
                throw new BusinessException("the product is already in the offer");
            }
        }
        OfertasDet det = newDetail(product);
        AppContext.persistence.execute(em -> em.persist(det));
        details.add(det);
        return det;
    }

    /** Agrega los productos activos de la categoria que el periodo aun no tiene. */
    public void addCategory(Categoria category) throws AppException {
        checkActive();
        if (category == null) {
            throw new BusinessException("select category");
        }
        // The set skips products already in the period, and any product the query returns twice.
        Set<Producto> present = new HashSet<>();
        for (OfertasDet det : details) {
            present.add(det.getProduct());
        }
        List<OfertasDet> added = new ArrayList<>();
        for (Producto product : Producto.findByCategory(true, false, "", category)) {
            if (present.add(product)) {
                added.add(newDetail(product));
            }
        }
        if (added.isEmpty()) {
            return;
        }
        // All new products are saved in one transaction. The list grows only if it succeeds.
        AppContext.persistence.execute(em -> {
            for (OfertasDet det : added) {
                em.persist(det);
            }
        });
        details.addAll(added);
    }

    /** Quita el producto del periodo; no si ya se vendio con el descuento. */
    public void removeDetail(OfertasDet detail) throws AppException {
        checkActive();
        // Any quantity already sold with the discount blocks removal. Null or zero allows it.
        if (detail.getWithDiscount() != null && detail.getWithDiscount().signum() > 0) {
            throw new BusinessException("can't remove cause there are sales with this discount");
        }
        AppContext.persistence.execute(em -> {
            // A row that is already gone is ignored, and the product still leaves the list.
            OfertasDet found = em.find(OfertasDet.class, detail.getId());
            if (found != null) {
                em.remove(found);
            }
        });
        details.remove(detail);
    }

    public void setDiscount(BigDecimal discount, OfertasDet detail) throws AppException {
        checkActive();
        // A null discount resets the product to 0. The merge writes the whole detail as the caller
        // holds it.
        detail.setDiscount(checkDiscount(discount));
        AppContext.persistence.execute(em -> em.merge(detail));
    }

    public void setDiscountTwo(BigDecimal discount, OfertasDet detail) throws AppException {
        checkActive();
        detail.setDiscountTwo(checkDiscount(discount));
        AppContext.persistence.execute(em -> em.merge(detail));
    }

    /** Cantidad maxima que se vende con descuento (0: sin limite). */
    public void setMax(BigDecimal max, OfertasDet detail) throws AppException {
        checkActive();
        // Zero means no limit. Unlike discounts, null is refused rather than turned into 0.
        if (max == null || max.signum() < 0) {
            throw new BusinessException("the quantity is not valid");
        }
        detail.setMax(max);
        AppContext.persistence.execute(em -> em.merge(detail));
    }

    /** Cancela el periodo activo. */
    public void cancel() throws AppException {
        changeStatus(CANCELED);
    }

    /** Marca el periodo activo como vencido. */
    public void expire() throws AppException {
        changeStatus(EXPIRED);
    }

    private void changeStatus(String status) throws AppException {
        // The loaded copy is checked first, then the stored row, since the status may have changed
        // in the database.
        checkActive();
        Ofertas[] saved = new Ofertas[1];
        AppContext.persistence.execute(em -> {
            Ofertas target = em.find(Ofertas.class, offer.getId());
            if (!ACTIVE.equals(target.getStatus())) {
                throw new BusinessException("the document is not active");
            }
            target.setStatus(status);
            saved[0] = target;
        });
        // The period read in the transaction replaces the loaded one, so later edits see the new
        // status and are refused.
        offer = saved[0];
    }

    private OfertasDet newDetail(Producto product) {
        OfertasDet det = new OfertasDet();
        det.setOffer(offer);
        det.setProduct(product);
        // The product takes the period's discounts at the time it is added. Later changes to one
        // product do not touch the period.
        det.setDiscount(offer.getDiscount() == null ? BigDecimal.ZERO : offer.getDiscount());
        det.setDiscountTwo(offer.getDiscountTwo() == null ? BigDecimal.ZERO : offer.getDiscountTwo());
        det.setMax(BigDecimal.ZERO);
        det.setWithDiscount(BigDecimal.ZERO);
        return det;
    }

    private void checkActive() throws AppException {
        if (offer == null || offer.getId() == null) {
            throw new BusinessException("select document");
        }
        if (!ACTIVE.equals(offer.getStatus())) {
            throw new BusinessException("the document is not active");
        }
    }

    private static BigDecimal checkDiscount(BigDecimal discount) throws AppException {
        if (discount == null) {
            return BigDecimal.ZERO;
        }
        // 100 is accepted; 100.01 or -0.01 is refused.
        if (discount.signum() < 0 || discount.compareTo(HUNDRED) > 0) {
            throw new BusinessException("the discount is not valid");
        }
        return discount;
    }
}
