/*
 * Shows a warning screen before the update to 1299 and keeps a connection only so sessions can be
 * ended from it. The end-sessions button calls DatabaseHelper.endActiveSessions, which sets
 * estatus to 'finish' on every row of sesion and commits, then shows either a success message or
 * the exception. The update button only calls confirm, which closes the dialog, and the cancel
 * button uses the inherited cancel. This class runs no update statements itself.
 */
package com.fenvolio.bspos.update;

import com.fenvolio.data.access.DataConnection;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class UpdateDialog extends BaseDialog
{
    //<editor-fold defaultstate="collapsed" desc="Members">
    private final DataConnection connection;
    
    //</editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Constructores ">
    
    /**
     * Creates new form Update
     * @param connection
     */
    public UpdateDialog(DataConnection connection) {
        // Stored before initialize runs, though only the end-sessions handler reads it.
        this.connection = connection;
        initialize();
    }
    
    //</editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc=" Metodos ">
    
    private void initialize(){
        buildComponents();
        // Foreground colours are set here because the buttons only exist once buildComponents has
        // run.
        endSessionsButton.setForeground(Colors.BUTTON_FOREGROUND);
        updateButton.setForeground(Colors.BUTTON_FOREGROUND);
        cancelButton.setForeground(Colors.BUTTON_FOREGROUND);
        updateButton.requestFocusInWindow();
    
        // Called after buildComponents so each component it receives already has its text.
        Basic.translateComponents(getComponents());
        
        pack();
        // Centres the dialog on the screen, using the size computed by pack just above.
        setLocationRelativeTo(null);
        // Set after packing and after the translation pass, and replaces the "..." placeholder
        // that buildComponents puts in this label.
        statusLabel.setText("Actualización a: 1299");
    }
    
    @Override
    protected void confirm()
    {
        // Only closes the window; no statements run here.
        dispose();
    }

    @Override
    protected String getDialogTitle()
    {
        return Basic.INSTANCE.translate("actualization");
    }
    
    //</editor-fold>

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void buildComponents() {

        titleLabel = new CaptionLabel();
        statusLabel = new ValueLabel();
        messageLabel = new CaptionLabel();
        warningLabel = new CaptionLabel();
        toolBar = new JToolBar();
        updateButton = new ActionButton();
        separator = new JToolBar.Separator();
        cancelButton = new ActionButton();
        sessionToolBar = new JToolBar();
        endSessionsButton = new ActionButton2();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Keeps the dialog above other windows until it is dismissed.
        setAlwaysOnTop(true);

        titleLabel.setForeground(new Color(42, 87, 122));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("actualization");
        titleLabel.setFont(new Font("Dialog", 0, 36));

        statusLabel.setForeground(new Color(0, 153, 153));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText("...");
        statusLabel.setFont(new Font("Dialog", 0, 14));

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("to update it is necessary");
        messageLabel.setFont(new Font("Dialog", 0, 18));

        warningLabel.setHorizontalAlignment(SwingConstants.CENTER);
        warningLabel.setText("for users to close their session");
        warningLabel.setFont(new Font("Dialog", 0, 18));

        toolBar.setRollover(true);

        // The buttons are not focusable, so clicking one leaves keyboard focus where it was.
        updateButton.setFocusable(false);
        updateButton.setFont(new Font("Dialog", 0, 24));
        updateButton.setHorizontalTextPosition(SwingConstants.CENTER);
        updateButton.setText("update");
        updateButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onUpdateClick(evt);
            }
        });
        toolBar.add(updateButton);
        toolBar.add(separator);

        cancelButton.setFocusable(false);
        cancelButton.setFont(new Font("Dialog", 0, 24));
        cancelButton.setHorizontalTextPosition(SwingConstants.CENTER);
        cancelButton.setText("cancel");
        cancelButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onCancelClick(evt);
            }
        });
        toolBar.add(cancelButton);

        sessionToolBar.setRollover(true);

        endSessionsButton.setText("end active sessions");
        endSessionsButton.setFocusable(false);
        endSessionsButton.setFont(new Font("Dialog", 0, 14));
        endSessionsButton.setHorizontalTextPosition(SwingConstants.CENTER);
        endSessionsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        endSessionsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onEndSessionsClick(evt);
            }
        });
        sessionToolBar.add(endSessionsButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally each label fills the width, and the bottom row puts the session toolbar on
        // the leading side and the main toolbar on the trailing side, at least 150 pixels apart,
        // with the gap taking any extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(messageLabel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(statusLabel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(warningLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(sessionToolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED, 150, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically both toolbars share the top row at 35 pixels each, followed by the title, the
        // two message lines, and the status label at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE)
                    .addComponent(sessionToolBar, GroupLayout.PREFERRED_SIZE, 35, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(titleLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(messageLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(warningLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(20, 20, 20)
                .addComponent(statusLabel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(24, 24, 24))
        );

        pack();
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Event Handlers">
    private void onEndSessionsClick(ActionEvent evt) {
        try
        { 
            // Marks every row of sesion as 'finish', not only the active ones, and commits at
            // once; the connection stays open for further clicks.
            DatabaseHelper.endActiveSessions(connection);
            // Shown only when the update and the commit both returned without an exception.
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("ended active session"));
        }
        catch(Exception ex){
            // Any failure, including a database error from the update or the commit, is shown in a
            // message box and the dialog stays open.
            ExMessage.show(rootPane, ex);
        }
    }

    private void onUpdateClick(ActionEvent evt) {
        // Same path as the confirm override, which only disposes the dialog.
        confirm();
    }

    private void onCancelClick(ActionEvent evt) {
        // cancel comes from BaseDialog; this class does not override it.
        cancel();
    }
    // </editor-fold>
    
    // <editor-fold defaultstate="collapsed" desc="Variables declaration">
    private ActionButton cancelButton;
    private ActionButton2 endSessionsButton;
    private Separator separator;
    private JToolBar toolBar;
    private JToolBar sessionToolBar;
    private CaptionLabel titleLabel;
    private CaptionLabel messageLabel;
    private CaptionLabel warningLabel;
    private ActionButton updateButton;
    /**
     * The only label whose text changes after buildComponents, set by initialize.
     */
    private ValueLabel statusLabel;
    // </editor-fold>
    
}
