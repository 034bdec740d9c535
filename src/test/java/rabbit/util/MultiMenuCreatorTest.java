/*
 * Tests that a menu built from a nested Object[] description calls same-named methods on a target
 * when items are clicked, and keeps the "set" items mutually exclusive. setUp builds the creator
 * from args and target, then keeps its controller and the first popup submenu. The test clicks
 * items there and checks which target methods ran and which items are selected.
 */
package rabbit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.junit.Before;
import org.junit.Test;

public class MultiMenuCreatorTest
{
	public static class Target
	{
		/**
		 * Each handler appends its name, so a test can check exactly which methods a click
		 * reached.
		 */
		String called = "";

		public void setMuted(ActionEvent evt)
		{
			called += "setMuted ";
		}

		public void setSmall(ActionEvent evt)
		{
			called += "setSmall ";
		}

		public void setLarge(ActionEvent evt)
		{
			called += "setLarge ";
		}
	}

	/**
	 * The null entry sits between Muted and the next two entries, which is why the test reads
	 * Large at item index 3.
	 */
	Object[] args = {
		new Object[] {"m", "s", "true", "set", "Setting",
			new Object[] {"c", "m", "true", "setMuted", "Muted", null},
			null,
			new Object[] {"R", "a", "true", "setSmall", "Small", null},
			new Object[] {"r", "l", "true", "setLarge", "Large", null}}
	};
	Target target = new Target();
	MultiButtonControler controler;
	JMenu popup;

	@Before
	public void setUp()
	{
		MultiMenuCreator creator = new MultiMenuCreator(args, target);
		controler = creator.getControler();
		JPopupMenu popupMenu = creator.createPopupMenu(args);
		popup = (JMenu)popupMenu.getComponent(0);
		assertEquals(1, creator.getMenuBar().getMenuCount());
	}

	@Test
	public void radioGroupStaysOneOfAndResets()
	{
		JMenuItem large = popup.getItem(3);
		assertTrue(controler.getTarget("Small", true).isSelected());
		large.doClick();
		assertEquals("setLarge ", target.called);
		assertTrue(controler.getTarget("setLarge").isSelected());
		assertFalse(controler.getTarget("setSmall").isSelected());

		// Resetting clears the group entirely, including the item that was selected when the menu
		// was built.
		controler.resetButtonGroup("set");
		assertFalse(large.isSelected());
		assertFalse(controler.getTarget("setSmall").isSelected());
	}
}
