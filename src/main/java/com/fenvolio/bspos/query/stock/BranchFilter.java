/*
 * Pairs a branch with a nullable enabled flag, both set once by the constructor.
 */
package com.fenvolio.bspos.query.stock;

import com.fenvolio.propsbs.persist.Sucursal;

class BranchFilter {
    
    Sucursal branch;
    Boolean enabled;
    
    public BranchFilter(Sucursal branch, Boolean enabled) {
        this.branch = branch;
        this.enabled = enabled;
    }
    
}
