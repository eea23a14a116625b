/*
 * Holds one restaurant bill: its id, version, creation time, status, total and waiter name, plus
 * its lines. The constructor sets every field once and the getters only return them. The line list
 * is stored as the reference that was passed in, so later changes to that list show through
 * getLines.
 */
package com.fenvolio.propsbs.restaurant.service.model;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;

import com.fenvolio.propsbs.restaurant.domain.BillStatus;

/** Una cuenta del restaurante con sus renglones (los de sus ordenes). */
public class Bill {

    private final long id;
    private final long version;
    private final LocalDateTime createdAt;
    private final BillStatus status;
    private final BigDecimal total;
    private final String waiterName;
    private final List<BillLine> lines;

    public Bill(long id, long version, LocalDateTime createdAt, BillStatus status, BigDecimal total, String waiterName,
            List<BillLine> lines) {
        this.id = id;
        this.version = version;
        this.createdAt = createdAt;
        this.status = status;
        this.total = total;
        this.waiterName = waiterName;
        this.lines = lines;
    }

    public long getId() {
        return id;
    }

    public long getVersion() {
        return version;
    }

    public LocalDateTime getCreatedAt() {
        return createdAt;
    }

    public BillStatus getStatus() {
        return status;
    }

    /**
     * The total is kept exactly as given and is never recomputed from the lines' own totals.
     */
    public BigDecimal getTotal() {
        return total;
    }

    public String getWaiterName() {
        return waiterName;
    }

    public List<BillLine> getLines() {
        return lines;
    }
}
