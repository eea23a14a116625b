package com.fenvolio.bspos.clientstatus;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.factory.PlazoFactory;
import com.fenvolio.propsbs.persist.ClienteEstatus;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.CheckBox;
import com.fenvolio.propsui.components.NameField;
import com.fenvolio.propsui.entity.FormPanel;
import com.fenvolio.propsui.entity.RequiredFieldException;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

public class ClientStatusPanel extends JPanel 
    implements FormPanel
{
    private ClienteEstatus status;
    
    public ClientStatusPanel()
    {
        initialize();
    }
    
    ClientStatusPanel(ClienteEstatus status)
    {
        this.status = status;
        initialize();
    }
    
    private void initialize()
    {
        initComponents();
        fillForm();
    }

    private void initComponents() {

        nameLabel = new CaptionLabel();
        nameField = new NameField();
        activeBox = new CheckBox();
        countedBox = new CheckBox();
        creditBox = new CheckBox();

        nameLabel.setText("*name:");

        activeBox.setSelected(true);
        activeBox.setText("active");

        countedBox.setSelected(true);
        countedBox.setText("counted");

        creditBox.setSelected(true);
        creditBox.setText("credit");

        GroupLayout layout = 
            new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(countedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addComponent(creditBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(nameField, GroupLayout.PREFERRED_SIZE, 400, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(18, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(activeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(countedBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(creditBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(42, Short.MAX_VALUE))
        );
    }

    public void save() throws AppException 
    {
        if (nameField.getText().isEmpty())
        {
            throw new RequiredFieldException("need fill required fields");
        }
        status = PlazoFactory.create( 
                activeBox.isSelected(),
                countedBox.isSelected(),
                creditBox.isSelected(),
                nameField.getText(),
                status);
    }

    public Object getEntity() 
    {
        return status;
    }

    public void fillForm()
    {
        if (status == null)
        {
            return;
        }
        nameField.setText(status.getName());
        activeBox.setSelected(status.isActive());
        countedBox.setSelected(status.isCounted());
        creditBox.setSelected(status.isCredit());
    }
    
    private com.fenvolio.propsui.components.CheckBox activeBox;
    private com.fenvolio.propsui.components.CheckBox countedBox;
    private com.fenvolio.propsui.components.CheckBox creditBox;
    private com.fenvolio.propsui.components.NameField nameField;
    private com.fenvolio.propsui.components.CaptionLabel nameLabel;
}
