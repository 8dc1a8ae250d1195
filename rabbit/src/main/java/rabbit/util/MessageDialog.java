/*
 * Shows modal option-pane dialogs for information, warning and error messages, and for two-way or
 * three-way choices, all driven by static state: the owner frame, the icon image, the per-type
 * titles, the button label arrays, an optional operator and any extra window listeners. Each show
 * method first converts its message with toMessage and caps its size with setSize. It then builds
 * a JOptionPane, wraps it via getDialog, centers it with MoveWindow.toCenter and waits in
 * setVisible until the dialog closes. The choice methods then map the clicked label back to its
 * index in the current label array. While showing is false, nothing is displayed.
 */
package rabbit.util;

import java.awt.AWTEventMulticaster;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class MessageDialog {
	/**
	 * Holds the dialog most recently built by a show method; the shared closing listener sets it
	 * to null when that dialog fires windowClosing.
	 */
	static JDialog _dlg;

	public static JDialog getDialog() {
		return _dlg;
	}

	static WindowListener _listener = new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
			_dlg = null;
		}
	};

	/**
	 * Chain of caller-registered listeners combined through AWTEventMulticaster; getDialog
	 * attaches the chain as it is at creation time, so a listener added later only reaches dialogs
	 * built afterwards.
	 */
	static WindowListener _windowListener = null;
	
	public static synchronized void addWindowListener(WindowListener listener) {
		_windowListener = AWTEventMulticaster.add(_windowListener, listener);
	}
	
	public static synchronized void removeWindowListener(WindowListener listener) {
		_windowListener = AWTEventMulticaster.remove(_windowListener, listener);
	}
	
	public static String strInformationTitle = "情報";
	public static String strQuestionTitle = "質問";
	public static String strErrorTitle = "エラー";
	public static String strWarningTitle = "警告";
	public static String strPlainTitle = "";

	public static String[] strOk = {"確認"};
	public static String[] strOkCancel = {"確認", "取消し"};
	public static String[] strYesNoCancel = {"はい", "いいえ", "取消し"};

	/**
	 * When false, the message methods return without display and both choice methods return 2 at
	 * once.
	 */
	static boolean showing = true;
	static JFrame frame;
	static Image iconImage;
	static String informationTitle = "情報";
	static String questionTitle = "質問";
	static String errorTitle = "エラー";
	static String warningTitle = "警告";
	static String plainTitle = "";

	/**
	 * These label arrays are passed to JOptionPane as its option objects, and a choice result is
	 * the clicked label's position, so the order of each array fixes what the returned numbers
	 * mean.
	 */
	static String okOption[] = strOk;
	static String[] okCancelOption = strOkCancel;
	static String[] yesNoCancelOption = strYesNoCancel;
	/**
	 * When set, it is handed the dialog's OK button before each choice dialog is packed and shown.
	 */
	static MessageOperator _operator;
	
	/**
	 * Demo: each press installs an operator that disables the dialog's OK button and keeps it in a
	 * one-element array, so the checkbox can re-enable it only while checked; the info button
	 * opens a two-way choice, the others a three-way one.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("MessageDialog");
		
		MessageDialog.addFrame(frame);
		MessageDialog.setInformationTitle("MessageDialog 情報");
		MessageDialog.setWarningTitle("MessageDialog 警告");
		MessageDialog.setErrorTitle("MessageDialog エラー");

		JButton bInfo = new JButton("情報");
		JButton bWarning = new JButton("警告");
		JButton bError = new JButton("エラー");
		final ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				final JButton bTarget[] = new JButton[1];

				MessageDialog.setOperator(new MessageOperator() {
					public void setOkButton(JButton bOk) {
						bOk.setEnabled(false);
						bTarget[0] = bOk;
					}
				});
				
				JLabel label = new JLabel("チェックを入れて下さい。");
				final JCheckBox cbOk = new JCheckBox();				
				cbOk.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						bTarget[0].setEnabled(cbOk.isSelected());
					}
				});
				
				JPanel panel = new JPanel();
				panel.add(cbOk);
				panel.add(label);
				
				Object obj = evt.getSource();
				if (evt.getSource() == bInfo)
					MessageDialog.select2Message(panel, JOptionPane.INFORMATION_MESSAGE);
				else
					MessageDialog.select3Message(panel, (obj == bWarning ? JOptionPane.WARNING_MESSAGE : JOptionPane.ERROR_MESSAGE)); 
			}
		};
		
		bInfo.addActionListener(listener);
		bWarning.addActionListener(listener);
		bError.addActionListener(listener);
		
		JPanel p = new JPanel();
		p.add(bInfo);
		p.add(bWarning);
		p.add(bError);
		
		frame.getContentPane().add(p);
		
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
	
	public static void setOperator(MessageOperator operator) {
		_operator = operator;
	}

	public static boolean isShowing() {
		return showing;
	}

	public static void setShowing(boolean flag) {
		showing = flag;
	}

	static Frame getFrame() {
		return frame;
	}

	public static void addFrame(JFrame jframe) {
		frame = jframe;
	}

	public static void removeFrame(JFrame jframe) {
		if (frame == jframe)
			frame = null;
	}

	public static void setIcon(Image iconImage) {
		MessageDialog.iconImage = iconImage;
	}

	public static void setInformationTitle(String s) { informationTitle = s; }

	public static void setQuestionTitle(String s) { questionTitle = s; }

	public static void setErrorTitle(String s) { errorTitle = s; }

	public static void setWarningTitle(String s) { warningTitle = s; }

	public static void setPlainTitle(String s) { plainTitle = s; }

	/**
	 * Arrays shorter than required are ignored, which keeps index 0 valid for okOption, indexes
	 * 0–1 for okCancelOption and 0–2 for yesNoCancelOption.
	 */
	public static void setOkOption(String[] as) {
		if(as.length >= 1)
			okOption = as;
	}

	public static String[] getOkCancelOption() {
		return okCancelOption;
	}

	public static void setOkCancelOption(String[] as) {
		if(as.length >= 2)
			okCancelOption = as;
	}

	public static String[] getYesNoCancelOption() {
		return yesNoCancelOption;
	}

	public static void setYesNoCancelOption(String[] as) {
		if(as.length >= 3)
			yesNoCancelOption = as;
	}
	
	/**
	 * The stored icon image is set first, but a non-null frame's icon replaces it, so the owner
	 * frame's icon wins; the closing listener is always added, the caller chain only when one is
	 * registered.
	 */
	static JDialog getDialog(JOptionPane optionPane, JFrame frame, String title) {
		JDialog dialog = optionPane.createDialog(frame, title);
		dialog.setIconImage(iconImage);
				
		dialog.addWindowListener(_listener);

		WindowListener windowListener = _windowListener;
		if (_windowListener != null)
			dialog.addWindowListener(windowListener);
		
		if(frame != null)
			dialog.setIconImage(frame.getIconImage());
		
		return dialog;
	}

	public static void informationMessage(Object obj) {
		informationMessage(obj, null);
	}

	public static void informationMessage(Object obj, Icon icon) {
		if(showing) {
			obj = toMessage(obj);
			setSize(obj);
			// Because a custom options array is given, JOptionPane draws buttons from okOption and
			// ignores the YES_NO option type, so only the okOption labels appear, with the first
			// as default.
			JOptionPane opane = new JOptionPane(obj, JOptionPane.INFORMATION_MESSAGE, JOptionPane.YES_NO_OPTION, icon, okOption, okOption[0]);
			JDialog dlg = _dlg = getDialog(opane, frame, informationTitle);
			dlg.pack();
			MoveWindow.toCenter(dlg);
			// createDialog yields a modal dialog, so this call blocks until it closes; dispose
			// then releases its native resources.
			dlg.setVisible(true);
			dlg.dispose();
		}
	}

	/**
	 * Nothing is shown unless the ErrorMessage reports an error.
	 */
	public static void errorMessage(ErrorMessage errormessage) {
		if(errormessage.isError())
			errorMessage(errormessage.getErrorMessage());
	}

	public static void errorMessage(Object obj) {
		if(showing) {
			// An exception's stack trace goes to standard error before the message is shown.
			if(obj instanceof Exception)
				((Exception) obj).printStackTrace();
			obj = toMessage(obj);
			setSize(obj);

			JOptionPane opane = new JOptionPane(obj, JOptionPane.ERROR_MESSAGE, JOptionPane.YES_NO_OPTION, null, okOption, okOption[0]);
			JDialog dlg = _dlg = getDialog(opane, frame, errorTitle);
			dlg.pack();
			MoveWindow.toCenter(dlg);
			dlg.setVisible(true);
			dlg.dispose();
		}
	}

	public static void warningMessage(Object obj) {
		if(showing) {
			obj = toMessage(obj);
			setSize(obj);
			JOptionPane opane = new JOptionPane(obj, JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, null, okOption, okOption[0]);
			JDialog dlg = _dlg = getDialog(opane, frame, warningTitle);
			dlg.pack();
			MoveWindow.toCenter(dlg);
			dlg.setVisible(true);
			dlg.dispose();
		}
	}

	public static int select2Message(Object obj) {
		return select2Message(0, obj, JOptionPane.QUESTION_MESSAGE);
	}

	public static int select2Message(int ai, Object obj) {
		return select2Message(ai, obj, JOptionPane.QUESTION_MESSAGE);
	}

	public static int select2Message(Object obj, int messageType) {
		return select2Message(0, obj, messageType);
	}

	public static int select2Message(int ai, Object obj, int messageType) {
		if (showing) {
			obj = toMessage(obj);
			setSize(obj);
			// ai selects the default button; a negative ai gives no default, and ai must be below
			// the array length or indexing throws.
			JOptionPane opane = new JOptionPane(obj, messageType, JOptionPane.OK_CANCEL_OPTION, null, okCancelOption, (ai >= 0 ? okCancelOption[ai] : null));
			JDialog dlg = _dlg = getDialog(opane, frame, getOptionTitle(messageType));
			
			// The button is found by its label, so the operator may receive null if no button text
			// matches.
			if (_operator != null)
				_operator.setOkButton(getOkButton(dlg.getContentPane()));
			
			dlg.pack();
			MoveWindow.toCenter(dlg);
			dlg.setVisible(true);
			dlg.dispose();
			int ans = 2;
			// getValue returns the clicked option object; if the window is closed instead, no
			// label matches. For example, clicking the second label returns 1, while closing the
			// window returns JOptionPane.CLOSED_OPTION (-1).
			Object selectedValue = opane.getValue();
			if (selectedValue != null) {
				for (int counter = 0, maxCounter = okCancelOption.length; counter < maxCounter; counter++)
					if (okCancelOption[counter].equals(selectedValue))
						return counter;
			}
			ans = JOptionPane.CLOSED_OPTION;
			return ans;
		} else {
			return 2;
		}
	}

	/**
	 * Depth-first search of the component tree for the first JButton whose text equals the first
	 * OK/Cancel label or the first Yes/No/Cancel label; returns null if none is found. A JButton
	 * is itself a Container, so its children are searched too when its text does not match.
	 */
	static JButton getOkButton(Container c) {
		Component[] comp = c.getComponents();
		int len = comp.length;
		for (int i = 0; i < len; i++) {
			if (comp[i] instanceof JButton) {
				String text = ((JButton) comp[i]).getText();
				if (text.equals(okCancelOption[0]) || text.equals(yesNoCancelOption[0]))
					return (JButton) comp[i];
			}
			if (comp[i] instanceof Container) {
				JButton button = getOkButton((Container) comp[i]);
				if (button != null)
					return button;
			}
		}
		return null;
	}
	
	public static int select3Message(Object obj) {
		return select3Message(0, obj, JOptionPane.QUESTION_MESSAGE);
	}

	public static int select3Message(Object obj, int messageType) {
		return select3Message(0, obj, messageType);
	}

	public static int select3Message(int ai, Object obj) {
		return select3Message(ai, obj, JOptionPane.QUESTION_MESSAGE);
	}

	public static int select3Message(int ai, Object obj, int messageType) {
		if (showing) {
			obj = toMessage(obj);
			setSize(obj);

			JOptionPane opane = new JOptionPane(obj, messageType, JOptionPane.YES_NO_CANCEL_OPTION, null, yesNoCancelOption, (ai >= 0 ? yesNoCancelOption[ai] : null));
			JDialog dlg = _dlg = getDialog(opane, frame, getOptionTitle(messageType));

			if (_operator != null)
				_operator.setOkButton(getOkButton(dlg.getContentPane()));
			
			dlg.pack();
			MoveWindow.toCenter(dlg);
			dlg.setVisible(true);
			dlg.dispose();
			int ans = 2;
			Object selectedValue = opane.getValue();
			if (selectedValue != null) {
				for (int counter = 0, maxCounter = yesNoCancelOption.length; counter < maxCounter; counter++)
					if (yesNoCancelOption[counter].equals(selectedValue))
						return counter;
			}
			ans = JOptionPane.CLOSED_OPTION;
			return ans;
		} else {
			return 2;
		}
	}

	/**
	 * Exceptions become a read-only text area whose text is toString up to and including the first
	 * colon, followed by the rest wrapped into lines. With no colon, indexOf gives -1, so i is 0,
	 * the prefix is empty and the whole string is wrapped. Components pass through unchanged;
	 * anything else becomes an HTML label with each newline turned into <BR>.
	 */
	public static Object toMessage(Object obj) {
		Component comp;
		if(obj instanceof Exception) {
			Exception exception = (Exception)obj;
			String s = exception.toString();
			int i = s.indexOf(':') + 1;
			String body = s.substring(i);
			String lines = "";
			// wrap the message into lines of about 60 columns, wide characters counting twice
			int j = body.length();
			int k = 0;
			while(k < j) {
				int ch = 0;
				int start = k;
				int col = 0;
				// Takes characters until 60 columns are used; a character at or above 256 adds an
				// extra column, so 30 such characters fill a line.
				for(; k < j && col < 60; k++, col++) {
					ch = body.charAt(k);
					if(ch >= 256)
						col++;
				}

				// Extends the line until the last character read is a space or a wide character,
				// so a word is not split and the space stays at the end of the line. For example,
				// if column 60 falls inside a word, the line runs through the next space.
				for(; k < j && ch != ' ' && ch < 256; ch = body.charAt(k++))
					;
				// Each line starts with a newline, so the wrapped body begins on the line below
				// the prefix.
				lines = lines + "\n" + body.substring(start, k);
			}

			JTextArea tarea = new JTextArea(s.substring(0, i) + lines) {
				public void paint(Graphics g) {
					RabbitConstants.setRenderingHint((Graphics2D)g, null);
					super.paint(g);
				}
			};
			tarea.setEditable(false);
			comp = tarea;
		} else if(obj instanceof Component) {
			comp = (Component)obj;
		} else {
			comp = new RenderingLabel("<HTML>" + obj.toString().replaceAll("\\n", "<BR>"));
		}
		return comp;
	}

	/**
	 * Caps the preferred size at 80% of the screen width and 60% of its height. On a 1920×1080
	 * screen the limits are 1536×648, so a 2000×300 component becomes 1536×300. Objects that are
	 * not JComponents are left unchanged.
	 */
	static void setSize(Object obj) {
		if (obj instanceof JComponent) {
			JComponent comp = (JComponent) obj;
			Dimension d = comp.getPreferredSize();
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension d1 = toolkit.getScreenSize();
			int i = d1.width * 8/ 10;
			int j = d1.height * 6/ 10;
			if(d.width > i || d.height > j) {
				Dimension d2 = new Dimension(Math.min(d.width, i), Math.min(d.height, j));
				comp.setPreferredSize(d2);
			}
		}
	}

	/**
	 * Maps JOptionPane message types (ERROR, INFORMATION, WARNING, PLAIN) to their titles; any
	 * other value gets the question title.
	 */
	static String getOptionTitle(int messageType) {
		return (messageType != JOptionPane.ERROR_MESSAGE ? 
				(messageType != JOptionPane.WARNING_MESSAGE ? 
						(messageType != JOptionPane.INFORMATION_MESSAGE ? 
								(messageType != JOptionPane.PLAIN_MESSAGE ? questionTitle : plainTitle) 
										: informationTitle) 
										: warningTitle) 
										: errorTitle);
	}

}
