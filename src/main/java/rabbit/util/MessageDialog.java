package rabbit.util;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Modal message and question dialogs over the frame given by addFrame. Titles and button texts
 * are set once for the whole program; the answer is the index of the button chosen, as the
 * JOptionPane values (0 = OK or Yes), or JOptionPane.CLOSED_OPTION when the dialog is closed.
 */
public class MessageDialog
{
	private static JFrame frame;
	private static MessageOperator operator;
	private static String errorTitle, warningTitle, questionTitle, informationTitle;
	private static String[] okOption = { "OK" };
	private static String[] okCancelOption = { "OK", "Cancel" };
	private static String[] yesNoCancelOption = { "Yes", "No", "Cancel" };

	public static void addFrame(JFrame f)
	{
		frame = f;
	}

	public static void setOperator(MessageOperator op)
	{
		operator = op;
	}

	public static void setErrorTitle(String title)
	{
		errorTitle = title;
	}

	public static void setWarningTitle(String title)
	{
		warningTitle = title;
	}

	public static void setQuestionTitle(String title)
	{
		questionTitle = title;
	}

	public static void setInformationTitle(String title)
	{
		informationTitle = title;
	}

	public static void setOkOption(String[] options)
	{
		okOption = options;
	}

	public static void setOkCancelOption(String[] options)
	{
		okCancelOption = options;
	}

	public static void setYesNoCancelOption(String[] options)
	{
		yesNoCancelOption = options;
	}

/**
 * A Throwable is shown by its text, a Component as it is.
 */
	public static void errorMessage(Object message)
	{
		show(message, JOptionPane.ERROR_MESSAGE, null, okOption, 0);
	}

	public static void warningMessage(String message)
	{
		show(message, JOptionPane.WARNING_MESSAGE, null, okOption, 0);
	}

	public static void informationMessage(String message)
	{
		show(message, JOptionPane.INFORMATION_MESSAGE, null, okOption, 0);
	}

	public static void informationMessage(Component message, Icon icon)
	{
		show(message, JOptionPane.INFORMATION_MESSAGE, icon, okOption, 0);
	}

	public static int select2Message(Object message)
	{
		return select2Message(message, JOptionPane.QUESTION_MESSAGE);
	}

	public static int select2Message(Object message, int messageType)
	{
		return select2Message(0, message, messageType);
	}

/**
 * Asks with the OK and Cancel texts; initial is the index of the button that has the focus.
 */
	public static int select2Message(int initial, Object message, int messageType)
	{
		return show(message, messageType, null, okCancelOption, initial);
	}

	private static int show(Object message, int messageType, Icon icon, String[] options, int initial)
	{
		final JOptionPane pane = new JOptionPane(message, messageType);
		pane.setIcon(icon);
		JButton[] buttons = new JButton[options.length];
		for (int i = 0; i < options.length; i++) {
			buttons[i] = new JButton(options[i]);
			buttons[i].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					pane.setValue(evt.getSource());
				}
			});
		}
		pane.setOptions(buttons);
		pane.setInitialValue(buttons[initial]);
		JDialog dialog = pane.createDialog(frame, messageType == JOptionPane.ERROR_MESSAGE ? errorTitle
			: messageType == JOptionPane.WARNING_MESSAGE ? warningTitle
			: messageType == JOptionPane.INFORMATION_MESSAGE ? informationTitle : questionTitle);
		if (operator != null) operator.setOkButton(buttons[0]);
		dialog.setVisible(true);
		dialog.dispose();
		for (int i = 0; i < buttons.length; i++) {
			if (pane.getValue() == buttons[i]) return i;
		}
		return JOptionPane.CLOSED_OPTION;
	}
}
