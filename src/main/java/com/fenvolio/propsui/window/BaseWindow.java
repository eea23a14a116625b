package com.fenvolio.propsui.window;

import com.fenvolio.propsui.components.ReportView;
import com.fenvolio.propsui.forms.FormFrame;
import com.fenvolio.propsui.listing.ListingColumn;
import com.fenvolio.propsui.listing.ListingEntry;
import com.fenvolio.propsui.listing.ListingGroup;
import com.fenvolio.propsui.view.ViewOption;

import java.util.List;

/**
 * Pantalla interna del escritorio principal con el nombre que usa el tablero de pesadas. Es un
 * {@link FormFrame}: se abre con {@code MainFrame.openFrame} y tiene sus mismos ganchos
 * ({@code refresh()} al abrirse, ganchos de cierre).
 */
public abstract class BaseWindow extends FormFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Both constructors only defer to FormFrame. Subclasses must supply the listing's columns, its
     * entries per page and its groups, plus a view option and a report view.
     */
    public BaseWindow() {
        super();
    }

    /**
     * The title goes to FormFrame unchanged.
     */
    public BaseWindow(String title) {
        super(title);
    }

    /** Las columnas del listado de la ventana. */
    public abstract List<ListingColumn> getColumns();

    /** Los renglones del listado en la pagina dada. */
    public abstract List<ListingEntry> getEntries(int page);

    /** Los grupos de renglones del listado. */
    public abstract List<ListingGroup> getGroups();

    /** La opcion de vista dada. */
    public abstract ViewOption getViewOption(int option);

    /** La vista de reporte de la ventana. */
    public abstract ReportView getReportView();
}
