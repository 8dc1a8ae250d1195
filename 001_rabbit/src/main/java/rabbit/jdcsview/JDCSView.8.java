package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import rabbit.dcs.Dcs;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingRadioButton;
import rabbit.util.SetDataComboBox;

@SuppressWarnings("serial")
public class JDCSView extends JPanel {
	private final static String _VAL_TRUE;
	private final static String _VAL_FALSE;
	
	private boolean _isQuit;
	private boolean _isCanceled;
	
	private String _comPath;
	private String _subName;
	
	private Hashtable<String, TableRow> _hFullPath;
	Hashtable<String, ArrayList<String>> _hSelectPath;
	
	private Properties _prop;
	
	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows;
	private RConsole _console;
	
	private int _icnt;
	private int _xcnt;
	private int _scnt;
	private int _ecnt;
	
	private RenderingButton _bCsdType;
	private RenderingButton _bCddType;
	private RenderingButton _bStop;
	private JProgressBar _pbExec;
	
	private RenderingButton _bSelectAll;
	private RenderingButton _bDelete;
	
	private Object _thread;
	
	Hashtable<String, String> _hType;
	
	static EnumMap<_err_no, String> _em_err_no;

	boolean _isShared;
	
	ArrayList<TableRow[]> _errRows;
	
	boolean _isIncluding;
	
	private boolean _isExit;

	private FileOutputStream _fos;
	private FileChannel _fc;
	
	static {
		_VAL_TRUE = String.valueOf(true);
		_VAL_FALSE = String.valueOf(false);

		_em_err_no = new EnumMap<_err_no, String>(_err_no.class);
	}

	{
		_hFullPath = new Hashtable<>();
		_hSelectPath = new Hashtable<>();
		
		_rows = new RemoveRangeVector<>();
		
		_thread = new Object();
	}

	/**
	 * The action buttons are enabled only when at least one row is selected. Select All needs only
	 * a non-empty table.
	 */
	void checkEnabled() {
		if (_ctable.getRowCount() == 0) {
			_bSelectAll.setEnabled(false);
			_bDelete.setEnabled(false);
			_bCsdType.setEnabled(false);
			_bCddType.setEnabled(false);
			_bStop.setEnabled(false);
		} else {
			_bSelectAll.setEnabled(true);
			boolean isEnabled = _ctable.getSelectionModel().getSelectedItemsCount() > 0;
			_bDelete.setEnabled(isEnabled);
			_bCsdType.setEnabled(isEnabled);
			_bCddType.setEnabled(isEnabled);
			_bStop.setEnabled(isEnabled);
		}
	}

	/**
	 * The radio buttons and the "non type" box follow cbCond. Each radio button's attached
	 * component is enabled only when the condition is on and that button is selected.
	 */
	void checkEnabled(final JCheckBox cbCond,
			final RenderingRadioButton rbTypeI, final RenderingRadioButton rbTypeO,
			final RenderingCheckBox cbNonType) {
		if (cbCond.isSelected()) {
			rbTypeI.setEnabled(true);
			rbTypeO.setEnabled(true);
			cbNonType.setEnabled(true);
			
			((JComponent)rbTypeI.getData()).setEnabled(rbTypeI.isSelected());
			((JComponent)rbTypeO.getData()).setEnabled(rbTypeO.isSelected());
		} else {
			rbTypeI.setEnabled(false);
			rbTypeO.setEnabled(false);
			cbNonType.setEnabled(false);
			
			((JComponent)rbTypeI.getData()).setEnabled(false);
			((JComponent)rbTypeO.getData()).setEnabled(false);
		}
	}

	/**
	 * Input combos start with "不明" and list no BOM variants. Output combos add a BOM variant for
	 * each Unicode form. The maximum row count equals the item count so the list opens without a
	 * scrollbar.
	 */
	static SetDataComboBox createCombo(final boolean isOut) {
		SetDataComboBox combo = new SetDataComboBox();
		if (!isOut) {
			combo.addItem("不明");
		}
		combo.addItem("JIS (ISO-2022-JP)");
		combo.addItem("JIS (CP50221)");
		combo.addItem("JIS (ISO-2022-JP-2004)");
		combo.addItem("JIS (ISO-2022-JP-3)");
		combo.addItem("Shift_JIS");
		combo.addItem("CP932");
		combo.addItem("Shift_JIS-2004");
		combo.addItem("EUC-JP");
		combo.addItem("EUC (CP20932)");
		combo.addItem("EUC (CP51932)");
		combo.addItem("eucJP-ms");
		combo.addItem("EUC-JIS-2004");
		if (isOut) {
			combo.addItem("UTF-8");
			combo.addItem("UTF-8 BOM");
			combo.addItem("UTF-16BE");
			combo.addItem("UTF-16BE BOM");
			combo.addItem("UTF-16LE");
			combo.addItem("UTF-16LE BOM");
			combo.addItem("UTF-32BE");
			combo.addItem("UTF-32BE BOM");
			combo.addItem("UTF-32LE");
			combo.addItem("UTF-32LE BOM");
		} else {
			combo.addItem("UTF-8");
			combo.addItem("UTF-16BE");
			combo.addItem("UTF-16LE");
			combo.addItem("UTF-32BE");
			combo.addItem("UTF-32LE");
		}
		
		combo.setMaximumRowCount(combo.getItemCount());
		
		return combo;
	}

