/*
 * Lists productions and production orders, each shown as its text followed by its formatted date.
 */
package com.fenvolio.bspos.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import com.fenvolio.propsbs.persist.Produccion;
import com.fenvolio.propsbs.persist.ProduccionOrden;
import com.fenvolio.propsui.dialog.ChooserDialog;

/** Elige una produccion o una orden de produccion, cada una con su fecha. */
public class ProductionChooser extends ChooserDialog {

    private static final long serialVersionUID = 1L;

    public ProductionChooser(List<?> items) {
        super(items);
    }

    @Override
    protected String getText(Object item) {
        // Every item must be a Produccion or a ProduccionOrden, because anything else fails the
        // second cast.
        Date date = item instanceof Produccion ? ((Produccion) item).getDate() : ((ProduccionOrden) item).getDate();
        // A date prints like "05/03/2024 14:30"; a null date leaves only the item text.
        return item + "  " + (date == null ? "" : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date));
    }
}
