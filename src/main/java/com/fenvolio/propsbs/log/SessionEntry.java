/*
 * Holds one row of the user session log: a screen opened in a session, with its user, branch,
 * entry and exit times and menu path. All fields are final and set only by the constructor; the
 * getters just return them.
 */
package com.fenvolio.propsbs.log;

import java.util.Date;

/** Una pantalla abierta en una sesion: renglon del log de usuarios. */
public class SessionEntry {

    private final Integer id;
    private final String status;
    private final String userName;
    private final Integer branchId;
    private final Date entryDate;
    private final Date exitDate;
    private final String operation;

    /**
     * Arguments go in field order; status and userName are both Strings and the two dates share a
     * type, so swapped arguments still compile.
     */
    public SessionEntry(Integer id, String status, String userName, Integer branchId, Date entryDate, Date exitDate,
            String operation) {
        this.id = id;
        this.status = status;
        this.userName = userName;
        this.branchId = branchId;
        this.entryDate = entryDate;
        this.exitDate = exitDate;
        this.operation = operation;
    }

    public Integer getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getUserName() {
        return userName;
    }

    public Integer getBranchId() {
        return branchId;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public Date getExitDate() {
        return exitDate;
    }

    /** La ruta del menu de la pantalla */
    public String getOperation() {
        return operation;
    }
}
