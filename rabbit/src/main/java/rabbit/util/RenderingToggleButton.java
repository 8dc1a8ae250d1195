/*
 * Toggle button that prepares its Graphics2D through RabbitConstants before painting and stores
 * arbitrary values through SetData. The constructors pass straight to JToggleButton without
 * changing the font, unlike the check box and radio button variants. SetData calls forward to a
 * per-instance SetDataImpl that holds one plain value and a keyed Hashtable.
 */
package rabbit.util;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;

public class RenderingToggleButton
	extends JToggleButton
implements SetData {

	public RenderingToggleButton () {
		super ();
	}

	public RenderingToggleButton (
		final Icon icon	) {
		super (icon);
	}

	public RenderingToggleButton (
		final String text) {
		super (text);
	}

	public RenderingToggleButton (
		final Action action) {
		super (action);
	}

	public RenderingToggleButton (
		final Icon icon, final boolean selectedi) {
		super (icon, selectedi);
	}

	public RenderingToggleButton (
		final String text, final boolean selectedi) {
		super (text, selectedi);
	}

	public RenderingToggleButton (
		final String text, final Icon icon) {
		super (text, icon);
	}

	public RenderingToggleButton (
		final String text, final Icon icon, final boolean selectedi) {
		super (text, icon, selectedi);
	}

	@Override
	public void paint (
			Graphics g) {
		// Because the hint runs first, everything super.paint draws, icon and text included, uses
		// the prepared Graphics2D.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint(g);
	}




	//============================================================
	// interface SetData
	//============================================================

	SetDataImpl _setData = new SetDataImpl ();

	/**
	 * A null key, or null data passed to setData(key, data), makes the delegate's Hashtable throw
	 * NullPointerException.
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
