package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.Semaphore;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import rabbit.dcs.Dcs;
import rabbit.dcs.DcsException;
import rabbit.util.MessageDialog;
import rabbit.util.RConsole;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingLabel;
import rabbit.util.RenderingTextField;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetDataComboBox;
import rabbit.util.SetLayout;

public class JDCSView extends JPanel {
	private static final String _VAL_FALSE = String.valueOf(false);
	private static final String _VAL_TRUE = String.valueOf(true);
	private boolean _isConvert;
	private boolean _isQuit;
	private boolean _isCanceled;
	private Dcs _dcs;
	private String _comPath;
	private String _subName;
	ArrayList<String> _lPath;
	private static int _option;
	private Object[] _buf = new Object[1 << 8];
	private int _bo;
	private Semaphore _sem = new Semaphore(0);
	private JFrame _frame;
	private Object _objActive = new Object();
	private Properties _prop;
	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<>();
	int _pos;
	JPanel _pEnv;
	JScrollPane _sp2;
	private JSplitPane _sf;
	private JSplitPane _sf2;
	private RConsole _console;
	SetDataComboBox _cSctype;
	private int _icnt;
	private int _xcnt;
	private int _scnt;
	private int _wcnt;
	private int _ecnt;
	SetDataComboBox _cstype;
	SetDataComboBox _cdtype;
	SetDataComboBox _cdln;
	private RenderingButton _bCsdType;
	private RenderingButton _bCddType;
	private RenderingToggleButton _bSetEnv;
	private RenderingToggleButton _bJudge;
	private RenderingToggleButton _bExec;
	private RenderingButton _bStop;
	private JProgressBar _pbExec;
	private RenderingButton _bSelectAll;
	private RenderingButton _bDelete;
	private Hashtable<String, Integer> _hTypes;
	private int _dstype=1;
	private boolean _isActive;
	Hashtable<String, String> _hType;
	static int _MARGIN_LEFT;
	static int _MARGIN_RIGHT;
	long _btime;
	ArrayList<TableRow[]> _errRows;
	boolean _isIncluding;

	void setComponents() throws IOException {
		_frame.setTitle("JDCS (Detect Character Sets with Java)");
		try {
			loadProperties();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
		lock();
		saveHelpData();

		int i, len;

		_hTypes = new Hashtable<>();
		// Display name to numeric type code. The "stype" property and the combo labels are looked
		// up here by the exact label, so the text must match these keys.
		Object objs[][] = { { "不明", -1 }, { "JIS (ISO-2022-JP)", 2 },
				{ "JIS (CP50221)", 3 }, { "JIS (ISO-2022-JP-2004)", 4 },
				{ "JIS (ISO-2022-JP-3)", 5 }, { "Shift_JIS", 6 },
				{ "CP932", 7 }, { "Shift_JIS-2004", 8 }, { "EUC-JP", 9 },
				{ "EUC (CP20932)", 10 }, { "EUC (CP51932)", 11 },
				{ "eucJP-ms", 12 }, { "EUC-JIS-2004", 13 }, { "UTF-8", 20 },
				{ "UTF-8 BOM", 21 }, { "UTF-16BE", 22 }, { "UTF-16BE BOM", 23 },
				{ "UTF-16LE", 24 }, { "UTF-16LE BOM", 25 }, { "UTF-32BE", 26 },
				{ "UTF-32BE BOM", 27 }, { "UTF-32LE", 28 },
				{ "UTF-32LE BOM", 29 } };
		for (i = 0, len = objs.length; i < len; i++)
			_hTypes.put((String) objs[i][0], (Integer) objs[i][1]);

		_cstype = createCombo(false);
		_cdtype = createCombo(true);
		_cdln = createLnCombo();
		// The argument is the index of the label, not the label itself, so these defaults take
		// effect only if the combo resolves an Integer item.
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

		Dimension d = _cSctype.getPreferredSize();
		Dimension d2 = cdctype.getPreferredSize();
		// The update buttons and the run button share the narrower of the two combo widths, plus
		// padding added below.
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

		_bJudge.setData(_bExec);
		_bExec.setData(_bJudge);

		ButtonGroup bg = new ButtonGroup();
		bg.add(_bJudge);
		bg.add(_bExec);
		_lPath = new ArrayList<String>();
		// Paths are stored as one property joined by ":::". An empty property still gives a single
		// empty entry.
		String astr[] = _prop.getProperty("upath", "").split(":::");
		for (i = 0, len = astr.length; i < len; i++)
			_lPath.add(astr[i]);

		ActionListener actionListener2 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				RenderingToggleButton button = (RenderingToggleButton) evt
						.getSource();
				// The result is not used; the saved "conv" value always comes from _bExec.
				button.isSelected();
				_prop.setProperty("conv", String.valueOf(_bExec.isSelected()));
				setOpeSelecctedColor(button);
				// Each toggle holds its partner in its data slot, so both buttons in the group are
				// repainted when either changes.
				setOpeSelecctedColor((RenderingToggleButton) button.getData());
			}
		};
		_bJudge.addActionListener(actionListener2);
		_bExec.addActionListener(actionListener2);
		_bStop = new RenderingButton();
		_bStop.setText("　実行　");
		_bStop.setData("DKEY_ECOLOR", new Color(0x10, 0x20, 0xff));
		_bStop.setData("DKEY_SCOLOR", new Color(0xff, 0x20, 0x10));
		_bStop.setForeground((Color) _bStop.getData("DKEY_ECOLOR"));
		Font font = _bStop.getFont();
		_bStop.setFont(font.deriveFont(Font.BOLD));
		_bStop.getMargin();
		d.width += 8;
		d.height += 2;
		_bStop.setPreferredSize(d);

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
				File[] files = getFiles();
				// A single stored path chooses the directory to open in: a file is preselected in
				// its parent, an existing directory is opened, and a missing path falls back to
				// its parent.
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
					// The file list is handed to a new thread because setAndRelease may block. The
					// paths are then saved as "srefer" for the next time the dialog opens.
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

