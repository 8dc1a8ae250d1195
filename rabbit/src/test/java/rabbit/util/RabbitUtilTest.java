/*
 * Checks rabbit.util helpers on a live Swing toolkit: a select dialog answered from the event
 * thread while another thread waits in select2Message, a look-and-feel switch with an installed
 * entry that cannot load, window placement within the screen insets, RConsole text, Java version
 * reading and HTMLTokenizer output. Tests that change shared static state, such as the
 * MessageDialog operator, the installed look and feels and SetLookAndFeel's cached info, reset it
 * in finally blocks.
 */
package rabbit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the rabbit.util programs; they need a display (Xvfb on a headless machine).
 */
class RabbitUtilTest {

	@Test
	void messageDialogOperatorEnablesTheOkButtonOfASelectDialog() throws Exception {
		JButton[] bOk = new JButton[1];
		// The operator is handed the OK button before the dialog shows and disables it; the test
		// checks it is still disabled, then enables and clicks it.
		MessageDialog.setOperator(new MessageOperator() {
			public void setOkButton(JButton button) {
				button.setEnabled(false);
				bOk[0] = button;
			}
		});
		try {
			// select2Message waits for an answer, so it runs on a pool thread while this thread
			// waits for the dialog; the first button answers 0.
			CompletableFuture<Integer> answer = CompletableFuture.supplyAsync(() -> MessageDialog.select2Message("ok?"));
			JDialog dlg = waitForDialog();
			assertFalse(bOk[0].isEnabled());
			assertEquals(MessageDialog.strOkCancel[0], bOk[0].getText());
			SwingUtilities.invokeAndWait(() -> {
				bOk[0].setEnabled(true);
				bOk[0].doClick();
			});
			assertEquals(0, answer.get(10, TimeUnit.SECONDS));
			assertFalse(dlg.isVisible());
		} finally {
			MessageDialog.setOperator(null);
		}
	}

