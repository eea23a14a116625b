package com.fenvolio.propsbs.persist;

import java.math.BigDecimal;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

/**
 * Consultas que comparten los buscadores estaticos de las entidades: abren un EntityManager de la
 * fabrica indicada (o de la fabrica de la aplicacion), ejecutan la consulta y lo cierran.
 * Los parametros se pasan por pares nombre, valor.
 */
final class PersistQueries {

    private PersistQueries() {
    }

    static EntityManagerFactory factory() throws AppException {
        try {
            return AppContext.persistence.getFactory();
        } catch (RuntimeException ex) {
            throw new AppException("database error", ex);
        }
    }

    private static AppException failure(RuntimeException ex) {
        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        return new AppException("database error", ex);
    }

    private static void bind(Query query, Object... params) {
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.setParameter((String) params[i], params[i + 1]);
        }
    }

    static <T> List<T> list(EntityManagerFactory factory, String jpql, Class<T> type, Object... params) throws AppException {
        EntityManager em = (factory == null ? factory() : factory).createEntityManager();
        try {
            TypedQuery<T> query = em.createQuery(jpql, type);
            bind(query, params);
            return query.getResultList();
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    static <T> List<T> list(String jpql, Class<T> type, Object... params) throws AppException {
        return list(null, jpql, type, params);
    }

    /** Como list, limitada a las primeras max filas. */
    static <T> List<T> top(int max, String jpql, Class<T> type, Object... params) throws AppException {
        EntityManager em = factory().createEntityManager();
        try {
            TypedQuery<T> query = em.createQuery(jpql, type);
            bind(query, params);
            query.setMaxResults(max);
            return query.getResultList();
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    /** La primera fila de la consulta, o null. */
    static <T> T first(String jpql, Class<T> type, Object... params) throws AppException {
        List<T> rows = top(1, jpql, type, params);
        return rows.isEmpty() ? null : rows.get(0);
    }

    static <T> T find(Class<T> type, Object id) throws AppException {
        if (id == null) {
            return null;
        }
        EntityManager em = factory().createEntityManager();
        try {
            return em.find(type, id);
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    /** Resultado escalar de una consulta JPQL (una suma, una cuenta). */
    static Object scalar(EntityManagerFactory factory, String jpql, Object... params) throws AppException {
        EntityManager em = (factory == null ? factory() : factory).createEntityManager();
        try {
            Query query = em.createQuery(jpql);
            bind(query, params);
            return query.getSingleResult();
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    /** Suma JPQL; cero si no hay filas. */
    static BigDecimal sum(EntityManagerFactory factory, String jpql, Object... params) throws AppException {
        Object value = scalar(factory, jpql, params);
        if (value == null) {
            return BigDecimal.ZERO;
        }
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
    }

    static long count(EntityManagerFactory factory, String jpql, Object... params) throws AppException {
        Object value = scalar(factory, jpql, params);
        return value == null ? 0 : ((Number) value).longValue();
    }

    /** Filas de una consulta SQL nativa. */
    @SuppressWarnings("unchecked")
    static List<Object[]> nativeRows(String sql, Object... positional) throws AppException {
        EntityManager em = factory().createEntityManager();
        try {
            Query query = em.createNativeQuery(sql);
            for (int i = 0; i < positional.length; i++) {
                query.setParameter(i + 1, positional[i]);
            }
            return query.getResultList();
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    /** Entidades de una consulta SQL nativa que devuelve filas completas de la tabla de la entidad. */
    @SuppressWarnings("unchecked")
    static <T> List<T> nativeList(String sql, Class<T> type, Object... positional) throws AppException {
        EntityManager em = factory().createEntityManager();
        try {
            Query query = em.createNativeQuery(sql, type);
            for (int i = 0; i < positional.length; i++) {
                query.setParameter(i + 1, positional[i]);
            }
            return query.getResultList();
        } catch (RuntimeException ex) {
            throw failure(ex);
        } finally {
            em.close();
        }
    }

    /** Inicio del dia de la fecha dada. */
    static java.util.Date startOfDay(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        c.set(java.util.Calendar.HOUR_OF_DAY, 0);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Limite exclusivo de un rango que termina en la fecha dada: una fecha sin hora (medianoche)
     * abarca todo ese dia; una fecha con hora abarca hasta ese instante.
     */
    static java.util.Date until(java.util.Date to) {
        if (to == null) {
            return null;
        }
        if (to.equals(startOfDay(to))) {
            return nextDay(to);
        }
        return new java.util.Date(to.getTime() + 1);
    }

    /** Inicio del dia siguiente a la fecha dada (limite exclusivo de un dia). */
    static java.util.Date nextDay(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(startOfDay(date));
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }
}
