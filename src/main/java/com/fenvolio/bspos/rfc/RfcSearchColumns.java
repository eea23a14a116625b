package com.fenvolio.bspos.rfc;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

/**
 * Es la clase usada para mostrar las columnas en la busqueda de Rfcs
 *
 */
public class RfcSearchColumns extends CellInfo {

    /**
     * Column setup for the Rfcs search window.
     */
    public RfcSearchColumns() {
    }

    @Override
    public String getSource() {
        return "rfcs";
    }

    /**
     * Names, titles, classes and widths are parallel arrays and must keep the same length and
     * order.
     */
    @Override
    public String[] getColumnNames() {
        //Columnas en la base de datos
        String[] column = {"Rfc", "Razon social"};
        return column;
    }

    @Override
    public String[] getColumnTitles() {
        //Descripcion de las columnas
        String[] description = {Basic.INSTANCE.translate("rfc"), Basic.INSTANCE.translate("business name")};
        return description;
    }

    @Override
    public Class[] getColumnClasses() {
        //Clase de las columnas
        Class[] classes = {String.class, String.class};
        return classes;
    }

    @Override
    public Integer[] getColumnWidths() {
        //Ancho de las columnas
        Integer[] widths = {80, 250};
        // These widths match the first two columns of RfcTableModel, which uses 80 and 250.
        return widths;
    }

    @Override
    public int getDefaultColumn() {
        //Columna default al buscar
        return 2;
    }

    @Override
    public String getSearchColumn() {
        return "razon_social";
    }

    @Override
    protected String getFindByIdQuery() {
        //Nombre del query para ir por un individuo
        return "Rfcs.findById";
    }

    @Override
    protected String getSearchTitle() {
        return Basic.INSTANCE.translate("search rfc");
    }

}
