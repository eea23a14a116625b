/*
 * Writes price edits with an audit trail: product cost and base price go to a ProductoPrecio row
 * with a ProductoLog entry, and each list price field goes to a ListaDePrecioDet with a
 * ListaDePrecioDetLog entry. Public methods validate the value first and then delegate to
 * updateProductPrice or update. Each of those receives a getter and setter for the field, plus the
 * column name that is written to the log. Every write runs in its own
 * AppContext.persistence.execute call and looks the row and the user up again through the
 * EntityManager given to the callback. The log author comes from the session given at
 * construction, or from an explicit author session for product prices.
 */
package com.fenvolio.propsbs.pricing;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.error.BusinessException;
import com.fenvolio.propsbs.persist.Departamento;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.ListaDePrecioDet;
import com.fenvolio.propsbs.persist.ListaDePrecioDetLog;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.ProductoLog;
import com.fenvolio.propsbs.persist.ProductoPrecio;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.BiConsumer;
import java.util.function.Function;

import jakarta.persistence.EntityManager;

/**
 * Guarda los cambios de precio: el costo y el precio base del producto (producto_precio,
 * con su bitacora en producto_log) y los campos de un precio de lista (lista_de_precio_det,
 * con su bitacora en lista_de_precio_det_log). Un valor null borra el campo; los valores
 * no pueden ser negativos ni los porcentajes de descuento mayores a 100.
 */
public class PriceUpdater {

    /**
     * Serves as the percentage ceiling, as the lower bound -100 through negate, and as the scale
     * factor when converting between percentages and amounts.
     */
    private static final BigDecimal HUNDRED = new BigDecimal(100);

    /**
     * Default author for log entries: list price updates always use it, and product price updates
     * use it only when no author is passed. It may be null, and then logs carry no user.
     */
    private final Session session;

    public PriceUpdater(Session session) {
        this.session = session;
    }

    /** Cambia el precio base del producto. */
    public void updateBasePrice(BigDecimal value, Producto product, Session author) throws AppException {
        // Takes the same path as updateCost; only the logged column name and the ProductoPrecio
        // accessor pair differ.
        updateProductPrice("precio_base", value, product, author, ProductoPrecio::getBasePrice, ProductoPrecio::setBasePrice);
    }

    /** Cambia el precio de costo del producto. */
    public void updateCost(BigDecimal value, Producto product, Session author) throws AppException {
        updateProductPrice("precio_costo", value, product, author, ProductoPrecio::getCost, ProductoPrecio::setCost);
    }

    /**
     * Precio fijo: con basePrice null, el precio del producto en la lista queda fijo en value.
     * Con basePrice, precio variable: se quita el precio fijo y el porcentaje de incremento
     * queda tal que el precio de lista sin impuestos (precio base, mas el incremento en
     * importe, mas el porcentaje, menos el descuento de la lista) sea value.
     *
     * @return el precio de lista guardado
     */
    public ListaDePrecioDet updateFixedPrice(BigDecimal basePrice, BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Null passes here: the first branch uses it to clear the fixed price, and the variable
        // branch rejects it just below.
        check(value, false);
        if (basePrice == null) {
            // Fixed mode touches only precio_fijo; the amount and percentage stay as stored.
            return update(detail, "precio_fijo", value, ListaDePrecioDet::getFixedPrice, ListaDePrecioDet::setFixedPrice);
        }
        if (value == null) {
            throw new BusinessException("enter the price");
        }
        // A zero base would divide by zero when the percentage is derived below.
        if (basePrice.signum() <= 0) {
            throw new BusinessException("the product has no base price");
        }
        // A missing list, or a list without a discount, counts as no discount.
        BigDecimal discount = detail.getPriceList() == null || detail.getPriceList().getDiscountPercentage() == null
                ? BigDecimal.ZERO : detail.getPriceList().getDiscountPercentage();
        // At 100 the divisor 100 - discount is zero, and above 100 the result would flip sign.
        if (discount.compareTo(HUNDRED) >= 0) {
            throw new BusinessException("the price list discount is 100%");
        }
        // Undoes the list discount. With value 90 and discount 10, 90 * 100 / 90 gives 100.000000
        // before the discount.
        BigDecimal beforeDiscount = value.multiply(HUNDRED).divide(HUNDRED.subtract(discount), 6, RoundingMode.HALF_UP);
        BigDecimal amount = detail.getAmount() == null ? BigDecimal.ZERO : detail.getAmount();
        // This is the percentage over the base that, added to the base and the stored amount,
        // reaches the undiscounted price. With base 80, amount 0 and undiscounted 100, (100 - 80 -
        // 0) * 100 / 80 gives 25.0000.
        BigDecimal percentage = beforeDiscount.subtract(basePrice).subtract(amount).multiply(HUNDRED)
                .divide(basePrice, 4, RoundingMode.HALF_UP);
        // Below -100 the percentage would take more than the whole base away. For example, amount
        // 10, base 80 and value 5 with no list discount give -106.2500, which is refused.
        if (percentage.compareTo(HUNDRED.negate()) < 0) {
            throw new BusinessException("invalid price");
        }
        // The fixed price is cleared first, and the percentage is then written on the entity that
        // call returned, so each change gets its own log entry.
        ListaDePrecioDet saved = update(detail, "precio_fijo", null, ListaDePrecioDet::getFixedPrice, ListaDePrecioDet::setFixedPrice);
        return update(saved, "porcentaje", percentage, ListaDePrecioDet::getPercentage, ListaDePrecioDet::setPercentage);
    }