	/**
	 * Polls up to 200 times at 50 ms, about 10 seconds, and must be called off the event thread.
	 */
	static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			JDialog dlg = MessageDialog.getDialog();
			if (dlg != null && dlg.isShowing()) {
				// once show() lets go of the lock, the shown event that clears the option pane's
				// answer is queued ahead of the click
				synchronized (dlg.getTreeLock()) {
				}
				return dlg;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	void setLookAndFeelChangesTheLookOfAWindow() throws Exception {
		// an installed look and feel that cannot be set comes first, and is left out of getInfo()
		UIManager.LookAndFeelInfo[] installed = UIManager.getInstalledLookAndFeels();
		UIManager.LookAndFeelInfo[] withMissing = new UIManager.LookAndFeelInfo[installed.length + 1];
		withMissing[0] = new UIManager.LookAndFeelInfo("Missing", "rabbit.util.MissingLookAndFeel");
		System.arraycopy(installed, 0, withMissing, 1, installed.length);
		// The cached info is cleared so SetLookAndFeel reads the altered installed list, and
		// cleared again in finally so the real list is read next time.
		Field info = SetLookAndFeel.class.getDeclaredField("lookAndFeelInfo");
		info.setAccessible(true);
		info.set(null, null);
		UIManager.setInstalledLookAndFeels(withMissing);
		JFrame frame = new JFrame();
		try {
			JButton button = new JButton("Button");
			frame.add(button);
			Class<?> before = button.getUI().getClass();
			// Picks a look other than the current one, so the switch shows as a new UI class on
			// the button.
			String name = "Nimbus".equals(SetLookAndFeel.getLookAndFeelName()) ? "Metal" : "Nimbus";
			SwingUtilities.invokeAndWait(() -> {
				try {
					SetLookAndFeel.set(frame, name, getClass().getClassLoader());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			});
			assertEquals(name, UIManager.getLookAndFeel().getName());
			assertNotEquals(before, button.getUI().getClass());
		} finally {
			UIManager.setInstalledLookAndFeels(installed);
			info.set(null, null);
			frame.dispose();
		}
	}

	@Test
	void moveWindowPlacesAWindowInsideTheScreen() throws Exception {
		JFrame frame = new JFrame();
		frame.setSize(200, 100);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
		// For a 200 by 100 frame, SOUTHEAST puts it against the right and bottom insets; toCenter
		// centres it on the full screen width, insets left out; moveToXY pulls a point far off
		// screen back to the left inset and the bottom edge.
		MoveWindow.moveTo(frame, MoveWindow.SOUTHEAST);
		assertEquals(screen.width - 200 - ins.right, frame.getX());
		assertEquals(screen.height - 100 - ins.bottom, frame.getY());
		MoveWindow.toCenter(frame);
		assertEquals((screen.width - 200) / 2, frame.getX());
		MoveWindow.moveToXY(frame, -50, 100000);
		assertEquals(ins.left, frame.getX());
		assertEquals(screen.height - 100 - ins.bottom, frame.getY());
		frame.dispose();
	}

	@Test
	void rconsoleAppendsAndClears() throws Exception {
		RConsole console = new RConsole();
		SwingUtilities.invokeAndWait(() -> {
			console.append("first\n");
			console.append("second\n");
		});
		assertEquals("first\nsecond\n", console.getText());
		// errorMessage is called from this thread and its text appears later, so the test polls
		// for it; it adds no line end of its own.
		console.errorMessage("third");
		for (int i = 0; i < 100 && !console.getText().contains("third"); i++)
			Thread.sleep(50);
		assertEquals("first\nsecond\nthird", console.getText());
		SwingUtilities.invokeAndWait(console::clear);
		assertEquals("", console.getText());

		// text written with two-character line ends is longer than the document
		console.getDocument().putProperty(DefaultEditorKit.EndOfLineStringProperty, "\r\n");
		SwingUtilities.invokeAndWait(() -> {
			console.append("a\n");
			console.append("b");
		});
		assertEquals("a\r\nb", console.getText());
	}

	@Test
	void aJavaVersionOfTwoCharactersIsRead() {
		String version = System.getProperty("java.version");
		// A version of just 17, with no dot, must still read as later than 1.8.
		System.setProperty("java.version", "17");
		try {
			assertTrue(RabbitConstants.isAfterJDK("1.8"));
		} finally {
			System.setProperty("java.version", version);
		}
	}

	@Test
	void htmlTokenizerGivesTagsAndAttributes() throws Exception {
		// The first comment ends on three dashes; neither comment becomes a tag or text, img has
		// no end tag in the list, ismap without a value maps to an empty string and the unquoted
		// alt=x is read.
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>"
				+ "<body><a href=\"page.html\">ページ</a><!-- a ---><img src=\"a.png\" alt=x ismap><!-- b --></body></html>";
		HTMLTokenizer tok = new HTMLTokenizer(new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8)), true);
		List<String> tags = new ArrayList<>();
		String text = null;
		while (tok.nextToken() != HTMLTokenizer.TT_EOF) {
			if (tok.ttype == HTMLTokenizer.TT_TAG) {
				tags.add((tok.isEndTag ? "/" : "") + tok.tag);
				if (tok.tag == HTML.Tag.A && !tok.isEndTag)
					assertEquals("page.html", tok.attrs.get(HTML.Attribute.HREF));
				if (tok.tag == HTML.Tag.IMG) {
					assertEquals("a.png", tok.attrs.get(HTML.Attribute.SRC));
					assertEquals("x", tok.attrs.get(HTML.Attribute.ALT));
					assertEquals("", tok.attrs.get(HTML.Attribute.ISMAP));
				}
			} else if (tok.ttype == HTMLTokenizer.TT_TEXT) {
				text = tok.sval;
			}
		}
		assertEquals(List.of("html", "head", "meta", "/head", "body", "a", "/a", "img", "/body", "/html"), tags);
		assertEquals("ページ", text);
	}
}
