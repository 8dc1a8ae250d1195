/*
 * Compacts an existing Swing component tree and places components in GridBagLayout containers.
 * setCustomLayout walks the tree depth first. At each component it shrinks the font by one point
 * and tightens text fields, buttons and labels to their text height. It also narrows FlowLayout
 * and BorderLayout gaps to 2 pixels. The constraint overloads fill in defaults and end in one
 * method that builds GridBagConstraints and adds the component. Each call shrinks the fonts again,
 * so calling it twice on a 12-point tree leaves 10-point text.
 */
package rabbit.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

public class SetLayout {

	public static void setCustomLayout(Component comp) {
		setCustomLevelLayout("", comp);
		return;
	}

	/**
	 * A 12-point font becomes 11 points here. The border test matches the exact TitledBorder
	 * class, so subclasses such as RenderingTitledBorder keep their title font.
	 */
	protected static void setCustomLevelLayout(String s, Component comp) {
		comp.setFont(newFont(comp.getFont(), -1));
		if (comp instanceof JComponent) {
			Border border = ((JComponent) comp).getBorder();
			if (border != null
			&& border.getClass().equals(TitledBorder.class)) {
				TitledBorder titledborder = (TitledBorder) border;
				titledborder.setTitleFont(newFont(titledborder.getTitleFont(), -1));
			}

			if (comp instanceof JTextField) {
				JTextField field = (JTextField) comp;
				setMinimize(field);
			}

			if (comp instanceof AbstractButton) {
				AbstractButton button = (AbstractButton) comp;
				setMinimize(button);
			} else if (comp instanceof JLabel) {
				JLabel label = (JLabel) comp;
				setMinimize(label);
			}
		}

		if (comp instanceof Container) {
			Container container = (Container) comp;
			LayoutManager layoutmanager = container.getLayout();
			// As with borders, only the exact FlowLayout and BorderLayout classes are adjusted;
			// subclasses and every other layout manager are left alone.
			if (layoutmanager != null) {
				Class cls = layoutmanager.getClass();
				if (cls.equals(FlowLayout.class)) {
					FlowLayout flowlayout = (FlowLayout) layoutmanager;
					flowlayout.setAlignment(FlowLayout.LEADING);
					flowlayout.setHgap(2);
					flowlayout.setVgap(2);
				} else if (cls.equals(BorderLayout.class)) {
					((BorderLayout) layoutmanager).setHgap(2);
					((BorderLayout) layoutmanager).setVgap(2);
				}
			}
			Component components[] = container.getComponents();
			if (components != null) {
				int count = components.length;
				if (count != 0) {
					for (int j = 0; j < count; j++)
						setCustomLevelLayout(s + "  ", components[j]);

					return;
				}
			}
		}
		return;
	}

	/**
	 * Keeps the name and style and shifts the size by delta: 12 with -1 gives 11. A null font
	 * throws NullPointerException.
	 */
	public static Font newFont(Font font, int delta) {
		Font font1 = new Font(font.getName(), font.getStyle(), font.getSize() + delta);
		return font1;
	}

	public static void setMinimize(JTextField textField) {
		// The height is the font's line height plus 2, so 15 becomes 17. The width keeps the
		// field's current size, which is 0 before the field has been laid out. setColumns(0) stops
		// the column count from driving the width.
		FontMetrics fm = textField.getFontMetrics(textField.getFont());
		Dimension size = textField.getSize();
		size.height = fm.getHeight() + 2;
		textField.setColumns(0);
		textField.setMinimumSize(size);
		textField.setMaximumSize(size);
		textField.setPreferredSize(size);
	}

