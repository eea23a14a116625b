/*
 * Lets the user pick categories from the active ones, which are loaded once when the dialog is
 * built. Each released key filters that in-memory list by full name and gives the matches to the
 * table model, with no new query. The table allows several selected ranges. Selected view rows are
 * mapped back to model rows to return the chosen categories.
 */
package com.fenvolio.bspos.category;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Categoria;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;

/**
 * Eleccion de una o varias categorias activas (seleccion multiple en la tabla; el texto filtra por nombre).
 * Con "accept" el dialogo queda aceptado ({@link #isAccepted()}) y {@link #getSelectedCategories()} da las
 * categorias elegidas.
 */
public class CategorySelectionDialog extends BaseDialog {

    /**
     * Holds only the active categories; search filters this list and never reloads it.
     */
    private final List<Categoria> categories = new ArrayList<>();
    private BaseTableModel model;
    private CashCutTable table;
    private TextField searchField;

    public CategorySelectionDialog() {
        // buildUi must run first, because search below reads searchField and model.
        buildUi();
        try {
            for (Categoria category : Categoria.findAll()) {
                if (category.isActive()) {
                    categories.add(category);
                }
            }
        } catch (AppException ex) {
            // On a load failure the error is shown and the list keeps whatever was added, possibly
            // nothing.
            ExMessage.show(rootPane, ex);
        }
        search();
    }

    private void buildUi() {
        model = new BaseTableModel(new TableColumn(Basic.bundle.translate("code"), 80),
                new TableColumn(Basic.bundle.translate("category"), 300)) {
            @Override
            public Object getValueAt(int row, int column) {
                // Rows outside the model show an empty string instead of failing.
                if (row < 0 || row >= getRowCount()) return "";
                Categoria category = (Categoria) getRow(row);
                return column == 0 ? category.getCode() : category.getFullName();
            }
        };
        table = new CashCutTable();
        table.setModel(model);
        model.configureColumns(table);
        // Multiple intervals allow Ctrl and Shift selections across separate rows.
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        searchField = new TextField();
        searchField.setColumns(20);
        searchField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // keyReleased runs after the typed character is already in the field.
                search();
            }
        });
        ActionButton acceptButton = new ActionButton("accept");
        acceptButton.addActionListener(evt -> accept());

        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new CaptionLabel2("category:"));
        top.add(searchField);
        top.add(acceptButton);

        getContentPane().setLayout(new BorderLayout(5, 5));
        getContentPane().add(top, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(table);
        getContentPane().add(scrollPane, BorderLayout.CENTER);
        Basic.translateAll(getComponents());
        setSize(480, 420);
        completeSetup();
    }

    @Override
    protected String getDialogTitle() {
        return Basic.bundle.translate("category selection");
    }

    private void search() {
        // Trimming and upper-casing make the match case-insensitive; for example " beb " becomes
        // "BEB" and matches "Bebidas".
        String text = searchField.getText().trim().toUpperCase();
        List<Categoria> shown = new ArrayList<>();
        for (Categoria category : categories) {
            // Empty text keeps every category; String.valueOf keeps a null full name from
            // throwing.
            if (text.isEmpty() || String.valueOf(category.getFullName()).toUpperCase().contains(text)) {
                shown.add(category);
            }
        }
        model.setRows(shown);
        // Tells the table that the rows were replaced, so it repaints with the filtered list.
        table.tableChanged(new TableModelEvent(model));
    }

    /** Las categorias elegidas en la tabla (vacia si no se eligio ninguna). */
    public List<Categoria> getSelectedCategories() {
        List<Categoria> selected = new ArrayList<>();
        for (int row : table.getSelectedRows()) {
            // Converts each view row to a model row, so a sorted view still returns the right
            // category.
            selected.add((Categoria) model.getRow(table.convertRowIndexToModel(row)));
        }
        return selected;
    }
}
