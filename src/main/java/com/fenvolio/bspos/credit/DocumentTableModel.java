/*
 * Turns Document items into a nine-column table. The columns are date with time, client with any
 * observation, series, id, sale number, a bill label and three money columns. Each cell is built
 * on demand from the document fetched from the base model by row. getColumnClass marks the first
 * four columns as text and the rest as BigDecimal.
 */
package com.fenvolio.bspos.credit;

import com.fenvolio.propsbs.model.Document;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Inside;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;

public class DocumentTableModel extends BaseTableModel {

    public DocumentTableModel(){
        super(new TableColumn[]{
                new TableColumn(Basic.TEXT.translate("date"), 50),
                new TableColumn(Basic.TEXT.translate("client"), 200),
                new TableColumn(Basic.TEXT.translate("serie"), 20),
                new TableColumn(Basic.TEXT.translate("id"), 30),
                new TableColumn(Basic.TEXT.translate("note"), 50),
                new TableColumn(Basic.TEXT.translate("bill"), 30),
                new TableColumn(Basic.TEXT.translate("compost"), 30),
                new TableColumn(Basic.TEXT.translate("total"), 30),
                new TableColumn(Basic.TEXT.translate("balance"), 30)
        });
    }


    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            // Columns 4–8 fall to the default and report BigDecimal.
            case 0: case 1: case 2: case 3: return String.class;
            default: return BigDecimal.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // A row outside the list gives an empty string, and an unknown column gives null.
        if(row >= 0 && row < getRowCount()) {
            Document c = (Document) getItem(row);
            switch (column){
                case 0: return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(c.getDate());
                // The observation is appended in quotes, so name N with observation O gives N OBS:
                // "O " with a space before the closing quote.
                case 1: return c.getClientName()+(c.getObservation()!=null? " OBS: \""+c.getObservation()+" \"":"");
                case 2: return c.getSeries();
                case 3: return c.getDocumentId();
                case 4: return c.getSaleNumber();
                // getType is called with equals, so every document needs a non-null type. Only the
                // exact type "debit note" shows the translated label from the Inside text set. Any
                // other type shows the document's bill label.
                case 5: if(c.getType().equals("debit note")) return Inside.TEXT.translate("debit note");
                        else return c.getBillLabel();
                // Amount is rounded without a null check, so every document must carry one.
                case 6: return c.getAmount().setScale(2, RoundingMode.HALF_UP);
                case 7: if(c.getTotal()!=null) return c.getTotal().setScale(2, RoundingMode.HALF_UP); else return BigDecimal.ZERO;
                // This cell checks the total, not the balance, so a document with a total must
                // also have a balance. Without a total, both this column and column 7 show zero
                // rather than null.
                case 8: if(c.getTotal()!=null) return c.getBalance().setScale(2, RoundingMode.HALF_UP); else return BigDecimal.ZERO;
            }
        } else return "";
        return null;
    }
}