	public static void setMinimize(AbstractButton button) {
		// Margins are zeroed first so the text-height box is not padded. A current width outside 1
		// to 1000 falls back to the maximum size; if that is also out of range, only the margin
		// change remains. For example, a width of 80 and a font height of 14 give 80 by 16.
		button.setMargin(new Insets(0, 0, 0, 0));
		FontMetrics fm = button.getFontMetrics(button.getFont());
		Dimension size = (Dimension) button.getSize().clone();
		if (size.width <= 0 || size.width > 1000)
			size = (Dimension) button.getMaximumSize().clone();
		if (size.width > 0 && size.width <= 1000) {
			size = new Dimension(size.width, fm.getHeight() + 2);
			button.setMinimumSize(size);
			button.setMaximumSize(size);
			button.setPreferredSize(size);
			button.setSize(size);
		}
		return;
	}

	public static void setMinimize(JLabel label) {
		String s = label.getText();
		// icon-only labels have no text
		if (s != null && s.length() > 0) {
			// The label is sized to exactly the width and line height of its text, with no
			// padding; any icon is not counted.
			FontMetrics fm = label.getFontMetrics(label.getFont());
			Dimension size = new Dimension(fm.stringWidth(s),
										   fm.getHeight());
			label.setMinimumSize(size);
			label.setMaximumSize(size);
			label.setPreferredSize(size);
			label.setSize(size);
		}
	}

	/**
	 * Shortest form: no weights, no fill, anchored WEST, with zero insets and padding. For
	 * example, x 1, y 0, width 2 and height 1 put the component in column 1 of row 0, spanning two
	 * columns.
	 */
	public static void constraint(
		Container container,
		Component component,
		int x,
		int y,
		int width,
		int height) {
		constraint(container, component, x, y, width, height, 0.0D, 0.0D, GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 0, 0, 0, 0, 0);
	}

	public static void constraint(
		Container container,
		Component component,
		int x,
		int y,
		int width,
		int height,
		double weightx,
		double weighty,
		int fill,
		int anchor) {

		constraint(container, component, x, y, width, height, weightx, weighty, fill, anchor, 0, 0, 0, 0, 0, 0);
	}

	public static void constraint(
		Container container,
		Component component,
		int x,
		int y,
		int width,
		int height,
		double weightx,
		double weighty,
		int fill,
		int anchor,
		int padx,
		int pady) {

		constraint(container, component, x, y, width, height, weightx, weighty, fill, anchor, 0, 0, 0, 0, padx, pady);
	}

	public static void constraint(
		Container container,
		Component component,
		int x,
		int y,
		int width,
		int height,
		double weightx,
		double weighty,
		int fill,
		int anchor,
		int top,
		int left,
		int bottom,
		int right) {

		constraint(container, component, x, y, width, height, weightx, weighty, fill, anchor, top, left, bottom, right, 0, 0);
	}

	public static void constraint(
		Container container,
		Component component,
		int x,
		int y,
		int width,
		int height,
		double weightx,
		double weighty,
		int fill,
		int anchor,
		int top,
		int left,
		int bottom,
		int right,
		int padx,
		int pady) {

		// The container's layout must be a GridBagLayout, or the later cast throws
		// ClassCastException. The constraints are both registered and passed to add. Zero insets
		// or padding leave the GridBagConstraints defaults, which are also zero.
		GridBagConstraints gridbagconstraints = new GridBagConstraints();
		gridbagconstraints.gridx = x;
		gridbagconstraints.gridy = y;
		gridbagconstraints.gridwidth = width;
		gridbagconstraints.gridheight = height;
		gridbagconstraints.fill = fill;
		gridbagconstraints.anchor = anchor;
		gridbagconstraints.weightx = weightx;
		gridbagconstraints.weighty = weighty;
		if (top != 0 || left != 0 || bottom != 0 || right != 0)
			gridbagconstraints.insets = new Insets(top, left, bottom, right);
		if (padx != 0 || pady != 0) {
			gridbagconstraints.ipadx = padx;
			gridbagconstraints.ipady = pady;
		}
		((GridBagLayout) container.getLayout()).setConstraints(component, gridbagconstraints);
		container.add(component, gridbagconstraints);
	}

}
