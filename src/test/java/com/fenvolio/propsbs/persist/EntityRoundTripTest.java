/*
 * Persists one instance of every entity in the persistence unit and reads it back, finding
 * mappings that the test schema rejects or that do not survive a round trip. persist builds each
 * instance by reflection, filling basic attributes through sample and filling references by first
 * persisting the target class. It records each class in persisted or failed, so each class is made
 * at most once. readBack loads the row in another EntityManager and compares each attribute,
 * relations by identifier and basic values through same. Problems are collected rather than
 * thrown, and the single test fails with the full list.
 */
package com.fenvolio.propsbs.persist;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.testsupport.TestDatabase;

import jakarta.persistence.Column;
import jakarta.persistence.EntityManager;
import jakarta.persistence.EntityManagerFactory;
import jakarta.persistence.Table;
import jakarta.persistence.Temporal;
import jakarta.persistence.TemporalType;
import jakarta.persistence.metamodel.Attribute;
import jakarta.persistence.metamodel.EntityType;
import jakarta.persistence.metamodel.SingularAttribute;

/**
 * Every entity of persistence.xml persists and reads back on a database made from schema.sql: each basic
 * attribute gets a sample value of its type, each @ManyToOne an already persisted instance of its target.
 */
class EntityRoundTripTest {

    /**
     * The deprecated Date constructor counts years from 1900 and months from 0: 15 March 2026,
     * 10:20:30 local time, the same moment as the LocalDateTime sample.
     */
    private static final Date TIMESTAMP = new Date(126, 2, 15, 10, 20, 30);

    /**
     * Instances already persisted, reused as the targets of references. A class in failed holds
     * its reason and is not tried again, so references to it stay null.
     */
    private final Map<Class<?>, Object> persisted = new HashMap<>();
    private final Map<Class<?>, String> failed = new HashMap<>();
    /** "table.column" -> character_maximum_length of the varchar columns of the test database */
    private final Map<String, Integer> lengths = new HashMap<>();
    private EntityManagerFactory factory;

    @Test
    void everyEntityPersistsAndReadsBack() throws Exception {
        TestDatabase.create();
        readLengths();
        factory = AppContext.persistence.getFactory();
        List<EntityType<?>> types = new ArrayList<>(factory.getMetamodel().getEntities());
        // Sorted by name, so the order of creation and of the failure list is the same on every
        // run.
        types.sort(Comparator.comparing(EntityType::getName));
        List<String> failures = new ArrayList<>();
        for (EntityType<?> type : types) {
            // A fresh set for each top-level class, since it only tracks the chain of references
            // being made.
            Object entity = persist(type.getJavaType(), new HashSet<>());
            String failure = entity == null ? failed.get(type.getJavaType()) : readBack(type, entity);
            if (failure != null) {
                failures.add(type.getName() + ": " + failure);
            }
        }
        // A lower bound on the entity count catches a metamodel that lost most of its entities and
        // would otherwise pass with little checked.
        assertTrue(types.size() >= 140, "entities in the metamodel: " + types.size());
        assertTrue(failures.isEmpty(), failures.size() + " entities fail:\n" + String.join("\n", failures));
    }

