package com.fenvolio.propsbs.mapper;

import com.fenvolio.propsbs.persist.MonedaDet;
import com.fenvolio.propsbs.types.CashPaymentKind;
import java.math.BigDecimal;
import java.util.Date;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Moneda;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/** Movimientos de caja (caja_det): los registra y los actualiza; tambien el catalogo de monedas. */
public class CajaDetMapper {

    /** Tipo de los movimientos de caja de la compra y venta de moneda. */
    public static final String CASH_TYPE = "foreign exchange";

    protected final Session session;

    public CajaDetMapper(Session session) {
        this.session = session;
    }

    /**
     * Guarda una moneda: una nueva si {@code currency} es null, o los cambios de la existente.
     *
     * @param purchase tipo de cambio al que se compra
     * @param sell tipo de cambio al que se vende
     */
    public static Moneda toMoneda(String name, String code, BigDecimal purchase, BigDecimal sell, boolean active,
            Moneda currency) throws AppException {
        Moneda[] saved = new Moneda[1];
        AppContext.persistence.execute(em -> {
            // With no currency a new entity is created and persisted. Otherwise merge returns the
            // managed copy, and the setters apply to it. The name must not be null; a null code
            // stays null.
            Moneda target = currency == null ? new Moneda() : em.merge(currency);
            target.setName(name.trim());
            target.setCode(code == null ? null : code.trim());
            target.setPurchase(purchase);
            target.setSell(sell);
            target.setActive(active);
            if (currency == null) {
                em.persist(target);
            }
            saved[0] = target;
        });
        return saved[0];
    }

    /** Registra ahora un movimiento de caja del usuario en la caja (sucursal); el importe es negativo si sale. */
    public CajaDet register(String type, String description, BigDecimal amount, FormaDePago form, Usuario user,
            Sucursal cashRegister) throws AppException {
        CajaDet[] saved = new CajaDet[1];
        // The movement is dated at the moment of this call.
        AppContext.persistence.execute(em -> saved[0] = line(em, new Date(), type, description, amount, form, user, cashRegister));
        return saved[0];
    }

    /** Un movimiento de caja nuevo, dentro de la transaccion dada. */
    public static CajaDet line(EntityManager em, Date date, String type, String description, BigDecimal amount,
            FormaDePago form, Usuario user, Sucursal branch) {
        CajaDet line = new CajaDet();
        line.setDate(date);
        line.setType(type);
        line.setDescription(description);
        line.setAmount(amount);
        // Entities are found again by id so the line points at instances of this EntityManager.
        // The form may be null; the user and branch may not.
        line.setPaymentForm(form == null ? null : em.find(FormaDePago.class, form.getId()));
        line.setUser(em.find(Usuario.class, user.getId()));
        line.setBranch(em.find(Sucursal.class, branch.getId()));
        em.persist(line);
        return line;
    }

    /** Guarda la observacion del movimiento; lo devuelve con su saldo calculado. */
    public static CajaDet withObservation(String observation, CajaDet line) throws AppException {
        CajaDet[] saved = new CajaDet[1];
        AppContext.persistence.execute(em -> {
            saved[0] = em.find(CajaDet.class, line.getId());
            saved[0].setObservation(observation);
        });
        // The balance is copied from the given line onto the returned one after the transaction.
        saved[0].setBalance(line.getBalance());
        return saved[0];
    }

    /** El movimiento como esta ahora en la base. */
    public CajaDet refresh(CajaDet line) throws AppException {
        CajaDet[] found = new CajaDet[1];
        AppContext.persistence.execute(em -> {
            found[0] = em.find(CajaDet.class, line.getId());
            // refresh after find rereads the row, even if the entity was already held by this
            // EntityManager.
            em.refresh(found[0]);
        });
        return found[0];
    }

    /** Compra moneda: entra la cantidad de moneda y sale de la caja la cantidad por el tipo de cambio. */
    public void registerPurchase(BigDecimal quantity, BigDecimal price, String note, Moneda moneda) throws AppException {
        // 100 units at 17.5 gives quantity 100 and total -1750: the currency comes in and cash
        // goes out.
        register("purchase", quantity, quantity.multiply(price).negate(), note, moneda);
    }

    /** Vende moneda: sale la cantidad de moneda y entra a la caja la cantidad por el tipo de cambio. */
    public void registerSale(BigDecimal quantity, BigDecimal price, String note, Moneda moneda) throws AppException {
        // 100 units at 17.5 gives quantity -100 and total 1750: the currency goes out and cash
        // comes in.
        register("sale", quantity.negate(), quantity.multiply(price), note, moneda);
    }

    private void register(String type, BigDecimal quantity, BigDecimal total, String note, Moneda moneda)
            throws AppException {
        FormaDePago cash = FormaDePago.of(CashPaymentKind.CASH);
        // The cash line goes to the session cash register when there is one, otherwise to the
        // branch. The moneda_det row always uses the branch.
        Integer register = (session.cashRegister != null ? session.cashRegister : session.branch).getId();
        AppContext.persistence.execute(em -> {
            // The currency row is inserted first because its id becomes referencia_id of the cash
            // line.
            Number id = (Number) em.createNativeQuery("INSERT INTO moneda_det(moneda_id, fecha, usuario_id, sucursal_id,"
                    + " tipo, cantidad, total, tomado) VALUES (?1, now(), ?2, ?3, ?4, ?5, ?6, false) RETURNING id")
                    .setParameter(1, moneda.getId()).setParameter(2, session.user.getId())
                    .setParameter(3, session.branch.getId()).setParameter(4, type).setParameter(5, quantity)
                    .setParameter(6, total).getSingleResult();
            // The description uses the absolute quantity, as in "sale" + currency name + "100",
            // for both purchases and sales.
            em.createNativeQuery("INSERT INTO caja_det(fecha, tipo, descripcion, observaciones, forma_de_pago_id, importe,"
                    + " referencia_id, usuario_id, sucursal_id) VALUES (now(), ?1, ?2, ?3, ?4, ?5, ?6, ?7, ?8)")
                    .setParameter(1, CASH_TYPE).setParameter(2, type + " " + moneda.getName() + " " + quantity.abs())
                    .setParameter(3, note).setParameter(4, cash.getId()).setParameter(5, total)
                    .setParameter(6, id.intValue()).setParameter(7, session.user.getId()).setParameter(8, register)
                    .executeUpdate();
        });
    }

    /** Marca la operacion como retirada de la caja, o le quita la marca; devuelve la operacion. */
    public MonedaDet toggleTaken(MonedaDet detail) throws AppException {
        // The negated current flag is written first, and the object is flipped only after the
        // write succeeds, so a failure leaves it unchanged.
        AppContext.persistence.execute(em -> em.createNativeQuery("UPDATE moneda_det SET tomado = ?1 WHERE id = ?2")
                .setParameter(1, !detail.getTaken()).setParameter(2, detail.getId()).executeUpdate());
        detail.setTaken(!detail.getTaken());
        return detail;
    }
}