    /** Incremento en importe sobre el precio base. */
    public ListaDePrecioDet updateAmount(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Amounts, like the discount quantities and discount amounts below, must be zero or more;
        // null clears the field.
        check(value, false);
        return update(detail, "importe", value, ListaDePrecioDet::getAmount, ListaDePrecioDet::setAmount);
    }

    /** Incremento en porcentaje sobre el precio base (puede ser negativo hasta -100). */
    public ListaDePrecioDet updatePercentage(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Validated here rather than through check, because negative increments are allowed down
        // to -100; there is no upper limit.
        if (value != null && value.compareTo(HUNDRED.negate()) < 0) {
            throw new BusinessException("invalid percentage");
        }
        return update(detail, "porcentaje", value, ListaDePrecioDet::getPercentage, ListaDePrecioDet::setPercentage);
    }

    /**
     * All three discount tiers follow one pattern. The from-quantity and the amount must not be
     * negative, and the percentage must lie between 0 and 100. Unlike the methods above, these
     * return nothing.
     */
    public void updateFromQuantity1(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_desde", value, ListaDePrecioDet::getFromQuantity1, ListaDePrecioDet::setFromQuantity1);
    }

    public void updateDiscountAmount1(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_importe", value, ListaDePrecioDet::getDiscountAmount1, ListaDePrecioDet::setDiscountAmount1);
    }

    public void updateDiscountPercentage1(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        // Passing true makes check also cap the percentage at 100.
        check(value, true);
        update(detail, "descuento_porcentaje", value, ListaDePrecioDet::getDiscountPercentage1,
                ListaDePrecioDet::setDiscountPercentage1);
    }

    /**
     * Second tier, with the same rules as the first, logged under the columns ending in 2.
     */
    public void updateFromQuantity2(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_desde2", value, ListaDePrecioDet::getFromQuantity2, ListaDePrecioDet::setFromQuantity2);
    }

    public void updateDiscountAmount2(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_importe2", value, ListaDePrecioDet::getDiscountAmount2, ListaDePrecioDet::setDiscountAmount2);
    }