    /**
     * Opened with plain JDBC. Only text columns have a character_maximum_length, and the names
     * come back lower case, as PostgreSQL stores unquoted identifiers.
     */
    private void readLengths() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://" + TestDatabase.HOST + ":"
                + TestDatabase.PORT + "/" + TestDatabase.NAME, TestDatabase.USER, TestDatabase.PASSWORD);
                ResultSet rs = con.createStatement().executeQuery("SELECT table_name, column_name,"
                        + " character_maximum_length FROM information_schema.columns WHERE table_schema = 'public'"
                        + " AND character_maximum_length IS NOT NULL")) {
            while (rs.next()) {
                lengths.put(rs.getString(1) + "." + rs.getString(2), rs.getInt(3));
            }
        }
    }

    /** A persisted instance of the entity class (made once), or null if it fails or is being made already. */
    private Object persist(Class<?> type, Set<Class<?>> making) {
        // Returns the known instance, or null for a failed class or one already being made. A
        // reference that leads back to a class under construction is left null instead of
        // recursing forever.
        if (persisted.containsKey(type) || failed.containsKey(type) || !making.add(type)) {
            return persisted.get(type);
        }
        EntityType<?> meta = factory.getMetamodel().entity(type);
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            // setAccessible allows a non-public no-argument constructor.
            constructor.setAccessible(true);
            Object entity = constructor.newInstance();
            // Only singular attributes are set; collections keep what the constructor gives them.
            for (SingularAttribute<?, ?> attribute : meta.getSingularAttributes()) {
                Field field = field(attribute);
                // The id is left for the persist to assign; readBack reports an entity that ends
                // up without one.
                if (attribute.isId()) {
                    continue;
                }
                if (attribute.getPersistentAttributeType() == Attribute.PersistentAttributeType.BASIC) {
                    field.set(entity, sample(field, table(type)));
                } else {
                    // The target is persisted first in its own transaction, so its row exists
                    // before this one refers to it.
                    field.set(entity, persist(attribute.getJavaType(), making));
                }
            }
            EntityManager em = factory.createEntityManager();
            try {
                em.getTransaction().begin();
                em.persist(entity);
                em.getTransaction().commit();
            } finally {
                // If commit threw, the transaction is still active and is rolled back before the
                // manager closes.
                if (em.getTransaction().isActive()) {
                    em.getTransaction().rollback();
                }
                em.close();
            }
            persisted.put(type, entity);
            return entity;
        } catch (Throwable ex) {
            failed.put(type, "persist: " + cause(ex));
            return null;
        }
    }

    /** Reads the entity back in a new EntityManager; a description of what did not survive, or null. */
    private String readBack(EntityType<?> meta, Object entity) {
        EntityManager em = factory.createEntityManager();
        try {
            Object id = factory.getPersistenceUnitUtil().getIdentifier(entity);
            if (id == null) {
                return "no id after persist";
            }
            Object found = em.find(meta.getJavaType(), id);
            if (found == null) {
                return "find(" + id + ") returned null";
            }
            List<String> lost = new ArrayList<>();
            for (Attribute<?, ?> attribute : meta.getAttributes()) {
                Field field = field(attribute);
                Object expected = field.get(entity);
                Object actual = field.get(found);
                // Calling size makes a lazy collection load while the manager is still open, so a
                // broken mapping shows up here as an exception.
                if (attribute.isCollection()) {
                    ((Collection<?>) actual).size();
                } else if (attribute.getPersistentAttributeType() != Attribute.PersistentAttributeType.BASIC) {
                    // References are compared by identifier, since the loaded target is a
                    // different instance from the one persisted.
                    Object expectedId = expected == null ? null : factory.getPersistenceUnitUtil().getIdentifier(expected);
                    Object actualId = actual == null ? null : factory.getPersistenceUnitUtil().getIdentifier(actual);
                    if (!Objects.equals(expectedId, actualId)) {
                        lost.add(attribute.getName() + " " + expectedId + " -> " + actualId);
                    }
                } else if (!same(field, expected, actual)) {
                    lost.add(attribute.getName() + " " + text(expected) + " -> " + text(actual));
                }
            }
            return lost.isEmpty() ? null : "read back differs: " + lost;
        } catch (Throwable ex) {
            return "read back: " + cause(ex);
        } finally {
            em.close();
        }
    }

    private static Field field(Attribute<?, ?> attribute) throws NoSuchFieldException {
        Field field = ((Field) attribute.getJavaMember());
        field.setAccessible(true);
        return field;
    }

    private static String table(Class<?> type) {
        Table table = type.getAnnotation(Table.class);
        return table != null ? table.name().toLowerCase() : type.getSimpleName().toLowerCase();
    }

    /** A sample value of the field's type, distinct per field, that fits its column. */
    private Object sample(Field field, String table) {
        Class<?> t = field.getType();
        // hashCode % 80 lies between -79 and 79, so n runs from 11 to 90.
        int n = 11 + Math.abs(field.getName().hashCode() % 80);
        if (t == String.class) {
            Column column = field.getAnnotation(Column.class);
            String name = column != null && !column.name().isEmpty() ? column.name() : field.getName();
            String value = "t" + field.getName();
            Integer max = lengths.get(table + "." + name.toLowerCase());
            // Cut to the column's length: a field nombre gives tnombre, which a varchar(5) column
            // would take as tnomb.
            return max != null && value.length() > max ? value.substring(0, max) : value;
        }
        if (t == Integer.class || t == int.class) {
            return n;
        }
        if (t == Long.class || t == long.class) {
            return (long) n;
        }
        if (t == Short.class || t == short.class) {
            return (short) n;
        }
        if (t == Double.class || t == double.class) {
            return n + 0.5;
        }
        if (t == Float.class || t == float.class) {
            return n + 0.5f;
        }
        if (t == BigDecimal.class) {
            // Two decimals, e.g. 42.25 for n = 42. same compares with compareTo, so a column of
            // another scale still matches.
            return new BigDecimal(n + ".25");
        }
        if (t == Boolean.class || t == boolean.class) {
            return Boolean.TRUE;
        }
        if (t == Date.class) {
            Temporal temporal = field.getAnnotation(Temporal.class);
            // A Date without @Temporal is treated as a timestamp, the same default that same uses.
            TemporalType kind = temporal == null ? TemporalType.TIMESTAMP : temporal.value();
            if (kind == TemporalType.DATE) {
                return new Date(126, 2, 15);
            }
            return kind == TemporalType.TIME ? new Date(70, 0, 1, 10, 20, 30) : TIMESTAMP;
        }
        if (t == LocalDate.class) {
            return LocalDate.of(2026, 3, 15);
        }
        if (t == LocalTime.class) {
            return LocalTime.of(10, 20, 30);
        }
        if (t == LocalDateTime.class) {
            return LocalDateTime.of(2026, 3, 15, 10, 20, 30);
        }
        if (t == byte[].class) {
            return new byte[] {1, 2, (byte) n};
        }
        if (t.isEnum()) {
            Object[] constants = t.getEnumConstants();
            return constants[constants.length - 1];
        }
        // Caught in persist and reported as that class's failure.
        throw new IllegalStateException("no sample value for " + t.getName() + " " + field.getName());
    }

    private static boolean same(Field field, Object expected, Object actual) {
        if (expected instanceof BigDecimal && actual instanceof BigDecimal) {
            return ((BigDecimal) expected).compareTo((BigDecimal) actual) == 0;
        }
        if (expected instanceof Date && actual instanceof Date) {
            Temporal temporal = field.getAnnotation(Temporal.class);
            // Dates are compared as text, to the second and only on the part their temporal kind
            // stores, so a DATE read back at midnight or a timestamp that lost its milliseconds
            // still matches.
            String pattern = temporal == null || temporal.value() == TemporalType.TIMESTAMP ? "yyyy-MM-dd HH:mm:ss"
                    : temporal.value() == TemporalType.DATE ? "yyyy-MM-dd" : "HH:mm:ss";
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            return format.format((Date) expected).equals(format.format((Date) actual));
        }
        if (expected instanceof byte[] && actual instanceof byte[]) {
            return Arrays.equals((byte[]) expected, (byte[]) actual);
        }
        return Objects.equals(expected, actual);
    }

    private static String text(Object value) {
        return value instanceof byte[] ? Arrays.toString((byte[]) value) : String.valueOf(value);
    }

    private static String cause(Throwable ex) {
        Throwable root = ex;
        // The second test stops at a cause that points to itself.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        String message = String.valueOf(root.getMessage());
        int cut = message.indexOf("\n");
        // Keeps only the first line of the root message. When the message starts with a line
        // break, cut is 0 and the whole text is kept.
        return root.getClass().getSimpleName() + " " + (cut > 0 ? message.substring(0, cut) : message);
    }
}
