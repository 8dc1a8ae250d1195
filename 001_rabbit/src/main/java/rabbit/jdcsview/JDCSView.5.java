package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.table.DefaultTableModel;
import rabbit.dcs.Dcs;
import rabbit.dcs.DcsException;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.SetData;
import rabbit.util.SetLookAndFeel;

public class JDCSView extends JPanel {
// {{{ Construction
	enum i_ope_no {OPE_COPY, OPE_ADD_BOM, OPE_DELETE_BOM, OPE_CONV}
	private static final String _VAL_TRUE = String.valueOf(true);
	private static final String _VAL_FALSE = String.valueOf(false);
	private boolean _isConvert;
	private boolean _isCanceled;
	private Dcs _dcs;
	private int _dstat;
	private String _comPath;
	private String _dpath; // dest
	Hashtable<String, String> _hRelToAbs = new Hashtable<>();
	Hashtable<String, ArrayList<Integer>> _hRelToDup = new Hashtable<>();
	private static String _pname = ""; // プログラム名
	private static int _option;
	private Object[] _buf = new Object[256];
	private int _bi;
// }}}
// {{{ _VARIABLES
	private Semaphore _sem = new Semaphore(0);
	private Properties _prop;
	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<>();
	private RConsole _console;
	private int _icnt;
	private int _xcnt;
	private int _scnt;
	private int _wcnt;
	private int _ecnt;
	private int _dstype = 1;
	private int _dtype;

	Hashtable<String, String> _hName;
	Hashtable<String, String> _hType;

	int _sltype, _dltype;

	boolean _noThankYou;
// }}}
// {{{ setLookAndFeel
	private void setLookAndFeel() {
		UIManager.LookAndFeelInfo[] ainfo = SetLookAndFeel.getInfo();
		ClassLoader loader = getClass().getClassLoader();
		int len = ainfo.length;
		int i;

		// GTK+ is preferred; Nimbus is searched only when GTK+ is absent, and if neither exists
		// the current look and feel stays.
		for (i = 0; i < len; i++) {
			String name = ainfo[i].getName();
			if ("GTK+".equals(name)) { break; }
		}

		if (i >= len) {
			for (i = 0; i < len; i++) {
				String name = ainfo[i].getName();
				if ("Nimbus".equals(name)) { break; }
			}
		}

		if (i < len) {
			try {
				SetLookAndFeel.set(this, i, loader);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (UnsupportedLookAndFeelException e) {
				e.printStackTrace();
			}
		}

	}
// }}}
// {{{ setAndRelease
	void setAndRelease(File[] dfile) {
		int len = dfile.length;
		String[] dpath = new String[len];
		for (int i = 0; i < len; i++) {
			dpath[i] = dfile[i].getPath();
		}
		setAndRelease(dpath);
	}
// }}}
// {{{ setAndRelease
	void setAndRelease(Object[] dobj) {
		int len = dobj.length;
		String[] dpath = new String[len];
		for (int i = 0; i < len; i++) {
			dpath[i] = ((File)dobj[i]).getPath();
		}
		setAndRelease(dpath);
	}
// }}}
// {{{ setAndRelease
	void setAndRelease(String[] dpath) {
		// Sorts the caller's array in place, ignoring case, so "b.txt" and "A.txt" queue as A.txt
		// then b.txt; the caller sees its own array reordered.
		Arrays.sort(dpath, // {{{
		new Comparator<String> () {
			/**
			 * 
			 * @param pstr 前の字列
			 * @param nstr 次の字列
			 * @return 識別された字列の大小関係に基づいて負の整数，零，または正の整数 
			 */
			public int compare(String pstr, String nstr) {
				return pstr.compareToIgnoreCase(nstr);
			}
		}); // }}}
		// The index is masked with length - 1, so it wraps only because the buffer length (256) is
		// a power of two; after 256 calls without a consumer taking entries, older path arrays are
		// overwritten. Example: _bi = 257 writes slot 1.
		_buf[_bi++ & (_buf.length - 1)] = dpath;
		// One permit is released per stored array, so a consumer that acquires the semaphore
		// before reading finds an entry already in place.
		_sem.release();
	}
// }}}
// {{{ strToIntArray
	int[] strToIntArray(String[] astr) {
		int len = astr.length;
		int[] aint = new int[len];
		for (int i = 0; i < len; i++) {
			// Each entry is trimmed first, so " 12" parses; an empty or non-numeric entry throws
			// NumberFormatException.
			aint[i] = Integer.parseInt(astr[i].trim());
		}
		return aint;
	}
// }}}
// {{{ intArrayToLine
	String intArrayToLine(int[] aint) {
		StringBuffer sb = new StringBuffer();
		int len = aint.length;
		for (int i = 0; i < len; i++) {
			sb.append(aint[i]).append(':');
		}
		// Drops the trailing ':' left by the loop, e.g. {1, 2, 3} gives "1:2:3"; an empty array
		// gives "".
		if ((len = sb.length()) > 0) {
			sb.setLength(len - 1);
		}
		return sb.toString();
	}
// }}}
// {{{ synchToolTip
	static void synchToolTip(SetData child, String str) {
		((JComponent)child).setToolTipText(str);
		JComponent dchild = (JComponent)child.getData();
		dchild.setToolTipText(str);
	}
// }}}
// {{{ renumbering
	// 先頭列の番号を振り直す
	void renumbering() {
		// Runs off the event thread; numbers are 1-based, so row 0 shows "1". The row count is
		// read once, so rows removed meanwhile can make _rows.get fail.
		new Thread() {
			public void run() {
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				int len = _ctable.getRowCount();
				for (int i = 0; i < len; i++) {
					model.setValueAt(String.valueOf(i + 1), i, 0);
					model.fireTableCellUpdated(i, 0);
					TableRow row = _rows.get(i);
					row.flush(0);
				}
			}
		}.start();
	}
// }}}
// {{{ getTypes
	Hashtable<String, String> getTypes() throws IOException {
		Hashtable <String, String> hType = null;
		// Returns null unless "scond" is "true"; callers must treat null as no type filter.
		if (_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE))) {
			hType = new Hashtable<> ();
			String str;
			boolean isIncluding = _VAL_TRUE.equals(
				_prop.getProperty("iscond", _VAL_TRUE));
			if (isIncluding) {
				str = _prop.getProperty("handle", ".txt .htm .html .csv .c .cpp .h .java");
			} else {
				str = _prop.getProperty("nhandle", ".exe .bin .zip .lzh .tgz .gz .png .mpg .gif");
			}
			// Newlines become spaces and runs of spaces split, so ".txt\n .c" gives [".txt",
			// ".c"]; a leading space yields an empty first key.
			String[] keys = str.replaceAll("\n", " ").split(" +");
			int len = keys.length;
			for (int i = 0; i < len; i++) {
				hType.put(keys[i], keys[i]);
			}
		}
		return hType;
	}
