/*
 * Configures the filters and layout for the purchase report on top of ReportBase. getFields fixes
 * the column order, and getValues and getOptionPanel switch on positions in it: 3 is the provider,
 * 4 the status and 5 the product. Status gets a fixed list of codes, while provider and product
 * get search panels. getFilters presets the session's date range, active status and the current
 * branch.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.productsearch.ProductSearchPanel;
import com.fenvolio.bspos.provider.ProviderSearchDialog;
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

public class PurchaseReport  extends ReportBase{
    @Override
    protected String getReportFileName(){
        return( "Compra.jasper" );
    }

    @Override
    public List<FilterField> getFields(){
        List<FilterField> fields = new ArrayList<>();
        fields.add( new FilterField( Integer.class, "A.id", lang.translate( "purchase" ) ) );
        fields.add( new FilterField( Integer.class, "A.pedido_de_compra_id", lang.translate( "purchase order" ) ) );
        fields.add( new FilterField( String.class, "A.serie", lang.translate( "serie" ) ) );
        fields.add( new FilterField( Integer.class, "A.proveedor_id", lang.translate( "provider" ) ) );
        // A.estatus sits at index 4, which is the case getValues answers with the status list.
        // Moving this entry breaks that match, as moving the entries at 3 or 5 would break
        // getOptionPanel.
        fields.add( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ) );
        fields.add( new FilterField( Integer.class, "B.producto_id", lang.translate( "product" ) ) );        
        return( fields );
    }
    
    @Override
    public List<ComboItem> getValues( int index ){
        switch( index ){
            // Status
            case 4:
                // Arrays.asList gives a fixed-size list, so a caller that adds or removes items
                // gets UnsupportedOperationException. The first argument of each item is the
                // stored status code and the second is its translated label.
                List<ComboItem> items = Arrays.asList( 
                        new ComboItem( "active", lang_api.translate( "active" ) ),
                        new ComboItem( "operation", lang_api.translate( "operation" ) ),
                        new ComboItem( "save", lang_api.translate( "save" ) ),
                        new ComboItem( "canceled", lang_api.translate( "canceled" ) ),
                        new ComboItem( "removed", lang_api.translate( "removed" ) ) );
                return( items );
        }
        return( new ArrayList<>() );
    }

    @Override
    public List<FilterCondition> getFilters(){
        List<FilterCondition> filters = new ArrayList<>();
        // The display text uses dd/MM/yyyy, while the value passed on is the Date from the
        // session.
        filters.add( new FilterCondition(
                new FilterField( false, Date.class, "A.fecha", lang.translate( "date" ) ), "between", 
                new ComboItem( session.getDateFrom(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateFrom() ) ), 
                new ComboItem( session.getDateTo(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateTo() ) ) ) );
        // Active purchases are preselected, and "active" is one of the codes in the getValues list
        // for this column.
        filters.add( new FilterCondition( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ), "=", new ComboItem( "active", lang_api.translate( "active" ) ) ) );
        filters.add( new FilterCondition( new FilterField( false, Integer.class, "A.sucursal_id", lang.translate( "branch" ) ), "=", new ComboItem( AppContext.current.branch.getId(), AppContext.current.branch.getLabel() ) ) );
        return( filters );
    }
    
    @Override
    public CellInfo getOptionPanel( int index ){
        // Any index other than 3 and 5 yields null, so no search panel is offered for that column.
        switch( index ){
            case 3:
                return( new ProviderSearchDialog( "" ) );
            case 5:
                return( new ProductSearchPanel( "" ) );
        }
        return( null );
    }
}
