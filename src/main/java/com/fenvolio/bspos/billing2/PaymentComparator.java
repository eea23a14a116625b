/*
 * Orders BillRow objects for sorting by column index. Only column 8, the folio, is compared, with
 * a null folio counted as 0; every other column compares equal. When ascending is false, the sign
 * of the result is flipped.
 */
package com.fenvolio.bspos.billing2;

import com.fenvolio.propsbs.billing.BillRow;

import java.util.Comparator;

class PaymentComparator implements Comparator
{
    int column;
    boolean ascending;

    public PaymentComparator(int column, boolean ascending)
    {
        this.column = column;
        this.ascending = ascending;
    }
    
    public int compareValues(BillRow a, BillRow b)
    {
        int r = 0;
        switch (column) 
        {
        case 8:
            Integer va = a.getFolio();
            Integer vb = b.getFolio();
            
            if(va==null) va=0;
            if(vb==null) vb=0;
            
            // The difference gives the sign. For example, folios 12 and 5 give 7, so a sorts after
            // b.
            r = va - vb;
            break;
        }
        
        if (!ascending) {
            r = -r;
        }
        
        return r;
    }
    
    @Override
    public int compare(Object oa, Object ob)
    {
        return compareValues((BillRow)oa, (BillRow)ob);
    }

} // PaymentComparator
