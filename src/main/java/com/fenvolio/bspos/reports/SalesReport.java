/*
 * Configures the filters and layout for the sales report on top of ReportBase. getReportFileName
 * chooses between a ticket layout and the standard one, based on the ticketBox state at the time
 * it is called. getFields fixes twelve columns, and getValues and getOptionPanel switch on
 * positions in that list. That gives user lists at 0 and 1, fixed codes for status (3), pay
 * condition (4) and paid (11), and client, branch and route panels at 2, 5 and 7. getFilters
 * presets the session date range, the current branch under the seeBranches flag, active status and
 * three pay conditions.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.route.RouteDescriptor;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static com.fenvolio.propsui.text.Basic.lang;
import static com.fenvolio.propsui.text.Inside.lang_api;

public class SalesReport extends ReportBase{
    @Override
    protected String getReportFileName(){
        // The state is read on each call, so the layout follows whatever state ticketBox holds
        // when the file name is requested.
        if( this.ticketBox.isSelected() ){
            return( "Ventas ticket.jasper" );
        }
        return( "Ventas.jasper" );
    }

    @Override
    public List<FilterField> getFields(){
        List<FilterField> fields = new ArrayList<>();
        fields.add( new FilterField( Integer.class, "A.crea_uid", lang.translate( "user" ) ) );
        fields.add( new FilterField( Integer.class, "A.vende_uid", lang.translate( "user sells" ) ) );
        fields.add( new FilterField( Integer.class, "A.cliente_id", lang.translate( "client" ) ) );
        
        fields.add( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ) );
        fields.add( new FilterField( String.class, "A.condicion", lang.translate( "pay condition" ) ) );
        fields.add( new FilterField( Integer.class, "A.sucursal_id", lang.translate( "branch" ) ) );
        fields.add( new FilterField( String.class, "A.serie", lang.translate( "serie" ) ) );
        // Index 7, A.ruta_id, has a route panel in getOptionPanel. The B columns after it have
        // neither a value list nor a panel.
        fields.add( new FilterField( Integer.class, "A.ruta_id", lang.translate( "route" ) ) );

        fields.add( new FilterField( String.class, "B.localidad", lang.translate( "locality" ) ) );
        fields.add( new FilterField( String.class, "B.poblado", lang.translate( "town" ) ) );
        fields.add( new FilterField( String.class, "B.estado", lang.translate( "state" ) ) );
        // A.pagada is index 11, which the yes/no list in getValues answers.
        fields.add( new FilterField( Boolean.class, "A.pagada", lang.translate( "paid" ) ) );
        return( fields );
    }
    
    @Override
    public List<ComboItem> getValues( int index ){
        try{
            switch( index ){
                case 0:
                case 1:
                    List<ComboItem> items0 = new ArrayList<>();
                    // The raw List cast skips the compile-time element check. A non-Usuario
                    // element would fail with ClassCastException, which falls outside the
                    // AppException handler.
                    for( Usuario item : (List<Usuario>) (List) Usuario.findAllUsers() ){
                        items0.add( new ComboItem( item.getId(), item.getFullName() ) );
                    }
                    return( items0 );
                case 3:
                    return( Arrays.asList( 
                            new ComboItem( "active", lang_api.translate( "active" ) ), 
                            new ComboItem( "operation", lang_api.translate( "operation" ) ), 
                            new ComboItem( "save", lang_api.translate( "save" ) ), 
                            new ComboItem( "complementary", lang_api.translate( "complementary" ) ), 
                            new ComboItem( "canceled", lang_api.translate( "canceled" ) ), 
                            new ComboItem( "removed", lang_api.translate( "removed" ) ) ) );
                case 4:
                    return( Arrays.asList( 
                            new ComboItem( "counted", lang_api.translate( "counted" ) ), 
                            new ComboItem( "credit", lang_api.translate( "credit" ) ), 
                            new ComboItem( "separate", lang_api.translate( "separate" ) ) ) );
                // Boolean true and false are stored with translated yes/no labels, matching the
                // Boolean type of A.pagada.
                case 11:
                    return( Arrays.asList( 
                            new ComboItem( true, lang.translate( "yes" ) ), 
                            new ComboItem( false, lang.translate( "not" ) ) ) );
            }
        } catch( AppException ex ){
            // Any AppException thrown inside the switch, such as from the user lookup, yields an
            // empty list.
            return( new ArrayList<>() );
        }
        return( new ArrayList<>() );
    }

    @Override
    public List<FilterCondition> getFilters(){
        List<FilterCondition> filters = new ArrayList<>();
        filters.add( new FilterCondition(
                new FilterField( false, Date.class, "A.fecha", lang.translate( "date" ) ), "between", 
                new ComboItem( session.getDateFrom(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateFrom() ) ), 
                new ComboItem( session.getDateTo(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateTo() ) ) ) );
        // SalesByProductReport passes a fixed false here, but this passes the seeBranches field,
        // so that argument of the branch column follows the flag.
        filters.add( new FilterCondition( new FilterField( this.seeBranches, Integer.class, "A.sucursal_id", lang.translate( "branch" ) ), "=", new ComboItem( AppContext.current.branch.getId(), AppContext.current.branch.getLabel() ) ) );
        filters.add( new FilterCondition( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ), "=", new ComboItem( "active", lang_api.translate( "active" ) ) ) );
        // The same three pay-condition codes as the index 4 list in getValues are held in one
        // condition.
        FilterCondition condition = new FilterCondition( new FilterField( String.class, "A.condicion", lang.translate( "pay condition" ) ), "=" );
        condition.addValue( new ComboItem( "counted", lang_api.translate( "counted" ) ) );
        condition.addValue( new ComboItem( "credit", lang_api.translate( "credit" ) ) );
        condition.addValue( new ComboItem( "separate", lang_api.translate( "separate" ) ) );
        filters.add( condition );
        return( filters );
    }
    
    @Override
    public CellInfo getOptionPanel( int index ){
        switch( index ){
            case 2:
                // The dialog is seeded with the current value of the shared
                // AppContext.clientFilter.
                return( new ClientSearchDialog( AppContext.clientFilter.getValue() ) );
            case 5:
                return( new BranchSearchSettings() );
            case 7:
                return( new RouteDescriptor() );
        }
        // Columns without a panel, including the B location fields, get null.
        return( null );
    }
}
