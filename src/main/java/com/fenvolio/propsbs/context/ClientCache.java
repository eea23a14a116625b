package com.fenvolio.propsbs.context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Cliente;

/**
 * Los clientes activos en memoria, para los buscadores de clientes: se leen de la base la primera vez
 * y el catalogo de clientes los mantiene al dar de alta o modificar uno.
 */
public class ClientCache {

    private List<Cliente> clients;

    /**
     * The clients are loaded once. If the query fails, the error is logged and an empty list is
     * returned, but clients stays null, so the next call tries again.
     */
    private synchronized List<Cliente> load() {
        if (clients == null) {
            try {
                clients = new ArrayList<>(Cliente.findActive());
            } catch (AppException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                return new ArrayList<>();
            }
        }
        return clients;
    }

    /** Los clientes activos. */
    public synchronized List<Cliente> findAll() {
        // Callers get a copy, so changing the returned list does not change the cache.
        return new ArrayList<>(load());
    }

    /** Alias de {@link #findAll()}: los clientes de la empresa. */
    public List<Cliente> getCompanyId() {
        return findAll();
    }

    /** Los clientes activos cuyo nombre contiene el texto. */
    public synchronized List<Cliente> search(String text) {
        // Matching ignores case and uses Locale.ROOT. Null text matches every client that has a
        // name. For example, "ana" matches "MARIANA".
        String key = text == null ? "" : text.toUpperCase(Locale.ROOT);
        List<Cliente> found = new ArrayList<>();
        for (Cliente c : load()) {
            if (c.getName() != null && c.getName().toUpperCase(Locale.ROOT).contains(key)) {
                found.add(c);
            }
        }
        return found;
    }

    public List<Cliente> findClients(String text) {
        return search(text);
    }

    /** Alias de {@link #findAll()}. */
    public List<Cliente> getValue() {
        return findAll();
    }

    /** Alias de {@link #findAll()}. */
    public List<Cliente> get() {
        return findAll();
    }

    /** Un cliente nuevo. */
    public synchronized void add(Cliente client) {
        // A new client shows up only if it is active and the cache is already loaded.
        update(client);
    }

    /** Un cliente modificado: reemplaza al anterior; si ya no esta activo, sale de la lista. */
    public synchronized void update(Cliente client) {
        // Before the first load there is nothing to update. The next load reads the change from
        // the database.
        if (client == null || clients == null) {
            return;
        }
        // remove relies on Cliente.equals, so the old entry goes only if it equals the new one.
        clients.remove(client);
        if (client.isActive()) {
            clients.add(client);
        }
    }

    /** Olvida los clientes leidos (otra base o sesion). */
    public synchronized void clear() {
        // The next lookup reloads from the database.
        clients = null;
    }

    /** Alias de {@link #findAll()}. */
    public List<Cliente> getClients() {
        return findAll();
    }

    /** Alias de {@link #findAll()}. */
    public List<Cliente> getProvider() {
        return findAll();
    }
}
