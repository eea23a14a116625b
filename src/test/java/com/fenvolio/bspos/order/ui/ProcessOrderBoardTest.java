/*
 * Tests the two process-order boards and the service behind them, using the workshop the setup
 * builds: four processes, with 1 as the start and 4 as the end, and orders inserted for each test
 * at a given status and stage. Board actions are mouse presses queued on the EDT, and results are
 * read from orden_proceso and orden_proceso_det after a short pause. Two tests call
 * ProcessOrderService directly to move an item forward and back. The start and end settings are
 * cleared after each test, and one test clears them early to see the board refuse to open.
 */
package com.fenvolio.bspos.order.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processorder.core.ProcessOrderService;
import com.fenvolio.propsbs.processorder.model.OrderStatus;
import com.fenvolio.propsbs.processorder.model.dto.item.OrderItemUpdate;
import com.fenvolio.propsbs.processorder.model.dto.process.ItemProcessDetail;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsui.filter.FilterCondition;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

/** The process-order boards: the office board (start, step back, deliver) and the live board of a work station. */
class ProcessOrderBoardTest {

    @BeforeEach
    void start() throws Exception {
        Program.start();
        // Adds the processes, client and product, and sets process 1 as the start and 4 as the
        // end.
        Workshop.open();
    }

    @AfterEach
    void stop() {
        Program.stop();
        Workshop.close();
    }

    private static List<ProcessOrderPanel2> cards(Object board) {
        // The order cards are the ProcessOrderPanel2 components inside the board's itemsPanel.
        JPanel items = Program.field(board, "itemsPanel");
        return Ui.findAll(items, ProcessOrderPanel2.class);
    }

    private static Object value(String sql) throws Exception {
        // Sleeps, then runs an empty task on the EDT, so events queued by a press are handled
        // before the database is read.
        Ui.sleep(300);
        Ui.onEdt(() -> { });
        return TestDatabase.value(sql);
    }

    @Test
    void theBoardStartsAnOrderStepsAnItemBackAndDeliversAFinishedOne() throws Exception {
        // Orders 1 to 3: pending at stage 1, delivered at stage 4 and in process at stage 2, each
        // with process 2.
        Workshop.order("PENDING", 1, 2);
        Workshop.order("DELIVERED", 4, 2);
        Workshop.order("IN_PROCESS", 2, 2);
        Program.menu("sales->process order->board");
        List<ProcessOrderPanel2> cards = cards(Workshop.frame(ProcessOrderPanel.class));
        assertEquals(2, cards.size(), "pending, in process and on hold orders only");

        // Pressing the status label of the first card starts the pending order 1.
        Workshop.press(Program.field(cards.get(0), "statusLabel"), 1);
        assertEquals("IN_PROCESS", value("select estatus from orden_proceso where id = 1"));

        // Button 3 on the item list of the second card (order 3) opens the popup; 'Atras' moves
        // its item from process 2 back to 1.
        Workshop.press(Program.field(cards.get(1), "itemList"), 3);
        Workshop.choose("Atras");
        assertEquals(1, value("select proceso_id from orden_proceso_det where orden_proceso_id = 3"));

        // the live board takes it to the end
        TestDatabase.execute("update orden_proceso_det set proceso_id = 4; update orden_proceso set estatus = 'FINISHED' where id = 3");
        // With the order finished, pressing its status label asks to deliver it, and yes gives
        // DELIVERED.
        Workshop.press(Program.field(cards.get(1), "statusLabel"), 1);
        assertEquals("sure is deliver", Ui.answer(JOptionPane.YES_OPTION));
        assertEquals("DELIVERED", value("select estatus from orden_proceso where id = 3"));
    }

    @Test
    void aSelectedItemAdvancesOnTheLiveBoardUntilTheOrderIsFinished() throws Exception {
        // One item at stage 2 whose only process is 2.
        Workshop.order("IN_PROCESS", 1, 2);
        Program.menu("sales->process order->live board");
        List<ProcessOrderPanel2> cards = cards(Workshop.frame(LiveProcessOrderPanel.class));
        assertEquals(1, cards.size());
        JList<?> items = Program.field(cards.get(0), "itemList");
        Ui.onEdt(() -> items.setSelectedIndex(0));
        // After the first selection the item is still at process 2 and the order is in process;
        // after a second selection it is at the end process 4 and the order is finished.
        assertEquals("2|IN_PROCESS", value("select d.proceso_id || '|' || o.estatus from orden_proceso o join orden_proceso_det d"
                + " on d.orden_proceso_id = o.id"));
        Ui.onEdt(() -> items.setSelectedIndex(0));
        assertEquals("4|FINISHED", value("select d.proceso_id || '|' || o.estatus from orden_proceso o join orden_proceso_det d"
                + " on d.orden_proceso_id = o.id"));
    }

