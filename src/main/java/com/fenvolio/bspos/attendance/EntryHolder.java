/*
 * Pairs a possibly null employee id with an EntrySource in two package-visible fields.
 */
package com.fenvolio.bspos.attendance;

import com.fenvolio.propsbs.model.records.EntrySource;

public class EntryHolder
{
    Integer employeeId;
    EntrySource source;
    
    public EntryHolder(Integer employeeId, EntrySource source)
    {
        this.employeeId = employeeId;
        this.source = source;
    }
}
