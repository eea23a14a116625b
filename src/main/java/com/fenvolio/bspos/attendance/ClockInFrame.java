/*
 * Runs an attendance kiosk window where an employee is identified either by the fingerprint reader
 * or by a manual login dialog, and both paths meet in registerAttendance. registerAttendance asks
 * AttendanceRecorder to store the visit and then shows either a welcome with the entry time or a
 * farewell with the exit time, depending on whether the returned record has a check-out. A daemon
 * thread started at construction rewrites the clock label every second, and a FingerprintReader
 * started at the same time is given this frame as its observer. The observation field is state
 * shared between the observation button and the next registration, which consumes it. onClose
 * stops the clock loop and the reader before the base close runs.
 */
package com.fenvolio.bspos.attendance;

import com.fenvolio.common.error.AppException;
import com.fenvolio.bspos.dialogs.LabelInputDialog;
import com.fenvolio.bspos.login2.EmployeeLoginDialog;
import com.fenvolio.propsbs.fingerprint.FingerprintObserver;
import com.fenvolio.propsbs.fingerprint.FingerprintReader;
import com.fenvolio.propsbs.persist.Asistencia;
import com.fenvolio.propsbs.persist.Empleado;
import com.fenvolio.propsbs.service.AttendanceRecorder;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsui.components.ActionButton;
import com.fenvolio.propsui.components.ActionButton2;
import com.fenvolio.propsui.components.CaptionLabel;
import com.fenvolio.propsui.components.Colors;
import com.fenvolio.propsui.components.InfoLabel;
import com.fenvolio.propsui.components.ValueLabel;
import com.fenvolio.propsui.frames.BaseFrame;
import com.fenvolio.propsui.text.Basic;
import com.fenvolio.propsui.text.ExMessage;
import com.fenvolio.propsui.text.Message;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

public class ClockInFrame extends BaseFrame implements FingerprintObserver, Runnable
{
    /**
     * Loop flag for the clock thread: set before the thread starts so the loop does not exit at
     * once, and cleared in onClose to end it.
     */
    private boolean running;
    private FingerprintReader fingerprintReader;
    /**
     * Note passed to the next registration; null means no note, and it is cleared after a
     * successful registration or when the observation dialog is cancelled.
     */
    private String observation;
    private CaptionLabel dateLabel;
    private ValueLabel employeeLabel;
    private InfoLabel hourLabel;
    private com.fenvolio.propsui.components.CaptionLabel2 fingerprintLabel;
    private JToolBar registrationToolBar;
    private JToolBar observationToolBar;
    private com.fenvolio.propsui.components.CaptionLabel2 messageLabel;
    private ActionButton2 observationButton;
    private ActionButton manualButton;
    private ValueLabel welcomeLabel;

    public ClockInFrame()
    {
        initialize();
    }

    private void initialize()
    {
        // Components must exist before the clock thread and the reader start, because both paths
        // write into these labels.
        createComponents();
        
        running = true;
        Thread clock = new Thread(this, "clock");
        // As a daemon, the clock thread does not keep the JVM alive after every other thread has
        // finished.
        clock.setDaemon(true);
        clock.start();
        
        // The frame passes itself as the observer; onEmployeeIdentified is where fingerprint
        // identifications enter the registration path.
        fingerprintReader = new FingerprintReader(this, AppContext.current.readerSettings);
        fingerprintReader.start();
        
        Basic.localize(getComponents());
        
        // These are blanked after localization so the panel starts empty and only a registration
        // fills them.
        welcomeLabel.setText("");
        employeeLabel.setText("");
        hourLabel.setText("");
        
        manualButton.setForeground(Colors.accent);
    }

