package com.fenvolio.propsbs.restaurant.service;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.restaurant.domain.RestaurantWaiter;

/** Los meseros de la empresa y su PIN. */
public class WaiterService {

    /** El mesero de la empresa con ese PIN (MD5), o null. */
    public RestaurantWaiter findByPin(int companyId, String pin) throws AppException {
        // The one-element array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        RestaurantWaiter[] waiter = new RestaurantWaiter[1];
        // The PIN is compared exactly as given, so the caller must pass it in the same stored
        // form. When several waiters match, the first row returned wins.
        AppContext.persistence.execute(em -> waiter[0] = em.createQuery("SELECT w FROM RestaurantWaiter w WHERE w.companyId = ?1"
                + " AND w.pin = ?2", RestaurantWaiter.class).setParameter(1, companyId).setParameter(2, pin)
                .getResultStream().findFirst().orElse(null));
        return waiter[0];
    }

    /** Guarda el mesero (uno nuevo si es null); el PIN (MD5) solo cambia si no es null. */
    public static RestaurantWaiter saveWaiter(String name, boolean active, boolean printBill, Integer companyId,
            RestaurantWaiter waiter, String pin) throws AppException {
        RestaurantWaiter[] saved = new RestaurantWaiter[1];
        AppContext.persistence.execute(em -> {
            // An existing waiter is reloaded by id in this unit of work, so its changes are
            // tracked without persist. Only a new one is persisted, below.
            RestaurantWaiter target = waiter == null ? new RestaurantWaiter() : em.find(RestaurantWaiter.class, waiter.getId());
            target.setName(name);
            target.setActive(active);
            target.setPrintBill(printBill);
            target.setCompanyId(companyId);
            // A null pin keeps the stored PIN.
            if (pin != null) {
                target.setPin(pin);
            }
            if (waiter == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }
}
