package com.fenvolio.propsbs.security;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsand.main.Basics;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;

/** La contrasena y los derechos de un usuario. */
public class UserPermissions {

    private final Usuario user;

    public UserPermissions(Usuario user) {
        this.user = user;
    }

    /** La contrasena dada es la del usuario (se compara su MD5, como al firmarse). */
    public boolean matchesPassword(String password) {
        // A null user, null stored password or null input gives false rather than an exception.
        // The case of the hashes is ignored.
        return user != null && user.getPassword() != null && password != null
                && user.getPassword().equalsIgnoreCase(Basics.getPasswordMD5(password));
    }

    /** Guarda la nueva contrasena del usuario, ya en MD5. */
    public void updatePassword(String passwordMD5) throws AppException {
        if (user == null || user.getId() == null) {
            throw new AppException("indicate valid user");
        }
        // The value is stored as given and not hashed here, so the caller must pass the MD5.
        if (passwordMD5 == null || passwordMD5.isEmpty()) {
            throw new AppException("enter new password");
        }
        AppContext.persistence.execute(em -> {
            // The new value goes to the row loaded here. The given user object may be detached.
            Usuario stored = em.find(Usuario.class, user.getId());
            if (stored == null) {
                throw new AppException("indicate valid user");
            }
            stored.setPassword(passwordMD5);
        });
        // Set only after the save, so a failed save leaves the old password in memory.
        user.setPassword(passwordMD5);
    }

    /** El usuario administra los derechos (ver {@link Usuario#getRightsAdmin()}). */
    public boolean getRightsAdmin() {
        // A null user has no rights.
        return user != null && user.getRightsAdmin();
    }

    /**
     * Same value as getRightsAdmin. There is no separate admin flag.
     */
    public boolean isAdmin() {
        return getRightsAdmin();
    }

    /** Saldo de caja por usuario de la sucursal hasta la fecha (charge.balance). */
    public static java.util.List<com.fenvolio.propsbs.cash.CashMovement> getUserTotals(java.util.Date to,
            com.fenvolio.propsbs.persist.Sucursal branch) throws AppException {
        return com.fenvolio.propsbs.persist.CajaDet.getUserTotals(to, branch);
    }
}
