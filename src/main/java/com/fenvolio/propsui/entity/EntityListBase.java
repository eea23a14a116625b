package com.fenvolio.propsui.entity;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;

/**
 * Catalogo de una entidad: busca con la consulta con nombre de la entidad, lista los renglones en su
 * modelo de tabla y abre su editor para dar de alta y modificar. Como todo {@link CellInfo}, tambien sirve
 * para elegir una entidad ({@link #getSelection()}).
 * <p>
 * Ganchos (con sus alias):
 * <ul>
 * <li>consulta: {@link #getQueryName()} ({@code getFindQuery}, {@code getSearchQuery}, {@code getQuery},
 * {@code getNamedQuery}), del estilo {@code X.findByNombreLike}:
 * {@code ... WHERE UPPER(x.nombre) LIKE UPPER(:nombre)};</li>
 * <li>campo de busqueda: {@link #getSearchField()} ({@code getFieldName}, {@code getNameField},
 * {@code getSearchColumn}, {@code getQueryParameter}, {@code getSearchProperty}): el parametro de la
 * consulta se llama asi y recibe {@code "%" + texto + "%"};</li>
 * <li>{@link #setParameters(Query)}: parametros adicionales de la consulta;</li>
 * <li>modelo de la tabla: {@link #createTableModel()} ({@code getTableModel}, {@code createForm});</li>
 * <li>editor: {@link #getDialogClass()} ({@code getEditorClass}, {@code getEntityClass},
 * {@code getPanelClass}), un {@link EntityEditorBase} con constructores {@code ()} y {@code (Object)};</li>
 * <li>{@link #createFinder()}: busqueda avanzada opcional;</li>
 * <li>{@link #saveRule(Object)}: guarda un renglon modificado en la tabla.</li>
 * </ul>
 */
public abstract class EntityListBase extends CellInfo {

    private static final long serialVersionUID = 1L;

    /** Modelo de la tabla (renglones: entidades). */
    protected EntityForm tableModel;
    /** Alias de {@link #tableModel} (el mismo objeto). */
    protected EntityForm model;
    protected ActionButton newButton;
    protected ActionButton editButton;
    protected ActionButton findButton;

    public EntityListBase() {
        super();
    }

    // ------------------------------------------------------------------ ganchos

    /** Nombre de la consulta de busqueda. */
    protected String getQueryName() {
        // Each hook only calls the next, so overriding any link changes the result. Overriding an
        // earlier link skips the later ones. With no override the name is null, search does
        // nothing and there is no derived title.
        return getFindQuery();
    }

    protected String getFindQuery() {
        return getSearchQuery();
    }

    protected String getSearchQuery() {
        return getQuery();
    }

    protected String getQuery() {
        return getNamedQuery();
    }

    protected String getNamedQuery() {
        return null;
    }

    /** Campo de la entidad en que se busca; tambien es el nombre del parametro de la consulta. */
    protected String getSearchField() {
        return getFieldName();
    }

    protected String getFieldName() {
        return getNameField();
    }

    protected String getNameField() {
        return getSearchColumn();
    }

    /**
     * The chain ends at "nombre", so the named query must declare a parameter with that exact
     * name. Otherwise setParameter fails at search time and the user sees the database error.
     */
    @Override
    protected String getSearchColumn() {
        return getQueryParameter();
    }

    protected String getQueryParameter() {
        return getSearchProperty();
    }

    protected String getSearchProperty() {
        return "nombre";
    }

    /** Modelo de la tabla. */
    protected EntityForm createTableModel() {
        return getTableModel();
    }

    protected EntityForm getTableModel() {
        return createForm();
    }

    protected EntityForm createForm() {
        return null;
    }

    /** Clase del editor de la entidad. */
    protected Class getDialogClass() {
        return getEditorClass();
    }

    protected Class getEditorClass() {
        return getEntityClass();
    }

    protected Class getEntityClass() {
        return getPanelClass();
    }

    protected Class getPanelClass() {
        return null;
    }

    /** Parametros adicionales de la consulta de busqueda. */
    protected void setParameters(Query query) {
    }

