package com.fenvolio.bspos.billing2;

import com.fenvolio.bspos.clientselect.ClientPanel;
import com.fenvolio.bspos.main.MainFrame;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.document.DocumentImporter;
import com.fenvolio.propsbs.persist.Cliente;
import com.fenvolio.propsbs.persist.Factura;
import com.fenvolio.propsbs.util.StreamUtils;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel2;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * This dialog allows uploading bills. The features included are the following:
 * <ul>
 * <li>Upload bill</li>
 * <li>Upload rep</li>
 * </ul>
 *
 */
public class BillImportDialog extends BaseDialog {

    private Factura bill;
    private ValueLabel billFile;
    private ActionButton2 searchButton;
    private ActionButton2 uploadButton;
    private ClientPanel clientField;
    private JPanel billPanel;
    private JPanel repPanel;
    private CaptionLabel2 clientLabel;
    private CaptionLabel2 billLabel;
    private CaptionLabel2 relatedBillLabel;
    private CaptionLabel2 repLabel;
    private ValueLabel relatedBillField;
    private ActionButton2 relatedSearchButton;
    private ValueLabel repFileField;
    private ActionButton2 repSearchButton;
    private ActionButton2 repUploadButton;

    public BillImportDialog() {
        initialize();
        bill = null;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initialize() {
        createComponents();
        clientField.setPreferredSize(new Dimension(450, 32));
        clientField.setMaximumSize(new Dimension(450, 32));
        clientField.setMinimumSize(new Dimension(450, 32));
        billFile.setText("");
        relatedBillField.setText("");
        repFileField.setText("");

        Basic.applyStyle(getComponents());
        pack();
        setLocationRelativeTo(null);
    }

    private void createComponents() {

        billPanel = new JPanel();
        clientField = new ClientPanel();
        clientLabel = new CaptionLabel2();
        billLabel = new CaptionLabel2();
        searchButton = new ActionButton2();
        uploadButton = new ActionButton2();
        billFile = new ValueLabel();
        repPanel = new JPanel();
        relatedBillLabel = new CaptionLabel2();
        repLabel = new CaptionLabel2();
        relatedSearchButton = new ActionButton2();
        repSearchButton = new ActionButton2();
        repUploadButton = new ActionButton2();
        relatedBillField = new ValueLabel();
        repFileField = new ValueLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        billPanel.setBorder(BorderFactory.createTitledBorder("bill"));

        clientLabel.setText("client:");

        billLabel.setText("bill:");

        searchButton.setText("search");
        searchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseBillFile(evt);
            }
        });

        uploadButton.setText("upload");
        uploadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadBill(evt);
            }
        });

        billFile.setText("bill file");

        GroupLayout billLayout = new GroupLayout(billPanel);
        billPanel.setLayout(billLayout);
        billLayout.setHorizontalGroup(
                billLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(billLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(billLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(clientLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(billLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(billLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(billLayout.createSequentialGroup()
                                                .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(billFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addComponent(clientField, GroupLayout.PREFERRED_SIZE, 450, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(uploadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                )
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        billLayout.setVerticalGroup(
                billLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(GroupLayout.Alignment.TRAILING, billLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(billLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(clientLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(clientField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(billLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(billLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(searchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(billFile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(uploadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );

        repPanel.setBorder(BorderFactory.createTitledBorder("rep"));

        relatedBillLabel.setText("related bill:");

        repLabel.setText("rep:");

        relatedSearchButton.setText("search");
        relatedSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                searchRelatedBill(evt);
            }
        });

        repSearchButton.setText("search");
        repSearchButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chooseRepFile(evt);
            }
        });

        repUploadButton.setText("upload");
        repUploadButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                uploadRep(evt);
            }
        });

        relatedBillField.setText("related bill");

        repFileField.setText("rep file");

        GroupLayout repLayout = new GroupLayout(repPanel);
        repPanel.setLayout(repLayout);
        repLayout.setHorizontalGroup(
                repLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(repLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(repLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(relatedBillLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE,
                                                GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(repLabel, GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(repLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(repLayout.createSequentialGroup()
                                                .addComponent(repSearchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(repFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                        )
                                        .addComponent(repUploadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addGroup(repLayout.createSequentialGroup()
                                                .addComponent(relatedSearchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(relatedBillField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                        GroupLayout.PREFERRED_SIZE)
                                        )
                                )
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );
        repLayout.setVerticalGroup(
                repLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(repLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(repLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(relatedBillLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(relatedSearchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(relatedBillField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(repLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                        .addComponent(repLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addComponent(repSearchButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                        .addComponent(repFileField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                                GroupLayout.PREFERRED_SIZE)
                                )
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(repUploadButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
                                        GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        )
        );

        GroupLayout contentLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(contentLayout);
        contentLayout.setHorizontalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(billPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addComponent(repPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                )
                                .addContainerGap()
                        )
        );
        contentLayout.setVerticalGroup(
                contentLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(contentLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(billPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addGap(18, 18, 18)
                                .addComponent(repPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(7, Short.MAX_VALUE)
                        )
        );

        pack();
    }

    private void chooseBillFile(ActionEvent evt) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Xml files", "xml", "txt");

        JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle(Basic.translator.translate("digital document"));
        chooser.setApproveButtonText(Basic.translator.translate("open"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            billFile.setText(chooser.getSelectedFile().toString());
        } else {
            billFile.setText("");
        }
    }

    private void uploadBill(ActionEvent evt) {

        if (clientField.getClient() == null) {
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("select client"));
            return;
        }
        try (FileInputStream stream = new FileInputStream(billFile.getText())) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            StreamUtils.copy(stream, stream1);
            new DocumentImporter(stream1, AppContext.config).importBill(clientField.getClient());

            clientField.setClient((Cliente) null);
            billFile.setText("");
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("document has been loaded"));
        } catch (FileNotFoundException ex) {
            ExMessage.show(rootPane, ex);
        } catch (IOException ex) {
            ExMessage.show(rootPane, ex);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("the document could not be loaded"));
        }
    }

    private void searchRelatedBill(ActionEvent evt) {
        BillSearchDefinition searchDefinition = new BillSearchDefinition();
        searchDefinition.setVisible(true);
        if (searchDefinition.getSelected() != null) {
            try {
                bill = ((Factura) searchDefinition.getSelected());
                // reload the selected bill so its data is current
                AppContext.persistence.execute((em) -> {
                    bill = em.find(Factura.class, bill.getId());
                    em.refresh(bill);
                });
                relatedBillField.setText(bill.getSeries() + " " + bill.getFolio());
            } catch (com.fenvolio.common.error.AppException ex) {
                ExMessage.show(rootPane, ex);
            }
        }
    }

    private void chooseRepFile(ActionEvent evt) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter(
                "Xml files", "xml", "txt");

        JFileChooser chooser = new javax.swing.JFileChooser();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle(Basic.translator.translate("digital document"));
        chooser.setApproveButtonText(Basic.translator.translate("open"));
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
            repFileField.setText(chooser.getSelectedFile().toString());
        } else {
            repFileField.setText("");
        }
    }

    private void uploadRep(ActionEvent evt) {

        if (bill == null) {
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("select document"));
            return;
        }
        try (FileInputStream stream = new FileInputStream(repFileField.getText())) {
            ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
            StreamUtils.copy(stream, stream1);
            new DocumentImporter(stream1, AppContext.config).importRep(bill);

            bill = null;
            repFileField.setText("");
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("document has been loaded"));
        } catch (FileNotFoundException ex) {
            ExMessage.show(rootPane, ex);
        } catch (IOException ex) {
            ExMessage.show(rootPane, ex);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(rootPane, Message.translator.translate("the document could not be loaded"));
        }
    }

    @Override
    protected void confirm() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected String getDialogTitle() {
        return MainFrame.translatePath("sales->bill->import");
    }
}
