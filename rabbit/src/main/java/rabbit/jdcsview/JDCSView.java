/*
 * Judges the Japanese and Unicode encoding of files and, on request, converts them to another
 * encoding and line ending, all from a Swing file table. setAndRelease sorts dropped or chosen
 * paths into a 256-slot ring buffer. A background thread started in setComponents takes each batch
 * after a semaphore permit, walks directories in addRows and judges every file through _execute.
 * The run button calls execute, which repeats _execute over the selected rows on its own thread;
 * _cobserver opens the output and _cwriter fills it. One Properties object, stored as XML in the
 * jdcs home directory, holds every setting, and a lock file there blocks a second instance.
 */
package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumMap;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.html.HTML;

import rabbit.dcs.ConvertObserver;
import rabbit.dcs.ConvertWriter;
import rabbit.dcs.Dcs;
import rabbit.dcs.DcsException;
import rabbit.util.HTMLTokenizer;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.RConsole;
import rabbit.util.RabbitConstants;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingLabel;
import rabbit.util.RenderingRadioButton;
import rabbit.util.RenderingTextArea;
import rabbit.util.RenderingTextField;
import rabbit.util.RenderingTitledBorder;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetData;
import rabbit.util.SetDataComboBox;
import rabbit.util.SetLayout;
import rabbit.util.SetLookAndFeel;
import rabbit.util.SimpleHTMLFrame;

///////////////////////////////////
//
//  Javaテキストコード文字セット
//    （エンコーディング）変換
//
///////////////////////////////////
/**
 * <B>JDCSView</B>は文字コードの判定と変換を行う GUI です.
 */
public class JDCSView extends JPanel {
	/**
	 * Maps each error constant to its printf-style message. The static initializer fills it by
	 * walking _err_no.values() and taking the entry of _messages at the same position, so a
	 * constant added or moved in the enum needs its message at the matching place in _messages.
	 */
	static EnumMap<_err_no, String> _em_err_no = new EnumMap<_err_no, String>(_err_no.class);
	/**
	 * Window title. The same text also appears as a literal in setComponents and editSelection, so
	 * a rename must change those too.
	 */
	private static final String _title = "JDCS (Detect Character Sets with Java)";
	private static final String _helpTitle = "ＪＤＣＳ(Detect Character Sets with Java)バージョン3.00 ヘルプ";
	private static final String _saveCommonTitle = "JDCS 共通出力ディレクトリーの参照";
	private static final String _saveTitle = "JDCS 出力先";
	private static final String _openFileTitle = "JDCS 入力ファイルの参照";

	/**
	 * Operation named in the verbose conversion log. _execute picks one per file, and each
	 * constant is paired by position with an entry of _ope_msg in the second static initializer.
	 */
	enum i_ope_no {
		OPE_COPY, OPE_ADD_BOM, OPE_DELETE_BOM, OPE_CONV
	}

	/**
	 * エラー番号です。
	 */
	enum _err_no {
		/**
		 * The order of these constants is the order of the format strings in _messages. Messages
		 * are reached only through _em_err_no, which pairs the two by position.
		 */
		ERR_ILLEGAL_OPTION,
		ERR_TYPE_OPTION_NOTHING,
		ERR_ILLEGAL_TYPE_OPTION,
		ERR_SFILE_NOTHING,
		ERR_SFILE_NOTFILE,
		ERR_DTYPE_NOTHING,
		ERR_DNAME_VALUE_NOTHING,
		ERR_TYPES_EQUALS,
		ERR_DFILE_NOTHING,
		ERR_DNAME_NOTDIR,
		ERR_EXCLUSION,
		ERR_SUB_DIR,
		ERR_COMMON_DIR,
		ERR_SAME,
		ERR_TEST,
		ERR_MKDIR,
		ERR_FILE_STAT,
		ERR_FILE_ROPEN,
		ERR_FILE_WOPEN,
		ERR_FILE_READ,
		ERR_FILE_WRITE,
		ERR_MALLOC,
		ERR_REAL_TYPES_EQUALS,
		ERR_DECIDED,
		ERR_DECIDED_SKIP,
		ERR_NAME,
		ERR_EXEC,
		ERR_BOM,
		ERR_UEXPEOF,
		ERR_ILLEGALCHAR,
		ERR_MULTI_DTYPE,
		ERR_NOCHAR,
		ERR_LTYPE_VALUE_NOTHING,
		ERR_ILLEGAL_LTYPE_VALUE,
		ERR_LTYPE_MIXED,
		ERR_DUPLICATE_NAME,
	};

	/**
	 * Foreground for the judged line-ending cell when the line type is unknown or mixed.
	 */
	private Color _twcolor = Color.BLUE;
	private Color _lwcolor;
	/**
	 * Colour pairs read by the table cell renderer. Unselected cells use each pair as named, while
	 * selected cells swap foreground and background so the state still shows against the selection
	 * highlight.
	 */
	private Color _modFgColor = new Color(224, 240, 255);
	private Color _modBgColor = new Color(48, 64, 255);
	private Color _errorFgColor = new Color(255, 64, 0);
	private Color _errorBgColor = new Color(255, 240, 224);
	private Color _warningFgColor = new Color(0, 16, 255);
	private Color _warningBgColor = new Color(224, 240, 255);

	private static final int _TOOL_TIP_COL_MAX = 500;
	/**
	 * Extra pixels subtracted in opening when the horizontal divider has no saved position, which
	 * leaves the settings pane some room beyond its preferred width.
	 */
	static final int _ENVIRONMENT_PANE_MERGIN = 35;

	/**
	 * Bits of the static _option word. execute always sets FLAG_SLTYPE, adds FLAG_DTYPE only for
	 * conversion and adds FLAG_DLTYPE only when line endings are edited. The import thread resets
	 * the word to FLAG_SLTYPE alone, so imports only judge.
	 */
	private static final int FLAG_STYPE = 0x00000001;
	private static final int FLAG_DTYPE = 0x00000002;
	private static final int FLAG_DPATH = 0x00000004;
	/**
	 * While set, _execute leaves _dpath as it is instead of building a path in the common folder.
	 */
	private static final int FLAG_TEST = 0x00000008;
	/**
	 * When set, single-candidate results in _get_type_name lose their trailing "?" marker.
	 */
	private static final int FLAG_SUPPRESS = 0x00000020;
	private static final int FLAG_MULTI_IN = 0x00000040;
	private static final int FLAG_CTYPE = 0x00000080;
	private static final int FLAG_STYPE_ALL = 0x00000200;

	private static final int FLAG_SLTYPE = 0x00000400;// for _stype line type
	private static final int FLAG_DLTYPE = 0x00000800;// for _dtype line type

	/**
	 * Divider thickness in pixels, shared by both split panes.
	 */
	private static final int _DEFAULT_SASH_WIDTH = 8;

	/**
	 * Per-file results of _execute and of the observer. STS_SKIP is returned by _cobserver to tell
	 * the converter not to write an output file.
	 */
	private static final int STS_SKIP = -1;
	private static final int STS_SUCCESS = 0;
	private static final int STS_WARNING = 1;
	private static final int STS_ERROR = 2;

	/**
	 * Boolean settings are kept as the strings "true" and "false", so flags are tested by
	 * comparing with these strings. A missing key therefore reads as false unless a default is
	 * given.
	 */
	private static final String _VAL_TRUE = String.valueOf(true);
	private static final String _VAL_FALSE = String.valueOf(false);

	/**
	 * TN_????? 定数と S_????? 定数は文字コード名です<br>
	 */
	private static final String TN_MAYBE = "?";
	/**
	 * Display names used when building _hTypes and the type combos. The combos repeat these texts
	 * as literals, and a lookup in _hTypes succeeds only when the two spellings agree.
	 */
	private static final String TN_EMPTY = "Empty";
	private static final String TN_UNKNOWN = "不明";
	private static final String TN_ASCII = "ASCII";


	private static final String TN_JIS = "JIS (ISO-2022-JP)";
	private static final String TN_JIS1 = "JIS (CP50221)";
	private static final String TN_JIS2 = "JIS (ISO-2022-JP-2004)";
	private static final String TN_JIS3 = "JIS (ISO-2022-JP-3)";


	private static final String TN_SJIS = "Shift_JIS";
	private static final String TN_SJIS1 = "CP932";
	private static final String TN_SJIS2 = "Shift_JIS-2004";


	private static final String TN_EUC = "EUC-JP";
	private static final String TN_EUC1 = "EUC (CP20932)";
	private static final String TN_EUC2 = "EUC (CP51932)";
	private static final String TN_EUC3 = "eucJP-ms";
	private static final String TN_EUC4 = "EUC-JIS-2004";


	private static final String TN_UTF8 = "UTF-8";
	private static final String TN_UTF8_BOM = "UTF-8 BOM";
	private static final String TN_UTF16BE = "UTF-16BE";
	private static final String TN_UTF16BE_BOM = "UTF-16BE BOM";
	private static final String TN_UTF16LE = "UTF-16LE";
	private static final String TN_UTF16LE_BOM = "UTF-16LE BOM";
	private static final String TN_UTF32BE = "UTF-32BE";
	private static final String TN_UTF32BE_BOM = "UTF-32BE BOM";
	private static final String TN_UTF32LE = "UTF-32LE";
	private static final String TN_UTF32LE_BOM = "UTF-32LE BOM";

	private static final String S_UNKNOWN = "不明";

	private static final String S_JIS = "JIS (ISO-2022-JP)";
	private static final String S_JIS1 = "JIS (CP50221)";
	private static final String S_JIS2 = "JIS (ISO-2022-JP-2004)";
	private static final String S_JIS3 = "JIS (ISO-2022-JP-3)";

	private static final String S_SJIS = "Shift_JIS";
	private static final String S_SJIS1 = "CP932";
	private static final String S_SJIS2 = "Shift_JIS-2004";

	private static final String S_EUC = "EUC-JP";
	private static final String S_EUC1 = "EUC (CP20932)";
	private static final String S_EUC2 = "EUC (CP51932)";
	private static final String S_EUC3 = "eucJP-ms";
	private static final String S_EUC4 = "EUC-JIS-2004";

	private static final String S_UTF8 = "UTF-8";
	private static final String S_UTF8_BOM = "UTF-8 BOM";
	private static final String S_UTF16BE = "UTF-16BE";
	private static final String S_UTF16BE_BOM = "UTF-16BE BOM";
	private static final String S_UTF16LE = "UTF-16LE";
	private static final String S_UTF16LE_BOM = "UTF-16LE BOM";
	private static final String S_UTF32BE = "UTF-32BE";
	private static final String S_UTF32BE_BOM = "UTF-32BE BOM";
	private static final String S_UTF32LE = "UTF-32LE";
	private static final String S_UTF32LE_BOM = "UTF-32LE BOM";

	private static final String S_NON_LN = "改行なし";
	private static final String S_LF = "LF";
	private static final String S_CR = "CR";
	private static final String S_CRLF = "CR/LF";

	// 文字コード種別番号、ビット値、表示名
	private static TypeNameInfo _info[] = { new TypeNameInfo(Dcs.JIS, Dcs.ND_JIS, TN_JIS),
			new TypeNameInfo(Dcs.JIS1, Dcs.ND_JIS1, TN_JIS1), new TypeNameInfo(Dcs.JIS2, Dcs.ND_JIS2, TN_JIS2),
			new TypeNameInfo(Dcs.JIS3, Dcs.ND_JIS3, TN_JIS3),

			new TypeNameInfo(Dcs.SJIS, Dcs.ND_SJIS, TN_SJIS), new TypeNameInfo(Dcs.SJIS1, Dcs.ND_SJIS1, TN_SJIS1),
			new TypeNameInfo(Dcs.SJIS2, Dcs.ND_SJIS2, TN_SJIS2),

			new TypeNameInfo(Dcs.EUC, Dcs.ND_EUC, TN_EUC), new TypeNameInfo(Dcs.EUC1, Dcs.ND_EUC1, TN_EUC1),
			new TypeNameInfo(Dcs.EUC2, Dcs.ND_EUC2, TN_EUC2), new TypeNameInfo(Dcs.EUC3, Dcs.ND_EUC3, TN_EUC3),
			new TypeNameInfo(Dcs.EUC4, Dcs.ND_EUC4, TN_EUC4),

			new TypeNameInfo(Dcs.UTF8, Dcs.ND_UTF8, TN_UTF8),

			new TypeNameInfo(Dcs.UTF16BE, Dcs.ND_UTF16BE, TN_UTF16BE),
			new TypeNameInfo(Dcs.UTF16LE, Dcs.ND_UTF16LE, TN_UTF16LE),

			new TypeNameInfo(Dcs.UTF32BE, Dcs.ND_UTF32BE, TN_UTF32BE),
			new TypeNameInfo(Dcs.UTF32LE, Dcs.ND_UTF32LE, TN_UTF32LE) };
	/**
	 * Model column numbers of the file table, used with TableRow.getValueAt and setValueAt, with
	 * columnNames in createTable and with the saved column order. View positions can differ once
	 * the user drags columns.
	 */
	public static final int I_NO = 0;
	public static final int I_DUP = 1;
	public static final int I_FULL_PATH = 2;
	public static final int I_STYPE = 3;
	public static final int I_DTYPE = 4;
	public static final int I_DLN = 5;
	public static final int I_STIME = 6;
	public static final int I_SSIZE = 7;
	public static final int I_JTYPE = 8;
	public static final int I_JLN = 9;
	public static final int I_DTIME = 10;
	public static final int I_DSIZE = 11;

	private static final int TIP_LENGTH = 10;

	private static final int _MAX_PATH_LIST = 10;

	private int _max_path_list = _MAX_PATH_LIST;

	private static final int _ALPHA_VALUE = 0xFFFFFF;
	/**
	 * Text written into the judged-type column when a file fails. addRows treats a row holding
	 * this value as re-addable and replaces it instead of refusing the duplicate.
	 */
	final static String _VAL_ERROR = "ERROR";

	private Color _OPE_SELECTED_COLOR = new Color(64, 64, 255);
	private Color _OPE_UNSELECTED_COLOR = new Color(240, 240, 255);

	/**
	 * True while execute is converting. dragOver and drop refuse new files while this is set and
	 * the run button shows its stop label; the import thread sets it back to false.
	 */
	private boolean _isConvert = false;
	/**
	 * Set when the window is closing. addRows checks it between files and returns at once.
	 */
	private boolean _isQuit = false;
	/**
	 * Set by the stop button, by the cancel answer of the overwrite prompt and on close. The run
	 * loop in execute and the import loops in addRows stop at the next file once it is true, and
	 * each new run or import clears it.
	 */
	private boolean _isCanceled = false;

	/**
	 * Detector and converter for the current run. execute and the import thread each put a fresh
	 * instance here and close it when they finish.
	 */
	private Dcs _dcs;
	/**
	 * Destination kind for conversion: _DST_DIR when output goes to the common path, _DST_FILE
	 * when it goes to the sub-directory beside each input. _execute builds _dpath itself only for
	 * _DST_DIR.
	 */
	private int _dstat;
	/**
	 * Full path of the file being processed. Log messages and the observer's skip message read it
	 * after _execute sets it.
	 */
	private String _sname;
	/**
	 * Common output directory, the first entry of the saved path list. addRows refuses any input
	 * whose path starts with it, so output written there is not imported again.
	 */
	private String _comPath;
	private String _dpath; /* 結果の出力ファイルパス				*/
	/**
	 * Name of the per-input output sub-directory. Directories with this name are skipped both when
	 * counting files and when importing them.
	 */
	private String _subName;

	/**
	 * Maps a full path to the row created most recently for it. addRows looks here to refuse a
	 * file already listed, unless its earlier row ended in error.
	 */
	private Hashtable<String, TableRow> _hFullPath = new Hashtable<>();
	/**
	 * List of common output paths, read from the saved upath value when the components are built.
	 */
	ArrayList<String> _lPath;
	/**
	 * Maps a display path to the full path of its first file. It is used only to name the earlier
	 * file in the duplicate-name warning.
	 */
	Hashtable<String, String> _hRelToAbs = new Hashtable<>();
	/**
	 * Maps a display path to the duplicate numbers handed out for it. checkDuplicate appends one
	 * more than the last number; deleteRows removes a row's number and drops the key once the list
	 * is empty.
	 */
	Hashtable<String, ArrayList<Integer>> _hRelToDup = new Hashtable<>();
	/**
	 * Maps a selected root path to the full paths already listed under it. It replaces _hFullPath
	 * when output goes to the common path with the hierarchy kept, so the same file may appear
	 * once under each root.
	 */
	Hashtable<String, ArrayList<String>> _hSelectPath = new Hashtable<>();

	/**
	 * Prefix inserted first into several error messages; it is empty here.
	 */
	private static String _pname = "";
	/**
	 * Bit set of FLAG_ values for the current run, read by _execute and _get_type_name.
	 */
	private static int _option;

	/**
	 * Ring buffer of path batches, each one a sorted String[]. setAndRelease writes at _bi and the
	 * import thread reads at _bo, both masked with length minus one, so the length must stay a
	 * power of two.
	 */
	private Object[] _buf = new Object[256];

	private int _bi, _bo;
	/**
	 * Starts with no permits. setAndRelease releases one per stored batch and the import thread
	 * acquires one before reading each batch, so the thread sleeps while the buffer is empty.
	 */
	private Semaphore _sem = new Semaphore(0);

	/**
	 * Keys under which editSelection stores each add button's source and target text areas.
	 */
	private static final String KDATA_SRC = "KDATA_SRC";
	private static final String KDATA_DEST = "KDATA_DEST";

	/**
	 * Default suffix libraries shown in the list editor. The embedded newlines only break the
	 * display into lines.
	 */
	private static final String _BIN_SUFFIX = ".au .avi .bin .bmp .class .cls .com .dat .dic .dll .exe\n"
			+ ".gif .gz .jpeg .jpg .lzh .mid .midi .mp3 .mp4 .mpeg .mpg\n"
			+ ".o .obj .png .ram .tar .tgz .wav .xls .xlsm .xlsx .Z .zip";
	private static final String _TXT_SUFFIX = ".bak .bat .c .cgi .cpp .css .csv .doc .h .htm .html\n"
			+ ".ini .java .js .log .mak .old .org .tmp .txt";
	/**
	 * Default include and exclude suffix lists, used whenever the handle or nhandle setting is
	 * absent.
	 */
	private static final String _DEFAULT_INCLUDE_TYPE = ".txt .htm .html .csv .c .cpp .h .java";
	private static final String _DEFAULT_NO_INCLUDE_TYPE = ".exe .bin .zip .lzh .tgz .gz .png .mpg .gif";

	private JFrame _frame;
	boolean _isIconified;
	/**
	 * Monitor held by the window-closing handler while it saves settings and waits for _isActive
	 * to clear.
	 */
	private Object _objActive = new Object();

	/**
	 * All user settings, keyed by the names below, although most code repeats those names as
	 * literals. Every control writes its value here at once, and saveProperties stores the whole
	 * set on close.
	 */
	private Properties _prop;

	/**
	 * Name of the per-user directory under user.home that holds the settings, the lock file, the
	 * help pages and the default output folder.
	 */
	private static final String _JDCS_HOME = "jdcs";
	private static final String _properties_name = ".properties";
	private static final String _property_key_bounds = "bounds";
	private static final String _property_key_divlochn = "divlochn";
	private static final String _property_key_divlocho = "divlocho";
	private static final String _property_key_divlocvn = "divlocvn";
	private static final String _property_key_divlocvo = "divlocvo";
	private static final String _property_key_stype = "stype";
	private static final String _property_key_dtype = "dtype";
	private static final String _property_key_edln = "edln";
	private static final String _property_key_dln = "dln";
	private static final String _property_key_utf8mac = "utf8mac";
	private static final String _property_key_hankanato = "hankanato";
	private static final String _property_key_handle = "handle";
	private static final String _property_key_non_type = "non_type";
	private static final String _property_key_nhandle = "nhandle";
	private static final String _property_key_tsuffix = "tsuffix";
	private static final String _property_key_bsuffix = "bsuffix";
	private static final String _property_key_scond = "scond";
	private static final String _property_key_iscond = "iscond";
	private static final String _property_key_ssdir = "ssdir";
	private static final String _property_key_hierarchy = "hierarchy";
	private static final String _property_key_checkoverw = "checkoverw";
	private static final String _property_key_overw = "overw";
	private static final String _property_key_sdir = "sdir";
	private static final String _property_key_upath = "upath";
	private static final String _property_key_conv = "conv";
	private static final String _property_key_corder = "corder";
	private static final String _property_key_cworder = "cworder";

	private static final String _property_key_vlog = "vlog";
	private static final String _property_key_wlog = "wlog";
	private static final String _property_key_elog = "elog";

	private static final String _property_key_srefer = "srefer";
	private static final String _property_key_drefer = "drefer";

	private static final String _property_key_ftype = "ftype";
	private static final String _property_key_ltype = "ltype";
	private static final String _property_key_lrefer = "lrefer";

	private static final String _property_key_env_sel = "env_sel";

	/**
	 * Separator for settings that hold several paths, such as upath and srefer. toURLLine joins
	 * with it and readers split on it.
	 */
	private static final String _path_delimiter = ":::";

