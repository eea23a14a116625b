package com.fenvolio.bspos.category.tree;

import com.fenvolio.propsbs.persist.Producto;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

/**
 * Los productos que se arrastran desde una tabla de productos hasta un arbol (categorias, departamentos,
 * ubicaciones): una lista de {@link Producto} con el sabor {@link #PRODUCT_LIST_FLAVOR}.
 */
public class ProductDataFlavors implements Transferable {

    /** Sabor de una lista de productos ({@code List<Producto>}) dentro de la aplicacion. */
    public static final DataFlavor PRODUCT_LIST_FLAVOR = new DataFlavor(ArrayList.class, "product list");
    /**
     * This is the same object as PRODUCT_LIST_FLAVOR, so isDataFlavorSupported accepts either
     * name.
     */
    public static final DataFlavor PRODUCT_LIST = PRODUCT_LIST_FLAVOR;

    private final List<Producto> products;

    public ProductDataFlavors(List<Producto> products) {
        // The list is copied, so later changes to the caller's list do not change what is dragged.
        this.products = new ArrayList<>(products);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {PRODUCT_LIST_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return PRODUCT_LIST_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // Each call returns a new list, so a drop target can change it without affecting this
        // transfer.
        return new ArrayList<>(products);
    }
}
