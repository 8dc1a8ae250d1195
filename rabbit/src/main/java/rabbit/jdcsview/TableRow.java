/*
 * A table row model in which each cell holds a current value and a baseline value, together with
 * per-cell images, colours, a font and enabled, error and warning flags. The first two constructor
 * elements become the row's select and display paths, and their own cells hold "". isModified
 * compares a cell with its baseline, and flush copies the current value into the baseline.
 * Disabled cells report fixed grey colours instead of their own.
 */
package rabbit.jdcsview;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class TableRow {

	public static final int 
		TYPE_STRING		= 0,
		TYPE_BOOLEAN		= 1,
		TYPE_BYTE_ARRAY		= 2,
		TYPE_BYTE		= 3,
		TYPE_SHORT		= 4,
		TYPE_CHARACTER		= 5,
		TYPE_INTEGER		= 6,
		TYPE_LONG		= 7,
		TYPE_FLOAT		= 8,
		TYPE_DOUBLE		= 9,
		TYPE_BIG_INTEGER	= 10,
		TYPE_BIG_DECIMAL	= 11;
	/**
	 * These are returned in place of a cell's own colours whenever that cell is disabled.
	 */
	static Color disabledBackground = new Color(0xe0, 0xe0, 0xe0);
	static Color disabledForeground = new Color(0x50, 0x50, 0x50);

	//-----------------------------------------------
	//	class TableRow.Column
	//-----------------------------------------------

	class Column {
		Object value;
		/**
		 * Slot 0 is used for non-Boolean values and for false, and slot 1 for Boolean true.
		 */
		Image[] images;
		boolean isEnabled;
		boolean isError;
		boolean isWarning;
		Color 
			background, 
			foreground;
		Font font;
	}

	//-----------------------------------------------
	//	class TableRow
	//-----------------------------------------------

	private Column[] _columns;
	/**
	 * Baseline copies used only for their value, which isModified compares against and flush
	 * overwrites.
	 */
	private Column[] _def_columns;
	private String _selectPath;
	private String _displayPath;
	private Object _data;

	public TableRow() {
	}

	/**
	 * Needs at least two elements, and the first two must be Strings or the cast fails. For
	 * {"a","b",5} there are three columns, holding "", "" and 5.
	 */
	public TableRow(Object[] columns) {
		_selectPath = (String)columns[0];
		_displayPath = (String)columns[1];
		int len = columns.length;
		_columns = new Column[len];
		_def_columns = new Column[len];
		for(int i = 0; i < len; i++) {
			_columns[i] = new Column();
			_def_columns[i] = new Column();
			// Both arrays start with the same value reference; setValueAt later replaces only the
			// current one.
			_columns[i].value = _def_columns[i].value = 
				i <= 1 ? ""	: columns[i];
			_def_columns[i].isEnabled = true;
			_columns[i].isEnabled = true;
			// The current and baseline cells share one two-slot image array.
			_columns[i].images = _def_columns[i].images = new Image[2];
		}
	}

	public void setData(Object v) { _data = v; }
	public Object getData() { return(_data); }

	public int getColumnCount() { return _columns.length; }

	public Object getValueAt(int col) { return(_columns[col].value); }

	public void setValueAt(int col, Object obj) {
		// A class mismatch only prints a stack trace, and the value is still stored; obj must not
		// be null because its class is read.
		if(_columns[col].value.getClass() != obj.getClass()) {
			new Exception("Class unmatch! ("+_columns[col].value.getClass()+")!=("+
				obj.getClass()+")").printStackTrace();
		}
		_columns[col].value = obj;
	}

	public Object getKeyAt(int col) {
		return(col==0 ? _columns[col].value : _columns[col].value);
	}

	public boolean isEnabled(int col) { return(_columns[col].isEnabled); }
	public void setEnabled(boolean tf, int col) { _columns[col].isEnabled = tf; }
	/**
	 * Applies the flag to every column, including the two path columns.
	 */
	public void setEnabled(boolean tf){for(int i=_columns.length-1;i>=0;i--)_columns[i].isEnabled=tf;}

	public Image getImage(int col) { 
		return(_columns[col].images == null ? null :
			(_columns[col].value instanceof Boolean ? 
			_columns[col].images[((Boolean)_columns[col].value
			).booleanValue() ? 1 : 0] :
			_columns[col].images[0])); 
	}

	/**
	 * A per-cell colour stays null until it is set.
	 */
	public Color getBackground(int col) { 
		return(_columns[col].isEnabled ? _columns[col].background : disabledBackground);
	}
	public void setBackground(int col, Color color) { _columns[col].background = color; }

	public Color getForeground(int col) { 
		return(_columns[col].isEnabled ? _columns[col].foreground : disabledForeground);
	}
	public void setForeground(int col, Color color) { _columns[col].foreground = color; }

	public Font getFont(int col) { return(_columns[col].font); }
	public void setFont(int col, Font font) { _columns[col].font = font; }

	/**
	 * After this call isModified returns false for the column until the value changes again.
	 */
	public void flush(int col) {
		_def_columns[col].value = _columns[col].value;
	}

	public String getSelectPath() { return(_selectPath); }

	public String getDisplayPath() { return(_displayPath); }
	public void setDisplayPath(String path) { _displayPath = path; }

        /**
         * Uses equals, so an equal but distinct object does not count as modified.
         */
        public boolean isModified(int col) {
		return(!_def_columns[col].value.equals(_columns[col].value));
	}

	public void setError(int col, boolean tf) { _columns[col].isError = tf; }
	public boolean isError(int col) { return(_columns[col].isError); }

	public void setWarning(int col, boolean tf) { _columns[col].isWarning = tf; }
	public boolean isWarning(int col) { return(_columns[col].isWarning); }

}
