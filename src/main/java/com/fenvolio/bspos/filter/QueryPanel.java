/*
 * A Swing panel with a from/to date and time range, a search button, and a "!" button that opens
 * the custom filter dialog. attach() has to run before either button is used, because accept()
 * calls the source and openFilterDialog uses the dialog created there. The panel and its
 * FilterDialog exchange dates both ways: the dialog copies them in when opened and writes its own
 * back on accept. The filter strings are produced by the dialog, and the build methods return null
 * when nothing was attached.
 */
package com.fenvolio.bspos.filter;

import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.components.TimePicker;
import com.fenvolio.propsbs.session.Session;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.FontSettings;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.filter.FilterException;
import com.fenvolio.propsui.text.ExMessage;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

public class QueryPanel extends JPanel {

    /**
     * These flags stay null until their setters run, which is why FilterDialog tests hideDates for
     * null before unboxing it.
     */
    private Boolean hideDates;
    private Boolean hideEnd;
    private Boolean timesVisible;
    private Boolean searchVisible;

    private FilterDataSource source;
    /**
     * Created on the first attach only; later attaches replace this panel's source, but the dialog
     * keeps the source it was built with.
     */
    private FilterDialog filterDialog;

    /**
     * The pickers are not private, so FilterDialog, in the same package, can read and set them
     * directly in copyFrom.
     */
    protected DatePicker fromDate;
    protected TimePicker fromTime;
    private CaptionLabel2 toLabel;
    protected DatePicker toDate;
    protected TimePicker toTime;
    private ActionButton2 searchButton;
    private ActionButton2 negateButton;

    public QueryPanel() {
        buildUi();
    }

    public void attach(FilterDataSource source) {
        this.source = source;
        if (filterDialog == null) {
            filterDialog = new FilterDialog(this.source, this);
        }
    }

    public void accept() {
        source.onApply();
    }

