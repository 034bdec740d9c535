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
	public void select2MessageAnswersTheChoiceToItsCaller()
	{
		MessageDialog.setOperator(new MessageOperator() {
			public void setOkButton(final JButton bOk)
			{
				whenShown(bOk, new Runnable() { public void run() { bOk.doClick(); } });
			}
		});
		assertEquals(JOptionPane.OK_OPTION, MessageDialog.select2Message("Go on?"));

		MessageDialog.setOperator(new MessageOperator() {
			public void setOkButton(final JButton bOk)
			{
				whenShown(bOk, new Runnable() {
					public void run() { ((JButton) bOk.getParent().getComponent(1)).doClick(); }
				});
			}
		});
		assertEquals(1, MessageDialog.select2Message(1, "Delete?", JOptionPane.WARNING_MESSAGE));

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