// }}}
// {{{ execute
	long _btime;
	void execute(final boolean isConvert) {
// {{{ Set Lists
		_isIncluding = isIncluding();
		try {
			_hType = getTypes();
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		final DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
		_isConvert = isConvert;	
		_isCanceled = false;
		_noThankYou = !_VAL_TRUE.equals(_prop.getProperty("checkoverw", _VAL_TRUE));
		// One-element arrays let the anonymous thread below see values fixed here, since captured
		// locals must be effectively final.
		final int[][] selRows = new int [1][];
		selRows[0] = _ctable.getSelectedRows();
		final int maxRow = selRows[0].length;
		final TableRow[] rowHolder = new TableRow[1];

		_pbExec.setVisible(true);
		_pbExec.setMaximum(maxRow);
		_pbExec.setValue(0);
		Dimension d = _pbExec.getPreferredSize();
		d.width = 100;
		_pbExec.setPreferredSize(d);
		_pbExec.setMinimumSize(d);
		JPanel parentPanel = (JPanel)_pbExec.getParent();
		parentPanel.invalidate();
		parentPanel.validate(); 
		parentPanel.revalidate();
		_pbExec.setVisible(true);
		
		// 0x400 is always set; 2 is added only when converting, and 0x800 only when an explicit
		// line ending is chosen.
		_option = 0x400;
		final File pdir[] = new File[1];
		String sdirName[] = new String[1];
		final boolean [] isCommonPath = new boolean[1];

		isCommonPath[0] = !_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE));
		
		String tp;
		_sltype = 0;
		_dltype = 0;
		// If Dcs construction fails, _dcs stays null and the convert branch and the worker's
		// close() will throw.
		try {
			_dcs  = new Dcs();
		} catch (DcsException e1) {
			e1.printStackTrace();
		}
		if(isConvert) {
				_option |= 2;
				_dcs.setUtfmacTo(_VAL_TRUE.equals(_prop.getProperty("utf8mac")));
				_dcs.setHankanaTo(_VAL_TRUE.equals(_prop.getProperty("hankanato")));
				if (_VAL_TRUE.equals(_prop.getProperty("edln"))) {
					_option |= 0x800;
					tp = _prop.getProperty("dln");
					// An unrecognised "dln" value leaves _dltype at 0 but still sets 0x800.
					if ("LF".equals(tp)) {
						_dltype = 1;
					} else if ("CR".equals(tp)) {
						_dltype = 2;
					} else if ("CR/LF".equals(tp)) {
						_dltype = 4;
					}
					_dcs.setLtype(_dltype);
				}
				if (isCommonPath[0]) {
					// Only the first ":::"-separated entry of "upath" is used as the common output
					// directory.
					String[] astr = _prop.getProperty("upath", "").split(":::");
					pdir[0] = new File(astr[0]);
					_comPath = pdir[0].getPath();
					_dstat = _DST_DIR;
				} else {
					sdirName[0] = _prop.getProperty("sdir", "dest");
					_dstat = _DST_FILE;
				}
		}
