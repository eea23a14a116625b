package com.fenvolio.propsbs.factory;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.manager.ClientManager;
import com.fenvolio.propsbs.persist.CatPais;
import com.fenvolio.propsbs.persist.CatPlanFinanciamiento;
import com.fenvolio.propsbs.persist.CatRegImpuesto;
import com.fenvolio.propsbs.persist.CatUsoCfdi;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteAval;
import com.fenvolio.propsbs.persist.ClienteEstatus;
import com.fenvolio.propsbs.persist.ClienteLog;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.Embarque;
import com.fenvolio.propsbs.persist.ListaDePrecio;
import com.fenvolio.propsbs.persist.Plazo;
import com.fenvolio.propsbs.persist.Publicidad;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.TipoCredito;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.persist.Venta;
import com.fenvolio.propsbs.prefs.UserPreferences;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Controlador de un cliente (tabla {@code cliente}), a pesar del nombre: alta y cambio con la foto y la
 * huella tomadas antes de guardar, su cotitular y su beneficiario ({@code cliente_aval}), su aval, su
 * domicilio y sus dias de visita; y el alta y cambio de los estatus de cliente ({@link #create}).
 * Los cambios a un cliente existente se anotan en su bitacora ({@code cliente_log}).
 * <p>
 * Tambien guarda los catalogos que acompanan al cliente y al credito: medios de publicidad
 * ({@link #save(String, boolean, Usuario, Sucursal, Publicidad)}), planes de financiamiento
 * ({@link #save(String, boolean, Integer, ListaDePrecio, CatPlanFinanciamiento)}) y plazos de empeno
 * ({@link #createOrUpdate}); y las formas de pago ({@link #savePayForm}).
 */
public class PlazoFactory implements ClientManager {

    private final Session session;
    private Cliente customer;
    /** Foto y huella tomadas y aun no guardadas (null: se conservan las del cliente). */
    private byte[] photo;
    /**
     * Both are dropped after a successful save. They are kept if the save fails, so a retry still
     * stores them.
     */
    private byte[] footprint;

    /** Controlador para dar de alta un cliente nuevo. */
    public PlazoFactory(Session session) {
        this(null, session);
    }

    /** Controlador del cliente dado. */
    public PlazoFactory(Cliente customer, Session session) {
        this.customer = customer;
        this.session = session;
    }

    /**
     * Controlador de solo lectura del cliente para el selector de clientes (domicilio, aval); la
     * configuracion de la terminal no cambia esas lecturas.
     */
    public PlazoFactory(Cliente customer, UserPreferences settings) {
        // Always uses the global current session.
        this(customer, Session.current);
    }

    /** El cliente: el recibido, el guardado, o null si aun no se guarda uno nuevo. */
    public Cliente getCustomer() {
        return customer;
    }

    @Override
    public Cliente getClient() throws AppException {
        // Unsaved clients are rejected, since holders, visit days and the log all need an id.
        if (customer == null || customer.getId() == null) {
            throw new AppException("save the client first");
        }
        return customer;
    }

    /** La foto tomada con la camara; se guarda con {@link #save}. */
    public void setPhoto(ByteArrayOutputStream stream) {
        // A null stream leaves the previous capture in place.
        if (stream != null) {
            photo = stream.toByteArray();
        }
    }

    /** La imagen de la huella leida; se guarda con {@link #save}. */
    public void setFootprint(ByteArrayOutputStream stream) {
        if (stream != null) {
            footprint = stream.toByteArray();
        }
    }

    /**
     * Guarda el cliente (nuevo o el del controlador) con estos datos y la foto y la huella tomadas.
     * Un cliente nuevo queda en la sucursal de la sesion y su saldo es el saldo inicial; a uno existente
     * el saldo inicial se le suma solo si {@code addBalance}.
     *
     * @return true si el cliente es nuevo
     */
    public boolean save(String name, String largeName, boolean active, String street, String exteriorNumber,
            String interiorNumber, String reference, String colony, String locality, String postalCode, String town,
            String state, CatPais country, String email, String phone, String rfc, CatUsoCfdi cfdiUse, String note,
            TipoCredito creditType, ClienteEstatus status, ListaDePrecio priceList, Ruta route,
            BigDecimal creditAmount, BigDecimal hitch, boolean addBalance, BigDecimal initialBalance,
            String identificationType, String identificationNumber, Publicidad advertising, boolean moralPerson,
            CatRegImpuesto regime, String fiscalName, String fiscalPostalCode, boolean sendMail) throws AppException {
        // Only the name is required; every other field may be blank.
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        // Decided before the transaction starts. An object with a null id counts as new.
        boolean isNew = customer == null || customer.getId() == null;
        Usuario user = currentUser();
        AppContext.persistence.execute(em -> {
            Cliente target = isNew ? new Cliente() : em.find(Cliente.class, customer.getId());
            // Happens only for an existing client deleted since it was loaded.
            if (target == null) {
                throw new AppException("client not found");
            }
            BigDecimal balance = target.getBalance() == null ? BigDecimal.ZERO : target.getBalance();
            // Example: balance 1000, initial 250 and addBalance true give 1250. A new client
            // starts from 0, so its balance is the initial amount. A null or zero initial amount
            // changes nothing.
            boolean addsBalance = initialBalance != null && initialBalance.signum() != 0 && (isNew || addBalance);
            BigDecimal newBalance = addsBalance ? balance.add(initialBalance) : balance;
            // Logged before the setters below run, so the old values are still on the entity. New
            // clients get no log entries.
            if (!isNew) {
                Usuario author = attach(em, user);
                log(em, target, author, "name", target.getName(), name.trim());
                log(em, target, author, "active", target.isActive(), active);
                log(em, target, author, "rfc", target.getRfc(), clean(rfc));
                log(em, target, author, "credit type", target.getCreditType(), creditType);
                log(em, target, author, "credit amount", target.getCreditAmount(), creditAmount);
                log(em, target, author, "hitch", target.getHitch(), hitch);
                log(em, target, author, "balance", balance, newBalance);
                log(em, target, author, "status", target.getStatus(), status);
                log(em, target, author, "price list", target.getPriceList(), priceList);
                log(em, target, author, "route", target.getRoute(), route);
            }
            target.setName(name.trim());
            target.setLargeName(clean(largeName));
            target.setActive(active);
            target.setStreet(clean(street));
            target.setExteriorNumber(clean(exteriorNumber));
            target.setInteriorNumber(clean(interiorNumber));
            target.setReference(clean(reference));
            target.setColony(clean(colony));
            target.setLocality(clean(locality));
            target.setPostalCode(clean(postalCode));
            target.setTown(clean(town));
            target.setState(clean(state));
            // attach re-reads each catalog entity by id in this transaction. One without an id is
            // stored as null.
            target.setCountry(attach(em, country));
            target.setEmail(clean(email));
            target.setPhone(clean(phone));
            target.setRfc(clean(rfc));
            target.setCfdiUse(attach(em, cfdiUse));
            target.setNote(clean(note));
            target.setCreditType(attach(em, creditType));
            target.setStatus(attach(em, status));
            target.setPriceList(attach(em, priceList));
            target.setRoute(attach(em, route));
            target.setCreditAmount(creditAmount);
            target.setHitch(hitch);
            target.setBalance(newBalance);
            target.setIdentificationType(clean(identificationType));
            target.setIdentificationNumber(clean(identificationNumber));
            target.setAdvertising(attach(em, advertising));
            target.setMoralPerson(moralPerson);
            target.setTaxRegime(attach(em, regime));
            target.setFiscalName(clean(fiscalName));
            target.setFiscalPostalCode(clean(fiscalPostalCode));
            target.setSendMail(sendMail);
            if (photo != null) {
                target.setPhoto(photo);
            }
            if (footprint != null) {
                target.setFootprint(footprint);
            }
            if (isNew) {
                // Uses the session's branch, or the application's current branch when there is no
                // session or the session has no branch.
                target.setBranch(attach(em, session != null && session.branch != null ? session.branch : AppContext.currentBranch));
                em.persist(target);
            }
            // Flushes inside the transaction, so the write runs and any constraint error surfaces
            // before customer is replaced.
            em.flush();
            // From here on, customer is the managed copy, holding the new id for a new client.
            customer = target;
        });
        // Reached only when the transaction succeeded.
        photo = null;
        footprint = null;
        return isNew;
    }

    /** El aval del cliente, o null. */
    public ClienteAval getEndorsement() throws AppException {
        return customer == null || customer.getId() == null ? null : ClienteAval.findEndorsement(customer);
    }

    /** El cotitular del cliente, o null. */
    public ClienteAval getCoOwner() throws AppException {
        return customer == null || customer.getId() == null ? null : ClienteAval.findByType(customer, ClienteAval.CO_OWNER);
    }

    /** Guarda el cotitular del cliente (reemplaza el nombre y la direccion del que tenga). */
    public void setCoOwner(String name, String address) throws AppException {
        saveHolder(ClienteAval.CO_OWNER, name, address);
    }

    /** El beneficiario del cliente, o null. */
    public ClienteAval getBeneficiary() throws AppException {
        return customer == null || customer.getId() == null ? null : ClienteAval.findByType(customer, ClienteAval.BENEFICIARY);
    }

    /** Guarda el beneficiario del cliente (reemplaza el nombre y la direccion del que tenga). */
    public void setBeneficiary(String name, String address) throws AppException {
        saveHolder(ClienteAval.BENEFICIARY, name, address);
    }

    /** Calle, numeros, colonia y codigo postal del cliente. */
    public String getAddress() {
        return customer == null ? "" : customer.getAddress();
    }

    /** Localidad, municipio y estado del cliente. */
    public String getLocation() {
        if (customer == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Blank parts are skipped: locality "A", no town and state "C" give "A, C".
        for (String part : new String[] { customer.getLocality(), customer.getTown(), customer.getState() }) {
            if (part != null && !part.isBlank()) {
                sb.append(sb.length() > 0 ? ", " : "").append(part.trim());
            }
        }
        return sb.toString();
    }

    @Override
    public String getVisitDays() throws AppException {
        return getClient().getVisitDays();
    }

    @Override
    public void saveVisitDays(String days, Usuario user) throws AppException {
        Cliente client = getClient();
        // Blank days are stored as null.
        String value = clean(days);
        AppContext.persistence.execute(em -> {
            Cliente target = em.find(Cliente.class, client.getId());
            if (target == null) {
                throw new AppException("client not found");
            }
            log(em, target, attach(em, user), "visit days", target.getVisitDays(), value);
            target.setVisitDays(value);
        });
        // The cached client is updated only after the transaction succeeds.
        client.setVisitDays(value);
    }

    // ---- venta de mostrador: credito del cliente y embarque de la venta

    /** La venta a credito de ese total cabe en el limite de credito del cliente (sin limite, cabe). */
    public boolean isWithinLimit(BigDecimal total, UserPreferences settings) {
        // Reads the client held in memory, not the database.
        BigDecimal limit = customer.getCreditAmount();
        BigDecimal balance = customer.getBalance() == null ? BigDecimal.ZERO : customer.getBalance();
        // Example: a balance of 800 plus a total of 300, against a limit of 1000, gives false. A
        // sum equal to the limit fits.
        return limit == null || balance.add(total).compareTo(limit) <= 0;
    }

    /** El cliente tiene una venta a credito sin pagar mas vieja que su plazo (mas los dias de tolerancia de la empresa). */
    public boolean exceedsDays(UserPreferences settings) throws AppException {
        Date oldest = Venta.findOldestCredit(customer);
        if (oldest == null || customer.getCreditTerms() == null) {
            return false;
        }
        Integer tolerance = session.company == null ? null : session.company.getCreditToleranceDays();
        // Whole days, truncated: 35.9 days count as 35.
        long days = (System.currentTimeMillis() - oldest.getTime()) / 86400000L;
        // Example: 35 days against 30 days of terms plus 3 of tolerance is overdue; exactly 33
        // days is not.
        return days > customer.getCreditTerms() + (tolerance == null ? 0 : tolerance);
    }

    /** Da de alta el embarque (envio a domicilio) de la venta, para esa fecha de entrega. */
    public static Embarque createEmbarque(Date date, String note,
            Venta sale) throws AppException {
        // A one-element array, because the lambda cannot assign a local variable. The catalog
        // saves below use the same holder.
        Embarque[] made = new Embarque[1];
        AppContext.persistence.execute(em -> {
            made[0] = new Embarque(em.find(Venta.class, sale.getId()),
                    date, clean(note));
            em.persist(made[0]);
        });
        return made[0];
    }

    /** Alta ({@code status} null) o cambio de un estatus de cliente. */
    public static ClienteEstatus create(boolean active, boolean counted, boolean credit, String name,
            ClienteEstatus status) throws AppException {
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        ClienteEstatus[] saved = new ClienteEstatus[1];
        AppContext.persistence.execute(em -> {
            // A null status, or one without an id, creates a new record.
            ClienteEstatus target = status == null || status.getId() == null ? new ClienteEstatus()
                    : em.find(ClienteEstatus.class, status.getId());
            if (target == null) {
                throw new AppException("client status not found");
            }
            target.setName(name.trim());
            target.setActive(active);
            target.setCounted(counted);
            target.setCredit(credit);
            // Only new records are persisted; an existing one is already managed and is saved at
            // commit.
            if (target.getId() == null) {
                em.persist(target);
            }
            em.flush();
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Alta ({@code advertising} null) o cambio de un medio de publicidad. El catalogo es de toda la
     * empresa: {@code user} y {@code branch} (quien guarda y donde) no se anotan.
     */
    public static Publicidad save(String name, boolean active, Usuario user, Sucursal branch,
            Publicidad advertising) throws AppException {
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        Publicidad[] saved = new Publicidad[1];
        AppContext.persistence.execute(em -> {
            Publicidad target = advertising == null || advertising.getId() == null ? new Publicidad()
                    : em.find(Publicidad.class, advertising.getId());
            if (target == null) {
                throw new AppException("advertising not found");
            }
            target.setName(name.trim());
            target.setActive(active);
            if (target.getId() == null) {
                em.persist(target);
            }
            em.flush();
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Alta ({@code plan} null) o cambio de un plan de financiamiento: dias de plazo y lista de precios con
     * que se vende a credito con el.
     */
    public static CatPlanFinanciamiento save(String name, boolean active, Integer termDays, ListaDePrecio priceList,
            CatPlanFinanciamiento plan) throws AppException {
        // Only the name and the price list are required.
        if (name == null || name.trim().isEmpty() || priceList == null) {
            throw new AppException("need fill required fields");
        }
        CatPlanFinanciamiento[] saved = new CatPlanFinanciamiento[1];
        AppContext.persistence.execute(em -> {
            CatPlanFinanciamiento target = plan == null || plan.getId() == null ? new CatPlanFinanciamiento()
                    : em.find(CatPlanFinanciamiento.class, plan.getId());
            if (target == null) {
                throw new AppException("financing plan not found");
            }
            target.setNombre(name.trim());
            target.setActivo(active);
            // A missing term is stored as 0 days.
            target.setPlazoDias(termDays == null ? 0 : termDays);
            // Re-read by id, so the plan points to a managed price list.
            target.setListaDePrecio(em.find(ListaDePrecio.class, priceList.getId()));
            if (target.getId() == null) {
                em.persist(target);
            }
            em.flush();
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Alta ({@code plazo} null) o cambio de un plazo de empeno: IVA, interes, dias de plazo y de
     * comercializacion, cargos, costos (CAT anual, mensual y diario), tasa anual y comisiones. El catalogo
     * es de toda la empresa: {@code user} y {@code branch} no se anotan.
     */
    public static Plazo createOrUpdate(String name, boolean active, BigDecimal iva, BigDecimal interest,
            Integer termDays, Integer commercializationDays, BigDecimal commercialValue, BigDecimal expenses,
            BigDecimal expense, BigDecimal expenseIva, BigDecimal storage, BigDecimal storage2,
            BigDecimal storageIva, BigDecimal interestArrears, BigDecimal interestArrears2,
            BigDecimal totalAnnualCost, BigDecimal totalMonthlyCost, BigDecimal totalDailyCost,
            BigDecimal annualInterestRate, BigDecimal commissionStorage, BigDecimal appraisal,
            BigDecimal commercialization, BigDecimal contractReplacement, BigDecimal endeavor,
            BigDecimal administration, Usuario user, Sucursal branch, Plazo plazo) throws AppException {
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        Plazo[] saved = new Plazo[1];
        AppContext.persistence.execute(em -> {
            Plazo target = plazo == null || plazo.getId() == null ? new Plazo() : em.find(Plazo.class, plazo.getId());
            if (target == null) {
                throw new AppException("term not found");
            }
            target.setNombre(name.trim());
            target.setActive(active);
            // Every amount is stored as given, nulls included; none is validated.
            target.setIva(iva);
            target.setInterest(interest);
            target.setTermDays(termDays);
            target.setCommercializationDays(commercializationDays);
            target.setCommercialValue(commercialValue);
            target.setExpenses(expenses);
            target.setExpense(expense);
            target.setExpenseIva(expenseIva);
            target.setStorage(storage);
            target.setStorage2(storage2);
            target.setStorageIva(storageIva);
            target.setInterestArrears(interestArrears);
            target.setInterestArrears2(interestArrears2);
            target.setTotalAnnualCost(totalAnnualCost);
            target.setTotalMonthlyCost(totalMonthlyCost);
            target.setTotalDailyCost(totalDailyCost);
            target.setAnnualInterestRate(annualInterestRate);
            target.setCommissionStorage(commissionStorage);
            target.setAppraisal(appraisal);
            target.setCommercialization(commercialization);
            target.setContractReplacement(contractReplacement);
            target.setEndeavor(endeavor);
            target.setAdministration(administration);
            if (target.getId() == null) {
                em.persist(target);
            }
            em.flush();
            saved[0] = target;
        });
        return saved[0];
    }

    /**
     * Alta ({@code payForm} null) o cambio de una forma de pago: su clave y nombre del SAT, su alias y en que
     * documentos se ofrece (venta, nota de credito, factura).
     */
    public static FormaDePago savePayForm(boolean active, String alias, String name, String code, boolean onSale,
            boolean onCreditNote, boolean onBill, FormaDePago payForm) throws AppException {
        // The name and code are required. The alias may be blank, and is then stored as null.
        if (name == null || name.trim().isEmpty() || code == null || code.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        FormaDePago[] saved = new FormaDePago[1];
        AppContext.persistence.execute(em -> {
            FormaDePago target = payForm == null || payForm.getId() == null ? new FormaDePago()
                    : em.find(FormaDePago.class, payForm.getId());
            if (target == null) {
                throw new AppException("pay form not found");
            }
            // The active flag is stored through setStatus.
            target.setStatus(active);
            target.setAlias(clean(alias));
            target.setName(name.trim());
            target.setCode(code.trim());
            target.setOnSale(onSale);
            target.setOnCreditNote(onCreditNote);
            target.setOnBill(onBill);
            if (target.getId() == null) {
                em.persist(target);
            }
            em.flush();
            saved[0] = target;
        });
        return saved[0];
    }

    private void saveHolder(String type, String name, String address) throws AppException {
        Cliente client = getClient();
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        // Looked up outside the transaction and re-read inside it. If the holder was deleted
        // meanwhile, a new one is created.
        ClienteAval current = ClienteAval.findByType(client, type);
        AppContext.persistence.execute(em -> {
            ClienteAval target = current == null ? null : em.find(ClienteAval.class, current.getId());
            if (target == null) {
                target = new ClienteAval();
                target.setClient(em.find(Cliente.class, client.getId()));
                target.setType(type);
                em.persist(target);
            }
            target.setName(name.trim());
            target.setAddress(clean(address));
            // Saving a holder always marks it active.
            target.setActive(true);
        });
    }

    private Usuario currentUser() {
        // Falls back to the global session when none was given.
        return session != null ? session.user : Session.current.user;
    }

    /** Anota en la bitacora del cliente el cambio de un dato, si cambio (sin usuario firmado no hay autor: no se anota). */
    private static void log(EntityManager em, Cliente client, Usuario user, String field, Object value, Object newValue) {
        if (user == null) {
            return;
        }
        // BigDecimals compare by value, so a change from 10 to 10.00 logs nothing.
        boolean same = value instanceof BigDecimal && newValue instanceof BigDecimal
                ? ((BigDecimal) value).compareTo((BigDecimal) newValue) == 0
                : Objects.equals(value, newValue);
        if (!same) {
            em.persist(new ClienteLog(client, field, value, newValue, user));
        }
    }

    /** Crea o modifica el RFC emisor (rfc.RfcFormPanel) y lo guarda; sin archivo nuevo conserva la llave y el certificado. */
    public static Rfcs createRfcs(String rfc, boolean active, String businessName, CatRegImpuesto regime, String street,
            String exterior, String interior, String colony, String locality, String town, String state, String country,
            String postalCode, String reference, ByteArrayOutputStream key, ByteArrayOutputStream certificate,
            char[] password, Integer approvalYear, boolean moralPerson, Rfcs current) throws AppException {
        // current is filled in place before the merge. The method returns the merged copy, not
        // current.
        Rfcs entity = current == null ? new Rfcs() : current;
        // password must not be null, since new String(password) fails on null. Null key or
        // certificate streams reach fill as null.
        entity.fill(rfc, active, businessName, regime, street, exterior, interior, colony, locality, town, state,
                country, postalCode, reference, key == null ? null : key.toByteArray(),
                certificate == null ? null : certificate.toByteArray(), new String(password), approvalYear, moralPerson);
        Rfcs[] saved = new Rfcs[1];
        AppContext.persistence.execute(em -> saved[0] = em.merge(entity));
        return saved[0];
    }

    /** La version administrada por {@code em} de una entidad leida en otra transaccion. */
    @SuppressWarnings("unchecked")
    private static <T> T attach(EntityManager em, T entity) {
        if (entity == null) {
            return null;
        }
        Object id = em.getEntityManagerFactory().getPersistenceUnitUtil().getIdentifier(entity);
        // An entity that has no id yet gives null rather than being saved.
        return id == null ? null : (T) em.find(entity.getClass(), id);
    }

    /** Saldo del cliente en la sucursal antes de la fecha: cargos menos abonos de su estado de cuenta (filtro de serie). */
    public BigDecimal getPreviousBalance(Date date, String filter, Sucursal branch) throws AppException {
        // Starts at zero and folds in each movement in order through computeBalance. Only
        // movements strictly before date count.
        BigDecimal balance = BigDecimal.ZERO;
        for (com.fenvolio.propsbs.account.ClientMovement movement : Cliente.getMovements("cliente_id = " + customer.getId()
                + " AND sucursal_id = " + branch.getId() + " AND fecha < '" + new java.sql.Timestamp(date.getTime()) + "'"
                + (filter == null ? "" : " AND " + filter))) {
            balance = movement.computeBalance(balance);
        }
        return balance;
    }

    private static String clean(String text) {
        // Blank text becomes null; anything else is trimmed.
        return text == null || text.trim().isEmpty() ? null : text.trim();
    }
}
