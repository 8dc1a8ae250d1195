/*
 * Drives the JDCSView application from main: files are added with setAndRelease, rows are edited
 * and converted, and results are read back from the console text, the rows list, the table and the
 * files in dest. Private fields and the private unlock method are reached by reflection, and
 * controls in the settings panel are found by their Japanese labels with find and findAll. Each
 * test relies on the rows, files and settings left by the ones before it, and several switch a
 * toggle back at their end so the next starts from the usual state. Background work is awaited by
 * polling the log or a condition with waitFor.
 */
package rabbit.jdcsview;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingRadioButton;
import rabbit.util.RenderingTextArea;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetDataComboBox;

/**
 * JDCSView as main builds it, with user.home in a temporary folder; it needs a display (Xvfb on a
 * headless machine). The tests run in order on one window, the last one restarting it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JDCSViewTest {
	/**
	 * Static so the BeforeAll method can point user.home at it before main runs; the settings
	 * saved there by close are what the reopened window must show.
	 */
	@TempDir
	static Path home;
	/**
	 * Holds the input files for every test; the dest folder created inside it receives the
	 * converted files.
	 */
	@TempDir
	static Path data;
	static JDCSView view;

	@BeforeAll
	static void start() throws Exception {
		// Set before open so the application started by main sees this folder as its home.
		System.setProperty("user.home", home.toString());
		view = open();
	}

	@AfterAll
	static void stop() throws Exception {
		close(view);
	}

	static JDCSView open() throws Exception {
		// main is not waited on, so the frame is polled until it shows; getInstance returns the
		// instance main created.
		JDCSView.main(new String[0]);
		JDCSView v = JDCSView.getInstance();
		waitFor(() -> get(v, "_frame", JFrame.class).isShowing());
		return v;
	}

	/** What closing the window does before it exits: the settings are saved, the lock let go. */
	static void close(JDCSView v) throws Exception {
		// unlock is private, so it is invoked by reflection; dispose runs through invokeAndWait,
		// so the window is gone before a following open.
		v.saveProperties(get(v, "_prop", Properties.class));
		Method unlock = JDCSView.class.getDeclaredMethod("unlock");
		unlock.setAccessible(true);
		unlock.invoke(v);
		SwingUtilities.invokeAndWait(get(v, "_frame", JFrame.class)::dispose);
	}

	/**
	 * Reads a private field by name; a wrong name becomes an AssertionError and a wrong type a
	 * ClassCastException, failing the test either way.
	 */
	static <T> T get(JDCSView v, String name, Class<T> type) {
		try {
			java.lang.reflect.Field field = JDCSView.class.getDeclaredField(name);
			field.setAccessible(true);
			return type.cast(field.get(v));
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@SuppressWarnings("unchecked")
	static RemoveRangeVector<TableRow> rows(JDCSView v) {
		return get(v, "_rows", RemoveRangeVector.class);
	}

	/**
	 * Polls up to 400 times at 50 ms, about 20 seconds, then checks once more, so a condition
	 * still false fails as an assertion instead of returning quietly.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/**
	 * Runs end with a summary line in the console, so tests wait for its exact text, counts
	 * included.
	 */
	static void waitForLog(String text) throws InterruptedException {
		waitFor(() -> get(view, "_console", RConsole.class).getText().contains(text));
	}

	/**
	 * String.valueOf turns a null cell into the text null instead of throwing.
	 */
	static String cell(int row, int col) {
		return String.valueOf(rows(view).get(row).getValueAt(col));
	}

	/**
	 * Matches the path in column 2 on the separator plus the name, so a file whose name merely
	 * ends the same does not match; the first match wins and none fails the test.
	 */
	static int row(String name) {
		for (int i = 0; i < rows(view).size(); i++)
			if (cell(i, 2).endsWith(File.separator + name))
				return i;
		throw new AssertionError(name);
	}

	static byte[] bytes(String text, String charset) {
		return text.getBytes(Charset.forName(charset));
	}

	static void write(String name, byte[] bytes) throws Exception {
		Files.write(data.resolve(name), bytes);
	}

	@Test
	@Order(1)
	void addingAFolderJudgesEachFileItTakes() throws Exception {
		write("sjis.txt", bytes("日本語のテキスト。\nひらがな\n", "Shift_JIS"));
		write("euc.txt", bytes("日本語のテキスト。\r\nかたかな\r\n", "EUC-JP"));
		write("maru.txt", bytes("丸①\r\nあ\n", "windows-31j"));
		// The same binary bytes that DcsTest judges as UNKNOWN; this file is taken in a later
		// test.
		write("bin.png", new byte[] { (byte) 0x89, 'P', 'N', 'G', 0, 0, 0, 0x0d, 'I', 'H', (byte) 0xff, 0, 1, 0 });
		Files.createDirectories(data.resolve("dest"));
		// A file inside dest, which is not taken; the console reports dest as the output folder
		// instead.
		write("dest/old.txt", bytes("old", "US-ASCII"));
		// 抽出条件: take only the types it lists, .txt among them
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingCheckBox.class, "抽出条件")::doClick);

		// The files are judged off the calling thread, hence the wait on the summary line.
		view.setAndRelease(new File[] { data.toFile() });
		waitForLog("ファイルの取込を終了しました。(入力 4: 除外 1: 成功 2: 警告 1: エラー 0)");

		// Only the three .txt files at the top of data become rows.
		assertEquals(3, rows(view).size());
		assertEquals("Shift_JIS", cell(row("sjis.txt"), 8));
		assertEquals("LF", cell(row("sjis.txt"), 9));
		assertEquals("EUC-JP - Shift_JIS-2004, EUC-JP", cell(row("euc.txt"), 8));
		assertEquals("CR/LF", cell(row("euc.txt"), 9));
		// The ① in maru.txt makes it CP932 rather than Shift_JIS, and its CR/LF and LF lines give
		// both line types and a mixed-line warning.
		assertEquals("CP932", cell(row("maru.txt"), 8));
		assertEquals("LF,CR/LF", cell(row("maru.txt"), 9));
		assertTrue(get(view, "_console", RConsole.class).getText().contains("改行タイプが混在しています - " + data.resolve("maru.txt")));
		assertTrue(get(view, "_console", RConsole.class).getText().contains("出力先である直下のディレクトリーです - " + data.resolve("dest")));
		// the new rows are selected after the summary line is queued
		waitFor(() -> get(view, "_ctable", JTable.class).getSelectedRowCount() == 3);
	}

	@Test
	@Order(2)
	void editingRowsSetsTheirTypes() throws Exception {
		// Only the selected row's column 3 takes CP932; sjis.txt keeps 不明, and the combo is set to
		// 不明 again afterwards.
		SwingUtilities.invokeAndWait(() -> {
			get(view, "_ctable", JTable.class).getSelectionModel().setSelectionInterval(row("maru.txt"), row("maru.txt"));
			get(view, "_cSctype", SetDataComboBox.class).setSelectedItem("CP932");
			get(view, "_bCsdType", RenderingButton.class).doClick();
			get(view, "_cSctype", SetDataComboBox.class).setSelectedItem("不明");
		});
		assertEquals("CP932", cell(row("maru.txt"), 3));
		assertEquals("不明", cell(row("sjis.txt"), 3));
	}

	@Test
	@Order(3)
	void convertingSelectedRowsWritesIntoDest() throws Exception {
		// In one event-thread task, line editing is switched on with CR/LF as the output line end
		// and applied with 更新, each row gets its output type in column 4, and the _bExec toggle
		// and _bStop are clicked.
		SwingUtilities.invokeAndWait(() -> {
			get(view, "_ctable", JTable.class).selectAll();
			// 改行編集 and 出力改行's 更新
			find(pEnv(), RenderingCheckBox.class, "改行編集").doClick();
			for (SetDataComboBox combo : findAll(pEnv(), SetDataComboBox.class))
				if ("dln".equals(combo.getData()))
					combo.setSelectedItem("CR/LF");
			find(pEnv(), RenderingButton.class, "更新").doClick();
			rows(view).get(row("sjis.txt")).setValueAt(4, "UTF-8");
			rows(view).get(row("euc.txt")).setValueAt(4, "Shift_JIS");
			rows(view).get(row("maru.txt")).setValueAt(4, "Shift_JIS");
			get(view, "_ctable", JTable.class).selectAll();
			get(view, "_bExec", RenderingToggleButton.class).doClick();
			get(view, "_bStop", RenderingButton.class).doClick();
		});
		// maru.txt is the one warning, because ① has no Shift_JIS form.
		waitForLog("変換を終了しました。(入力 3: 除外 0: 成功 2: 警告 1: エラー 0)");

		Path dest = data.resolve("dest");
		// Every output ends its lines with CR/LF, sjis.txt included though its input used LF, and
		// ① is written as the full-width ？.
		assertArrayEquals(bytes("日本語のテキスト。\r\nひらがな\r\n", "UTF-8"), Files.readAllBytes(dest.resolve("sjis.txt")));
		assertArrayEquals(bytes("日本語のテキスト。\r\nかたかな\r\n", "Shift_JIS"), Files.readAllBytes(dest.resolve("euc.txt")));
		assertArrayEquals(bytes("丸？\r\nあ\r\n", "Shift_JIS"), Files.readAllBytes(dest.resolve("maru.txt")));
		assertTrue(get(view, "_console", RConsole.class).getText().contains("変換できない文字がありました（1 文字：先頭 2 2460：末尾 2 2460）"));
		// Column 11 shows the size in bytes of the written file.
		assertEquals(String.valueOf(Files.size(dest.resolve("sjis.txt"))), cell(row("sjis.txt"), 11));
		// Line editing is switched off again, leaving later conversions' line ends as they are.
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingCheckBox.class, "改行編集")::doClick);
	}

	@Test
	@Order(4)
	void aFileWhoseTypeCannotBeDecidedIsSkipped() throws Exception {
		// This click turns the type filter off again, so bin.png is taken though it is not a .txt
		// file.
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingCheckBox.class, "抽出条件")::doClick);
		view.setAndRelease(new File[] { data.resolve("bin.png").toFile() });
		waitForLog("ファイルの取込を終了しました。(入力 1: 除外 0: 成功 0: 警告 1: エラー 0)");
		int bin = row("bin.png");
		assertEquals("不明", cell(bin, 8));
		// Converting a row whose type is unknown counts as an error, sets column 8 to ERROR and
		// writes nothing into dest.
		SwingUtilities.invokeAndWait(() -> {
			get(view, "_ctable", JTable.class).getSelectionModel().setSelectionInterval(bin, bin);
			get(view, "_bStop", RenderingButton.class).doClick();
		});
		waitForLog("変換を終了しました。(入力 1: 除外 0: 成功 0: 警告 0: エラー 1)");
		assertEquals("ERROR", cell(bin, 8));
		assertFalse(Files.exists(data.resolve("dest/bin.png")));

		// an output type that is none of the known names stops the run, which still ends as usual
		int sjis = row("sjis.txt");
		rows(view).get(sjis).setValueAt(4, "UTF-9");
		SwingUtilities.invokeAndWait(() -> {
			get(view, "_ctable", JTable.class).getSelectionModel().setSelectionInterval(sjis, sjis);
			get(view, "_bStop", RenderingButton.class).doClick();
		});
		// The unknown name raises a message dialog, which must be answered before the summary line
		// appears.
		clickInMessage(MessageDialog.strOk[0]);
		waitForLog("変換を終了しました。(入力 1: 除外 0: 成功 0: 警告 0: エラー 0)");
		// The progress bar is hidden again once the run ends.
		assertFalse(get(view, "_pbExec", JProgressBar.class).isVisible());
		// delete is enabled after the summary line is queued
		waitFor(() -> get(view, "_bDelete", RenderingButton.class).isEnabled());
	}

	static void clickInMessage(String text) throws Exception {
		// Must run off the event thread, since it sleeps while waiting and sends the click with
		// invokeAndWait, which cannot be called from the event thread.
		waitFor(() -> MessageDialog.getDialog() != null && MessageDialog.getDialog().isShowing());
		JDialog dlg = MessageDialog.getDialog();
		// once show() lets go of the lock, the shown event that clears the option pane's answer is
		// queued ahead of the click
		synchronized (dlg.getTreeLock()) {
		}
		SwingUtilities.invokeAndWait(find(dlg.getContentPane(), JButton.class, text)::doClick);
	}

	@Test
	@Order(5)
	void aPlainPressAndReleaseOnAHeaderButtonActivatesIt() throws Exception {
		JTable table = get(view, "_ctable", JTable.class);
		// The header renderer of column 2 keeps its own rectangle in rect; the test waits until it
		// has a width, then presses and releases one pixel inside it.
		HeaderRenderer h = (HeaderRenderer) table.getColumnModel().getColumn(2).getHeaderRenderer();
		waitFor(() -> h.rect.width > 0);
		SwingUtilities.invokeAndWait(() -> {
			int x = h.rect.x + 1, y = h.rect.y + 1;
			// The events go straight to the renderer's listener methods: a press with only button
			// 1 down, then a release at the same point with no modifiers.
			h.mousePressed(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
			h.mouseReleased(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		});
		assertTrue(h.isActivated);
	}

	@Test
	@Order(6)
	void addingFilesAgainRetriesTheErrorRowsInPlaceAndSkipsTheRest() throws Exception {
		// A UTF-8 BOM followed by 0xff judges as EBOM, so a-err.txt and c-err.txt become error
		// rows while b-ok.txt is taken.
		byte[] badBom = { (byte) 0xef, (byte) 0xbb, (byte) 0xbf, (byte) 0xff };
		write("a-err.txt", badBom);
		write("b-ok.txt", bytes("x", "US-ASCII"));
		write("c-err.txt", badBom);
		File[] files = { data.resolve("a-err.txt").toFile(), data.resolve("b-ok.txt").toFile(), data.resolve("c-err.txt").toFile() };
		view.setAndRelease(files);
		waitForLog("(入力 3: 除外 0: 成功 1: 警告 0: エラー 2)");
		int size = rows(view).size(), e1 = row("a-err.txt");
		TableRow before = rows(view).get(e1);

		// Adding the same files again judges the error rows anew and replaces them in place, while
		// b-ok.txt, already present without error, is excluded; the row count and order stay, but
		// a new TableRow sits at a-err.txt's index.
		view.setAndRelease(files);
		waitForLog("(入力 3: 除外 1: 成功 0: 警告 0: エラー 2)");
		assertEquals(size, rows(view).size());
		assertEquals(e1 + 1, row("b-ok.txt"));
		assertEquals(e1 + 2, row("c-err.txt"));
		assertNotSame(before, rows(view).get(e1));

		// the error colour follows the status column wherever it is moved
		Color[] bg = new Color[1];
		SwingUtilities.invokeAndWait(() -> {
			JTable table = get(view, "_ctable", JTable.class);
			table.clearSelection();
			// The status column is moved to view index 9 and the renderer there asked for its
			// background; with no selection, it must be the error colour.
			table.getColumnModel().moveColumn(8, 9);
			bg[0] = table.prepareRenderer(table.getCellRenderer(e1, 9), e1, 9).getBackground();
			table.getColumnModel().moveColumn(9, 8);
		});
		assertEquals(get(view, "_errorBgColor", Color.class), bg[0]);
	}

	@Test
	@Order(7)
	void deletingRowsOfOneNameOneByOne() throws Exception {
		File[] files = new File[3];
		for (int i = 0; i < 3; i++) {
			Files.createDirectories(data.resolve("same" + i));
			write("same" + i + "/same.txt", bytes("same", "US-ASCII"));
			files[i] = data.resolve("same" + i + "/same.txt").toFile();
		}
		// 共通: one output folder, so the same name is numbered as a duplicate
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingRadioButton.class, "共通")::doClick);
		// The second and third same.txt are taken with warnings and numbered 1 and 2 in column 1.
		view.setAndRelease(files);
		waitForLog("(入力 3: 除外 0: 成功 1: 警告 2: エラー 0)");
		int size = rows(view).size();
		// Each duplicate is found by its number, selected alone and deleted, so the second search
		// runs over the rows left after the first deletion.
		for (String dup : new String[] { "1", "2" }) {
			SwingUtilities.invokeAndWait(() -> {
				int i = 0;
				while (!(cell(i, 2).endsWith("same.txt") && dup.equals(cell(i, 1))))
					i++;
				get(view, "_ctable", JTable.class).getSelectionModel().setSelectionInterval(i, i);
				get(view, "_bDelete", RenderingButton.class).doClick();
			});
		}
		assertEquals(size - 2, rows(view).size());
		// 直下 is chosen again for the tests after this one.
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingRadioButton.class, "直下")::doClick);
	}

	/**
	 * The settings panel that find and findAll search for labelled controls.
	 */
	static JPanel pEnv() {
		return get(view, "_pEnv", JPanel.class);
	}

	/**
	 * Depth-first; a matching container is added and also searched, so matches nested in it are
	 * found too.
	 */
	static <T extends Component> java.util.List<T> findAll(Container c, Class<T> type) {
		java.util.List<T> list = new java.util.ArrayList<>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				list.add(type.cast(child));
			if (child instanceof Container)
				list.addAll(findAll((Container) child, type));
		}
		return list;
	}

	/**
	 * Returns the first match in depth-first order or null; the cast to AbstractButton needs each
	 * component of type to be a button.
	 */
	static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && text.equals(((javax.swing.AbstractButton) child).getText()))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Finds a showing dialog with the application's title other than not; passing the first edit
	 * dialog as not finds the one that opens after the question is cancelled.
	 */
	static JDialog showingEditDialog(JDialog not) {
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w != not && w.isShowing() && "JDCS (Detect Character Sets with Java)".equals(((JDialog) w).getTitle()))
				return (JDialog) w;
		return null;
	}

	/** 編集 of a radio button's list: its dialog gets the text and 確認. */
	static JDialog editList(RenderingRadioButton rb, String text) throws Exception {
		// invokeLater lets this thread go on while the click runs, so it can find the dialog once
		// it shows and then fill the text area and press 確認.
		SwingUtilities.invokeLater(((RenderingButton) rb.getData())::doClick);
		waitFor(() -> showingEditDialog(null) != null);
		JDialog edit = showingEditDialog(null);
		SwingUtilities.invokeAndWait(() -> {
			findAll(edit.getContentPane(), RenderingTextArea.class).get(0).setText(text);
			find(edit.getContentPane(), RenderingButton.class, "確認").doClick();
		});
		return edit;
	}

	@Test
	@Order(8)
	void anExtractionConflictIsResolvedAsAnsweredOrCancelled() throws Exception {
		// 含む and 除く are the include and exclude choices; synchToolTip sets each one's list, which
		// getToolTipText then returns.
		RenderingRadioButton rbTypeI = find(get(view, "_pEnv", JPanel.class), RenderingRadioButton.class, "含む");
		RenderingRadioButton rbTypeO = find(get(view, "_pEnv", JPanel.class), RenderingRadioButton.class, "除く");
		SwingUtilities.invokeAndWait(find(pEnv(), RenderingCheckBox.class, "抽出条件")::doClick);
		JDCSView.synchToolTip(rbTypeI, ".txt .c\n");
		JDCSView.synchToolTip(rbTypeO, ".exe\n");

		// 除く, then 編集 of its list with a type the include list holds: はい excludes it
		SwingUtilities.invokeAndWait(rbTypeO::doClick);
		// Adding .txt to the exclude list while the include list holds it raises a yes/no/cancel
		// question; the first answer moves .txt into the exclude list, as the nhandle and handle
		// properties show.
		editList(rbTypeO, ".exe .txt");
		clickInMessage(MessageDialog.getYesNoCancelOption()[0]);
		// 編集 ends on the event thread after the answer
		SwingUtilities.invokeAndWait(() -> {});
		assertTrue(get(view, "_prop", Properties.class).getProperty("nhandle").contains(".txt"));
		assertFalse(get(view, "_prop", Properties.class).getProperty("handle").contains(".txt"));
		// The include choice is selected again and both lists set back before the next case.
		SwingUtilities.invokeAndWait(rbTypeI::doClick);
		JDCSView.synchToolTip(rbTypeO, ".exe .txt\n");
		JDCSView.synchToolTip(rbTypeI, ".txt .c\n");

		// 編集 of the include list with a conflicting type, cancelled at the question and then in
		// the list dialog: both lists stay as they were
		JDialog edit = editList(rbTypeI, ".c .exe");
		// Cancelling the question reopens the list dialog, and 取消し there closes it with the
		// include list unchanged.
		clickInMessage(MessageDialog.getYesNoCancelOption()[2]);
		waitFor(() -> showingEditDialog(edit) != null);
		SwingUtilities.invokeAndWait(find(showingEditDialog(edit).getContentPane(), RenderingButton.class, "取消し")::doClick);
		waitFor(() -> showingEditDialog(null) == null);
		assertEquals(".txt .c\n", rbTypeI.getToolTipText());
		// Clicking 除く now raises the question on this thread and waits for an answer, so a second
		// thread clicks cancel; afterwards the exclude choice and its edit button are disabled and
		// its list is unchanged.
		Thread cancel = new Thread(() -> {
			try {
				clickInMessage(MessageDialog.getYesNoCancelOption()[2]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		cancel.start();
		rbTypeO.doClick();
		cancel.join();
		assertFalse(rbTypeO.isEnabled());
		assertFalse(((Component) rbTypeO.getData()).isEnabled());
		assertEquals(".exe .txt\n", rbTypeO.getToolTipText());
	}

	@Test
	@Order(9)
	void settingsAreKeptAcrossARestart() throws Exception {
		Rectangle bounds = new Rectangle(20, 30, 900, 600);
		// Column 2 is moved after 3, the bounds set and _bSetEnv clicked; the button must end
		// deselected and the bounds be stored as x:y:width:height in the bounds property.
		SwingUtilities.invokeAndWait(() -> {
			get(view, "_ctable", JTable.class).getColumnModel().moveColumn(2, 3);
			get(view, "_frame", JFrame.class).setBounds(bounds);
			get(view, "_bSetEnv", RenderingToggleButton.class).doClick();
		});
		assertFalse(get(view, "_bSetEnv", RenderingToggleButton.class).isSelected());
		waitFor(() -> "20:30:900:600".equals(get(view, "_prop", Properties.class).getProperty("bounds")));
		// read on the event thread, after the table is laid out for the new bounds
		int[] widths = new int[1];
		// Read on the event thread; this width of view column 3 must come back as its preferred
		// width after the restart.
		SwingUtilities.invokeAndWait(() -> widths[0] = get(view, "_ctable", JTable.class).getColumnModel().getColumn(3).getWidth());
		int width = widths[0];
		// close saves the settings and disposes the window, and open runs main again, which must
		// restore the column order and width, the frame size, _bSetEnv and the dln setting made in
		// the conversion test.
		close(view);

		view = open();
		assertEquals(3, get(view, "_ctable", JTable.class).getColumnModel().getColumn(2).getModelIndex());
		assertEquals(2, get(view, "_ctable", JTable.class).getColumnModel().getColumn(3).getModelIndex());
		assertEquals(width, get(view, "_ctable", JTable.class).getColumnModel().getColumn(3).getPreferredWidth());
		assertEquals(bounds.getSize(), get(view, "_frame", JFrame.class).getSize());
		assertFalse(get(view, "_bSetEnv", RenderingToggleButton.class).isSelected());
		assertEquals("CR/LF", get(view, "_prop", Properties.class).getProperty("dln"));
	}
}
