package com.fenvolio.propsbs.processservice.core.model;

/** Un proceso del taller como lo usan los tableros y las ordenes: su id, y su nombre en toString(). */
public interface WorkProcess {

    /**
     * ProcessService implements this, and its equality goes by id.
     */
    Integer getId();
}
