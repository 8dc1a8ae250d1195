package rabbit.jdcsview;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import rabbit.dcs.ConvertWriter;
import rabbit.dcs.Dcs;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingLabel;
import rabbit.util.SetLayout;

public class JDCSView extends JPanel {

	enum i_ope_no {
		OPE_COPY, OPE_ADD_BOM, OPE_DELETE_BOM, OPE_CONV
	}

	private Color _twcolor = Color.BLUE;
	private static final String _VAL_TRUE = String.valueOf(true);
	private static final String _VAL_FALSE = String.valueOf(false);
	private boolean _isCanceled;
	private Dcs _dcs;
	private int _dstat;
	private String _sname;
	private String _comPath;
	private String _dpath;
	Hashtable<String, String> _hRelToAbs = new Hashtable<String, String>();
	Hashtable<String, ArrayList<Integer>> _hRelToDup = new Hashtable<String, ArrayList<Integer>>();
	private static String _pname = "";
	private static int _option;
	private Properties _prop;
	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<TableRow>();

	private RConsole _console;
	private int _scnt; /* 変換に成功したファイル数 */
	private int _wcnt; /* 警告が発生したファイル数 */
	private int _ecnt; /* 変換に失敗したファイル数 */
	private int _dstype = 1;
	private int _dtype; /* 変換先のコードタイプ */
	private int _stype; /* 変換元のコードタイプ */
	private BufferedOutputStream _bos;
	/**
	 * Writer handed to Dcs.convertFile; it writes into _bos, which the observer is expected to
	 * open, and returns -8 on an IOException, the same code the result switch reports as a write
	 * error.
	 */
	ConvertWriter _cwriter = new ConvertWriter() {
		@Override
		public int write(byte[] buffer, int length, Object userInfo) {
			try {
				_bos.write(buffer, 0, length);
			} catch (IOException e) {
				return -8;
			}
			return 0;
		}
	};
	int _sltype;
	boolean _noThankYou; /* 上書き確認ダイアログを再表示しない */
	int _ans;

	static EnumMap<_err_no, String> _em_err_no = new EnumMap<_err_no, String>(_err_no.class);
	static EnumMap<i_ope_no, String> _em_ope_msg = new EnumMap<i_ope_no, String>(i_ope_no.class);
	long _btime;