    private void createComponents() 
    {
        fingerprintLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        dateLabel = new CaptionLabel();
        welcomeLabel = new ValueLabel();
        employeeLabel = new ValueLabel();
        messageLabel = new com.fenvolio.propsui.components.CaptionLabel2();
        hourLabel = new InfoLabel();
        registrationToolBar = new JToolBar();
        manualButton = new ActionButton();
        observationToolBar = new JToolBar();
        observationButton = new ActionButton2();

        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        fingerprintLabel.setHorizontalAlignment(SwingConstants.CENTER);
        fingerprintLabel.setIcon(new ImageIcon(getClass().getResource("/com/fenvolio/bspos/image/fingerprint.jpg"))); // NOI18N

        dateLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Placeholder only; the clock thread overwrites it every second with the time as HH:mm:ss.
        dateLabel.setText("date");
        dateLabel.setFont(new java.awt.Font("SansSerif", 0, 36)); // NOI18N

        welcomeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        welcomeLabel.setText("welcome");
        welcomeLabel.setFont(new java.awt.Font("SansSerif", 0, 36)); // NOI18N

        employeeLabel.setHorizontalAlignment(SwingConstants.CENTER);
        employeeLabel.setText("employee");

        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText("place your finger on the reader");

        hourLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hourLabel.setText("hour");

        registrationToolBar.setRollover(true);

        manualButton.setText("manual registration");
        manualButton.setFocusable(false);
        manualButton.setHorizontalTextPosition(SwingConstants.CENTER);
        manualButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        manualButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                onManualRegistration(evt);
            }
        });
        registrationToolBar.add(manualButton);

        observationToolBar.setRollover(true);

        observationButton.setText("observation");
        observationButton.setFocusable(false);
        observationButton.setHorizontalTextPosition(SwingConstants.CENTER);
        observationButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        observationButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent evt) 
            {
                onObservation(evt);
            }
        });
        observationToolBar.add(observationButton);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // In these GroupLayout calls -1 is DEFAULT_SIZE and -2 is PREFERRED_SIZE. The two toolbars
        // sit at opposite ends of one row, and every label stretches to the full width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(observationToolBar, -2, -1, -2)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, -1, Short.MAX_VALUE)
                        .addComponent(registrationToolBar, -2, -1, -2))
                    .addComponent(dateLabel, GroupLayout.Alignment.TRAILING, -1, 492, Short.MAX_VALUE)
                    .addComponent(fingerprintLabel, GroupLayout.Alignment.TRAILING, -1, 492, Short.MAX_VALUE)
                    .addComponent(welcomeLabel, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                    .addComponent(employeeLabel, GroupLayout.Alignment.TRAILING, -1, -1, Short.MAX_VALUE)
                    .addComponent(hourLabel, -1, -1, Short.MAX_VALUE)
                    .addComponent(messageLabel, -1, 492, Short.MAX_VALUE))
                    .addContainerGap()));
        // Top to bottom: toolbars at 35 px, welcome, employee name, hour, a stretchable gap of at
        // least 109, the fingerprint image, the prompt, then the running clock at the bottom.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(registrationToolBar, -2, 35, -2)
                    .addComponent(observationToolBar, -2, 35, -2))
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(welcomeLabel, -2, -1, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(employeeLabel, -2, -1, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(hourLabel, -2, -1, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 109, Short.MAX_VALUE)
                    .addComponent(fingerprintLabel, -2, -1, -2)
                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                    .addComponent(messageLabel, -2, -1, -2)
                    .addGap(18, 18, 18)
                    .addComponent(dateLabel, -2, -1, -2)
                    .addGap(24, 24, 24)));
        pack();
    }
    
    private void onManualRegistration(ActionEvent evt)
    {
        EmployeeLoginDialog employeeLogin = new EmployeeLoginDialog();
        employeeLogin.setVisible(true);
        
        // If no employee was chosen, a prompt is shown and nothing is recorded; otherwise this
        // follows the same path as a fingerprint match.
        if(employeeLogin.getEmployee() == null)
        {
            JOptionPane.showMessageDialog(rootPane,
                    Message.bundle.text("select employee"));
            
            return;
        }
        
        registerAttendance(employeeLogin.getEmployee());
    }
    
    private void onObservation(ActionEvent evt)
    {
        LabelInputDialog observationDialog = new LabelInputDialog();
        observationDialog.show("observation", "observation", "");
        observationDialog.setVisible(true);
        
        // Cancelling the dialog also discards any note entered earlier, so only an accepted dialog
        // leaves a note for the next registration.
        if(observationDialog.isAccepted())
        {
            observation = observationDialog.getText();
        }
        else
            observation = null;
    }
    
    // refreshes the clock label once per second while the frame is open
    @Override
    public void run() 
    {
        while(running)
        {
            try
            {
                Calendar calendar = Calendar.getInstance();
                dateLabel.setText(new SimpleDateFormat("HH:mm:ss").format(calendar.getTime()));

                // An interrupt is only logged and the loop continues; only running=false ends it,
                // up to one second after onClose.
                Thread.sleep(1000);
            }
            catch (InterruptedException ex) 
            {
                Logger.getGlobal().log(Level.OFF, ex.getMessage(), ex);
            }
        }
    }

    public void onEmployeeIdentified(Empleado employee) 
    {
        registerAttendance(employee);
    }
    
    /**
     * Null or inactive employees are ignored silently, and an employee with no post gets a prompt
     * and no record. A returned record with no check-out is shown as an entry (welcome plus "input
     * hour: 08:02:15" for an entry at that time); otherwise it is shown as an exit with the exit
     * time.
     */
    private void registerAttendance(Empleado employee)
    {
        try
        {
            if(employee == null)
                return;

            if(!employee.isActive())
                return;

            if(employee.getPost() == null)
            {
                JOptionPane.showMessageDialog(rootPane,
                        Message.bundle.text("select a post"));

                return;
            }

            // observation may be null here if no note was accepted since the last registration.
            Asistencia attendance = new AttendanceRecorder(employee, 
                    AppContext.current).register(observation);
            
            employeeLabel.setText(employee.getName());
            
            if(attendance.getCheckOut() == null)
            {
                welcomeLabel.setText(Basic.bundle.text("welcome"));
                
                hourLabel.setText(Basic.bundle.text("input hour") + 
                        ": " + attendance.getEntryTime().format
                            (java.time.format.DateTimeFormatter.
                                    ofPattern("HH:mm:ss")));
            }
            else
            {
                welcomeLabel.setText(Basic.bundle.text("see you soon"));
                
                hourLabel.setText(Basic.bundle.text("output hour") + 
                        ": " + attendance.getExitTime().format
                            (java.time.format.DateTimeFormatter.
                                    ofPattern("HH:mm:ss")));
            }
            
            // Reached only on success, so if the recorder throws, the note stays for the next
            // attempt.
            observation = null;
        }
        catch(AppException ex)
        {
            // The labels keep whatever the previous registration showed.
            ExMessage.show(rootPane, ex);
        }
    }

    @Override
    protected void onClose() 
    {
        running = false;
        // The reader is stopped before the base close so that no identification arrives for a
        // closing frame.
        fingerprintReader.stop();
        
        super.onClose(); 
    }
}
