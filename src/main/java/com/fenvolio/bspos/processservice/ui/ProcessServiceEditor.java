/*
 * Provides the form that creates or edits one process service: its name, active flag, priority,
 * supervised flag, cost and charge type. For an existing entity the constructor fetches its
 * ProcessServiceDto by id; initialize fills the charge type choices and calls load, which fetches
 * the dto again and copies it into the fields. save builds a new dto from the fields, keeps the id
 * when one is loaded, sends it to the process service service and then fetches the saved record
 * back. After that, load and getEntity work with the stored id. The entity framework reaches the
 * form through FormPanel.
 */
package com.fenvolio.bspos.processservice.ui;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.processservice.domain.ChargeType;
import com.fenvolio.propsbs.processservice.domain.ProcessService;
import com.fenvolio.propsbs.processservice.model.dto.ProcessServiceDto;
import com.fenvolio.propsbs.service.ReportService;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.ComboBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.components.NumericField;
import com.fenvolio.propsui.components.RequiredLabel;
import com.fenvolio.propsui.components.SpinnerField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;
import com.fenvolio.propsui.text.ExMessage;

import javax.swing.GroupLayout;
import javax.swing.JSeparator;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

public class ProcessServiceEditor extends javax.swing.JPanel implements FormPanel{
    
    /**
     * Null for a new service until the first successful save; load and getEntity both read its id.
     */
    private ProcessServiceDto processService;
    /**
     * Every server call in this form goes through this ReportService on AppContext.DEFAULT.
     */
    private ReportService orderServiceLocator = new ReportService(AppContext.DEFAULT);
    /**
     * Creates new form ProcessServiceEditor
     */
    public ProcessServiceEditor() {
        this(null);
    }
    
    /**
     * Creates new form ProcessServiceEditor
     */
    public ProcessServiceEditor(ProcessService entity) {
        // A null entity means a new service: processService stays null, and load leaves the fields
        // at their initial values, with only the active box checked.
        if(entity != null){
           try {
               this.processService = orderServiceLocator.getProcessServiceService().findById(entity.getId());
           } catch (AppException ex) {
               // If the lookup fails, the message is shown and the form behaves as for a new
               // service, so a later save creates a new record rather than updating this one.
               ExMessage.show(ex);
           }
        }
        // initialize runs after the lookup so that its load call can fill the fields from
        // processService.
        initialize();
    }
    
    private void initialize() {
        layoutComponents();
        // The renderer is set before the items are added, so the choices show translated keys and
        // not enum names.
        categoryCombo.setRenderer(new ProcessServiceCellRenderer());
        // Only these three charge types can be chosen; load selects among them with the stored
        // charge type.
        categoryCombo.addItem(ChargeType.PER_UNIT);
        categoryCombo.addItem(ChargeType.PER_WEIGHT);
        categoryCombo.addItem(ChargeType.PER_SERVICE);   
        // load comes after the combo is filled, because setSelectedItem needs a matching item in
        // the list to select.
        load();
    }

    /**
     * Creates the fields and lays them out. The name row is on top with a 400-pixel field, the
     * active box sits alone at the right, and a separator follows. Below it come the priority row
     * with the supervised box, and the cost row with the charge type label and combo placed 155
     * pixels further right.
     */
    private void layoutComponents() {
        nameLabel = new RequiredLabel();
        nameField = new NameField();
        activeCheck = new CheckBox();
        costLabel = new CaptionLabel2();
        priorityLabel = new CaptionLabel2();
        superviceCheck = new CheckBox();
        priorityField = new SpinnerField();
        numericField = new NumericField();
        separator = new JSeparator();
        categoryCombo = new ComboBox();
        chargeByLabel = new CaptionLabel2();

        nameLabel.setText("*name:");

        // The active box starts checked, so a new service is saved as active unless the user
        // unchecks it.
        activeCheck.setSelected(true);
        activeCheck.setText("active");

        costLabel.setText("cost:");

        priorityLabel.setText("priority:");

        superviceCheck.setText("supervice");

        // The no-argument SpinnerNumberModel starts at Integer 0 with step 1 and no bounds, which
        // matches the Integer cast in save.
        priorityField.setModel(new SpinnerNumberModel());

        numericField.setText("numericFieldC1");

        chargeByLabel.setText("charge by:");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(separator))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(costLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(priorityLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(nameLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addComponent(priorityField, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
                                            .addComponent(numericField, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(layout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(superviceCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(layout.createSequentialGroup()
                                                .addGap(155, 155, 155)
                                                .addComponent(chargeByLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))))
                                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(0, 0, Short.MAX_VALUE)
                                .addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(separator, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(superviceCheck, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priorityField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(priorityLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(costLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(numericField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(categoryCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(chargeByLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(24, Short.MAX_VALUE))
        );
    }
    
    /**
     * Only the name is required: an empty name throws RequiredFieldException before anything is
     * sent, while a name made only of spaces passes because isEmpty does not trim.
     */
    public void save() throws AppException{        
        if (nameField.getText().isEmpty()) {
            throw new RequiredFieldException("need fill required fields");
        }
        // A new dto is built on every save instead of changing processService, so every field sent
        // comes from the form.
        ProcessServiceDto orderService = new ProcessServiceDto();
        if (processService != null) {
            // Copying the loaded id makes the save update that record; without an id the server
            // gets a dto with no id set.
            orderService.setId(processService.getId());
        }
        // The combo holds only ChargeType values, so this cast holds; with nothing selected the
        // charge type is null.
        orderService.setChargeType((ChargeType) categoryCombo.getSelectedItem());
        orderService.setName(nameField.getText());
        orderService.setActive(activeCheck.isSelected());
        orderService.setSupervised(superviceCheck.isSelected());
        orderService.setPriority((Integer) this.priorityField.getValue());
        orderService.setCost(numericField.getDecimalValue());
        // save returns the stored id, which is fetched back so processService holds the server's
        // copy and, after a first save, the new id. An AppException from either call reaches the
        // caller, and processService is then left as it was.
        processService = orderServiceLocator.getProcessServiceService().findById(orderServiceLocator.getProcessServiceService().save(orderService));
    }

    @Override
    public void load() {
        try {
            if(processService == null) {
                return;
            }
            processService = orderServiceLocator.getProcessServiceService().findById(processService.getId());
            nameField.setText(processService.getName());
            activeCheck.setSelected(processService.isActive());
            priorityField.setValue(processService.getPriority());
            superviceCheck.setSelected(processService.isSupervised());            
            numericField.setDecimalValue(processService.getCost());
            categoryCombo.setSelectedItem(processService.getChargeType());
        } catch (AppException ex) {
            ExMessage.show(ex);
        }
    }

    @Override
    public Object getEntity() {
        try {
            return orderServiceLocator.getProcessServiceService().findEntity(processService.getId());        
        } catch (AppException ex) {
            return null;
        }
    }
    
	/**
	 * Created in layoutComponents; they are null until it runs.
	 */
	private CheckBox activeCheck;
	private ComboBox categoryCombo;
	private NumericField numericField;
	private JSeparator separator;
	private CaptionLabel2 costLabel;
	private CaptionLabel2 priorityLabel;
	private CaptionLabel2 chargeByLabel;
	private NameField nameField;
	private SpinnerField priorityField;
	private CheckBox superviceCheck;
	private RequiredLabel nameLabel;
}
