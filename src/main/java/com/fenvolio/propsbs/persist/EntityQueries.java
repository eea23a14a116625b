package com.fenvolio.propsbs.persist;

import java.math.BigDecimal;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;

import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Query;
import jakarta.persistence.TypedQuery;

/**
 * Consultas comunes de los buscadores estaticos de las entidades: abren un
 * EntityManager de la fabrica indicada (o la de la aplicacion), ejecutan la
 * consulta con parametros posicionales (?1, ?2, ...) y lo cierran.
 */
final class EntityQueries {

    /**
     * Holds static helpers only, so it is never instantiated.
     */
    private EntityQueries() {
    }

    /**
     * A null factory means the application's own factory, so every helper that takes emf also
     * accepts null.
     */
    static EntityManagerFactory factory(EntityManagerFactory emf) {
        return emf != null ? emf : AppContext.persistence.getFactory();
    }

    /**
     * Binds positionally from 1, so params[0] fills ?1. The count and order of params must match
     * the placeholders in the query.
     */
    private static void bind(Query q, Object... params) {
        for (int i = 0; i < params.length; i++) {
            q.setParameter(i + 1, params[i]);
        }
    }

    /**
     * Wraps any runtime persistence failure in AppException with a fixed message and keeps the
     * cause.
     */
    static AppException error(RuntimeException ex) {
        return new AppException("database error", ex);
    }

    /**
     * A null id returns null without opening an EntityManager, because JPA's find rejects a null
     * primary key with IllegalArgumentException.
     */
    static <T> T find(EntityManagerFactory emf, Class<T> type, Object id) throws AppException {
        if (id == null) {
            return null;
        }
        // Each call opens and closes its own EntityManager, so the entities it returns are already
        // detached.
        EntityManager em = factory(emf).createEntityManager();
        try {
            return em.find(type, id);
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            // Closing in finally releases the manager both on success and after an error.
            em.close();
        }
    }

    static <T> T find(Class<T> type, Object id) throws AppException {
        return find(null, type, id);
    }

