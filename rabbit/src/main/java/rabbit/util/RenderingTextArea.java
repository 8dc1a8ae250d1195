/*
 * Text area that passes its Graphics2D to RabbitConstants.setRenderingHint before painting and
 * carries a SetData store. Unlike the label, button and field variants, it keeps whatever font
 * JTextArea installs. The constructors only delegate, and the four SetData methods forward to a
 * per-instance SetDataImpl.
 */
package rabbit.util;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextArea;
import javax.swing.text.Document;

public class RenderingTextArea
	extends JTextArea
implements SetData {

	public RenderingTextArea () {
		super ();
	}

	public RenderingTextArea (final String text) {
		super (text);
	}

	public RenderingTextArea (final Document doc) {
		super (doc);
	}

	public RenderingTextArea (final int rows, final int columns) {
		super (rows, columns);
	}

	public RenderingTextArea (final String text, final int rows, final int columns) {
		super (text, rows, columns);
	}

	public RenderingTextArea (final Document doc, final String text, final int rows, final int columns) {
		super (doc, text, rows, columns);
	}

	@Override
	public void paint (
			Graphics g) {
		// The hint is applied to the same Graphics object before super.paint draws anything.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint (g);
	}



	//============================================================
	// interface SetData
	//============================================================

	SetDataImpl _setData = new SetDataImpl ();

	/**
	 * Keyed values live in the delegate's Hashtable, so a null key in either keyed method, or null
	 * data in setData(key, data), throws NullPointerException.
	 */
	public Object getData () {
		return _setData.getData ();
	}
	public void setData (final Object data) {
		_setData.setData (data);
	}

	public Object getData (final Object key) {
		return _setData.getData (key);
	}
	public void setData (final Object key, final Object data) {
		_setData.setData (key, data);
	}

}
