package com.fenvolio.propsbs.logic;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.GrupoDeUsuario;
import com.fenvolio.propsbs.persist.Programa;

/**
 * Los programas y autorizaciones que tiene cada grupo de usuarios (tabla grupo_de_usuario_programa) y el
 * titulo de cada programa. Los permisos de un grupo son sus programas: la misma tabla.
 */
public final class ProgramAccess {

    /**
     * Static methods only.
     */
    private ProgramAccess() {
    }

    /** Da el programa (o la autorizacion) al grupo; si ya lo tiene no hace nada. */
    public static void addProgram(Programa program, GrupoDeUsuario group) throws AppException {
        check(program, group);
        // ON CONFLICT DO NOTHING makes a repeated grant a no-op instead of a key error; it needs a
        // unique key on the group and program pair.
        AppContext.persistence.execute(em -> em.createNativeQuery(
                "INSERT INTO grupo_de_usuario_programa(grupo_de_usuario_id, programa_id) VALUES (?1, ?2)"
                + " ON CONFLICT DO NOTHING")
                .setParameter(1, group.getId())
                .setParameter(2, program.getId())
                .executeUpdate());
    }

    /** Quita el programa (o la autorizacion) al grupo. */
    public static void removeProgram(Programa program, GrupoDeUsuario group) throws AppException {
        check(program, group);
        // Deleting a pair that does not exist affects no rows and raises no error.
        AppContext.persistence.execute(em -> em.createNativeQuery(
                "DELETE FROM grupo_de_usuario_programa WHERE grupo_de_usuario_id = ?1 AND programa_id = ?2")
                .setParameter(1, group.getId())
                .setParameter(2, program.getId())
                .executeUpdate());
    }

    /** Da el permiso del programa al grupo (como {@link #addProgram}). */
    public static void addPermission(Programa program, GrupoDeUsuario group) throws AppException {
        // Permissions and programs share one table, so granting a permission grants the program.
        addProgram(program, group);
    }

    /** Quita el permiso del programa al grupo (como {@link #removeProgram}). */
    public static void removePermission(Programa program, GrupoDeUsuario group) throws AppException {
        removeProgram(program, group);
    }

    /** Guarda el titulo del programa (vacio: sin titulo) y devuelve el programa con el titulo puesto. */
    public static Programa updateTitle(String title, Programa program) throws AppException {
        if (program == null || program.getId() == null) {
            throw new AppException("select row");
        }
        // A blank or whitespace-only title is stored as null; any other title is trimmed, so "
        // Sales " becomes "Sales".
        String value = title == null || title.trim().isEmpty() ? null : title.trim();
        AppContext.persistence.execute(em -> {
            Programa stored = em.find(Programa.class, program.getId());
            // A program gone from the database fails the same way as no selection.
            if (stored == null) {
                throw new AppException("select row");
            }
            stored.setTitle(value);
        });
        // The caller's copy changes only after the store succeeded; a failure leaves it as it was.
        program.setTitle(value);
        return program;
    }

    private static void check(Programa program, GrupoDeUsuario group) throws AppException {
        // Both ids are required: an unsaved program or group cannot be linked.
        if (program == null || program.getId() == null || group == null || group.getId() == null) {
            throw new AppException("select row");
        }
    }
}
