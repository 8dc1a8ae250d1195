/*
 * Holds shared static helpers for the Swing user interface. It reports the platform and JDK,
 * formats dates with a two-digit hour, and measures the usable screen. It finds a component by
 * exact class and sets text rendering hints. It also hides a window when Escape is pressed. That
 * Escape listener is installed recursively on a frame's or dialog's content pane. Key codes
 * registered through deterrentKeyCode are ignored by the listener until that key is released.
 */
package rabbit.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;

public class RabbitConstants {
	public final static boolean CLEANUP = true;
	public final static boolean CLEAN_FONTS = true;
	public final static boolean GRAPHICS_DISPOSE = true;
	public final static boolean OBSERVED_DRAW_IMAGE = false;
	public final static int BUTTON_MASK = InputEvent.BUTTON1_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON3_MASK;
	static public String DEFAULT_FONT_NAME = "メイリオ";
	static public int DEFAULT_FONT_STYLE = Font.BOLD;

	static public int getFontStyle() {
		return DEFAULT_FONT_STYLE;
	}

	static public void setFontStyle(int style) {
		// Keeps only the Font.BOLD (1) and Font.ITALIC (2) bits, e.g. 7 becomes 3, bold italic.
		DEFAULT_FONT_STYLE = style & 0x03;
	}

	static public boolean isAfterJDK(String version) {
		// Reads the first three characters as a number, e.g. "1.8.0_292" gives 1.8; for version
		// strings like "11.0.2" this gives "11." and "17", shorter, is read whole.
		String ver = System.getProperty("java.version");
		ver = ver.substring(0, Math.min(3, ver.length()));
		// Example: "1.8" against "1.6" gives 1.8 >= 1.6, true; a prefix that is not a number, such
		// as "9-e" from "9-ea", makes parseDouble throw NumberFormatException.
		if (Double.parseDouble(ver) >= Double.parseDouble(version))
			return true;
		return false;
	}

	static public boolean isOldJDK() {
		String ver = System.getProperty("java.version");
		// Only exact strings match; a full version such as "1.2.2" returns false.
		if (ver.equals("1.0") || ver.equals("1.1") || ver.equals("1.2"))
			return true;
		return false;
	}

	static public boolean isSlowable() {
		return isLinux();
	}

	static public boolean isLinux() {
		return System.getProperty("os.name").startsWith("Linux");
	}

	static public boolean isMac() {
		return System.getProperty("os.name").startsWith("Mac");
	}

	static public boolean isWindows() {
		return System.getProperty("os.name").startsWith("Windows");
	}

	static public String getDateFormat(long date) {
		return getDateFormat(new Date(date));
	}

	static public String getDateFormat(Date date) {
		String str = DateFormat.getDateTimeInstance().format(date);
		int index = str.indexOf(' ');
		// Uses the default locale's date-time format; a one-digit hour after the first space, as
		// in " 9:05:06", gets a leading zero, giving " 09:05:06".
		if (index >= 0 && str.charAt(index + 2) == ':')
			str = str.substring(0, ++index) + "0" + str.substring(index);
		return str;
	}

	static public String getShortDateFormat(long date) {
		// Drops the first two characters of the formatted text; where it starts with a four-digit
		// year, this leaves two year digits.
		return getDateFormat(date).substring(2);
	}

	static public String getShortDateFormat(Date date) {
		return getDateFormat(date).substring(2);
	}

