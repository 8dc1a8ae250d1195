package rabbit.jdcsview;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Properties;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingLabel;
import rabbit.util.RenderingRadioButton;
import rabbit.util.RenderingTextField;
import rabbit.util.RenderingTitledBorder;
import rabbit.util.SetDataComboBox;
import rabbit.util.SetLayout;

public class JDCSView extends JPanel {

	private static final String _VAL_TRUE = String.valueOf(true);
	private static final String _VAL_FALSE = String.valueOf(false);

	private JFrame _frame;
	private Properties _prop;

	private JTable _ctable;
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<>();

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

		// Each control is seeded from _prop, and its listener writes the new state straight back
		// to _prop, so _prop always mirrors the panel as the user edits it.
		cbDln = new RenderingCheckBox();
		cbDln.setText("改行編集");
		label3 = new RenderingLabel();
		label3.setText("出力改行");
		cdln = createLnCombo();
		cdln.setData("dln");
		cdln.setSelectedItem(_prop.getProperty("dln"));
		cdln.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("dln", (String) cdln.getSelectedItem());
			}
		});
		bCdLn = new RenderingButton();
		bCdLn.setText("更新");
		cbMac = new RenderingCheckBox();
		cbMac.setText("Mac １文字");
		// A flag counts as on only when the stored text is exactly "true"; a missing key or any
		// other value leaves the box unselected.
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
		// Preconditions: _prop and _ctable must be set before this runs, since the initial state
		// and the selection listener read them directly.
		boolean flag = _VAL_TRUE.equals(_prop.getProperty("edln"));
		cbDln.setSelected(flag);
		// The line-ending combo is usable only while line editing is checked, and its initial
		// enabled state follows the saved "edln" flag.
		cdln.setEnabled(flag);
		cbDln.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				boolean flag = cbDln.isSelected();
				_prop.setProperty("edln", String.valueOf(flag));
				cdln.setEnabled(flag);
				// The update button needs both an enabled combo and at least one selected table
				// row, so this same test is repeated at startup, on selection change and on
				// toggling the checkbox.
				if (flag) {
					bCdLn.setEnabled(cdln.isEnabled() && _ctable.getSelectedRowCount()>0);
				}
			}
		});

		// Set once here because the selection listener fires only on later selection changes.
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
				// getSelectedRows returns view indices, and they are used unchanged as indices
				// into _rows and the model, so table rows and _rows must stay in the same order.
				int[] si = _ctable.getSelectedRows();
				int len = si.length;
				// apply the chosen line ending to column 5 of every selected row
				for (int i=0; i<len; i++) {
					TableRow row = _rows.get(si[i]);

					row.setValueAt(5, dtype);
					// The cell is changed through the TableRow rather than the model, so the table
					// is told explicitly which cell to repaint.
					model.fireTableCellUpdated(si[i], 5);
				}

			}
		});
		cbCond = new RenderingCheckBox();
		cbCond.setSelected(_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE)));
		cbCond.setText("抽出条件");
		rbTypeI = new RenderingRadioButton();
		rbTypeI.setText("含む");
		bTypeI = new RenderingButton();
		bTypeI.setText("編集");
		// The radio button and its edit button each store the other in setData, so a handler given
		// either one can reach its partner through getData.
		rbTypeI.setData(bTypeI);
		bTypeI.setData(rbTypeI);
		// The tooltip is the saved extension list, or the default list when the key is missing,
		// with a trailing newline appended.
		synchToolTip(bTypeI, _prop.getProperty("handle", ".txt .htm .html .csv .c .cpp .h .java")+"\n");
		rbTypeO = new RenderingRadioButton();
		rbTypeO.setText("除く");
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbTypeI);
		bg.add(rbTypeO);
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

		// This repeats the earlier read of "scond" and selects the same state again before the
		// enabled states are worked out.
		cbCond.setSelected(_VAL_TRUE.equals(_prop.getProperty("scond", _VAL_FALSE)));
		// "iscond" defaults to true, so the include button is selected when nothing has been
		// saved.
		if (_VAL_TRUE.equals(_prop.getProperty("iscond", _VAL_TRUE))) {
			rbTypeI.setSelected(true);
			rbTypeO.setSelected(false);
		} else {
			rbTypeI.setSelected(false);
			rbTypeO.setSelected(true);
		}
		// Run once before the listeners are attached so the initial enabled states match the
		// restored selection.
		checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
		cbCond.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("scond", String.valueOf(cbCond.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
			}
		});
		rbTypeI.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Both radio handlers store whether the include button is selected, so "iscond" is
				// true for include and false for exclude.
				_prop.setProperty("iscond", String.valueOf(rbTypeI.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
				try {
					// When checkConflict returns false, the clicked button and its paired edit
					// button are switched off; the other radio and its edit button are switched
					// off in either case.
					if (!checkConflict(true, rbTypeI, rbTypeO)) {
						RenderingButton button = (RenderingButton)evt.getSource();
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
		rbTypeO.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				_prop.setProperty("iscond", String.valueOf(rbTypeI.isSelected()));
				checkEnabled(cbCond, rbTypeI, rbTypeO, cbNonType);
				try {
					if (!checkConflict(false, rbTypeI, rbTypeO)) {
						RenderingButton button = (RenderingButton)evt.getSource();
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
			// getIndexOf compares with equals, so a missing "ftype" is looked up as an empty
			// string rather than passing null.
			int i = cmodel.getIndexOf(enc==null ? "" : enc);
			if (i < 0) {
				// When the saved encoding is not one of the four listed, the JVM's file.encoding
				// is used; if that is also unlisted, it is added as a fifth item and selected. For
				// example, a saved "Shift_JIS" gives index -1, and the platform default is tried
				// next.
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
		// Overwrite confirmation and overwrite both default to on when their keys are missing.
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

		rbSub = new RenderingRadioButton();
		rbSub.setText("直下");
		rbSub.setToolTipText("入力ファイルの直下に作る");
		// "ssdir" defaults to true, which places output under the input file.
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
				// This handler also stores the state of rbSub, so choosing the common path saves
				// false.
				_prop.setProperty("ssdir", String.valueOf(rbSub.isSelected()));
			}
		});
		bg = new ButtonGroup();
		bg.add(rbSub);
		bg.add(rbPath);
		tSubName = new RenderingTextField();
		tSubName.setText(_prop.getProperty("sdir", "dest"));
		tSubName.setToolTipText("入力ファイルの直下に作る、このディレクトリーに出力");
		tSubName.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent evt) {
				// All three document events store the trimmed text, so surrounding spaces are
				// never saved in "sdir".
				_prop.setProperty("sdir", tSubName.getText().trim());
			}

			public void removeUpdate(DocumentEvent evt) {
				_prop.setProperty("sdir", tSubName.getText().trim());
			}

			public void changedUpdate(DocumentEvent evt) {
				_prop.setProperty("sdir", tSubName.getText().trim());
			}
		});
		// "upath" holds several paths joined by ":::", and each piece becomes one combo entry, in
		// order. It must be present, because split is called on the value with no default.
		cbxPathList = new SetDataComboBox(_prop.getProperty("upath").split(":::"));
		cbxPathList.setToolTipText("この共通パスに出力");
		cbxPathList.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setPath(cbxPathList, (String) cbxPathList.getSelectedItem());
			}
		});
		bRefer = new RenderingButton("参照");
		bRefer.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("JDCS 共通出力ディレクトリーの参照");
				chooser.setDialogType(JFileChooser.SAVE_DIALOG);
				chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

				// The chooser opens at the currently selected common path; only an approved choice
				// with a selected file is passed on to setPath.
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
		// Run once at startup and again whenever the output-location radio buttons change, so the
		// dependent controls stay consistent.
		checkOutputAttr(rbSub, tSubName, rbPath, bHierarchy, bCheckOverW, bOverW, cbxPathList, bRefer);
		ActionListener outputAttrListener = new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkOutputAttr(rbSub, tSubName, rbPath, bHierarchy, bCheckOverW, bOverW, cbxPathList, bRefer);
			}
		};
		rbSub.addActionListener(outputAttrListener);
		rbPath.addActionListener(outputAttrListener);
		bCheckOverW.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Overwrite without asking is offered only when confirmation is off.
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
		// A single GridBagLayout instance is shared by every panel, which works because
		// GridBagLayout keeps its constraints separately for each component.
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
		// Each empty JPanel with weightx 1 soaks up the spare width so the controls in its row
		// stay packed to the left.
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
		// The no-type checkbox spans three columns on the second row under the condition controls.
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

}
