/*
 * Keeps a fixed list of menu paths with short typed codes, and finds the first action listener of
 * a menu item by its component name. findActionListener clears a shared static result, walks the
 * menu tree recursively and returns what the walk stored.
 */
package com.fenvolio.bspos.main.menu;

import com.fenvolio.propsui.forms.FormFrame;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

public class MenuShortcut
{
	public static List<MenuShortcut> entries;
	
	private FormFrame menu;
	private String label;
	private String shortcut;

	//@formatter:off
	static
	{
		entries = new ArrayList<MenuShortcut>();
		entries.add(new MenuShortcut("sales->sale->sale","VE"));
		entries.add(new MenuShortcut("sales->sale->touch sale","VT"));
		entries.add(new MenuShortcut("sales->cut->withdrawall","R"));
		entries.add(new MenuShortcut("sales->cut->detail","D"));
		entries.add(new MenuShortcut("sales->client->catalogs->client","C"));
		entries.add(new MenuShortcut("inventory->catalogs->product","P"));
	}
	//@formatter:on

	public static ActionListener findActionListener(String search, Component[] menus)
	{
		// Clearing first makes a miss return null rather than the previous search's listener.
		foundListener = null;
		searchMenus(search, menus);
		return foundListener;
	}

	private static ActionListener foundListener;

	/**
	 * Busca un menuitem por el nombre dado y si lo encuentra guarda el primer actionListener que tenga
	 */
	private static void searchMenus(String search, Component[] c)
	{
		for(Component com : c)
		{
			// JMenu is tested first because a JMenu is also a JMenuItem, so submenus are searched
			// rather than matched.
			if(com instanceof JMenu)
			{
				searchMenus(search, ((JMenu) com).getMenuComponents());
			}
			else if(com instanceof JMenuItem && ((JMenuItem) com).getName().equals(search))
			{
				JMenuItem item = ((JMenuItem) com);
				// Only the first listener is kept; when several items share the name, the last one
				// visited wins. An item without listeners just prints the name.
				if(item.getActionListeners().length > 0)
				{
					foundListener = item.getActionListeners()[0];
				}
				else
					System.out.println(search);
			}
		}
	}

	public MenuShortcut(String label, String shortcut)
	{
		super();
		this.label = label;
		this.shortcut = shortcut;
	}

	public MenuShortcut(FormFrame menu, String label, String shortcut)
	{
		super();
		this.menu = menu;
		this.label = label;
		this.shortcut = shortcut;
	}

	public String getLabel()
	{
		return label;
	}

	public String getPaddedShortcut()
	{
		// One-letter codes are padded in the field itself: "R" becomes " R " and "  R  " is
		// returned, and later calls return the same; "VE" returns " VE ".
		if(shortcut.length() == 1)
			shortcut = " " + shortcut + " ";
		return " " + shortcut + " ";
	}

	public FormFrame getMenu()
	{
		return menu;
	}
}