	static public Dimension getScreenSize(Dimension pSize) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension sysd = toolkit.getScreenSize();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration();
		Insets ins = toolkit.getScreenInsets(dgc);
		// Subtracts the default screen's insets, e.g. a 1920x1080 screen with a 40-pixel bottom
		// inset gives 1920x1040; a non-null pSize is filled in and returned instead of a new
		// object.
		int w = sysd.width  - ins.left - ins.right;
		int h = sysd.height - ins.top  - ins.bottom;
		if (pSize == null)
			pSize = new Dimension(w, h);
		else {
			pSize.width  = w;
			pSize.height = h;
		}
		return pSize;
	}

	static public Rectangle getScreenBounds(Rectangle r) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension sysd = toolkit.getScreenSize();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration();
		Insets ins = toolkit.getScreenInsets(dgc);
		int w = sysd.width  - ins.left - ins.right;
		int h = sysd.height - ins.top  - ins.bottom;
		if (r == null)
			r = new Rectangle(ins.left, ins.top, w, h);
		else {
			r.x = ins.left;
			r.y = ins.top;
			r.width  = w;
			r.height = h;
		}
		return r;
	}

	static public Component getChild(Container parent, Class tclass) {
		// Compares the exact class, so subclasses do not match. Search is depth-first in child
		// order, starting with parent itself, and returns the first hit or null.
		if (parent.getClass() == tclass) {
			return parent;
		}
		Component tchild = null;
		Component[] child = parent.getComponents();
		int len = child.length;
		for (int i = 0; i < len; ++i) {
			if (child[i] instanceof Container) {
				Component cc = getChild((Container) child[i], tclass);
				if (cc != null) {
					tchild = cc;
					break;
				}
			}
		}
		return tchild;
	}

	static final KeyListener escListener = new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				Integer key = evt.getKeyCode();
				// A code registered through deterrentKeyCode is ignored on press and removed on
				// release. So one press-and-release of that key is skipped, and the next Escape
				// hides the window.
				if (_hDeterrentKeyCode.get(key) != null)
					return;
				if (key.intValue() == KeyEvent.VK_ESCAPE) {
					// Walks up the parents to the nearest Window and hides it without disposing
					// it.
					for (Component comp = evt.getComponent(); comp != null; comp = comp.getParent()) {
						if (comp instanceof Window) {
							Window window = (Window) comp;
							window.setVisible(false);
							break;
						}
					}
				}
			}
			public void keyReleased(KeyEvent evt) {
				Integer key = evt.getKeyCode();
				if (_hDeterrentKeyCode.get(key) != null) {
					resetKeyCode(key);
				}
			}
		};

	public static void printProperties() {
		ArrayList<String> list = new ArrayList<String>();
		Properties prop = System.getProperties();
		Enumeration<Object> keys = prop.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			list.add(key + "=" + System.getProperty(key));
		}
		int len = list.size();
		String[] aprop = list.toArray(new String[len]);
		Arrays.sort(aprop, new Comparator<String>() {
				public int compare(String prev, String next) {
					return prev.compareTo(next);
				}
			});
		for (int i = 0; i < len; ++i) {
			System.out.println(aprop[i]);
		}
	}

	/**
	 * Used as a set of suppressed key codes, each mapped to itself; Hashtable synchronizes each
	 * access.
	 */
	static Hashtable<Integer, Integer> _hDeterrentKeyCode = new Hashtable<Integer, Integer>();

	public static void deterrentKeyCode(int code) {
		Integer key = Integer.valueOf(code);
		_hDeterrentKeyCode.put(key, key);
	}

	public static void resetKeyCode(int code) {
		_hDeterrentKeyCode.remove(Integer.valueOf(code));
	}

	public static void setEscapeListener(Window window) {
		setKeyListener(window, escListener);
	}

	public static KeyListener getEscapeListener() {
		return escListener;
	}

	public static void setKeyListener(Window window, KeyListener listener) {
		// Only JFrame and JDialog are handled, and their content pane must be a JComponent; other
		// windows are left unchanged.
		if (window instanceof JFrame)
			_setKeyListener((JComponent) ((JFrame) window).getContentPane(), listener);
		else if (window instanceof JDialog)
			_setKeyListener((JComponent) ((JDialog) window).getContentPane(), listener);
	}

	public static void _setKeyListener(JComponent comp, KeyListener listener) {
		// Removing first keeps repeated calls from registering the listener twice on a component;
		// only components present now get it.
		comp.removeKeyListener(listener);
		comp.addKeyListener(listener);
		Component[] comps = comp.getComponents();
		int len = comps.length;
		for (int i = 0; i < len; ++i) {
			if (comps[i] instanceof JComponent)
				_setKeyListener((JComponent) comps[i], listener);
		}
	}

	public static void _resetKeyListener(JComponent comp, KeyListener listener) {
		comp.removeKeyListener(listener);
		Component[] comps = comp.getComponents();
		int len = comps.length;
		for (int i = 0; i < len; ++i) {
			if (comps[i] instanceof JComponent)
				_resetKeyListener((JComponent) comps[i], listener);
		}
	}

	/**
	 * Accepted range of the LCD text contrast hint; values outside it, or null, leave that hint
	 * unset.
	 */
	public final static int CONTRAST_MAX = 250;
	public final static int CONTRAST_DEFAULT = 170;
	public final static int CONTRAST_MIN = 100;
	
	public static void setRenderingHint(Graphics2D g2, Integer contrastValue) {
		g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
		if (contrastValue != null && CONTRAST_MIN <= contrastValue && contrastValue <= CONTRAST_MAX)
			g2.setRenderingHint(RenderingHints.KEY_TEXT_LCD_CONTRAST, contrastValue);
	}
}
