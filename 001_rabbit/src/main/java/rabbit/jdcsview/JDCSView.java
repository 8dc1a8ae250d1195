package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Image;
import java.awt.Taskbar;
import java.awt.Toolkit;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import rabbit.dcs.ConvertObserver;
import rabbit.dcs.ConvertWriter;
import rabbit.dcs.Dcs;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RabbitConstants;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetDataComboBox;
import rabbit.util.SimpleHTMLFrame;

/**
 * <B>JDCSView</B>は文字コードの判定と変換を行う GUI です.
 */
public class JDCSView extends JPanel {
	/**
	 * Maps each error number to its message format; the skip message formats the program name, the
	 * detected type name and the source file name.
	 */
	static EnumMap<_err_no, String> _em_err_no = new EnumMap<_err_no, String>(_err_no.class);
	private static final String _title = "JDCS (Detect Character Sets with Java)";
	private static final String _helpTitle = "ＪＤＣＳ(Detect Character Sets with Java)バージョン3.00 ヘルプ";
	private static final String _saveCommonTitle = "JDCS 共通出力ディレクトリーの参照";
	private static final String _saveTitle = "JDCS 出力先";
	private static final String _openFileTitle = "JDCS 入力ファイルの参照";

	/**
	 * The operations applied to a file: plain copy, adding a BOM, removing a BOM, or code
	 * conversion.
	 */
	enum i_ope_no {
		OPE_COPY, OPE_ADD_BOM, OPE_DELETE_BOM, OPE_CONV
	}

	/**
	 * エラー番号です。
	 */
	enum _err_no {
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

	private Color _twcolor = Color.BLUE;
	private Color _lwcolor;
	private Color _modFgColor = new Color(224, 240, 255);
	private Color _modBgColor = new Color(48, 64, 255);
	private Color _errorFgColor = new Color(255, 64, 0);
	private Color _errorBgColor = new Color(255, 240, 224);
	private Color _warningFgColor = new Color(0, 16, 255);
	private Color _warningBgColor = new Color(224, 240, 255);

	private static final int _TOOL_TIP_COL_MAX = 500;
	static final int _ENVIRONMENT_PANE_MERGIN = 35;

	/**
	 * Bit flags combined in _option and _dstype; 0x10 and 0x100 are not used among these.
	 */
	private static final int FLAG_STYPE = 0x00000001;
	private static final int FLAG_DTYPE = 0x00000002;
	private static final int FLAG_DPATH = 0x00000004;
	private static final int FLAG_TEST = 0x00000008;
	private static final int FLAG_SUPPRESS = 0x00000020;
	private static final int FLAG_MULTI_IN = 0x00000040;
	private static final int FLAG_CTYPE = 0x00000080;
	private static final int FLAG_STYPE_ALL = 0x00000200;

	private static final int FLAG_SLTYPE = 0x00000400;// for _stype line type
	private static final int FLAG_DLTYPE = 0x00000800;// for _dtype line type

	private static final int _DEFAULT_SASH_WIDTH = 8;

	/**
	 * Per-file results returned through the observer and writer; a negative value means the file
	 * was skipped, not that it failed.
	 */
	private static final int STS_SKIP = -1;
	private static final int STS_SUCCESS = 0;
	private static final int STS_WARNING = 1;
	private static final int STS_ERROR = 2;

	/**
	 * Boolean settings are kept in the properties as the strings "true" and "false", and are
	 * compared against these.
	 */
	private static final String _VAL_TRUE = String.valueOf(true);
	private static final String _VAL_FALSE = String.valueOf(false);

