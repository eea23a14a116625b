package com.fenvolio.propsbs.processorder.core.model;

/** Una foto de una orden de proceso: el archivo de imagen que eligio el usuario. */
public class OrderImage {

    private final Integer id;
    private final byte[] data;

    /**
     * Stores the array as given, and getData() returns that same array.
     */
    public OrderImage(Integer id, byte[] data) {
        this.id = id;
        this.data = data;
    }

    public Integer getId() {
        return id;
    }

    public byte[] getData() {
        return data;
    }
}