		_bSetEnv.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The divider listener is detached while the divider is moved here, so the move
				// does not overwrite the saved "divlochn" position. It is attached again at the
				// end.
				PropertyChangeListener listener[] = _sf2
						.getPropertyChangeListeners("dividerLocation");
				if (listener.length > 0)
					_sf2.removePropertyChangeListener("dividerLocation",
							listener[0]);

				String str = _prop.getProperty("divlochn");
				boolean isSelected;
				if (isSelected = _bSetEnv.isSelected()) {
					// "divlochn" must already hold an integer; a missing or non-numeric value
					// throws here.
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

		_ctable = createTable();
		RenderingLabel label7 = new RenderingLabel();
		label7.setText("ログ：");
		_pbExec = new JProgressBar(0, 100);
		_pbExec.setStringPainted(true);
		Color dscolor = getSeasonDarkColor();
		_pbExec.setForeground(dscolor);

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

		ActionListener actionListener4 = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				RenderingToggleButton button = (RenderingToggleButton) evt
						.getSource();
				// One listener serves all three log toggles, choosing the property key by which
				// button was pressed.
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

		final SetDataComboBox cbxLogEncode = new SetDataComboBox();
		font = cbxLogEncode.getFont();
		FontMetrics fm = cbxLogEncode.getFontMetrics(font);
		int sw = fm.stringWidth("EUC-JP");
		d = cbxLogEncode.getPreferredSize();
		d.width = _MARGIN_LEFT + _MARGIN_RIGHT + sw + 60;
		cbxLogEncode.setPreferredSize(d);
		cbxLogEncode.setToolTipText("ログ・ファイルの文字タイプ");
		cbxLogEncode.setEditable(false);
		cbxLogEncode.addItem("JIS");
		cbxLogEncode.addItem("CP932");
		cbxLogEncode.addItem("EUC-JP");
		cbxLogEncode.addItem("UTF-8");
		String enc = _prop.getProperty("ltype");
		DefaultComboBoxModel cmodel = (DefaultComboBoxModel) cbxLogEncode
				.getModel();
		// An unknown or missing saved log encoding falls back to UTF-8.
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

		_sf2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, pLog,
				_sp2 = new JScrollPane(_pEnv = createEnvironmentPane()));
		_sf2.setContinuousLayout(true);
		_sf2.setDividerSize(8);

