package rabbit.util;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;

/**
 * Builds a menu bar, and the same menus as a popup menu, from a table of menus: a menu is
 * { "m", mnemonic, enabled, command, text, entries... } and an entry { type, mnemonic, enabled,
 * command, text, icon URL or null }, type "i" item, "r"/"R" radio, "c"/"C" check, upper case
 * selected; a null entry is a separator and the radio entries of one menu form one group.
 * An entry of the popup shares its model with the same entry of the bar, and follows the bar's
 * enabling and hiding, so both stay in step.
 */
public class MultiMenuCreator
{
	private MultiButtonControler controler;
	private JMenuBar menuBar = new JMenuBar();
	/** The bar's menus and entries in table order. */
	private Vector buttons = new Vector();
	/** Next index into buttons while the popup is built. */
	private int count;

	public MultiMenuCreator(Object[] args, Object target)
	{
		controler = new MultiButtonControler(target);
		for(int i=0; i<args.length; i++)
			menuBar.add(createMenu((Object[])args[i], false));
	}

	public JMenuBar getMenuBar()
	{
		return menuBar;
	}

	public MultiButtonControler getControler()
	{
		return controler;
	}

	public JPopupMenu createPopupMenu(Object[] args)
	{
		JPopupMenu popupMenu = new JPopupMenu();
		count = 0;
		for(int i=0; i<args.length; i++)
			popupMenu.add(createMenu((Object[])args[i], true));
		return popupMenu;
	}

	JMenu createMenu(Object[] args, boolean isPopup)
	{
		JMenu menu = new JMenu();
		setButton(menu, args, isPopup);
		ButtonGroup group = new ButtonGroup();
		for(int i=5; i<args.length; i++) {
			Object[] entry = (Object[])args[i];
			if(entry == null) {
				menu.addSeparator();
				continue;
			}
			String type = (String)entry[0];
			if(type.equals("m")) {
				menu.add(createMenu(entry, isPopup));
				continue;
			}
			JMenuItem item;
			if(type.equalsIgnoreCase("r")) {
				item = new JRadioButtonMenuItem();
			} else if(type.equalsIgnoreCase("c")) {
				item = new JCheckBoxMenuItem();
			} else {
				item = new JMenuItem();
			}
			setButton(item, entry, isPopup);
			if(!isPopup) {
				item.setSelected(type.equals("R") || type.equals("C"));
				if(item instanceof JRadioButtonMenuItem)
					group.add(item);
				controler.texts.put(entry[4], item);
				item.addActionListener(controler);
			}
			menu.add(item);
		}
		if(!isPopup)
			controler.groups.put(args[3], group);
		return menu;
	}

	void setButton(AbstractButton b, Object[] args, boolean isPopup)
	{
		if(isPopup) {
			final AbstractButton bar = (AbstractButton)buttons.get(count++);
			final AbstractButton popup = b;
			if(!(b instanceof JMenu))
				b.setModel(bar.getModel());
			b.setEnabled(bar.isEnabled());
			b.setVisible(bar.isVisible());
			bar.addPropertyChangeListener("enabled", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					popup.setEnabled(bar.isEnabled());
				}
			});
			bar.addComponentListener(new ComponentAdapter() {
				public void componentShown(ComponentEvent evt) {
					popup.setVisible(true);
				}
				public void componentHidden(ComponentEvent evt) {
					popup.setVisible(false);
				}
			});
		} else {
			b.setEnabled(args[2].equals("true"));
			buttons.add(b);
			controler.targets.put(args[3], b);
		}
		b.setMnemonic(((String)args[1]).charAt(0));
		b.setActionCommand((String)args[3]);
		b.setText((String)args[4]);
		if(!(b instanceof JMenu) && args[5] != null)
			b.setIcon(createIcon((String)args[5]));
	}

/**
 * A name that is no URL is taken as a file name.
 */
	ImageIcon createIcon(String name)
	{
		try {
			return new ImageIcon(new URL(name));
		} catch (MalformedURLException e) {
			return new ImageIcon(name);
		}
	}
}
