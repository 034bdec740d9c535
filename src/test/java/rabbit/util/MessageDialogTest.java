package rabbit.util;

import static org.junit.Assert.assertEquals;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Test;

public class MessageDialogTest
{
	/**
	 * Runs the step on the event thread once the dialog of the button has shown, while the caller
	 * waits in it: a dialog shown from another thread that is hidden before that thread has begun
	 * to wait in it would leave the caller waiting, so the step comes a moment later.
	 */
	private static void whenShown(JButton button, final Runnable step)
	{
		SwingUtilities.getWindowAncestor(button).addComponentListener(new ComponentAdapter() {
			public void componentShown(ComponentEvent evt)
			{
				Timer timer = new Timer(200, e -> step.run());
				timer.setRepeats(false);
				timer.start();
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