    public void updateDiscountPercentage2(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, true);
        update(detail, "descuento_porcentaje2", value, ListaDePrecioDet::getDiscountPercentage2,
                ListaDePrecioDet::setDiscountPercentage2);
    }

    /**
     * Third tier, with the same rules, logged under the columns ending in 3.
     */
    public void updateFromQuantity3(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_desde3", value, ListaDePrecioDet::getFromQuantity3, ListaDePrecioDet::setFromQuantity3);
    }

    public void updateDiscountAmount3(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, false);
        update(detail, "descuento_importe3", value, ListaDePrecioDet::getDiscountAmount3, ListaDePrecioDet::setDiscountAmount3);
    }

    public void updateDiscountPercentage3(BigDecimal value, ListaDePrecioDet detail) throws AppException {
        check(value, true);
        update(detail, "descuento_porcentaje3", value, ListaDePrecioDet::getDiscountPercentage3,
                ListaDePrecioDet::setDiscountPercentage3);
    }

    /**
     * Cambia a la vez el incremento (importe y porcentaje) del precio en la lista de todos los
     * productos activos del departamento, para la sucursal: quita su precio fijo. Los productos
     * sin precio en la lista lo reciben (general, sin sucursal). Cada cambio queda en la bitacora.
     *
     * @return cuantos precios cambiaron
     */
    public int updateDepartment(ListaDePrecio list, Departamento department, Sucursal branch, BigDecimal amount,
            BigDecimal percentage) throws AppException {
        // Both are needed to select the rows; the branch is passed through as given, including
        // null.
        if (list == null || department == null) {
            throw new BusinessException("select department");
        }
        // Uses the same limits as updateAmount and updatePercentage, checked once before any row
        // is touched.
        check(amount, false);
        if (percentage != null && percentage.compareTo(HUNDRED.negate()) < 0) {
            throw new BusinessException("invalid percentage");
        }
        int changed = 0;
        // Each row gets the amount, then the percentage, then the fixed price removal if it has
        // one; each step is a separate execute call with its own log entry.
        for (ListaDePrecioDet detail : ListaDePrecioDet.findByDepartment(department, list, branch)) {
            // The later updates use the returned entity rather than the listed one, so a row that
            // had no id is not merged a second time.
            ListaDePrecioDet saved = update(detail, "importe", amount, ListaDePrecioDet::getAmount, ListaDePrecioDet::setAmount);
            update(saved, "porcentaje", percentage, ListaDePrecioDet::getPercentage, ListaDePrecioDet::setPercentage);
            // Checked on the entity returned by the first update; rows without a fixed price get
            // no precio_fijo log entry.
            if (saved.getFixedPrice() != null) {
                update(saved, "precio_fijo", null, ListaDePrecioDet::getFixedPrice, ListaDePrecioDet::setFixedPrice);
            }
            // Counted for every row, even when the amount and percentage were already equal, so
            // the result is the number of rows processed.
            changed++;
        }
        return changed;
    }

    /**
     * Null means the field is cleared and is always accepted; zero and exactly 100 pass.
     */
    private static void check(BigDecimal value, boolean percentage) throws BusinessException {
        if (value == null) {
            return;
        }
        if (value.signum() < 0) {
            throw new BusinessException("the value can not be negative");
        }
        if (percentage && value.compareTo(HUNDRED) > 0) {
            throw new BusinessException("invalid percentage");
        }
    }

    private Usuario user(Session author) {
        // An explicit author wins over the constructor session; with neither, the log entry has no
        // user.
        Session s = author != null ? author : session;
        return s == null ? null : s.user;
    }

    private void updateProductPrice(String field, BigDecimal value, Producto product, Session author,
            Function<ProductoPrecio, BigDecimal> getter, BiConsumer<ProductoPrecio, BigDecimal> setter) throws AppException {
        // Rejected before any database work.
        if (product == null) {
            throw new BusinessException("select product");
        }
        check(value, false);
        Usuario user = user(author);
        AppContext.persistence.execute(em -> {
            // Loads the product again through this EntityManager, so the new price row and the log
            // refer to a managed instance.
            Producto managed = em.find(Producto.class, product.getId());
            ProductoPrecio price = ProductoPrecio.findByProduct(managed);
            // With no price row yet, one is created with only this field set, and the log records
            // null as the previous value.
            if (price == null) {
                price = new ProductoPrecio();
                price.setProduct(managed);
                setter.accept(price, value);
                em.persist(price);
                em.persist(new ProductoLog(managed, "producto_precio", field, null, value, merge(em, user)));
                return;
            }
            // Reloaded by id so the change is made on an instance this EntityManager manages.
            price = em.find(ProductoPrecio.class, price.getId());
            BigDecimal old = getter.apply(price);
            setter.accept(price, value);
            // Logged on every call, including when the value did not change.
            em.persist(new ProductoLog(managed, "producto_precio", field, old, value, merge(em, user)));
        });
    }

    private ListaDePrecioDet update(ListaDePrecioDet detail, String field, BigDecimal value,
            Function<ListaDePrecioDet, BigDecimal> getter, BiConsumer<ListaDePrecioDet, BigDecimal> setter) throws AppException {
        if (detail == null) {
            throw new BusinessException("the product has no price in this list");
        }
        // List price logs always take the constructor session's user.
        Usuario user = user(null);
        // Holder so the lambda can hand the managed entity back to the caller.
        ListaDePrecioDet[] saved = new ListaDePrecioDet[1];
        AppContext.persistence.execute(em -> {
            // A detail with no id, or whose id is not found, is merged and then flushed, so its
            // row is written before the log entry that refers to it.
            ListaDePrecioDet managed = detail.getId() == null ? null : em.find(ListaDePrecioDet.class, detail.getId());
            if (managed == null) {
                managed = em.merge(detail);
                em.flush();
            }
            BigDecimal old = getter.apply(managed);
            setter.accept(managed, value);
            // Compared through same, so 5.0 and 5.00 count as equal and no log entry is written.
            if (!same(old, value)) {
                em.persist(new ListaDePrecioDetLog(managed, field, old, value, merge(em, user)));
            }
            saved[0] = managed;
        });
        // The caller's object gets the value too, so anything holding it shows the change; the
        // returned entity may be a different instance.
        setter.accept(detail, value);
        return saved[0];
    }

    private static boolean same(BigDecimal a, BigDecimal b) {
        // Null equals only null; 1.0 and 1.00 are equal because compareTo ignores scale.
        return a == null ? b == null : b != null && a.compareTo(b) == 0;
    }

    private static Usuario merge(EntityManager em, Usuario user) {
        // Looks the user up in the current EntityManager; with no user or no id, the log entry has
        // no author.
        return user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
    }
}
