/*
 * Shows HTML pages in a read-only JEditorPane inside a scroll pane; an activated link is loaded
 * into the same pane through setURL, and a page that fails to load is reported by
 * MessageDialog.errorMessage rather than thrown.
 */
package rabbit.util;

import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * HTML のページを表示するフレーム。リンクをクリックすると同じフレームにそのページを表示する。
 */
@SuppressWarnings("serial")
public class SimpleHTMLFrame extends JFrame {
	JEditorPane _pane = new JEditorPane();

	public SimpleHTMLFrame(String title) {
		super(title);
		_pane.setEditable(false);
		_pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent evt) {
				// Only ACTIVATED events load a page; entering or leaving a link does nothing.
				if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						setURL(evt.getURL());
					} catch (IOException e) {
						MessageDialog.errorMessage(e);
					}
				}
			}
		});
		getContentPane().add(new JScrollPane(_pane));
	}

	public void setURL(URL url) throws IOException {
		_pane.setPage(url);
	}
}
