package com.fenvolio.bspos.serials;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.NumeroSerie;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsui.dialog.ChooserDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.ArrayList;
import java.util.List;

/** Elige, una por una, las piezas (numeros de serie) disponibles de un producto que se vende. */
public final class SerialPicker {

    private SerialPicker() {
    }

    /** Las {@code count} piezas elegidas, o null si el usuario cancelo (la sucursal no separa piezas: son de la empresa). */
    public static List<NumeroSerie> pick(String title, int count, Producto product, Sucursal branch) throws AppException {
        // This is a copy, so removing picked pieces leaves the list from findAvailable untouched.
        List<NumeroSerie> available = new ArrayList<>(NumeroSerie.findAvailable(product));
        List<NumeroSerie> picked = new ArrayList<>();
        // A count of zero or less returns an empty list without any dialog. Otherwise one dialog
        // opens per piece, titled with progress such as 2/3.
        while (picked.size() < count) {
            ChooserDialog chooser = new ChooserDialog(available);
            chooser.setTitle(Basic.bundle.translate(title) + " " + (picked.size() + 1) + "/" + count);
            chooser.setVisible(true);
            // Cancelling any dialog discards the pieces already picked and returns null.
            if (chooser.getSelected() == null) {
                return null;
            }
            picked.add((NumeroSerie) chooser.getSelected());
            // The picked piece is removed so it cannot be picked twice.
            available.remove(chooser.getSelected());
        }
        return picked;
    }
}
