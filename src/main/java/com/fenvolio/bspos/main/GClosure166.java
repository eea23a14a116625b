/*
 * Task bound to one MainFrame that runs the program update, releases the main window's resources
 * and disposes the frame, in that order. If the update or the release throws one of the listed
 * checked errors, the frame stays open and the error is shown over its root pane.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.propsui.text.ExMessage;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

class GClosure166 implements Runnable {

    final MainFrame frame;

    GClosure166(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void run() {
        try {
            MaintenanceTasks.runUpdate();
            MainFrame.releaseResources();
            frame.dispose();
        } 
        catch (
            InitializationException
            | ParserConfigurationException
            | SAXException
            | IOException
            | InterruptedException
        ex) {
            ExMessage.show(frame.rootPane, ex);
        }
    }
}
