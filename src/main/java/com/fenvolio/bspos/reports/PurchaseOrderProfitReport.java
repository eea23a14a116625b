package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.productsearch.ProductSearchPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Permite generar reporte de utilidad por pedido de compra
 * 
 */
public class PurchaseOrderProfitReport extends ReportBase{

    @Override
    protected String getReportFileName() {
        // Returned as the report file to use, so it must match that file's name exactly, spaces
        // included.
        return "Utilidad por pedido de compra2.jasper";
    }

    /**
     * Permite obtener la colección de campos posibles por los cuales filtrar
     * @return Lista con los campos que pueden filtrarse
     */
    @Override
    public List<FilterField> getFields() {
        // The position of each field in this list is the index received by getValues and
        // getOptionPanel: 0 order, 1 serie, 2 product, 3 client, 4 user. Reordering or inserting
        // fields shifts those switches.
        List<FilterField> l = new ArrayList<>();
        l.add(new FilterField(Integer.class, "E.pedido_de_compra_id", Basic.labels.translate("order")));
        l.add(new FilterField(String.class, "A.serie", Basic.labels.translate("serie")));
        l.add(new FilterField(Integer.class, "B.producto_id", Basic.labels.translate("product")));
        l.add(new FilterField(Integer.class, "A.cliente_id", Basic.labels.translate("client")));
        l.add(new FilterField(Integer.class, "A.crea_uid", Basic.labels.translate("user")));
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
                // Index 4 is A.crea_uid, so the user filter offers every user, with the id as
                // value and the user name as label.
                case 4: {
                        List<ComboItem> lst = new ArrayList<>();
                        // The cast goes through the raw List because Java does not allow a direct
                        // cast between lists of different element types. Elements are only checked
                        // in the loop, where a wrong type throws ClassCastException.
                        for(Usuario obj : (List<Usuario>) (List) Usuario.findAll()){
                            lst.add(new ComboItem(obj.getId(), obj.getUserName()));
                        }
                        return lst;
                    }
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
        l.add(new FilterCondition(new FilterField(false, Date.class, "A.fecha", Basic.labels.translate("date")), "between", new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())), new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))));
        l.add(new FilterCondition(new FilterField(false, String.class, "A.estatus", Basic.labels.translate("status")), "=", new ComboItem("active", Basic.labels.translate("active"))));
        // This condition starts with all three pay conditions as values.
        FilterCondition fc = new FilterCondition(new FilterField(String.class, "A.condicion", Basic.labels.translate("pay condition")), "=");
        fc.addValue(new ComboItem("counted", Inside.codes.translate("counted")));
        fc.addValue(new ComboItem("credit", Inside.codes.translate("credit")));
        fc.addValue(new ComboItem("separate", Inside.codes.translate("separate")));
        l.add(fc);
        // Defaults to the branch of the current context.
        l.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.labels.translate("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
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
            // Index 2 is product and 3 is client. The other fields have no advanced panel and get
            // null.
            case 2: return new ProductSearchPanel("");
            case 3: return new ClientSearchDialog(AppContext.mainWindow.getFrame());
            default: return  null;
        }
    }
}
