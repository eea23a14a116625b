/*
 * Holds a client and the date of its latest sale as the payload of one client node in the route
 * tree.
 */
package com.fenvolio.bspos.routetree;

import com.fenvolio.propsbs.persist.Cliente;

import java.util.Date;

public class ClientLastSale {

	private Date date;
	private Cliente client;

	public ClientLastSale(Date ventaMax, Cliente c) {
		this.date = ventaMax;
		this.client = c;
	}

	public Cliente getClient() {
		return client;
	}

	public Date getDate() {
		return date;
	}
}
