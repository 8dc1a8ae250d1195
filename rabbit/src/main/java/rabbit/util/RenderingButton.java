/*
 * Makes a JButton that paints with LCD antialiased text and fractional metrics, with the LCD
 * contrast left unset. It stores caller data through SetData, which it hands to a SetDataImpl.
 * Every constructor that takes arguments applies the RabbitConstants default font name and style
 * and keeps the look and feel's size. The no-argument constructor keeps the look and feel's font.
 */
package rabbit.util;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class RenderingButton extends JButton implements SetData {
	public RenderingButton() {
		super();
	}

	public RenderingButton(Icon icon) {
		super(icon);
		// The default name and style are read now, so later changes to them do not affect existing
		// buttons.
		setFont(new Font(RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingButton(String text) {
		super(text);
		setFont(new Font(RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingButton(Action a) {
		super(a);
		setFont(new Font(RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public RenderingButton(String text, Icon icon) {
		super(text, icon);
		setFont(new Font(RabbitConstants.DEFAULT_FONT_NAME, RabbitConstants.DEFAULT_FONT_STYLE, getFont().getSize()));
	}

	public void paint(Graphics g) {
		// Hints are set on the Graphics passed in before the normal painting, so they apply to the
		// text and icon this button draws.
		RabbitConstants.setRenderingHint((Graphics2D) g, null);
		super.paint(g);
	}

	SetDataImpl _setData = new SetDataImpl();

	public Object getData() {
		return _setData.getData();
	}

	public void setData(Object value) {
		_setData.setData(value);
	}

	public Object getData(Object key) {
		return _setData.getData(key);
	}

	public void setData(Object key, Object value) {
		_setData.setData(key, value);
	}

}
