package rabbit.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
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
import javax.swing.text.html.HTML;

import org.junit.jupiter.api.Test;

/**
 * The jobs of the rabbit.util programs; they need a display (Xvfb on a headless machine).
 */
class RabbitUtilTest {

	@Test
	void messageDialogOperatorEnablesTheOkButtonOfASelectDialog() throws Exception {
		JButton[] bOk = new JButton[1];
		MessageDialog.setOperator(new MessageOperator() {
			public void setOkButton(JButton button) {
				button.setEnabled(false);
				bOk[0] = button;
			}
		});
		try {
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

	static JDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			JDialog dlg = MessageDialog.getDialog();
			if (dlg != null && dlg.isShowing())
				return dlg;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}

	@Test
	void setLookAndFeelChangesTheLookOfAWindow() throws Exception {
		JFrame frame = new JFrame();
		JButton button = new JButton("Button");
		frame.add(button);
		Class<?> before = button.getUI().getClass();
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
		frame.dispose();
	}

	@Test
	void moveWindowPlacesAWindowInsideTheScreen() throws Exception {
		JFrame frame = new JFrame();
		frame.setSize(200, 100);
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment
				.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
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
		console.errorMessage("third");
		for (int i = 0; i < 100 && !console.getText().contains("third"); i++)
			Thread.sleep(50);
		assertEquals("first\nsecond\nthird", console.getText());
		SwingUtilities.invokeAndWait(console::clear);
		assertEquals("", console.getText());
	}

	@Test
	void htmlTokenizerGivesTagsAndAttributes() throws Exception {
		String html = "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\"></head>"
				+ "<body><a href=\"page.html\">ページ</a><img src=\"a.png\" alt=x></body></html>";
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
				}
			} else if (tok.ttype == HTMLTokenizer.TT_TEXT) {
				text = tok.sval;
			}
		}
		assertEquals(List.of("html", "head", "meta", "/head", "body", "a", "/a", "img", "/body", "/html"), tags);
		assertEquals("ページ", text);
	}
}
