package com.fenvolio.propsbs.ledger;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.model.records.EntrySource;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.CajaDet;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.persist.EmpleadoTrabajo;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.PagoPrestamoEmpleado;
import com.fenvolio.propsbs.persist.PrestamoEmpleado;
import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsbs.session.Session;

import jakarta.persistence.EntityManager;

/**
 * Las operaciones sobre un empleado: sus datos (alta y cambios, huella, contrasena), sus prestamos
 * (autorizar, entregar, abonar, saldo), el trabajo extra que se le paga en la nomina y el borrado de
 * sus registros de asistencia.
 * <p>
 * Un prestamo se autoriza (queda pendiente, sin salir dinero de la caja) o se entrega: al entregarse sale
 * de la caja de la terminal como movimiento {@value #CASH_TYPE} y empieza a contar en su saldo.
 */
public class LoanDeleter {

    /** Tipo del movimiento de caja (caja_det.tipo) de la entrega de un prestamo. */
    public static final String CASH_TYPE = "employee loan";

    /**
     * The session may be null. Every use of it then falls back to a null user, branch or register.
     */
    private final Session session;
    private Empleado employee;
    /** Huella leida y aun no guardada. */
    private byte[] footprint;
    /** Estado (entidad federativa) capturado y aun no guardado; se aplica si stateSet. */
    private String state;
    /**
     * This flag separates "set to null" from "never set". setState(null) clears the saved state,
     * while never calling setState leaves it untouched.
     */
    private boolean stateSet;

    /** Para dar de alta un empleado nuevo. */
    public LoanDeleter(Session session) {
        this(null, session);
    }

    /** Para operar sobre el empleado dado. */
    public LoanDeleter(Empleado employee, Session session) {
        this.employee = employee;
        this.session = session;
    }

    /** El empleado: el recibido, el guardado, o null si aun no se guarda uno nuevo. */
    public Empleado getEmployee() {
        return employee;
    }

    // ------------------------------------------------------------------ datos del empleado

    /** La imagen de la huella leida; se guarda con {@link #update}. */
    public void setFootprint(ByteArrayOutputStream stream) {
        // A null stream keeps any footprint read earlier.
        if (stream != null) {
            footprint = stream.toByteArray();
        }
    }

    /** El estado (entidad federativa) del domicilio; se guarda con {@link #update}. */
    public void setState(String state) {
        this.state = state;
        this.stateSet = true;
    }

    /**
     * Guarda el empleado (nuevo o el editado) con estos datos, la huella leida y el estado.
     *
     * @param passwordHash MD5 de la contrasena del reloj checador; null la conserva
     */
    public void update(BigDecimal salary, BigDecimal infonavit, String name, boolean active, String address,
            String colony, String postalCode, String town, String rfc, String phone, String email, Puesto post,
            Sucursal branch, String curp, String locality, String passwordHash, Date admissionDate) throws AppException {
        // Only the name is required. All other fields are written unconditionally, so passing null
        // clears them; state, password and footprint are the exceptions.
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        AppContext.persistence.execute(em -> {
            // With no id the employee is new. Otherwise it is reloaded inside this transaction, so
            // the changes apply to the managed entity.
            Empleado target = employee == null || employee.getId() == null ? new Empleado()
                    : em.find(Empleado.class, employee.getId());
            // An id whose employee no longer exists fails here instead of creating a new employee.
            if (target == null) {
                throw new AppException("employee not found");
            }
            target.setName(name.trim());
            target.setActive(active);
            target.setSalary(salary);
            target.setInfonavit(infonavit);
            target.setAddress(address);
            target.setColony(colony);
            target.setPostalCode(postalCode);
            target.setTown(town);
            target.setRfc(rfc);
            target.setPhone(phone);
            target.setEmail(email);
            // Post and branch are reloaded by id so the employee refers to managed entities. A
            // null or unsaved one clears the field.
            target.setPost(post == null || post.getId() == null ? null : em.find(Puesto.class, post.getId()));
            target.setBranch(branch == null || branch.getId() == null ? null : em.find(Sucursal.class, branch.getId()));
            target.setCurp(curp);
            target.setLocality(locality);
            target.setAdmissionDate(admissionDate);
            if (stateSet) {
                target.setState(state);
            }
            if (passwordHash != null) {
                target.setPassword(passwordHash);
            }
            if (footprint != null) {
                target.setFootprint(footprint);
            }
            // Only a new employee is persisted. An existing, managed one is written by the flush.
            if (target.getId() == null) {
                em.persist(target);
            }
            // The field is reassigned only after the flush succeeds, so a failed write leaves the
            // previous employee in place.
            em.flush();
            employee = target;
        });
        // Cleared only after a successful save, so if the save throws, the footprint read is kept
        // for another try. stateSet is not reset, so the state is applied again on later updates.
        footprint = null;
    }

