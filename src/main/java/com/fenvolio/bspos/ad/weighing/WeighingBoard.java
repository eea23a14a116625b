/*
 * Shows the session branch's weighings for the date in the date selector as a grid of coloured
 * cards, and lets the user start a new weighing. refresh loads the Peso records for that date and
 * branch inside one transaction, builds one WeighingCard per record with a colour from cardColors,
 * and then calls layoutCards to rebuild the grid. init registers the board as the date selector's
 * listener and runs the first refresh. The add button opens a WeighingWindow and refreshes the
 * board once that window returns.
 */
package com.fenvolio.bspos.ad.weighing;

import com.fenvolio.bspos.datefilter.DateRefreshable;
import com.fenvolio.bspos.datefilter.DateSelector;
import com.fenvolio.bspos.scale.card.WeighingCard;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Peso;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ReportView;
import com.fenvolio.propsui.listing.ListingColumn;
import com.fenvolio.propsui.listing.ListingEntry;
import com.fenvolio.propsui.listing.ListingGroup;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.view.ViewOption;
import com.fenvolio.propsui.window.BaseWindow;

import jakarta.persistence.Query;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class WeighingBoard extends BaseWindow implements DateRefreshable {

    /**
     * Palette read in order by refresh. It holds 21 entries, and refresh wraps its index back to 0
     * at 21, so the array length and that constant must stay equal.
     */
    public static Color[] cardColors = {new Color(16744234), new Color(7311868), new Color(4036976), new Color(8371711),
            new Color(3066944), new Color(29913), new Color(130928), new Color(16768000), new Color(16745755),
            new Color(16728374), new Color(8721483), new Color(15733438), new Color(11603401), new Color(11184810),
            new Color(4036976), new Color(14610143), new Color(3066944), new Color(15656926), new Color(130928),
            new Color(14607854), new Color(16768000)};
    /**
     * Rebuilt from scratch on every refresh and read by layoutCards. A card's position in this
     * list decides both its colour and its grid cell.
     */
    private final List<WeighingCard> cards = new ArrayList<>();
    private JScrollPane scrollPane;
    private JToolBar toolBar;
    private DateSelector dateSelector;
    private ActionButton addButton;
    private JPanel cardsPanel;

    public WeighingBoard() {
        init();
    }

    /**
     * The components must exist before the listener is set on dateSelector. The first refresh runs
     * last so that the grid is filled for the selector's initial date.
     */
    private void init() {
        initComponents();
        dateSelector.setListener(this);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        // Labels are translated before pack so that the window is sized around the translated
        // text.
        Basic.translateAll(getComponents());
        pack();
        refresh();
    }

    /**
     * If the WeighingWindow constructor throws an AppException, the error is shown and no window
     * appears. The board refreshes after setVisible returns, but only when the window holds a
     * weighing service.
     */
    private void newWeighing() {
        try {
            WeighingWindow window = new WeighingWindow(this);
            window.setVisible(true);
            if (window.getWeighingService() != null) {
                refresh();
            }
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    private void initComponents() {
        dateSelector = new DateSelector();
        scrollPane = new JScrollPane();
        cardsPanel = new JPanel();
        toolBar = new JToolBar();
        addButton = new ActionButton();

        // GridBagLayout lets layoutCards end a row by giving the last card of each row a REMAINDER
        // width.
        cardsPanel.setLayout(new GridBagLayout());
        scrollPane.setViewportView(cardsPanel);

        toolBar.setRollover(true);

        addButton.setText("  +  ");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        toolBar.add(addButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(dateSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 355, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(scrollPane))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(dateSelector, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 496, Short.MAX_VALUE)
                .addContainerGap())
        );

        pack();
    }

    private void addButtonActionPerformed(ActionEvent evt) {
        newWeighing();
    }

    @Override
    public void refresh() {
        Date date = dateSelector.getDate();
        try {
            // Loading and the grid rebuild run in one transaction callback. If it throws,
            // layoutCards is skipped: the panel keeps showing the old cards even though the list
            // may already be cleared.
            AppContext.transactions.execute(manager -> {
                cards.clear();
                Query query = manager.createNamedQuery("Peso.byFechaSucursal", Peso.class);
                // Positional parameters: 1 is the selected date and 2 is the id of the session's
                // branch.
                query.setParameter(1, date);
                query.setParameter(2, AppContext.session.branch.getId());
                // the card colours cycle through the palette
                int colorIndex = 0;
                for (Peso peso : (List<Peso>) query.getResultList()) {
                    // Each result is reloaded through the manager so that its card shows the
                    // stored state.
                    manager.refresh(peso);
                    cards.add(new WeighingCard(peso, this, cardColors[colorIndex++]));
                    // Example: the 21st card takes index 20, the index then reaches 21 and resets,
                    // so the 22nd card reuses the first colour.
                    if (colorIndex == 21) {
                        colorIndex = 0;
                    }
                }
                layoutCards();
            });
        } catch (AppException ex) {
            ExMessage.show(rootPane, ex);
        }
    }

    /**
     * All five listing hooks return null; the board's content is the card grid instead.
     */
    @Override
    public List<ListingColumn> getColumns() {
        return null;
    }

    @Override
    public List<ListingEntry> getEntries(int i) {
        return null;
    }

    @Override
    public List<ListingGroup> getGroups() {
        return null;
    }

    @Override
    public ViewOption getViewOption(int i) {
        return null;
    }

    @Override
    public ReportView getReportView() {
        return null;
    }

    // Places the cards in a grid, starting a new row after the configured number of columns.
    public void layoutCards() {
        // constraints puts a card in the next cell of the current row; lastInRow also closes that
        // row.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        GridBagConstraints lastInRow = new GridBagConstraints();
        lastInRow.fill = GridBagConstraints.BOTH;
        lastInRow.gridwidth = GridBagConstraints.REMAINDER;
        // Trace with 3 columns: column is 1 and 2 for the first two cards, and the third card
        // meets column == 3, gets lastInRow, and column goes to 0 and then 1. Full rows therefore
        // hold three cards, and with a value of 1 every card ends its own row.
        int column = 1;
        // When the session setting is missing, the grid uses 3 columns.
        int columns = AppContext.session.boardColumns == null ? 3 : AppContext.session.boardColumns;
        cardsPanel.removeAll();
        for (WeighingCard card : cards) {
            if (column == columns) {
                column = 0;
                cardsPanel.add(card, lastInRow);
            } else {
                cardsPanel.add(card, constraints);
            }
            column++;
        }
        // revalidate recomputes the layout after the children changed, and repaint clears what the
        // removed cards had drawn.
        cardsPanel.revalidate();
        cardsPanel.repaint();
    }
}