	private JTable _ctable;
	/**
	 * Backing list of the table. The model's getRowCount and getValueAt read it directly, so rows
	 * must be added or removed here and the model row count updated to match.
	 */
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<TableRow>();
	/**
	 * Row count before an import started. Rows from this index on are the new ones, and they are
	 * selected when the import ends.
	 */
	int _pos;
	/**
	 * Row last asked for an editor. The editor listeners write the chosen value into this row
	 * because they receive no row of their own.
	 */
	int _curRow;

	JPanel _pEnv;
	JScrollPane _sp2;
	/**
	 * Vertical split with the table on top and _sf2 below. _sf2 splits the log on the left from
	 * the settings pane on the right.
	 */
	private JSplitPane _sf;
	private JSplitPane _sf2;

	private RConsole _console;
	JScrollPane _spConsole;

	/**
	 * Proportion used for the vertical divider when no position has been saved.
	 */
	static final double _DEFAULT_DIVIDER_LOCATION = 0.6;

	/**
	 * Input-type combo in the header. Its selection is the input type given to every row of an
	 * import, and it is saved as stype.
	 */
	SetDataComboBox _cSctype;

	/**
	 * 集計系
	 */
	private int _icnt;
	/**
	 * Run tallies for inputs, exclusions, successes, warnings and errors. The import thread and
	 * execute both reset and update them, and they feed the summary line at the end of each run.
	 */
	private int _xcnt;
	private int _scnt;
	private int _wcnt;
	private int _ecnt; /* 未変換ファイル数					*/

	/**
	 * コンボ
	 */
	SetDataComboBox _cstype;
	/**
	 * Combos lent to the table as cell editors for the input type, output type and output
	 * line-ending columns.
	 */
	SetDataComboBox _cdtype;
	SetDataComboBox _cdln;

	/**
	 * ボタン
	 */
	private RenderingButton _bCsdType;
	/**
	 * Buttons that copy the header input or output type into every selected row.
	 */
	private RenderingButton _bCddType;
	/**
	 * Opens and closes the settings pane by moving the horizontal divider.
	 */
	private RenderingToggleButton _bSetEnv;
	private RenderingToggleButton _bJudge;
	private RenderingToggleButton _bExec;
	/**
	 * Labels of the run button. Handlers tell run from stop by comparing the button text with
	 * these exact strings, full-width spaces included.
	 */
	private static final String _sExec = "　実行　";
	private static final String _sStop = "　中止　";

	/**
	 * Keys under which the run button stores its run-state and stop-state text colours.
	 */
	private static final String DKEY_ECOLOR = "DKEY_ECOLOR";
	private static final String DKEY_SCOLOR = "DKEY_SCOLOR";
	private static final int _MAX_CHARACTERS = 1000000000;

	/**
	 * Number of recent common paths kept in the path list; setPath drops the oldest beyond this
	 * count.
	 */
	private static final int _MAX_SAVE_COMMON = 3;

	/**
	 * Width given to the progress bar while it is shown.
	 */
	private static final int _PB_MINIMUM_WIDTH = 100;

	private RenderingButton _bStop;
	private JProgressBar _pbExec;
	private RenderingButton _bSelectAll;
	private RenderingButton _bDelete;

	/**
	 * Maps a display name to its Dcs type code. A name missing from the table yields null, and
	 * unboxing it into an int field throws; execute reports that as a type that must be fixed
	 * first.
	 */
	private Hashtable<String, Integer> _hTypes;

	/**
	 * Input type handed to the detector for the current file. execute takes it from the row's
	 * input-type column; the import thread takes it from the saved stype.
	 */
	private int _dstype = FLAG_STYPE;
	/**
	 * Output type for the current file, taken from the row's output-type column.
	 */
	private int _dtype;
	/**
	 * Type confirmed by the observer for the file being converted. _execute shows and logs it as
	 * the result.
	 */
	private int _stype;

	/**
	 * Monitor taken at the end of addRows around the quit check.
	 */
	private Object _thread = new Object();
	/**
	 * While true, the window-closing handler waits in 10 ms steps before exiting.
	 */
	private boolean _isActive;
	/**
	 * Output stream of the file being converted. _cobserver opens it, _cwriter writes to it and
	 * _execute closes it; _execute sets it to null before converting and treats null afterwards as
	 * "no output written".
	 */
	private BufferedOutputStream _bos;

