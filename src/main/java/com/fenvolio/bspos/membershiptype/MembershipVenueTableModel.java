package com.fenvolio.bspos.membershiptype;

import com.fenvolio.common.error.AppException;
import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.membership.MembershipVenueService;
import com.fenvolio.propsbs.membership.VenueItem;
import com.fenvolio.propsbs.persist.MembresiaTipo;
import com.fenvolio.propsui.table.BaseTableModel;
import com.fenvolio.propsui.table.TableColumn;
import com.fenvolio.propsui.text.Basic;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * TableModel for selectable venues
 */
public class MembershipVenueTableModel extends BaseTableModel
{
    // Membership aggregator
    private MembresiaTipo membership;

    /**
     * Constructor
     * 
     */
    public MembershipVenueTableModel(MembresiaTipo membership)
    {
        // Column 1 is the selection flag. It is the only editable column, and its value comes from
        // whether the venue has a relation.
        super(new TableColumn[]
            {
                new TableColumn(Basic.instance.get("name"), 250),
                new TableColumn(Basic.instance.get("selected"), 50)
            });

        // Store reference
        this.membership = membership;
    }

    /**
     * Return column type
     * 
     * @param column Which column it is
     * 
     * @return Column type
     */
    @Override
    public Class<?> getColumnClass(int column)
    {
        // Only columns 0 and 1 exist; any other index throws AssertionError.
        switch(column)
        {
            case 0:
                return String.class;
            case 1:
                return Boolean.class;
        }

        // Shouldn't get here
        throw new AssertionError();
    }

    /**
     * Whether or not the cell is editable
     * 
     * @param row Which row to check
     * @param column Which column to check
     * 
     * @return Whether or not the cell is editable
     */
    @Override
    public boolean isCellEditable(int row, int column)
    {
        // Only selection column is editable
        return column == 1;
    }

    /**
     * Get value at cell
     * 
     * @param row Which row to search at
     * @param column Which column to search at
     * 
     * @return The cell value
     */
    @Override
    public Object getValueAt(int row, int column)
    {
        // Check range
        if(row < 0 || row >= this.getRowCount()) return "";

        // Get entity for provided row
        VenueItem venue = (VenueItem) this.getEntity(row);

        // Return value by it's column
        switch(column)
        {
            case 0:
                return venue.getName();
            case 1:
                // Selected means a relation between this venue and the membership has been stored.
                return venue.getRelation() != null;
        }

        return null;
    }

    /**
     * Set value at cell
     * 
     * @param value The new cell value
     * @param row Which row to change
     * @param column Which column to change
     */
    @Override
    public void setValueAt(Object value, int row, int column)
    {
        // Get entity for given row
        VenueItem venue = (VenueItem) this.getEntity(row);

        // The passed value is ignored. Each edit flips the current state and is saved at once
        // through the service. Columns other than 1 are ignored.
        switch(column)
        {
            case 1:

                // Either link or remove relation
                if(venue.getRelation() != null)
                {
                    try
                    {
                        // The venue is already related, so remove the relation
                        MembershipVenueService.remove(venue);

                        // Clear the relation on the row
                        venue.setRelation(null);
                    }
                    catch (AppException ex)
                    {
                        // On failure the relation is left unchanged, so the cell keeps showing the
                        // stored state; the error is only logged.
                        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
                else
                {
                    // Links to the current membership; the form calls setMembership after its
                    // first save so new links target that entity.
                    try
                    {
                        // Add relationship and update venue
                        venue.setRelation(MembershipVenueService.add(membership, venue, AppContext.current).getRelation());
                    }
                    catch (AppException ex)
                    {
                        Logger.getGlobal().log(Level.SEVERE, ex.getMessage(), ex);
                    }
                }
        }
    }

    /**
     * Sets the membership
     * 
     * @param m The membership to set
     */
    public void setMembership(MembresiaTipo m)
    {
        // Must be updated when the form first saves a new membership, before any venue is toggled.
        this.membership = m;
    }
}
