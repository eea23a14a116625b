package com.fenvolio.propsbs.persist;

/** Entidad de un arbol de productos con nombre y padre (categoria, departamento). */
public interface TreeEntity<T> {

    Integer getId();

    String getName();

    void setName(String name);

    /**
     * T is the type of the parent node in the tree.
     */
    T getParent();

    void setParent(T parent);
}
