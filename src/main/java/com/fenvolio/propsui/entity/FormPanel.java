package com.fenvolio.propsui.entity;

import com.fenvolio.common.error.AppException;

/**
 * Formulario de una entidad dentro de su editor ({@link EntityEditorBase}). Lo implementan paneles
 * ({@code JPanel}) que reciben la entidad en su constructor (o ninguna, para dar de alta una nueva) y
 * llenan sus campos con ella al construirse.
 * <p>
 * El editor llama a {@link #save()} al pulsar guardar (valida, lanza {@link RequiredFieldException} si
 * falta algo, y guarda) y despues a {@link #getEntity()} para obtener la entidad guardada.
 */
public interface FormPanel {

    /**
     * Valida y guarda la entidad del formulario. Los formularios que nombran su guardado de otra forma
     * implementan {@link #buildMembership()}, {@link #savePost()} o {@link #createRfc()}, a los que esta
     * delega.
     */
    default void save() throws AppException {
        // The chain is save, buildMembership, savePost, createRfc. Overriding any one of them is
        // enough. With none overridden, save throws UnsupportedOperationException, which is not an
        // AppException.
        buildMembership();
    }

    default void buildMembership() throws AppException {
        savePost();
    }

    default void savePost() throws AppException {
        createRfc();
    }

    default void createRfc() throws AppException {
        // Not an AppException, so callers that catch only AppException let it through.
        throw new UnsupportedOperationException(getClass().getName() + " does not implement save()");
    }

    /** La entidad del formulario: la recibida al construirlo, o la que creo {@link #save()}. */
    Object getEntity();

    // Ganchos de carga: cada formulario llena sus campos desde su entidad con el suyo, y lo llama el mismo
    // al construirse; aqui no hacen nada para los formularios que usan otro.

    /** Llena los campos desde la entidad. */
    default void fillFields() {
    }

    /** Llena los campos desde la entidad. */
    default void load() {
    }

    /** Llena los campos desde la entidad. */
    default void loadFields() {
    }

    /** Llena los campos desde la ubicacion editada. */
    default void loadFromLocation() {
    }

    /** Llena los campos desde la membresia editada. */
    default void loadMembership() {
    }
}
