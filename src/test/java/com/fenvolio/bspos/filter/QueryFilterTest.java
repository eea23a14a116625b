/*
 * Builds a query panel outside the menus and attaches an anonymous data source that offers one
 * date field and writes into a field what the panel hands it on apply. The test sets a month-wide
 * range, opens the "!" button's dialog with a synthetic click, adds a ">" condition on the date
 * and accepts. The final assertion needs onApply to have run after the accept, formatting the
 * range and the built where clause into one string.
 */
package com.fenvolio.bspos.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsui.cell.CellInfo;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.ComboItem;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.propsui.filter.FilterException;
import com.fenvolio.propsui.filter.FilterField;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.Ui;

/**
 * A list screen's date range and custom filter: the range the screen sets is the one its query reads, and a
 * date typed in the "!" dialog becomes a date condition of the where clause.
 */
class QueryFilterTest {

    /** What the screen reads when the filter is applied: from, to and the where clause. */
    private volatile String applied;

    @AfterEach
    void stop() {
        Program.stop();
    }

    @Test
    void theScreensRangeAndATypedDateConditionReachTheQuery() throws Exception {
        Program.start();
        QueryPanel panel = new QueryPanel();
        // Minute precision shows the range's times: the from date starts at 00:00 and the to date
        // ends at 23:59.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Ui.onEdt(() -> {
            panel.attach(new FilterDataSource() {
                public void onApply() {
                    try {
                        // Any FilterException is stored as its text, so a failure shows up in the
                        // final assertEquals instead of a null.
                        applied = format.format(panel.getFromDate()) + " / " + format.format(panel.getToDate())
                                + " / " + panel.buildFilter();
                    } catch (FilterException ex) {
                        applied = ex.toString();
                    }
                }

                public List<FilterField> getFields() {
                    // The only field the dialog offers: a Date column whose name A.fecha appears
                    // in the built clause.
                    return List.of(new FilterField(Date.class, "A.fecha", "Fecha"));
                }

                public List<ComboItem> getValues(int ofField) {
                    return List.of();
                }

                public List<FilterCondition> getFilters() {
                    return List.of();
                }

                public CellInfo getOptionPanel(int ofField) {
                    return null;
                }

                public InfoLabel getLabel() {
                    return null;
                }
            });
            panel.setFromDate(LocalDate.of(2026, 3, 1));
            panel.setToDate(LocalDate.of(2026, 3, 31));
            JFrame screen = new JFrame();
            screen.add(panel);
            screen.pack();
            screen.setVisible(true);
        });
        // The button is found by its "!" text; get() fails the test if the panel has no such
        // button.
        JButton negate = Ui.findAll(panel, JButton.class).stream().filter(b -> "!".equals(b.getText())).findFirst().get();
        // Dispatched later on the event thread so this thread is free to wait for the dialog the
        // click opens.
        SwingUtilities.invokeLater(() -> negate.dispatchEvent(
                new MouseEvent(negate, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 5, 5, 1, false)));
        FilterDialog dialog = Ui.await(FilterDialog.class, d -> true);
        // The operator is picked by its text; false leaves the list unscrolled.
        Ui.onEdt(() -> Program.<JList<?>>field(dialog, "operatorList").setSelectedValue(">", false));
        // Typed as day/month/year; the clause holds it as '2026-03-15 00:00:00'.
        Program.type(dialog, "valueField", "15/03/2026");
        Ui.click(dialog, "add");
        Ui.click(dialog, "accept");
        // Waits for the dialog to close before reading the field; the field is volatile because
        // onApply writes it on the event thread.
        Ui.await(JFrame.class, f -> !dialog.isShowing());

        assertEquals("2026-03-01 00:00 / 2026-03-31 23:59 / A.fecha > '2026-03-15 00:00:00'", applied);
    }
}