		_sf = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(_ctable),
				_sf2);
		_sf.setOneTouchExpandable(true);
		_sf.setContinuousLayout(true);
		_sf.setDividerSize(8);
		SetLayout.constraint(this, _sf, 0, 1, 1, 1, 1, 1,
				GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 1, 1, 1,
				0, 0);

		// Highlight colours are applied on the first resize, once sizes are known, and the
		// listener then removes itself so it runs only once.
		_frame.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent arg0) {
				setOpeSelecctedColor(bVerbouse);
				setOpeSelecctedColor(bWarning);
				setOpeSelecctedColor(bError);
				_frame.removeComponentListener(this);
			}
		});

		Color lscolor = getSeasonLightColor();
		Color scolor = getSeasonColor();

		setSeasonColor(this, scolor, lscolor, dscolor);

		setDnDs(_sf);

		_bStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The button's label is its state: "中止" means a run is in progress and a press
				// cancels it, and any other label starts judging or converting.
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

		bSave.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser fileChooser = new JFileChooser();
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

				// The dialog is shown with showOpenDialog while its type is SAVE_DIALOG, so the
				// save-style title and type set above are what the user sees.
				int ans = fileChooser.showOpenDialog(_frame);
				File dfile = fileChooser.getSelectedFile();
				if (ans == JFileChooser.APPROVE_OPTION && dfile != null) {
					String path = dfile.getPath();
					if (dfile.exists()) {
						if (MessageDialog.select2Message("以下のファイルが存在します。上書きしますか？\n\n" + path) != 0)
							return;
					}
					try {
						BufferedOutputStream bos = new BufferedOutputStream(
								new FileOutputStream(dfile));
						// The log is written in the chosen log encoding; if that name is not a
						// supported charset, getBytes throws an IOException subclass and only the
						// stack trace is printed.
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

		// All imports run on this worker thread, which loops for the life of the panel and stops
		// only when interrupted.
		new Thread() {
			public void run() {
				int i;
				String stype[] = new String[1], dtype[] = new String[1], dln[] = new String[1];
				int bcnt[] = new int[1];
				try {
					for (;;) {
						// One permit is released per queued request, so this thread sleeps until
						// work arrives and runs passes one at a time.
						_sem.acquire(); // 変換リクエスト待ち
						_isConvert = false;
						// If no entry in _hTypes matches the saved input type, get returns null
						// and the unboxing into the int _dstype throws.
						_dstype = _hTypes.get(_prop.getProperty("stype"));
						// With a sub-folder set, output goes under the name in "sdir". Otherwise
						// the first stored "upath" entry is used as the shared output path.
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

						// _option is static, so every instance shares one option set, rebuilt
						// before each pass.
						_option = 0;
						_option |= 1024;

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
						for (;;) {
							_isCanceled = false;
							_bStop.setEnabled(true);
							_bStop.setText("　中止　");
							_bStop.setForeground((Color) _bStop
									.getData("DKEY_SCOLOR"));

							_errRows = new ArrayList<TableRow[]>();
							// The request ring has 256 slots and the mask keeps the read index
							// inside it, so _bo may grow without bound; one permit is taken per
							// slot read, so slots and permits must be filled in the same order.
							addRows((String[]) _buf[_bo++ & (_buf.length - 1)],
									stype[0], dtype[0], dln[0]);
							// A permit left after a batch means another request was queued while
							// this one ran; taking it here merges the batches into one import pass
							// that shares one Dcs and one summary line.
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
						// Each _errRows entry pairs an existing row with its replacement; runs of
						// adjacent originals are swapped as a block so later indexes in the same
						// run stay valid.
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
								// A gap between the last index and this one ends the current run,
								// so the run from si to bi is replaced before a new one starts at
								// ci. For originals at 3, 4 and 7, rows 3 and 4 are replaced
								// together, then row 7 alone.
								if (bi + 1 < ci) {
									// The start is looked up again instead of reusing si, because
									// the removal and insertion of an earlier run can shift
									// positions.
									int j = _rows.indexOf(srow);
									_rows.removeRange(j, bi - si + 1);
									_rows.addAll(j, rows);
									srow = arow[0];
									si = ci;
								} else {
									rows.add(arow[1]);
								}
								bi = ci;
							}
							// This flushes the last run, which the loop never closes.
							int j = _rows.indexOf(srow);
							_rows.removeRange(j, bi - si + 1);
							_rows.addAll(j, rows);
						}
						_bStop.setText("　実行　");
						// Only rows appended during this pass, from _pos on, are selected and
						// scrolled to, so earlier rows keep their place in the table.
						if (_rows.size() > _pos) {
							int size = _rows.size();
							DefaultTableModel model = (DefaultTableModel) _ctable
									.getModel();
							// Growing the model row count is what makes the new rows in _rows
							// visible, since the table reads its cells from _rows.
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
						checkEnabled();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();

		_bCsdType.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				DefaultTableModel model = (DefaultTableModel) _ctable
						.getModel();
				String stype = (String) _cSctype.getSelectedItem();
				int si[] = _ctable.getSelectedRows();
				for (int i = 0, len = si.length; i < len; i++) {
					TableRow row = _rows.get(si[i]);
					row.setValueAt(3, stype);
					model.fireTableCellUpdated(si[i], 3);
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
					row.setValueAt(4, stype);
					model.fireTableCellUpdated(si[i], 4);
				}
			}
		});

		_bSelectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_ctable.selectAll();
				checkEnabled();
			}
		});
		_bDelete.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				int si[] = _ctable.getSelectedRows();
				deleteRows(si);
				_ctable.getSelectionModel().clearSelection();
			}
		});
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
		addListener(_frame);
		_frame.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent evt) {
			}

			public void windowClosing(WindowEvent evt) {
				// Closing saves settings, sets the quit and cancel flags, then polls every 10 ms
				// until _isActive clears before exiting. The worker must clear _isActive without
				// taking _objActive, or this wait never ends.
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
	 * Stores the chosen paths as one "srefer" line, in the form getFiles splits apart again.
	 */
	protected void setFiles(File[] files) {
		String apath[] = new String[files.length];
		for (int i = 0, len = apath.length; i < len; i++)
			apath[i] = files[i].getPath();
		_prop.setProperty("srefer", toURLLine(apath));
	}

	/**
	 * Splits "srefer" on ":::" into files. The property must be set before this is called, because
	 * getProperty returns null when it is absent.
	 */
	File[] getFiles() {
		String astr[] = _prop.getProperty("srefer").split(":::");
		File[] files = new File[astr.length];
		for (int i = 0, len = files.length; i < len; i++)
			files[i] = new File(astr[i]);
		return files;
	}

	/**
	 * Records the current and previous divider positions, under the vertical keys or the
	 * horizontal keys by the split's orientation, so they can be restored.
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

}
