package rabbit.util;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MessageDialogTest
{
	/**
	 * Runs the step on the event thread once the dialog of the button has shown, while the caller
	 * waits in it.
	 */
	private static void whenShown(JButton button, final Runnable step)
	{
		SwingUtilities.getWindowAncestor(button).addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt)
			{
				SwingUtilities.invokeLater(step);
			}
		});
	}

	@After
	public void clearOperator()
	{
		MessageDialog.setOperator(null);
	}

	@Test
	public void select2MessageAnswersAClosedWindowAsClosed()
	{
		MessageDialog.setOperator(new MessageOperator() {
			public void setOkButton(final JButton bOk)
			{
				whenShown(bOk, new Runnable() {
					public void run()
					{
						Window w = SwingUtilities.getWindowAncestor(bOk);
						w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					}
				});
			}
		});
		assertEquals(JOptionPane.CLOSED_OPTION,
			MessageDialog.select2Message("Name?", JOptionPane.QUESTION_MESSAGE));
	}
}