	/**
	 * TN_????? 定数と S_????? 定数は文字コード名です<br>
	 */
	private static final String TN_MAYBE = "?";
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
	private static TypeNameInfo _info[] = { new TypeNameInfo(2, 128, TN_JIS),
			new TypeNameInfo(3, 512, TN_JIS1), new TypeNameInfo(4, 512, TN_JIS2),
			new TypeNameInfo(5, 1024, TN_JIS3),

			new TypeNameInfo(6, 2048, TN_SJIS), new TypeNameInfo(7, 4096, TN_SJIS1),
			new TypeNameInfo(8, 8192, TN_SJIS2),

			new TypeNameInfo(9, 16384, TN_EUC), new TypeNameInfo(10, 32768, TN_EUC1),
			new TypeNameInfo(11, 65536, TN_EUC2), new TypeNameInfo(12, 131072, TN_EUC3),
			new TypeNameInfo(13, 262144, TN_EUC4),

			new TypeNameInfo(20, 2097152, TN_UTF8),

			new TypeNameInfo(22, 8388608, TN_UTF16BE),
			new TypeNameInfo(24, 33554432, TN_UTF16LE),

			new TypeNameInfo(26, 134217728, TN_UTF32BE),
			new TypeNameInfo(28, 536870912, TN_UTF32LE) };
	/**
	 * Column indexes of the result table; a change here must be matched by the table model and any
	 * renderers that use these indexes.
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
	final static String _VAL_ERROR = "ERROR";

	private Color _OPE_SELECTED_COLOR = new Color(64, 64, 255);
	private Color _OPE_UNSELECTED_COLOR = new Color(240, 240, 255);

	private boolean _isConvert = false;
	private boolean _isQuit = false;
	private boolean _isCanceled = false;

	private Dcs _dcs;
	private int _dstat;
	private String _sname;
	private String _comPath;
	private String _dpath; /* 結果の出力ファイルパス				*/
	private String _subName;

	private Hashtable<String, TableRow> _hFullPath = new Hashtable<>();
	ArrayList<String> _lPath;
	Hashtable<String, String> _hRelToAbs = new Hashtable<>();
	Hashtable<String, ArrayList<Integer>> _hRelToDup = new Hashtable<>();
	Hashtable<String, ArrayList<String>> _hSelectPath = new Hashtable<>();

	private static String _pname = "";
	private static int _option;

	/**
	 * A fixed ring of 256 slots, with _bi and _bo as its write and read positions and _sem
	 * counting the entries waiting to be read; it is the hand-off between threads.
	 */
	private Object[] _buf = new Object[256];

	private int _bi, _bo;
	private Semaphore _sem = new Semaphore(0);

	private static final String KDATA_SRC = "KDATA_SRC";
	private static final String KDATA_DEST = "KDATA_DEST";

	/**
	 * The suffix lists are separated by spaces and contain newlines so they show as several lines
	 * in the settings.
	 */
	private static final String _BIN_SUFFIX = ".au .avi .bin .bmp .class .cls .com .dat .dic .dll .exe\n"
			+ ".gif .gz .jpeg .jpg .lzh .mid .midi .mp3 .mp4 .mpeg .mpg\n"
			+ ".o .obj .png .ram .tar .tgz .wav .xls .xlsm .xlsx .Z .zip";
	private static final String _TXT_SUFFIX = ".bak .bat .c .cgi .cpp .css .csv .doc .h .htm .html\n"
			+ ".ini .java .js .log .mak .old .org .tmp .txt";
	private static final String _DEFAULT_INCLUDE_TYPE = ".txt .htm .html .csv .c .cpp .h .java";
	private static final String _DEFAULT_NO_INCLUDE_TYPE = ".exe .bin .zip .lzh .tgz .gz .png .mpg .gif";

	private JFrame _frame;
	boolean _isIconified;
	private Object _objActive = new Object();

	private Properties _prop;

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
	 * Separates the paths kept in one property value, so no stored path can itself contain ":::".
	 */
	private static final String _path_delimiter = ":::";

	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<TableRow>();
	int _pos;
	int _curRow;

	JPanel _pEnv;
	JScrollPane _sp2;
	private JSplitPane _sf;
	private JSplitPane _sf2;

	private RConsole _console;
	JScrollPane _spConsole;

	static final double _DEFAULT_DIVIDER_LOCATION = 0.6;

	SetDataComboBox _cSctype;

	/**
	 * 集計系
	 */
	private int _icnt;
	private int _xcnt;
	private int _scnt;
	private int _wcnt;
	private int _ecnt; /* 未変換ファイル数					*/

	/**
	 * コンボ
	 */
	SetDataComboBox _cstype;
	SetDataComboBox _cdtype;
	SetDataComboBox _cdln;

	/**
	 * ボタン
	 */
	private RenderingButton _bCsdType;
	private RenderingButton _bCddType;
	private RenderingToggleButton _bSetEnv;
	private RenderingToggleButton _bJudge;
	private RenderingToggleButton _bExec;
	private static final String _sExec = "　実行　";
	private static final String _sStop = "　中止　";

	private static final String DKEY_ECOLOR = "DKEY_ECOLOR";
	private static final String DKEY_SCOLOR = "DKEY_SCOLOR";
	/**
	 * A limit of one billion characters, which stays below Integer.MAX_VALUE.
	 */
	private static final int _MAX_CHARACTERS = 1000000000;