	static SetDataComboBox createLnCombo() {
		SetDataComboBox combo = new SetDataComboBox();
		combo.addItem("LF");
		combo.addItem("CR");
		combo.addItem("CR/LF");
		combo.setMaximumRowCount(combo.getItemCount());
		// Reads "dln" from the shared instance, so its properties must be loaded first.
		combo.setSelectedItem(getInstance()._prop.getProperty("dln"));
		
		return combo;
	}

	/**
	 * Adds each dropped path and its files to the table, showing progress over the files counted
	 * first. Quitting hides the bar and returns at once. Cancelling stops adding but still resets
	 * the bar and relabels the stop button.
	 */
	void addRows(final String[] data, final String stype, final String dtype, final String dln) throws IOException {
		// The output is shared only when "ssdir" is set to something other than true. When "ssdir"
		// is missing, it counts as true, so the output is not shared.
		_isShared = !_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE));
		
		final int fcnt = fileCount(data);
		int index = _ctable.getRowCount();
		final int len = data.length;
		
		_pbExec.setMaximum(fcnt);
		_pbExec.setValue(0);
		
		final Dimension d;
		(d = _pbExec.getPreferredSize()).width = 100;
		
		_pbExec.setPreferredSize(d);
		_pbExec.setMinimumSize(d);
		
		final JPanel pp = (JPanel)_pbExec.getParent();
		pp.invalidate();
		pp.validate();
		pp.revalidate();
		
		_pbExec.setVisible(true);

		for (int i = 0; i < len; i++) {
			if (_isQuit) {
				_pbExec.setValue(0);
				_pbExec.setVisible(false);
				return;
			}
			if (_isCanceled) {
				break;
			}

			File file = new File(data[i]);
			index = addRows(file, stype, dtype, dln, index, data[i]);
		}

		_pbExec.setValue(0);
		_pbExec.setVisible(false);
		
		// The lock on _thread keeps the quit check and the start of the relabelling thread
		// together.
		synchronized (_thread) {
			if (_isQuit) {
				return;
			}
	
			new Thread() {				
				@Override
				public void run() {
					_bStop.setText("　実行　");
					_bStop.setForeground((Color)_bStop.getData("DKEY_ECOLOR"));
				}
			}.start();
		}
	}

	/**
	 * Counts plain files under the given paths, descending into directories. Directories named
	 * _subName and everything under them are left out, so the total matches what addRows will add.
	 */
	int fileCount(String[] paths) {
		int cnt = 0;
		
		int len = paths.length;
		for (int i = 0; i < len; i++) {
			File file = new File(paths[i]);
			if (file.isDirectory()) {
				if (!file.getName().equals(_subName)) {
					cnt += fileCount(file.listFiles());
				}
			} else {
				cnt++;
			}
		}
		return cnt;
	}

	int fileCount(File[] files) {
		int cnt = 0;
		
		int len = files.length;
		for (int i = 0; i < len; i++) {
			if (files[i].isDirectory()) {
				if (!files[i].getName().equals(_subName)) {
					cnt += fileCount(files[i].listFiles());
				}
			} else {
				cnt++;
			}
		}
		return cnt;
	}

	Hashtable<String, String> toHash(final String str) throws IOException {
		Hashtable<String, String> hash = new Hashtable<>();
		
		String[] strings = toArrayText(str);
		int len = strings.length;
		for (int i = 0; i < len; i++) {
			hash.put(strings[i], strings[i]);
		}
		
		return hash;
	}

	/**
	 * Adds one file, or every file under a directory, and returns the next row index. A path under
	 * _comPath, a directory named _subName, an excluded file, or a duplicate that is not an
	 * earlier error all return -1 and add no row.
	 */
	int addRows(final File file, final String stype, final String dtype, final String dln,
			int index, final String selectPath) throws IOException {
		final String fpath = file.getPath();
		if (_comPath != null && fpath.startsWith(_comPath)) {
			new Thread() {
				@Override
				public void run() {
					_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_COMMON_DIR), fpath));
				}
			}.start();
			return -1;
		}
		
		if (file.isDirectory()) {
			if (file.getName().equals(_subName)) {
				new Thread() {
					@Override
					public void run() {
						_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_SUB_DIR), fpath));
					}
				}.start();
				return -1;
			}
			
			File[] childs = file.listFiles();
			final int len = childs.length;
			for (int i = 0; i < len; i++) {
				if (_isQuit) {
					return index;
				}
				if (_isCanceled) {
					return index;
				}
				
				index = addRows(childs[i], stype, dtype, dln, index, selectPath);
			}
			
			return index;
		} else if (file.isFile()) {
			_icnt++;
			_pbExec.setValue(_icnt);
			final String fullPath = fpath;
			String dspPath = getDisplayPath(selectPath, fullPath);
			
			if (!isSelection(fullPath)) {
				_xcnt++;
				
				if (_VAL_TRUE.equals(_prop.getProperty("vlog"))) {
					new Thread() {				
						@Override
						public void run() {
							_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_EXCLUSION),
									fullPath));
						}
					}.start();
				}
				
				return -1;
			}
			
			TableRow erow = null;
			boolean existsAndError = false;
			TableRow nrow = null;
			
			// When "ssdir" is true or "hierarchy" is false, a path counts as a duplicate if it
			// appears anywhere in the table. Otherwise a path counts as a duplicate only within
			// the same dropped path, tracked in _hSelectPath.
			if (_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE)) ||
					!_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE))) {
				erow = _hFullPath.get(fullPath);
				if (erow != null) {
					// A repeated path whose earlier row holds "ERROR" in column 8 is converted
					// again. It is not skipped.
					if (!(existsAndError = "ERROR".equals(erow.getValueAt(8)))) {
						_xcnt++;
						
						if (_VAL_TRUE.equals(_prop.getProperty("vlog"))) {
							new Thread() {				
								@Override
								public void run() {
									int lineNo = getFileIndex(fullPath);
									_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_SAME),
											lineNo + 1, fullPath));
								}
							}.start();
						}
					}
				}
			} else {
				ArrayList<String> list = _hSelectPath.get(selectPath);
				if (list == null) {
					list = new ArrayList<>();
					_hSelectPath.put(selectPath, list);
				}

				if (list.contains(fullPath)) {
					if (!(existsAndError = "ERROR".equals((erow = _hFullPath.get(fullPath)).getValueAt(8)))) {
						_xcnt++;

						if (_VAL_TRUE.equals(_prop.getProperty("vlog"))) {
							new Thread() {
								@Override
								public void run() {
									int lineNo = getFileIndex(fullPath);
									_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_SAME),
											lineNo + 1, fullPath));
								}
							}.start();
						}

						return -1;
					}
				}

				// A retried error path is already in the list, so it is not added a second time.
				if (!existsAndError) {
					list.add(fullPath);
				}
			}

			if (_isQuit) {
				return index;
			}
			if (_isCanceled) {
				return index;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			
			String stime = sdf.format(new Date(file.lastModified()));
			String ssize = String.valueOf(file.length());
			final int[] warnings = new int[1];

			final int[] indexes = new int[1];
			indexes[0] = index;
			// Column 8 holds the status text. Columns 9 to 11 start out empty.
			nrow = new TableRow(new String[] { selectPath, dspPath, fullPath, stype, dtype, dln, stime, ssize, "", "", "", "" });
			
			try {
				int sts = _execute(indexes[0], nrow);
				nrow.setError(8, false);
				nrow.setWarning(8, false);

				// Status 2 marks the row as an error. Status 1 marks it as a warning. Any other
				// status shows column 8 in black.
				if (sts == 2) {
					nrow.setValueAt(8, "ERROR");
					nrow.setError(8, true);
				} else {
					if (warnings[0] == 1 || sts == 1) {
						nrow.setWarning(8, true);

						if (warnings[0] == 1) {
							if (sts == 0) {
								_scnt--;
							} else if (sts == 2) {
								_ecnt--;
							}
						}
					} else {
						nrow.setForeground(8, Color.BLACK);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A retry of an earlier error does not add a table row. The old and new rows are kept
			// as a pair in _errRows. Either way, _hFullPath now points to the new row.
			if (existsAndError) {
				_errRows.add(new TableRow[] { erow, nrow });
			} else {
				_rows.add(nrow);

				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.setRowCount(_rows.size());
			}

			_hFullPath.put(fullPath, nrow);

			index++;
		}

		return index;
	}

	int getFileIndex(String fullPath) {
		int len = _ctable.getRowCount();
		for (int i = 0; i < len; i++) {
			TableRow row = _rows.get(i);
			if (row.getValueAt(2).equals(fullPath)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the path shown in the table. With "ssdir" true, "sdir" (default "dest") is inserted
	 * before the file name: "/a/b/c.txt" becomes "/a/b/dest/c.txt". With "hierarchy" true, the
	 * path is kept relative to the parent of the dropped path: dropping "/a/b" gives "b/x/c.txt"
	 * for "/a/b/x/c.txt". In all other cases only the file name is shown.
	 */
	private String getDisplayPath(String draggPath, String absPath) {
		String sep = System.getProperty("file.separator");
		
		if (_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE))) {
			int idx = absPath.lastIndexOf(sep);
			return absPath.substring(0, idx + 1) + _prop.getProperty("sdir", "dest") + absPath.substring(idx);
		} else if (_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE))) {
			if (!absPath.equals(draggPath)) {
				String str = draggPath.substring(0, draggPath.lastIndexOf(sep) + 1);
				return absPath.substring(str.length());
			}
		}
		
		return absPath.substring(absPath.lastIndexOf(sep) + 1);
	}

	/**
	 * True only when both "scond" (default false) and "iscond" (default true) are true.
	 */
	boolean isIncluding() {
		if (_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE))) {
			if (_VAL_TRUE.equals(_prop.getProperty("iscond", _VAL_TRUE))) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * Decides whether a file passes the type filter, where _hType holds extensions with their dot,
	 * such as ".txt". With no filter, every file passes. A name with no dot, or with its last dot
	 * before the last separator, follows "non_type" (default false). When _isIncluding is false, a
	 * match means the file is excluded.
	 */
	boolean isSelection(String spath) {
		if (_hType == null) {
			return true;
		} else {
			String sep = System.getProperty("file.separator");
			
			boolean isFound = false;
			int spos = spath.lastIndexOf(sep);
			int pos = spath.lastIndexOf('.');
			if (pos < 0 || pos < spos) {
				return _VAL_TRUE.equals(_prop.getProperty("non_type", _VAL_FALSE));
			}
			
			isFound = _hType.get(spath.substring(pos)) != null;
			if (_isIncluding) {
				return isFound;
			} else {
				return !isFound;
			}
		}
	}

	/**
	 * Returns null for a null string or for any part that is not a number. The delimiter is a
	 * regular expression, as String.split expects: "10,20" with "," gives {10, 20}.
	 */
	static int[] toIntArray(final String str, final String der) {
		if (str == null) {
			return null;
		}

		int[] dest;

		String[] rects = str.split(der);
		int len = rects.length;
		dest = new int[len];
		try {
			for (int i = 0; i < len; i++) {
				dest[i] = Integer.parseInt(rects[i]);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			dest = null;
		}

		return dest;
	}

	/**
	 * Joins the values with the separator and drops the trailing separator. For example, {1, 2, 3}
	 * with ":" gives "1:2:3", and an empty array gives "".
	 */
	static String toLine(int[] values, final String separator) {
		StringBuffer sb = new StringBuffer();
		
		int len = values.length;
		for (int i = 0; i < len; i++) {
			sb.append(values[i]).append(separator);
		}
		if (len > 0 && (len = sb.length()) > 0) {
			sb.setLength(len - separator.length());
		}
		
		return sb.toString();
	}

	public static File getHome() {
		File hdir = new File(System.getProperty("user.home"));
		return new File(hdir, "jdcs");
	}

	/**
	 * Exits with code 1 when the home path exists but is not a directory, or when it cannot be
	 * created.
	 */
	void createHome() {
		File hdir = getHome();
		if (hdir.exists()) {
			if (!hdir.isDirectory()) {
				MessageDialog.errorMessage(
						"以下のファイルを削除、又は移動してから JDCS を実行し直して下さい！\n" + hdir.toString());
				System.exit(1);
			}
		} else if (!hdir.mkdirs()) {
			MessageDialog.errorMessage("JDCS のホーム・ディレクトリを作れません！\n" + hdir.toString());
			System.exit(1);
		}
	}

	/**
	 * When no .properties file exists yet, fills in defaults pointing at the "dest" directory
	 * under the home. The default line ending is LF on Linux and CR/LF elsewhere. The "dest"
	 * directory is created in both cases.
	 */
	void loadProperties() throws IOException {
		_prop = new Properties();
		
		File hdir = getHome();
		String hpath = hdir.getPath();
		
		File dfile = new File(hpath, "dest");
		dfile.mkdirs();
		
		File pfile = new File(hdir, ".properties");
		
		if (!pfile.exists()) {
			String dpath = dfile.getPath();
			String[] paths = new String[] { dpath };
			_prop.setProperty("drefer", dpath);
			_prop.setProperty("lrefer", dpath);
			_prop.setProperty("upath", toURLLine(paths));
			
			_prop.setProperty("ftype", "UTF-8");
			_prop.setProperty("stype", "不明");
			_prop.setProperty("dtype", "UTF-8 BOM");
			_prop.setProperty("dln", Dcs.isLinux() ? "LF" : "CR/LF");
			
			_prop.setProperty("utf8mac", _VAL_FALSE);
			_prop.setProperty("hankanato", _VAL_FALSE);
			
			_prop.setProperty("wlog", _VAL_TRUE);
			_prop.setProperty("elog", _VAL_TRUE);

			_prop.setProperty("srefer", hpath);
			
			_prop.setProperty("conv", _VAL_FALSE);

			_prop.setProperty("env_sel", Boolean.TRUE.toString());
		} else {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(pfile));
			_prop.loadFromXML(bis);
			bis.close();
		}
	}

	/**
	 * Stores the column widths in view order as "cworder" and the model index of each view column
	 * as "corder". For example, "120:80" goes with "1:0" after the two columns are swapped. Every
	 * value then has its line breaks changed to the platform separator before the given prop is
	 * written as UTF-8 XML.
	 */
	void saveProperties(final Properties prop) throws IOException {
		StringBuffer sb = new StringBuffer();
		
		TableColumnModel cmodel = _ctable.getColumnModel();
		Enumeration<TableColumn> cols = cmodel.getColumns();
		int len = cmodel.getColumnCount();
		int[] amint = new int[len];
		{
			int i = 0;
			while (cols.hasMoreElements()) {
				TableColumn column = cols.nextElement();
				amint[i] = column.getModelIndex();
				sb.append(column.getWidth()).append(':');
				i++;
			}
		}
		// Removes the trailing ':' left after the last width.
		sb.setLength(sb.length() - 1);
		_prop.setProperty("cworder", sb.toString());
		_prop.setProperty("corder", intArrayToLine(amint, ":"));
		
		String ln = System.getProperty("line.separator");
		Enumeration<Object> keys = _prop.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String str = _prop.getProperty(key);
			str = str.replaceAll("(\\r\\n|\\r|\\n)", ln);
			_prop.setProperty(key, str);
		}
		
		File hdir = getHome();
		File pfile = new File(hdir, ".properties");
		BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(pfile));
		try {
			prop.storeToXML(bos, null, "UTF-8");
		} finally {
			bos.close();
		}
	}

	String intArrayToLine(int[] values, final String separator) {
		StringBuffer sb = new StringBuffer();
		
		int len = values.length;
		for (int i = 0; i < len; i++) {
			sb.append(values[i]).append(separator);
		}
		if (len > 0 && (len = sb.length()) > 0) {
			sb.setLength(len - separator.length());
		}
		
		return sb.toString();
	}

	/**
	 * Joins the paths with ":::", the separator used by "upath".
	 */
	String toURLLine(final String[] strings) {
		StringBuffer sb = new StringBuffer();
		
		int len = strings.length;
		for (int i = 0; i < len; i++) {
			sb.append(strings[i]).append(":::");
		}
		if (len > 0 && (len = sb.length()) > 0) {
			sb.setLength(len - ":::".length());
		}
		
		return sb.toString();
	}

	public void unlockAndExit(int code) {
		unlockAndExit(code, this);
	}
	
	public static void unlockAndExit(int code, final JDCSView pane) {
		pane.unlock();
		
		System.exit(code);
	}

	/**
	 * Closes the channel before its stream, then sets _isExit and waits one second before the
	 * caller exits.
	 */
	private void unlock() {
		try {
			if (_fc != null) {
				_fc.close();
				_fc = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (_fos != null) {
				_fos.close();
				_fos = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		_isExit = true;
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