    // ------------------------------------------------------------------ prestamos

    /** Autoriza un prestamo: queda pendiente de entrega (PrestamoEmpleado.AUTHORIZED), sin mover la caja. */
    public PrestamoEmpleado authorize(BigDecimal amount, String concept, FormaDePago paymentForm) throws AppException {
        return createLoan(amount, concept, paymentForm, PrestamoEmpleado.AUTHORIZED);
    }

    /** Entrega un prestamo ahora: queda activo y sale de la caja. */
    public PrestamoEmpleado grant(BigDecimal amount, String concept, FormaDePago paymentForm) throws AppException {
        return createLoan(amount, concept, paymentForm, PrestamoEmpleado.ACTIVE);
    }

    /** Entrega un prestamo autorizado: queda activo con la fecha de hoy y el usuario que lo entrega, y sale de la caja. */
    public PrestamoEmpleado grantAuthorized(PrestamoEmpleado loan, Usuario user) throws AppException {
        if (loan == null || loan.getId() == null) {
            throw new AppException("select loan");
        }
        // A one-element array lets the lambda hand back the entity, because a lambda can capture
        // only effectively final locals.
        PrestamoEmpleado[] saved = new PrestamoEmpleado[1];
        AppContext.persistence.execute(em -> {
            PrestamoEmpleado target = em.find(PrestamoEmpleado.class, loan.getId());
            if (target == null) {
                throw new AppException("loan not found");
            }
            // The status is checked on the reloaded loan inside the transaction. Granting twice
            // fails here instead of taking the cash out twice.
            if (!PrestamoEmpleado.AUTHORIZED.equals(target.getStatus())) {
                throw new AppException("the loan has already been granted");
            }
            target.setStatus(PrestamoEmpleado.ACTIVE);
            // The loan's date becomes the grant date, and the cash line copies it.
            target.setDate(new Date());
            target.setUser(find(em, user));
            em.flush();
            recordCashOut(em, target);
            saved[0] = target;
        });
        return saved[0];
    }

