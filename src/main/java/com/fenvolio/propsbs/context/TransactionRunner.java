/*
 * Builds the JPA EntityManagerFactory for the "bspos" unit on first use, from the PostgreSQL
 * connection values in AppContext. It then runs each Work in its own EntityManager and
 * transaction. Calls on one instance share the factory under its lock; close drops it, so the next
 * getFactory builds a new one from the current values.
 */
package com.fenvolio.propsbs.context;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.EntityTransaction;
import jakarta.persistence.Persistence;

/**
 * Acceso JPA de la aplicacion: la EntityManagerFactory de la unidad "bspos",
 * conectada con los valores de arranque de AppContext, y la ejecucion de un
 * trabajo dentro de una transaccion.
 */
public class TransactionRunner {

    /** Trabajo que se ejecuta con un EntityManager dentro de una transaccion. */
    public interface Work {
        void run(EntityManager em) throws AppException;
    }

    private EntityManagerFactory factory;

    public synchronized EntityManagerFactory getFactory() {
        if (factory == null || !factory.isOpen()) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("jakarta.persistence.jdbc.url", "jdbc:postgresql://" + AppContext.host + ":"
                    + AppContext.port + "/" + AppContext.database);
            properties.put("jakarta.persistence.jdbc.user", AppContext.user);
            // A null password is sent as an empty string.
            properties.put("jakarta.persistence.jdbc.password", AppContext.password == null ? "" : AppContext.password);
            factory = Persistence.createEntityManagerFactory("bspos", properties);
        }
        return factory;
    }

    /**
     * AppException passes through as is; any RuntimeException is logged and wrapped as "database
     * error".
     */
    public void execute(Work work) throws AppException {
        EntityManager em = getFactory().createEntityManager();
        EntityTransaction tx = em.getTransaction();
        try {
            tx.begin();
            work.run(em);
            tx.commit();
        } catch (AppException ex) {
            throw ex;
        } catch (RuntimeException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            throw new AppException("database error", ex);
        } finally {
            // Still active when the work failed before commit, so its partial changes are rolled
            // back; the EntityManager is closed in every case.
            if (tx.isActive()) {
                tx.rollback();
            }
            em.close();
        }
    }

    public void inTransaction(Work work) throws AppException {
        execute(work);
    }

    public void runInTransaction(Work work) throws AppException {
        execute(work);
    }

    public synchronized void close() {
        if (factory != null && factory.isOpen()) {
            factory.close();
        }
        factory = null;
    }
}
