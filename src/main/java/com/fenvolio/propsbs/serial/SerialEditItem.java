/*
 * A mutable holder for one serial number's correctable data, with its status and code fixed when
 * it is built.
 */
package com.fenvolio.propsbs.serial;

/** Los datos de un numero de serie que se pueden corregir (numero, serie alterna, modelo y color). */
public class SerialEditItem {

    private String serialNumber;
    private String altSerial;
    private String model;
    private String color;
    /**
     * Final and without setters: status and code keep the constructor's values, while the four
     * fields above can be replaced.
     */
    private final String status;
    private final String code;

    /**
     * Stores each argument as given, null included, with no checks; the order is number, alternate
     * serial, model, color, status, code.
     */
    public SerialEditItem(String serialNumber, String altSerial, String model, String color, String status, String code) {
        this.serialNumber = serialNumber;
        this.altSerial = altSerial;
        this.model = model;
        this.color = color;
        this.status = status;
        this.code = code;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getAltSerial() {
        return altSerial;
    }

    public void setAltSerial(String altSerial) {
        this.altSerial = altSerial;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