    /** Busqueda avanzada (boton buscar); ninguna si es nula. */
    protected CellInfo createFinder() {
        return null;
    }

    /** Guarda una entidad modificada directamente en la tabla. */
    protected void saveRule(Object entity) throws AppException {
        AppContext.persistence.execute(em -> em.merge(entity));
    }

    /** Titulo: el nombre de la entidad de la consulta ({@code "Puesto.findByNombreLike"}: "puesto"), traducido. */
    @Override
    protected String defaultTitle() {
        String title = super.defaultTitle();
        if (title != null) {
            return title;
        }
        String queryName = getQueryName();
        // No dot, or a dot in first place, gives no title. For "Puesto.findByNombreLike" the key
        // is "puesto".
        if (queryName == null || queryName.indexOf('.') <= 0) {
            return null;
        }
        return Basic.bundle.translate(queryName.substring(0, queryName.indexOf('.')).toLowerCase());
    }

    // ------------------------------------------------------------------ armado

    @Override
    protected JTable createTable() {
        // The value is stored in the model first, so the saved entity already carries the edit.
        // The row is converted because the view may be sorted and its index differ from the
        // model's.
        return new JTable() {
            private static final long serialVersionUID = 1L;

            @Override
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                onRowEdited(convertRowIndexToModel(row));
            }
        };
    }

    @Override
    protected void bindTable(JTable target) {
        // Both fields are reassigned on every bind and always name the same model. If it is null
        // the table keeps no model, and search and row access do nothing.
        tableModel = createTableModel();
        model = tableModel;
        if (tableModel != null) {
            tableModel.attach(target);
        }
        // Registered for an ancestor of the focused component, so F2 also works while a cell
        // editor inside the table has focus.
        target.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
                .put(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0), "entityList.edit");
        target.getActionMap().put("entityList.edit", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                editEntity();
            }
        });
    }

    @Override
    protected void buildButtonPanel(JPanel panel) {
        newButton = new ActionButton(Basic.bundle.translate("new"));
        editButton = new ActionButton(Basic.bundle.translate("edit"));
        newButton.addActionListener(e -> newEntity());
        editButton.addActionListener(e -> editEntity());
        // Both buttons are always created with their listeners, but they are shown only when there
        // is an editor class.
        if (getDialogClass() != null) {
            panel.add(newButton);
            panel.add(editButton);
        }
        // This finder is built only to know whether one exists. openFinder builds a new one each
        // time, and findButton stays null without a finder.
        if (createFinder() != null) {
            findButton = new ActionButton(Basic.bundle.translate("find"));
            findButton.addActionListener(e -> openFinder());
            panel.add(findButton);
        }
        // Called last so these buttons come before the ones the base panel adds.
        super.buildButtonPanel(panel);
    }

    // ------------------------------------------------------------------ busqueda

    /** Busca las entidades cuyo campo de busqueda contiene el texto. */
    @Override
    protected void search(String text) {
        String queryName = getQueryName();
        // This return happens before the try, so on this path the search field does not get focus
        // back.
        if (tableModel == null || queryName == null) {
            return;
        }
        EntityManager em = null;
        try {
            em = AppContext.persistence.getFactory().createEntityManager();
            Query query = em.createNamedQuery(queryName);
            // Null text counts as empty, and the text is trimmed: " abc " becomes "%abc%". Empty
            // text gives "%", which matches every non-null value.
            query.setParameter(getSearchField(), "%" + (text == null ? "" : text.trim()) + "%");
            setParameters(query);
            List<?> result = query.getResultList();
            tableModel.setRows(result);
            selectFirstRow();
        } catch (RuntimeException ex) {
            Logger.getGlobal().log(Level.SEVERE, queryName, ex);
            ExMessage.show(this, new AppException("database error", ex));
        } finally {
            // One entity manager per search, closed even when the query fails.
            if (em != null) {
                em.close();
            }
            // The focus and selection are restored so the user can type the next search right
            // away.
            if (searchField != null) {
                searchField.requestFocusInWindow();
                searchField.selectAll();
            }
        }
    }

    /** Vuelve a buscar con el texto actual y selecciona la entidad dada, si aparece. */
    protected void refresh(Object select) {
        search();
        if (select != null && tableModel != null) {
            // indexOf is tried first. The equals scan finds the entity when the result list holds
            // a different instance of it. If the entity does not match the current text, nothing
            // is selected.
            int row = tableModel.indexOf(select);
            if (row < 0) {
                for (int i = 0; i < tableModel.getRowCount(); i++) {
                    if (select.equals(tableModel.getRow(i))) {
                        row = i;
                        break;
                    }
                }
            }
            if (row >= 0) {
                // The row is a model index and the view may be sorted, so it is converted before
                // selecting.
                int view = table.convertRowIndexToView(row);
                table.setRowSelectionInterval(view, view);
                table.scrollRectToVisible(table.getCellRect(view, 0, true));
            }
        }
    }

    @Override
    protected Object getRowObject(int row) {
        return tableModel == null ? null : tableModel.getRow(row);
    }

    /** La entidad del renglon seleccionado, o null. */
    protected Object getSelectedEntity() {
        int row = table.getSelectedRow();
        // The selection is a view index and rows are read from the model.
        return row < 0 ? null : getRowObject(table.convertRowIndexToModel(row));
    }

    // ------------------------------------------------------------------ alta y modificacion

    /** Abre el editor vacio; si guarda, refresca y selecciona la entidad nueva. */
    protected void newEntity() {
        openEditor(null);
    }

    /** Abre el editor con la entidad seleccionada; si guarda, refresca. */
    protected void editEntity() {
        Object entity = getSelectedEntity();
        if (entity != null) {
            openEditor(entity);
        }
    }

    private void openEditor(Object entity) {
        Class<?> editorClass = getDialogClass();
        if (editorClass == null) {
            return;
        }
        try {
            Object editor;
            // A new entity uses the no-arg constructor. An existing one uses the (Object)
            // constructor, made accessible so it need not be public.
            if (entity == null) {
                editor = editorClass.getDeclaredConstructor().newInstance();
            } else {
                Constructor<?> constructor = editorClass.getDeclaredConstructor(Object.class);
                constructor.setAccessible(true);
                editor = constructor.newInstance(entity);
            }
            // isSaved is read as soon as setVisible returns. The result is only known here if the
            // editor blocks until closed.
            if (editor instanceof Window) {
                ((Window) editor).setVisible(true);
            }
            // An editor that is not an EntityEditorBase always causes a refresh with the original
            // entity, which is null for a new one.
            Object saved = entity;
            if (editor instanceof EntityEditorBase) {
                EntityEditorBase entityEditor = (EntityEditorBase) editor;
                if (!entityEditor.isSaved()) {
                    return;
                }
                saved = entityEditor.getEntity();
            }
            refresh(saved);
        } catch (InvocationTargetException ex) {
            // The constructor's own exception is unwrapped so the message shows the real cause,
            // not the reflective wrapper.
            Throwable cause = ex.getCause() == null ? ex : ex.getCause();
            Logger.getGlobal().log(Level.SEVERE, cause.getMessage(), cause);
            ExMessage.show(this, cause);
        } catch (ReflectiveOperationException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            ExMessage.show(this, ex);
        }
    }

    /** Abre la busqueda avanzada y muestra la entidad que se elija. */
    protected void openFinder() {
        CellInfo finder = createFinder();
        if (finder == null) {
            return;
        }
        // The selection is read as soon as setVisible returns, so the finder must block until
        // closed. The table then holds only the chosen entity.
        finder.setVisible(true);
        Object found = finder.getSelection();
        if (found != null && tableModel != null) {
            tableModel.clear();
            tableModel.addRow(found);
            selectFirstRow();
        }
    }

    /** Un renglon se modifico en la tabla: se guarda con {@link #saveRule(Object)}. */
    protected void onRowEdited(int row) {
        // row is already a model index, converted by the table's setValueAt.
        Object entity = getRowObject(row);
        if (entity == null) {
            return;
        }
        try {
            saveRule(entity);
        } catch (AppException ex) {
            ExMessage.show(this, ex);
            // Reloading replaces the rows, so after a failed save the table shows the stored
            // values again.
            search();
        }
    }
}