	/**
	 * 変換Ｉ／Ｆ：判定結果が確定していれば出力先を開き、そうでなければスキップします
	 */
	ConvertObserver _cobserver = new ConvertObserver() {
		@Override
		public int observe(int sts, Object userInfo) {
			// A status that is neither empty nor a confirmed code type is skipped. It is counted
			// as an error and logged when error logging is on, before any output is opened.
			if (sts != Dcs.EMPTY && !Dcs.CONFIRMED_CODE_TYPE(sts)) {
				if (_VAL_TRUE.equals(_prop.getProperty(_property_key_elog))) {
					// The message is posted from a new thread, so its order relative to other
					// console output is not guaranteed; the file name is taken now.
					final String sname = _sname;
					new Thread() {
						@Override
						public void run() {
							_console.normalMessage(String.format(_em_err_no.get(_err_no.ERR_DECIDED_SKIP), _pname,
									_get_type_name(sts), sname));
						}
					}.start();
				}
				_ecnt++;
				return STS_SKIP;
			}
			// Opens the destination computed earlier by _execute or execute, replacing any
			// existing file of that name.
			try {
				_bos = new BufferedOutputStream(new FileOutputStream(new File(_dpath)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				_ecnt++;
				return STS_SKIP;
			}
			// Kept so _execute can show and log the type that was actually used.
			_stype = sts;
			return STS_SUCCESS;
		}
	};

	ConvertWriter _cwriter = new ConvertWriter() {
		@Override
		public int write(byte[] buffer, int length, Object userInfo) {
			try {
				// Relies on _cobserver having opened _bos before the converter first writes.
				_bos.write(buffer, 0, length);
			} catch (IOException e) {
				// Any write failure is reported to the converter as EWRITE instead of STS_SUCCESS,
				// and the exception itself is dropped.
				return Dcs.EWRITE;
			}
			return STS_SUCCESS;
		}
	};

	/**
	 * The single instance, set by the constructor. createLnCombo reaches the settings through it,
	 * so line combos must be built after the constructor has loaded the properties.
	 */
	static JDCSView _jdcsview;
	/**
	 * Help window, created on the first request and shown again on later ones.
	 */
	SimpleHTMLFrame _helpFrame;

	Hashtable<String, String> _hName;
	/**
	 * Suffix set from getTypes, or null when extraction conditions are off; with null, isSelection
	 * accepts every file.
	 */
	Hashtable<String, String> _hType;

	/**
	 * Line-type code as judged for the current conversion, stored only when line endings are
	 * edited.
	 */
	int _sltype;

	/**
	 * Line-type code chosen in the settings for conversion, or LTYPE_NON when line editing is off.
	 */
	int _dltype;

	/**
	 * True when the overwrite prompt is suppressed. execute starts it from the checkoverw setting,
	 * and the prompt's checkbox updates it.
	 */
	boolean _noThankYou;
	/**
	 * Answer used for an existing output file: 0 overwrites, 1 skips the file, 2 cancels the run.
	 */
	int _ans;

	/**
	 * Builds the view in a new frame, which the constructor also shows. It then sets the window
	 * icon and, where the platform has a taskbar, the taskbar icon and badge.
	 */
	public static void main(String[] args) {
		try {
			RabbitConstants.setFontStyle(0);
			JFrame frame = new JFrame();
			new JDCSView(frame);
			URL url = JDCSView.class.getResource("images/icon.png");
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			frame.setIconImage(image);
			// Some platforms report taskbar support but refuse single features; that exception is
			// ignored so startup goes on.
			if (Taskbar.isTaskbarSupported()) {
				try {
					Taskbar taskbar = Taskbar.getTaskbar();
					taskbar.setIconBadge(_title);
					taskbar.setIconImage(image);
				} catch (UnsupportedOperationException e) {
				}
			}
			frame.setIconImage(image);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static JDCSView getInstance() {
		return _jdcsview;
	}

	/**
	 * The order of steps matters. The home directory must exist before settings load and the lock
	 * is taken, and the components must exist before the look and feel is applied and before pack.
	 * opening restores sizes and divider positions only after pack.
	 */
	public JDCSView(JFrame shell) throws IOException {
		_jdcsview = this;
		_frame = shell;
		MessageDialog.setInformationTitle("JDCSView: 情報");
		MessageDialog.setQuestionTitle("JDCSView: 質問");
		MessageDialog.setWarningTitle("JDCSView: 警告");
		MessageDialog.setErrorTitle("JDCSView: エラー");
		// Exits with status 1 when the home path is a file or cannot be created.
		createHome();
		setComponents();
		setLookAndFeel();
		_frame.pack();
		opening();
		_frame.setVisible(true);
	}
	static int 
	_MARGIN_TOP 
	 = 2
	,_MARGIN_LEFT  
	 = 2
	,_MARGIN_BOTTOM
	 = 2
	,_MARGIN_RIGHT
	 = 2
	;
	long _btime;
	ArrayList<TableRow[]> _errRows;
	boolean _isIncluding;

	/**
	 * Loads settings, takes the single-instance lock and copies the help pages. It then builds the
	 * header bar, table, log and settings pane, wires every listener, and starts the import thread
	 * that serves setAndRelease.
	 */
	void setComponents() throws IOException {
		_frame.setTitle("JDCS (Detect Character Sets with Java)");
		try {
			// A failed load is reported but does not stop startup. loadProperties has already
			// replaced _prop with an empty set, so every lookup below falls back to its default.
			loadProperties();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
		// Exits if another instance holds the lock.
		lock();
		saveHelpData();

		int i, len;

		// Pairs of display name and Dcs code. The names must match the combo items exactly, since
		// rows store the display name and later look its code up here.
		_hTypes = new Hashtable<>();
		Object objs[][] = { { TN_UNKNOWN, Dcs.UNKNOWN }, { TN_JIS, Dcs.JIS },
				{ TN_JIS1, Dcs.JIS1 }, { TN_JIS2, Dcs.JIS2 },
				{ TN_JIS3, Dcs.JIS3 }, { TN_SJIS, Dcs.SJIS },
				{ TN_SJIS1, Dcs.SJIS1 }, { TN_SJIS2, Dcs.SJIS2 }, { TN_EUC, Dcs.EUC },
				{ TN_EUC1, Dcs.EUC1 }, { TN_EUC2, Dcs.EUC2 },
				{ TN_EUC3, Dcs.EUC3 }, { TN_EUC4, Dcs.EUC4 }, { TN_UTF8, Dcs.UTF8 },
				{ TN_UTF8_BOM, Dcs.UTF8_BOM }, { TN_UTF16BE, Dcs.UTF16BE }, { TN_UTF16BE_BOM, Dcs.UTF16BE_BOM },
				{ TN_UTF16LE, Dcs.UTF16LE }, { TN_UTF16LE_BOM, Dcs.UTF16LE_BOM }, { TN_UTF32BE, Dcs.UTF32BE },
				{ TN_UTF32BE_BOM, Dcs.UTF32BE_BOM }, { TN_UTF32LE, Dcs.UTF32LE },
				{ TN_UTF32LE_BOM, Dcs.UTF32LE_BOM } };
		for (i = 0, len = objs.length; i < len; i++)
			_hTypes.put((String) objs[i][0], (Integer) objs[i][1]);

		// Input lists offer "unknown" and no BOM variants; output lists add the BOM variants.
		_cstype = createCombo(false);
		_cdtype = createCombo(true);
		_cdln = createLnCombo();
		_cstype.setSelectedItem(((DefaultComboBoxModel) _cstype.getModel())
				.getIndexOf("Shift_JIS"));
		_cdtype
				.setSelectedItem(((DefaultComboBoxModel) _cdtype.getModel())
						.getIndexOf("UTF-8"));
		_cdln.setSelectedItem(((DefaultComboBoxModel) _cdln.getModel())
				.getIndexOf("LF"));

		RenderingTextField tpath = new RenderingTextField();
		tpath.setEditable(false);
		RenderingLabel label = new RenderingLabel();
		label.setText("入力タイプ");
		GridBagLayout gb;
		int ci;
		ci = 0;
		// The combo's data is its settings key, so the shared listener below can save either combo
		// without knowing which one fired.
		_cSctype = createCombo(false);
		_cSctype.setData("stype");
		_cSctype.setSelectedItem(_prop.getProperty("stype", "Shift_JIS"));
		_bCsdType = new RenderingButton();
		_bCsdType.setText("更新");
		_bCsdType.setEnabled(false);

		RenderingLabel label2 = new RenderingLabel();
		label2.setText("出力タイプ");
		SetDataComboBox cdctype = createCombo(true);
		cdctype.setData("dtype");
		cdctype.setSelectedItem(_prop.getProperty("dtype", "UTF-8"));
		_bCddType = new RenderingButton();
		_bCddType.setText("更新");
		_bCddType.setEnabled(false);

		// The narrower of the two type combos sets the base size of the run button, which is then
		// widened by 8 and heightened by 2 pixels.
		Dimension d = _cSctype.getPreferredSize();
		Dimension d2 = cdctype.getPreferredSize();
		if (d.width > d2.width)
			d.width = d2.width;

		ActionListener actionListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SetDataComboBox combo = (SetDataComboBox) evt.getSource();
				_prop.setProperty((String) combo.getData(),
						(String) combo.getSelectedItem());
			}
		};
		_cSctype.addActionListener(actionListener);
		cdctype.addActionListener(actionListener);

		_bJudge = new RenderingToggleButton();
		_bJudge.setText("判定");
		_bExec = new RenderingToggleButton();
		_bExec.setText("変換");

		// Each mode button points at the other, so the listener can recolour both halves of the
		// pair from a single event.
		_bJudge.setData(_bExec);
		_bExec.setData(_bJudge);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_bJudge);
		bg.add(_bExec);
		_lPath = new ArrayList<String>();
		String astr[] = _prop.getProperty("upath", "").split(":::");
		for (i = 0, len = astr.length; i < len; i++)
			_lPath.add(astr[i]);

		ActionListener actionListener2 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				RenderingToggleButton button = (RenderingToggleButton) evt
						.getSource();
				// The saved "conv" value always comes from _bExec.
				_prop.setProperty("conv", String.valueOf(_bExec.isSelected()));
				setOpeSelecctedColor(button);
				setOpeSelecctedColor((RenderingToggleButton) button.getData());
			}
		};
		_bJudge.addActionListener(actionListener2);
		_bExec.addActionListener(actionListener2);
		// Run and stop share one button; its label and colour show which action the next click
		// takes.
		_bStop = new RenderingButton();
		_bStop.setText("　実行　");
		_bStop.setData("DKEY_ECOLOR", new Color(0x10, 0x20, 0xff));
		_bStop.setData("DKEY_SCOLOR", new Color(0xff, 0x20, 0x10));
		_bStop.setForeground((Color) _bStop.getData("DKEY_ECOLOR"));
		Font font = _bStop.getFont();
		_bStop.setFont(font.deriveFont(Font.BOLD));
		d.width += 8;
		d.height += 2;
		_bStop.setPreferredSize(d);

		// Opens a chooser for input files and directories. It starts from the last saved selection
		// and is filtered by the current extraction conditions.
		RenderingButton bRefer2 = new RenderingButton();
		bRefer2.setText("　参照　");
		bRefer2.setToolTipText("入力ファイルの参照");
		d = bRefer2.getPreferredSize();
		d.width += 16;
		bRefer2.setPreferredSize(d);
		bRefer2.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("JDCS 入力ファイルの参照");
				chooser.setDialogType(JFileChooser.OPEN_DIALOG);
				chooser
						.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				chooser.setMultiSelectionEnabled(true);
				// With one saved path, a file is preselected with its folder opened, an existing
				// directory is opened, and a missing path opens its parent. With several saved
				// paths, all of them are preselected.
				File[] files = getFiles();
				if (files.length == 1) {
					if (files[0].isFile()) {
						chooser.setSelectedFile(files[0]);
						chooser.setCurrentDirectory(files[0].getParentFile());
					} else if (files[0].exists()) {
						chooser.setCurrentDirectory(files[0]);
					} else {
						chooser.setCurrentDirectory(files[0].getParentFile());
					}
				} else {
					chooser.setSelectedFiles(files);
				}
				try {
					_isIncluding = isIncluding();
					_hType = getTypes();
					// A filter is installed only when extraction conditions are on. It shows
					// directories and the files isSelection accepts, and its description lists the
					// active suffixes.
					if (_hType != null) {
						final String src;
						if (_VAL_TRUE.equals(_prop.getProperty("non_type",
								_VAL_FALSE))) {
							src = "タイプなし及び、";
						} else {
							src = "";
						}
						boolean isIncluding = _VAL_TRUE.equals(_prop
								.getProperty("iscond", _VAL_TRUE));
						final String desc;
						if (isIncluding) {
							desc = src + "含む "
									+ _prop.getProperty("handle",
											".txt .htm .html .csv .c .cpp .h .java");
						} else {
							desc = src
									+ "除く "
									+ _prop
											.getProperty("nhandle",
													".exe .bin .zip .lzh .tgz .gz .png .mpg .gif");
						}

						chooser.setFileFilter(new FileFilter() {
							public boolean accept(File file) {
								if (file.isDirectory()
										|| isSelection(file.getPath()))
									return true;
								return false;
							}

							public String getDescription() {
								return desc;
							}
						});
					}
					int sts = chooser.showOpenDialog(_frame);
					final File target = chooser.getSelectedFile();
					final File[] targets = chooser.getSelectedFiles();
					// The chosen paths go to the import thread from a new thread, so this handler
					// returns at once. They are also saved as the next starting selection.
					if (sts == JFileChooser.APPROVE_OPTION && target != null) {
						new Thread() {
							public void run() {
								setAndRelease(targets);
							}
						}.start();
						setFiles(targets);
					}
				} catch (IOException e) {
					e.printStackTrace();
					MessageDialog.errorMessage(e);
				}
			}
		});
		// 選択関連
		_bSelectAll = new RenderingButton();
		_bSelectAll.setText("すべて選択");
		_bSelectAll.setEnabled(false);

		_bDelete = new RenderingButton();
		_bDelete.setText("リストから削除");
		_bDelete.setEnabled(false);

		d = _bDelete.getPreferredSize();
		_bSelectAll.setPreferredSize(d);

		// Shows set_envp.png while pressed and set_env.png otherwise.
		_bSetEnv = new RenderingToggleButton();
		_bSetEnv.setToolTipText("設定");
		_bSetEnv.setIcon(new ImageIcon(_createImage("images/set_env.png")));
		_bSetEnv.setSelectedIcon(new ImageIcon(
				_createImage("images/set_envp.png")));

		RenderingButton bHelpAbout = new RenderingButton();
		bHelpAbout.setToolTipText("JDCS について");
		bHelpAbout.setIcon(new ImageIcon(
				_createImage("images/help_about.png")));
		RenderingButton bHelpHelp = new RenderingButton();
		bHelpHelp.setToolTipText("JDCS ヘルプ");
		bHelpHelp.setIcon(new ImageIcon(_createImage("images/help_help.png")));

		// The divider listener is detached while this handler moves the divider, so the move is
		// not saved as a user choice and does not press this button again. It is reattached
		// afterwards.
		_bSetEnv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				PropertyChangeListener listener[] = _sf2
						.getPropertyChangeListeners("dividerLocation");
				if (listener.length > 0)
					_sf2.removePropertyChangeListener("dividerLocation",
							listener[0]);

				String str = _prop.getProperty("divlochn");
				boolean isSelected;
				if (isSelected = _bSetEnv.isSelected()) {
					// divlochn exists by now, because opening stores a computed value before it
					// first clicks this button.
					int sw = Integer.parseInt(str);
					_sf2.setDividerLocation(sw);
				} else {
					_sf2.setDividerLocation(1.0);
				}
				_prop.setProperty("env_sel", String.valueOf(isSelected));
				if (listener.length > 0)
					_sf2.addPropertyChangeListener("dividerLocation",
							listener[0]);
			}
		});

		bHelpAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpAbout();
			}
		});
		bHelpHelp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				helpHelp();
			}
		});

		// Built after the editor combos, which it lends to its columns.
		_ctable = createTable();
		RenderingLabel label7 = new RenderingLabel();
		label7.setText("ログ：");
		// Hidden until an import or a run begins.
		_pbExec = new JProgressBar(0, 100);
		_pbExec.setStringPainted(true);
		Color dscolor = getSeasonDarkColor();
		_pbExec.setForeground(dscolor);

		// Three toggles choose which log levels reach the console. When no setting exists, verbose
		// and warning start off and error starts on.
		RenderingToggleButton bVerbouse = new RenderingToggleButton();
		font = bVerbouse.getFont();
		font = new Font("HGSｺﾞｼｯｸE", font.getStyle(), font.getSize());
		bVerbouse.setFont(font);
		bVerbouse.setText("V");
		bVerbouse.setForeground(new Color(0x10, 0x80, 0x00));
		bVerbouse.setToolTipText("冗長ログを表示");
		bVerbouse.setSelected(_VAL_TRUE.equals(_prop.getProperty("vlog",
				_VAL_FALSE)));
		RenderingToggleButton bWarning = new RenderingToggleButton();
		bWarning.setFont(font);
		bWarning.setText("W");
		bWarning.setForeground(Color.BLUE);
		bWarning.setToolTipText("警告ログを表示");
		bWarning.setSelected(_VAL_TRUE.equals(_prop.getProperty("wlog",
				_VAL_FALSE)));

		RenderingToggleButton bError = new RenderingToggleButton();
		bError.setFont(font);
		bError.setText("E");
		bError.setForeground(Color.RED);
		bError.setToolTipText("エラー・ログを表示");
		bError.setSelected(_VAL_TRUE.equals(_prop.getProperty("elog",
				_VAL_TRUE)));

		d = bWarning.getPreferredSize();
		d.width += 5;
		bVerbouse.setPreferredSize(d);
		bWarning.setPreferredSize(d);
		bError.setPreferredSize(d);
		_pbExec.setPreferredSize(d);

		_pbExec.setVisible(false);

		// One listener serves all three toggles. It picks the settings key by comparing the event
		// source with the warning and error buttons; any other source is the verbose toggle.
		ActionListener actionListener4 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				RenderingToggleButton button = (RenderingToggleButton) evt
						.getSource();
				_prop.setProperty(button == bWarning ? "wlog"
						: button == bError ? "elog" : "vlog", String
						.valueOf(button.isSelected()));
				setOpeSelecctedColor(button);
			}
		};
		bError.addActionListener(actionListener4);
		bWarning.addActionListener(actionListener4);
		bVerbouse.addActionListener(actionListener4);
		RenderingLabel label8 = new RenderingLabel();
		label8.setText("ログ・タイプ");
		label8.setToolTipText("ログ・ファイルの文字タイプ");

		// Charset used to encode the console text when the log is saved.
		final SetDataComboBox cbxLogEncode = new SetDataComboBox();
		font = cbxLogEncode.getFont();
		FontMetrics fm = cbxLogEncode.getFontMetrics(font);
		int sw = fm.stringWidth("EUC-JP");
		d = cbxLogEncode.getPreferredSize();
		// Width is the text width of "EUC-JP" plus both margins and 60 pixels. With a text width
		// of 40 that gives 2 + 2 + 40 + 60 = 104.
		d.width = _MARGIN_LEFT + _MARGIN_RIGHT + sw + 60;
		cbxLogEncode.setPreferredSize(d);
		cbxLogEncode.setToolTipText("ログ・ファイルの文字タイプ");
		cbxLogEncode.setEditable(false);
		cbxLogEncode.addItem("JIS");
		cbxLogEncode.addItem("CP932");
		cbxLogEncode.addItem("EUC-JP");
		cbxLogEncode.addItem("UTF-8");
		// A saved charset that is not in the list falls back to UTF-8.
		String enc = _prop.getProperty("ltype");
		DefaultComboBoxModel cmodel = (DefaultComboBoxModel) cbxLogEncode
				.getModel();
		i = cmodel.getIndexOf(enc == null ? "" : enc);
		if (i < 0)
			i = cmodel.getIndexOf("UTF-8");
		cbxLogEncode.setSelectedIndex(i);
		cbxLogEncode.setMaximumRowCount(cbxLogEncode.getItemCount());
		cbxLogEncode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				_prop.setProperty("ltype", (String) cbxLogEncode
						.getSelectedItem());
			}
		});

		RenderingButton bSave = new RenderingButton();
		bSave.setText("保存");
		RenderingButton bClear = new RenderingButton();
		bClear.setText("クリア");
		bSave.setPreferredSize(bClear.getPreferredSize());

		_console = new RConsole(true);

		JPanel pHead = new JPanel();
		JPanel pLog = new JPanel();
		JPanel pLog1 = new JPanel();
		gb = new GridBagLayout();
		JPanel pJudge = new JPanel();
		JPanel pexec = new JPanel();
		JPanel pVerbouse = new JPanel();
		JPanel pWarning = new JPanel();
		JPanel pError = new JPanel();
		pJudge.setLayout(gb);
		pexec.setLayout(gb);
		pVerbouse.setLayout(gb);
		pWarning.setLayout(gb);
		pError.setLayout(gb);
		SetLayout
				.constraint(pJudge, _bJudge, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST, 2,
						2, 2, 2, 0, 0);
		SetLayout
				.constraint(pexec, _bExec, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST, 2,
						2, 2, 2, 0, 0);
		SetLayout
				.constraint(pVerbouse, bVerbouse, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST, 2,
						2, 2, 2, 0, 0);
		SetLayout
				.constraint(pWarning, bWarning, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST, 2,
						2, 2, 2, 0, 0);
		SetLayout
				.constraint(pError, bError, 0, 0, 1, 1, 0, 0,
						GridBagConstraints.NONE, GridBagConstraints.WEST, 2,
						2, 2, 2, 0, 0);

		setLayout(gb);
		pHead.setLayout(gb);
		pLog.setLayout(gb);
		pLog1.setLayout(gb);
		// Header controls are placed left to right by incrementing ci. The final empty panel has
		// horizontal weight 1 and takes the spare width, so the controls stay on the left.
		ci = 0;
		SetLayout.constraint(pHead, label, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 2,
				0, 0, 0, 0);
		SetLayout.constraint(pHead, _cSctype, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pHead, _bCsdType, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pHead, label2, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 8,
				0, 0, 0, 0);
		SetLayout.constraint(pHead, cdctype, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pHead, _bCddType, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pHead, pJudge, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0,
				8, 0, 0, 0, 0);
		SetLayout.constraint(pHead, pexec, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0,
				0, 0, 0);
		SetLayout.constraint(pHead, _bStop, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0, 0, 0,
				0, 0, 0);
		SetLayout.constraint(pHead, bRefer2, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.EAST, 0,
				8, 0, 0, 0, 0);
		SetLayout.constraint(pHead, _bSelectAll, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pHead, _bDelete, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pHead, _bSetEnv, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 8,
				0, 0, 0, 0);
		SetLayout.constraint(pHead, bHelpAbout, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pHead, bHelpHelp, ci++, 0, 1, 1, 0, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pHead, new JPanel(), ci++, 0, 1, 1, 1, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(this, pHead, 0, 0, 0, 1, 1, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0,
				0, 0, 0, 0);

		// コンソールエリアの創出
		SetLayout.constraint(pLog1, label7, 0, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0,
				8, 0, 0, 0, 0);
		// Empty panel that takes the spare width, pushing the progress bar and log controls to the
		// right.
		SetLayout.constraint(pLog1, new JPanel(), 1, 0, 1, 1, 1, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pLog1, _pbExec, 2, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 2, 0, 4,
				0, 0);
		SetLayout.constraint(pLog1, pVerbouse, 3, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pLog1, pWarning, 4, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pLog1, pError, 5, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0,
				0);
		SetLayout.constraint(pLog1, label8, 6, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 14, 0, 2, 0, 0);
		SetLayout.constraint(pLog1, cbxLogEncode, 7, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0,
				0, 0);
		SetLayout.constraint(pLog1, bSave, 8, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0,
				0, 0);
		SetLayout.constraint(pLog1, bClear, 9, 0, 1, 1, 0, 0,
				GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0,
				8, 0, 0);

		SetLayout.constraint(pLog, pLog1, 0, 0, 1, 1, 1, 0,
				GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 0,
				0, 0, 0, 0);
		SetLayout.constraint(pLog, new JScrollPane(_console), 0, 1, 1, 1, 1,
				1, GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 0, 0, 0,
				0, 0);

		// Log on the left, settings pane on the right.
		_sf2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pLog,
				_sp2 = new JScrollPane(_pEnv = createEnvironmentPane()));
		_sf2.setContinuousLayout(true);
		_sf2.setDividerSize(_DEFAULT_SASH_WIDTH);

		_sf = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_ctable),
				_sf2);
		_sf.setOneTouchExpandable(true);
		_sf.setContinuousLayout(true);
		_sf.setDividerSize(_DEFAULT_SASH_WIDTH);
		SetLayout.constraint(this, _sf, 0, 1, 1, 1, 1, 1,
				GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 1, 1, 1,
				0, 0);

		// Colours the panels behind the three log toggles on the first resize, then removes itself
		// so it runs only once.
		_frame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent arg0) {
				setOpeSelecctedColor(bVerbouse);
				setOpeSelecctedColor(bWarning);
				setOpeSelecctedColor(bError);
				_frame.removeComponentListener(this);
			}
		});

		// Season colours follow the current month; setSeasonColor walks the component tree and
		// applies them.
		Color lscolor = getSeasonLightColor();
		Color scolor = getSeasonColor();

		setSeasonColor(this, scolor, lscolor, dscolor);

		// Every component under the split pane becomes a drop target for file lists.
		setDnDs(_sf);

		// With the stop label showing, a click cancels the current run. Otherwise the button
		// switches to the stop label and runs execute as judgement or as conversion, depending on
		// which mode button is pressed.
		_bStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if ("　中止　".equals(_bStop.getText())) {
					if (!_isCanceled)
						_console.errorMessage("処理を中止します！");
					_bStop.setText("　実行　");
					_bStop
							.setForeground((Color) _bStop.getData("DKEY_ECOLOR"));
					_isCanceled = true;
				} else {
					_bStop.setText("　中止　");
					_bStop
							.setForeground((Color) _bStop.getData("DKEY_SCOLOR"));
					if (_bJudge.isSelected())
						execute(false);
					else
						execute(true);
				}
			}
		});

		bClear.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_console.clear();
			}
		});

		// Saves the console text to a chosen file in the charset picked in the log combo. It asks
		// before replacing an existing file and remembers the path for next time.
		bSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser fileChooser = new JFileChooser();
				// The chooser starts at the last saved log: its folder with the file selected, the
				// directory itself, or the parent of a path that no longer exists.
				String str = _prop.getProperty("lrefer");
				if (str != null) {
					File file = new File(str);
					if (file.exists()) {
						if (file.isFile()) {
							fileChooser.setCurrentDirectory(file
									.getParentFile());
							if (file.exists())
								fileChooser.setSelectedFile(file);
						} else {
							fileChooser.setCurrentDirectory(file);
						}
					} else {
						fileChooser.setCurrentDirectory(file.getParentFile());
					}
				}

				fileChooser.setDialogTitle("JDCSView: 名前をつけて保存");
				fileChooser.setFileFilter(new FileFilter() {
					public boolean accept(File file) {
						if (file.isDirectory()) {
							return true;
						}
						String str = file.getName().toLowerCase();
						return str.endsWith(".txt");
					}

					public String getDescription() {
						return "ログ・ファイル(*.txt)";
					}
				});
				fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setMultiSelectionEnabled(false);
				fileChooser.setFileHidingEnabled(false);

				int ans = fileChooser.showOpenDialog(_frame);
				File dfile = fileChooser.getSelectedFile();
				if (ans == JFileChooser.APPROVE_OPTION && dfile != null) {
					String path = dfile.getPath();
					// Any answer other than 0 leaves the existing file untouched.
					if (dfile.exists()) {
						if (MessageDialog.select2Message("以下のファイルが存在します。上書きしますか？\n\n" + path) != 0)
							return;
					}
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(dfile));
						// An unsupported charset raises an IOException, which is printed, and the
						// saved log path is then not updated.
						bos.write(_console.getText().getBytes(
								(String) cbxLogEncode.getSelectedItem()));
						bos.close();
						_prop.setProperty("lrefer", path);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});

		// Import worker that runs for the life of the program. For each permit it resets the
		// tallies, makes a new Dcs, and reads the header types and saved line ending. It then
		// drains every batch already queued, splices re-added error rows into place, extends and
		// selects the new rows, and refreshes the buttons.
		new Thread() {
			public void run() {
				int i;
				String stype[] = new String[1], dtype[] = new String[1], dln[] = new String[1];
				int bcnt[] = new int[1];
				try {
					for (;;) {
						_sem.acquire(); // 変換リクエスト待ち
						_isConvert = false;
						// During an import every file is judged with this saved input type;
						// execute later looks up each row's own type instead.
						_dstype = _hTypes.get(_prop.getProperty("stype"));
						// With the sub-directory destination, the sub-directory name is recorded
						// so addRows skips it. Otherwise the first saved common path is recorded
						// so files inside it are refused.
						if (_VAL_TRUE.equals(_prop.getProperty("ssdir",
								_VAL_TRUE))) {
							_subName = _prop.getProperty("sdir", "dest");
						} else {
							String astr[] = _prop.getProperty("upath", "")
									.split(":::");
							File pdir = new File(astr[0]);
							_comPath = pdir.getPath();
						}
						_isCanceled = false;

						_bStop.setEnabled(true);
						_bStop.setText("　中止　");
						_bStop.setForeground((Color) _bStop
								.getData("DKEY_SCOLOR"));
						_console.normalMessage(String.format(
								"ファイルの取込み中...", new Object[] {}));
						_btime = System.currentTimeMillis();
						_pos = _rows.size();
						bcnt[0] = _ctable.getRowCount();
						if (_ctable.getRowCount() > 0) {
							_ctable.getSelectionModel().clearSelection();
							JViewport v = (JViewport) _ctable.getParent();
							v.scrollRectToVisible(_ctable.getCellRect(0, 0,
									false));
						}

						// Imports only judge, so the word is reset to the line-type flag alone.
						_option = 0;
						_option |= FLAG_SLTYPE;

						_icnt = _xcnt = _scnt = _wcnt = _ecnt = 0;
						try {
							_dcs = new Dcs();
						} catch (DcsException e) {
							e.printStackTrace();
						}
						_hType = null;

						stype[0] = (String) _cSctype.getSelectedItem();
						dtype[0] = (String) cdctype.getSelectedItem();
						dln[0] = _prop.getProperty("dln");

						_isIncluding = isIncluding();
						try {
							_hType = getTypes();
						} catch (IOException e) {
							e.printStackTrace();
						}
						int len;
						// One pass per batch. A permit still available means another batch is
						// queued, so it is taken and the loop goes on; all queued batches then end
						// in a single summary.
						for (;;) {
							_isCanceled = false;
							_bStop.setEnabled(true);
							_bStop.setText("　中止　");
							_bStop.setForeground((Color) _bStop
									.getData("DKEY_SCOLOR"));

							_errRows = new ArrayList<TableRow[]>();
							// Reads the slot at the consumer index and advances the index; the
							// mask wraps it within the 256 slots.
							addRows((String[]) _buf[_bo++ & (_buf.length - 1)],
									stype[0], dtype[0], dln[0]);
							if (_sem.availablePermits() != 0) // さらに変換リクエスト待ちの場合
								_sem.acquire();
							else
								break;
						}
						_dcs.close();
						_console
								.normalMessage(String
										.format(
												"ファイルの取込を終了しました。(入力 %d: 除外 %d: 成功 %d: 警告 %d: エラー %d)",
												new Object[] {
														Integer.valueOf(_icnt),
														Integer.valueOf(_xcnt),
														Integer.valueOf(_scnt),
														Integer.valueOf(_wcnt),
														Integer.valueOf(_ecnt) }));
						// _errRows holds pairs of an old error row and its replacement, in
						// processing order. Old rows at consecutive positions form a run, which
						// one removeRange call removes before the run's new rows are inserted at
						// the same place. Example: old rows at 3, 4 and 7 give the run 3–4,
						// replaced by two new rows at 3, and the run 7, replaced at 7. The
						// grouping assumes the old rows arrive in ascending position.
						len = _errRows.size();
						if (len > 0) {
							ArrayList<TableRow> rows = new ArrayList<TableRow>();
							TableRow arow[] = _errRows.get(0);
							TableRow srow = arow[0];
							rows.add(arow[1]);
							int bi, si, ci;
							si = bi = _rows.indexOf(arow[0]);
							for (i = 1; i < len; i++) {
								arow = _errRows.get(i);
								ci = _rows.indexOf(arow[0]);
								if (bi + 1 < ci) {
									int j = _rows.indexOf(srow);
									_rows.removeRange(j, j + bi - si + 1);
									_rows.addAll(j, rows);
									rows.clear();
									rows.add(arow[1]);
									srow = arow[0];
									si = ci;
								} else {
									rows.add(arow[1]);
								}
								bi = ci;
							}
							int j = _rows.indexOf(srow);
							_rows.removeRange(j, j + bi - si + 1);
							_rows.addAll(j, rows);
						}
						_bStop.setText("　実行　");
						// Runs only when the import added rows. The model learns the new count,
						// the added rows are selected and scrolled into view, and the numbers are
						// rewritten.
						if (_rows.size() > _pos) {
							int size = _rows.size();
							DefaultTableModel model = (DefaultTableModel) _ctable
									.getModel();
							model.setRowCount(_rows.size());
							_ctable.validate();
							_ctable.invalidate();
							_ctable.revalidate();
							ListSelectionModel smodel = _ctable
									.getSelectionModel();
							smodel.setSelectionInterval(_pos, size - 1);
							JViewport v = (JViewport) _ctable.getParent();
							v.scrollRectToVisible(_ctable.getCellRect(size - 1,
									0, false));
							renumbering();
						}
						// Refreshes button states for the new row count.
						checkEnabled();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		// Writes the header input type into each selected row and repaints that cell; execute
		// reads the value from the row.
		_bCsdType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DefaultTableModel model = (DefaultTableModel) _ctable
						.getModel();
				String stype = (String) _cSctype.getSelectedItem();
				int si[] = _ctable.getSelectedRows();
				for (int i = 0, len = si.length; i < len; i++) {
					TableRow row = _rows.get(si[i]);
					row.setValueAt(I_STYPE, stype);
					model.fireTableCellUpdated(si[i], I_STYPE);
				}
			}
		});

		_bCddType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DefaultTableModel model = (DefaultTableModel) _ctable
						.getModel();
				String stype = (String) cdctype.getSelectedItem();
				int si[] = _ctable.getSelectedRows();
				for (int i = 0, len = si.length; i < len; i++) {
					TableRow row = _rows.get(si[i]);
					row.setValueAt(I_DTYPE, stype);
					model.fireTableCellUpdated(si[i], I_DTYPE);
				}
			}
		});

		// The buttons are refreshed after selecting every row, since their state depends on the
		// selection.
		_bSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_ctable.selectAll();
				checkEnabled();
			}
		});
		// The selection is cleared after removal so that stale indexes do not stay selected.
		_bDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int si[] = _ctable.getSelectedRows();
				deleteRows(si);
				_ctable.getSelectionModel().clearSelection();
			}
		});
		// Button states follow both the selection and the model's contents.
		ListSelectionModel smodel = _ctable.getSelectionModel();
		smodel.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				checkEnabled();
			}
		});
		TableModel model = _ctable.getModel();
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent arg0) {
				checkEnabled();
			}
		});

		_frame.getContentPane().add(this);
		// Adds the colour-preview key handler to the frame and to every JComponent inside it.
		addListener(_frame);
		// On close, the handler saves settings and sets the quit and cancel flags so the workers
		// stop at the next file. It then waits while _isActive is true and exits with status 0.
		_frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
			}

			public void windowClosing(WindowEvent evt) {
				synchronized (_objActive) {
					if (_isActive)
						_console.normalMessage("処理を中止します！");
					try {
						saveProperties(_prop);
					} catch (IOException e) {
						e.printStackTrace();
					}
					_isQuit = true;
					_isCanceled = true;
					while (_isActive) {
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					System.exit(0);
				}
			}
		});
		checkEnabled();
	}

	/**
	 * Saves the chosen paths, joined with ":::", as the next starting selection for the chooser.
	 */
	protected void setFiles(File[] files) {
		String apath[] = new String[files.length];
		for (int i = 0, len = apath.length; i < len; i++)
			apath[i] = files[i].getPath();
		_prop.setProperty("srefer", toURLLine(apath));
	}

	/**
	 * Splits the saved selection back into files. loadProperties writes srefer on first start, so
	 * a default settings store has it.
	 */
	File[] getFiles() {
		String astr[] = _prop.getProperty("srefer").split(":::");
		File[] files = new File[astr.length];
		for (int i = 0, len = files.length; i < len; i++)
			files[i] = new File(astr[i]);
		return files;
	}

	/**
	 * Saves the new and the previous divider position under keys that depend on orientation:
	 * divlocv for the vertical split, divloch for the horizontal one.
	 */
	protected void setDividerLocation(PropertyChangeEvent evt) {
		JSplitPane sp = (JSplitPane) evt.getSource();
		int nvalue = sp.getDividerLocation();
		int ovalue = sp.getLastDividerLocation();
		if (sp.getOrientation() == JSplitPane.VERTICAL_SPLIT) {
			_prop.setProperty("divlocvn", String.valueOf(nvalue));
			_prop.setProperty("divlocvo", String.valueOf(ovalue));
		} else {
			_prop.setProperty("divlochn", String.valueOf(nvalue));
			_prop.setProperty("divlocho", String.valueOf(ovalue));
		}
	}

	/**
	 * Builds the settings pane from four titled groups: edit options, extraction conditions,
	 * output location and path charset. Each control writes its setting as soon as it changes, and
	 * execute and the import thread read the settings rather than the controls.
	 */
	JPanel createEnvironmentPane() {
		RenderingCheckBox cbDln;
		RenderingLabel label3;
		RenderingButton bCdLn;
		RenderingCheckBox cbMac;
		RenderingCheckBox cbHanKana;
		RenderingCheckBox cbCond;
		RenderingButton bTypeI;
		RenderingButton bTypeO;
		RenderingCheckBox cbNonType;
		SetDataComboBox cdln;
		RenderingRadioButton rbTypeO;
		RenderingRadioButton rbTypeI;
		RenderingLabel label4;
		SetDataComboBox cbxEncode;
		RenderingLabel label5;
		RenderingLabel label6;
		RenderingRadioButton rbSub;
		RenderingRadioButton rbPath;
		RenderingCheckBox bHierarchy;
		RenderingCheckBox bCheckOverW;
		RenderingCheckBox bOverW;
		SetDataComboBox cbxPathList;
		RenderingButton bRefer;
		RenderingTextField tSubName;

		cbDln = new RenderingCheckBox();
		cbDln.setText("改行編集");
		label3 = new RenderingLabel();
		label3.setText("出力改行");
		// A line-ending combo separate from the table's editor; both save into the same dln
		// setting.
		cdln = createLnCombo();
		cdln.setData("dln");
		cdln.setSelectedItem(_prop.getProperty("dln"));
		cdln.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("dln", (String) cdln.getSelectedItem());
			}
		});
		// Copies the chosen line ending into every selected row. It is enabled only while line
		// editing is on and at least one row is selected.
		bCdLn = new RenderingButton();
		bCdLn.setText("更新");
		cbMac = new RenderingCheckBox();
		cbMac.setText("Mac １文字");
		cbMac.setSelected(_VAL_TRUE.equals(_prop.getProperty("utf8mac")));
		cbMac.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("utf8mac", String.valueOf(cbMac.isSelected()));
			}
		});
		cbHanKana = new RenderingCheckBox();
		cbHanKana.setText("半角カナ全角変換");
		cbHanKana.setSelected(_VAL_TRUE.equals(_prop.getProperty("hankanato")));
		cbHanKana.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("hankanato", String.valueOf(cbHanKana.isSelected()));
			}
		});
		// The combo follows the edit checkbox at start and whenever the checkbox changes.
		boolean flag = _VAL_TRUE.equals(_prop.getProperty("edln"));
		cbDln.setSelected(flag);
		cdln.setEnabled(flag);
		cbDln.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean flag = cbDln.isSelected();
				_prop.setProperty("edln", String.valueOf(flag));
				cdln.setEnabled(flag);
				bCdLn.setEnabled(cdln.isEnabled() && _ctable.getSelectedRowCount()>0);
			}
		});

		bCdLn.setEnabled(cdln.isEnabled() && _ctable.getSelectedRowCount()>0);
		ListSelectionListener slistener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent evt) {
				bCdLn.setEnabled(cdln.isEnabled() && _ctable.getSelectedRowCount()>0);
			}
		};
		ListSelectionModel smodel = _ctable.getSelectionModel();
		smodel.addListSelectionListener(slistener);
		bCdLn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DefaultTableModel model = (DefaultTableModel) _ctable.getModel();

				String dtype = (String) cdln.getSelectedItem();
				int[] si = _ctable.getSelectedRows();
				int len = si.length;
				// apply the chosen line ending to column 5 of every selected row
				for (int i=0; i<len; i++) {
					TableRow row = _rows.get(si[i]);

					row.setValueAt(I_DLN, dtype);
					model.fireTableCellUpdated(si[i], I_DLN);
				}

			}
		});
		// In the extraction conditions, each radio button and its edit button point at each other
		// through setData. The edit button's tooltip holds the suffix list that checkConflict and
		// editSelection read and rewrite.
		cbCond = new RenderingCheckBox();
		cbCond.setSelected(_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE)));
		cbCond.setText("抽出条件");
		rbTypeI = new RenderingRadioButton();
		rbTypeI.setText("含む");
		bTypeI = new RenderingButton();
		bTypeI.setText("編集");
		rbTypeI.setData(bTypeI);
		bTypeI.setData(rbTypeI);
		// synchToolTip puts the list on both the edit button and its radio button.
		synchToolTip(bTypeI, _prop.getProperty("handle", ".txt .htm .html .csv .c .cpp .h .java")+"\n");
		rbTypeO = new RenderingRadioButton();
		rbTypeO.setText("除く");
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbTypeI);
		bg.add(rbTypeO);
		// When checked, files without a suffix pass isSelection while conditions are on.
		cbNonType = new RenderingCheckBox("タイプなし");
		cbNonType.setSelected(_VAL_TRUE.equals(_prop.getProperty("non_type", _VAL_FALSE)));
		cbNonType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("non_type", String.valueOf(cbNonType.isSelected()));
			}
		});
		bTypeO = new RenderingButton();
		bTypeO.setText("編集");
		rbTypeO.setData(bTypeO);
		bTypeO.setData(rbTypeO);
		synchToolTip(bTypeO, _prop.getProperty("nhandle", ".exe .bin .zip .lzh .tgz .gz .png .mpg .gif")+"\n");

		cbCond.setSelected(_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE)));
		if (_VAL_TRUE.equals(_prop.getProperty("iscond", _VAL_TRUE))) {
			rbTypeI.setSelected(true);
			rbTypeO.setSelected(false);
		} else {
			rbTypeI.setSelected(false);
			rbTypeO.setSelected(true);
		}
		checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
		cbCond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("scond", String.valueOf(cbCond.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
			}
		});
		// Saves the mode, then reconciles the two lists. If the user cancels the conflict dialog,
		// this side's edit button is disabled and the radio is deselected; in every case the
		// exclude side is deselected and its edit button disabled.
		rbTypeI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("iscond", String.valueOf(rbTypeI.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
				try {
					if (!checkConflict(true, rbTypeI, rbTypeO)) {
						RenderingRadioButton button = (RenderingRadioButton)evt.getSource();
						((RenderingButton)button.getData()).setEnabled(false);
						button.setSelected(false);
					}
					rbTypeO.setSelected(false);
					((RenderingButton)rbTypeO.getData()).setEnabled(false);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		// The mirror of the include handler for the exclude side; afterwards the include side is
		// deselected and its edit button disabled.
		rbTypeO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("iscond", String.valueOf(rbTypeI.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
				try {
					if (!checkConflict(false, rbTypeI, rbTypeO)) {
						RenderingRadioButton button = (RenderingRadioButton)evt.getSource();
						((RenderingButton)button.getData()).setEnabled(false);
						button.setEnabled(false);
					}
					rbTypeI.setSelected(false);
					((RenderingButton)rbTypeI.getData()).setEnabled(false);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		});
		// Each edit button opens the list editor for its own side and passes the other side so
		// conflicts can be resolved.
		bTypeI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editSelection(bTypeI, bTypeO, true);
			}
		});
		bTypeO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editSelection(bTypeO, bTypeI, false);
			}
		});
		label4 = new RenderingLabel();
		label4.setText("パス・タイプ");
		label4.setToolTipText("入出力ファイル・パスのコード・タイプ");
		// Charset used to turn a file path into the bytes handed to Dcs. A saved value not in the
		// list is replaced by the platform encoding, which is appended to the list when it is
		// missing too.
		cbxEncode = new SetDataComboBox();
		cbxEncode.setToolTipText("入出力ファイル・パスのコード・タイプ");
		cbxEncode.setEditable(false);
		cbxEncode.addItem("JIS");
		cbxEncode.addItem("CP932");
		cbxEncode.addItem("EUC-JP");
		cbxEncode.addItem("UTF-8");
		{
			// fall back to the platform encoding when the saved one is not listed
			DefaultComboBoxModel cmodel = (DefaultComboBoxModel)cbxEncode.getModel();
			String enc = _prop.getProperty("ftype");
			int i = cmodel.getIndexOf(enc==null ? "" : enc);
			if (i < 0) {
				enc = System.getProperty("file.encoding");
				i = cmodel.getIndexOf(enc);
				if (i < 0) {
					cbxEncode.addItem(enc);
					i = cbxEncode.getItemCount() - 1;
				}
			}
			cbxEncode.setSelectedIndex(i);
		}
		cbxEncode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("ftype", (String) cbxEncode.getSelectedItem());
			}
		});
		label5 = new RenderingLabel();
		label5.setText("出力先");
		label6 = new RenderingLabel();
		// Options for the common path only: keep the input folder structure, confirm overwrites,
		// and overwrite without asking when confirmation is off.
		bHierarchy = new RenderingCheckBox();
		bHierarchy.setText("階層");
		bHierarchy.setToolTipText("入力ファイルと同じ階層を作る");
		bCheckOverW = new RenderingCheckBox();
		bCheckOverW.setText("確認");
		bCheckOverW.setToolTipText("出力先が同じパスのファイルがあった時、上書きを確認する");
		bOverW = new RenderingCheckBox();
		bOverW.setText("上書");
		bOverW.setToolTipText("確認しない時は上書きする");

		bHierarchy.setSelected(_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE)));
		bCheckOverW.setSelected(_VAL_TRUE.equals(_prop.getProperty("checkoverw", _VAL_TRUE)));
		bOverW.setSelected(_VAL_TRUE.equals(_prop.getProperty("overw", _VAL_TRUE)));
		bHierarchy.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("hierarchy", String.valueOf(bHierarchy.isSelected()));
			}
		});
		bCheckOverW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("checkoverw", String.valueOf(bCheckOverW.isSelected()));
			}
		});
		bOverW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("overw", String.valueOf(bOverW.isSelected()));
			}
		});

		// Destination choice between a sub-directory beside each input and the common path. Both
		// radios save the sub-directory radio's state as ssdir, so a click on either one stores
		// the right value.
		rbSub = new RenderingRadioButton();
		rbSub.setText("直下");
		rbSub.setToolTipText("入力ファイルの直下に作る");
		rbSub.setSelected(_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE)));
		rbSub.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("ssdir", String.valueOf(rbSub.isSelected()));
			}
		});
		rbPath = new RenderingRadioButton();
		rbPath.setText("共通");
		rbPath.setToolTipText("下欄の共通パスに出力");
		rbPath.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("ssdir", String.valueOf(rbSub.isSelected()));
			}
		});
		bg = new ButtonGroup();
		bg.add(rbSub);
		bg.add(rbPath);
		// Every edit of the sub-directory name is saved, trimmed.
		tSubName = new RenderingTextField();
		tSubName.setText(_prop.getProperty("sdir", "dest"));
		tSubName.setToolTipText("入力ファイルの直下に作る、このディレクトリーに出力");
		tSubName.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent evt) {
				_prop.setProperty("sdir", tSubName.getText().trim());
			}

			public void removeUpdate(DocumentEvent evt) {
				_prop.setProperty("sdir", tSubName.getText().trim());
			}

			public void changedUpdate(DocumentEvent evt) {
				_prop.setProperty("sdir", tSubName.getText().trim());
			}
		});
		// Offers the saved common paths; choosing one moves it to the front through setPath.
		cbxPathList = new SetDataComboBox(_prop.getProperty("upath").split(":::"));
		cbxPathList.setToolTipText("この共通パスに出力");
		cbxPathList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setPath(cbxPathList, (String) cbxPathList.getSelectedItem());
			}
		});
		// Directory chooser starting at the selected common path; the chosen directory goes first
		// in the list.
		bRefer = new RenderingButton("参照");
		bRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("JDCS 共通出力ディレクトリーの参照");
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				String dpath = (String) cbxPathList.getSelectedItem();

				File f = new File(dpath);

				chooser.setCurrentDirectory(f);
				int sts = chooser.showOpenDialog(_frame);
				File target = chooser.getSelectedFile();

				if (sts==JFileChooser.APPROVE_OPTION && target!=null) {
					String str = target.getPath();
					setPath(cbxPathList, str);
				}
			}
		});
		// Sets which controls are enabled for the chosen destination, at start and after each
		// destination change.
		checkOutputAttr(rbSub, tSubName, rbPath, bHierarchy, bCheckOverW, bOverW, cbxPathList, bRefer);
		ActionListener outputAttrListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkOutputAttr(rbSub, tSubName, rbPath, bHierarchy, bCheckOverW, bOverW, cbxPathList, bRefer);
			}
		};
		rbSub.addActionListener(outputAttrListener);
		rbPath.addActionListener(outputAttrListener);
		// The overwrite box applies only when confirmation is off, so it is enabled only then.
		bCheckOverW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				bOverW.setEnabled(!bCheckOverW.isSelected());
			}
		});

		JPanel pOption = new JPanel();
		JPanel pOption1 = new JPanel();
		JPanel pOption2 = new JPanel();
		JPanel pCondition = new JPanel();
		JPanel pDest = new JPanel();
		JPanel pDest1 = new JPanel();
		JPanel pDest2 = new JPanel();
		JPanel pDest3 = new JPanel();
		JPanel pPath = new JPanel();
		JPanel pConfirm = new JPanel();
		pOption.setBorder(new RenderingTitledBorder("編集オプション"));
		pCondition.setBorder(new RenderingTitledBorder("抽出条件"));
		pDest.setBorder(new RenderingTitledBorder("出力場所"));
		JPanel pBase = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		pOption.setLayout(gb);
		pOption1.setLayout(gb);
		pOption2.setLayout(gb);
		pCondition.setLayout(gb);
		pDest.setLayout(gb);
		pDest1.setLayout(gb);
		pDest2.setLayout(gb);
		pDest3.setLayout(gb);
		pPath.setLayout(gb);
		pConfirm.setLayout(gb);
		pBase.setLayout(gb);

		SetLayout.constraint(pOption1, cbDln  , 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pOption1, label3 , 1, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,4,0,0, 0,0);
		SetLayout.constraint(pOption1, cdln    , 2, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pOption1, bCdLn  , 3, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pOption1, new JPanel()  , 4, 0, 1,1, 1,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pOption2, cbMac  , 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pOption2, cbHanKana  , 1, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,2,0,0, 0,0);
		SetLayout.constraint(pOption2, new JPanel()  , 2, 0, 1,1, 1,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pOption, pOption1  , 0, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pOption, pOption2  , 0, 1, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pCondition, cbCond, 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pCondition, rbTypeI, 1, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,4,0,0, 0,0);
		SetLayout.constraint(pCondition, bTypeI, 2, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pCondition, rbTypeO, 3, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,4,0,0, 0,0);
		SetLayout.constraint(pCondition, bTypeO, 4, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pCondition, new JPanel(), 5, 0, 1,1, 1,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pCondition, cbNonType, 0, 1, 3,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pDest1, rbSub, 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest1, tSubName, 1, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest2, rbPath, 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest2, bHierarchy, 1, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest2, bCheckOverW, 2, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,4,0,0, 0,0);
		SetLayout.constraint(pDest2, bOverW, 3, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,4,0,0, 0,0);
		SetLayout.constraint(pDest2, new JPanel(), 4, 0, 1,1, 1,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest3, cbxPathList, 0, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest3, bRefer, 1, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest, pDest1, 0, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest, pDest2, 0, 1, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pDest, pDest3, 0, 2, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pPath, label4, 0, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pPath, cbxEncode, 1, 0, 1,1, 0,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);
		SetLayout.constraint(pPath, new JPanel(), 2, 0, 1,1, 1,0, 0,GridBagConstraints.WEST, 0,0,0,0, 0,0);

		SetLayout.constraint(pBase, pOption, 0, 0, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 8,8,0,8, 0,0);
		SetLayout.constraint(pBase, pCondition, 0, 1, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 4,8,0,8, 0,0);
		SetLayout.constraint(pBase, pDest, 0, 2, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 4,8,0,8, 0,0);
		SetLayout.constraint(pBase, pPath, 0, 3, 1,1, 1,0, GridBagConstraints.HORIZONTAL,GridBagConstraints.WEST, 8,10,0,8, 0,0);

		return pBase;
	}

	/**
	 * Offset added to the month in getSeasonIndex; the colour-preview keys change it to cycle
	 * through the season palettes.
	 */
	static	int			_zcnt;
	/**
	 * Keeps a most-recently-used list. The path is removed if present, inserted first and the list
	 * cut to three entries; the path is then selected and the list saved as upath. Example: adding
	 * D to [A, B, C] gives [D, A, B]; choosing B from [A, B, C] gives [B, A, C].
	 */
	void setPath(SetDataComboBox cbxPathList, String path){
		DefaultComboBoxModel cmodel = (DefaultComboBoxModel)cbxPathList.getModel();
		int i;
		if( (i=cmodel.getIndexOf(path)) >= 0 ) cmodel.removeElement(path);
		cmodel.insertElementAt(path, 0);
		if( (i=cmodel.getSize()) > _MAX_SAVE_COMMON ) cmodel.removeElementAt( _MAX_SAVE_COMMON );
		cmodel.setSelectedItem( path );
		int len=cbxPathList.getItemCount();
		String[] apath =new String[len];
		for( i=0; i<len; ++i ) apath[i] = (String)cmodel.getElementAt(i);
		_prop.setProperty( "upath", toURLLine( apath ) );
	}
	/**
	 * Recursively attaches a key handler to the component and to every JComponent inside it. With
	 * Ctrl or the first mouse button held, Right and Left step _zcnt up or down and the season
	 * colours are reapplied.
	 */
	private void addListener( Component comp ){
		comp.addKeyListener( new KeyListener(){
			@Override
			public void keyPressed(KeyEvent evt){
				// 修飾キー付きの左右キーでデバッグ表示を切り替える
				if( (evt.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK)) != 0 ){
					int code = evt.getKeyCode();
					if( code == KeyEvent.VK_RIGHT ){
						++_zcnt;
						debugView( _ctable );
					}
					else
					if( code == KeyEvent.VK_LEFT  ){
						--_zcnt;
						debugView( _ctable );
					}
				}
			}
			@Override public void keyReleased(KeyEvent arg0){}
			@Override public void keyTyped   (KeyEvent arg0){}
		});
		if( comp instanceof Container ){
			Component[] acomp = ((Container)comp).getComponents();
			int len=acomp.length;
			for( int i=0; i<len; ++i ){
				if( acomp[i] instanceof JComponent ){
					addListener( acomp[i] );
				}
			}
			return;
		}
	}

	/**
	 * Builds the file table on a model that reads _rows directly. Only the input type, output type
	 * and output line-ending columns can be edited, through the shared combos; the saved column
	 * order and the colour renderers are restored.
	 */
	private JTable createTable(){
		// データモデルの定義
		final String[] columnNames = new String[]{
			"No.","重複","入力パス","入力タイプ","出力タイプ",
			"出力改行","入力更新時刻","入力サイズ","判定タイプ","判定改行","出力更新時刻","出力サイズ",
		};

		DefaultTableModel model = new DefaultTableModel(){
			@Override public int getColumnCount(){ return columnNames.length; }

			@Override public int    getRowCount(){ return _rows.size(); }

			@Override public String getColumnName( int col ){ return columnNames[ col ]; }

			@Override public Object getValueAt( int row, int col ){
				TableRow data = _rows.get(row);
				return data.getValueAt( col );
			}
 			Class[] columnClasses = new Class[]{
				String.class, String.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.class, String.class, String.class, String.class, Integer.class
			};

			@Override public Class<?> getColumnClass   (int col) { return columnClasses[col]; }

			// Editable columns are identified by model index.
			@Override public boolean  isCellEditable(int row, int column) {
				switch( column ){
				case I_STYPE:
				case I_DTYPE:
				case I_DLN: return true;
				default: return false;
				}
			}

			// Writes through to the row object and repaints the cell; the model keeps no data of
			// its own.
			@Override public void setValueAt(Object value, int row, int col) {
				TableRow data = _rows.get(row);

				data.setValueAt( col, value );
				fireTableCellUpdated( row, col );
			}
		};

		final DefaultCellEditor sTypeEditor = new DefaultCellEditor( _cstype );
		final DefaultCellEditor dTypeEditor = new DefaultCellEditor( _cdtype );
		final DefaultCellEditor dLnEditor   = new DefaultCellEditor( _cdln );
		// When an edit is committed, each listener writes the combo's choice into the row recorded
		// in _curRow and repaints that cell.
		sTypeEditor.addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = _rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)sTypeEditor.getComponent();
				data.setValueAt(I_STYPE, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, I_STYPE );
			}
		});
		dTypeEditor.addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = _rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)dTypeEditor.getComponent();
				data.setValueAt(I_DTYPE, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, I_DTYPE );
			}
		});
		dLnEditor  .addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = _rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)dLnEditor.getComponent();
				data.setValueAt(I_DLN, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, I_DLN );
			}
		});
		// Records the row whose editor is requested, so the editor listeners know which row to
		// update.
		JTable table = new JTable( model ){
			@Override
			public TableCellEditor getCellEditor(int row, int column){
				_curRow = row;
				return super.getCellEditor( row, column );
			}
		}; 
		table.setAutoResizeMode( JTable.AUTO_RESIZE_ALL_COLUMNS );
		table.getTableHeader().setReorderingAllowed( true );
		table.getSelectionModel().addListSelectionListener( new ListSelectionListener(){
			@Override public void valueChanged (ListSelectionEvent arg0){
				checkEnabled();
			}
		});

		// In the saved view order, entry i is the model column shown at view position i; the
		// default keeps the natural order.
		String str = _prop.getProperty("corder", "0:1:2:3:4:5:6:7:8:9:10:11");
		String[] order = str.split(":");
		TableColumnModel  cmodel   = table.getColumnModel();
		final TableColumnModelListener listeners[] = new TableColumnModelListener[1];
		// The listener removes itself while undoing the move, so the reverse move does not fire it
		// again.
		listeners[0] = new TableColumnModelListener(){
			// 先頭列との入れ替えは元に戻す
			@Override public void columnMoved(TableColumnModelEvent evt){
				TableColumnModel tcm= (TableColumnModel)evt.getSource();
				int fi = evt.getFromIndex();
				int ti = evt.getToIndex();
				if( fi==0 || ti==0 ){
					cmodel.removeColumnModelListener( listeners[0] );
					tcm.moveColumn( ti, fi );
					cmodel.addColumnModelListener( listeners[0] );
				}
			}
			@Override public void columnAdded         (TableColumnModelEvent arg0){}
			@Override public void columnMarginChanged (ChangeEvent            arg0){}/*サイズ変更通知*/
			@Override public void columnRemoved       (TableColumnModelEvent arg0){}
			@Override public void columnSelectionChanged(ListSelectionEvent   arg0){}
		};
		cmodel.addColumnModelListener( listeners[0] );
		int len = cmodel.getColumnCount();
		// For each view position, the column is bound to its saved model index and given the
		// matching editor, a header renderer and a colour renderer.
		for(int i=0; i<len; ++i ){
			int     mi = Integer.parseInt( order[i] );
			TableColumn column = cmodel.getColumn( i );
			switch( mi ){
			case I_STYPE: column.setCellEditor( sTypeEditor ); break;
			case I_DTYPE: column.setCellEditor( dTypeEditor ); break;
			case I_DLN: column.setCellEditor( dLnEditor   ); break;
			}
			column.setModelIndex(mi);								// モデル中の列番号
			final HeaderRenderer hrenderer = new HeaderRenderer(table,columnNames[ mi ],null, null, i);
			column.setHeaderRenderer( hrenderer );
			final Color dcolor = getSeasonDarkColor();
			// Chooses colours from the row's error, warning and modified flags for this model
			// column, in that order of priority. It right-aligns the number, duplicate and both
			// size columns.
			TableCellRenderer  renderer= new DefaultTableCellRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
					TableColumn column = _ctable.getColumnModel().getColumn( col );	// col：表示位置に対する列番号
					TableRow    trow   = _rows.get( row );
					int mi             = column.getModelIndex();					// モデル中の列番号
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, mi);
					if( isSelected ){
						// Row state is looked up by model index mi, not by view position col.
						if     ( trow.isError(  mi ) ){ 
							comp.setForeground( _errorBgColor ); 
							comp.setBackground( _errorFgColor );
						}
						else if( trow.isWarning(mi ) ){ 
							comp.setForeground( _warningBgColor ); 
							comp.setBackground( _warningFgColor );
						}
						else if( trow.isModified(mi )){ 
							comp.setForeground( _modBgColor ); 
							comp.setBackground( _modFgColor );
						}
						else{
							comp.setBackground( dcolor );
							comp.setForeground( Color.white );
						}
					}
					else if( trow.isError(  mi ) ){ 
						comp.setForeground( _errorFgColor ); 
						comp.setBackground( _errorBgColor );
					}
					else if( trow.isWarning(mi ) ){ 
						comp.setForeground( _warningFgColor ); 
						comp.setBackground( _warningBgColor );
					}
					else if( trow.isModified(mi ) ){ 
						comp.setForeground( _modFgColor ); 
						comp.setBackground( _modBgColor );
					}
					else{
						comp.setForeground( Color.black ); 
						comp.setBackground( Color.white );
					}
					if( mi != I_NO && mi != I_DUP && mi != I_SSIZE && mi != I_DSIZE ){
						setHorizontalAlignment( LEFT );
					}
					else{
						setHorizontalAlignment( RIGHT );
					}
					return comp;
				}
			};
			column.setCellRenderer( renderer );
		}
		return table;
	}

	/**
	 * Line-ending codes: LTYPE_NON, LTYPE_LF, LTYPE_CR and LTYPE_CRLF; any other value, such as a
	 * mix of two, is shown as unknown.
	 */
	String lnToName(int lnType){
		return lnType == Dcs.LTYPE_NON ? S_NON_LN
			: lnType == Dcs.LTYPE_LF ? S_LF
			: lnType == Dcs.LTYPE_CR ? S_CR
			: lnType == Dcs.LTYPE_CRLF ? S_CRLF
			: "不明";
	}

	/**
	 * Loads an image resource relative to this class's package.
	 */
	static Image _createImage(String path) {
		URL url = JDCSView.class.getResource(path);
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	/**
	 * Walks the indexes from last to first, so that removing a row does not shift the indexes
	 * still to be removed. Each row is also cleared from the duplicate, full-path and
	 * selected-root maps.
	 */
	void deleteRows(int[] indexes){
		int i = indexes.length;
		while( --i >= 0 ){
			TableRow row = _rows.get( indexes[i] );
			String dspPath = row.getDisplayPath();
			String fullPath = (String)row.getValueAt(I_FULL_PATH);
			String selectPath = row.getSelectPath();
			String dup = (String)row.getValueAt(I_DUP);
			// An empty duplicate cell stands for the first occurrence, which checkDuplicate
			// numbers 0.
			if( "".equals(dup) ) dup = "0";
			ArrayList<Integer> dupIndexes = _hRelToDup.get( dspPath );
			if( dupIndexes != null ){
				// remove(Object) removes the number itself, not the entry at that position.
				dupIndexes.remove( Integer.valueOf( dup ) );
				if( dupIndexes.size() == 0 ){
					_hRelToAbs.remove( dspPath );
					_hRelToDup.remove( dspPath );
				}
			}
			// Removing the full path lets the same file be imported again later.
			_hFullPath.remove( fullPath );
			ArrayList<String> list = _hSelectPath.get( selectPath );
			if( list != null ){
				list.remove( fullPath );
				if( list.size() == 0 ) _hSelectPath.remove( selectPath );
			}

			_rows.remove( indexes[i] );
		}
		_ctable.revalidate();
		checkEnabled();
	}
	/**
	 * Paints the toggle's parent panel dark when the toggle is pressed and in the normal season
	 * colour otherwise.
	 */
	void setOpeSelecctedColor(RenderingToggleButton button){
		Container container = button.getParent();
		container.setBackground(
				button.isSelected() ? getSeasonDarkColor() : getSeasonColor()
		);
	}
	/**
	 * With the sub-directory destination, only the name field is usable. With the common path, the
	 * list, browse and hierarchy controls are on. Confirmation is disabled while hierarchy is
	 * checked, and overwrite is enabled only when neither hierarchy nor confirmation is checked.
	 */
	void checkOutputAttr(final RenderingRadioButton      rbSub,          final RenderingTextField tSubName,
						 final RenderingRadioButton      rbPath,
						 final RenderingCheckBox         bHierarchy,     final RenderingCheckBox bCheckOverW,
						 final RenderingCheckBox         bOverW,         final SetDataComboBox    cbxPathList,
						 final RenderingButton         bRefer
	){
		if( rbSub.isSelected() ){
			tSubName   .setEnabled( true  );
			rbPath     .setSelected(false );
			bHierarchy .setEnabled( false );
			bCheckOverW.setEnabled( false );
			bOverW     .setEnabled( false );
			cbxPathList.setEnabled( false );
			bRefer     .setEnabled( false );
		}
		else{
			tSubName   .setEnabled( false );
			boolean isEnable = ! bHierarchy.isSelected();
			rbPath     .setSelected( true );
			bHierarchy .setEnabled( true  );
			bCheckOverW.setEnabled( isEnable );
			bOverW     .setEnabled( isEnable && !bCheckOverW.isSelected() );
			cbxPathList.setEnabled( true  );
			bRefer     .setEnabled( true  );
		}
	}
	/**
	 * Shows the version box with the Dcs core version, then restores the usual information title.
	 */
	public void helpAbout(){
		MessageDialog.setInformationTitle( "JDCS バージョン情報" );
		String val = String.format( 
				"<html><br><font name=\"TimesNewRoman\" size=\"+2\" color=\"#1008ff\"><i>JDCS"+
				"<font size=\"+1\" color=\"#2010d0\"> (Detect Character Sets with Java)" +
				"</i></font>"+
				"</font>" +
				"<br>"+
				"<br><center>バージョン 3.00(Core %.2f)" +
				  "<br>CopyCenter Sample Works 2019-2026</senter>"+
				  "<br>",
				Float.valueOf( Dcs.getVersion() )
		);
		RenderingLabel label = new RenderingLabel( val );
		MessageDialog.informationMessage( label );
		MessageDialog.setInformationTitle( "JDCSView: 情報" );
	}
	/**
	 * Synchronized, so two quick requests cannot create two help frames. Closing the frame only
	 * disposes it, so the field stays set and the same frame is shown again.
	 */
	public synchronized void helpHelp(){
		if(_helpFrame != null ){
			_helpFrame.setVisible( true );
			return;
		}
		// Opens the help that saveHelpData copied into the home directory, sized to 90% of the
		// screen in each direction.
		try{
			File file = new File( getHome(), "help/index.html" );
			_helpFrame = new SimpleHTMLFrame( "ＪＤＣＳ(Detect Character Sets with Java)バージョン3.00 ヘルプ" );
			_helpFrame.setURL( file.toURI().toURL() );
			_helpFrame.setIconImage( _frame.getIconImage() );
			_helpFrame.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
			_helpFrame.addWindowListener( new WindowAdapter() {
				@Override
				public void windowClosed(WindowEvent evt) {
				}
			});
			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			_helpFrame.pack();
			MoveWindow.moveTo( _helpFrame, MoveWindow.NORTHWEST );
			_helpFrame.setSize( sysd.width*9/10, sysd.height*9/10 );
			try{
				_helpFrame.setVisible( true );
			}
			catch(ArrayIndexOutOfBoundsException e){
				// If showing the frame throws this exception, it is shown once more from a new
				// thread.
				new Thread(new Runnable(){
					@Override
					public void run() {
						if( _helpFrame != null){ 
							_helpFrame.setVisible( true );
						}
					}
				}
				).start();
			}
		}
		catch(IOException e){
			e.printStackTrace();
		}
	}
	/**
	 * Restores the saved column widths, mode, window bounds and divider positions, then installs
	 * the listeners that save later changes. Any exception is printed and the remaining steps are
	 * skipped.
	 */
	private void opening(){
		try{
			// Widths are in view order, matching how saveProperties writes them.
			String[] widths = _prop.getProperty( "cworder", "48:52:270:138:138:75:145:85:138:80:145:85" ).split( ":" );
			TableColumnModel cmodel = _ctable.getColumnModel();
			int cnt = cmodel.getColumnCount();
			for(int i=0; i<cnt; ++i ){
				TableColumn column = cmodel.getColumn( i );
				int          cw    = Integer.parseInt( widths[i] );
				column.setPreferredWidth( cw );
			}

			// doClick runs the mode listener, so the colours and the conv setting follow.
			if( _VAL_TRUE.equals( _prop.getProperty("conv" ) ) ) _bExec.doClick();
			else                                                 _bJudge.doClick();
			// Bounds are saved as x:y:width:height. Without them the frame takes 90% of the screen
			// width and 90% of the shorter screen side; on 1920x1080 that is 1728x972.
			int[] bounds = toIntArray( _prop.getProperty("bounds"), ":" );
			if( bounds==null || bounds.length < 2 ){
				java.awt.Dimension sysd = RabbitConstants.getScreenSize( null );
				int min = Math.min( sysd.width, sysd.height );
				_frame.setSize( Math.round( sysd.width*0.9f ), Math.round( min*0.9f ) );
				MoveWindow.moveTo( _frame, MoveWindow.WEST );
			}
			else{
				_frame.setBounds( bounds[0], bounds[1], bounds[2], bounds[3] );
				MoveWindow.moveToXY( _frame, bounds[0], bounds[1] );
			}
			// The previous position is also restored, as the split pane's last divider location.
			String str = _prop.getProperty( "divlocvn" );
			if( str == null ){
				_sf.setDividerLocation( _DEFAULT_DIVIDER_LOCATION );
			}
			else{
				_sf.setDividerLocation( Integer.parseInt( str ) );
				str = _prop.getProperty( "divlocvo" );				
				if( str   != null ){
					_sf.setLastDividerLocation( Integer.parseInt( str ) );
				}
			}

			str = _prop.getProperty( "divlochn" );
			if( str == null ){
				int fw = _frame.getSize().width;
				int sw = _pEnv.getPreferredSize().width;
				// Opens the settings pane at its preferred width plus the margin; with a
				// 1728-pixel frame and a 400-pixel pane, the divider goes to 1293. The value is
				// saved at once so the settings toggle can use it.
				_sf2.setDividerLocation( fw - sw - _ENVIRONMENT_PANE_MERGIN );
				_prop.setProperty( "divlochn", String.valueOf( _sf2.getDividerLocation() ) );
			}
			else{
				_sf2.setDividerLocation( Integer.parseInt( str ) );
				str = _prop.getProperty( "divlocho" );				
				if( str   != null ){
					_sf2.setLastDividerLocation( Integer.parseInt( str ) );
				}
			}

			// The listener detaches itself while saving, so no further event fires from inside the
			// handler.
			_sf .addPropertyChangeListener( "dividerLocation",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							_sf .removePropertyChangeListener( "dividerLocation", this );
							setDividerLocation( evt );
							_sf .addPropertyChangeListener( "dividerLocation", this );
						}
					}
			);

			// Also presses the settings toggle when the user drags the divider, because the pane
			// is then visible.
			PropertyChangeListener listener = new PropertyChangeListener() { 
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					_sf2.removePropertyChangeListener( "dividerLocation", this );
					setDividerLocation( evt );
					if( ! _bSetEnv.isSelected() ) _bSetEnv.setSelected(true);
					_sf2.addPropertyChangeListener( "dividerLocation", this );
				}
			};
			_sf2.addPropertyChangeListener( "dividerLocation", listener );
			// The pane opens, and closes again when it was closed at the last exit.
			boolean isEnvSel = _VAL_TRUE.equals( _prop.getProperty( "env_sel", _VAL_TRUE ) );
			_bSetEnv.doClick();
			if( !isEnvSel ) _bSetEnv.doClick();
			// Stores the window state in the frame's name, so the resize and move handlers can
			// skip saving bounds while the window is maximized.
			_frame.addWindowStateListener(new WindowStateListener(){
				@Override
				public void windowStateChanged(WindowEvent evt) {
					_frame.setName( String.valueOf( evt.getNewState() ) );
				}
			} );
			_frame.addComponentListener(new ComponentListener(){
				@Override
				public void componentResized(ComponentEvent evt){
					if( !String.valueOf(JFrame.MAXIMIZED_BOTH ).equals( _frame.getName() ) ){
						Rectangle r = _frame.getBounds();
						_prop.setProperty( 
							"bounds",
							String.format( "%d:%d:%d:%d",
									Integer.valueOf( r.x),Integer.valueOf( r.y ),
									Integer.valueOf( r.width),Integer.valueOf( r.height )
									)
							);
					}
				}
				@Override
				public void componentMoved(ComponentEvent evt){ 
					if( !String.valueOf(JFrame.MAXIMIZED_BOTH ).equals( _frame.getName() ) ){
						Rectangle r = _frame.getBounds();
						_prop.setProperty( 
							"bounds",
							String.format( "%d:%d:%d:%d",
									Integer.valueOf( r.x),Integer.valueOf( r.y ),
									Integer.valueOf( r.width),Integer.valueOf( r.height )
							)
						);
					}
				}
				@Override
				public void componentShown (ComponentEvent arg0){}
				@Override
				public void componentHidden(ComponentEvent arg0){}
			});
		}
		catch( Exception e ){ e.printStackTrace(); }
	}
