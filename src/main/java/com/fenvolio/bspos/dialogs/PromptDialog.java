/*
 * Callers prepare a prompt with show, display it, then read getText and isAccepted.
 */
package com.fenvolio.bspos.dialogs;

public interface PromptDialog
{
	public void show(String title, String label, String value);
    public void setVisible(boolean visible);
    public String getText();
    public boolean isAccepted();
}
