/*
 * Wraps another BasicLookAndFeel and forwards initialization, support checks and the native flag
 * to it. Its name, ID and description are the wrapped ones with "(RabbitLookAndFeel)" appended.
 * getDefaults wraps the other look and feel's defaults in a RabbitUIDefaults once and then returns
 * that cached object. The init and install methods only pass their calls to the BasicLookAndFeel
 * versions.
 */
package rabbit.util;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.basic.BasicLookAndFeel;

/*
  使い方の例
  UIManager.setLookAndFeel(new RabbitLookAndFeel((BasicLookAndFeel) UIManager.getLookAndFeel()));
  または
  Class cls = Class.forName(class-name);
  UIManager.setLookAndFeel(new RabbitLookAndFeel((BasicLookAndFeel) cls.newInstance()));
*/

public class RabbitLookAndFeel extends BasicLookAndFeel {
	private BasicLookAndFeel lookAndFeel;
	private RabbitUIDefaults defaults;
	
	public RabbitLookAndFeel(BasicLookAndFeel lookAndFeel) {
		this.lookAndFeel = lookAndFeel;
	}

	public UIDefaults getDefaults() {
		// Built on the first call only; later calls return the same object even if the wrapped
		// look and feel's defaults change. The check has no synchronization.
		if (defaults == null) {
			defaults = new RabbitUIDefaults(lookAndFeel.getDefaults());
		}
		return defaults;
	}

	protected void initClassDefaults(UIDefaults table) {
		super.initClassDefaults(table);
	}

	protected void initComponentDefaults(UIDefaults table) {
		super.initComponentDefaults(table);
	}

	protected void initSystemColorDefaults(UIDefaults table) {
		super.initSystemColorDefaults(table);
	}

	protected void loadSystemColors(UIDefaults table, String[] systemColors, boolean useNative) {
		super.loadSystemColors(table, systemColors, useNative);
	}

	public String getDescription() {
		return lookAndFeel.getDescription() + "(RabbitLookAndFeel)";
	}

	public String getID() {
		return lookAndFeel.getID() + "(RabbitLookAndFeel)";
	}

	public String getName() {
		return lookAndFeel.getName() + "(RabbitLookAndFeel)";
	}

	public void initialize() {
		lookAndFeel.initialize();
	}

	public static void installBorder(JComponent c, String defaultBorderName) {
		BasicLookAndFeel.installBorder(c, defaultBorderName);
	}

	public static void installColors(JComponent c, String defaultBgName, String defaultFgName) {
		BasicLookAndFeel.installColors(c, defaultBgName, defaultFgName);
	}

	public static void installColorsAndFont(JComponent c, String defaultBgName, String defaultFgName, String defaultFontName) {
		BasicLookAndFeel.installColorsAndFont(c, defaultBgName, defaultFgName, defaultFontName);
	}

	public boolean isNativeLookAndFeel() {
		return lookAndFeel.isNativeLookAndFeel();
	}

	public boolean isSupportedLookAndFeel() {
		return lookAndFeel.isSupportedLookAndFeel();
	}

	public String toString() {
		return "rabbit.util.RabbitLookAndFeel[ using " + lookAndFeel.toString() + "]";
	}

	public void uninitialize() {
		lookAndFeel.uninitialize();
	}

}
