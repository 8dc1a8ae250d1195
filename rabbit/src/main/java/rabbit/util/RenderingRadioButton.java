/*
 * Radio button that combines the Rendering font and paint handling with a SetData store. The
 * constructors mirror JRadioButton's, then reset the font to the default family and style at the
 * inherited size. paint prepares the Graphics2D through RabbitConstants before Swing draws the
 * button. The getData and setData calls forward to the button's own SetDataImpl, so each button
 * carries one untyped value plus a keyed table.
 */
package rabbit.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class RenderingRadioButton
	extends JRadioButton
implements SetData {

	public RenderingRadioButton () {
		super ();
		// The font change must follow super(), because it reads the size the look-and-feel has
		// just set.
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingRadioButton (
		final Icon icon
	) {
		super (icon);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingRadioButton (
		final Action action	) {
		super (action);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingRadioButton (
		final String text) {
		super (text);
		setFont(
			new Font(
				RabbitConstants.DEFAULT_FONT_NAME,
				RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingRadioButton (
		final Icon icon,
		final boolean selectedi
	) {
		super (icon, selectedi);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingRadioButton (
		final String text,
		final boolean selectedi
	) {
		super (text, selectedi);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingRadioButton (
		final String text,
		final Icon icon
	) {
		super (text, icon);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingRadioButton (
		final String text,
		final Icon icon,
		final boolean selectedi
	) {
		super (text, icon, selectedi);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	@Override
	public void paint (
		Graphics g
	) {
		// Setting the hint before super.paint means every stroke the superclass draws uses it. A
		// Graphics that is not a Graphics2D fails the cast.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint (g);
	}



	//============================================================
	// interface SetData
	//============================================================

	SetDataImpl _setData = new SetDataImpl ();

	/**
	 * All four SetData methods forward to _setData, which each button creates once when its fields
	 * are initialised, so values are never shared between buttons.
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
