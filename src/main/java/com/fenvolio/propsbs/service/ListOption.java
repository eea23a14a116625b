package com.fenvolio.propsbs.service;

/**
 * Una opcion de una lista de valores fijos (por ejemplo, el tipo de un producto: "product", "service",
 * "package"). Su nombre es a la vez el valor que se guarda y la clave del texto que se muestra
 * ({@code bspos.product.ProductCellRenderer} lo traduce).
 */
public class ListOption {

    private final String name;

    public ListOption(String name) {
        this.name = name;
    }

    /** El valor de la opcion, sin traducir. */
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object other) {
        // Options are equal by name. An option with a null name is equal to no option.
        return other instanceof ListOption && name != null && name.equals(((ListOption) other).name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    @Override
    public String toString() {
        // The raw name is shown unless a renderer translates it.
        return name;
    }
}
