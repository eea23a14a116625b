/*
 * Inserts one plan with three detail rows into both the layaway and the financing tables. It loads
 * plan 1 of each through a JPA entity manager and shows it in the matching panel on the event
 * thread. The test compares each panel's overdue and planned labels, read by field name, as
 * "overdue|planned".
 */
package com.fenvolio.bspos.financing2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.function.Supplier;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.PlanFinanciamiento;
import com.fenvolio.propsbs.persist.PlanPago;
import com.fenvolio.testsupport.Program;
import com.fenvolio.testsupport.TestDatabase;
import com.fenvolio.testsupport.Ui;

import jakarta.persistence.EntityManager;

/** The plan panels of layaways, quotations and financed sales: the overdue payment beside the planned amount. */
class PlanPanelTest {

    /**
     * Used for both plan tables: id 1, three cuts, planned 300, dated from today to 90 days on.
     */
    private static final String PLAN = " values (1, 'monthly', 3, 90, 100, 400, 100, 300, now(), current_date, current_date + 90)";
    /**
     * Overdue payments are 50, 25 and null; the expected 75.00 is 50 + 25, so the null row adds
     * nothing.
     */
    private static final String ROWS = " values (1, 1, current_date, 100, 50), (1, 2, current_date, 100, 25), (1, 3, current_date, 100, null)";
    private static final String COLUMNS = "(id, periodo, cortes, dias_plazo, pago, importe, enganche, planeado, fecha, fecha_inicio, fecha_fin)";

    /** The overdue label shows the sum of the rows' overdue payments, not the planned amount. */
    @Test
    void theOverdueLabelShowsTheOverduePayment() throws Exception {
        TestDatabase.create();
        TestDatabase.execute("insert into plan_pago" + COLUMNS + PLAN
                + "; insert into plan_pago_det(plan_pago_id, numero, fecha, pago, pago_vencido)" + ROWS
                + "; insert into plan_financiamiento" + COLUMNS + PLAN
                + "; insert into plan_financiamiento_det(plan_financiamiento_id, numero, fecha, pago, pago_vencido)" + ROWS);
        // 300.00 is the plan's planeado value; the overdue 75.00 is not any row's pago of 100.
        assertEquals("75.00|300.00", shown(PaymentPlanPanel::new, PlanPago.class));
        assertEquals("75.00|300.00", shown(FinancingPanel::new, PlanFinanciamiento.class));
    }

    /** Shows plan 1 in the panel: its overdue and planned labels. */
    private static String shown(Supplier<BasePlanPanel> view, Class<?> type) {
        // Each call opens its own entity manager and closes it once the panel has been filled,
        // before the labels are read.
        EntityManager em = AppContext.persistence.getFactory().createEntityManager();
        Object plan = em.find(type, 1);
        Cliente client = new Cliente();
        client.setName("Ana");
        // A one-element array lets the event-thread lambda hand the panel back to this thread.
        BasePlanPanel[] panel = new BasePlanPanel[1];
        Ui.onEdt(() -> {
            panel[0] = view.get();
            panel[0].showPlan(client, plan);
        });
        em.close();
        return Program.<JLabel>field(panel[0], "overdueValue").getText() + "|" + Program.<JLabel>field(panel[0], "endValue").getText();
    }
}
