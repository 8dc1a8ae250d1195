package rabbit.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
* This class renders a title and its font and Color on a Border
 */
public class RenderingTitledBorder
	extends TitledBorder {

	/**
	 * constructor method
	 * @param title a String containing the title
	 */
	public RenderingTitledBorder (
		final String title) {
		super (title);
	}
	/**
	 * constructor method
	 * @param border the Border instance to display
	 */
	public RenderingTitledBorder (
		final Border border) {
		super (border);
	}
	/**
	 * constructor method
	 * @param border the Border instance to display
	 * @param title a String containing the title
	 */
	public RenderingTitledBorder (
		final Border border,
		final String title) {
		super (border, title);
	}
	/**
	 * constructor method
	 * @param border the Border instance to display
	 * @param title a String containing the title
	 * @param titleJustification a constant containing the justification
	 * @param titlePosition a constant containing the position
	 */
	public RenderingTitledBorder (
		final Border border,
		final String title,
		final int titleJustification,
		final int titlePosition) {
		super (border, title, titleJustification, titlePosition);
	}
	/**
	 * constructor method
	 * @param border the Border instance to display
	 * @param title a String containing the title
	 * @param titleJustification a constant containing the justification
	 * @param titlePosition a constant containing the position
	 * @param titleFont a Font instance
	 */
	public RenderingTitledBorder (
		final Border border,
		final String title,
		final int titleJustification,
		final int titlePosition,
		final Font titleFont) {
		super (border, title, titleJustification, titlePosition, titleFont);
	}
	/**
	 * constructor method
	 * @param border the Border instance to display
	 * @param title a String containing the title
	 * @param titleJustification a constant containing the justification
	 * @param titlePosition a constant containing the position
	 * @param titleFont a Font instance
	 * @param titleColor a Color instance
	 */
	public RenderingTitledBorder (
		final Border border,
		final String title,
		final int titleJustification,
		final int titlePosition,
		final Font titleFont,
		final Color titleColor) {
		super (border, title, titleJustification, titlePosition, titleFont, titleColor);
	}

	/**
	 * paints itself
	 * @param c The Component this method has to draw on
	 * @param g The graphics instance to draw with
	 * @param x X value of the position
	 * @param y Y value of the position
	 * @param width dimension width
	 * @param height dimension height
	 */
	@Override
	public void paintBorder (
		final Component c,
		final Graphics g, final int x, final int y, final int width, final int height) {
		//set the rendering hint
		RabbitConstants.setRenderingHint ((Graphics2D)g, null);

		// The font is set on the Graphics, and the size comes from whatever font that Graphics
		// already holds, not from the component.
		g.setFont( new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				g.getFont ().getSize ()));
		// The font set just above is used only if no title font is set; TitledBorder picks its own
		// font from the title font or the look and feel.
		super.paintBorder (c, g, x, y, width, height);
	}


}
