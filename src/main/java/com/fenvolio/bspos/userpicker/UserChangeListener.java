/*
 * Callback that UserSelector invokes whenever it refreshes its displayed user.
 */
package com.fenvolio.bspos.userpicker;

public interface UserChangeListener {
    void notifyChanged();
}