    @Test
    void anUnsupervisedSupervisedProcessHoldsTheOrderUntilItIsSupervised() throws Exception {
        // An item at stage 3 (Pulido, supervised) with process 3.
        Workshop.order("IN_PROCESS", 3, 3);
        ProcessOrderService service = new ReportService(AppContext.session).getProcessOrderService();
        // The advance stops at the supervised Pulido with '2/3' as stage info and puts the order
        // on hold.
        OrderItemUpdate held = service.advanceItem(1, 4, 1, 1);
        assertEquals("Pulido 2/3 ON_HOLD", held.getStage() + " " + held.getStageInfo() + " " + held.getOrderStatus());
        ItemProcessDetail supervised = new ItemProcessDetail();
        supervised.setId(1);
        supervised.setOrderId(1);
        // Saving a process detail for item 1 of order 1 supervises it, and the order returns to
        // IN_PROCESS.
        service.saveProcessDetail(supervised);
        assertEquals(OrderStatus.IN_PROCESS, service.getOrderState(1).getStatus());
        // The next advance reaches Entrega and finishes the order.
        OrderItemUpdate done = service.advanceItem(1, 4, 1, 1);
        assertEquals("Entrega 3/3 FINISHED", done.getStage() + " " + done.getStageInfo() + " " + done.getOrderStatus());
    }

    @Test
    void steppingBackReopensAFinishedOrderAndStopsAtTheStart() throws Exception {
        // A finished order whose item is at the end process 4, with processes 3 and 2.
        Workshop.order("FINISHED", 4, 3, 2);
        ProcessOrderService service = new ReportService(AppContext.session).getProcessOrderService();
        // One step back reopens the order at Pulido, 3 of 4.
        OrderItemUpdate back = service.revertItem(1, 4, 1, 1);
        assertEquals("Pulido 3/4 IN_PROCESS", back.getStage() + " " + back.getStageInfo() + " " + back.getOrderStatus());
        service.revertItem(1, 4, 1, 1);
        service.revertItem(1, 4, 1, 1);
        // The fourth step back leaves the item at Recepcion, 1 of 4, the start.
        OrderItemUpdate start = service.revertItem(1, 4, 1, 1);
        assertEquals("Recepcion 1/4", start.getStage() + " " + start.getStageInfo());
    }

    @Test
    void withoutTheTerminalsStartProcessTheBoardDoesNotOpen() throws Exception {
        // Without the start and end settings the board shows a message instead of opening.
        Workshop.close();
        Program.menu("sales->process order->board");
        assertEquals("select start process", Ui.answer(JOptionPane.OK_OPTION));
    }

    /** The status filter holds status names and the live board's date filter dates, as the fields the user picks. */
    @Test
    void theBoardsFiltersAreTypedAsTheFieldsTheyFilter() throws Exception {
        Workshop.order("ON_HOLD", 2, 2);
        Program.menu("sales->process order->live board");
        LiveProcessOrderPanel live = Workshop.frame(LiveProcessOrderPanel.class);
        assertEquals(1, cards(live).size());
        List<FilterCondition> filters = live.getFilters();
        // The third filter is bound to the fourth field, and the first field of the live board is
        // typed Date.
        assertEquals(live.getFields().get(3), filters.get(2).getField());
        assertEquals(Date.class, live.getFields().get(0).getType());
        Program.menu("sales->process order->board");
        ProcessOrderPanel board = Workshop.frame(ProcessOrderPanel.class);
        assertEquals(board.getFields().get(2), board.getFilters().get(2).getField());
        // The status filter's SQL quotes the status name.
        assertTrue(filters.get(2).toSql().contains("'ON_HOLD'"));
    }
}
