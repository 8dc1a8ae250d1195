package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.RConsole;
import rabbit.util.RabbitConstants;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingLabel;
import rabbit.util.RenderingRadioButton;
import rabbit.util.RenderingTextArea;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetLayout;

/**
 * 文字コードを表示するペイン。
 */
public class JDCSView extends JPanel {
	
	/** フレーム。 */
	private JFrame _frame;
	
	/** 設定。 */
	private Properties _prop;
	
	/** 季節インデックスの補正値。 */
	static int _zcnt;

	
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
			// These component types keep their own colours, and their children are not visited.
			if (acomp[i] instanceof JProgressBar
					|| acomp[i] instanceof RConsole
					|| acomp[i] instanceof JComboBox
					|| acomp[i] instanceof AbstractButton) {
			}
			else if (acomp[i] instanceof JTextField) {
				acomp[i].setBackground(color);
			}
			else if (acomp[i] instanceof JTable) {
				// For a table, the parent container gets the light colour. The table's own
				// background is not set, and the table's children are not visited.
				container.setBackground(lcolor);
				
				// ヘッダを季節の色に
				JTable table = (JTable)acomp[i];
				int jlen = table.getColumnCount();
				TableColumnModel cmodel = table.getColumnModel();
				
				for (int j = 0; j < jlen; j++) {
					TableColumn column = cmodel.getColumn(j);
					// Every column must have a HeaderRenderer set. A null renderer here throws a
					// NullPointerException, and a different renderer type throws a
					// ClassCastException.
					HeaderRenderer hrenderer = (HeaderRenderer)
						column.getHeaderRenderer();
					hrenderer.setBackground(color);
				}
			}
			else {
				// Other components take the base colour, and the method then recurses into them,
				// so nested panels are coloured at every depth.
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
		// Shifting the month by 10 maps Mar-May to 0, Jun-Aug to 1, Sep-Nov to 2 and Dec-Feb to 3.
		// For example, April (MONTH 3) with _zcnt 0 gives (3+10)/3%4 = 4%4 = 0, and January (0)
		// gives 10/3%4 = 3. _zcnt shifts the month before the division, so each step of 3 moves
		// the result one season forward.
		return (Calendar.getInstance().get(Calendar.MONTH) + 10 + _zcnt) / 3 % 4;
	}
	
