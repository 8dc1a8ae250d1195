/*
 * Swing check box that swaps its look-and-feel font for the default family and style, and hands
 * its Graphics2D to RabbitConstants before painting. Each constructor first lets JCheckBox build
 * the component and then replaces the font. paint prepares the Graphics2D and then follows the
 * normal JCheckBox painting path.
 */
package rabbit.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class RenderingCheckBox
	extends JCheckBox {

	public RenderingCheckBox () {
		super ();
		// This runs after super so that getFont() holds the size the look-and-feel assigned. Only
		// the family and style change: a 12-point default stays 12 points in DEFAULT_FONT_NAME and
		// DEFAULT_FONT_STYLE.
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingCheckBox (
		final Icon icon) {
		super (icon);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingCheckBox (
		final String text) {
		super (text);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME,
				RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingCheckBox (
		final Action action	) {
		super (action);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME,
				RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingCheckBox (
		final Icon icon, final boolean selectedi) {
		super (icon, selectedi);
		setFont (
			new Font(
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingCheckBox (
		final String text, final boolean selectedi) {
		super (text, selectedi);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingCheckBox (
		final String text, final Icon icon) {
		super (text, icon);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	public RenderingCheckBox (
		final String text, final Icon icon, final boolean selectedi) {
		super (text, icon, selectedi);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()));
	}

	@Override
	public void paint (
			Graphics g) {
		// The cast throws ClassCastException if painting ever receives a plain Graphics.
		// setRenderingHint is called with null as its second argument and must come before
		// super.paint, so that everything the superclass draws uses the prepared object.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint(g);
	}
}