	/**
	 * Maps a code type to a display name; undefined values in 0..63 give "不明".
	 */
	String _get_type_name(int type) {
		String str = null;
		switch (type) {
		case -1:
			str = "不明";
			break;
		case 0:
			str = "Empty";
			break;
		case 1:
			str = "ASCII";
			break;
		case 2:
			str = "JIS (ISO-2022-JP)";
			break;
		case 3:
			str = "JIS (CP50221)";
			break;
		case 4:
			str = "JIS (ISO-2022-JP-2004)";
			break;
		case 5:
			str = "JIS (ISO-2022-JP-3)";
			break;
		case 6:
			str = "Shift_JIS";
			break;
		case 7:
			str = "CP932";
			break;
		case 8:
			str = "Shift_JIS-2004";
			break;
		case 9:
			str = "EUC-JP";
			break;
		case 10:
			str = "EUC (CP20932)";
			break;
		case 11:
			str = "EUC (CP51932)";
			break;
		case 12:
			str = "eucJP-ms";
			break;
		case 13:
			str = "EUC-JIS-2004";
			break;
		case 20:
			str = "UTF-8";
			break;
		case 21:
			str = "UTF-8 BOM";
			break;
		case 22:
			str = "UTF-16BE";
			break;
		case 23:
			str = "UTF-16BE BOM";
			break;
		case 24:
			str = "UTF-16LE";
			break;
		case 25:
			str = "UTF-16LE BOM";
			break;
		case 26:
			str = "UTF-32BE";
			break;
		case 27:
			str = "UTF-32BE BOM";
			break;
		case 28:
			str = "UTF-32LE";
			break;
		case 29:
			str = "UTF-32LE BOM";
			break;
		/* 候補が1つだけのビット値: オプション 0x20 が無ければ '?' を付ける */
		case 64:
			str = String.format("%s%s", "ASCII", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 128:
			str = String.format("%s%s", "JIS (ISO-2022-JP)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 256:
			str = String.format("%s%s", "JIS (CP50221)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 512:
			str = String.format("%s%s", "JIS (ISO-2022-JP-2004)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 1024:
			str = String.format("%s%s", "JIS (ISO-2022-JP-3)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 2048:
			str = String.format("%s%s", "Shift_JIS", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 4096:
			str = String.format("%s%s", "CP932", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 8192:
			str = String.format("%s%s", "Shift_JIS-2004", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 16384:
			str = String.format("%s%s", "EUC-JP", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 32768:
			str = String.format("%s%s", "EUC (CP20932)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 65536:
			str = String.format("%s%s", "EUC (CP51932)", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 131072:
			str = String.format("%s%s", "eucJP-ms", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 262144:
			str = String.format("%s%s", "EUC-JIS-2004", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 2097152:
			str = String.format("%s%s", "UTF-8", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 8388608:
			str = String.format("%s%s", "UTF-16BE", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 33554432:
			str = String.format("%s%s", "UTF-16LE", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 134217728:
			str = String.format("%s%s", "UTF-32BE", (_option & 0x20) != 0 ? "" : "?");
			break;
		case 536870912:
			str = String.format("%s%s", "UTF-32LE", (_option & 0x20) != 0 ? "" : "?");
			break;
		default:
			// Values above 63 are candidate bit sets. For example, 2048 | 4096 matches the
			// Shift_JIS and CP932 entries of _info and yields "Shift_JIS, CP932"; a set that
			// matches no entry gives "不明".
			if (type > 63) {
				/* 複数の候補ビットが立っている場合は名前を列挙 */
				StringBuffer sb = new StringBuffer();

				int len = _info.length;

				for (int i = 0; i < len; i++) {
					if ((_info[i].atype & type) != 0)
						sb.append(_info[i].name).append(", ");
				}
				// Drops the trailing ", " left by the loop.
				if (sb.length() > 0)
					str = sb.substring(0, sb.length() - 2);
				else
					str = "不明";
			} else
				str = "不明";
			break;
		}
		return str;
	}

	int _execute(int idx, TableRow row) throws IOException {
		int sts = 0;
		final Color fgcolor[] = { Color.BLUE };
		int rstype;
		String fullPath = (String) row.getValueAt(2); /* 列2(フルパス)を取得 */

		String dspPath = getDisplayPath(row.getSelectPath(), fullPath);

		if (dspPath != null)
			row.setDisplayPath(dspPath);
		final int[] atype = new int[1];
		final int[] arstype = new int[1];
		final int[] altype = new int[1];
		final String[] astr = new String[1];
		StringBuffer sb = new StringBuffer();
		String str;
		int sttype;
		int dup;

		/* ファイルが存在しているか確認 */
		sttype = _check_stat(fullPath);
		// Only a stat result of 2 goes on; 0 and any other value are reported as missing or not a
		// file, and counted as an error without touching the row.
		if (sttype != 2) {
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get((sttype == 0) ? _err_no.ERR_SFILE_NOTHING
								: _err_no.ERR_SFILE_NOTFILE),
								_pname, fullPath));
			_ecnt++;

			return 2;
		}

		_sname = fullPath;
		row.flush(1); /* 列1を更新 */

		/* 列8の警告・エラー表示をクリア */
		row.setWarning(8, false);
		row.setError(8, false);

		/* ファイル名重複チェック */
		dup = checkDuplicate(row, dspPath);

		// Option bit 2 selects conversion; without it the file is only judged, and no output path
		// or stream is used.
		if ((_option & 2) == 0) {
			/* 文字コードの判定のみ */
			arstype[0] = rstype = _dcs.judgesFile(atype, altype, fullPath.getBytes(_prop.getProperty("ftype")), _dstype);
		} else {
			// _ans starts as 0 (overwrite) when "overw" is true or unset, otherwise 1 (skip); the
			// dialog below replaces it only while _noThankYou is false.
			_ans = (_VAL_TRUE.equals(_prop.getProperty("overw", _VAL_TRUE))) ? 0 : 1;
			// The output path is built only when option bit 8 is clear and _dstat is 1; otherwise
			// _dpath keeps its previous value.
			if (((_option & 8) == 0) && _dstat == 1) {
				String sep = System.getProperty("file.separator");

				if (_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE)))
					_dpath = _comPath + sep + dspPath;
				else {
					int p;

					// Without "hierarchy", only the part after the last separator is kept, so
					// "a/b.txt" becomes "<_comPath>/b.txt".
					if ((p = dspPath.lastIndexOf(sep)) >= 0)
						p++;
					else
						p = 0;
					_dpath = _comPath + sep + dspPath.substring(p);
				}

				{
					File dfile;
					/* 今回の実行開始以降に出力されたファイルがある場合は上書きを確認 */
					if ((dfile = new File(_dpath)).exists() && ((dfile.lastModified() / 100) >= (_btime / 100))) {
						if (!_noThankYou) {
							RenderingLabel label;
							RenderingLabel label2;
							JPanel dummy;
							RenderingCheckBox cb;
							label = new RenderingLabel();
							label.setText("出力先が同じパスのファイルがありました。上書きしますか？");
							label2 = new RenderingLabel();
							label2.setText(_sname + ": サイズ " + (new File(_sname)).length());
							dummy = new JPanel();
							JPanel panel = new JPanel();
							panel.setLayout(new GridBagLayout());
							SetLayout.constraint(panel, label, 0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
								GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
							SetLayout.constraint(panel, label2, 0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.HORIZONTAL,
								GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
							cb = new RenderingCheckBox();
							cb.setText("このメッセージを表示しない");
							cb.addActionListener(new ActionListener() {
								@Override
								public void actionPerformed(ActionEvent evt) {
									_noThankYou = (((RenderingCheckBox) evt.getSource()).isSelected());
								}
							});
							SetLayout.constraint(panel, cb, 0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NONE,
								GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
							SetLayout.constraint(panel, dummy, 1, 2, 1, 1, 1.0, 0.0, GridBagConstraints.NONE,
								GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
							_ans = MessageDialog.select3Message(panel);
							_prop.setProperty("checkoverw", String.valueOf(!cb.isSelected()));
							_noThankYou = (cb.isSelected());
						}
						// 2 cancels the whole run and 1 skips only this file; both count as
						// errors.
						if (_ans == 2) {
							_isCanceled = true;
							_ecnt++;

							return 2;
						}
						if (_ans == 1) {
							_ecnt++;
							return 2;
						}
					}
				}
			}
			// Option 0x800 passes the row's column 5 to the converter: "LF" is 1, "CR/LF" is 4,
			// and anything else is 2.
			if ((_option & 0x800) != 0) {
				String ltype = (String) row.getValueAt(5);

				_dcs.setLtype(
					("LF".equals(ltype)) ? 1 : ("CR/LF".equals(ltype)) ? 4 : 2);
			}

			{
				File pdir;
				if (!(pdir = (new File(_dpath)).getParentFile()).exists())
					pdir.mkdirs();
			}

			// Cleared before conversion so that a non-null _bos afterwards means an output stream
			// was opened for this file and must be closed here.
			_bos = null;
			arstype[0] = rstype = _dcs.convertFile(fullPath.getBytes(_prop.getProperty("ftype")), _dstype, _dtype, false,
					_cobserver, _cwriter, null);
			if (_bos != null) {
				_bos.close();
				_bos = null;

				File dfile = new File(_dpath);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				row.setValueAt(11, String.valueOf(dfile.length()));
				row.setValueAt(10, sdf.format(new Date(dfile.lastModified())));
				DefaultTableModel model = (DefaultTableModel) _ctable.getModel();
				int ridx = _rows.indexOf(row);

				model.fireTableCellUpdated(ridx, 3);
				model.fireTableCellUpdated(ridx, 4);
				model.fireTableCellUpdated(ridx, 5);
				model.fireTableCellUpdated(ridx, 11);
				model.fireTableCellUpdated(ridx, 10);
				row.flush(3);
				row.flush(4);
				row.flush(5);
				row.flush(11);
				row.flush(10);
			}
		}
		// -4, -5, -7 and -2 count the error and return at once, so the row's type columns are not
		// updated; -21, -23, -6 and -8 set sts to 2 and fall through to the shared tally; -22 is
		// only logged.
		switch (rstype) {
		case -21:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_BOM), _pname, _sname));
			sts = 2;
			break;
		case -22:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_UEXPEOF), _pname, _sname));
			break;
		case -23:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_ILLEGALCHAR), _pname, _sname));
			sts = 2;
			break;
		default:
			// In conversion mode, characters that have no mapping in the target code make the file
			// a warning, not a failure.
			if ((_option & 2) != 0) {
				if (_dcs.getNoCharCount() > 0) {
					if (_VAL_TRUE.equals(_prop.getProperty("wlog")))
						_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_NOCHAR),
							_dcs.getNoCharCount(), _dcs.getFirstNoCharIndex() + 1, _dcs.getFirstNoChar(),
								_dcs.getLastNoCharIndex() + 1, _dcs.getLastNoChar(), _get_type_name(_stype), _sname,
								_get_type_name(_dtype), _dpath));
					sts = 1;
				}
			}
			break;
		case -4:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_MALLOC), _pname, _sname));
			_ecnt++;
			return 2;
		case -5:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_ROPEN), _pname, _sname));
			_ecnt++;
			return 2;
		case -6:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_WOPEN), _pname, _dpath));
			sts = 2;
			break;
		case -7:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_READ), _pname, _sname));
			_ecnt++;
			return 2;
		case -8:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_WRITE), _pname, _dpath));
			sts = 2;
			break;
		case -2:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_STAT), _pname, _sname));
			_ecnt++;
			return 2;
		}
		if (sts != 2) {
			if ((_option & 2) == 0) {
				astr[0] = str = _get_type_name(rstype);
				// A nonzero type that is not confirmed counts as a warning.
				if (rstype != 0 && !Dcs.CONFIRMED_CODE_TYPE(rstype)) {
					if (_VAL_TRUE.equals(_prop.getProperty("wlog"))) {
						// Console output runs on its own thread; the values it reads go through
						// final arrays or locals because anonymous classes can capture only
						// effectively final variables.
						new Thread() {
							@Override
							public void run() {
								_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_DECIDED), astr[0], _sname));
							}
						}.start();
					}
					sts = 1;
				}
				final int ltype = altype[0];
				str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
				if ((_option & 0x400) != 0) {
					sb.setLength(0);
					if (rstype == -1) { /* 不明 */
						row.setValueAt(9, "不明");
						row.setForeground(9, _twcolor);
						sts = 1;
					} else {
						if ((ltype & 1) != 0)
							sb.append("LF,");
						if ((ltype & 2) != 0)
							sb.append("CR,");
						if ((ltype & 4) != 0)
							sb.append("CR/LF,");
						int len;
						if ((len = sb.length()) == 0)
							sb.append("改行なし");
						else
							sb.setLength(len - 1); /* 最後の ',' を削除 */
						row.setValueAt(9, sb.toString());
						// Any mix of bits (such as 3 or 5) means the file uses more than one line
						// ending.
						if (ltype != 1 && ltype != 2 && ltype != 4 && ltype != 0) { /* 改行混在 */
							if (_VAL_TRUE.equals(_prop.getProperty("wlog"))) {
								final String sb2 = sb.toString();
								new Thread() {
									@Override
									public void run() {
										_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_LTYPE_MIXED),
											_sname, sb2));
									}
								}.start();
							}
							sts = 1;
							row.setForeground(9, _twcolor);
						}
						if (_VAL_TRUE.equals(_prop.getProperty("vlog")))
							new Thread() {
								@Override
								public void run() {
									_console.normalMessage(String.format((_em_err_no.get(_err_no.ERR_NAME)),
											_sname, _get_type_name(arstype[0]), row.getValueAt(9)));
								}
							}.start();
					}
				}
				row.setForeground(8, fgcolor[0]);
				row.setValueAt(8, str);
				/* 判定結果と候補が異なる場合は候補の名前を保持 */
				if (rstype != atype[0] && atype[0] > 63)
					row.setData(_get_type_name(atype[0]));
				row.flush(9);
				row.flush(8);
			} else {
				// In conversion mode the configured source type _stype is shown in place of the
				// converter's result.
				rstype = atype[0] = _stype;
				if ((_option & 0x800) != 0)
					_sltype = altype[0];
				final int estype = rstype;
				i_ope_no i_ope;
				/* EUC 系同士の変換はコピー扱い */
				if (estype != _dtype &&
					(!(9 <= estype && estype <= 12) ||
						!(9 <= _dtype && _dtype <= 12))) {
					int cmp;
					if ((cmp = Dcs.cmpBom(estype, _dtype)) == 1)
						i_ope = i_ope_no.OPE_ADD_BOM;
					else if (cmp == -1)
						i_ope = i_ope_no.OPE_DELETE_BOM;
					else
						i_ope = i_ope_no.OPE_CONV;
				} else
					i_ope = i_ope_no.OPE_COPY;
				if (_VAL_TRUE.equals(_prop.getProperty("vlog"))) {
					final int[] aestype = {estype};
					new Thread() {
						@Override
						public void run() {
							_console.normalMessage(String.format(_em_err_no.get(_err_no.ERR_EXEC),
								_sname, _get_type_name(aestype[0]), _dpath,
								_get_type_name(_dtype), _em_ope_msg.get(i_ope)));
						}
					}.start();
				}
				str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
				row.setForeground(8, fgcolor[0]);
				row.setValueAt(8, str);
			}
		}

		// Shown in "name - candidates" form when the decided type differs from the candidate bits
		// in atype[0].
		str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
		str = String.format("(成功 %d: 警告 %d: エラー %d) %s: %s", _scnt, _wcnt, _ecnt, _sname, str);

		// A duplicate number above 0 is shown in column 1 and makes an otherwise clean file a
		// warning.
		if (dup > 0) {
			row.setValueAt(1, String.valueOf(dup));
			row.flush(1);
			if (sts == 0)
				sts = 1;
		}
		// Each call adds to exactly one of the success, warning or error counters, and returns 0,
		// 1 or 2 to match.
		if (sts == 0)
			_scnt++;
		else {
			if (sts == 1)
				_wcnt++;
			else
				_ecnt++;
		}
		return sts;
	}

	/**
	 * Returns 0 for the first path with a given display name, then 1, 2, ... for later ones. When
	 * "ssdir" is true or unset, no check is made and the result is always 0.
	 */
	private int checkDuplicate(TableRow row, final String dspPath) {
		/* ファイル名重複チェック */
		int mval = 0;
		if (_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE))) {
			
		} else {
			final String fullPath = (String) row.getValueAt(2); /* 列2(フルパス)を取得 */
			final ArrayList<Integer>[] amax = new ArrayList[1];

			// _hRelToAbs keeps only the first full path, so every duplicate warning names that
			// path as the earlier one.
			amax[0] = _hRelToDup.get(dspPath);
			ArrayList<Integer> max = amax[0];
			/* そのキーが無い場合 */
			if (max == null) {
				max = new ArrayList<Integer>();
				_hRelToDup.put(dspPath, max);
				max.add(mval);
				_hRelToAbs.put(dspPath, fullPath);
			} else {
				/* すでにキーが存在する場合は、最後の番号の次の番号を追加 */
				mval = max.get(0);
				if (_VAL_TRUE.equals(_prop.getProperty("wlog"))){
					new Thread() {
						public void run() {
							String bpath = _hRelToAbs.get(dspPath);
							_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_DUPLICATE_NAME),
									dspPath, bpath, fullPath));
						}
					}.start();
				}
				// The next number is the last one stored plus one, so it goes 0, 1, 2 and so on.
				mval = max.get(max.size() - 1) + 1;
				max.add(mval);
			}
		}
		return mval;
	}

	private void debugView(JTable table) {
		Color scolor = getSeasonColor();
		Color lscolor = getSeasonLightColor();
		Color dscolor = getSeasonDarkColor();

		setSeasonColor(this, scolor, lscolor, dscolor);
	}
}
