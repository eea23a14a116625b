/*
 * Turns walls into priced quote lines. For each wall, eight materials get a raw quantity from the
 * Wall's measures, then waste is applied and rounded up. Lines for the same Producto key are
 * merged, keeping the order in which each product first appeared.
 */
package com.fenvolio.propsbs.estimate;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.pricing.PriceCalculator;

/** Materiales de los muros del cotizador de tablaroca, con sus mermas, a precio de la lista. */
public final class MaterialCalculator {

    private MaterialCalculator() {
    }

    /** Merma de placas {@code posterWaste}% y del resto {@code waste}%; tornillos 30 por placa y 4 por poste, cinta un rollo por 40 m2 con acabado. */
    public static List<QuoteLine> calculate(int posterWaste, int waste, ListaDePrecio priceList, Sucursal store,
            List<Wall> walls) throws AppException {
        PriceCalculator prices = new PriceCalculator(AppContext.current);
        // Keyed by product so repeated materials across walls add into one line. Insertion order
        // sets the output order.
        Map<Producto, QuoteLine> lines = new LinkedHashMap<>();
        for (Wall w : walls) {
            add(lines, prices, priceList, store, w.getDrywall(), w._drywalls(), posterWaste);
            add(lines, prices, priceList, store, w.getPylon(), w._plywood(), waste);
            add(lines, prices, priceList, store, w.getCanal(), w._studs(), waste);
            add(lines, prices, priceList, store, w.getFrameScrew(), 4 * w._plywood(), waste);
            add(lines, prices, priceList, store, w.getDrywallScrew(), 30 * w._drywalls(), waste);
            // One roll per 40 m2 of finished area, rounded up: 90 m2 gives 3.
            add(lines, prices, priceList, store, w.getJoinTape(), Math.ceil(w.finishedArea() / 40), waste);
            add(lines, prices, priceList, store, w.getJointCompound(), Math.ceil(w.finishedArea() / w.getCoveredArea()), waste);
            add(lines, prices, priceList, store, w.getCornerback(), w.cornerbacks(), waste);
        }
        return new ArrayList<>(lines.values());
    }

    private static void add(Map<Producto, QuoteLine> lines, PriceCalculator prices, ListaDePrecio priceList,
            Sucursal store, Producto product, double quantity, int waste) throws AppException {
        // A wall without that material, or with a zero quantity, adds nothing and creates no line.
        if (product == null || quantity <= 0) {
            return;
        }
        // Rounding is done per wall and per material. For example, 37 boards with 10% waste gives
        // 37 * 110 / 100 = 40.7, which rounds to 41.
        BigDecimal total = BigDecimal.valueOf(Math.ceil(quantity * (100 + waste) / 100));
        QuoteLine line = lines.get(product);
        if (line == null) {
            // The price is looked up only when a product first appears. Later walls only add
            // quantity.
            lines.put(product, new QuoteLine(product, total, prices.calculate(product, priceList, store).getPrice()));
        } else {
            line.add(total);
        }
    }
}
