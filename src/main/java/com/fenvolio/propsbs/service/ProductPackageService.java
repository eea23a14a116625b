/*
 * Removes one component row from a package and records the removal in the package's product log,
 * both inside a single persistence call. The constructor keeps the component. Delete looks the
 * component up again by id, builds a "quantity x code" text of the old value and writes the log
 * entry before it removes the row.
 */
package com.fenvolio.propsbs.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsbs.persist.ProductoPaquete;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

/** Operaciones sobre un componente de un paquete (kit). */
public class ProductPackageService {

    private final ProductoPaquete component;

    public ProductPackageService(ProductoPaquete component) {
        this.component = component;
    }

    /** Quita el componente de su paquete; lo anota en la bitacora del paquete con el usuario de la sesion. */
    public void delete(Session session) throws AppException {
        // An unsaved or absent component has nothing stored to delete, so the method returns
        // without touching the database.
        if (component == null || component.getId() == null) {
            return;
        }
        Usuario user = session == null ? null : session.user;
        AppContext.persistence.execute(em -> {
            ProductoPaquete target = em.find(ProductoPaquete.class, component.getId());
            if (target == null) {
                return;
            }
            // For example, quantity 2.500 with code "A1" becomes "2.5 x A1". stripTrailingZeros
            // drops the zeros and toPlainString avoids exponent notation.
            String before = (target.getQuantity() == null ? "" : target.getQuantity().stripTrailingZeros().toPlainString())
                    + " x " + (target.getProduct() == null ? "" : target.getProduct().getCode());
            // If there is no session user, or the user has no id, the log entry is written without
            // an author.
            Usuario author = user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
            em.persist(new ProductoLog(target.getPackage(), "package", "component", before, null, author));
            em.remove(target);
        });
    }
}
