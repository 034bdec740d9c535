package rabbit.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

/**
 * Holds the menu-bar buttons that MultiMenuCreator builds, by command, by text and by radio
 * group, and calls the target's public method named by a chosen entry's command with the
 * ActionEvent.
 */
public class MultiButtonControler implements ActionListener
{
	private Object target;
	/** Menus and entries by command. */
	Hashtable targets = new Hashtable();
	/** Entries by text. */
	Hashtable texts = new Hashtable();
	/** Radio groups by the command of their menu. */
	Hashtable groups = new Hashtable();

	MultiButtonControler(Object target)
	{
		this.target = target;
	}

	public AbstractButton getTarget(String command)
	{
		return getTarget(command, false);
	}

/**
 * @param isText true finds the entry by its text instead of its command.
 */
	public AbstractButton getTarget(String key, boolean isText)
	{
		return (AbstractButton)(isText ? texts : targets).get(key);
	}

/**
 * Leaves no radio entry of that menu selected.
 */
	public void resetButtonGroup(String command)
	{
		((ButtonGroup)groups.get(command)).clearSelection();
	}

	public void actionPerformed(ActionEvent evt)
	{
		try {
			target.getClass().getMethod(evt.getActionCommand(), ActionEvent.class).invoke(target, evt);
		} catch (InvocationTargetException e) {
			Throwable t = e.getTargetException();
			if(!(t instanceof IOException))
				throw new RuntimeException(t);
			t.printStackTrace();
			MessageDialog.errorMessage(t);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
