/*
 * Configures the filters and layout for the sales by product report on top of ReportBase.
 * getFields fixes eleven columns across several aliases, and getValues and getOptionPanel switch
 * on positions in that list. Indexes 0 and 1, the two user columns, share a user list. Indexes 4
 * and 5 load categories and brands, 6 and 7 get fixed status and pay condition codes, and 2, 3 and
 * 8 open client, product and branch panels. The user, category and brand lookups run on every call
 * for those indexes, and any AppException from them yields an empty list. getFilters presets the
 * session date range, the current branch, active status and three pay conditions.
 */
package com.fenvolio.bspos.reports;

import com.fenvolio.bspos.branch.BranchSearchSettings;
import com.fenvolio.bspos.clientselect.ClientSearchDialog;
import com.fenvolio.bspos.productsearch.ProductSearchPanel;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsbs.persist.Marca;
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

public class SalesByProductReport extends ReportBase{
    @Override
    protected String getReportFileName(){
        return( "Ventas por producto.jasper" );
    }

    @Override
    public List<FilterField> getFields(){
        List<FilterField> fields = new ArrayList<>();
        // Both user columns are handled by position in getValues, so they must stay at positions 0
        // and 1.
        fields.add( new FilterField( Integer.class, "A.crea_uid", lang.translate( "user" ) ) );
        fields.add( new FilterField( Integer.class, "A.vende_uid", lang.translate( "user sells" ) ) );
        fields.add( new FilterField( Integer.class, "A.cliente_id", lang.translate( "client" ) ) );
        fields.add( new FilterField( Integer.class, "C.id", lang.translate( "product" ) ) );
        fields.add( new FilterField( Integer.class, "D.id", lang.translate( "category" ) ) );
        fields.add( new FilterField( Integer.class, "E.id", lang.translate( "brand" ) ) );
        fields.add( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ) );
        fields.add( new FilterField( String.class, "A.condicion", lang.translate( "pay condition" ) ) );
        fields.add( new FilterField( Integer.class, "A.sucursal_id", lang.translate( "branch" ) ) );
        fields.add( new FilterField( String.class, "A.serie", lang.translate( "serie" ) ) );
        fields.add( new FilterField( Integer.class, "G.pedido_de_compra_id", lang.translate( "purchase order" ) ) );
        return( fields );
    }
    
    @Override
    public List<ComboItem> getValues( int index ){
        try{
            switch( index ){
                case 0:
                // Case 0 falls through to case 1, so the creating user and the selling user get
                // the same list, built from each user's id and full name.
                case 1:
                    List<ComboItem> items0 = new ArrayList<>();
                    // The cast through the raw List turns the returned list into List<Usuario>
                    // without a compile-time check. An element of another type would throw
                    // ClassCastException in this loop, which the AppException handler does not
                    // catch.
                    for( Usuario item : (List<Usuario>) (List) Usuario.findAllUsers() ){
                        items0.add( new ComboItem( item.getId(), item.getFullName() ) );
                    }
                    return( items0 );
                case 4:
                    List<ComboItem> items1 = new ArrayList<>();
                    for( Categoria item : (List<Categoria>) (List) Categoria.findAllCategories() ){
                        items1.add( new ComboItem( item.getId(), item.getLabel() ) );
                    }
                    return( items1 );
                case 5:
                    List<ComboItem> items2 = new ArrayList<>();
                    for( Marca item : (List<Marca>) (List) Marca.findAllBrands() ){
                        items2.add( new ComboItem( item.getId(), item.getLabel() ) );
                    }
                    return( items2 );
                case 6:
                    return( Arrays.asList( 
                            new ComboItem( "active", lang_api.translate( "active" ) ), 
                            new ComboItem( "operation", lang_api.translate( "operation" ) ), 
                            new ComboItem( "save", lang_api.translate( "save" ) ), 
                            new ComboItem( "complementary", lang_api.translate( "complementary" ) ), 
                            new ComboItem( "canceled", lang_api.translate( "canceled" ) ), 
                            new ComboItem( "removed", lang_api.translate( "removed" ) ) ) );
                case 7:
                    return( Arrays.asList( 
                            new ComboItem( "counted", lang_api.translate( "counted" ) ), 
                            new ComboItem( "credit", lang_api.translate( "credit" ) ), 
                            new ComboItem( "separate", lang_api.translate( "separate" ) ) ) );
            }
        } catch( AppException ex ){
            // This is reached when a lookup inside the switch throws AppException, so the user
            // sees an empty choice list rather than an error.
            return( new ArrayList<>() );
        }
        // Indexes with no case end here, including 2, 3 and 8, which use search panels instead.
        return( new ArrayList<>() );
    }

    @Override
    public List<FilterCondition> getFilters(){
        List<FilterCondition> filters = new ArrayList<>();
        // Dates are labeled in dd/MM/yyyy, while the ComboItem value stays the session Date.
        filters.add( new FilterCondition(
                new FilterField( false, Date.class, "A.fecha", lang.translate( "date" ) ), "between", 
                new ComboItem( session.getDateFrom(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateFrom() ) ), 
                new ComboItem( session.getDateTo(), new SimpleDateFormat( "dd/MM/yyyy" ).format( session.getDateTo() ) ) ) );
        filters.add( new FilterCondition( new FilterField( false, Integer.class, "A.sucursal_id", lang.translate( "branch" ) ), "=", new ComboItem( AppContext.current.branch.getId(), AppContext.current.branch.getLabel() ) ) );
        filters.add( new FilterCondition( new FilterField( String.class, "A.estatus", lang.translate( "status" ) ), "=", new ComboItem( "active", lang_api.translate( "active" ) ) ) );
        // This single condition holds the same three codes that getValues offers for index 7.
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
                // The client dialog is seeded with the current value of the shared
                // AppContext.clientFilter, rather than the empty string the product panel gets.
                return( new ClientSearchDialog( AppContext.clientFilter.getValue() ) );
            case 3:
                return( new ProductSearchPanel( "" ) );
            case 8:
                // Index 8 is A.sucursal_id, and its branch panel takes no arguments.
                return( new BranchSearchSettings() );
        }
        return( null );
    }
}
