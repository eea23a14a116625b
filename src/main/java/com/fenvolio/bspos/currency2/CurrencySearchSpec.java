package com.fenvolio.bspos.currency2;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

/*Clase que define la vista de un registro de
  Moneda en la tabla de busqueda*/
public class CurrencySearchSpec extends CellInfo {
    /**
     * <p>Obtiene el nombre de la tabla</p>
     * @return java.lang.String
     */
    @Override
    public String getSource(){
       // Written in lower case, while getFindByIdQuery uses "Moneda"; neither string is derived
       // from the other.
       return "moneda";
    }

    /**
     * <p>ObtIene los titulos de cada columna formado por las traducciones</p>
     * 
     * @return java.lang.String[]
     */
    @Override
    public String[] getColumnTitles(){
        // Must follow the order of getColumnNames: the "code" title heads clave and the "name"
        // title heads nombre.
        return new String[]{
            Basic.translator.translate("code"),
            Basic.translator.translate("name")};
    }

    /**
     * <p>Obtiene los nombre de las columnas que quedan en el Spec</p>
     * 
     * @return java.lang.String[]
     */
    @Override
    public String[] getColumnNames() {
        // The names, classes and widths arrays and getColumnCount all describe the same two
        // columns, so they must keep the same length and order.
        return new String[]{"clave", "nombre"};
    }

    /**
     * <p>Obtiene el tipo de cada columna</p>
     * 
     * @return java.lang.Class[]
     */
    @Override
    public Class[] getColumnClasses() {
        return new Class[]{String.class, String.class};
    }


    /**
     * Obtiene el tamanho de cada columna
     * @return java.lang.Integer[]
     */
    @Override
    public Integer[] getColumnWidths(){
        return new Integer[]{100, 250};
    }

    /**
     * Obtiene la cantidad de columnas
     * @return int
     */
    @Override
    public int getColumnCount(){
        // Must equal the length of the column arrays, which is 2.
        return 2;
    }

    /**
     * Obtiene predeterminadamente la columna
     * activa por orden
     * @return java.lang.String
     */
    @Override
    public String getSortColumn(){
        // Must be one of the names returned by getColumnNames.
        return "nombre";
    }

    @Override
    protected String getFindByIdQuery() {
        return "Moneda.findById";
    }

    /**
     * Obtiene el titulo del dialogo de busqueda
     * @return java.lang.String
     */
    @Override
    protected String getSearchTitle(){
        return Basic.translator.translate("search foreign exchange");
    }
}
