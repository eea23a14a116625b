/*
 * Configures the filter screen and layout for the received purchase order report on top of
 * ReportBase. getFields lists the filterable columns in a fixed order, and the index that
 * getValues and getOptionPanel receive is a position in that list. So index 2 is B.producto_id and
 * index 5 is B.proveedor_id, the two columns that open a search panel. getFilters builds the
 * preset conditions: the session's date range, the current branch and a set of order statuses.
 * getReportFileName names the compiled Jasper layout that the filtered data feeds.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.productsearch.AllProductFilter;
import com.fenvolio.bspos.provider.ProviderSearchDialog;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.cell.CellInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static com.fenvolio.propsui.text.Basic.lang;
import static com.fenvolio.propsui.text.Inside.lang_api;

public class PurchaseOrderReceivedReport extends ReportBase{
    @Override
    protected String getReportFileName(){
        return( "Pedido de compra recibido.jasper" );
    }

    @Override
    public List<FilterField> getFields(){
        List<FilterField> fields = new ArrayList<>();
        // getOptionPanel relies on these positions, so inserting or moving an entry shifts the
        // indexes it switches on.
        fields.add( new FilterField( Integer.class, "A.id", lang.translate( "purchase order" ) ) );
        fields.add( new FilterField( String.class, "A.serie", lang.translate( "serie" ) ) );
        fields.add( new FilterField( Integer.class, "B.producto_id", lang.translate( "product" ) ) );
        fields.add( new FilterField( String.class, "C.clave", lang.translate( "code" ) ) );
        fields.add( new FilterField( String.class, "C.nombre", lang.translate( "product name" ) ) );
        
        fields.add( new FilterField( Integer.class, "B.proveedor_id", lang.translate( "provider" ) ) );
        return( fields );
    }
    
    @Override
    public List<ComboItem> getValues( int index ){
        // No column has a fixed value list, so every index falls through to a new empty list.
        switch( index ){
        }
        return( new ArrayList<>() );
    }

    @Override
    public List<FilterCondition> getFilters(){
        List<FilterCondition> filters = new ArrayList<>();
        // Both ends of the range come from the session. Each is shown as dd/MM/yyyy, while the
        // ComboItem keeps the Date itself as its value.
        filters.add( new FilterCondition(
                new FilterField( false, Date.class, "A.fecha", lang.translate( "date" ) ), "between", 
                new ComboItem( session.getDateFrom(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateFrom() ) ), 
                new ComboItem( session.getDateTo(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateTo() ) ) ) );

        filters.add( new FilterCondition( 
                new FilterField( Integer.class, "A.sucursal_id", lang.translate( "branch" ) ), "=", 
                new ComboItem( AppContext.current.branch.getId(), AppContext.current.branch.getLabel() ) ) );
        
        FilterCondition condition;
        // This is one condition carrying three status values. A.estatus is not among the getFields
        // columns, so no value list or search panel is offered for it.
        condition = new FilterCondition( new FilterField( false, String.class, "A.estatus", lang.translate( "status" ) ), "=" );
        condition.addValue( new ComboItem( "active", lang_api.translate( "active" ) ) );
        condition.addValue( new ComboItem( "supply", lang_api.translate( "supply" ) ) );
        condition.addValue( new ComboItem( "justify", lang_api.translate( "justify" ) ) );
        filters.add( condition );
        return( filters );
    }
    
    @Override
    public CellInfo getOptionPanel( int index ){
        switch( index ){
            case 2:
                return( new AllProductFilter( "" ) );
            case 5:
                return( new ProviderSearchDialog( "" ) );
        }
        return( null );
    }
}
