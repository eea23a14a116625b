package com.fenvolio.propsbs.control;

import java.io.ByteArrayOutputStream;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.TransactionRunner;
import com.fenvolio.propsbs.persist.CatPais;
import com.fenvolio.propsbs.persist.Socio;

/**
 * Alta y modificacion de un socio (tabla {@code socio}): sus datos de contacto y la foto y la huella
 * que se toman antes de guardar.
 */
public class SocioController {

    private final TransactionRunner runner;
    private Socio socio;
    /** Foto y huella tomadas y aun no guardadas (null: se conservan las del socio). */
    private byte[] photo;
    private byte[] footprint;

    /** Controlador para dar de alta un socio nuevo. */
    public SocioController(TransactionRunner runner) {
        this(null, runner);
    }

    /** Controlador para modificar el socio dado. */
    public SocioController(Socio socio, TransactionRunner runner) {
        this.socio = socio;
        this.runner = runner;
    }

    /** El socio editado: el recibido, el guardado, o null si aun no se guarda uno nuevo. */
    public Socio getSocio() {
        return socio;
    }

    /** La foto tomada con la camara; se guarda con {@link #save}. */
    public void setPhoto(ByteArrayOutputStream stream) {
        // A null stream keeps the previous capture.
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

    /** Guarda el socio (nuevo o el editado) con estos datos, y la foto y la huella tomadas. */
    public void save(String name, boolean active, String street, String exteriorNumber, String interiorNumber,
            String reference, String colony, String locality, String postalCode, String town, String state,
            CatPais country, String phone, String mobile, String email, String note) throws AppException {
        // The name is checked before any transaction is opened.
        if (name == null || name.trim().isEmpty()) {
            throw new AppException("need fill required fields");
        }
        runner.execute(em -> {
            // A new Socio is created when there is none or it was never saved. Otherwise it is
            // reloaded inside this transaction, so the changes apply to a managed entity.
            Socio target = socio == null || socio.getId() == null ? new Socio() : em.find(Socio.class, socio.getId());
            if (target == null) {
                throw new AppException("member not found");
            }
            target.setName(name.trim());
            target.setActive(active);
            target.setStreet(street);
            target.setExteriorNumber(exteriorNumber);
            target.setInteriorNumber(interiorNumber);
            target.setReference(reference);
            target.setColony(colony);
            target.setLocality(locality);
            target.setPostalCode(postalCode);
            target.setTown(town);
            target.setState(state);
            // The country is reloaded by id in this EntityManager. A null country or one without
            // an id clears it.
            target.setCountry(country == null || country.getId() == null ? null : em.find(CatPais.class, country.getId()));
            target.setPhone(phone);
            target.setMobile(mobile);
            target.setEmail(email);
            target.setNote(note);
            // A null photo or footprint keeps the value already stored.
            if (photo != null) {
                target.setPhoto(photo);
            }
            if (footprint != null) {
                target.setFootprint(footprint);
            }
            if (target.getId() == null) {
                em.persist(target);
            }
            // The flush writes the changes and assigns a generated id before commit, so a database
            // error surfaces inside execute.
            em.flush();
            // Keeping the managed instance means the next save finds this socio by its id instead
            // of inserting it again.
            socio = target;
        });
        // The captures are cleared only after a successful save. If execute throws, they stay for
        // a retry.
        photo = null;
        footprint = null;
    }
}