// {{{ Construction
// }}}
// {{{ _VARIABLES
// }}}
// {{{ setLookAndFeel
	private void setLookAndFeel() {
		UIManager.LookAndFeelInfo[] ainfo = SetLookAndFeel.getInfo();
		ClassLoader loader = getClass().getClassLoader();
		int len = ainfo.length;
		int i;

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
		_buf[_bi++ & (_buf.length - 1)] = dpath;
		_sem.release();
	}
// }}}
// {{{ strToIntArray
	int[] strToIntArray(String[] astr) {
		int len = astr.length;
		int[] aint = new int[len];
		for (int i = 0; i < len; i++) {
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
		// Numbering runs on its own thread. It writes 1-based numbers into the number column, then
		// calls flush on that column of each row.
		new Thread() {
			public void run() {
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				int len = _ctable.getRowCount();
				for (int i = 0; i < len; i++) {
					model.setValueAt(String.valueOf(i + 1), i, I_NO);
					model.fireTableCellUpdated(i, I_NO);
					TableRow row = _rows.get(i);
					row.flush(I_NO);
				}
			}
		}.start();
	}
// }}}
// {{{ getTypes
	Hashtable<String, String> getTypes() throws IOException {
		Hashtable <String, String> hType = null;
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
	void execute(final boolean isConvert) {
// {{{ Set Lists
		_isIncluding = isIncluding();
		// A failure to read the suffix list aborts before anything changes.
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
		// The selection is captured now, so changes made during the run do not change which rows
		// are processed.
		final int[][] selRows = new int [1][];
		selRows[0] = _ctable.getSelectedRows();
		final int maxRow = selRows[0].length;
		final TableRow[] rowHolder = new TableRow[1];

		_pbExec.setVisible(true);
		_pbExec.setMaximum(maxRow);
		_pbExec.setValue(0);
		Dimension d = _pbExec.getPreferredSize();
		d.width = _PB_MINIMUM_WIDTH;
		_pbExec.setPreferredSize(d);
		_pbExec.setMinimumSize(d);
		JPanel parentPanel = (JPanel)_pbExec.getParent();
		parentPanel.invalidate();
		parentPanel.validate(); 
		parentPanel.revalidate();
		_pbExec.setVisible(true);
		
		// FLAG_SLTYPE is always set; FLAG_DTYPE is added only when converting, and FLAG_DLTYPE
		// only when an explicit line ending is chosen.
		_option = FLAG_SLTYPE;
		final File pdir[] = new File[1];
		String sdirName[] = new String[1];
		final boolean [] isCommonPath = new boolean[1];

		// True when output goes to the common path rather than to the sub-directory beside each
		// input.
		isCommonPath[0] = !_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE));
		
		String tp;
		_sltype = Dcs.LTYPE_NON;
		_dltype = Dcs.LTYPE_NON;
		// If Dcs construction fails, the error is shown and nothing runs.
		try {
			_dcs  = new Dcs();
		} catch (DcsException e1) {
			MessageDialog.errorMessage(e1);
			_pbExec.setVisible(false);
			return;
		}
		if(isConvert) {
				_option |= FLAG_DTYPE;
				// The Mac-character and half-width kana options apply only to conversion.
				_dcs.setUtfmacTo(_VAL_TRUE.equals(_prop.getProperty("utf8mac")));
				_dcs.setHankanaTo(_VAL_TRUE.equals(_prop.getProperty("hankanato")));
				if (_VAL_TRUE.equals(_prop.getProperty("edln"))) {
					_option |= FLAG_DLTYPE;
					tp = _prop.getProperty("dln");
					// An unrecognised "dln" value leaves _dltype at LTYPE_NON but still sets
					// FLAG_DLTYPE.
					if ("LF".equals(tp)) {
						_dltype = Dcs.LTYPE_LF;
					} else if ("CR".equals(tp)) {
						_dltype = Dcs.LTYPE_CR;
					} else if ("CR/LF".equals(tp)) {
						_dltype = Dcs.LTYPE_CRLF;
					}
					_dcs.setLtype(_dltype);
				}
				// With the common path, the first saved path is the destination folder. With the
				// sub-directory, each file's destination is its display path, computed per row.
				if (isCommonPath[0]) {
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
				// Stops after the last selected row, or at the first file after a cancel.
				items: while (i[0] < maxRow && _isCanceled == false) {
					_pbExec.setValue(i[0] + 1);
					rowHolder[0] = _rows.get(selRows[0][i[0]]);
					TableRow row = rowHolder[0];
					// In sub-directory mode this is the destination beside the input, which also
					// serves as the output path below.
					String spath = getDisplayPath(row.getSelectPath(), (String)row.getValueAt(I_FULL_PATH));
					itemDone: {// {{{
						// Filtering uses the same suffix rules as the import.
						if (!isSelection(spath)) { _xcnt++; break itemDone; }
						_icnt++;
						try {
							// A missing type name unboxes null and throws, which ends the whole
							// run through the cleanup below.
							_dstype = _hTypes.get(row.getValueAt(I_STYPE));
						} catch (Exception e1) {
							MessageDialog.errorMessage(row.getValueAt(I_NO) + ": 入力タイプ を確定してからやり直して下さい。 " + row.getSelectPath());
							break items;
						}
						try {
							_dtype = _hTypes.get(row.getValueAt(I_DTYPE));
						} catch (Exception e1) {
							MessageDialog.errorMessage(row.getValueAt(I_NO) + ": 出力タイプ を確定してからやり直して下さい。 " + row.getSelectPath());
							break items;
						}
						// The duplicate cell is cleared before _execute computes it again.
						row.setValueAt(I_DUP, "");
						if (isConvert) {
							if (!isCommonPath[0]) {
								File sfile = new File(spath);
								File pdir = sfile.getParentFile();
								// 作成に失敗したディレクトリは再試行しない
								if (hErrorPath.get(pdir.getPath()) != null) { 
									break itemDone;
								} else if (!pdir.isDirectory() && !pdir.mkdir()) {
									// Only one folder level is created, and a folder that failed
									// once is remembered, so later files in it are skipped without
									// another attempt.
									if (_VAL_TRUE.equals(_prop.getProperty("elog"))) {
										_console.errorMessage(String.format(_em_err_no.
											get(_err_no.ERR_MKDIR), _pname, pdir.getPath()));
									}
									_ecnt++;
									hErrorPath.put(pdir.getPath(), "DUMMY");
									break itemDone;
								}
								// Sub-directory mode writes to the display path.
								_dpath = sfile.getPath();
							}
							// Without an explicit line-ending option the line type is reset to
							// LTYPE_NON for every file.
							if ((_option & FLAG_DLTYPE) == 0) {
								_dcs.setLtype(Dcs.LTYPE_NON);
							}
						}
						try {
							// The status becomes the row's error or warning flag on the
							// judged-type column; any other result paints the cell black.
							int sts = _execute(i[0], row);
							row.setError(I_JTYPE, false);
							row.setWarning(I_JTYPE, false);
							if (sts == STS_ERROR) {
								row.setValueAt(I_JTYPE, _VAL_ERROR);
								row.setError(I_JTYPE, true);
							} else {
								row.flush(I_JTYPE);
								if (sts == STS_WARNING) {
									row.setWarning(I_JTYPE, true);
								} else {
									row.setForeground(I_JTYPE, Color.BLACK);
								}
							}
							model.fireTableCellUpdated(selRows[0][i[0]], I_JTYPE);
						} catch (IOException e) {
							e.printStackTrace();
							row.setValueAt(I_JTYPE, _VAL_ERROR);
							row.setError(I_JTYPE, true);
							_ecnt++;
						}
					} // }}}
					i[0]++;
				}
				// After the loop, the progress bar is hidden, the Dcs is closed and cleared, the
				// view scrolls, the run button returns to its run state and the summary is
				// printed.
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				_pbExec.setVisible(false);
				_dcs.close();
				_dcs = null;
				JViewport viewport = (JViewport) _ctable.getParent();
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
	/**
	 * Operation labels, in the order of i_ope_no.
	 */
	static String[] _ope_msg = {"コピー", "BOM 追加", "BOM 削除", "コード変換"};
	static EnumMap<i_ope_no, String> _em_ope_msg = new EnumMap<>(i_ope_no.class);
// }}}
// {{{ _DST
	static final int _DST_NOTHING = 0;
	/**
	 * Results of _check_stat: nothing there, a directory, a regular file, or something else that
	 * exists.
	 */
	static final int _DST_DIR = 1;
	static final int _DST_FILE = 2;
	static final int _DST_OTHER = 9;
// }}}
	boolean _isShared;
	/**
	 * Files in the home directory: the lock file held while running, and the marker written when a
	 * second start is refused.
	 */
	static String
	LOCK_NAME = ".lock"
	,DUPLICATE_NAME = ".duplicate"
	;
	/**
	 * Milliseconds unlock waits after closing the lock before returning.
	 */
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

	String _get_type_name(int type) {
		String str = null;
		switch (type) {
		case Dcs.UNKNOWN:
			str = "不明";
			break;
		case Dcs.EMPTY:
			str = "Empty";
			break;
		case Dcs.ASCII:
			str = "ASCII";
			break;
		case Dcs.JIS:
			str = "JIS (ISO-2022-JP)";
			break;
		case Dcs.JIS1:
			str = "JIS (CP50221)";
			break;
		case Dcs.JIS2:
			str = "JIS (ISO-2022-JP-2004)";
			break;
		case Dcs.JIS3:
			str = "JIS (ISO-2022-JP-3)";
			break;
		case Dcs.SJIS:
			str = "Shift_JIS";
			break;
		case Dcs.SJIS1:
			str = "CP932";
			break;
		case Dcs.SJIS2:
			str = "Shift_JIS-2004";
			break;
		case Dcs.EUC:
			str = "EUC-JP";
			break;
		case Dcs.EUC1:
			str = "EUC (CP20932)";
			break;
		case Dcs.EUC2:
			str = "EUC (CP51932)";
			break;
		case Dcs.EUC3:
			str = "eucJP-ms";
			break;
		case Dcs.EUC4:
			str = "EUC-JIS-2004";
			break;
		case Dcs.UTF8:
			str = "UTF-8";
			break;
		case Dcs.UTF8_BOM:
			str = "UTF-8 BOM";
			break;
		case Dcs.UTF16BE:
			str = "UTF-16BE";
			break;
		case Dcs.UTF16BE_BOM:
			str = "UTF-16BE BOM";
			break;
		case Dcs.UTF16LE:
			str = "UTF-16LE";
			break;
		case Dcs.UTF16LE_BOM:
			str = "UTF-16LE BOM";
			break;
		case Dcs.UTF32BE:
			str = "UTF-32BE";
			break;
		case Dcs.UTF32BE_BOM:
			str = "UTF-32BE BOM";
			break;
		case Dcs.UTF32LE:
			str = "UTF-32LE";
			break;
		case Dcs.UTF32LE_BOM:
			str = "UTF-32LE BOM";
			break;
		/* 候補が1つだけのビット値: オプション FLAG_SUPPRESS が無ければ '?' を付ける */
		case Dcs.ND_ASCII:
			str = String.format("%s%s", TN_ASCII, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_JIS:
			str = String.format("%s%s", TN_JIS, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_JIS1:
			str = String.format("%s%s", TN_JIS1, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_JIS2:
			str = String.format("%s%s", TN_JIS2, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_JIS3:
			str = String.format("%s%s", TN_JIS3, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_SJIS:
			str = String.format("%s%s", TN_SJIS, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_SJIS1:
			str = String.format("%s%s", TN_SJIS1, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_SJIS2:
			str = String.format("%s%s", TN_SJIS2, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_EUC:
			str = String.format("%s%s", TN_EUC, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_EUC1:
			str = String.format("%s%s", TN_EUC1, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_EUC2:
			str = String.format("%s%s", TN_EUC2, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_EUC3:
			str = String.format("%s%s", TN_EUC3, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_EUC4:
			str = String.format("%s%s", TN_EUC4, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_UTF8:
			str = String.format("%s%s", TN_UTF8, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_UTF16BE:
			str = String.format("%s%s", TN_UTF16BE, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_UTF16LE:
			str = String.format("%s%s", TN_UTF16LE, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_UTF32BE:
			str = String.format("%s%s", TN_UTF32BE, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		case Dcs.ND_UTF32LE:
			str = String.format("%s%s", TN_UTF32LE, (_option & FLAG_SUPPRESS) != 0 ? "" : TN_MAYBE);
			break;
		default:
			if (type > Dcs.NORMAL) {
				/* 複数の候補ビットが立っている場合は名前を列挙 */
				StringBuffer sb = new StringBuffer();

				int len = _info.length;

				for (int i = 0; i < len; i++) {
					if ((_info[i].atype & type) != 0)
						sb.append(_info[i].name).append(", ");
				}
				// Trims the final ", "; when no bit overlaps, the result is unknown.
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

	/**
	 * Processes one file, for both import and run. It checks that the file exists and updates its
	 * display path and duplicate number, then either judges the file or converts it to _dpath
	 * through the observer and writer. The Dcs status is logged and tallied, the row's judged type
	 * and line ending are filled in, and the method returns success, warning or error.
	 */
	int _execute(int idx, TableRow row) throws IOException {
		int sts = STS_SUCCESS;
		final Color fgcolor[] = { Color.BLUE };
		int rstype;
		String fullPath = (String) row.getValueAt(I_FULL_PATH); /* 列2(フルパス)を取得 */

		String dspPath = getDisplayPath(row.getSelectPath(), fullPath);

		if (dspPath != null)
			row.setDisplayPath(dspPath);
		// One-element arrays act as out parameters for judgesFile and can be captured by the log
		// threads started below.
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
		// Only a stat result of _DST_FILE goes on; _DST_NOTHING and any other value are reported
		// as missing or not a file, and counted as an error without touching the row.
		if (sttype != _DST_FILE) {
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get((sttype == _DST_NOTHING) ? _err_no.ERR_SFILE_NOTHING
								: _err_no.ERR_SFILE_NOTFILE),
								_pname, fullPath));
			_ecnt++;

			return STS_ERROR;
		}

		// Recorded for messages and for the observer's skip log.
		_sname = fullPath;
		row.flush(I_DUP); /* 列1を更新 */

		/* 列8の警告・エラー表示をクリア */
		row.setWarning(I_JTYPE, false);
		row.setError(I_JTYPE, false);

		/* ファイル名重複チェック */
		dup = checkDuplicate(row, dspPath);

		// FLAG_DTYPE selects conversion; without it the file is only judged, and no output path or
		// stream is used.
		if ((_option & FLAG_DTYPE) == 0) {
			/* 文字コードの判定のみ */
			arstype[0] = rstype = _dcs.judgesFile(atype, altype, fullPath.getBytes(_prop.getProperty("ftype")), _dstype);
		} else {
			// Default answer for an existing output: overwrite when the overw setting is true,
			// skip otherwise.
			_ans = (_VAL_TRUE.equals(_prop.getProperty("overw", _VAL_TRUE))) ? 0 : 1;
			// The output path is built only when FLAG_TEST is clear and _dstat is _DST_DIR; otherwise
			// _dpath keeps its previous value.
			if (((_option & FLAG_TEST) == 0) && _dstat == _DST_DIR) {
				// With the hierarchy, the display path is kept under the common folder; without
				// it, only the file name is. Example with "/out" and "sub/x.txt": "/out/sub/x.txt"
				// with the hierarchy, "/out/x.txt" without.
				String sep = System.getProperty("file.separator");

				if (_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE)))
					_dpath = _comPath + sep + dspPath;
				else {
					int p;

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
						// The file's time is compared with the run start at tenth-of-second
						// precision. For example, a start of 1000050 and a file time of 1000049
						// both give 10000, so the prompt appears. Older files are replaced without
						// a prompt.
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
							// select3Message answers 0, 1 or 2. The checkbox decides whether the
							// prompt shows again and is saved as checkoverw; while the prompt is
							// suppressed, the default from overw stands.
							_ans = MessageDialog.select3Message(panel);
							_prop.setProperty("checkoverw", String.valueOf(!cb.isSelected()));
							_noThankYou = (cb.isSelected());
						}
						// Cancel stops the whole run at the next file, and skip drops only this
						// file; both count as errors.
						if (_ans == 2) {
							_isCanceled = true;
							_ecnt++;

							return STS_ERROR;
						}
						if (_ans == 1) {
							_ecnt++;
							return STS_ERROR;
						}
					}
				}
			}
			// FLAG_DLTYPE passes the row's column 5 to the converter: "LF" is LTYPE_LF, "CR/LF" is
			// LTYPE_CRLF, and anything else is LTYPE_CR.
			if ((_option & FLAG_DLTYPE) != 0) {
				String ltype = (String) row.getValueAt(I_DLN);

				_dcs.setLtype(
					(S_LF.equals(ltype)) ? Dcs.LTYPE_LF : (S_CRLF.equals(ltype)) ? Dcs.LTYPE_CRLF : Dcs.LTYPE_CR);
			}

			{
				// Parent folders of the output are created as needed.
				File pdir;
				if (!(pdir = (new File(_dpath)).getParentFile()).exists())
					pdir.mkdirs();
			}

			// Cleared so that a file the observer skipped can be told apart afterwards.
			_bos = null;
			arstype[0] = rstype = _dcs.convertFile(fullPath.getBytes(_prop.getProperty("ftype")), _dstype, _dtype, false,
					_cobserver, _cwriter, null);
			// A type that is not confirmed was skipped by _cobserver, which counted the error.
			if (rstype == Dcs.UNKNOWN || rstype > Dcs.NORMAL)
				return STS_ERROR;
			// Output was written: the stream is closed, the output size and time are shown, and
			// the changed cells are repainted and their state flushed.
			if (_bos != null) {
				_bos.close();
				_bos = null;

				File dfile = new File(_dpath);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				row.setValueAt(I_DSIZE, String.valueOf(dfile.length()));
				row.setValueAt(I_DTIME, sdf.format(new Date(dfile.lastModified())));
				DefaultTableModel model = (DefaultTableModel) _ctable.getModel();
				int ridx = _rows.indexOf(row);

				model.fireTableCellUpdated(ridx, I_STYPE);
				model.fireTableCellUpdated(ridx, I_DTYPE);
				model.fireTableCellUpdated(ridx, I_DLN);
				model.fireTableCellUpdated(ridx, I_DSIZE);
				model.fireTableCellUpdated(ridx, I_DTIME);
				row.flush(I_STYPE);
				row.flush(I_DTYPE);
				row.flush(I_DLN);
				row.flush(I_DSIZE);
				row.flush(I_DTIME);
			}
		}
		// EALLOC, EROPEN, EREAD and ENOTEXISTS count the error and return at once, so the row's type
		// columns are not updated; EBOM, ECHAR, EWOPEN and EWRITE set sts to STS_ERROR and fall
		// through to the shared tally; EUEXPEOD is only logged.
		switch (rstype) {
		case Dcs.EBOM:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_BOM), _pname, _sname));
			sts = STS_ERROR;
			break;
		case Dcs.EUEXPEOD:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_UEXPEOF), _pname, _sname));
			break;
		case Dcs.ECHAR:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_ILLEGALCHAR), _pname, _sname));
			sts = STS_ERROR;
			break;
		// A conversion that lost characters becomes a warning. The log gives the count, the
		// 1-based first and last positions and their character codes.
		default:
			if ((_option & FLAG_DTYPE) != 0) {
				if (_dcs.getNoCharCount() > 0) {
					if (_VAL_TRUE.equals(_prop.getProperty("wlog")))
						_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_NOCHAR),
							_dcs.getNoCharCount(), _dcs.getFirstNoCharIndex() + 1, _dcs.getFirstNoChar(),
								_dcs.getLastNoCharIndex() + 1, _dcs.getLastNoChar(), _get_type_name(_stype), _sname,
								_get_type_name(_dtype), _dpath));
					sts = STS_WARNING;
				}
			}
			break;
		case Dcs.EALLOC:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_MALLOC), _pname, _sname));
			_ecnt++;
			return STS_ERROR;
		case Dcs.EROPEN:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_ROPEN), _pname, _sname));
			_ecnt++;
			return STS_ERROR;
		case Dcs.EWOPEN:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_WOPEN), _pname, _dpath));
			sts = STS_ERROR;
			break;
		case Dcs.EREAD:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_READ), _pname, _sname));
			_ecnt++;
			return STS_ERROR;
		case Dcs.EWRITE:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_WRITE), _pname, _dpath));
			sts = STS_ERROR;
			break;
		case Dcs.ENOTEXISTS:
			if (_VAL_TRUE.equals(_prop.getProperty("elog")))
				_console.errorMessage(String.format(_em_err_no.get(_err_no.ERR_FILE_STAT), _pname, _sname));
			_ecnt++;
			return STS_ERROR;
		}
		// Fills the judged-type and line-ending cells. A judgement whose result is neither empty
		// nor confirmed becomes a warning.
		if (sts != STS_ERROR) {
			if ((_option & FLAG_DTYPE) == 0) {
				astr[0] = str = _get_type_name(rstype);
				if (rstype != Dcs.EMPTY && !Dcs.CONFIRMED_CODE_TYPE(rstype)) {
					if (_VAL_TRUE.equals(_prop.getProperty("wlog"))) {
						new Thread() {
							@Override
							public void run() {
								_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_DECIDED), astr[0], fullPath));
							}
						}.start();
					}
					sts = STS_WARNING;
				}
				final int ltype = altype[0];
				// When the detector's candidate differs from the result, both are shown as "result
				// - candidate".
				str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
				// Joins the line-ending bits as text, so LF with CR/LF gives "LF,CR/LF". No bit
				// gives the "no line ending" text. Any value other than a single kind or none
				// counts as mixed and makes a warning.
				if ((_option & FLAG_SLTYPE) != 0) {
					sb.setLength(0);
					if (rstype == Dcs.UNKNOWN) { /* 不明 */
						row.setValueAt(I_JLN, S_UNKNOWN);
						row.setForeground(I_JLN, _twcolor);
						sts = STS_WARNING;
					} else {
						if ((ltype & Dcs.LTYPE_LF) != 0)
							sb.append("LF,");
						if ((ltype & Dcs.LTYPE_CR) != 0)
							sb.append("CR,");
						if ((ltype & Dcs.LTYPE_CRLF) != 0)
							sb.append("CR/LF,");
						int len;
						if ((len = sb.length()) == 0)
							sb.append("改行なし");
						else
							sb.setLength(len - 1); /* 最後の ',' を削除 */
						row.setValueAt(I_JLN, sb.toString());
						if (ltype != Dcs.LTYPE_LF && ltype != Dcs.LTYPE_CR && ltype != Dcs.LTYPE_CRLF && ltype != Dcs.LTYPE_NON) { /* 改行混在 */
							if (_VAL_TRUE.equals(_prop.getProperty("wlog"))) {
								final String sb2 = sb.toString();
								new Thread() {
									@Override
									public void run() {
										_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_LTYPE_MIXED),
											fullPath, sb2));
									}
								}.start();
							}
							sts = STS_WARNING;
							row.setForeground(I_JLN, _twcolor);
						}
						if (_VAL_TRUE.equals(_prop.getProperty("vlog")))
							new Thread() {
								@Override
								public void run() {
									_console.normalMessage(String.format((_em_err_no.get(_err_no.ERR_NAME)),
											fullPath, _get_type_name(arstype[0]), row.getValueAt(I_JLN)));
								}
							}.start();
					}
				}
				row.setForeground(I_JTYPE, fgcolor[0]);
				row.setValueAt(I_JTYPE, str);
				/* 判定結果と候補が異なる場合は候補の名前を保持 */
				if (rstype != atype[0] && atype[0] > Dcs.NORMAL)
					row.setData(_get_type_name(atype[0]));
				row.flush(I_JLN);
				row.flush(I_JTYPE);
			} else {
				// In conversion, the shown type is the one the observer confirmed, and the log
				// names the operation.
				rstype = atype[0] = _stype;
				if ((_option & FLAG_DLTYPE) != 0)
					_sltype = altype[0];
				final int estype = rstype;
				i_ope_no i_ope;
				/* EUC 系同士の変換はコピー扱い */
				if (estype != _dtype &&
					(!(Dcs.EUC <= estype && estype <= Dcs.EUC3) ||
						!(Dcs.EUC <= _dtype && _dtype <= Dcs.EUC3))) {
					// When the types differ and are not both in the EUC..EUC3 range, cmpBom
					// decides between adding a BOM, removing one and a full conversion.
					int cmp;
					if ((cmp = Dcs.cmpBom(estype, _dtype)) == Dcs.CBOM_ADD)
						i_ope = i_ope_no.OPE_ADD_BOM;
					else if (cmp == Dcs.CBOM_DELETE)
						i_ope = i_ope_no.OPE_DELETE_BOM;
					else
						i_ope = i_ope_no.OPE_CONV;
				} else
					i_ope = i_ope_no.OPE_COPY;
				if (_VAL_TRUE.equals(_prop.getProperty("vlog"))) {
					final int[] aestype = {estype};
					final String dpath = _dpath;
					final int dtype = _dtype;
					new Thread() {
						@Override
						public void run() {
							_console.normalMessage(String.format(_em_err_no.get(_err_no.ERR_EXEC),
								fullPath, _get_type_name(aestype[0]), dpath,
								_get_type_name(dtype), _em_ope_msg.get(i_ope)));
						}
					}.start();
				}
				str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
				row.setForeground(I_JTYPE, fgcolor[0]);
				row.setValueAt(I_JTYPE, str);
			}
		}

		str = (rstype == atype[0]) ? _get_type_name(rstype) : _get_type_name(rstype) + " - " + _get_type_name(atype[0]);
		str = String.format("(成功 %d: 警告 %d: エラー %d) %s: %s", _scnt, _wcnt, _ecnt, _sname, str);

		// A duplicate number turns a success into a warning; warnings and errors stay as they are.
		if (dup > 0) {
			row.setValueAt(I_DUP, String.valueOf(dup));
			row.flush(I_DUP);
			if (sts == STS_SUCCESS)
				sts = STS_WARNING;
		}
		// A file that reaches this point adds to exactly one of the success, warning or error
		// tallies.
		if (sts == STS_SUCCESS)
			_scnt++;
		else {
			if (sts == STS_WARNING)
				_wcnt++;
			else
				_ecnt++;
		}
		return sts;
	}

	/**
	 * Numbers files that would share an output path. Only the common-path destination can collide.
	 * The first file with a given display path gets 0 and is remembered; each later one gets the
	 * last number plus one and a warning. Three inputs named x.txt without the hierarchy get 0, 1
	 * and 2; with the sub-directory destination the result is 0.
	 */
	private int checkDuplicate(TableRow row, final String dspPath) {
		/* ファイル名重複チェック */
		int mval = 0;
		if (_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE))) {
			
		} else {
			final String fullPath = (String) row.getValueAt(I_FULL_PATH); /* 列2(フルパス)を取得 */
			final ArrayList<Integer>[] amax = new ArrayList[1];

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
				mval = max.get(max.size() - 1) + 1;
				max.add(mval);
			}
		}
		return mval;
	}

	/**
	 * Reapplies the season colours after the colour-preview keys change _zcnt.
	 */
	private void debugView(JTable table) {
		Color scolor = getSeasonColor();
		Color lscolor = getSeasonLightColor();
		Color dscolor = getSeasonDarkColor();

		setSeasonColor(this, scolor, lscolor, dscolor);
	}

	
	/** オブジェクトの季節の色を設定します。
	 * @param container		対象GUI部品
	 * @param color			背景色
	 * @param lcolor		薄い色
	 * @param dcolor		濃い色
	 */
	private void setSeasonColor(Container container, Color color,
			Color lcolor, Color dcolor) {
		Component[] acomp = container.getComponents();
		int len = acomp.length;
		
		for (int i = 0; i < len; i++) {
			// Buttons, combo boxes, the console and progress bars keep their own colours. Text
			// fields and other panels take the season colour, and a table gives its container the
			// light colour and its headers the season colour.
			if (acomp[i] instanceof JProgressBar
					|| acomp[i] instanceof RConsole
					|| acomp[i] instanceof JComboBox
					|| acomp[i] instanceof AbstractButton) {
			}
			else if (acomp[i] instanceof JTextField) {
				acomp[i].setBackground(color);
			}
			else if (acomp[i] instanceof JTable) {
				container.setBackground(lcolor);
				
				// ヘッダを季節の色に
				JTable table = (JTable)acomp[i];
				int jlen = table.getColumnCount();
				TableColumnModel cmodel = table.getColumnModel();
				
				for (int j = 0; j < jlen; j++) {
					TableColumn column = cmodel.getColumn(j);
					HeaderRenderer hrenderer = (HeaderRenderer)
						column.getHeaderRenderer();
					// createTable gives every column a HeaderRenderer, so the cast holds for this
					// table.
					hrenderer.setBackground(color);
				}
			}
			else {
				acomp[i].setBackground(color);
				if (acomp[i] instanceof Container) {
					setSeasonColor((Container)acomp[i], color, lcolor, dcolor);
				}
			}
		}
	}
	
	/** 季節を示すインデックスを返します。
	 * @return				季節のインデックス
	 */
	static int getSeasonIndex() {
		// Calendar months run from 0 to 11. Adding 10 shifts the three-month blocks, so March–May
		// give 0, June–August 1, September–November 2 and December–February 3. Example: June is 5,
		// (5 + 10) / 3 = 5, and 5 % 4 = 1. A negative _zcnt can give a negative remainder, which
		// the switches treat as the default season.
		return (Calendar.getInstance().get(Calendar.MONTH) + 10 + _zcnt) / 3 % 4;
	}
	
	/** 季節を示す色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonColor() {
		switch (getSeasonIndex()) {
		default:
			return new Color(202, 255, 208);	// 春
		case 3:
			return new Color(232, 240, 248);	// 冬
		case 1:
			return new Color(184, 204, 255);	// 夏
		case 2:
			return new Color(255, 224, 144);	// 秋
		}
	}

	/** 季節を示す薄い色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonLightColor() {
		// Each component is raised by 10% and capped at 255, so the spring colour (202, 255, 208)
		// becomes (222, 255, 229).
		switch (getSeasonIndex()) {
		default:
			return new Color(
					Math.min(255, Math.round(202 * 1.1F)),
					Math.min(255, Math.round(255 * 1.1F)),
					Math.min(255, Math.round(208 * 1.1F)));	// 春
		case 3:
			return new Color(
					Math.min(255, Math.round(232 * 1.1F)),
					Math.min(255, Math.round(240 * 1.1F)),
					Math.min(255, Math.round(248 * 1.1F)));	// 冬
		case 1:
			return new Color(
					Math.min(255, Math.round(208 * 1.1F)),
					Math.min(255, Math.round(226 * 1.1F)),
					Math.min(255, Math.round(255 * 1.1F)));	// 夏
		case 2:
			return new Color(
					Math.min(255, Math.round(255 * 1.1F)),
					Math.min(255, Math.round(224 * 1.1F)),
					Math.min(255, Math.round(144 * 1.1F)));	// 秋
		}
	}
	
	/** 季節を示す明瞭な色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonClearColor() {
		switch (getSeasonIndex()) {
		default:
			return new Color(2, 160, 8);	// 春
		case 3:
			return new Color(105, 108, 112);	// 冬
		case 1:
			return new Color(16, 34, 240);	// 夏
		case 2:
			return new Color(144, 80, 8);	// 秋
		}
	}
	
	/** 季節を示す濃い色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonDarkColor() {
		switch (getSeasonIndex()) {
		default:
			return new Color(16, 128, 16);	// 春
		case 3:
			return new Color(85, 85, 96);	// 冬
		case 1:
			return new Color(32, 34, 160);	// 夏
		case 2:
			return new Color(96, 85, 32);	// 秋
		}
	}
	
	/** 季節を示す最深色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonDeepDarkColor() {
		// Scales the season colour's channels by these factors, so spring (202, 255, 208) becomes
		// (81, 128, 83).
		float r = 0.4F;
		float g = 0.4F;
		float b = 0.4F;
		
		int index = getSeasonIndex();
		// Spring (0) raises green, summer (1) blue, and autumn (2) red and green.
		if (index == 0) {
			g = 0.5F;
		}
		else if (index == 1) {
			b = 0.6F;
		}
		else if (index == 2) {
			r = 0.5F;
			g = 0.5F;
		}
		
		Color color = getSeasonColor();
		return new Color(Math.round(r * color.getRed()), Math.round(g * color.getGreen()),
				Math.round(b * color.getBlue()));
	}
	
	/** 対象にする(しない)ファイル・タイプの一覧を編集します。
	 * @param bTypeD		編集する側のボタン
	 * @param bTypeS		相手側のボタン
	 * @param isInclude		trueのとき対象にするファイル・タイプを編集する
	 */
	void editSelection(final RenderingButton bTypeD,
			final RenderingButton bTypeS, final boolean isInclude) {
		// Opens a modal editor for one suffix list and repeats until the user cancels, or confirms
		// a list whose conflicts with the other side are resolved. The top area holds the list.
		// The text and binary suffix libraries below are read-only until their edit toggle is
		// pressed, and each add button appends the library's selected text to the list.
		final String sstr = bTypeS.getToolTipText();
		final String dstr = bTypeD.getToolTipText();
		final String[] _text = new String[1];
		final String[] _ttext = new String[1];
		final String[] _btext = new String[1];
		
		while (true) {
			// リスト編集と確認ダイアログ
			final JDialog dlg = new JDialog(_frame,
					"JDCS (Detect Character Sets with Java)", true);
			final RenderingButton bOk = new RenderingButton("確認");
			final RenderingButton bCancel = new RenderingButton("取消し");
			Dimension d = bCancel.getPreferredSize();
			bOk.setPreferredSize(d);
			
			// Starts from the list captured before the loop, so a retry after a cancelled conflict
			// shows the original list again.
			final RenderingTextArea tListTarget = new RenderingTextArea();
			tListTarget.setText(dstr);
			tListTarget.selectAll();
			
			final RenderingButton bAddText = new RenderingButton("追加");
			final RenderingToggleButton tbEditText = new RenderingToggleButton("編集");
			// The libraries are saved as tsuffix and bsuffix when the dialog is confirmed.
			final RenderingTextArea tListText = new RenderingTextArea();
			tListText.setText(_prop.getProperty("tsuffix",
					".bak .bat .c .cgi .cpp .css .csv .doc .h .htm .html\n"
					+".ini .java .js .log .mak .old .org .tmp .txt"));
			bAddText.setEnabled(false);
			tListText.setEditable(false);
			tListText.setBackground(Color.lightGray);
			
			final RenderingButton bAddBin = new RenderingButton("追加");
			final RenderingToggleButton tbEditBin = new RenderingToggleButton("編集");
			final RenderingTextArea tListBin = new RenderingTextArea();
			tListBin.setText(_prop.getProperty("bsuffix",
					".au .avi .bin .bmp .class .cls .com .dat .dic .dll .exe\n"
					+".gif .gz .jpeg .jpg .lzh .mid .midi .mp3 .mp4 .mpeg .mpg\n"
					+".o .obj .png .ram .tar .tgz .wav .xls .xlsm .xlsx .Z .zip"));
			bAddBin.setEnabled(false);
			tListBin.setEditable(false);
			tListBin.setBackground(Color.lightGray);
			
			// 編集機能を設定
			tbEditText.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 編集ボタン(テキスト)
					if (tbEditText.isSelected()) {
						tListText.setEditable(true);
						tListText.setBackground(Color.white);
					}
					else {
						tListText.setEditable(false);
						tListText.setBackground(Color.lightGray);
					}
				}
			});
			
			// 追加機能を設定
			bAddText.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 追加ボタン
					tListTarget.append(" " + tListText.getSelectedText());
				}
			});
			
			tbEditBin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 編集ボタン(バイナリ)
					if (tbEditBin.isSelected()) {
						tListBin.setEditable(true);
						tListBin.setBackground(Color.white);
					}
					else {
						tListBin.setEditable(false);
						tListBin.setBackground(Color.lightGray);
					}
				}
			});
			
			bAddBin.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 追加ボタン
					tListTarget.append(" " + tListBin.getSelectedText());
				}
			});
			
			// 選択領域の変更に応じて、追加ボタンの選択可否を切り替える
			ActionListener alister = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					RenderingButton button = (RenderingButton)evt.getSource();
					boolean isSelection = button.isSelected();
					RenderingTextArea text = (RenderingTextArea)button.getData();
					text.setEditable(isSelection);
					
					if (isSelection)
						text.selectAll();
					
					button = (RenderingButton)text.getData();
					String str = text.getSelectedText();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
			};
			
			// Ctrl+A, with neither Shift nor Meta held, selects all text in the area that receives
			// the key.
			KeyListener klithner = new KeyAdapter() {
				@Override public void keyReleased(KeyEvent evt) {
				}
				
				@Override public void keyPressed(KeyEvent evt) {
					// ctrl+a => select all
					if ((evt.getModifiersEx() & (InputEvent.SHIFT_DOWN_MASK
							 | InputEvent.CTRL_DOWN_MASK
							 | InputEvent.META_DOWN_MASK)) == InputEvent.CTRL_DOWN_MASK
							&& (evt.getKeyCode() & ~0x20) == KeyEvent.VK_A) {
						((RenderingTextArea)evt.getSource()).selectAll();
					}
				}
			};
			
			// These links let the shared handlers find their partners: each toggle reaches its
			// library area, and each area reaches its add button.
			tbEditText.setData(tListText);
			tbEditBin.setData(tListBin);
			tListText.setData(bAddText);
			tListBin.setData(bAddBin);
			tListTarget.addKeyListener(klithner);
			tListText.addKeyListener(klithner);
			tListBin.addKeyListener(klithner);
			
			// 選択領域の変化への対応
			KeyListener klithner2 = new KeyAdapter() {
				// After every key press and release, the add button is enabled only when the
				// library's selection holds non-blank text.
				@Override public void keyReleased(KeyEvent evt) {
					// キーを押されて離す度に確認
					RenderingTextArea text = (RenderingTextArea)evt.getSource();
					String str = text.getSelectedText();
					RenderingButton button = (RenderingButton)text.getData();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
				
				@Override public void keyPressed(KeyEvent evt) {
					RenderingTextArea text = (RenderingTextArea)evt.getSource();
					String str = text.getSelectedText();
					RenderingButton button = (RenderingButton)text.getData();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
			};
			
			// Dragging and releasing the mouse update the add button the same way the keys do.
			MouseMotionListener mmlistener = new MouseMotionListener() {
				public void mouseMoved(MouseEvent evt) {
				}
				
				public void mouseDragged(MouseEvent evt) {
					RenderingTextArea text = (RenderingTextArea)evt.getSource();
					String str = text.getSelectedText();
					RenderingButton button = (RenderingButton)text.getData();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
			};
			
			MouseListener mlistener = new MouseListener() {
				public void mouseClicked(MouseEvent evt) {
				}
				
				public void mousePressed(MouseEvent evt) {
				}
				
				public void mouseReleased(MouseEvent evt) {
					RenderingTextArea text = (RenderingTextArea)evt.getSource();
					String str = text.getSelectedText();
					RenderingButton button = (RenderingButton)text.getData();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
				
				public void mouseEntered(MouseEvent evt) {
				}
				
				public void mouseExited(MouseEvent evt) {
				}
			};
			
			tListText.addKeyListener(klithner2);
			tListBin.addKeyListener(klithner2);
			tListText.addMouseListener(mlistener);
			tListText.addMouseMotionListener(mmlistener);
			tListBin.addMouseListener(mlistener);
			tListBin.addMouseMotionListener(mmlistener);
			bAddText.setData("KDATA_SRC", tListText);
			bAddText.setData("KDATA_DEST", tListTarget);
			bAddBin.setData("KDATA_SRC", tListBin);
			bAddBin.setData("KDATA_DEST", tListTarget);
			
			// 確認・取消しボタン
			final boolean[] isCancel = { true };
			// Confirming normalizes all three texts with editText before the dialog closes.
			bOk.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 確認
					_text[0] = editText(tListTarget.getText());
					_ttext[0] = editText(tListText.getText());
					_btext[0] = editText(tListBin.getText());
					isCancel[0] = false;
					dlg.dispose();
				}
			});
			
			bCancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// 取消し
					dlg.dispose();
				}
			});
			
			// レイアウト
			JPanel pBase = new JPanel();
			JPanel pTarget = new JPanel();
			JPanel pText = new JPanel();
			JPanel pBin = new JPanel();
			GridBagLayout gb = new GridBagLayout();
			pBase.setLayout(gb);
			pTarget.setLayout(gb);
			pText.setLayout(gb);
			pBin.setLayout(gb);
			
			// 対象ファイルのレイアウト
			RenderingLabel label = new RenderingLabel();
			label.setText(isInclude
					? "対象にするファイル・タイプを指定して下さい"
							: "対象にしないファイル・タイプを指定して下さい");
			SetLayout.constraint(pTarget, label, 0, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 4, 0, 0, 0, 0);
			SetLayout.constraint(pTarget, new JPanel(), 1, 0, 1, 1, 1, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pTarget, bOk, 2, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pTarget, bCancel, 3, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 4, 0, 0);
			SetLayout.constraint(pTarget, new JScrollPane(tListTarget), 0, 1, 4, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pBase, pTarget, 0, 0, 1, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 4, 4, 4, 4, 0, 0);
			// テキストのレイアウト
			SetLayout.constraint(pText, new RenderingLabel("テキスト"), 0, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 4, 0, 0, 0, 0);
			SetLayout.constraint(pText, new JPanel(), 1, 0, 1, 1, 1, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pText, bAddText, 2, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pText, tbEditText, 3, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 4, 0, 0);
			SetLayout.constraint(pText, new JScrollPane(tListText), 0, 1, 4, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pBase, pText, 0, 1, 1, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 4, 4, 4, 4, 0, 0);
			// バイナリーのレイアウト
			SetLayout.constraint(pBin, new RenderingLabel("バイナリー"), 0, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 4, 0, 0, 0, 0);
			SetLayout.constraint(pBin, new JPanel(), 1, 0, 1, 1, 1, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pBin, bAddBin, 2, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pBin, tbEditBin, 3, 0, 1, 1, 0, 0,
					 GridBagConstraints.NONE, GridBagConstraints.WEST,
					 0, 0, 0, 4, 0, 0);
			SetLayout.constraint(pBin, new JScrollPane(tListBin), 0, 1, 4, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 0, 0, 0, 0, 0, 0);
			SetLayout.constraint(pBase, pBin, 0, 2, 1, 1, 1, 1,
					 GridBagConstraints.BOTH, GridBagConstraints.WEST,
					 4, 4, 4, 4, 0, 0);
			
			dlg.getContentPane().add(pBase);
			
			// 大きさと位置
			dlg.pack();
			// A square 70% of the shorter screen side.
			Dimension sysd = RabbitConstants.getScreenSize(null);
			int min = Math.min(sysd.width, sysd.height);
			dlg.setSize(Math.round(min * 0.7F), Math.round(min * 0.7F));
			MoveWindow.moveTo(dlg, MoveWindow.NORTH);
			
			// Modal: returns only after confirm or cancel disposes the dialog.
			dlg.setVisible(true);
			
			// 取消しのときは終了
			if (isCancel[0] || _text[0] == null)
				break;
			
			RenderingRadioButton rbTypeI =
				(RenderingRadioButton)bTypeD.getData();
			RenderingRadioButton rbTypeO =
				(RenderingRadioButton)bTypeS.getData();
			// The new list is written to both tooltips before checkConflict, because checkConflict
			// reads both lists from the radio buttons, the include side first.
			rbTypeI.setToolTipText(_text[0]);
			bTypeD.setToolTipText(_text[0]);
			
			// 競合チェック
			try {
				// The include side is passed first, whichever side was edited.
				if (!checkConflict(isInclude, isInclude ? rbTypeI : rbTypeO, isInclude ? rbTypeO : rbTypeI)) {
					// On cancel, both buttons and the edited radio button get back the texts
					// captured before the loop, and the dialog opens again with the original dstr.
					bTypeS.setToolTipText(sstr);
					bTypeD.setToolTipText(dstr);
					rbTypeI.setToolTipText(dstr);
					continue;
				}
				
				// The edited list is saved under its own key, together with both libraries.
				_prop.setProperty(isInclude ? "handle" : "nhandle", bTypeD.getToolTipText());
				_prop.setProperty("tsuffix", _ttext[0]);
				_prop.setProperty("bsuffix", _btext[0]);
			} catch(IOException e) {
				e.printStackTrace();
				// A tokenizer failure reopens the dialog.
				continue;
			}
			
			break;
		}
	}
	
	/** ファイル・タイプの競合をチェックします。
	 * @param isInclude		trueのとき対象に含める処理
	 * @param rbTypeI		対象に含める側
	 * @param rbTypeO		対象から除く側
	 * @return				falseのとき取消された
	 * @throws IOException
	 */
	boolean checkConflict(boolean isInclude, RenderingRadioButton rbTypeI,
			RenderingRadioButton rbTypeO) throws IOException {
		int ans = 2;
		StringBuffer sb = new StringBuffer();
		String sstr = rbTypeI.getToolTipText();
		String dstr = rbTypeO.getToolTipText();
		String[] asstr = toArrayText(sstr);
		String[] adstr = toArrayText(dstr);
		int ilen = asstr.length;
		int jlen = adstr.length;
		
		// toArrayText sorts both arrays case-insensitively, so one merge pass finds the common
		// suffixes. Include [c, txt] and exclude [exe, txt] give "txt ".
		for (int i = 0, j = 0; i < ilen && j < jlen; ) {
			int cmp = asstr[i].compareToIgnoreCase(adstr[j]);
			if (cmp < 0)
				i++;
			else if (cmp > 0)
				j++;
			else {
				sb.append(asstr[i]).append(' ');
				i++;
				j++;
			}
		}
		
        if (sb.length() > 0) {
        	String estr = editText(sb.toString());
            // Answer 2 cancels. Answer 0 keeps the conflicts on the side being edited and answer 1
            // on the other side: with isInclude, 0 keeps them in the include list; without it, 1
            // does.
            ans = MessageDialog.select3Message(
        		(isInclude ? "対象に含める処理で" : "対象から除く処理で")
				 + "、以下のファイルタイプが競合しました。これらを"
				 + (isInclude ? "含めますか" : "除きますか") + "？\n"
        		 + estr, 2);
            if (ans == 2)
        		return false;
            
        	if (ans == 0 && isInclude
        			|| ans == 1 && ! isInclude) {
        		String str = editText(sstr + " " + estr);
				rbTypeI.setToolTipText(str);
				((RenderingButton)rbTypeI.getData()).setToolTipText(str);
				
        		// 競合するものは除く(含める方の消去じゃないことに注意)
				str = remove(adstr, estr);
				rbTypeO.setToolTipText(str);
				((RenderingButton)rbTypeO.getData()).setToolTipText(str);
        	}
        	else {
        		String str = editText(dstr + " " + estr);
				rbTypeO.setToolTipText(str);
				((RenderingButton)rbTypeO.getData()).setToolTipText(str);
            	
        		// 競合するものは除く
				str = remove(asstr, estr);
				rbTypeI.setToolTipText(str);
				((RenderingButton)rbTypeI.getData()).setToolTipText(str);
        	}
			// the lists as resolved are the ones the extraction reads
			_prop.setProperty("handle", rbTypeI.getToolTipText());
			_prop.setProperty("nhandle", rbTypeO.getToolTipText());
        }
        
        return true;
	}
	
	/** 競合したファイル・タイプを指定したファイル・タイプ一覧から削除します。
	 * @param adstr			ファイル・タイプ配列
	 * @param estr			競合したファイル・タイプ
	 * @return				削除後のファイル・タイプ
	 * @throws IOException
	 */
	String remove(String[] adstr, String estr) throws IOException {
		// Removes at most one entry per conflicting suffix, ignoring case, by nulling the matched
		// conflict entry. What remains is rebuilt with editText.
		StringBuffer sb = new StringBuffer();
		String[] aestr = toArrayText(estr);
		int i, j;
		int len = adstr.length;
		int jlen = aestr.length;
		
    	for (i = 0; i < len; i++) {
    		for (j = 0; j < jlen; j++) {
    			if (aestr[j] != null
    					&& adstr[i].compareToIgnoreCase(aestr[j]) == 0) {
    				aestr[j] = null;	// 削除(Nullにするだけ)
    				break;
    			}
    		}
    			
    		if (j >= jlen) {
    			sb.append(adstr[i]);
    			sb.append(' ');
    		}
        }

        return editText(sb.toString());
	}
	
	/** 引数をトークンに分けて昇順に整列し、隣り合う同じトークンを排除して、先頭にピリオドを付けた空白区切りのテキストにします。<br>
	 * 10項目ごとに改行を挿入します。
	 */
	String editText(String text) {
		// Tokens come sorted case-insensitively, but duplicates are dropped only when exactly
		// equal, so "TXT" and "txt" both stay. An empty input gives "".
		try {
			String[] astr = toArrayText(text);
	        
	        // 同じトークンを排除
	    	String bstr = "";
	    	StringBuffer sb = new StringBuffer();
	    	int cnt = 0;
	    	int len = astr.length;
	    	for (int i = 0; i < len; i++) {
	    		if (! astr[i].equals(bstr)) {
	    			sb.append(".");
	    			sb.append(astr[i]);
	    			cnt++;
	    			if (cnt % 10 == 0)
	    				sb.append('\n');
	    			else
	    				sb.append(' ');
	    			bstr = astr[i];
	    		}
	        }

	    	// Replaces the trailing space with a newline; when the count is a multiple of ten, the
	    	// text already ends in one.
	    	if (cnt % 10 != 0) {
	    		sb.setLength(sb.length() - 1);
	    		sb.append('\n');
	    	}

	    	return sb.toString();
		} catch(IOException e) {
			e.printStackTrace();
		}
        
        return null;
    }
	
	/** 文字列をStreamTokenizerで分け、配列に格納して昇順に整列させます。
	 */
	String[] toArrayText(String text) throws IOException {
		// Only word tokens are kept. Leading periods are stripped from them, and tokens left empty
		// are dropped.
		StreamTokenizer tok = new StreamTokenizer(new StringReader(text));
		ArrayList<String> list = new ArrayList<String>();

		while (tok.nextToken() != StreamTokenizer.TT_EOF) {
			// 単語のトークンだけを取り出す
			if (tok.ttype == StreamTokenizer.TT_WORD) {
				// ピリオド抜き
				String str = tok.sval.replaceFirst("^\\.*", "");
				if (str.length() == 0)
					continue;
				list.add(str);
			}
		}
		
        int len = list.size();
		String[] a = list.toArray(new String[len]);
		
		Arrays.sort(a, new Comparator<String>() {
			@Override public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		return a;
	}

	/**
	 * Without rows, only the header controls stay usable. With rows, select-all is on, and
	 * deleting, copying types and running need at least one selected row.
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
	 * The mode radios and the no-suffix box follow the extraction checkbox. Each edit button is
	 * enabled only while its radio is selected.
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
	 * Item texts must match the keys of _hTypes. Input lists start with "unknown" and skip the BOM
	 * variants; output lists include them.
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

	/**
	 * Reads the instance's settings through getInstance, so it may be called only after the
	 * constructor has loaded them.
	 */
	static SetDataComboBox createLnCombo() {
		SetDataComboBox combo = new SetDataComboBox();
		combo.addItem("LF");
		combo.addItem("CR");
		combo.addItem("CR/LF");
		combo.setMaximumRowCount(combo.getItemCount());
		combo.setSelectedItem(getInstance()._prop.getProperty("dln"));
		
		return combo;
	}

	/**
	 * Imports one batch. It counts files for the progress bar and adds each path, walking
	 * directories recursively. It stops at a cancel and returns at once on quit, then resets the
	 * run button from another thread.
	 */
	void addRows(final String[] data, final String stype, final String dtype, final String dln) throws IOException {
		_isShared = !_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE));
		
		final int fcnt = fileCount(data);
		// Row index where this batch starts; each added file advances it.
		int index = _ctable.getRowCount();
		final int len = data.length;
		
		_pbExec.setMaximum(fcnt);
		_pbExec.setValue(0);
		
		final Dimension d;
		(d = _pbExec.getPreferredSize()).width = _PB_MINIMUM_WIDTH;
		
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
			// a skipped path gives -1 and keeps the index
			index = Math.max(index, addRows(file, stype, dtype, dln, index, data[i]));
		}

		_pbExec.setValue(0);
		_pbExec.setVisible(false);
		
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
	 * Counts every non-directory below the paths, skipping directories named like the output
	 * sub-directory; the extraction filter is not applied.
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

	int addRows(final File file, final String stype, final String dtype, final String dln,
			int index, final String selectPath) throws IOException {
		// Returns the next free row index, or -1 when the path was refused. Callers keep the
		// maximum, so a refusal leaves the index unchanged.
		final String fpath = file.getPath();
		// Anything inside the common output folder is refused with a warning.
		if (_comPath != null && fpath.startsWith(_comPath)) {
			new Thread() {
				@Override
				public void run() {
					_console.warningMessage(String.format(_em_err_no.get(_err_no.ERR_COMMON_DIR), fpath));
				}
			}.start();
			return -1;
		}
		
		// A directory named like the output sub-directory is refused; other directories are walked
		// child by child.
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
				
				index = Math.max(index, addRows(childs[i], stype, dtype, dln, index, selectPath));
			}
			
			return index;
		} else if (file.isFile()) {
			// Counted as an input whether or not the filter later excludes it; the progress bar
			// tracks this count.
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
			
			// With the sub-directory destination or a flat common folder, a full path may appear
			// once in the table. With the common folder and the hierarchy, it may appear once per
			// selected root.
			if (_VAL_TRUE.equals(_prop.getProperty("ssdir", _VAL_TRUE)) ||
					!_VAL_TRUE.equals(_prop.getProperty("hierarchy", _VAL_FALSE))) {
				erow = _hFullPath.get(fullPath);
				if (erow != null) {
					// A listed file whose earlier judgement failed is processed again and recorded
					// as a replacement instead of being refused.
					if (!(existsAndError = _VAL_ERROR.equals(erow.getValueAt(I_JTYPE)))) {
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
			} else {
				ArrayList<String> list = _hSelectPath.get(selectPath);
				if (list == null) {
					list = new ArrayList<>();
					_hSelectPath.put(selectPath, list);
				}

				if (list.contains(fullPath)) {
					if (!(existsAndError = _VAL_ERROR.equals((erow = _hFullPath.get(fullPath)).getValueAt(I_JTYPE)))) {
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
			// Values in the order the TableRow constructor takes them; the judged and output cells
			// start empty.
			nrow = new TableRow(new String[] { selectPath, dspPath, fullPath, stype, dtype, dln, stime, ssize, "", "", "", "" });
			
			try {
				int sts = _execute(indexes[0], nrow);
				nrow.setError(I_JTYPE, false);
				nrow.setWarning(I_JTYPE, false);

				// A failed file shows the error text in the judged-type cell, and a warning sets
				// the flag; otherwise the cell is painted black.
				if (sts == STS_ERROR) {
					nrow.setValueAt(I_JTYPE, _VAL_ERROR);
					nrow.setError(I_JTYPE, true);
				} else {
					if (warnings[0] == 1 || sts == STS_WARNING) {
						nrow.setWarning(I_JTYPE, true);

						if (warnings[0] == 1) {
							if (sts == STS_SUCCESS) {
								_scnt--;
							} else if (sts == STS_ERROR) {
								_ecnt--;
							}
						}
					} else {
						nrow.setForeground(I_JTYPE, Color.BLACK);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
				nrow.setValueAt(I_JTYPE, _VAL_ERROR);
				nrow.setError(I_JTYPE, true);
				_ecnt++;
			}

			// A replacement goes to _errRows, which the import thread splices in place of the old
			// row. A new file is appended, and the model row count follows.
			if (existsAndError) {
				_errRows.add(new TableRow[] { erow, nrow });
			} else {
				_rows.add(nrow);

				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.setRowCount(_rows.size());
			}

			// Points the path at the newest row, whether or not it is a replacement.
			_hFullPath.put(fullPath, nrow);

			index++;
		}

		return index;
	}

	/**
	 * Linear search of the rows by full path; returns -1 when absent.
	 */
	int getFileIndex(String fullPath) {
		int len = _ctable.getRowCount();
		for (int i = 0; i < len; i++) {
			TableRow row = _rows.get(i);
			if (row.getValueAt(I_FULL_PATH).equals(fullPath)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Sub-directory destination: "/a/b/x.txt" with sdir "dest" gives "/a/b/dest/x.txt". Common
	 * folder with the hierarchy: the path is taken relative to the selected root's parent, so root
	 * "/a/b" and "/a/b/c/x.txt" give "b/c/x.txt". Otherwise, or when the file itself was selected,
	 * only the name "x.txt".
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
	 * True only when extraction conditions are on and set to include.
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
	 * With no suffix set, every path passes. A path with no period after its last separator passes
	 * only when the no-suffix option is on. Otherwise the text from the last period, such as ".gz"
	 * for "x.tar.gz", is looked up case-sensitively, and the mode decides whether a hit keeps or
	 * drops the file.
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
	 * Splits on a regular expression and parses each part. Returns null for a null input or when
	 * any part is not a number, so callers check for null.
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
	 * Joins the values with the separator and removes the last separator.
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

	/**
	 * The jdcs folder under user.home, computed on each call; createHome creates it.
	 */
	public static File getHome() {
		File hdir = new File(System.getProperty("user.home"));
		return new File(hdir, "jdcs");
	}

	/**
	 * A plain file in the way, or a failed creation, ends the program with status 1 after a
	 * message.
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
	 * Always makes the default output folder. On first start it fills in defaults: UTF-8 paths,
	 * unknown input, UTF-8 BOM output, LF on Linux and CR/LF elsewhere, warning and error logs on,
	 * and judgement mode. Otherwise it loads the XML settings file.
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
			try {
				_prop.loadFromXML(bis);
			} finally {
				bis.close();
			}
		}
	}

	/**
	 * Records the column widths in view order and the model index shown at each position. It then
	 * converts every line break in every value to the platform separator and writes the settings
	 * as UTF-8 XML.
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
		sb.setLength(sb.length() - 1);
		_prop.setProperty("cworder", sb.toString());
		_prop.setProperty("corder", intArrayToLine(amint, ":"));
		
		String ln = System.getProperty("line.separator");
		Enumeration<Object> keys = _prop.keys();
		while (keys.hasMoreElements()) {
			String key = (String)keys.nextElement();
			String str = _prop.getProperty(key);
			// "a\r\nb" becomes "a\nb" on a platform whose separator is "\n".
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
	 * Joins paths with ":::", the separator the readers split on; ["/a", "/b"] gives "/a:::/b".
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
	
	/**
	 * Releases the lock file before exiting.
	 */
	public static void unlockAndExit(int code, final JDCSView pane) {
		pane.unlock();
		
		System.exit(code);
	}

	/**
	 * Closing the channel releases the file lock taken in lock, and the stream is closed after it.
	 * The wait runs even when nothing was open.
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
			Thread.sleep(_LOCK_WAIT_TIME);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	static {
		// Pairs error constants with messages by position.
		int i = 0;
		for (_err_no err_no : _err_no.values()) {
			_em_err_no.put(err_no, _messages[i++]);
		}
	} // static
	static {
		// Pairs operation constants with labels by position.
		int i = 0;
		for (i_ope_no ipn : i_ope_no.values()) {
			_em_ope_msg.put(ipn, _ope_msg[i++]);
		}
	}

	/**
	 * Takes an exclusive lock on the lock file in the home folder. A directory or read-only file
	 * in its place ends startup with status 1. A lock held by another process writes the current
	 * time to the duplicate marker and exits with 0, and any other failure exits with 1. The lock
	 * file is deleted when the program ends.
	 */
	void lock() {
		File userDir = getHome();

		File lockFile = new File(userDir, LOCK_NAME);

		if (lockFile.exists()) {
			if (lockFile.isDirectory()) {
				MessageDialog
						.errorMessage(
								"以下のディレクトリーを削除してから機動し直して下さい。\n"
										+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B> は同じ名前のデーター・ファイルを作成します。\n"
										+ lockFile);
				unlockAndExit(1);
			} else if ( !lockFile.canWrite() ) {
				MessageDialog
				.errorMessage(
						"以下のファイルの読み取り専用を解除してから機動し直して下さい。\n"
								+ "<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B> はこのデーター・ファイルを更新します。\n"
								+ lockFile);
				unlockAndExit(1);				
			}
		}

		try {
			_fos = new FileOutputStream(lockFile);
			_fc = _fos.getChannel();
			_fl = _fc.tryLock();
			if (_fl == null) {
				// another instance holds the lock: record the attempt and quit
				File dupFile = new File(userDir, DUPLICATE_NAME);
				PrintWriter pw = new PrintWriter(dupFile);
				pw.println( RabbitConstants.getDateFormat(new Date()) );
				pw.close();
				MessageDialog.errorMessage("<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B><FONT SIZE=-1 COLOR=#000000> は既に起動しています。</FONT>");
				System.exit(0);
			}
			lockFile.deleteOnExit();
		} catch (Exception e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e + "\n\n<HTML><B><FONT SIZE=+1 COLOR=#5030d0>JDCSView</FONT></B><FONT SIZE=-1 COLOR=#000000> は既に起動しています。</FONT>");
			unlockAndExit(1);
		}
	} // lock

	/**
	 * Copies the help pages into the home folder, starting from the index page.
	 */
	public void saveHelpData() throws IOException {
		saveHelpData(getHome(), "help/index.html");
	}

	// whole seconds, so a file system that keeps only seconds still gives the stamp back
	private long 
	_exec_time
	 = System.currentTimeMillis() / 1000 * 1000
	;
	
	static final boolean 
	_HELP_DELETE_ON_EXIT
	 = true
	;

	/**
	 * Upper bound on the bytes copied per help resource; a longer resource is cut at 5 MiB.
	 */
	static final int HELP_BUF_SIZE = 5 * 1024 * 1024;

	/**
	 * Copies a help resource into the given directory and, for HTML pages,
	 * follows the linked pages and images recursively.
	 * @param dir target directory
	 * @param sFile resource path relative to this class
	 * @throws IOException
	 */
	void saveHelpData(File dir, String sFile) throws IOException {
		// Skips a file already stamped with this run's time, which also stops link cycles. The
		// resource is read into a buffer sized from its content length, or up to the bound when
		// the length is unknown. It is written out, stamped and marked for deletion at exit; HTML
		// pages are then scanned for links, images and frames to copy in turn.
		File file = new File(dir, sFile);
		if (file.exists() && file.lastModified() == _exec_time) {
			return;
		}

		URL url = JDCSView.class.getResource(sFile);
		if (url == null) {
			return;
		}

		InputStream is = url.openStream();
		URLConnection connect = url.openConnection();
		int size = connect.getContentLength(); // -1 の時有り
		int len;
		boolean flagFind;
		if (size <= 0) {
			len = HELP_BUF_SIZE;
			flagFind = true;
		} else {
			len = Math.min(size, HELP_BUF_SIZE);
			flagFind = false;
		}
		
		byte[] buf = new byte[len];
		BufferedInputStream bis = new BufferedInputStream(is);
		int cumTotal = 0;
		file.deleteOnExit();
		while (cumTotal < len) {
			int readLen = bis.read(buf, cumTotal, len - cumTotal);
			if (readLen >= 0) {
				cumTotal += readLen;
			} else {
				// Reports only an early end before the known length, or a read that got nothing.
				if ((!flagFind && cumTotal < size) || cumTotal == 0) {
					// the help is copied before the console is made
					System.err.println("Unexpected EOF found! size("
							+ size + ") read(" + cumTotal + ") hurl " + url);
				}
				break;
			}
		}
		bis.close();

		File pf = file.getParentFile();
		if (!pf.exists()) {
			makeDirs(pf);
		}
		
		FileOutputStream fos = new FileOutputStream(file);
		BufferedOutputStream bos = new BufferedOutputStream(fos);
		bos.write(buf, 0, cumTotal);
		bos.close();
		fos.close();
		file.setLastModified(_exec_time);
		if (!sFile.toLowerCase().endsWith(".html")) {
			return;
		}

		bis = new BufferedInputStream(new ByteArrayInputStream(buf, 0, cumTotal));
		HTMLTokenizer token = new HTMLTokenizer(bis, true, cumTotal);
		while( token.nextToken() != HTMLTokenizer.TT_EOF ) {
			if( token.ttype != HTMLTokenizer.TT_TAG || token.isEndTag ){
				continue;
			}
			if( token.tag == HTML.Tag.A ){
				String sHref = token.attrs.get( HTML.Attribute.HREF );
				// Links with a fragment are skipped; the rest are taken relative to the help
				// folder.
				if( sHref != null && sHref.indexOf('#') < 0 ){
					saveHelpData(dir, "help/"+sHref);
				} 
			} else if( token.tag == HTML.Tag.IMG || token.tag == HTML.Tag.FRAME ){
				String sSrc = token.attrs.get(HTML.Attribute.SRC);
				if( sSrc != null ){
					saveHelpData(dir, "help/"+sSrc);
				}
			}			
		}
	}
	
	/**
	 * Tries up to three times, 300 ms apart.
	 */
	boolean makeDirs(File dir){
		if( dir.exists() )
		{
			return true;
		}
		boolean b = false;
		for(int i=0; i<3; i++ ){
			if( dir.mkdirs() ){
				b = true;
				break;
			}
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return b;
	}

	/**
	 * Makes the component and everything inside it a drop target.
	 */
	private void setDnDs(Component ap) {
		setDnD(ap);
		if (ap instanceof Container) {
			Component[] aps = ((Container) ap).getComponents();
			for (Component bp : aps) {
				setDnDs(bp);
			}
		}
	}
	@SuppressWarnings("unchecked")
	private static DataFlavor getSupported(DataFlavor[] ddfs ) {
		for(DataFlavor df : ddfs ){
			if( df.isFlavorJavaFileListType() ){
				return df;
			}
		}
		return null;
	}
	
	private void setDnD(Component ap ){
		new DropTarget( ap, DnDConstants.ACTION_COPY, new DropTargetListener(){
			@Override
			public void dragEnter(DropTargetDragEvent evt ){
				evt.acceptDrag(DnDConstants.ACTION_COPY);
			}
			@Override
			public void dragExit(DropTargetEvent evt){}
			@SuppressWarnings("unchecked")
			@Override
			public void dragOver(DropTargetDragEvent evt ){
				// A drag is refused while a conversion is running or when no file list is offered.
				DataFlavor[] df = evt.getCurrentDataFlavors();
				if( 
						( _isConvert && "　中止　".equals(_bStop.getText()) ) 
							|| getSupported(df) == null ){
					evt.rejectDrag();
				}else{
					evt.acceptDrag(DnDConstants.ACTION_COPY);
				}
			}
			@SuppressWarnings("unchecked")
			@Override
			public void drop( DropTargetDropEvent evt ){
				DataFlavor[] df = evt.getCurrentDataFlavors();
				Transferable tf = evt.getTransferable();
				// A drop during a running conversion is ignored. Otherwise the file list is queued
				// from a new thread, and the drop is reported complete even if reading it failed.
				if(!( _isConvert && "　中止　".equals(_bStop.getText()) )){
					DataFlavor df2 = getSupported(df);
					if( df2 != null ){
						evt.acceptDrop(DnDConstants.ACTION_COPY);
						try {
							Collection<Object[]> c = (Collection<Object[]>) tf.getTransferData(df2);
							new Thread(){
								public void run(){
									setAndRelease( c.toArray() );
								}				
							}.start();
						}catch(UnsupportedFlavorException ue){
							ue.printStackTrace();
						}catch(IOException ioe){
							ioe.printStackTrace();
						}finally{
							evt.dropComplete(true);
						}
					} 
				}				
			}
			@Override
			public void dropActionChanged(DropTargetDragEvent evt){}
		});
	}}
