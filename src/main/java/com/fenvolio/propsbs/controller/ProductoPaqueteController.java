package com.fenvolio.propsbs.controller;

import java.math.BigDecimal;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/**
 * Alta y cambio de un componente de un paquete (kit): un producto con su cantidad que forma parte del
 * paquete, por omision, opcional, o uno a elegir de un grupo ("solo uno"), con un precio adicional.
 * Cada cambio queda en la bitacora del paquete.
 */
public class ProductoPaqueteController {

    private final ProductoPaquete component;

    /** @param component el componente que se modifica, o null para agregar uno nuevo */
    public ProductoPaqueteController(ProductoPaquete component) {
        this.component = component;
    }

    /**
     * Guarda el componente y lo devuelve.
     *
     * @param justOne   el componente es uno a elegir de su grupo (entonces tambien es opcional)
     * @param group     grupo del componente cuando {@code justOne}; si no, se guarda 0 (sin grupo)
     * @param optional  el componente es opcional
     * @param extra     precio adicional al elegir el componente (null: 0)
     * @param quantity  cantidad del producto en el paquete (mayor que cero)
     * @throws ControllerException si falta la cantidad o no es positiva, si el paquete aun no se guarda o si
     *                             el componente es el mismo paquete u otro paquete
     */
    public ProductoPaquete save(boolean justOne, Integer group, String note, boolean optional, BigDecimal extra,
            BigDecimal quantity, Producto product, Producto aPackage, Session session) throws AppException {
        // signum() rejects zero and negative values alike, and 0.00 counts as zero just like 0.
        if (quantity == null || quantity.signum() <= 0) {
            throw new ControllerException("quantity must be greater than zero");
        }
        if (product == null || product.getId() == null) {
            throw new ControllerException("select a product");
        }
        if (aPackage == null || aPackage.getId() == null) {
            throw new ControllerException("save the product first");
        }
        // A component may be neither the package itself nor any product flagged as a package, so
        // packages never nest.
        if (product.equals(aPackage) || product.isPackage()) {
            throw new ControllerException("a package is not allow");
        }
        // The user is read before the transaction. With no session, the change is logged without
        // an author.
        Usuario user = session == null ? null : session.user;
        ProductoPaquete[] saved = new ProductoPaquete[1];
        AppContext.persistence.execute(em -> {
            // A component with no id is treated as new, the same as null. One with an id is
            // reloaded in this transaction and fails if it no longer exists.
            ProductoPaquete target = component == null || component.getId() == null
                    ? new ProductoPaquete() : em.find(ProductoPaquete.class, component.getId());
            if (target == null) {
                throw new ControllerException("component does not exist");
            }
            // The text is taken before the setters run so the log holds both the old and the new
            // state. It is null for a new component.
            String before = target.getId() == null ? null : describe(target);
            // Package and product are reloaded by id so the component points at managed entities,
            // not the caller's instances.
            target.setPackage(em.find(Producto.class, aPackage.getId()));
            target.setProduct(em.find(Producto.class, product.getId()));
            target.setQuantity(quantity);
            target.setAdditional(extra == null ? BigDecimal.ZERO : extra);
            target.setNote(note == null || note.trim().isEmpty() ? null : note.trim());
            target.setJustOne(justOne);
            // Just-one implies optional. The group is forced to 0 whenever just-one is off, so an
            // old group is dropped when just-one is turned off.
            target.setOptional(justOne || optional);
            target.setGroup(justOne && group != null ? group : 0);
            if (target.getId() == null) {
                em.persist(target);
            }
            Usuario author = user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
            // Every save, including a new component, writes one log row against the package.
            em.persist(new ProductoLog(target.getPackage(), "package", "component", before, describe(target), author));
            saved[0] = target;
        });
        return saved[0];
    }

    /** Texto del componente para la bitacora: "2 x CODIGO (opcional, grupo 1)". */
    static String describe(ProductoPaquete c) {
        StringBuilder text = new StringBuilder();
        // stripTrailingZeros with toPlainString prints 2.000 as "2", 1.50 as "1.5" and 1E+1 as
        // "10", never in exponent form.
        text.append(c.getQuantity() == null ? "" : c.getQuantity().stripTrailingZeros().toPlainString())
                .append(" x ").append(c.getProduct() == null ? "" : c.getProduct().getCode());
        // Just-one is tested first. Since it also sets optional, such a component is never
        // described as merely optional.
        if (c.isJustOne()) {
            text.append(" (just one, group ").append(c.getGroup()).append(')');
        } else if (c.isOptional()) {
            text.append(" (optional)");
        }
        return text.toString();
    }
}
