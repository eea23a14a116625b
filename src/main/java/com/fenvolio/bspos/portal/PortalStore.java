package com.fenvolio.bspos.portal;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.UUID;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.data.support.ConnectionFactory;
import com.fenvolio.propsbs.context.AppContext;

/**
 * Los datos de la instalacion que se registran en el portal, guardados en la
 * base de datos (tabla portal_instalacion) y tomados de la empresa.
 */
public final class PortalStore {

    private PortalStore() {
    }

    public static DataConnection openConnection() throws SQLException {
        return ConnectionFactory.connect(AppContext.host, AppContext.port, AppContext.database,
                AppContext.user, AppContext.password);
    }

    /** La instalacion registrada; la primera vez le asigna su identificador. */
    public static Installation readInstallation(DataConnection connection) throws SQLException {
        try (Statement st = connection.createStatement();
                ResultSet rs = st.executeQuery("select instalacion_id, token from portal_instalacion order by id limit 1")) {
            if (rs.next()) {
                return new Installation((UUID) rs.getObject(1), rs.getString(2));
            }
        }
        UUID id = UUID.randomUUID();
        try (PreparedStatement st = connection.prepareStatement("insert into portal_instalacion(instalacion_id) values (?)")) {
            st.setObject(1, id);
            st.executeUpdate();
        }
        connection.commit();
        return new Installation(id, null);
    }

    /** Los datos del negocio con que se llena el registro. */
    public static BusinessData readBusinessData(DataConnection connection) throws SQLException {
        BusinessData data = new BusinessData();
        try (Statement st = connection.createStatement()) {
            try (ResultSet rs = st.executeQuery("select nombre, telefono, email, ciudad, estado from empresa order by id limit 1")) {
                if (rs.next()) {
                    data.businessName = rs.getString(1);
                    data.phone = rs.getString(2);
                    data.email = rs.getString(3);
                    data.city = rs.getString(4);
                    data.state = rs.getString(5);
                }
            }
            try (ResultSet rs = st.executeQuery("select count(distinct coalesce(terminal, 0)) from sesion")) {
                data.terminals = rs.next() ? Math.max(1, rs.getInt(1)) : 1;
            }
        }
        return data;
    }

    public static void saveToken(DataConnection connection, String token) throws SQLException {
        try (PreparedStatement st = connection.prepareStatement("update portal_instalacion set token = ?")) {
            st.setString(1, token);
            st.executeUpdate();
        }
        connection.commit();
    }

    public static final class Installation {
        private final UUID installationId;
        private final String token;

        Installation(UUID installationId, String token) {
            this.installationId = installationId;
            this.token = token;
        }

        public UUID getInstallationId() {
            return installationId;
        }

        public String getToken() {
            return token;
        }
    }

    public static final class BusinessData {
        private int terminals = 1;
        private String businessName;
        private String phone;
        private String email;
        private String city;
        private String state;

        public int getTerminals() {
            return terminals;
        }

        public String getBusinessName() {
            return businessName;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }
    }
}
