/*
 * Holds the dataset and chart panel of a pie chart made by FormFactory. Callers clear the dataset,
 * add one entry per slice, and then call refreshChart to redraw. getChartPanel and getChartView
 * return the same panel.
 */
package com.fenvolio.bspos.report2;

import java.math.BigDecimal;

import org.jfree.chart.ChartPanel;
import org.jfree.data.general.DefaultPieDataset;

public class PieChartData {

    private DefaultPieDataset dataset;
    private ChartPanel chartPanel;

    public PieChartData(DefaultPieDataset dataset, ChartPanel chartPanel) {
        this.dataset = dataset;
        this.chartPanel = chartPanel;
    }

    /**
     * @return the chartPanel
     */
    public ChartPanel getChartPanel() {
        return chartPanel;
    }

    public ChartPanel getChartView() {
        return chartPanel;
    }

    public void clear() {
        dataset.clear();
    }

    public void addEntry(String description, BigDecimal value) {
        // setValue replaces the value of a key that is already present, so two entries with the
        // same description end up as one slice holding the last value.
        dataset.setValue(description, value);
    }

    public void refreshChart() {
        // Fires a change on the chart so the panel repaints after a batch of updates.
        chartPanel.getChart().fireChartChanged();
    }
}