    private PrestamoEmpleado createLoan(BigDecimal amount, String concept, FormaDePago paymentForm, String status)
            throws AppException {
        checkEmployee();
        if (!employee.isActive()) {
            throw new AppException("inactive employee");
        }
        // Zero and negative amounts are rejected.
        if (amount == null || amount.signum() <= 0) {
            throw new AppException("invalid amount");
        }
        if (concept == null || concept.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        if (paymentForm == null) {
            throw new AppException("select payment form");
        }
        PrestamoEmpleado[] saved = new PrestamoEmpleado[1];
        AppContext.persistence.execute(em -> {
            PrestamoEmpleado loan = new PrestamoEmpleado();
            loan.setDate(new Date());
            loan.setEmployee(em.find(Empleado.class, employee.getId()));
            loan.setUser(find(em, session == null ? null : session.user));
            loan.setBranch(find(em, session == null ? null : session.branch));
            loan.setConcept(concept.trim());
            loan.setAmount(amount);
            loan.setPaymentForm(em.find(FormaDePago.class, paymentForm.getId()));
            loan.setStatus(status);
            em.persist(loan);
            // The flush comes before recordCashOut, which reads the loan's id for the cash line's
            // reference.
            em.flush();
            // Only an ACTIVE loan moves cash. An AUTHORIZED one waits for grantAuthorized.
            if (PrestamoEmpleado.ACTIVE.equals(status)) {
                recordCashOut(em, loan);
            }
            saved[0] = loan;
        });
        return saved[0];
    }

    /** El dinero del prestamo sale de la caja de la terminal (movimiento negativo ligado al prestamo). */
    private void recordCashOut(EntityManager em, PrestamoEmpleado loan) {
        // The line goes to the session's cash register, else to its branch, else to no branch when
        // there is no session.
        Sucursal register = session == null ? null : session.cashRegister != null ? session.cashRegister : session.branch;
        CajaDet line = new CajaDet();
        line.setDate(loan.getDate());
        line.setType(CASH_TYPE);
        // The description reads "employee name: concept".
        line.setDescription(loan.getEmployee().getName() + ": " + loan.getConcept());
        line.setPaymentForm(loan.getPaymentForm());
        // Negated because the money leaves the register: a loan of 500.00 is recorded as -500.00.
        line.setAmount(loan.getAmount().negate());
        // CASH_TYPE together with the loan's id identifies this line as the loan's cash-out.
        line.setReferenceId(loan.getId());
        line.setUser(loan.getUser());
        line.setBranch(find(em, register));
        em.persist(line);
    }

    /**
     * Abona al prestamo (desde la nomina): el abono no puede pasar del saldo; el prestamo saldado queda
     * pagado (PrestamoEmpleado.PAID).
     */
    public PagoPrestamoEmpleado pay(PrestamoEmpleado loan, BigDecimal amount) throws AppException {
        if (loan == null || loan.getId() == null) {
            throw new AppException("select loan");
        }
        if (amount == null || amount.signum() <= 0) {
            throw new AppException("invalid amount");
        }
        PagoPrestamoEmpleado[] saved = new PagoPrestamoEmpleado[1];
        AppContext.persistence.execute(em -> {
            PrestamoEmpleado target = em.find(PrestamoEmpleado.class, loan.getId());
            if (target == null) {
                throw new AppException("loan not found");
            }
            if (!PrestamoEmpleado.ACTIVE.equals(target.getStatus())) {
                throw new AppException("the loan is not active");
            }
            // The amount is compared with the reloaded balance, and an amount equal to it is
            // allowed. With a balance of 300.00, a payment of 300.00 passes and one of 300.01 is
            // rejected.
            if (amount.compareTo(target.getBalance()) > 0) {
                throw new AppException("the amount exceeds the balance");
            }
            PagoPrestamoEmpleado payment = new PagoPrestamoEmpleado();
            payment.setDate(new Date());
            payment.setAmount(amount);
            payment.setUser(find(em, session == null ? null : session.user));
            target.addPayment(payment);
            em.persist(payment);
            // The balance is read again after addPayment to decide whether the loan is now PAID.
            if (target.getBalance().signum() == 0) {
                target.setStatus(PrestamoEmpleado.PAID);
            }
            em.flush();
            saved[0] = payment;
        });
        return saved[0];
    }

    /** Los prestamos entregados del empleado que aun tienen saldo. */
    public List<PrestamoEmpleado> getActiveLoans() throws AppException {
        checkEmployee();
        return PrestamoEmpleado.findActive(employee);
    }

    /** Saldo de los prestamos del empleado al iniciar el dia dado. */
    public BigDecimal balanceAt(Date date) throws AppException {
        checkEmployee();
        // A null date means now.
        return PrestamoEmpleado.balanceAt(employee, date == null ? new Date() : date);
    }

    /** Saldo de los prestamos del empleado a este momento. */
    public BigDecimal getBalance() throws AppException {
        checkEmployee();
        // Passes null to PrestamoEmpleado.balanceAt, whereas balanceAt(null) above passes the
        // current time.
        return PrestamoEmpleado.balanceAt(employee, null);
    }

    // ------------------------------------------------------------------ trabajo extra

    /** Registra un trabajo extra del empleado con fecha de hoy; se le paga en su nomina. */
    public EmpleadoTrabajo execute(BigDecimal amount, String note) throws AppException {
        checkEmployee();
        if (amount == null || amount.signum() <= 0) {
            throw new AppException("invalid amount");
        }
        if (note == null || note.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        EmpleadoTrabajo[] saved = new EmpleadoTrabajo[1];
        AppContext.persistence.execute(em -> {
            EmpleadoTrabajo work = new EmpleadoTrabajo();
            work.setEmployee(em.find(Empleado.class, employee.getId()));
            work.setDate(new Date());
            work.setDescription(note.trim());
            work.setAmount(amount);
            work.setUser(find(em, session == null ? null : session.user));
            em.persist(work);
            em.flush();
            saved[0] = work;
        });
        return saved[0];
    }

    // ------------------------------------------------------------------ asistencia

    /** Borra un registro de asistencia del empleado. */
    public void deleteRecord(Asistencia record) throws AppException {
        // A null or unsaved record is ignored without error.
        if (record == null || record.getId() == null) {
            return;
        }
        AppContext.persistence.execute(em -> {
            Asistencia target = em.find(Asistencia.class, record.getId());
            // A record already deleted is skipped, so deleting it twice does nothing.
            if (target != null) {
                em.remove(target);
            }
        });
    }

    /** Borra todos los registros de asistencia de la semana del empleado. */
    public void deleteAll(EntrySource source) throws AppException {
        if (source == null) {
            return;
        }
        List<Asistencia> records = source.getRecords();
        AppContext.persistence.execute(em -> {
            for (Asistencia record : records) {
                // Records without an id, or no longer in the database, are skipped.
                Asistencia target = record.getId() == null ? null : em.find(Asistencia.class, record.getId());
                if (target != null) {
                    em.remove(target);
                }
            }
        });
    }

    // ------------------------------------------------------------------ apoyo

    private void checkEmployee() throws AppException {
        if (employee == null || employee.getId() == null) {
            throw new AppException("select employee");
        }
    }

    /**
     * These helpers reload by id so the entities set on managed objects belong to this
     * EntityManager. A null or unsaved argument gives null.
     */
    private static Usuario find(EntityManager em, Usuario user) {
        return user == null || user.getId() == null ? null : em.find(Usuario.class, user.getId());
    }

    private static Sucursal find(EntityManager em, Sucursal branch) {
        return branch == null || branch.getId() == null ? null : em.find(Sucursal.class, branch.getId());
    }
}