	private static final int _MAX_SAVE_COMMON = 3;

	private static final int _PB_MINIMUM_WIDTH = 100;

	private RenderingButton _bStop;
	private JProgressBar _pbExec;
	private RenderingButton _bSelectAll;
	private RenderingButton _bDelete;

	private Hashtable<String, Integer> _hTypes;

	/**
	 * Detection starts with the FLAG_STYPE bit set.
	 */
	private int _dstype = FLAG_STYPE;
	private int _dtype;
	private int _stype;

	private Object _thread = new Object();
	private boolean _isActive;
	private BufferedOutputStream _bos;

	/**
	 * 変換Ｉ／Ｆ：判定結果が確定していれば出力先を開き、そうでなければスキップします
	 */
	ConvertObserver _cobserver = new ConvertObserver() {
		@Override
		public int observe(int sts, Object userInfo) {
			// Any non-zero status that Dcs does not report as a confirmed code type ends
			// conversion of this file here, so no output stream is opened and the destination is
			// left untouched.
			if (sts != 0 && !Dcs.CONFIRMED_CODE_TYPE(sts)) {
				// The skip message is logged only when the elog property is exactly "true"; a
				// missing or other value keeps the skip silent but it is still counted.
				if (_VAL_TRUE.equals(_prop.getProperty(_property_key_elog))) {
					// The message is posted from a new thread, so its order relative to other
					// console output is not guaranteed.
					new Thread() {
						@Override
						public void run() {
							_console.normalMessage(String.format(_em_err_no.get(_err_no.ERR_DECIDED_SKIP), _pname,
									_get_type_name(sts), _sname));
						}
					}.start();
				}
				// _ecnt counts files left unconverted, both for an unconfirmed type and for a
				// destination that cannot be opened.
				_ecnt++;
				return STS_SKIP;
			}
			try {
				// The stream opened here is kept in _bos for _cwriter; this observer must return
				// STS_SUCCESS before any write call, or _cwriter has no stream to write to.
				_bos = new BufferedOutputStream(new FileOutputStream(new File(_dpath)));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				_ecnt++;
				return STS_SKIP;
			}
			// The confirmed detection result replaces _stype only after the output stream has
			// opened, so a skipped file leaves _stype unchanged.
			_stype = sts;
			return STS_SUCCESS;
		}
	};

	/**
	 * Writes each converted chunk into the stream opened by _cobserver; only the first length
	 * bytes of buffer are written.
	 */
	ConvertWriter _cwriter = new ConvertWriter() {
		@Override
		public int write(byte[] buffer, int length, Object userInfo) {
			try {
				_bos.write(buffer, 0, length);
			} catch (IOException e) {
				// Any write failure is reported to the converter as -8 instead of STS_SUCCESS, and
				// the exception itself is dropped.
				return -8;
			}
			return STS_SUCCESS;
		}
	};

	static JDCSView _jdcsview;
	SimpleHTMLFrame _helpFrame;

	Hashtable<String, String> _hName;
	Hashtable<String, String> _hType;

	int _sltype;

	int _dltype;

	boolean _noThankYou;
	int _ans;

	/**
	 * Creates the frame and builds the view, which also shows the window, and only then sets the
	 * icon. Any exception thrown while starting up is printed and is not thrown further.
	 */
	public static void main(String[] args) {
		try {
			RabbitConstants.setFontStyle(0);
			JFrame frame = new JFrame();
			new JDCSView(frame);
			URL url = JDCSView.class.getResource("images/icon.png");
			Image image = Toolkit.getDefaultToolkit().createImage(url);
			frame.setIconImage(image);
			// Taskbar may be present but still reject an icon badge or icon; in that case
			// UnsupportedOperationException is ignored and only the frame icon is used.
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
	 * The steps run in this order: the home directory is created before the components are built,
	 * the look and feel is set on the finished components, and the frame is packed before
	 * opening() and before the frame is shown.
	 */
	public JDCSView(JFrame shell) throws IOException {
		// Only the most recently built view is kept, and getInstance() returns that one.
		_jdcsview = this;
		_frame = shell;
		MessageDialog.setInformationTitle("JDCSView: 情報");
		MessageDialog.setQuestionTitle("JDCSView: 質問");
		MessageDialog.setWarningTitle("JDCSView: 警告");
		MessageDialog.setErrorTitle("JDCSView: エラー");
		createHome();
		setComponents();
		setLookAndFeel();
		_frame.pack();
		opening();
		_frame.setVisible(true);
	}
}
