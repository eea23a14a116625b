/*
 * Asks whether this computer is the server and saves the answer as one word in fenvolio.data in
 * the working directory, where isServer reads it back. The yes button goes through confirm, which
 * writes "SI", and the no button writes "NO"; both overwrite the file and then close the dialog,
 * even when the write fails. isServer gives true only for a first line of exactly "SI", so a "NO",
 * a missing file or a read error all come out as false.
 */
package com.fenvolio.bspos.update;

import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.dialog.BaseDialog;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.Message;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class ServerChoiceDialog extends BaseDialog
{
    
    /**
     * Only the first line counts, and it must equal "SI" exactly: "si" or "SI " with a trailing
     * space read as false, and an empty file gives a null line, which equals() also treats as
     * false.
     */
    public static boolean isServer()
    {
        // reads the stored answer to the server question
        File file = new File("fenvolio.data");

        try 
        {
            // try-with-resources closes the reader on both the matching and the non-matching path.
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                return "SI".equals(reader.readLine());
            }
        } 
        catch (FileNotFoundException ex) 
        {
            // A missing file, as before the question has ever been answered, is logged and falls
            // through to the false result.
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        } 
        catch (IOException ex)
        {
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }

        // Reached only when the file could not be opened or read.
        return false;
    }
    
    /**
     * Creates new form ServerChoiceDialog
     */
    public ServerChoiceDialog() {
        initialize();
    }

    //<editor-fold defaultstate="collapsed" desc=" Metodos ">
    private void initialize(){
        // The buttons are created here, so their colours can only be set after this call.
        buildComponents();
        yesButton.setForeground(Colors.BUTTON_FOREGROUND);
        noButton.setForeground(Colors.BUTTON_FOREGROUND);
        // Called after buildComponents so every component it receives already has its text.
        Basic.translateComponents(getComponents());
        
        // Packing again after colours and the translation pass sizes the window to its final
        // content; setLocationRelativeTo(null) then centres that packed size on the screen.
        pack();
        setLocationRelativeTo(null);
    }
        
    @Override
    protected void confirm()
    {
        // FileWriter without the append flag truncates fenvolio.data, so the file holds only the
        // latest answer.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("fenvolio.data"))) 
        {
            writer.write("SI");
        } 
        catch (IOException ex) 
        {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("can't save, check user permissions"));
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
        
        // The dialog closes whether or not the answer was saved; a failed save is reported only
        // through the message box and the log.
        dispose();
    }
    
    @Override
    protected String getDialogTitle()
    {
        return Basic.INSTANCE.translate("server");
    }
    
    //</editor-fold>
    
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void buildComponents() {

        titleLabel = new JLabel();
        questionLabel = new JLabel();
        toolBar = new JToolBar();
        yesButton = new JButton();
        separator = new Separator();
        noButton = new JButton();

        // Closing the window from its frame writes nothing, so the file keeps its earlier content
        // or stays absent.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        titleLabel.setFont(new Font("Tahoma", 0, 36)); // NOI18N
        titleLabel.setForeground(new Color(255, 51, 51));
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setText("!!! IMPORTANTE !!!");

        questionLabel.setFont(new Font("Tahoma", 0, 24)); // NOI18N
        questionLabel.setForeground(new Color(0, 102, 255));
        questionLabel.setText("¿ESTA COMPUTADORA ES SERVIDOR?");

        toolBar.setRollover(true);

        yesButton.setFont(new Font("Tahoma", 0, 36)); // NOI18N
        yesButton.setText("SI");
        // Yes is routed through confirm, so writing "SI" happens in one place.
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onYesClick(evt);
            }
        });
        toolBar.add(yesButton);

        toolBar.add(separator);

        noButton.setFont(new Font("Tahoma", 0, 36)); // NOI18N
        noButton.setText("NO");
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNoClick(evt);
            }
        });
        toolBar.add(noButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the title stretches across the width, while a growable gap pushes the
        // toolbar to the trailing edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                            .addComponent(titleLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(questionLabel)
                                .addGap(0, 0, Short.MAX_VALUE))))
                    .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(0, 0, Short.MAX_VALUE)
                        .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Vertically the toolbar sits on top at a fixed 45 pixels, followed by the title and then
        // the question.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, 45, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(titleLabel)
                .addGap(18, 18, 18)
                .addComponent(questionLabel)
                .addGap(42, 42, 42))
        );

        pack();
    }// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Event Handlers">
    private void onYesClick(ActionEvent evt) {
        confirm();
    }

    private void onNoClick(ActionEvent evt) {
        // Mirrors confirm but writes "NO", which isServer reads as false just like a missing file.
        try (BufferedWriter writer = new BufferedWriter(new FileWriter("fenvolio.data"))) 
        {
            writer.write("NO");
        }
        catch (IOException ex) 
        {
            JOptionPane.showMessageDialog(rootPane, Message.INSTANCE.translate("can't save, check user permissions"));
            Logger.getGlobal().log(Level.SEVERE, null, ex);
        }
        
        dispose();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Variables declaration">
    private JLabel titleLabel;
    /**
     * Created in buildComponents, which the constructor runs through initialize; afterwards only
     * the two buttons are changed.
     */
    private JLabel questionLabel;
    private Separator separator;
    private JToolBar toolBar;
    private JButton noButton;
    private JButton yesButton;
    // </editor-fold>
    
}
