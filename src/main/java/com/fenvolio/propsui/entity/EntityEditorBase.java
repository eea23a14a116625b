package com.fenvolio.propsui.entity;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Editor de una entidad de catalogo: un dialogo modal con el formulario ({@link FormPanel}) y los botones
 * guardar y cancelar. Lo abre {@link EntityListBase} por reflexion: con el constructor sin entidad para
 * dar de alta, y con el que recibe la entidad para modificarla.
 * <p>
 * Guardar llama a {@link FormPanel#save()}; si falla (campo obligatorio vacio, error de base de datos)
 * muestra el error y el dialogo sigue abierto. Si guarda, toma la entidad del formulario y se cierra:
 * {@link #isSaved()} y {@link #getEntity()} dicen a quien lo abrio que guardar.
 * <p>
 * El titulo viene de {@link #getFormTitle()} (o de sus alias {@code getDialogTitle}, {@code getEntityTitle},
 * {@code getEditorTitle}, {@code getEntityName}).
 */
public abstract class EntityEditorBase extends BaseDialog {

    private static final long serialVersionUID = 1L;

    /** El formulario de la entidad. */
    protected final FormPanel form;
    /** La entidad editada: la recibida, o la guardada. */
    protected Object entity;
    private boolean saved;

    protected ActionButton saveButton;
    protected ActionButton cancelButton;

    /** Editor para dar de alta una entidad nueva. */
    public EntityEditorBase(FormPanel form) {
        this(null, form);
    }

    /** Editor de una entidad existente. */
    public EntityEditorBase(Object entity, FormPanel form) {
        super();
        this.entity = entity;
        this.form = form;
        buildLayout();
        // Runs after buildLayout so pack measures the form and the buttons.
        completeSetup();
    }

    private void buildLayout() {
        saveButton = new ActionButton(Basic.bundle.translate("save"));
        cancelButton = new ActionButton(Basic.bundle.translate("cancel"));
        saveButton.addActionListener(e -> save());
        cancelButton.addActionListener(e -> cancel());

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(saveButton);
        buttons.add(cancelButton);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // A form that is not a Component is not shown; only the buttons appear.
        if (form instanceof Component) {
            content.add((Component) form, BorderLayout.CENTER);
        }
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // No default button, so pressing Enter in a form field does not save.
        getRootPane().setDefaultButton(null);
    }

    /** Guarda con el formulario; si todo sale bien cierra el dialogo. */
    @Override
    protected void save() {
        try {
            // If this throws AppException, entity and saved stay as they were, the error is shown
            // and the dialog stays open.
            form.save();
            Object result = form.getEntity();
            // When the form returns no entity, the received one is kept.
            if (result != null) {
                entity = result;
            }
            // Set before super.save() hides the modal dialog, because the caller resumes then and
            // reads isSaved.
            saved = true;
            super.save();
        } catch (AppException ex) {
            ExMessage.show(this, ex);
        }
    }

    @Override
    protected void cancel() {
        // The close button and Escape reach here through the close chain.
        saved = false;
        super.cancel();
    }

    /** Verdadero si el dialogo se cerro guardando. */
    public boolean isSaved() {
        // Unlike BaseDialog.isSaved, this is true only after form.save() succeeds.
        return saved;
    }

    /** La entidad guardada (o la recibida, si no se guardo). */
    public Object getEntity() {
        // Still returns the received entity after a cancel; getResult returns null instead.
        return entity;
    }

    /** La entidad guardada, o {@code null} si el dialogo se cancelo. */
    public Object getResult() {
        return saved ? entity : null;
    }

    public Object getSelectedObject() {
        return getResult();
    }

    public FormPanel getForm() {
        return form;
    }

    // ------------------------------------------------------------------ titulo

    /** Titulo del editor (el nombre de la entidad); los siguientes son alias que delegan uno en otro. */
    @Override
    protected String defaultTitle() {
        return getEntityTitle();
    }

    protected String getEntityTitle() {
        return getEditorTitle();
    }

    protected String getEditorTitle() {
        return getEntityName();
    }

    protected String getEntityName() {
        return null;
    }
}
