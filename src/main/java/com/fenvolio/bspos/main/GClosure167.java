/*
 * Task that resumes a session for the user and branch chosen in a login dialog and attaches it to
 * the given frame. An AppException is shown over the frame's root pane. The progress dialog is
 * closed on every path through the finally block, whether the resume succeeds or fails.
 */
package com.fenvolio.bspos.main;

import com.fenvolio.bspos.login.LoginDialog;
import com.fenvolio.bspos.login.SessionStarter;
import com.fenvolio.bspos.progress.ProgressDialog;
import com.fenvolio.propsui.text.ExMessage;

class GClosure167 implements Runnable {

    final LoginDialog loginDialog;
    final ProgressDialog progress;
    final MainFrame frame;

    GClosure167(
        MainFrame frame,
        LoginDialog loginDialog,
        ProgressDialog progress
    ){
        this.frame = frame;
        this.loginDialog = loginDialog;
        this.progress = progress;
    }

    @Override
    public void run() {
        try {
            SessionStarter.resumeSession(
                loginDialog.getSession().getUser(),
                loginDialog.getBranch(),
                frame
            );
        }catch (com.fenvolio.common.error.AppException ex) {
            ExMessage.show(frame.rootPane, ex);
        }finally {
            progress.close();
        }
    }
}
