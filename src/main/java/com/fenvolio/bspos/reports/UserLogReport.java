package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.log.SessionEntry;
import com.fenvolio.propsbs.persist.Sesion;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.util.DateUtil;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterException;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Permite generar reporte de log de usuarios
 * 
 */
public class UserLogReport extends ReportBase{

    @Override
    protected String getReportFileName() {
        // Returned as the report file to use, so it must match that file's name exactly, spaces
        // included.
        return "Log de usuarios.jasper";
    }

    /**
     * Permite obtener la colección de campos posibles por los cuales filtrar
     * @return Lista con los campos que pueden filtrarse
     */
    @Override
    public List<FilterField> getFields() {
        // The position of each field here is the index received by getValues: 0 user, 1 session.
        // Index 1 gets no choices.
        List<FilterField> l = new ArrayList<>();
        l.add(new FilterField(Integer.class, "C.usuario_id", Basic.labels.translate("user")));
        l.add(new FilterField(Integer.class, "A.sesion_id", Basic.labels.translate("session")));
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
                case 0: {
                        List<ComboItem> lst = new ArrayList<>();
                        // The raw List cast is needed to change the declared element type. A wrong
                        // element type only shows up in the loop, as ClassCastException.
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
        // Filters on the entry time, A.entrada, with the session date range as default.
        l.add(new FilterCondition(new FilterField(false, Date.class, "A.entrada", Basic.labels.translate("date")), "between", new ComboItem(session.getStartDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getStartDate())), new ComboItem(session.getEndDate(), new SimpleDateFormat("dd/MM/yyyy").format(session.getEndDate()))));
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
        // No field of this report has an advanced panel, so every index gets null.
        switch(index){
            default: return  null;
        }
    }
    
    /**
     * Permite obtener los parámetros del reporte
     * @return Objeto de tipo HashMap con los parámetros del reporte
     */
    @Override
    protected HashMap getReportParams(){
        try{
            // The parameters from the base class are kept, and the XML document is added under
            // XML_DATA_DOCUMENT. That is the key JasperReports' XPath query executer reads, so the
            // name must not change.
            HashMap params = super.getReportParams();
            params.put("XML_DATA_DOCUMENT", buildXmlDocument());
            return params;
        }catch(ParserConfigurationException | TransformerException | AppException ex){
            // Any failure is logged and null is returned instead of the parameters, so callers
            // must handle a null map.
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            return null;
        }
    }
    
    private Document buildXmlDocument() throws 
            ParserConfigurationException, 
            TransformerConfigurationException, 
            TransformerException, FilterException, AppException{
        // The entries are selected with the criteria currently set in the session, so the document
        // holds only the rows matching the chosen filters.
        List<SessionEntry> l = (List<SessionEntry>) (List) Sesion.findEntries(session.getCriteria());
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder documentBuilder = documentFactory.newDocumentBuilder();
        Document document = documentBuilder.newDocument();
        
        // log de usuario
        Element raiz = document.createElement("log_usuario");
        document.appendChild(raiz);
        
        Element report = document.createElement("reporte");
        raiz.appendChild(report);
        report.setAttribute("fecha", new SimpleDateFormat("dd/MM/yyyy").format(new Date()));

        for(SessionEntry x : l){
            Element fe = document.createElement("renglon");
            report.appendChild(fe);
            fe.setAttribute("id", String.valueOf(x.getId()));
            fe.setAttribute("estatus", Inside.codes.translate(x.getStatus()));
            fe.setAttribute("usuario", x.getUserName());
            fe.setAttribute("sucursal_id", String.valueOf(x.getBranchId()));
            fe.setAttribute("entrada", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(x.getEntryDate()));
            // Sessions without an exit date get an empty salida, so every row carries the same
            // attributes.
            if(x.getExitDate() != null)fe.setAttribute("salida", new SimpleDateFormat("dd/MM/yyyy HH:mm").format(x.getExitDate()));
            else fe.setAttribute("salida", "");
            
            // If the operation path cannot be translated, for any exception, the raw operation
            // text is written instead and the row is still produced.
            try{
                fe.setAttribute("operacion", MainFrame.translatePath(x.getOperation()));
            }catch(Exception ex){
                fe.setAttribute("operacion", x.getOperation());
            }
            
        }
        DateUtil.prepare(document);
                
        return document;
    }
    
}
