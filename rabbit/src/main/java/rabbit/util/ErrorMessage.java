package rabbit.util;

/**
 * An error state that MessageDialog.errorMessage shows when there is one.
 */
public interface ErrorMessage {
	/**
	 * Reports whether getErrorMessage holds a message to show.
	 */
	public boolean isError();

	public Object getErrorMessage();
}