    static <T> List<T> list(EntityManagerFactory emf, Class<T> type, String jpql, Object... params) throws AppException {
        EntityManager em = factory(emf).createEntityManager();
        try {
            TypedQuery<T> q = em.createQuery(jpql, type);
            bind(q, params);
            return q.getResultList();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    static <T> List<T> list(Class<T> type, String jpql, Object... params) throws AppException {
        return list(null, type, jpql, params);
    }

    /**
     * Always uses the application factory. It returns null when there is no row instead of
     * throwing NoResultException. Which row comes first depends on the ORDER BY in jpql.
     */
    static <T> T first(Class<T> type, String jpql, Object... params) throws AppException {
        EntityManager em = factory(null).createEntityManager();
        try {
            TypedQuery<T> q = em.createQuery(jpql, type);
            bind(q, params);
            q.setMaxResults(1);
            List<T> found = q.getResultList();
            return found.isEmpty() ? null : found.get(0);
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /** Resultado escalar de una consulta JPQL (un maximo, una suma, una cuenta). */
    static Object scalar(EntityManagerFactory emf, String jpql, Object... params) throws AppException {
        EntityManager em = factory(emf).createEntityManager();
        try {
            Query q = em.createQuery(jpql);
            bind(q, params);
            // getSingleResult throws if there is no row or more than one, and that is wrapped as
            // AppException. An aggregate such as SUM over no rows yields a single null.
            return q.getSingleResult();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /** Resultado de una consulta JPQL de agregado; cero si no hay filas. */
    static BigDecimal sum(EntityManagerFactory emf, String jpql, Object... params) throws AppException {
        // A null aggregate, as from SUM over no rows, becomes zero.
        return toDecimal(scalar(emf, jpql, params));
    }

    static BigDecimal sum(String jpql, Object... params) throws AppException {
        return sum(null, jpql, params);
    }

    /** Resultado de una consulta JPQL de cuenta; cero si es null. */
    static long count(EntityManagerFactory emf, String jpql, Object... params) throws AppException {
        Object value = scalar(emf, jpql, params);
        return value == null ? 0 : ((Number) value).longValue();
    }

    /**
     * Null becomes ZERO and a BigDecimal is returned as is. Other values go through toString, so a
     * Double 0.1 gives 0.1 rather than the long binary expansion of new BigDecimal(double).
     * Non-numeric text throws NumberFormatException.
     */
    static BigDecimal toDecimal(Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return new BigDecimal(value.toString());
    }

    /** Filas de una consulta JPQL con varias columnas. */
    @SuppressWarnings("unchecked")
    static List<Object[]> rows(EntityManagerFactory emf, String jpql, Object... params) throws AppException {
        EntityManager em = factory(emf).createEntityManager();
        try {
            // A select with several items yields Object[] rows. With a single item, JPA returns
            // plain values despite the declared type.
            Query q = em.createQuery(jpql);
            bind(q, params);
            return q.getResultList();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /** Filas de una consulta SQL nativa. */
    @SuppressWarnings("unchecked")
    static List<Object[]> nativeRows(String sql, Object... params) throws AppException {
        EntityManager em = factory(null).createEntityManager();
        try {
            Query q = em.createNativeQuery(sql);
            bind(q, params);
            return q.getResultList();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /**
     * Entidades de una tabla que cumplen una condicion SQL construida por un
     * panel de filtros (con o sin WHERE inicial); alias de la tabla: A.
     */
    @SuppressWarnings("unchecked")
    static <T> List<T> filter(Class<T> type, String table, String condition, String order) throws AppException {
        // table, condition and order go into the SQL text as given, and no parameters are bound.
        // For example, "entrega", "x = 1" and "A.fecha DESC" give SELECT A.* FROM entrega A WHERE
        // x = 1 ORDER BY A.fecha DESC.
        String sql = "SELECT A.* FROM " + table + " A " + where(condition) + (order == null ? "" : " ORDER BY " + order);
        EntityManager em = factory(null).createEntityManager();
        try {
            return em.createNativeQuery(sql, type).getResultList();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /**
     * Null or blank gives no WHERE. A leading "where " (any case) is kept as is. A leading "and "
     * is prefixed, so "AND x = 1" becomes "WHERE TRUE AND x = 1".
     */
    static String where(String condition) {
        if (condition == null || condition.isBlank()) {
            return "";
        }
        String c = condition.trim();
        String lower = c.toLowerCase();
        if (lower.startsWith("where ")) {
            return c;
        }
        if (lower.startsWith("and ")) {
            return "WHERE TRUE " + c;
        }
        return "WHERE " + c;
    }

    /** Entidades de una consulta SQL nativa con parametros posicionales (?1, ?2, ...). */
    @SuppressWarnings("unchecked")
    static <T> List<T> nativeList(Class<T> type, String sql, Object... params) throws AppException {
        EntityManager em = factory(null).createEntityManager();
        try {
            Query q = em.createNativeQuery(sql, type);
            bind(q, params);
            return q.getResultList();
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /** Resultado numerico de una consulta SQL nativa de una sola columna; cero si es null. */
    static BigDecimal nativeSum(String sql, Object... params) throws AppException {
        EntityManager em = factory(null).createEntityManager();
        try {
            Query q = em.createNativeQuery(sql);
            bind(q, params);
            // getResultList avoids an exception on no rows. Only the first row is read, and an
            // empty result becomes zero.
            List<?> found = q.getResultList();
            return toDecimal(found.isEmpty() ? null : found.get(0));
        } catch (RuntimeException ex) {
            throw error(ex);
        } finally {
            em.close();
        }
    }

    /** Inicio del dia de la fecha (00:00:00.000). */
    static java.util.Date startOfDay(java.util.Date date) {
        // Calendar.getInstance uses the JVM default time zone, so midnight here is local midnight.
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
        // A date exactly at local midnight counts as a whole day: day D 00:00 gives D+1 00:00. D
        // 15:30 gives 15:30 plus 1 ms, so that instant stays inside the exclusive bound.
        if (to.equals(startOfDay(to))) {
            return nextDay(to);
        }
        return new java.util.Date(to.getTime() + 1);
    }

    /** Inicio del dia siguiente a la fecha: limite exclusivo de un rango de dias. */
    static java.util.Date nextDay(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(startOfDay(date));
        // add carries into the next month and year, so the last day of a month moves to day 1 of
        // the next.
        c.add(java.util.Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Inicio (dia 1, 00:00) del mes de la fecha. */
    static java.util.Date startOfMonth(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(startOfDay(date));
        c.set(java.util.Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    /** Inicio del mes siguiente al de la fecha: limite exclusivo del mes. */
    static java.util.Date nextMonth(java.util.Date date) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(startOfMonth(date));
        // Starting from day 1 keeps the month step from clamping. Day 31 would otherwise land on
        // the last day of a shorter month.
        c.add(java.util.Calendar.MONTH, 1);
        return c.getTime();
    }

    /** Ejecuta una escritura en una transaccion de la aplicacion. */
    static void write(TransactionWork work) throws AppException {
        // The transaction itself is run by AppContext.persistence.execute, which supplies the
        // EntityManager passed to work.
        AppContext.persistence.execute(work::run);
    }

    interface TransactionWork {
        void run(EntityManager em) throws AppException;
    }
}