// }}}
		_bDelete.setEnabled(false);
		_console.normalMessage(String.format("日本語コードの%s中...", isConvert? "変換": "判定"));
		_ecnt = 0;
		_wcnt = 0;
		_scnt = 0;
		_xcnt = 0;
		_icnt = 0;// {{{ thread
		new Thread() {
			public void run() {
				_btime = System.currentTimeMillis();
				_hName = new Hashtable<String, String> ();
				_isIncluding = isIncluding();
				_hRelToDup = new Hashtable<String, ArrayList<Integer>> ();
				_hRelToAbs = new Hashtable<String, String> ();
				Hashtable<String, String> hErrorPath = new Hashtable<>();
				int[] i = new int[1];
				i[0] = 0;
				// Stops early when _isCanceled becomes true; the item that is running still
				// finishes.
				while (i[0] < maxRow && _isCanceled == false) {
					_pbExec.setValue(i[0] + 1);
					rowHolder[0] = _rows.get(selRows[0][i[0]]);
					TableRow row = rowHolder[0];
					String spath = getDisplayPath(row.getSelectPath(), (String)row.getValueAt(2));
					itemDone: {// {{{
						// Unselected files count as excluded and are not counted as input.
						if (!isSelection(spath)) { _xcnt++; break itemDone; }
						_icnt++;
						try {
							// A missing type name unboxes null and throws, which aborts the whole
							// run without the cleanup below, leaving the progress bar visible and
							// delete disabled.
							_dstype = _hTypes.get(row.getValueAt(3));
						} catch (Exception e1) {
							MessageDialog.errorMessage(row.getValueAt(0) + ": 入力タイプ を確定してからやり直して下さい。 " + row.getSelectPath());
							return;
						}
						try {
							_dtype = _hTypes.get(row.getValueAt(4));
						} catch (Exception e1) {
							MessageDialog.errorMessage(row.getValueAt(0) + ": 出力タイプ を確定してからやり直して下さい。 " + row.getSelectPath());
							return;
						}
						row.setValueAt(1, "");
						if (isConvert) {
							if (!isCommonPath[0]) {
								File sfile = new File(spath);
								File pdir = sfile.getParentFile();
								// 作成に失敗したディレクトリは再試行しない
								if (hErrorPath.get(pdir.getPath()) != null) { 
									break itemDone;
								} else if (!pdir.isDirectory() && !pdir.mkdir()) {
									if (_VAL_TRUE.equals(_prop.getProperty("elog"))) {
										_console.errorMessage(String.format(_em_err_no.
											get(_err_no.ERR_MKDIR), _pname, pdir.getPath()));
									}
									_ecnt++;
									hErrorPath.put(pdir.getPath(), "DUMMY");
									break itemDone;
								}
								_dpath = sfile.getPath();
							}
							// Without an explicit line-ending option the line type is reset to 0
							// for every file.
							if ((_option & 0x800) == 0) {
								_dcs.setLtype(0);
							}
						}
						try {
							int sts = _execute(i[0], row);
							row.setError(8, false);
							row.setWarning(8, false);
							// Status 2 marks an error, 1 a warning, anything else success.
							if (sts == 2) {
								row.setValueAt(8, "ERROR");
								row.setError(8, true);
							} else {
								row.flush(8);
								if (sts == 1) {
									row.setWarning(8, true);
								} else {
									row.setForeground(8, Color.BLACK);
								}
							}
							model.fireTableCellUpdated(selRows[0][i[0]], 8);
						} catch (IOException e) {
							e.printStackTrace();
						}
					} // }}}
					i[0]++;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				_pbExec.setVisible(false);
				_dcs.close();
				_dcs = null;
				JViewport viewport = (JViewport) _ctable.getParent();
				// Scrolls to the last selected count's row index; with no selection maxRow - 1 is
				// -1.
				viewport.scrollRectToVisible(
					_ctable.getCellRect(maxRow - 1, 0, false));

				_bStop.setText("　実行　");
				_bStop.setForeground((Color)_bStop.getData("DKEY_ECOLOR"));
				_pbExec.setVisible(false);
				_console.normalMessage(String.format(
					"%sを終了しました。(入力 %d: 除外 %d: 成功 %d: 警告 %d: エラー %d)",
					isConvert? "変換": "判定",
					_icnt, _xcnt, _scnt, _wcnt, _ecnt));
				_bDelete.setEnabled(true);
				_ctable.repaint();
			}
		}.start();// }}}

	}