	/** 季節を示す色を返します。
	 * @return				季節の色
	 */
	private static Color getSeasonColor() {
		switch (getSeasonIndex()) {
		// Any index not listed, which in practice is only 0, falls through to the spring colour.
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
		switch (getSeasonIndex()) {
		default:
			// Each channel is the base colour scaled by 1.1 and capped at 255. For example, spring
			// green 255*1.1 = 280.5 rounds to 281 and is capped at 255.
			return new Color(
					Math.min(255, Math.round(222.20001F)),
					Math.min(255, Math.round(280.5F)),
					Math.min(255, Math.round(228.8F)));	// 春
		case 3:
			return new Color(
					Math.min(255, Math.round(255.20001F)),
					Math.min(255, Math.round(264.0F)),
					Math.min(255, Math.round(272.80002F)));	// 冬
		case 1:
			return new Color(
					Math.min(255, Math.round(228.8F)),
					Math.min(255, Math.round(248.6F)),
					Math.min(255, Math.round(280.5F)));	// 夏
		case 2:
			return new Color(
					Math.min(255, Math.round(280.5F)),
					Math.min(255, Math.round(246.40001F)),
					Math.min(255, Math.round(158.40001F)));	// 秋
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
		float r = 0.4F;
		float g = 0.4F;
		float b = 0.4F;
		
		int index = getSeasonIndex();
		// The later branches test the same index 0 and can never run, so only spring gets the
		// changed green factor.
		if (index == 0) {
			g = 0.5F;
		}
		else if (index == 0) {
			b = 0.6F;
		}
		else if (index == 0) {
			r = 0.5F;
			g = 0.5F;
		}
		
		Color color = getSeasonColor();
		// For example, in spring the colour (202,255,208) scaled by (0.4,0.5,0.4) gives
		// (81,128,83).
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
		final String sstr = bTypeS.getToolTipText();
		final String dstr = bTypeD.getToolTipText();
		// One-element arrays let the anonymous listeners, which can only capture final variables,
		// hand results back to the loop.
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
			
			final RenderingTextArea tListTarget = new RenderingTextArea();
			tListTarget.setText(dstr);
			tListTarget.selectAll();
			
			final RenderingButton bAddText = new RenderingButton("追加");
			final RenderingToggleButton tbEditText = new RenderingToggleButton("編集");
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
					
					// The text area's data holds its add button, which is enabled only while a
					// non-blank selection exists.
					button = (RenderingButton)text.getData();
					String str = text.getSelectedText();
					button.setEnabled(str != null && str.trim().length() > 0);
				}
			};
			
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
			
			tbEditText.setData(tListText);
			tbEditBin.setData(tListBin);
			tListText.setData(bAddText);
			tListBin.setData(bAddBin);
			tListTarget.addKeyListener(klithner);
			tListText.addKeyListener(klithner);
			tListBin.addKeyListener(klithner);
			
			// 選択領域の変化への対応
			KeyListener klithner2 = new KeyAdapter() {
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
			// All three lists are normalized through editText before the dialog closes. The
			// results are read after setVisible returns, because the dialog is modal.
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
			Dimension sysd = RabbitConstants.getScreenSize(null);
			int min = Math.min(sysd.width, sysd.height);
			// The dialog is square, with a side of 70% of the shorter screen side. For a 1920x1080
			// screen that is 756x756. The size set here replaces the size from pack.
			dlg.setSize(Math.round(min * 0.7F), Math.round(min * 0.7F));
			MoveWindow.moveTo(dlg, 0);
			
			dlg.setVisible(true);
			
			// 取消しのときは終了
			if (isCancel[0] || _text[0] == null)
				break;
			
			RenderingRadioButton rbTypeI =
				(RenderingRadioButton)bTypeD.getData();
			RenderingRadioButton rbTypeO =
				(RenderingRadioButton)bTypeS.getData();
			// The new list is written to both tooltips before checkConflict, because checkConflict
			// reads the edited side's text from rbTypeI.
			rbTypeI.setToolTipText(_text[0]);
			bTypeD.setToolTipText(_text[0]);
			
			// 競合チェック
			try {
				if (!checkConflict(isInclude, rbTypeI, rbTypeO)) {
					// On cancel, both buttons get back the texts captured before the loop, and the
					// dialog opens again with the original dstr. The radio buttons' tooltips are
					// not restored here.
					bTypeS.setToolTipText(sstr);
					bTypeD.setToolTipText(dstr);
					// The loop runs again, so a conflicting edit cannot be saved without resolving
					// the conflict or cancelling the whole dialog.
					continue;
				}
				
				_prop.setProperty(isInclude ? "handle" : "nhandle", _text[0]);
				_prop.setProperty("tsuffix", _ttext[0]);
				_prop.setProperty("bsuffix", _btext[0]);
			} catch(IOException e) {
				e.printStackTrace();
				// An IOException from parsing also reopens the dialog instead of saving.
				continue;
			}
			
			break;
		}
	}
	
