/*
 * Shows a styled text console in which other code queues coloured messages and the user types
 * input after the last message. normalMessage, warningMessage and errorMessage strip backspace
 * characters, optionally prefix a timestamp, and put the message on _queue. They return at once. A
 * daemon worker thread started in setInit takes each message in order and appends it on its own
 * line in its colour. It then moves _editable_pos to the end of that text. processKeyEvent and
 * processInputMethodEvent read _editable_pos to keep the caret and Backspace from changing earlier
 * output, and they switch typed text to the input style.
 */
package rabbit.util;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.text.AttributedCharacterIterator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;

public class RConsole extends JEditorPane {
	/**
	 * Demo window: the Append button and Enter in the field both append the field text plus a
	 * newline, and Clear empties the console.
	 */
	public static void main(String[] args) {
		JFrame frame = new JFrame("RConsole");
		final JTextField field = new JTextField(50);
		JButton bAppend = new JButton("Append");
		JButton bClear = new JButton("Clear");
		final RConsole console = new RConsole();
		bClear.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					console.clear();
				}
			});
		ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					console.append(field.getText() + "\n");
				}
			};
		bAppend.addActionListener(listener);
		field.addActionListener(listener);
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(bClear);
		buttonPanel.add(bAppend);
		buttonPanel.add(field);
		JPanel panel = new JPanel();
		panel.setLayout(new GridLayout(2, 1));
		panel.add(buttonPanel);
		panel.add(new JScrollPane(console));
		frame.getContentPane().add(panel);
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}

	/**
	 * _isInit becomes true after the first scroll to the bottom; _isPrintDate is read when each
	 * message is queued, not when it is shown.
	 */
	boolean _isInit, _isPrintDate;
	/**
	 * Document offset where user-editable text begins, the end of the last worker-inserted
	 * message; clear resets it to 0, while append leaves it unchanged.
	 */
	int _editable_pos;

	public RConsole() {
		this(false);
	}
	
	public RConsole(boolean isPrintDate) {
		_isPrintDate = isPrintDate;
		setInit();
	}

	public void append(String text) {
		// Moving the caret to the end also drops any selection, so replaceSelection only inserts
		// the text there.
		setCaretPosition(getDocument().getLength());
		replaceSelection(text);
	}

	/**
	 * Overridden so callers cannot replace the content through the inherited method; it only
	 * prints a stack trace and leaves the document as it is.
	 */
	public void setText(String text) {
		(new Exception("RConsole.setText can't be called. There's clear instead.")).printStackTrace();
	}

	public void clear() {
		super.setText("");
		_editable_pos = 0;
	}

	/**
	 * Scrolls to the bottom on each resize until setScrollBarPosition finds a visible vertical
	 * bar, which sets _isInit and removes this listener.
	 */
	ComponentListener _componentListener = new ComponentListener() {
		public void componentShown(ComponentEvent evt) {}
		public void componentResized(ComponentEvent evt) {
			if (! _isInit) {
				setScrollBarPosition();
			}
		}
		public void componentMoved(ComponentEvent evt) {}
		public void componentHidden(ComponentEvent evt) {}
	};
	
	boolean _caretUpdate;
	int _committedCharacterCount;

	void setInit() {
		setDocument(new DefaultStyledDocument(new StyleContext()));
		MutableAttributeSet attr = new SimpleAttributeSet();
		StyleConstants.setForeground(attr, new Color(255, 255, 0));
		addCaretListener(new CaretListener() {
				public void caretUpdate(CaretEvent evt) {
					_caretUpdate = true;
					_caretUpdate = false;
				}
			});
		addComponentListener(_componentListener);
		Font font = getFont();
		// Keeps the current style and size and changes only the font family.
		setFont(new Font("ＭＳ 明朝", font.getStyle(), font.getSize()));
		setDocument(new DefaultStyledDocument());
		// setEditorKit installs the kit's own default document, a DefaultStyledDocument, so that
		// is the document the worker and the input handlers later cast.
		setEditorKit(new StyledEditorKit());
		_foregroundActionInput = new StyledEditorKit.ForegroundAction("set-foreground-input", _inputColor);
		_boldAction = new StyledEditorKit.BoldAction();
		// worker thread that appends queued messages to the document; a daemon, so it never keeps
		// the program running
		Thread worker = new Thread(new Runnable() {
				public void run() {
					try {
						for (;;) {
							ConsoleMessage cm = null;
							try {
								cm = _queue.take();
							} catch (InterruptedException ie) {
								ie.printStackTrace();
							}
							DefaultStyledDocument doc = (DefaultStyledDocument) getDocument();
							Caret caret = getCaret();
							int length = getDocument().getLength();
							caret.setDot(length);

							try {
								String message;
								// An empty document, or one already ending in a newline, takes the
								// message as is; otherwise a newline is prefixed. Example:
								// document "abc" (length 3) and message "hi" give "\nhi", inserted
								// at 3, with _editable_pos = 6.
								if (length <= 0 || doc.getText(length - 1, 1).charAt(0) == '\n')
									message = cm.message;
								else
									message = "\n" + cm.message;
								int len = message.length();
								synchronized (doc) {
									doc.insertString(length, message, null);
									_editable_pos = length + len;
									SimpleAttributeSet saset = new SimpleAttributeSet();
									StyleConstants.ColorConstants.setForeground(saset, cm.fgcolor);
									// With replace set to true, the inserted range gets only the
									// message colour and carries no earlier attributes. That range
									// includes the added newline.
									doc.setCharacterAttributes(length, len, saset, true);
								}
							} catch (BadLocationException e) {
								e.printStackTrace();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		worker.setDaemon(true);
		worker.start();
	}

	/**
	 * Acts only when the console sits in a JScrollPane viewport whose vertical bar is visible. It
	 * then scrolls to the maximum once and stops listening for resizes.
	 */
	void setScrollBarPosition() {
		Container parent = getParent();
		if (parent instanceof JViewport) {
			JViewport vport = (JViewport) parent;
			Container vparent = vport.getParent();
			if (vparent instanceof JScrollPane) {
				JScrollPane pane = (JScrollPane) vparent;
				JScrollBar vbar = pane.getVerticalScrollBar();
				if (vbar.isVisible()) {
					_isInit = true;
					removeComponentListener(_componentListener);
					synchronized (vbar) {
						vbar.setValue(vbar.getMaximum());
					}
				}
			}
		}
	}

	public boolean isPrintDate() {
		return _isPrintDate;
	}

	/**
	 * Sets the same flag that isPrintDate returns; it affects messages queued afterwards.
	 */
	public void setPrintTime(boolean isPrintDate) {
		_isPrintDate = isPrintDate;
	}

	String cleanMessage(String message) {
		// The literal holds the backspace character, so runs of it are removed, e.g. "ab\b\bc"
		// becomes "abc".
		return message.replaceAll("\b+", "");
	}

	public void normalMessage (String message) {
		printMessage(message, _normalColor);
	}

	public void warningMessage(String message) {
		printMessage(message, _warningColor);
	}

	public void errorMessage  (String message) {
		printMessage(message, _errorColor);
	}

	/**
	 * Only queues the message, so the text appears after the worker takes it; the FIFO queue keeps
	 * messages from one caller in order.
	 */
	void printMessage(String message, Color fgcolor) {
		message = cleanMessage(message);
		ConsoleMessage cmessage = new ConsoleMessage(message, fgcolor, _isPrintDate);
		_queue.add(cmessage);
	}

	class ConsoleMessage {
		String message;
		Color fgcolor;
		ConsoleMessage(String message, Color fgcolor, boolean isPrintDate) {
			// The timestamp is taken when the message is created, that is when it is queued, and
			// has the form "yyyy/MM/dd HH:mm:ss " before the text.
			this.message = (isPrintDate ? new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()) + " " : "") + message;
			this.fgcolor = fgcolor;
		}
	}

	final static Color _inputColor = new Color(0x10, 0x70, 0x10);
	final static Color _normalColor = Color.black;
	final static Color _warningColor = new Color(0x10, 0x10, 0xF0);
	final static Color _errorColor = new Color(0xFF, 0x40, 0x00);
	StyledEditorKit.ForegroundAction _foregroundActionInput;
	StyledEditorKit.BoldAction _boldAction;
	/**
	 * Unbounded queue between any thread that prints and the single worker; add never blocks, and
	 * take blocks the worker while it is empty.
	 */
	LinkedBlockingQueue<ConsoleMessage> _queue = new LinkedBlockingQueue<ConsoleMessage>();

	void setInputMode() {
		// Text typed next gets the input colour and bold.
		_foregroundActionInput.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) _foregroundActionInput.getValue(Action.NAME)));
		_boldAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "true"));
	}

	protected void processInputMethodEvent(InputMethodEvent evt) {
		AttributedCharacterIterator attr = evt.getText();
		if (attr == null) {
			DefaultStyledDocument doc = (DefaultStyledDocument) getDocument();
			int len = doc.getLength();
			SimpleAttributeSet saset = new SimpleAttributeSet();
			StyleConstants.ColorConstants.setForeground(saset, _inputColor);
			// A text-less event recolours the last _committedCharacterCount characters with the
			// input colour. Example: length 10 and count 2 colour offsets 8 to 10.
			doc.setCharacterAttributes(len - _committedCharacterCount, _committedCharacterCount, saset, true);
		} else {
			int committedCharacterCount = evt.getCommittedCharacterCount();
			if (committedCharacterCount > 0) {
				_committedCharacterCount = committedCharacterCount;
				Caret caret = getCaret();
				DefaultStyledDocument doc = (DefaultStyledDocument) getDocument();
				int pos = caret.getDot();
				// Committed text would otherwise be inserted inside earlier output, so the caret
				// is sent to the end first.
				if (pos < _editable_pos) {
					caret.setDot(doc.getLength());
				}
			}
		}
		super.processInputMethodEvent(evt);
	}

	protected void processKeyEvent(KeyEvent evt) {
		switch (evt.getID()) {
		case KeyEvent.KEY_PRESSED:
			// Only printable key presses without Alt or Ctrl are handled; arrow and other keys
			// without a character pass through, so the caret can still move freely.
			if (evt.isAltDown() || evt.isControlDown() || evt.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
				break;
			Caret caret = getCaret();
			int pos = caret.getDot();
			// Backspace is allowed only after _editable_pos; otherwise the caret jumps to the end
			// and the key is consumed.
			if (evt.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
				if (pos > _editable_pos)
					break;
				StyledDocument doc = (StyledDocument) getDocument();
				caret.setDot(doc.getLength());
				// Consuming the event keeps the text component's key bindings from deleting a
				// character of earlier output.
				evt.consume();
			} else {
				StyledDocument doc = (StyledDocument) getDocument();
				// Typed characters always land after the output, at the end if the caret was
				// before _editable_pos.
				if (pos < _editable_pos)
					caret.setDot(doc.getLength());
				setInputMode();
			}
			break;
		default:
			break;
		}
		super.processKeyEvent(evt);
	}

}