// }}}
// {{{ messages
	static String[] _messages = {
		"%s次のオプションは不適当です - -%c\n",
		"%s%sタイプのオプションを指定して下さい - -%c\n",
		"%s次のファイル・タイプは不適当です - -%c %s\n",
		"%s入力ファイルが存在しません - %s\n",
		"%s入力ファイルは通常ファイルではありません - %s\n",
		"%s出力タイプ(-d)を指定して下さい\n",
		"%s出力先(dest)を指定して下さい - -%c\n",
		"%s入出力タイプが同じです - %s\n",
		"%s出力先ディレクトリが存在しません(%s)\n",
		"%s複数入力に対する出力先はディレクトリを指定して下い(%s)\n",
		"対象外のファイルです - %s\n",
		"出力先である直下のディレクトリーです - %s\n",
		"出力先である共通ディレクトリー内のファイルです - %s\n",
		"既に処理済みです - (%d) %s\n",
		"テスト・モードです\n",
		"%s出力先ディレクトリを作成できません - %s\n",
		"%sこのファイルは存在しません - %s\n",
		"%sファイル入力オープン・エラー - %s\n",
		"%sファイル出力オープン・エラー - %s\n",
		"%sファイル入力エラー - %s\n",
		"%sファイル出力エラー - %s\n",
		"%sメモリー・アロケート・エラー - %s\n",
		"実入力タイプが出力タイプと同じです - %s %s\u3000コピーします\n",
		"入力タイプを確定できないので %s と見なします - %s\n",
		"%s入力タイプを確定できないので処理をスキップします - %s: %s\n",
		"%s: %s %s\n",
		"%s(%s) -> %s(%s) %s\n",
		"%sBOM が不正です - %s\n",
		"%s予期せぬファイルの終わり - %s\n",
		"%s文字コードが不正です - %s\n",
		"%sオプション '-A', '-d' が競合しています - '-d' を採ります\n",
		"変換できない文字がありました（%d 文字：先頭 %d %04x：末尾 %d %04x）- %s:%s => %s:%s\n",
		"%s: 出力する改行文字を指定して下さい - -%c\n",
		"%s: 次の改行文字の値は不適当です - %c\n",
		"改行タイプが混在しています - %s: %s\n",
		"出力先が同じパスのファイルがありました - %s\n%s\n%s\n",
		"対象外のファイルです - %s\n"};
	static EnumMap<_err_no, String> _em_err_no = new EnumMap<>(_err_no.class);
	static String[] _ope_msg = {"コピー", "BOM 追加", "BOM 削除", "コード変換"};
	static EnumMap<i_ope_no, String> _em_ope_msg = new EnumMap<>(i_ope_no.class);
// }}}
// {{{ _DST
	static final int _DST_NOTHING = 0;
	static final int _DST_DIR = 1;
	static final int _DST_FILE = 2;
	static final int _DST_OTHER = 9;
// }}}
	static int _MARGIN_TOP;
	static int _MARGIN_LEFT;
	static int _MARGIN_BOTTOM;
	static int _MARGIN_RIGHT;
	static int _zcnt;
	boolean _isShared;
	ArrayList<TableRow[]> _errRows;
	boolean _isIncluding;
	static String LOCK_NAME;
	static String DUPLICATE_NAME;
	static final int _LOCK_WAIT_TIME = 1000;
	private boolean _isExit;
	private FileOutputStream _fos;
	private FileChannel _fc;
	private FileLock _fl;
// {{{ _check_stat
	int _check_stat(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return _DST_NOTHING;
		}
		return file.isFile()? _DST_FILE: file.isDirectory()? _DST_DIR: _DST_OTHER;
	}
// }}}
private RenderingButton _bStop;
private JProgressBar _pbExec;
private RenderingButton _bDelete;
private Hashtable<String,Integer> _hTypes;
}