	/** ファイル・タイプの競合をチェックします。
	 * @param isInclude		trueのとき対象に含める処理
	 * @param rbTypeI		編集した側
	 * @param rbTypeO		相手側
	 * @return				falseのとき取消された
	 * @throws IOException
	 */
	boolean checkConflict(boolean isInclude, RenderingRadioButton rbTypeI,
			RenderingRadioButton rbTypeO) throws IOException {
		// If no conflict is found, ans keeps this value but is never read, and the method returns
		// true.
		int ans = 2;
		StringBuffer sb = new StringBuffer();
		String sstr = rbTypeI.getToolTipText();
		String dstr = rbTypeO.getToolTipText();
		String[] asstr = toArrayText(sstr);
		String[] adstr = toArrayText(dstr);
		int ilen = asstr.length;
		int jlen = adstr.length;
		
		// Both arrays come sorted case-insensitively from toArrayText, so this single merge walk
		// finds the common entries. Equal entries advance both sides, so each match is collected
		// once.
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
            ans = MessageDialog.select3Message(
        		(isInclude ? "対象に含める処理で" : "対象から除く処理で")
				 + "、以下のファイルタイプが競合しました。これらを"
				 + (isInclude ? "含めますか" : "除きますか") + "？\n"
        		 + estr, 2);
            // Answer 2 cancels. No tooltip has been changed in this method at that point.
            if (ans == 2)
        		return false;
            
        	// With answer 0 when including, or answer 1 when excluding, the conflicts stay on the
        	// edited side and are removed from the other side. Any other non-cancel answer moves
        	// them to the other side instead.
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
		StringBuffer sb = new StringBuffer();
		String[] aestr = toArrayText(estr);
		int i, j;
		int len = adstr.length;
		int jlen = aestr.length;
		
    	for (i = 0; i < len; i++) {
    		for (j = 0; j < jlen; j++) {
    			// A matched conflict entry is set to null, so it can cancel only one entry of
    			// adstr. A second copy of the same type stays in the result.
    			if (aestr[j] != null
    					&& adstr[i].compareToIgnoreCase(aestr[j]) == 0) {
    				aestr[j] = null;	// 削除(Nullにするだけ)
    				break;
    			}
    		}
    			
    		// Reaching j == jlen means no break happened, so nothing matched and the entry is
    		// kept.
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
	    			// Every tenth distinct token ends with a newline instead of a space. With 23
	    			// tokens, for example, newlines follow the 10th and 20th tokens, and the last
	    			// three end with a trailing space.
	    			if (cnt % 10 == 0)
	    				sb.append('\n');
	    			else
	    				sb.append(' ');
	    			// A token is skipped only when it equals the previous one exactly. Because
	    			// sorting ignores case, ".TXT" and ".txt" are both kept, while checkConflict
	    			// and remove treat them as equal.
	    			bstr = astr[i];
	    		}
	        }

	    	// This replaces the trailing space with a newline, so the output always ends in '\n'.
	    	// When cnt is 0 the buffer is empty and the condition is false, so empty input gives
	    	// "".
	    	if (cnt % 10 != 0) {
	    		sb.setLength(sb.length() - 1);
	    		sb.append('\n');
	    	}

	    	return sb.toString();
		} catch(IOException e) {
			e.printStackTrace();
		}
        
        // This is reached only when toArrayText throws. Callers that store the result, such as the
        // OK handler, then hold null, and editSelection stops on a null _text[0].
        return null;
    }
	
	/** 文字列をStreamTokenizerで分け、配列に格納して昇順に整列させます。
	 */
	String[] toArrayText(String text) throws IOException {
		StreamTokenizer tok = new StreamTokenizer(new StringReader(text));
		ArrayList<String> list = new ArrayList<String>();

		// Only TT_WORD tokens are kept. Numbers and other characters the tokenizer treats as
		// ordinary are discarded.
		while (tok.nextToken() != StreamTokenizer.TT_EOF) {
			// 単語のトークンだけを取り出す
			if (tok.ttype == StreamTokenizer.TT_WORD) {
				// ピリオド抜き
				String str = tok.sval.replaceFirst("^\\.*", "");
				// A word made only of periods is left empty after stripping and is dropped.
				if (str.length() == 0)
					continue;
				list.add(str);
			}
		}
		
        int len = list.size();
		String[] a = list.toArray(new String[len]);
		
		// The sort ignores case, which the merge in checkConflict and the duplicate check in
		// editText rely on.
		Arrays.sort(a, new Comparator<String>() {
			@Override public int compare(String o1, String o2) {
				return o1.compareToIgnoreCase(o2);
			}
		});
		return a;
	}
}
