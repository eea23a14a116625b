/*
 * Builds the Swing form that edits a post (Puesto): name and active flag, salary settings, a
 * per-weekday bonus list and a work schedule. Construction lays out the widgets, fills the
 * salary-type combo and default spinner values, then calls loadPost to copy an existing Puesto
 * into them. The bonus list lives in a DefaultListModel of BonusEntry text pairs; the add, remove
 * and clear buttons edit it, and buildBonusList turns it back into DayBonus objects. savePost
 * checks the required fields, maps the combo index to a unit key and passes every value plus the
 * current post to PuestoManager.save, keeping the returned entity for getEntity.
 */
package com.fenvolio.bspos.post;

import com.github.lgooddatepicker.components.TimePicker;
import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.persist.Puesto;
import com.fenvolio.propsbs.persist.PuestoBonoDia;
import com.fenvolio.propsbs.service.DayBonus;
import com.fenvolio.propsbs.service.PuestoManager;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.components.TextField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Inside;
import com.fenvolio.propsui.text.Message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.time.DayOfWeek;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.text.NumberFormatter;

public class PostPanel extends JPanel implements FormPanel {
    private com.fenvolio.propsui.components.TextField nameField;
    private CheckBox activeCheck;
    private ComboBox<String> unitCombo;
    private NumericField salaryField;
    private NumericField salaryExtraHourField;
    private CaptionLabel2 salaryExtraDayLabel;
    private NumericField salaryExtraDayField;
    private NumericField punctualityBonusField;
    private NumericField productivityBonusField;
    private SpinnerField laborHoursSpinner;
        private CaptionLabel2 laborDaysLabel;
        private SpinnerField laborDaysSpinner;
        private com.fenvolio.propsui.components.CheckBox payRestCheck;
        private CheckBox sundayBonusCheck;
        private SpinnerField toleranceSpinner;
        private NumericField mealHoursField;
        private CheckBox secondEntryCheck;
        private TimePicker inHourPicker;
        private TimePicker outHourPicker;
        private TimePicker secondInHourPicker;
        private TimePicker secondOutHourPicker;

    /**
     * Offers the seven Weekday constants, shown by their Spanish names through Weekday.toString.
     */
    private ComboBox<Weekday> dayCombo;
    /**
     * Currency-formatted amount built by createBonusField; the add buttons store its displayed
     * text, not its committed value.
     */
    private JFormattedTextField bonusField;

    private ActionButton2 addDayButton;
    private ActionButton2 addAllButton;
    private ActionButton2 removeButton;
    private ActionButton2 clearButton;

    /**
     * Backing store of the bonus list; the add buttons replace an existing entry for the same day
     * number instead of adding a second one.
     */
    private DefaultListModel<BonusEntry> bonusListModel;
    private JList<BonusEntry> bonusList;

    /**
     * Post being edited; null for a new post until savePost stores the entity that
     * PuestoManager.save returns.
     */
    private Puesto post;

    /**
     * Empty form for creating a post; loadPost returns at once because post is null.
     */
    PostPanel() {
        initComponents();
    }

    /**
     * post must be set before initComponents runs, because initComponents ends by calling
     * loadPost.
     */
    PostPanel(Puesto post) {
        this.post = post;
        initComponents();
    }

