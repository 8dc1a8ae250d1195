package rabbit.util;

import javax.swing.JButton;

/**
 * Handed the first-label button of a select dialog before it is shown.
 */
public interface MessageOperator {
	/**
	 * Receives null when no button shows a first label.
	 */
	public void setOkButton(JButton bOk);
}
