package rabbit.util;

import javax.swing.JButton;

/**
 * Hook that MessageDialog hands the OK button of its next dialog, before that dialog shows.
 */
public interface MessageOperator
{
	public void setOkButton(JButton bOk);
}
