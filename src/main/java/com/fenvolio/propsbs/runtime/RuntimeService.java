package com.fenvolio.propsbs.runtime;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.fenvolio.common.error.AppException;
import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;

/**
 * Estado de la conexion de la sesion, que revisa el keepalive: el usuario
 * firmado (account) y su registro en la tabla sesion (link).
 */
public class RuntimeService {

    /**
     * Fixed at construction; nothing here changes it.
     */
    private final boolean active;
    public final Account account = new Account();
    public final Link link = new Link();

    public RuntimeService(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    /** El usuario firmado en esta terminal. */
    public static class Account {
        public Usuario getCurrentUser() throws AppException {
            return AppContext.current.user;
        }
    }

    /** El registro de la sesion en la base de datos. */
    public static class Link {

        /**
         * Each call opens its own connection with the context's credentials, and
         * try-with-resources closes it.
         */
        private DataConnection open() throws SQLException {
            return ConnectionFactory.connect(AppContext.host, AppContext.port, AppContext.database,
                    AppContext.user, AppContext.password);
        }

        /** La sesion sigue activa: nadie la termino y la base de datos responde. */
        public boolean isAlive() throws AppException {
            // Without a session id there is no row to check, so the session counts as not alive.
            Integer id = AppContext.current.sessionId;
            if (id == null) {
                return false;
            }
            try (DataConnection con = open();
                    PreparedStatement st = con.prepareStatement("select estatus from sesion where id = ?")) {
                st.setInt(1, id);
                try (ResultSet rs = st.executeQuery()) {
                    // The session is alive only if its row exists and estatus is exactly "active".
                    // A missing row counts as ended.
                    return rs.next() && "active".equals(rs.getString(1));
                }
            } catch (SQLException ex) {
                // Any SQL failure, including an unreachable database, reads as not alive instead
                // of raising an error.
                return false;
            }
        }

        /** Registra la ultima actividad de la sesion. */
        public void ping() throws AppException {
            // Without a session id there is nothing to record.
            Integer id = AppContext.current.sessionId;
            if (id == null) {
                return;
            }
            try (DataConnection con = open();
                    PreparedStatement st = con.prepareStatement("update sesion set ultimo_acceso = now() where id = ?")) {
                st.setInt(1, id);
                st.executeUpdate();
                con.commit();
            } catch (SQLException ex) {
                // Unlike isAlive, a failure here is raised to the caller.
                throw new AppException("fail connection", ex);
            }
        }
    }
}
