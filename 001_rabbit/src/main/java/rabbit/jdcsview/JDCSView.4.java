package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import rabbit.dcs.Dcs;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.RabbitConstants;
import rabbit.util.RemoveRangeVector;
import rabbit.util.RenderingButton;
import rabbit.util.RenderingCheckBox;
import rabbit.util.RenderingLabel;
import rabbit.util.RenderingRadioButton;
import rabbit.util.RenderingTextField;
import rabbit.util.RenderingToggleButton;
import rabbit.util.SetDataComboBox;
import rabbit.util.SimpleHTMLFrame;

///////////////////////////////////
//
//  Javaテキストコード文字セット
//    （エンコーディング）変換
//
///////////////////////////////////
public class JDCSView extends JPanel{
	// 値が変更された列に適用する色オブジェクト（前景色・背景色）
	private Color _modFgColor  = new Color( 0xE0, 0xF0, 0xFF );	// 明るい水色
	private Color _modBgColor  = new Color( 0x30, 0x40, 0xFF );	// 暗い青色
	// 値にエラーがある列に適用する色オブジェクト（前景色・背景色）
	private Color _errorFgColor  = new Color( 0xFF, 0x40, 0x00 );	// 明るい橙色
	private Color _errorBgColor  = new Color( 0xFF, 0xF0, 0xE0 );	// 淡い橙色
	// 値に問題がある列に適用する色オブジェクト（前景色・背景色）
	private Color _warningFgColor= new Color( 0x00, 0x10, 0xFF );	// 暗い青色
	private Color _warningBgColor= new Color( 0xE0, 0xF0, 0xFF );	// 明るい水色

	private static final String _VAL_TRUE = String.valueOf(true);

	private Hashtable<String,TableRow> _hFullPath = new Hashtable<String,TableRow>();
	Hashtable<String,String> _hRelToAbs  = new Hashtable<String,String>();//相対パス→絶対パス変換表
	Hashtable<String,ArrayList<Integer>> _hRelToDup = new Hashtable<String,ArrayList<Integer>>();//相対パス→同名を先頭からの番号で示した表
	Hashtable<String,ArrayList<String>> _hSelectPath = new Hashtable<String,ArrayList<String>>();//親パスで絶対パスをリストした表
	private JFrame      _frame  ;	// メインウィンドウ
	private Properties	  _prop;	// プロパティ
	private JTable   	  _ctable;	// 変換リスト
	private RemoveRangeVector<TableRow> _rows = new RemoveRangeVector<TableRow>();//テーブルリスト

	int      _curRow;

	JPanel 	 _pEnv;			// 設定
	private JSplitPane _sf;
	private JSplitPane _sf2;
	SetDataComboBox    _cstype;
	SetDataComboBox    _cdtype;
	SetDataComboBox    _cdln;
	private RenderingToggleButton	_bSetEnv;		// 設定ボタン
	private RenderingToggleButton	_bJudge;		// 判定ボタン
	private RenderingToggleButton	_bExec ;		// 実行ボタン
	SimpleHTMLFrame _helpFrame;

