package com.fenvolio.bspos.payment;

/**
 * Refresh hook for ticket-style views; TicketPanel delegates it to its items panel.
 */
public interface TicketView 
{
	/**
	 * Refreshes the visible items
	 */
	public void refresh() ;
}