    /**
     * Both dates start at today, the from time at the start of the day and the to time at its end,
     * so the default range covers the whole current day. The time pickers stay hidden until
     * setTimesVisible(true) is called.
     */
    private void buildUi() {
        DatePickerSettings fromSettings = new DatePickerSettings();
        fromDate = new DatePicker(fromSettings);
        fromSettings.setFirstDayOfWeek(DayOfWeek.MONDAY);
        fromDate.setDate(LocalDate.now());

        // Font and permission setup run only when a session exists, so the panel can also be built
        // without one.
        if (Session.current != null) {
            fromSettings.setFontValidDate(FontSettings.defaultFont);
        }

        fromTime = new TimePicker();
        fromTime.setTime(LocalTime.MIN);
        fromTime.setVisible(false);

        toLabel = new CaptionLabel2("to");

        DatePickerSettings toSettings = new DatePickerSettings();
        toDate = new DatePicker(toSettings);
        toSettings.setFirstDayOfWeek(DayOfWeek.MONDAY);
        // The end date may not be emptied, which getToDate needs because, unlike getFromDate, it
        // has no fallback for a missing date.
        toSettings.setAllowEmptyDates(false);

        if (Session.current != null) {
            toSettings.setFontValidDate(FontSettings.defaultFont);
        }

        toDate.setDate(LocalDate.now());

        toTime = new TimePicker();
        toTime.setTime(LocalTime.MAX);
        toTime.setVisible(false);

        searchButton = new ActionButton2("search");
        negateButton = new ActionButton2("!");

        if (Session.current != null) {
            // Without this permission the dates are shown but cannot be changed.
            setInputsEnabled(Session.current.permissions.isAllowed("query, change date"));
        }

        setLayout(new GridBagLayout());

        // All widgets share row 0 and are placed left to right in columns 0 through 6 with 5-pixel
        // insets.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);
        c.gridy = 0;

        c.gridx = 0;
        add(fromDate, c);
        c.gridx = 1;
        add(fromTime, c);
        c.gridx = 2;
        add(toLabel, c);
        c.gridx = 3;
        add(toDate, c);
        c.gridx = 4;
        add(toTime, c);
        c.gridx = 5;
        add(searchButton, c);
        c.gridx = 6;
        add(negateButton, c);

        // Mouse listeners react to clicks only, so the buttons do not respond to keyboard
        // activation.
        searchButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                onSearch();
            }
        }
        );

        negateButton.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                openFilterDialog();
            }
        }
        );
    }

    public void setInputsEnabled(boolean enabled) {
        fromDate.setEnabled(enabled);
        fromTime.setEnabled(enabled);
        toDate.setEnabled(enabled);
        toTime.setEnabled(enabled);
    }

    private void onSearch() {
        accept();
    }

    private void openFilterDialog() {
        filterDialog.copyFrom();
        filterDialog.setVisible(true);
    }

    /**
     * An empty start date, for example after clearFromDate, yields 1 January 2000 at local
     * midnight. Otherwise the date and time are combined in the system default time zone.
     */
    public Date getFromDate() {
        if (fromDate.getDate() == null) {
            try {
                return new SimpleDateFormat("dd/MM/yyyy").parse("01/01/2000");
            }
            catch (ParseException ex) {
                ExMessage.show(this, ex);
            }
        }
        return Date.from(LocalDateTime.of(fromDate.getDate(), fromTime.getTime()).atZone(ZoneId.systemDefault()).toInstant());
    }

    /**
     * With the default LocalTime.MAX, the result is the last millisecond of the chosen day, for
     * example today at 23:59:59.999 local time.
     */
    public Date getToDate() {
        return Date.from(LocalDateTime.of(toDate.getDate(), toTime.getTime()).atZone(ZoneId.systemDefault()).toInstant());
    }

    public Boolean getHideDates() {
        return hideDates;
    }

    /**
     * Hides the start date, the "to" label and the end date together; the time pickers keep their
     * own visibility.
     */
    public void setHideDates(Boolean hideDates) {
        this.fromDate.setVisible(!hideDates);
        this.toLabel.setVisible(!hideDates);
        this.toDate.setVisible(!hideDates);
        this.hideDates = hideDates;
    }

    public Boolean getHideEnd() {
        return hideEnd;
    }

    /**
     * Only the end of the range is hidden, and getToDate still reads the hidden picker.
     */
    public void setHideEnd(Boolean hideEnd) {
        this.toLabel.setVisible(!hideEnd);
        this.toDate.setVisible(!hideEnd);
        this.hideEnd = hideEnd;
    }

    public Boolean getSearchVisible() {
        return searchVisible;
    }

    /**
     * This also hides "!", the button that opens the filter dialog.
     */
    public void setSearchVisible(Boolean searchVisible) {
        this.searchButton.setVisible(searchVisible);
        this.negateButton.setVisible(searchVisible);
        this.searchVisible = searchVisible;
    }

    /**
     * Before returning the filter string, it writes the readable text to the source's label, with
     * a tooltip that wraps at 800 pixels through an HTML paragraph. A failure while building that
     * text is only logged, so the filter string is still attempted. Without an attached source it
     * returns null.
     */
    public String buildFilter() throws FilterException {
        if (filterDialog != null) {

            try {
                String text = buildFilterText();
                InfoLabel label = source.getLabel();

                if (label != null) {
                    label.setText(text);
                    label.setToolTipText("<html><p width=\"" + 800 + "\">" + text + "</p></html>");
                }
            }
            catch (FilterException ex) {
                Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
            }

            return filterDialog.buildFilter();
        }
        else {
            return null;
        }
    }

    public String buildFilterText() throws FilterException {
        if (filterDialog != null) {
            return filterDialog.buildFilterText();
        }
        else {
            return null;
        }
    }

    public String filterWith(String where) throws FilterException {
        if (filterDialog != null) {
            return filterDialog.filterWith(where);
        }
        else {
            return null;
        }
    }

    public void setToDate(LocalDate toDate) {
        this.toDate.setDate(toDate);
    }

    public void setFromDate(LocalDate fromDate) {
        this.fromDate.setDate(fromDate);
    }

    public Boolean getTimesVisible() {
        return timesVisible;
    }

    public void setTimesVisible(Boolean timesVisible) {
        this.timesVisible = timesVisible;
        fromTime.setVisible(timesVisible);
        toTime.setVisible(timesVisible);
    }

    /**
     * Called by FilterDialog on accept; this is the owner and o is the dialog's embedded panel.
     */
    void copyFrom(QueryPanel o) {
        this.fromDate.setDate(o.fromDate.getDate());
        this.fromTime.setTime(o.fromTime.getTime());

        this.toDate.setDate(o.toDate.getDate());
        this.toTime.setTime(o.toTime.getTime());
    }

    /**
     * Leaves the start date empty, which getFromDate turns into 1 January 2000.
     */
    public void clearFromDate() {
        this.fromDate.clear();
    }

    /** Alias de {@link #attach(FilterDataSource)}. */
    public void setDataSource(FilterDataSource source) {
        attach(source);
    }

    /** Alias de {@link #buildFilter()}. */
    public String getQuery() throws FilterException {
        return buildFilter();
    }

    /** Alias de {@link #buildFilter()}. */
    public String getCondition() throws FilterException {
        return buildFilter();
    }

    /** Alias de {@link #getFromDate()}. */
    public Date getStartDate() {
        return getFromDate();
    }

    /** Alias de {@link #getToDate()}. */
    public Date getEndDate() {
        return getToDate();
    }

    /** Alias de {@link #getFromDate()}. */
    public Date getDateFrom() {
        return getFromDate();
    }

    /** Alias de {@link #getToDate()}. */
    public Date getDateTo() {
        return getToDate();
    }

    /** Solo la fecha inicial (un corte): oculta la final. */
    public void setSingleDate(boolean single) {
        setHideEnd(single);
    }

    /** Sin fechas: las oculta. */
    public void setIgnoreDates(boolean ignore) {
        setHideDates(ignore);
    }

    /** Muestra en la etiqueta de la fuente las condiciones con que empieza. */
    public void initFilters() {
        try {
            buildFilter();
        } catch (FilterException ex) {
            Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    /** Alias de {@link #buildFilter()}. */
    public String getConditions() throws FilterException {
        return buildFilter();
    }

    /** El valor de la condicion activa sobre la columna ({@code "pc.proceso_id"}), o null si no hay. */
    public String getFilterValue(String column) {
        if (filterDialog != null) {
            for (com.fenvolio.propsui.filter.FilterCondition f : filterDialog.getActiveFilters()) {
                if (column.equals(f.getField().getColumn()) && f.getValue() != null) {
                    return String.valueOf(f.getValue().getValue());
                }
            }
        }
        return null;
    }

    /** Alias de {@link #setHideDates(Boolean)}: reportes sin fechas. */
    public void setNoDate(boolean noDate) {
        setHideDates(noDate);
    }

    /** Alias de {@link #buildFilter()}. */
    public String getCriteria() throws FilterException {
        return buildFilter();
    }

    /** El valor de la condicion de la pantalla sobre esa columna (la primera), o null. */
    public Object getValue(String column) throws FilterException {
        for (com.fenvolio.propsui.filter.FilterCondition f : source.getFilters()) {
            if (f.getField() != null && column.equals(f.getField().getColumn()) && f.getValue() != null) {
                return f.getValue().getValue();
            }
        }
        return null;
    }

    /** Alias de {@link #setSearchVisible(Boolean)}: muestra los botones de busqueda. */
    public void setExpanded(boolean expanded) {
        setSearchVisible(expanded);
    }
}