    /**
     * Creates every widget, wires the listeners, lays out the rows and then fills in values; the
     * order matters because loadPost at the end needs the combo items to exist already.
     */
    private void initComponents() {
        this.nameField = new com.fenvolio.propsui.components.TextField();
        this.activeCheck = new CheckBox("active", true);
        this.unitCombo = new ComboBox<>();
        this.salaryField = new com.fenvolio.propsui.components.NumericField();
        this.salaryExtraHourField = new com.fenvolio.propsui.components.NumericField();
        this.salaryExtraDayLabel = new CaptionLabel2("salary extra day:");
        this.salaryExtraDayField = new com.fenvolio.propsui.components.NumericField();
        this.punctualityBonusField = new com.fenvolio.propsui.components.NumericField();
        this.productivityBonusField = new com.fenvolio.propsui.components.NumericField();
            this.laborHoursSpinner = new com.fenvolio.propsui.components.SpinnerField();
            laborDaysLabel = new CaptionLabel2("labor days:");
            this.laborDaysSpinner = new com.fenvolio.propsui.components.SpinnerField();
            this.payRestCheck = new com.fenvolio.propsui.components.CheckBox("pay rest");
            this.sundayBonusCheck = new CheckBox("sunday bonus");
            this.toleranceSpinner = new SpinnerField();
            this.mealHoursField = new NumericField();
            this.secondEntryCheck = new CheckBox("second entry");
            this.inHourPicker = new TimePicker();
            this.outHourPicker = new TimePicker();
            this.secondInHourPicker = new TimePicker();
            this.secondOutHourPicker = new TimePicker();
            // The second-shift pickers start disabled and from here on follow the second-entry
            // checkbox.
            this.secondInHourPicker.setEnabled(false);
            this.secondOutHourPicker.setEnabled(false);
            this.secondEntryCheck.addActionListener(e -> {
                boolean enabled = secondEntryCheck.isSelected();
                this.secondInHourPicker.setEnabled(enabled);
                this.secondOutHourPicker.setEnabled(enabled);
            });

        this.dayCombo = new ComboBox<>(Weekday.values());
        // Uses the default locale, the same one parseBonus and toBonusEntry receive, so displayed
        // and parsed currency text agree.
        this.bonusField = createBonusField(Locale.getDefault());
        this.addDayButton = new ActionButton2("add day");
        this.addAllButton = new ActionButton2("add all");
        this.removeButton = new ActionButton2("remove");
        this.clearButton = new ActionButton2("clear");

        this.bonusField.setValue(BigDecimal.ZERO);
        this.bonusListModel = new DefaultListModel<>();
        this.bonusList = new JList<>(this.bonusListModel);
        // Seven visible rows, one for each weekday.
        this.bonusList.setVisibleRowCount(7);
        this.bonusList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.addDayButton.addActionListener(e -> addBonusForDay());
        this.addAllButton.addActionListener(e -> addBonusForAll());
        this.removeButton.addActionListener(e -> removeBonus());
        this.clearButton.addActionListener(e -> bonusListModel.clear());
        // Registered before the combo items are added, so selection changes caused by adding items
        // or by loadPost also update which day-based fields are shown.
        this.unitCombo.addItemListener(e -> {
            updateFieldVisibility();
        });

        JPanel main = new JPanel(new GridBagLayout());
        main.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // One constraints object is reused for every cell, so any property changed for one cell
        // (fill, anchor, gridwidth) is reset right after it.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(6, 6, 6, 6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        int row = 0;
        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        main.add(createLabel("name:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        main.add(this.nameField, gbc);
        // The active checkbox sits at its natural size on the right; the next statement restores
        // horizontal fill and west anchor for later cells.
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.EAST;
        main.add(this.activeCheck, gbc);

        gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.WEST;
        row++;

        JPanel salaryPanel = createSalaryPanel();
        // Each section panel spans all three columns of the name row.
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 3; gbc.weightx = 1;
        main.add(salaryPanel, gbc);
        gbc.gridwidth = 1;
        row++;

        JPanel bonusPanel = createDayBonusPanel();
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 3; gbc.weightx = 1;
        main.add(bonusPanel, gbc);
        gbc.gridwidth = 1;
        row++;

        JPanel scheduledPanel = createHourPanel();
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 3; gbc.weightx = 1;
        main.add(scheduledPanel, gbc);
        gbc.gridwidth = 1;
        row++;

        setLayout(new BorderLayout());
        // Placing the form at NORTH keeps it at its preferred height instead of stretching it when
        // the dialog grows.
        add(main, BorderLayout.NORTH);

        // Insertion order fixes the indexes that savePost and updateFieldVisibility rely on: 0
        // hour, 1 day, 2 week, 3 month.
        unitCombo.addItem(Inside.text.get("hour"));
        unitCombo.addItem(Inside.text.get("day"));
        unitCombo.addItem(Inside.text.get("week"));
        unitCombo.addItem(Inside.text.get("month"));
        // Defaults for a new post; loadPost overwrites them when a post is given.
        laborHoursSpinner.setValue(8);
        laborDaysSpinner.setValue(6);
        loadPost();
    }

    /**
     * Four-column grid of caption and field pairs; labor days and extra-day pay each have their
     * own label component, so updateFieldVisibility can hide label and field together.
     */
    private JPanel createSalaryPanel() {
        JPanel salaryPanel = new JPanel(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 4, 4, 4);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        int row = 0;
        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(new CaptionLabel2("salary type:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(unitCombo, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(new CaptionLabel2("punctuality bonus:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.punctualityBonusField, gbc);
        row++;

        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(createLabel("salary:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.salaryField, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(new CaptionLabel2("productivity bonus:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.productivityBonusField, gbc);
        row++;


        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(new CaptionLabel2("labor hours:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.laborHoursSpinner, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(this.laborDaysLabel, gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.laborDaysSpinner, gbc);
        row++;

        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(new CaptionLabel2("salary extra hour:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.salaryExtraHourField, gbc);

        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        salaryPanel.add(this.salaryExtraDayLabel, gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        salaryPanel.add(this.salaryExtraDayField, gbc);


        row++;
        // Two checkboxes share the last row, each spanning two columns; gridwidth is set back to 1
        // afterwards.
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 2; gbc.weightx = 0;
        salaryPanel.add(this.payRestCheck, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.gridwidth = 2;
        salaryPanel.add(this.sundayBonusCheck, gbc);
        gbc.gridwidth = 1;


        return salaryPanel;
    }

    /**
     * Day picker and amount on top, the four list buttons below, then the bonus list in a scroll
     * pane along the bottom.
     */
    private JPanel createDayBonusPanel() {
        JPanel bonusPanel = new JPanel(new GridBagLayout());
        bonusPanel.setBorder(BorderFactory.createTitledBorder(
            BorderFactory.createEtchedBorder(),
            "day bonus",
            TitledBorder.LEFT,
            TitledBorder.TOP
        ));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 6, 4, 6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        int row = 0;
        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        bonusPanel.add(new CaptionLabel2("day:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        bonusPanel.add(dayCombo, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        bonusPanel.add(new CaptionLabel2("bonus:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        bonusPanel.add(bonusField, gbc);
        row++;

        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        bonusPanel.add(addDayButton, gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 0;
        bonusPanel.add(addAllButton, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        bonusPanel.add(removeButton, gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 0;
        // Only the clear button is anchored east; the anchor goes back to west right after it.
        gbc.anchor = GridBagConstraints.EAST;
        bonusPanel.add(clearButton, gbc);
        gbc.anchor = GridBagConstraints.WEST;
        row++;

        JScrollPane listScroll = new JScrollPane(this.bonusList);
        listScroll.setPreferredSize(new Dimension(200, 140));
        // The list cell takes all the vertical weight, so extra height in this panel goes to the
        // list.
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 4; gbc.weightx = 1; gbc.weighty = 1;
        gbc.fill = GridBagConstraints.BOTH;
        bonusPanel.add(listScroll, gbc);
        gbc.gridwidth = 1; gbc.weighty = 0; gbc.fill = GridBagConstraints.HORIZONTAL;


        return bonusPanel;
    }

    /**
     * Schedule section with tolerance and meal hours on the left and the first in and out times on
     * the right; the second shift's pickers sit below and are enabled only while the second-entry
     * checkbox is ticked.
     */
    private JPanel createHourPanel() {
        JPanel hourPanel = new JPanel(new GridBagLayout());
        hourPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(),
                "horary",
                TitledBorder.LEFT,
                TitledBorder.TOP
        ));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(4, 6, 4, 6);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        // tolérance / inHour
        int row = 0;
        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(new CaptionLabel2("tolerance:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        hourPanel.add(toleranceSpinner, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(createLabel("in hour:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        hourPanel.add(inHourPicker, gbc);
        row++;

        // mealHours / outHour
        gbc.gridx = 0; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(new CaptionLabel2("meal hours:"), gbc);
        gbc.gridx = 1; gbc.gridy = row; gbc.weightx = 1;
        hourPanel.add(mealHoursField, gbc);
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(createLabel("out hour:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        hourPanel.add(outHourPicker, gbc);
        row++;

        // second entry / inHour2
        gbc.gridx = 0; gbc.gridy = row; gbc.gridwidth = 2; gbc.weightx = 0;
        hourPanel.add(secondEntryCheck, gbc);
        gbc.gridwidth = 1;

        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(new CaptionLabel2("second in hour:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;

        hourPanel.add(secondInHourPicker, gbc);
        row++;

        // segunda salida (hora2 fin)
        gbc.gridx = 2; gbc.gridy = row; gbc.weightx = 0;
        hourPanel.add(new CaptionLabel2("second out hour:"), gbc);
        gbc.gridx = 3; gbc.gridy = row; gbc.weightx = 1;
        hourPanel.add(secondOutHourPicker, gbc);
        return hourPanel;

}

    // Label of a required field, marked with a leading asterisk
    private CaptionLabel2 createLabel(String text) {
        // Used for exactly the four fields savePost requires: name, salary, in hour and out hour.
        return new CaptionLabel2("*" + text);
    }

    /**
     * Adds or replaces the bonus for the chosen weekday using the field's trimmed text. Example:
     * with [Lunes = $10.00, Viernes = $5.00] in a dollar locale, choosing Viernes with "$8.00"
     * finds index 1 and replaces that entry in place, so the order is kept.
     */
    private void addBonusForDay() {

        Weekday day = (Weekday) dayCombo.getSelectedItem();
        if (day == null) {
            return;
        }

        String bonus = bonusField.getText();
        // Blank text shows a message and leaves the list unchanged.
        if (bonus == null || bonus.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, Message.text.get("indicate a bono"));
            return;
        }

        BonusEntry entry = new BonusEntry(day.number, day.displayName, bonus.trim());
        int index = indexOfDay(day.number);
        if (index >= 0) {
            bonusListModel.set(index, entry);
        } else {
            bonusListModel.addElement(entry);
        }
    }

    /**
     * Writes the same amount for all seven days: days already listed are overwritten in place, and
     * missing ones are appended in Monday-to-Sunday order.
     */
    private void addBonusForAll() {

        String bonus = bonusField.getText();
        if (bonus == null || bonus.trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, Message.text.get("indicate a bono"));
            return;
        }

        for (Weekday day : Weekday.values()) {
            BonusEntry entry = new BonusEntry(day.number, day.displayName, bonus.trim());
            int index = indexOfDay(day.number);
            if (index >= 0) {
                bonusListModel.set(index, entry);
            } else {
                bonusListModel.addElement(entry);
            }
        }
    }

    /**
     * With no selection, getSelectedIndex returns -1 and nothing is removed.
     */
    private void removeBonus() {

        int index = bonusList.getSelectedIndex();
        if (index >= 0) {
            bonusListModel.remove(index);
        }
    }

    /**
     * Linear search by day number that returns the first matching index, or -1 when the day is not
     * listed.
     */
    private int indexOfDay(int dayNumber) {

        for (int i = 0; i < bonusListModel.size(); i++) {
            BonusEntry entry = bonusListModel.get(i);
            // Compares numeric values, since dayNumber is a boxed Short.
            if (entry.dayNumber.shortValue() == dayNumber) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Copies every field of post into the widgets and does nothing for a new post. An AppException
     * raised while loading is shown through ExMessage, and fields set before it keep their values.
     */
    public void loadPost() {
        try {
            if(post == null)
                return;

            nameField.setText(post.getName());
            // The salary type is stored as a key such as "hour", while the combo holds translated
            // text, so the key is translated to select the matching item.
            unitCombo.setSelectedItem(Inside.text.get(post.getSalaryType()));
            activeCheck.setSelected(post.isActive());
            salaryField.setNumber(post.getSalary());
            punctualityBonusField.setNumber(post.getPunctualityBonus());
            productivityBonusField.setNumber(post.getProductivityBonus());

            payRestCheck.setSelected(post.getPayRest());
            laborHoursSpinner.setValue(post.getLaborHours());
            laborDaysSpinner.setValue(post.getLaborDays());
            salaryExtraHourField.setNumber(post.getSalaryExtraHour());
            salaryExtraDayField.setNumber(post.getSalaryExtraDay());
            sundayBonusCheck.setSelected(post.getSundayBonus());
            toleranceSpinner.setValue(post.getTolerance());
            mealHoursField.setNumber(post.getMealHours());
            secondEntryCheck.setSelected(post.getSecondEntry());
            // The checkbox's action listener is not relied on here, so the second-shift pickers
            // are enabled directly to match the loaded flag.
            secondInHourPicker.setEnabled(secondEntryCheck.isSelected());
            secondOutHourPicker.setEnabled(secondEntryCheck.isSelected());
            inHourPicker.setTime(post.getInHour());
            outHourPicker.setTime(post.getOutHour());

            secondInHourPicker.setTime(post.getSecondInHour());
            secondOutHourPicker.setTime(post.getSecondOutHour());

            // Stored bonuses become DayBonus values and then list entries with locale day names
            // and currency text; the list is cleared first so only the loaded entries remain.
            List<DayBonus> bonuses = PuestoBonoDia.toDayBonuses(post.getDayBonuses());
            List<BonusEntry> entries = toBonusEntries(bonuses, Locale.getDefault());
            bonusListModel.clear();
            for(BonusEntry entry : entries)
                bonusListModel.addElement(entry);
        } catch (AppException e) {
            ExMessage.show(e);
        }
    }

    /**
     * Name, salary, in hour and out hour must be filled; otherwise RequiredFieldException is
     * thrown and nothing is saved. A bonus amount that does not parse surfaces as
     * IllegalArgumentException from parseBonus.
     */
    public void savePost() throws AppException {
        if ((!nameField.isEmpty())
            && salaryField.getNumber() != null
            && inHourPicker.getTime() != null
            && outHourPicker.getTime() != null
            )
        {
            try {
                // Commits text typed into the spinners so getValue reflects it; a ParseException
                // is ignored and the spinner's current value is used.
                laborHoursSpinner.commitEdit();
                laborDaysSpinner.commitEdit();
            } catch (ParseException e) {
            }
            String unit = "";
            // Maps the combo position back to a unit key in the order the items were added; index
            // 3, and any other index, becomes "month".
            switch(unitCombo.getSelectedIndex())
            {
                case 0: unit = "hour"; break;
                case 1:
                    unit = "day";
                    // For day and week pay, labor days is capped at 7 and written back into the
                    // spinner, so the form shows the value that is saved. Example: 9 becomes 7 for
                    // "week", while "month" keeps 9.
                    if((Integer)laborDaysSpinner.getValue()>7)
                        laborDaysSpinner.setValue(7);
                break;
                case 2:
                    unit = "week";
                    if((Integer)laborDaysSpinner.getValue()>7)
                        laborDaysSpinner.setValue(7);
                    break;
                default:unit = "month";break;
            }
            List<DayBonus> bonuses = buildBonusList();
            // this.post is passed so an existing post is updated; the returned entity replaces it,
            // so getEntity and any later save see the saved post.
            this.post = PuestoManager.save(
                    productivityBonusField.getNumber(),
                    payRestCheck.isSelected(),
                    nameField.getText(),
                    unit,
                    activeCheck.isSelected(),
                    salaryField.getNumber(),
                    punctualityBonusField.getNumber(),
                    (Integer)laborHoursSpinner.getValue(),
                    (Integer)laborDaysSpinner.getValue(),
                    salaryExtraHourField.getNumber(),
                    salaryExtraDayField.getNumber(),
                    sundayBonusCheck.isSelected(),
                    (Integer)toleranceSpinner.getValue(),
                    mealHoursField.getNumber(),
                    secondEntryCheck.isSelected(),
                    inHourPicker.getTime(),
                    outHourPicker.getTime(),
                    secondInHourPicker.getTime(),
                    secondOutHourPicker.getTime(),
                    bonuses,
                    this.post);


        } else {
            throw new RequiredFieldException("need fill required fields");
        }
    }

    /**
     * Returns the loaded or saved post, or null for a new post until savePost succeeds.
     */
    public Object getEntity() {
        return this.post;
    }

/**
 * Day numbers 1 to 7 start on Monday, the same numbering that DayOfWeek.of uses in toBonusEntry.
 */
private enum Weekday {
    MONDAY((short) 1, "Lunes"),
    TUESDAY((short) 2, "Martes"),
    WEDNESDAY((short) 3, "Miercoles"),
    THURSDAY((short) 4, "Jueves"),
    FRIDAY((short) 5, "Viernes"),
    SATURDAY((short) 6, "Sabado"),
    SUNDAY((short) 7, "Domingo");

    private final Short number;
    private final String displayName;

    Weekday(Short number, String displayName) {
        this.number = number;
        this.displayName = displayName;
    }

    @Override
    public String toString() {
        return displayName;
    }
}

    /**
     * Hides labor days and extra-day pay for hourly pay (index 0) and shows them for day, week and
     * month.
     */
    private void updateFieldVisibility() {
        if(unitCombo.getSelectedIndex()==0)
        {
            this.laborDaysLabel.setVisible(false);
            this.laborDaysSpinner.setVisible(false);

            this.salaryExtraDayField.setVisible(false);
            this.salaryExtraDayLabel.setVisible(false);
        } else {
            this.laborDaysLabel.setVisible(true);
            this.laborDaysSpinner.setVisible(true);

            this.salaryExtraDayField.setVisible(true);
            this.salaryExtraDayLabel.setVisible(true);
        }


    }



/**
 * Entrada de bono asociada a un dia de la semana.
 */
private static class BonusEntry {
    /**
     * Day number from 1 to 7, used by indexOfDay to find an existing entry and copied into
     * DayBonus when saving.
     */
    private final Short dayNumber;
    private final String dayName;
    /**
     * Amount kept as displayed currency text; parseBonus turns it back into a number when the form
     * is saved.
     */
    private final String amount;

    private BonusEntry(Short dayNumber, String dayName, String amount) {
        this.dayNumber = dayNumber;
        this.dayName = dayName;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return dayName + " = " + amount;
    }
}

    /**
     * Converts stored bonuses to list entries in the same order; null or empty input gives an
     * immutable empty list.
     */
    private static List<BonusEntry> toBonusEntries(List<DayBonus> bonuses, Locale locale) {
        if (bonuses == null || bonuses.isEmpty()) {
            return Collections.emptyList();
        }

        List<BonusEntry> entries = new ArrayList<>(bonuses.size());
        for (DayBonus bono : bonuses) {
            entries.add(toBonusEntry(bono, locale));
        }
        return entries;
    }

    private static BonusEntry toBonusEntry(DayBonus bono, Locale locale) {
        if (bono == null) {
            return null;
        }

        // DayOfWeek.of throws DateTimeException for a day outside 1 to 7. Example: day 3 in an
        // English locale shows "Wednesday", while entries added with the buttons show the Weekday
        // name "Miercoles".
        String dayName = DayOfWeek.of(bono.getDay().shortValue()).getDisplayName(TextStyle.FULL, locale);
        // Uses the locale's currency format, so parseBonus with the same locale can read the text
        // back.
        String amount = NumberFormat.getCurrencyInstance(locale).format(bono.getAmount());
        return new BonusEntry(bono.getDay(), dayName, amount);

    }

    /**
     * Builds DayBonus objects in list order; an empty list is saved as an immutable empty list.
     */
    private List<DayBonus> buildBonusList() {
        if (this.bonusListModel == null || this.bonusListModel.isEmpty()) {
            return Collections.emptyList();
        }

        List<DayBonus> bonuses = new ArrayList<>(this.bonusListModel.getSize());
        for (int i = 0; i < this.bonusListModel.getSize(); i++) {
            bonuses.add(toBonus(this.bonusListModel.getElementAt(i), Locale.getDefault()));
        }
        return bonuses;
    }
    /**
     * A null entry gives a null DayBonus; otherwise the day number is copied and the amount text
     * is parsed.
     */
    private static DayBonus toBonus(BonusEntry entry, Locale locale) {
        if (entry == null) {
            return null;
        }

        DayBonus bono = new DayBonus();
        bono.setDay(entry.dayNumber);
        bono.setAmount(parseBonus(entry.amount, locale));
        return bono;
    }

    /**
     * Blank text counts as zero. The parsed Number goes through toString, so "$12.50" parses to
     * 12.5 and gives BigDecimal 12.5, while "$12.00" parses to the Long 12 and gives BigDecimal
     * 12. Text not in the currency format throws IllegalArgumentException.
     */
    private static BigDecimal parseBonus(String amount, Locale locale) {
        if (amount == null || amount.isBlank()) {
            return BigDecimal.ZERO;
        }

        try {
            Number parsed = NumberFormat.getCurrencyInstance(locale).parse(amount);
            return new BigDecimal(parsed.toString());
        } catch (ParseException e) {
            throw new IllegalArgumentException("Invalid bonus format: " + amount, e);
        }
    }

    /**
     * Currency format fixed at two decimals, with BigDecimal values and a minimum of zero.
     * allowsInvalid lets partial text be typed; on focus loss the edit is committed, and if it
     * does not parse the last valid value is set again so the text shows that amount.
     */
    private static JFormattedTextField createBonusField(Locale locale) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        NumberFormatter formatter = new NumberFormatter(format);
        formatter.setValueClass(BigDecimal.class);
        formatter.setAllowsInvalid(true);
        formatter.setOverwriteMode(false);
        formatter.setMinimum(BigDecimal.ZERO);
        JFormattedTextField field = new JFormattedTextField(formatter);
        field.setValue(BigDecimal.ZERO);
        field.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Deferred until the current focus event is done, so the selection is applied
                // after the field's own focus handling.
                SwingUtilities.invokeLater(() -> selectNumber(field));
            }

            @Override
            public void focusLost(FocusEvent e) {
                try {
                    field.commitEdit();
                } catch (ParseException ex) {
                    field.setValue(field.getValue());
                }
            }
        });
        return field;
    }

    // Selects only the numeric part of the text, leaving out the currency symbol
    private static void selectNumber(JFormattedTextField field) {
        // Example: in "$1,250.00" the first digit is at 1 and the last at 8, so select(1, 9) picks
        // "1,250.00" without the symbol. Empty text or text without digits is selected in full.
        String text = field.getText();
        if (text == null || text.isEmpty()) {
            field.selectAll();
            return;
        }

        int start = firstDigitIndex(text);
        int end = lastDigitIndex(text);
        if (start >= 0 && end >= start) {
            field.select(start, end + 1);
        } else {
            field.selectAll();
        }
    }

    private static int firstDigitIndex(String text) {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // A minus sign also counts as a start, so a negative amount's sign is selected along
            // with its digits.
            if (Character.isDigit(ch) || ch == '-') {
                return i;
            }
        }
        return -1;
    }

    private static int lastDigitIndex(String text) {
        for (int i = text.length() - 1; i >= 0; i--) {
            if (Character.isDigit(text.charAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
