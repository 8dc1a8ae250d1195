package rabbit.util;

import javax.swing.UIDefaults;

/**
 * The defaults of the look and feel that RabbitLookAndFeel wraps.
 */
@SuppressWarnings("serial")
public class RabbitUIDefaults extends UIDefaults {
	/**
	 * Copies the given defaults' entries once; later changes to them are not seen here.
	 */
	public RabbitUIDefaults(UIDefaults defaults) {
		putAll(defaults);
	}
}
