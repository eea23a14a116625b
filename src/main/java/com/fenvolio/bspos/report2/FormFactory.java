/*
 * Builds the widgets of a report screen and places them on a panel. Each table builder creates a
 * CashCutTable with row selection off and the report style applied, attaches a new model, and
 * returns both as a ListTableBinding. createPieChart returns an empty 3D pie chart as
 * PieChartData. The placement helpers put a component at a given row of a GridBagLayout panel and
 * write into the caller's shared GridBagConstraints. Settings that one helper changes and another
 * does not reset carry over to later calls, such as weightx = 1.0 from addLabelValueRow.
 */
package com.fenvolio.bspos.report2;

import com.fenvolio.propsui.components.CashCutTable;
import com.fenvolio.propsui.components.CaptionLabel2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.util.Rotation;

public class FormFactory {

    /**
     * The translate flag passes through to the TotalsTableModel and decides whether descriptions
     * are run through a translation bundle before display.
     */
    public static ListTableBinding createDescriptionTable(boolean translate) {
        CashCutTable table = new CashCutTable();
        table.setRowSelectionAllowed(false);
        table.applyReportStyle();

        TotalsTableModel model = createDescriptionModel(translate, table);

        return new ListTableBinding(model, table);
    }

    private static TotalsTableModel createDescriptionModel(
            boolean translate,
            JTable table) {
        TotalsTableModel model = new TotalsTableModel(translate);
        // The model is set on the table before configureColumns runs, so the column settings apply
        // to this model's columns.
        table.setModel(model);
        model.configureColumns(table);
        return model;
    }

    /**
     * Same table setup as createDescriptionTable, but with an ItemTotalsTableModel, which has a
     * wider description column and never translates.
     */
    public static ListTableBinding createTotalsTable() {
        CashCutTable table = new CashCutTable();
        table.setRowSelectionAllowed(false);
        table.applyReportStyle();

        ItemTotalsTableModel model = createItemModel(table);

        return new ListTableBinding(model, table);
    }

    /**
     * The dataset starts empty; slices are added later through PieChartData.addEntry. The chart
     * has an empty title, a legend and tooltips, and no URLs.
     */
    public static PieChartData createPieChart(JPanel p) {
        DefaultPieDataset dataset = new DefaultPieDataset();
        JFreeChart chart = ChartFactory.createPieChart3D(
                "",
                dataset,
                true,
                true,
                false);
        
        // createPieChart3D builds a PiePlot3D, so the cast holds.
        PiePlot3D plot = (PiePlot3D) chart.getPlot();
        plot.setStartAngle(0);
        plot.setDirection(Rotation.CLOCKWISE);
        plot.setForegroundAlpha(0.5f);
        // The panel is used only for its background colour, so the plot blends into it; the chart
        // is not added to p here.
        plot.setBackgroundPaint(p.getBackground());
        plot.setOutlinePaint(null);
        // Each slice label shows the key and then its percentage, for example "Cash 40%".
        plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
                "{0} {2}"));
        
        // The 500x300 preferred size is the chart's size unless the parent layout stretches it.
        ChartPanel chartPanel = new ChartPanel(chart);
        chartPanel.setPreferredSize(new Dimension(500, 300));
        return new PieChartData(dataset, chartPanel);
    }

    private static ItemTotalsTableModel createItemModel(JTable table) {
        ItemTotalsTableModel model = new ItemTotalsTableModel();
        table.setModel(model);
        model.configureColumns(table);
        return model;
    }
    
    /**
     * Adds an empty caption that spans both grid columns and returns it, so the caller can fill in
     * the text later.
     */
    public static CaptionLabel2 addBlankRow(int y,
            JPanel p,
            GridBagConstraints c) {
        CaptionLabel2 l = new CaptionLabel2("");
        l.applyCaptionStyle();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        p.add(l, c);
        return l;
    }
    
    /**
     * Same placement as addBlankRow, but the label gets fixed text and is not returned.
     */
    public static void addLabel(int y,
            String text,
            JPanel p,
            GridBagConstraints c) {
        CaptionLabel2 l = new CaptionLabel2(text);
        l.applyCaptionStyle();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        p.add(l, c);
    }
    
    /**
     * The caption goes in column 0, aligned to the line start, and a value label starting at
     * "0.00" goes in column 1, aligned to the line end. Both cells share weightx 1.0 and gridwidth
     * 1. The value label is returned so the caller can update the number.
     */
    public static CaptionLabel2 addLabelValueRow(int y,
            String caption,
            JPanel p,
            GridBagConstraints c) {
        CaptionLabel2 l = new CaptionLabel2(caption);
        l.applyCaptionStyle();
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        p.add(l, c);
        
        // Only gridx and anchor change for this second cell; gridwidth, weightx and fill keep the
        // values set just above.
        CaptionLabel2 value = new CaptionLabel2("0.00");
        value.applyValueStyle();
        c.gridx = 1;
        c.gridy = y;
        c.anchor = GridBagConstraints.LINE_END;
        p.add(value, c);
        
        return value;
    }
    
    /**
     * The table spans both columns and fills horizontally, so it takes the full panel width.
     */
    public static void addTable(int y,
            CashCutTable t,
            JPanel p,
            GridBagConstraints c) {
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        p.add(t, c);
    }
    
    public static void addComponent(int y,
            Component t,
            JPanel p,
            GridBagConstraints c) {
        c.gridx = 0;
        c.gridy = y;
        c.anchor = GridBagConstraints.PAGE_START;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        p.add(t, c);
    }

    /**
     * Aliases below delegate with no extra behaviour: the boolean variants build description
     * tables and the no-argument ones build item totals tables.
     */
    public static ListTableBinding createTable(boolean translate) {
        return createDescriptionTable(translate);
    }

    public static ListTableBinding createMovementsTable(boolean translate) {
        return createDescriptionTable(translate);
    }

    public static ListTableBinding createTable() {
        return createTotalsTable();
    }

    public static ListTableBinding createList() {
        return createTotalsTable();
    }

    /** Alias de {@link #addBlankRow(int, JPanel, GridBagConstraints)}. */
    public static CaptionLabel2 addLabel(int y, JPanel p, GridBagConstraints c) {
        return addBlankRow(y, p, c);
    }

    /** Alias de {@link #addLabel(int, String, JPanel, GridBagConstraints)}. */
    public static void addTitle(int y, String text, JPanel p, GridBagConstraints c) {
        addLabel(y, text, p, c);
    }

    /** Alias de {@link #addLabelValueRow(int, String, JPanel, GridBagConstraints)}. */
    public static CaptionLabel2 addField(int y, String caption, JPanel p, GridBagConstraints c) {
        return addLabelValueRow(y, caption, p, c);
    }

    /**
     * Same as addField: a caption with a value label, returning the value label.
     */
    public static CaptionLabel2 addValueLabel(int y, String caption, JPanel p, GridBagConstraints c) {
        return addLabelValueRow(y, caption, p, c);
    }
}
