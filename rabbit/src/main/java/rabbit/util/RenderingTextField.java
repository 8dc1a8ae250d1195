/*
 * Single-line text field that uses the default font family and style at the look-and-feel's size,
 * and prepares its Graphics2D through RabbitConstants before painting. Each constructor passes its
 * columns and document arguments to JTextField unchanged and then swaps the font.
 */
package rabbit.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTextField;
import javax.swing.text.Document;

public class RenderingTextField
	extends JTextField{

	public RenderingTextField () {
		super ();
		// Reading getFont() after super keeps the inherited size: 13 points stays 13 points.
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	/**
	 * constructor
	 * @param strText text to display
	 */
	public RenderingTextField (
		final String strText
	) {
		super (strText);

		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingTextField (
		final int columns
	) {
		super (columns);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingTextField (
		final String text,
		final int columns
	) {
		super (text, columns);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingTextField (
		final Document doc,
		final String text,
		final int columns
	) {
		super (doc, text, columns);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	@Override
	public void paint (
		final Graphics g
	) {
		// The cast requires a Graphics2D, and the hint must come before super.paint to affect the
		// drawn text.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint (g);
	}
}
