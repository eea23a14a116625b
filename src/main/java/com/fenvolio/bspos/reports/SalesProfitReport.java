package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.branch.BranchSearchSettings;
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
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Permite generar reporte de utilidad por venta
 * 
 */
public class SalesProfitReport extends ReportBase{

    @Override
    protected String getReportFileName() {
        // Returned as the report file to use, so it must match that file's name exactly, spaces
        // included.
        return "Utilidad por venta.jasper";
    }

    /**
     * Permite obtener la colección de campos posibles por los cuales filtrar
     * @return Lista con los campos que pueden filtrarse
     */
    @Override
    public List<FilterField> getFields() {
        // The position of each field here is the index received by getValues and getOptionPanel: 0
        // user, 1 user sells, 2 client, 3 status, 4 pay condition, 5 paid, 6 branch, 7 serie.
        // Reordering fields shifts both switches.
        List<FilterField> l = new ArrayList<>();
        l.add(new FilterField(Integer.class, "A.crea_uid", Basic.labels.translate("user")));
        l.add(new FilterField(Integer.class, "A.vende_uid", Basic.labels.translate("user sells")));
        l.add(new FilterField(Integer.class, "A.cliente_id", Basic.labels.translate("client")));
        l.add(new FilterField(String.class, "A.estatus", Basic.labels.translate("status")));
        l.add(new FilterField(String.class, "A.condicion", Basic.labels.translate("pay condition")));
        l.add(new FilterField(String.class, "A.pagada", Basic.labels.translate("paid")));
        l.add(new FilterField(Integer.class, "A.sucursal_id", Basic.labels.translate("branch")));
        l.add(new FilterField(String.class, "A.serie", Basic.labels.translate("serie")));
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
                case 0:
                // The creating user and the selling user share the same list of all users.
                case 1: {
                        List<ComboItem> lst = new ArrayList<>();
                        // The raw List cast is needed to change the declared element type. A wrong
                        // element type only shows up in the loop, as ClassCastException.
                        for(Usuario obj : (List<Usuario>) (List) Usuario.findAll()){
                            lst.add(new ComboItem(obj.getId(), obj.getUserName()));
                        }
                        return lst;
                    }
                // Arrays.asList returns a fixed-size list, so a caller that adds items gets
                // UnsupportedOperationException. The values are the stored status codes, and the
                // labels are their translations.
                case 3: return Arrays.asList(
                        new ComboItem("active", Inside.codes.translate("active")), 
                        new ComboItem("operation", Inside.codes.translate("operation")),
                        new ComboItem("save", Inside.codes.translate("save")), 
                        new ComboItem("complementary", Inside.codes.translate("complementary")), 
                        new ComboItem("canceled", Inside.codes.translate("canceled")),
                        new ComboItem("removed", Inside.codes.translate("removed")));
                case 4: return Arrays.asList(
                        new ComboItem("counted", Inside.codes.translate("counted")), 
                        new ComboItem("credit", Inside.codes.translate("credit")), 
                        new ComboItem("separate", Inside.codes.translate("separate")));
                // Paid offers true and false, labelled yes and no.
                case 5: return Arrays.asList(
                        new ComboItem(true,Inside.codes.translate("yes")), 
                        new ComboItem(false, Inside.codes.translate("no")));
                // Index 7, serie, falls through here and gets no choices.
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
        // Defaults to the branch of the current context.
        l.add(new FilterCondition(new FilterField(false, Integer.class, "A.sucursal_id", Basic.labels.translate("branch")), "=", new ComboItem(AppContext.current.branch.getId(), AppContext.current.branch.getName())));
        l.add(new FilterCondition(new FilterField(String.class, "A.estatus", Basic.labels.translate("status")), "=", new ComboItem("active", Inside.codes.translate("active"))));
        // This condition starts with all three pay conditions as values.
        FilterCondition fc = new FilterCondition(new FilterField(String.class, "A.condicion", Basic.labels.translate("pay condition")), "=");
        fc.addValue(new ComboItem("counted", Inside.codes.translate("counted")));
        fc.addValue(new ComboItem("credit", Inside.codes.translate("credit")));
        fc.addValue(new ComboItem("separate", Inside.codes.translate("separate")));
        l.add(fc);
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
            // Index 2 is client and 6 is branch. The other fields have no advanced panel and get
            // null.
            case 2: return new ClientSearchDialog(AppContext.mainWindow.getFrame());
            case 6: return new BranchSearchSettings();
            default: return  null;
        }
    }
}
