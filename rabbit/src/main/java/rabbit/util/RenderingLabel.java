/*
 * Swing label that keeps the look-and-feel font size but uses the default font family and style,
 * and passes its Graphics2D to RabbitConstants.setRenderingHint before painting. The constructors
 * only delegate to JLabel and then set the font.
 */
package rabbit.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.JLabel;

public class RenderingLabel
	extends JLabel {

	public RenderingLabel () {
		super ();
		// getFont() here returns the font installed by JLabel's constructor, so its size survives:
		// 12 stays 12 while the name and style are replaced.
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	public RenderingLabel (
		final String text) {
		super (text);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	public RenderingLabel (
		final Icon image) {
		super (image);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	public RenderingLabel (
		final String text,
		final int horizontalAlignment
	) {
		super (text, horizontalAlignment);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	public RenderingLabel (
		Icon image,
		int horizontalAlignment
	) {
		super (image, horizontalAlignment);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	public RenderingLabel (
		String text,
		Icon icon,
		int horizontalAlignment
	) {
		super (text, icon, horizontalAlignment);
		setFont (
			new Font (
				RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE,
				getFont ().getSize ()
			)
		);
	}

	@Override
	public void paint (
		final Graphics g
	) {
		// This assumes a Graphics2D. The hint is set on the same object that super.paint then
		// draws with.
		Graphics2D graphics2D = (Graphics2D)g;
		RabbitConstants.setRenderingHint (graphics2D, null);
		super.paint (g);
	}
}