	static	int			_zcnt;
	void setPath(SetDataComboBox cbxPathList, String path){
		DefaultComboBoxModel cmodel = (DefaultComboBoxModel)cbxPathList.getModel();
		int i;
		// The path is moved to the top of the history, and the list is capped at 3 entries by
		// dropping the fourth; with "a","b","c", choosing "d" gives "d","a","b".
		if( (i=cmodel.getIndexOf(path)) >= 0 ) cmodel.removeElement(path);
		cmodel.insertElementAt(path, 0);
		if( (i=cmodel.getSize()) > 3 ) cmodel.removeElementAt( 3 );
		cmodel.setSelectedItem( path );
		StringBuffer parsed = new StringBuffer();
		int len=cbxPathList.getItemCount();
		String[] apath =new String[len];
		for( i=0; i<len; ++i ) apath[i] = (String)cmodel.getElementAt(i);
		// The whole history is saved under "upath" each time, in the current order.
		_prop.setProperty( "upath", toURLLine( apath ) );
	}
	private void addListener( Component comp ){
		comp.addKeyListener( new KeyListener(){
			@Override
			public void keyPressed(KeyEvent evt){
				// 修飾キー付きの左右キーでデバッグ表示を切り替える
				if( (evt.getModifiersEx() & 0x12) != 0 ){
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
		// Every JComponent descendant gets the same key listener, so the shortcut works whichever
		// component has focus.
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
 			// This array has 15 entries while there are 12 columns; only the first 12 are reached
 			// through getColumnClass.
 			Class[] columnClasses = new Class[]{
				String.class, String.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, String.class, String.class, Integer.class, String.class, String.class, String.class, Integer.class
			};

			@Override public Class<?> getColumnClass   (int col) { return columnClasses[col]; }

			@Override public boolean  isCellEditable(int row, int column) {
				switch( column ){
				case 3:
				case 4:
				// Only model columns 3 to 5 (入力タイプ, 出力タイプ, 出力改行) are editable; each has a combo
				// box editor attached in the loop below.
				case 5: return true;
				default: return false;
				}
			}

			@Override public void setValueAt(Object value, int row, int col) {
				TableRow data = _rows.get(row);

				data.setValueAt( col, value );
				fireTableCellUpdated( row, col );
			}
		};

		final DefaultCellEditor sTypeEditor = new DefaultCellEditor( _cstype );
		final DefaultCellEditor dTypeEditor = new DefaultCellEditor( _cdtype );
		final DefaultCellEditor dLnEditor   = new DefaultCellEditor( _cdln );
		sTypeEditor.addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			// The chosen item is written into column 3 of the row recorded in getCellEditor, then
			// a repaint of that cell is requested.
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = (TableRow)_rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)sTypeEditor.getComponent();
				data.setValueAt(3, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, 3 );
			}
		});
		dTypeEditor.addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = (TableRow)_rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)dTypeEditor.getComponent();
				data.setValueAt(4, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, 4 );
			}
		});
		dLnEditor  .addCellEditorListener( new CellEditorListener(){
			@Override public void editingCanceled(ChangeEvent arg0){}
			@Override public void editingStopped (ChangeEvent arg0){
				TableRow data = (TableRow)_rows.get(_curRow);
				SetDataComboBox box = (SetDataComboBox)dLnEditor.getComponent();
				data.setValueAt(5, box.getSelectedItem() );
				DefaultTableModel model = (DefaultTableModel)_ctable.getModel();
				model.fireTableCellUpdated( _curRow, 5 );
			}
		});
		JTable table = new JTable( model ){
			@Override
			public TableCellEditor getCellEditor(int row, int column){
				// The row about to be edited is recorded here because the editor listeners below
				// write back to _curRow rather than to the row from the event.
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

		// Column order is stored as colon-separated model indexes, one per view position; with
		// fewer entries than the 12 columns, the loop below throws ArrayIndexOutOfBoundsException.
		String str = _prop.getProperty("corder", "0:1:2:3:4:5:6:7:8:9:10:11");
		String[] order = str.split(":");
		TableColumnModel  cmodel   = table.getColumnModel();
		final TableColumnModelListener listeners[] = new TableColumnModelListener[1];
		listeners[0] = new TableColumnModelListener(){
			// 先頭列との入れ替えは元に戻す
			@Override public void columnMoved(TableColumnModelEvent evt){
				TableColumnModel tcm= (TableColumnModel)evt.getSource();
				int fi = evt.getFromIndex();
				int ti = evt.getToIndex();
				// Column 0 ("No.") stays first: any drag that takes it away from position 0, or
				// puts another column there, is reversed.
				if( fi==0 || ti==0 ){
					// The listener is detached while the move is undone, because moveColumn fires
					// columnMoved again and would otherwise undo its own reversal.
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
		for(int i=0; i<len; ++i ){
			int     mi = Integer.parseInt( order[i] );
			TableColumn column = cmodel.getColumn( i );
			switch( mi ){
			case 3: column.setCellEditor( sTypeEditor ); break;
			case 4: column.setCellEditor( dTypeEditor ); break;
			case 5: column.setCellEditor( dLnEditor   ); break;
			}
			// The view column at position i is rebound to model column mi, so a saved order such
			// as "0:2:1:..." shows model column 2 at position 1 without moving any TableColumn.
			column.setModelIndex(mi);								// モデル中の列番号
			String value = (String)column.getHeaderValue();
			final HeaderRenderer hrenderer = new HeaderRenderer(table,columnNames[ mi ],null, null, i);
			column.setHeaderRenderer( hrenderer );
			final Color dcolor = getSeasonDarkColor();
			TableCellRenderer  renderer= new DefaultTableCellRenderer(){
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
					// col is a view position, so the model index is read from the column itself;
					// passing mi to the superclass keeps its lookup tied to the model column.
					TableColumn column = _ctable.getColumnModel().getColumn( col );	// col：表示位置に対する列番号
					TableRow    trow   = _rows.get( row );
					int mi             = column.getModelIndex();					// モデル中の列番号
					Component comp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, mi);
					// When a row is selected, foreground and background are swapped for each
					// state, so the state colours stay visible against the selection highlight.
					if( isSelected ){
						// Row state is looked up by view position col, not by model index mi.
						if     ( trow.isError(  col ) ){ 
							comp.setForeground( _errorBgColor ); 
							comp.setBackground( _errorFgColor );
						}
						else if( trow.isWarning(col ) ){ 
							comp.setForeground( _warningBgColor ); 
							comp.setBackground( _warningFgColor );
						}
						else if( trow.isModified(col )){ 
							comp.setForeground( _modBgColor ); 
							comp.setBackground( _modFgColor );
						}
						else{
							comp.setBackground( dcolor );
							comp.setForeground( Color.white );
						}
					}
					else if( trow.isError(  col ) ){ 
						comp.setForeground( _errorFgColor ); 
						comp.setBackground( _errorBgColor );
					}
					else if( trow.isWarning(col ) ){ 
						comp.setForeground( _warningFgColor ); 
						comp.setBackground( _warningBgColor );
					}
					else if( trow.isModified(col ) ){ 
						comp.setForeground( _modFgColor ); 
						comp.setBackground( _modBgColor );
					}
					else{
						comp.setForeground( Color.black ); 
						comp.setBackground( Color.white );
					}
					// Model columns 0, 1, 7 and 11 (No., 重複, 入力サイズ, 出力サイズ) are right-aligned and
					// all others left-aligned; the renderer is reused, so alignment is set on
					// every call.
					if( mi != 0 && mi != 1 && mi != 7 && mi != 11 ){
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
	 * Line-ending codes: 0 none, 1 LF, 2 CR, 4 CR/LF; any other value, including 3, is shown as
	 * unknown.
	 */
	String lnToName(int lnType){
		return lnType == 0 ? "改行なし"  
			: lnType == 1 ? "LF"
			: lnType == 2 ? "CR"
			: lnType == 4 ? "CR/LF"
			: "不明";
	}

	static Image _createImage(String path) {
		URL url = JDCSView.class.getResource(path);
		return Toolkit.getDefaultToolkit().createImage(url);
	}

	void deleteRows(int[] indexes){
		int i = indexes.length;
		// Indexes are handled from last to first so that removing a row does not shift the
		// positions of indexes still to be handled; this assumes the array is in ascending order.
		while( --i >= 0 ){
			TableRow row = (TableRow)_rows.get( indexes[i] );
			String dspPath = row.getDisplayPath();
			String fullPath = (String)row.getValueAt(2);
			String selectPath = row.getSelectPath();
			String dup = (String)row.getValueAt(1);
			// An empty duplicate mark is treated as number 0.
			if( "".equals(dup) ) dup = "0";
			ArrayList<Integer> dupIndexes = _hRelToDup.get( dspPath );
			if( dupIndexes != null ){
				// remove(int) removes by position in the list, not by the Integer value.
				dupIndexes.remove( Integer.parseInt( dup ) );
				// When the last duplicate of a display path is gone, its relative-to-absolute
				// entry is dropped as well.
				if( dupIndexes.size() == 0 ){
					_hRelToAbs.remove( dspPath );
					_hRelToDup.remove( dspPath );
				}
			}
			_hFullPath.remove( fullPath );
			ArrayList<String> list = _hSelectPath.get( selectPath );
			if( list != null ){
				list.remove( fullPath );
				// An empty parent-path list is removed, so a present key always has at least one
				// path.
				if( list.size() == 0 ) _hSelectPath.remove( selectPath );
			}

			_rows.remove( indexes[i] );
		}
		_ctable.revalidate();
		checkEnabled();
	}
	void setOpeSelecctedColor(RenderingToggleButton button){
		Container container = button.getParent();
		container.setBackground(
				button.isSelected() ? getSeasonDarkColor() : getSeasonColor()
		);
	}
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
			// Overwrite checking is offered only when hierarchy output is off, and overwrite
			// itself only when overwrite checking is also off.
			boolean isEnable = ! bHierarchy.isSelected();
			rbPath     .setSelected( true );
			bHierarchy .setEnabled( true  );
			bCheckOverW.setEnabled( isEnable );
			bOverW     .setEnabled( isEnable && !bCheckOverW.isSelected() );
			cbxPathList.setEnabled( true  );
			bRefer     .setEnabled( true  );
		}
	}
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
	public synchronized void helpHelp(){
		// The help frame is built once and shown again on later calls; the method is synchronized
		// so two calls cannot both build it.
		if(_helpFrame != null ){
			_helpFrame.setVisible( true );
			return;
		}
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
			MoveWindow.moveTo( _helpFrame, 4 );
			// The size is set after pack and after moving, so the frame opens at 90% of the screen
			// in each direction.
			_helpFrame.setSize( sysd.width*9/10, sysd.height*9/10 );
			_helpFrame = _helpFrame;
			try{
				_helpFrame.setVisible( true );
			}
			catch(ArrayIndexOutOfBoundsException e){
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
	private void opening(){
		try{
			// Saved widths are taken by view position, in the same colon-separated form as the
			// column order.
			String[] widths = _prop.getProperty( "cworder", "48:52:270:138:138:75:145:85:138:80:145:85" ).split( ":" );
			TableColumnModel cmodel = _ctable.getColumnModel();
			int cnt = cmodel.getColumnCount();
			for(int i=0; i<cnt; ++i ){
				TableColumn column = cmodel.getColumn( i );
				int          cw    = Integer.parseInt( widths[i] );
				column.setPreferredWidth( cw );
			}

			// Clicking the button runs its normal handler, so the saved mode is restored with all
			// its side effects.
			if( _VAL_TRUE.equals( _prop.getProperty("conv" ) ) ) _bExec.doClick();
			else                                                 _bJudge.doClick();
			int[] bounds = toIntArray( _prop.getProperty("bounds"), ":" );
			// Without saved bounds the frame takes 90% of the screen width and 90% of the shorter
			// side as its height; on 1920x1080 that is 1728x972.
			if( bounds==null || bounds.length < 2 ){
				java.awt.Dimension sysd = RabbitConstants.getScreenSize( null );
				int min = Math.min( sysd.width, sysd.height );
				_frame.setSize( Math.round( sysd.width*0.9f ), Math.round( min*0.9f ) );
				MoveWindow.moveTo( _frame, 2 );
			}
			else{
				// Four values are read here, but the check above only requires two.
				_frame.setBounds( bounds[0], bounds[1], bounds[2], bounds[3] );
				MoveWindow.moveToXY( _frame, bounds[0], bounds[1] );
			}
			String str = _prop.getProperty( "divlocvn" );
			if( str == null ){
				_sf.setDividerLocation( 0.60 );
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
				// Default divider: frame width minus the settings panel's preferred width minus a
				// 35-pixel margin; the result is saved at once.
				_sf2.setDividerLocation( fw - sw - 35 );
				_prop.setProperty( "divlochn", String.valueOf( _sf2.getDividerLocation() ) );
			}
			else{
				_sf2.setDividerLocation( Integer.parseInt( str ) );
				str = _prop.getProperty( "divlocho" );				
				if( str   != null ){
					_sf2.setLastDividerLocation( Integer.parseInt( str ) );
				}
			}

			_sf .addPropertyChangeListener( "dividerLocation",
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							// The listener detaches itself while setDividerLocation runs, so any
							// location change made there does not call it again.
							_sf .removePropertyChangeListener( "dividerLocation", this );
							setDividerLocation( evt );
							_sf .addPropertyChangeListener( "dividerLocation", this );
						}
					}
			);

			PropertyChangeListener listener = new PropertyChangeListener() { 
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					_sf2.removePropertyChangeListener( "dividerLocation", this );
					setDividerLocation( evt );
					// Dragging the settings divider marks the settings button as selected.
					if( ! _bSetEnv.isSelected() ) _bSetEnv.setSelected(true);
					_sf2.addPropertyChangeListener( "dividerLocation", this );
				}
			};
			_sf2.addPropertyChangeListener( "dividerLocation", listener );
			_bSetEnv.doClick();
			_frame.addWindowStateListener(new WindowStateListener(){
				@Override
				public void windowStateChanged(WindowEvent evt) {
					// The window state is stored in the frame's name so that the resize and move
					// handlers can tell when the frame is maximized.
					_frame.setName( String.valueOf( evt.getNewState() ) );
				}
			} );
			_frame.addComponentListener(new ComponentListener(){
				@Override
				public void componentResized(ComponentEvent evt){
					// Bounds are saved only when the frame is not maximized, so the saved size is
					// the normal one.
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


}
