package com.fenvolio.bspos.update;

import com.fenvolio.common.error.AppException;

/**
 * An exception carrying a message plus a more verbose detail.
 */
public class DetailedException extends AppException {

    /**
     * Null when the no-argument or message-only constructor was used.
     */
    private String detail;

    public DetailedException() {
    }

    public DetailedException(String message) {
        super(message);
    }
    
    /**
     * 
     * @param message simple message
     * @param detail verbose message
     */
    public DetailedException(String message, String detail) {
        super(message);
        this.detail = detail;
    }
    
    /**
     * Gives verbose information or detailed message
     * @return the detail, or null when none was given
     */
    public String getDetail() {
        return this.detail;
    }
    
}
