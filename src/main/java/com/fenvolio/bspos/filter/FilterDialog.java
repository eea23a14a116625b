/*
 * A dialog where the user composes filter conditions from a chosen field, operator and value. The
 * value is either picked from a list, taken from an option picker, or typed in. Each condition
 * goes into a FilterSet whose contents are mirrored in the rows table, and a double click on a row
 * removes it. The owning QueryPanel creates the dialog, pushes its dates in through copyFrom
 * before showing it, and asks it for the built filter strings. Accepting copies the dialog's dates
 * back and triggers the owner's accept. Every refresh merges the data source's conditions into the
 * set, and addedFilters keeps removed presets from coming back.
 */
package com.fenvolio.bspos.filter;

import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.ClienteEstatus;
import com.fenvolio.propsbs.persist.FormaDePago;
import com.fenvolio.propsbs.persist.GastoTipo;
import com.fenvolio.propsbs.persist.Producto;
import com.fenvolio.propsbs.persist.Proveedor;
import com.fenvolio.propsbs.persist.Rfcs;
import com.fenvolio.propsbs.persist.Ruta;
import com.fenvolio.propsbs.persist.Socio;
import com.fenvolio.propsbs.persist.Sucursal;
import com.fenvolio.propsbs.persist.Usuario;
import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ItemList;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterException;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.propsui.filter.FilterSet;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FilterDialog extends BaseDialog {

    private com.fenvolio.propsui.model.ItemListModel filterRowModel; // Stores the filters shown row by row on the filterTable ItemList
    private com.fenvolio.propsui.model.ItemListModel fieldModel;     // Stores the list of fields shown on the fieldList ItemList
    private com.fenvolio.propsui.model.ItemListModel operatorModel;  // Stores the list of operators shown on the operatorList ItemList
    private com.fenvolio.propsui.model.ItemListModel valueModel;     // Stores the list of values for a given field shown on the valueList ItemList

    private FilterDataSource source;
    /**
     * Owning panel: its pickers are read by copyFrom, written back by onAccept, and its hideDates
     * flag decides whether the embedded query panel shows.
     */
    private final QueryPanel parent;
    /**
     * Working set of conditions; the build methods and getActiveFilters read from it, and every
     * add or removal resets the rows table from its list.
     */
    private final FilterSet filterList;
    /**
     * Created on the first option added; it holds one list per field index with the ComboItems
     * picked through option panels, which onFieldSelected appends after the source's values.
     */
    private List valuesByField;

    /**
     * Conditions the user removed, or re-added while already listed; refreshFilters skips any
     * source condition found here, so a removed preset does not reappear.
     */
    private final List addedFilters;

    /**
     * onFieldSelected resets the operator selection to index 0, so "=" is the default each time a
     * field is picked.
     */
    private static List<String> OPERATORS = Arrays.asList("=", "!=", "like", "<", ">");


    /**
     * Custom filter builder UI
     * 
     * @param source the data source for fields, filters and values
     * @param parent parent filter panel to copy and receive info
     */
    public FilterDialog(FilterDataSource source, QueryPanel parent) {
        this.source = source;
        this.parent = parent;

        // Both must exist before init(), because init ends with refreshFilters(), which reads and
        // fills them.
        filterList = new FilterSet();
        addedFilters = new ArrayList<>();

        init();
    }
    
    private void init() {
        buildComponents(); // This builds the UI components (Swing)
        
        // initialize and set the models for the ItemList components
        filterRowModel = new com.fenvolio.propsui.model.ItemListModel();
        filterTable.setModel(filterRowModel);

        fieldModel = new com.fenvolio.propsui.model.ItemListModel();
        fieldList.setModel(fieldModel);
        
        operatorModel = new com.fenvolio.propsui.model.ItemListModel();
        operatorList.setModel(operatorModel);

        valueModel = new com.fenvolio.propsui.model.ItemListModel();
        valueList.setModel(valueModel);

        // Hides the search buttons of the embedded query panel
        queryPanel.setSearchVisible(false);
        
        // Hide the query panel when the parent hides its dates
        if (parent.getHideDates() != null && parent.getHideDates()) {
            queryPanel.setVisible(false);
        }
        
        // If there are fields available on the source, load them into the field model
        if (source.getFields() != null) {
            fieldModel.setItems(source.getFields());
        }
        
        // Set operators available as part of the model
        operatorModel.setItems(OPERATORS);

        Basic.applyDefaults(getComponents());
        
        pack();
        
        setLocationRelativeTo(null); // centers the dialog on screen

        // Selecting a field loads its values; double clicks add or remove filters
        fieldList.addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                onFieldSelected();
            }
        });
        valueList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) { // a double click on a value adds it as a filter
                if (e.getClickCount() < 2) {
                    return;
                }
                addFilterFromList();
            }
        }
        );
        filterTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) { // a double click on a filter row removes it
                if (e.getClickCount() < 2) {
                    return;
                }
                removeSelectedFilter();
            }
        }
        );
        valueField.addKeyListener(new KeyAdapter() { // ENTER adds the typed value, same as the add button
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    onValueEnter();
                }
            }
        });
        
        // Runs after the selection listener is registered, so onFieldSelected fires and loads the
        // first field's values into the value list.
        fieldList.setSelectedIndex(0); // select the first field by default

        refreshFilters(); // show the source's filters from the start

    }

    /**
     * Creates the widgets and lays them out with GroupLayout. From top to bottom: the toolbar with
     * accept, the embedded query panel, the filter rows, and then a row of field list, operator
     * list and a value column. That column holds the add-option button, the value list, and the
     * custom text field with its add button.
     */
    private void buildComponents() {

        filterScroll = new JScrollPane();
        filterTable = new ItemList();
        fieldScroll = new JScrollPane();
        fieldList = new ItemList();
        operatorScroll = new JScrollPane();
        operatorList = new ItemList();
        valueScroll = new JScrollPane();
        valueList = new ItemList();
        addOptionButton = new ActionButton2();
        customLabel = new CaptionLabel2();
        addButton = new ActionButton2();
        toolBar = new JToolBar();
        acceptButton = new ActionButton();
        valueField = new JFormattedTextField();
        queryPanel = new QueryPanel();

        // Closing the window disposes it, while accept only hides it; the owning QueryPanel keeps
        // using the same instance either way.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        filterScroll.setViewportView(filterTable);

        fieldScroll.setViewportView(fieldList);

        operatorScroll.setViewportView(operatorList);

        valueScroll.setViewportView(valueList);

        addOptionButton.setText("add option");
        addOptionButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAddOption(evt);
            }
        });

        customLabel.setText("custom:");

        addButton.setText("add");
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAdd(evt);
            }
        });

        toolBar.setRollover(true);

        acceptButton.setText("accept");
        acceptButton.setFocusable(false);
        acceptButton.setHorizontalTextPosition(SwingConstants.CENTER);
        acceptButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onAccept(evt);
            }
        });
        toolBar.add(acceptButton);

        // The embedded panel shows its time pickers, although a plain QueryPanel hides them when
        // built.
        queryPanel.setTimesVisible(Boolean.TRUE);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(fieldScroll, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(operatorScroll, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(customLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(valueField)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                        .addComponent(valueScroll)
                                                        .addComponent(addOptionButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                        .addGroup(layout.createSequentialGroup()
                                                .addGap(0, 0, Short.MAX_VALUE)
                                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                        .addComponent(filterScroll)
                                        .addGroup(layout.createSequentialGroup()
                                                .addComponent(queryPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(0, 0, Short.MAX_VALUE)))
                                .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                                .addGap(4, 4, 4)
                                .addComponent(queryPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(filterScroll, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                        .addGroup(layout.createSequentialGroup()
                                                                .addComponent(addOptionButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                                .addComponent(valueScroll, GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                                                        .addComponent(operatorScroll, GroupLayout.PREFERRED_SIZE, 141, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                        .addComponent(customLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(addButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(valueField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                        .addComponent(fieldScroll, GroupLayout.PREFERRED_SIZE, 177, GroupLayout.PREFERRED_SIZE))
                                .addContainerGap())
        );
        pack();
    }

    /**
     * Asks the source for the picker of the selected field; null means the field has none. The
     * selection is read as soon as setVisible(true) returns, so a choice is only seen if the
     * picker blocks until it closes.
     */
    private void onAddOption(ActionEvent evt) {
        final CellInfo cellInfo = source.getOptionPanel(fieldList.getSelectedIndex());
        if (cellInfo == null) {
            return;
        }
        cellInfo.setVisible(true);

        if (cellInfo.getSelection() != null) {
            addOptionValue(cellInfo.getSelection());
        }
    }

    private void onAdd(ActionEvent evt) {
        onValueEnter();
    }

    /**
     * The dates are copied back before accept() calls the source's onApply, so the source reads
     * the dates set in the dialog. The dialog is then hidden rather than disposed, keeping its
     * conditions for the next opening.
     */
    private void onAccept(ActionEvent evt) {
        parent.copyFrom(queryPanel);
        parent.accept();
        this.setVisible(false);
    }

    @Override
    protected void onOpen() {

    }

    /**
     * Runs on every selection change of the field list. It resets the operator to "=", replaces
     * the value list with the source's values for that index, and then appends any option values
     * picked earlier for the same field. For example, after a picker added an item while field 2
     * was selected, reselecting field 2 shows the source's values followed by that item.
     */
    private void onFieldSelected() {
        int row = fieldList.getSelectedIndex();

        operatorList.setSelectedIndex(0);
        valueModel.setItems(source.getValues(row));

        if (valuesByField != null) {
            valueModel.addItems((List) valuesByField.get(row));
        }
    }

    /**
     * Combines the selected field, operator and value row into a condition and passes it to
     * addFilter, so it gets the same duplicate handling as a typed value.
     */
    private void addFilterFromList() {
        FilterField field = (FilterField) fieldModel.getElementAt(fieldList.getSelectedIndex());
        String operator = (String) operatorModel.getElementAt(operatorList.getSelectedIndex());
        ComboItem vlu = (ComboItem) valueModel.getElementAt(valueList.getSelectedIndex());

        addFilter(new FilterCondition(false, field, operator, vlu));
    }

    /**
     * Only conditions whose field is removable leave the set, and each is recorded in addedFilters
     * so refreshFilters does not merge a source preset back. The table is reset either way, so a
     * fixed condition simply stays listed.
     */
    private void removeSelectedFilter() {
        int row = filterTable.getSelectedIndex();
        FilterCondition filter = (FilterCondition) filterRowModel.getElementAt(row);

        if (filter.getField().isRemovable()) {
            filterList.remove(filter);
            addedFilters.add(filter);
        }

        filterRowModel.setItems(filterList.getFilters());
    }

    /**
     * If an equal condition is already shown, it is recorded in addedFilters, which stops
     * refreshFilters from re-merging it from the source. The condition is then handed to the set,
     * and the table is rebuilt from the set's list.
     */
    private void addFilter(FilterCondition filter) {
        if (filterRowModel.indexOf(filter) >= 0) {
            addedFilters.add(filter);
        }

        filterList.add(filter);
        filterRowModel.setItems(filterList.getFilters());
    }

    /**
     * Turns an entity returned by an option picker into a ComboItem. The item is shown in the
     * value list and stored under the selected field's index so that onFieldSelected can restore
     * it later.
     */
    private void addOptionValue(Object op) {
        // Sized to the field count on first use, so that entry i belongs to fieldList row i.
        if (valuesByField == null) {
            valuesByField = new ArrayList();
            for (int i = 0; i < fieldModel.getSize(); ++i) {
                valuesByField.add(new ArrayList());
            }
        }

        ComboItem val = null;

        // Each recognised entity type is mapped the same way: its id becomes the item's value and
        // its toString() the label.
        if (op instanceof Sucursal) {
            Sucursal tableObj = (Sucursal) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof Rfcs) {
            Rfcs tableObj = (Rfcs) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof Cliente) {
            Cliente tableObj = (Cliente) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof Usuario) {
            Usuario tableObj = (Usuario) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof Proveedor) {
            Proveedor tableObj = (Proveedor) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof ClienteEstatus) {
            ClienteEstatus tableObj = (ClienteEstatus) op;
            val = new ComboItem(tableObj.getId(), tableObj.toString());
        }
        else if (op instanceof Producto) {
            Producto p = (Producto) op;
            val = new ComboItem(p.getId(), p.toString());
        }
        else if (op instanceof Ruta) {
            Ruta p = (Ruta) op;
            val = new ComboItem(p.getId(), p.toString());
        }
        else if (op instanceof FormaDePago) {
            FormaDePago p = (FormaDePago) op;
            val = new ComboItem(p.getId(), p.toString());
        }
        else if (op instanceof GastoTipo) {
            GastoTipo p = (GastoTipo) op;
            val = new ComboItem(p.getId(), p.toString());
        }
        else if (op instanceof Socio) {
            Socio p = (Socio) op;
            val = new ComboItem(p.getId(), p.toString());
        }

        valueModel.addItem(val);

        ((List) valuesByField.get(fieldList.getSelectedIndex())).add(val);
    }

    /**
     * Showing the dialog re-merges the source's conditions first, so presets changed while it was
     * hidden are listed when it appears.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            refreshFilters();
        }
        super.setVisible(visible);
    }

    /**
     * Drops temporary conditions, then adds each source condition not found in addedFilters, and
     * finally resets the table. When the source returns null, the temporary conditions are still
     * removed but the table is left as it was. setVisible, both build methods and getActiveFilters
     * call this, so each filter string reflects the source's current presets.
     */
    private void refreshFilters() {
        removeTemporaryFilters();
        if (source.getFilters() == null) {
            return;
        }
        for (FilterCondition filter : source.getFilters()) {
            if (!addedFilters.contains(filter)) {
                filterList.add(filter);
            }
        }
        filterRowModel.setItems(filterList.getFilters());
    }

    /**
     * Matches are collected first and removed afterwards, so the set is not modified while its
     * list is being walked.
     */
    private void removeTemporaryFilters() {
        List<FilterCondition> temporaryFilters = new ArrayList<>();
        for (FilterCondition f : (List<FilterCondition>) (List) filterList.getFilters()) {
            if (f.isTemporary()) {
                temporaryFilters.add(f);
            }
        }
        for (FilterCondition f : temporaryFilters) {
            filterList.remove(f);
        }
    }

    /**
     * Refreshes before building, so the result combines the source's current presets with the
     * user's conditions.
     */
    String buildFilter() throws FilterException {
        refreshFilters();
        String filter = filterList.buildFilter();
        return filter;
    }

    String buildFilterText() throws FilterException {
        refreshFilters();
        String filter = filterList.buildFilterText();
        return filter;
    }

    /** Las condiciones activas: las fijas de la fuente y las que agrego el usuario. */
    List<FilterCondition> getActiveFilters() {
        refreshFilters();
        return filterList.getFilters();
    }

    /**
     * Unlike the build methods, this does not refresh first and works on the set as last
     * refreshed.
     */
    String filterWith(String where) throws FilterException {
        return filterList.filterWith(where);
    }

    @Override
    protected String getDialogTitle() {
        return Basic.labels.translate("custom filter");
    }

    /**
     * Handles a typed custom value, whether from the add button or ENTER. It returns quietly when
     * no field is selected or the text is empty. Otherwise it checks the operator against the
     * field's type, converts the trimmed text to that type, and adds the result as a condition
     * with the typed text as its label.
     */
    private void onValueEnter() {
        int fieldIdx = fieldList.getSelectedIndex();
        if (fieldIdx < 0) {
            return;
        }
        if (valueField.getText().isEmpty()) {
            return;
        }

        try {

            FilterField field = (FilterField) fieldModel.getElementAt(fieldIdx);
            String operator = (String) operatorModel.getElementAt(operatorList.getSelectedIndex());
            String value = valueField.getText().trim();

            // The rejected pairs are like or between on Integer and BigDecimal, between, < or > on
            // String, and like on Date. Because && binds tighter than ||, each type is tested only
            // against its own operators. For example, a String field with "<" shows the message
            // and keeps the typed text.
            if ((field.getType() == Integer.class || field.getType() == BigDecimal.class)
                    && (operator.equals("like") || operator.equals("between"))
                    || field.getType() == String.class
                    && (operator.equals("between") || operator.equals(">") || operator.equals("<"))
                    || field.getType() == Date.class
                    && operator.equals("like")) {
                JOptionPane.showMessageDialog(rootPane, Message.messages.translate("wrong operator"));
                return;
            }

            if (field.getType() == Integer.class) {
                // Text that is not an integer throws NumberFormatException, which the catch below
                // reports after selecting the text so it can be retyped.
                Integer val = Integer.valueOf(value.toString());
                addFilter(new FilterCondition(false, field, operator, new ComboItem(val, valueField.getText())));
            }
            else if (field.getType() == BigDecimal.class) {
                BigDecimal val = new BigDecimal(value.toString());
                addFilter(new FilterCondition(false, field, operator, new ComboItem(val, valueField.getText())));
            }
            else if (field.getType() == String.class) {
                String val = value.toString();
                if (operator.equals("like")) {
                    // like matches anywhere in the column's text: "abc" becomes "%abc%", while the
                    // label keeps what was typed.
                    val = "%" + val + "%";
                }
                addFilter(new FilterCondition(false, field, operator, new ComboItem(val, valueField.getText())));
            }
            else if (field.getType() == Date.class) {
                // Dates must be typed as day/month/year, for example 05/03/2024; text that does
                // not parse throws ParseException, which lands in the catch block.
                Date val = new java.text.SimpleDateFormat("dd/MM/yyyy").parse(value);
                addFilter(new FilterCondition(false, field, operator, new ComboItem(val, valueField.getText())));
            }

            // Reached only when no exception was thrown, so a rejected entry stays in the field
            // for correction.
            valueField.setText("");
            valueField.requestFocusInWindow();

        }
        catch (Exception ex) {
            valueField.selectAll();
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * QueryPanel calls this just before showing the dialog, so the embedded pickers start from the
     * screen's current range and times.
     */
    void copyFrom() {
        queryPanel.fromDate.setDate(parent.fromDate.getDate());
        queryPanel.fromTime.setTime(parent.fromTime.getTime());

        queryPanel.toDate.setDate(parent.toDate.getDate());
        queryPanel.toTime.setTime(parent.toTime.getTime());
    }

    // Variables declaration
    private ActionButton acceptButton;
    private ActionButton2 addButton;
    private ActionButton2 addOptionButton;
    private ItemList fieldList;
    private ItemList filterTable;
    private JScrollPane filterScroll;
    private JScrollPane operatorScroll;
    private JScrollPane fieldScroll;
    private JScrollPane valueScroll;
    private JToolBar toolBar;
    private CaptionLabel2 customLabel;
    private ItemList operatorList;
    private QueryPanel queryPanel;
    private JFormattedTextField valueField;
    private ItemList valueList;
    // End of variables declaration
}
