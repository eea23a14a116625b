/*
 * Draws route tree rows. A node carrying a ClientLastSale becomes a label with the client, its
 * phone between double asterisks and its last sale date. Every other node is shown by its
 * toString(). A client whose last sale plus the configured days-until-next-sale lies before the
 * current moment is coloured red, and a fresh JLabel is built on each call.
 */
package com.fenvolio.bspos.routetree;

import com.fenvolio.propsbs.context.AppContext;
import com.fenvolio.propsbs.persist.Cliente;

import java.awt.Color;
import java.awt.Component;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class RouteTreeCellRenderer implements TreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree jtree, Object userObject, boolean bln, boolean bln1, boolean bln2, int i, boolean bln3) {
		if (userObject instanceof DefaultMutableTreeNode) {
			DefaultMutableTreeNode n = (DefaultMutableTreeNode) userObject;
			if (n.getUserObject() instanceof ClientLastSale) {
				ClientLastSale clientLastSale = (ClientLastSale) n.getUserObject();
				return buildLabel(bln, clientLastSale);
			}
		}
		return new JLabel(userObject.toString());
	}

	private JLabel buildLabel(boolean bln, ClientLastSale clientLastSale) {
		Cliente c = clientLastSale.getClient();
		Date sd = clientLastSale.getDate();
		String msg = c.toString();
		if (c.getPhone() != null) {
			msg += " **" + c.getPhone() + "** ";
		}
		// Stays null when there is no sale date, so a client with no recorded sale is never shown
		// in red.
		Date nextBuyDate = null;
		if (sd != null) {
			msg += " <" + new SimpleDateFormat("dd/MM/yyyy").format(sd) + ">";
			Calendar cal = Calendar.getInstance();
			cal.setTime(sd);
			// Example: with a setting of 7 days, a last sale 10 days ago gives a next date 3 days
			// in the past, so the label turns red; a sale 2 days ago does not.
			cal.add(Calendar.DAY_OF_YEAR, AppContext.instance.settings.getDaysUntilNextSale());
			nextBuyDate = cal.getTime();
		}
		JLabel label = new JLabel(msg);
		// Clients whose next expected sale date has passed are shown in red
		if(nextBuyDate!=null && nextBuyDate.before(new Date())) {
			label.setForeground(Color.RED);
		}
		return label;
	}
}
