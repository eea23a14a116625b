/*
 * Dialog that lists one day's movements for the current branch in a table, choosing which records
 * to load from its title. The constructor stores the title and date, then runs init, which builds
 * the layout, attaches a MovementTableModel to the table, sizes and centres the window and finally
 * loads the data. loadData maps "GASTOS DE PEDIDO", "GASTOS" and "NOMINA" to the matching
 * findByDate query, then tells the table that its whole model changed. An AppException during
 * setup or loading is only logged, so the dialog can end up with an empty table.
 */
package com.fenvolio.bspos.reports2;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.GastoGeneral;
import com.fenvolio.propsbs.persist.GastoPedidoDeCompra;
import com.fenvolio.propsbs.persist.Nomina;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;

public class MovementsDialog extends BaseDialog {

    private CashCutTable table;

    private MovementTableModel model;
    private JScrollPane scrollPane;
    
    /**
     * Serves as the window title and also as the key that picks the query in loadData, so it must
     * be one of the three literals for any data to show.
     */
    private final String title;
    private final Date   date;
    
    public MovementsDialog(String title, Date date){
        super();
        this.title = title;
        this.date  = date;
        // init needs the title and date already set, because loadData reads both.
        init();
    }

    private void init(){
        try {
            buildLayout();
            model = new MovementTableModel();
            // The table is created in buildLayout, so buildLayout has to run before the model is
            // attached.
            table.setModel(model);
            model.bindTable(table);
            setTitle(title);
            Basic.prepareComponents(getComponents());
            pack();
            // Passing null centres the dialog on the screen; pack runs first so that the size is
            // known.
            setLocationRelativeTo(null);
            loadData();
        } catch (AppException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }
    
    private void buildLayout(){
        scrollPane = new JScrollPane();
        table = new CashCutTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        
        scrollPane.setViewportView(table);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 596, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                .addContainerGap())
        );
        pack();
    }
    
    private void loadData() throws AppException{
        // A switch on a String throws NullPointerException for a null title; a title that matches
        // no case leaves the model's rows untouched.
        switch(title){
            case "GASTOS DE PEDIDO":
                // Records come from the branch held in AppContext.current at load time.
                model.setRows(GastoPedidoDeCompra.findByDate(date, AppContext.current.branch));
                break;
            case "GASTOS":
                model.setRows(GastoGeneral.findByDate(date, AppContext.current.branch));
                break;
            case "NOMINA":
                model.setRows(Nomina.findByDate(date, AppContext.current.branch));
                break;
            default:
        }
        // A TableModelEvent built from the model alone signals that any row may have changed, so
        // the table redraws everything.
        table.tableChanged(new TableModelEvent(model));
    }
    
    @Override
    protected void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle() {
        return Basic.language.translate("movements");
    }
}
