package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Permite generar reporte de mermas
 * 
 */
public class WasteReport extends ReportBase{

    @Override
    protected String getReportFileName() {
        // Returned as the report file to use, so it must match that file's name exactly, spaces
        // included.
        return "Mermas.jasper";
    }

    /**
     * Permite obtener la colección de campos posibles por los cuales filtrar
     * @return Lista con los campos que pueden filtrarse
     */
    @Override
    public List<FilterField> getFields() {
        // The position of each field here is the index received by getValues and getOptionPanel: 0
        // product, 1 category, 2 brand, 3 user, 4 purchase order. Reordering fields shifts both
        // switches.
        List<FilterField> l = new ArrayList<>();
        l.add(new FilterField(Integer.class, "B.producto_id", Basic.labels.translate("product")));
        l.add(new FilterField(Integer.class, "C.categoria_id", Basic.labels.translate("category")));
        l.add(new FilterField(Integer.class, "C.marca_id", Basic.labels.translate("brand")));
        l.add(new FilterField(Integer.class, "A.crea_uid", Basic.labels.translate("user")));
        l.add(new FilterField(Integer.class, "E.pedido_de_compra_id", Basic.labels.translate("purchase order")));
        return l;
    }

    /**
     * Permite obtener la colección de elementos a mostrar en la lista de valores posibles 
     * por los cuales filtrar
     * @param index índice del campo
     * @return Lista con los valores posibles del campo
     */
    @Override
    public List<ComboItem> getValues(int index) {
        try{
            switch(index){
                // Category and brand offer every record, with the id as value and the name as
                // label.
                case 1: {
                        List<ComboItem> lst = new ArrayList<>();
                        // The raw List cast is needed to change the declared element type. A wrong
                        // element type only shows up in the loop, as ClassCastException.
                        for(Categoria cat : (List<Categoria>) (List) Categoria.findAll()){
                            lst.add(new ComboItem(cat.getId(), cat.getName()));
                        }
                        return lst;
                    }
                case 2: {
                        List<ComboItem> lst = new ArrayList<>();
                        for(Marca obj : (List<Marca>) (List) Marca.listAll()){
                            lst.add(new ComboItem(obj.getId(), obj.getName()));
                        }
                        return lst;
                    }
                case 3: {
                        List<ComboItem> lst = new ArrayList<>();
                        for(Usuario obj : (List<Usuario>) (List) Usuario.findAll()){
                            lst.add(new ComboItem(obj.getId(), obj.getUserName()));
                        }
                        return lst;
                    }
                // Index 4, purchase order, gets no choices.
                default: return new ArrayList<>();
            }
        }catch(AppException ex){
            return new ArrayList<>();
        }
    }

    /**
     * Permite obtener la colección de filtros predeterminados, los cuales facilitan 
     * al usuario el ingreso de los criterios de búsqueda con los más utilizados
     * @return Lista de objetos de tipo FilterCondition con los filtros predeterminados
     */
    @Override
    public List<FilterCondition> getFilters() {
        List<FilterCondition> l = new ArrayList<>();
        // The default date range comes from the session. Each end keeps the Date for the query and
        // a dd/MM/yyyy text for display.
        l.add(new FilterCondition(
                new FilterField(false, Date.class, "A.fecha", Basic.labels.translate("date")), 
                "between", 
                new ComboItem(session.getStartDate(), 
                        new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())), 
                new ComboItem(session.getEndDate(), 
                        new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate())
                )));
        // Defaults to the branch of the current context.
        l.add(new FilterCondition(
                new FilterField(false, Integer.class, "A.sucursal_id", 
                        Basic.labels.translate("branch")), 
                "=", 
                new ComboItem(AppContext.current.branch.getId(), 
                        AppContext.current.branch.getName()))
        );
        return l;
    }

    /**
     * Permite obtener el panel de opciones avanzadas, las cuales facilitan 
     * al usuario el ingreso de los criterios de búsqueda más sofisticadas
     * @param index índice del campo
     * @return Objeto de tipo CellInfo con el panel solicitado
     */
    @Override
    public CellInfo getOptionPanel(int index) {
        switch(index){
            // Product, index 0, is the only field with an advanced panel. Every other index gets
            // null.
            case 0: return new AllProductFilter("");
            default: return  null;
        }
    }
}
