/*
 * A JButton that draws a table header cell and also takes mouse events to act like a real button.
 * Each mouse handler records the pointer in cx/cy and tests it against rect, which paint refreshes
 * from the current bounds. A left press with no modifiers arms and presses the model. The matching
 * release calls doClick unless a drag came between them, and that reaches fireActionPerformed.
 * Each click then moves the sort state through activated-ascending and descending, and swaps the
 * icon to match.
 */
package rabbit.jdcsview;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer extends JButton implements TableCellRenderer, 
					MouseListener, MouseMotionListener {
	int col = -1;
	int index;
	/**
	 * cx/cy hold the last pointer position seen by any handler, px/py the last press point and
	 * rx/ry the last release point.
	 */
	int cx, px, rx, cy, py, ry;
	int mask;
	boolean isPressed, isDragged;
	boolean isActivated, isDescended;
	ImageIcon ascendIcon, descendIcon;
	JTable table;
	/**
	 * Holds the bounds from the last paint, so before the first paint it is empty and no press is
	 * accepted.
	 */
	Rectangle rect;

	public HeaderRenderer(JTable table, String name,
			ImageIcon ascend, ImageIcon descend, int index) {
		super(name);
		this.index = index;
		ascendIcon = ascend;
		descendIcon = descend;
		this.table = table;
		rect = new Rectangle();
	}

	/**
	 * The state changes before listeners are notified, so they read the new direction: the first
	 * click gives ascending, the second descending, the third ascending again.
	 */
	protected void fireActionPerformed(ActionEvent evt) {
		if(!isActivated) setActivated(true);
		else setDescended(!isDescended());
		super.fireActionPerformed(evt);
	}

	/**
	 * Activating always resets the direction to ascending; deactivating clears the icon but leaves
	 * isDescended as it was.
	 */
	public void setActivated(boolean tf) {
		isActivated = tf;
		if(tf) {
			setIcon(ascendIcon);
			setDescended(false);
		}
		else	setIcon(null);
	}

	public boolean isDescended() {
		return(isDescended);
	}

	public ImageIcon getAscendedIcon() { return(ascendIcon); }
	public ImageIcon getDescendedIcon() { return(descendIcon); }

	public void setDescended(boolean tf) {
		setIcon(tf ? descendIcon : ascendIcon);
		isDescended = tf;
	}

	public void mouseMoved(MouseEvent evt) {
		cx = evt.getX();
		cy = evt.getY();
	}

	public void mouseDragged(MouseEvent evt) {
		cx = evt.getX();
		cy = evt.getY();
		isDragged = true;
	}

	public void mouseEntered(MouseEvent evt) {
		cx = evt.getX();
		cy = evt.getY();
		if(rect.contains(cx, cy)) table.getTableHeader().repaint();
	}

	public void mouseExited(MouseEvent evt) {
		int x = evt.getX();
		int y = evt.getY();
		// Repaints only when this move takes the pointer from inside rect to outside it.
		if(rect.contains(cx, cy) &&
			!rect.contains(x, y)) table.getTableHeader().repaint();
		cx = x; cy = y;
	}

	public void mouseClicked(MouseEvent evt) {
		cx = evt.getX();
		cy = evt.getY();
		if(rect.contains(cx, cy)) table.getTableHeader().repaint();
	}

	public void mousePressed(MouseEvent evt) {
		cx = px = evt.getX();
		cy = py = evt.getY();
		// The pressed button's own down mask is left out, so a plain press gives 0.
		mask = evt.getModifiersEx() & ~MouseEvent.BUTTON1_DOWN_MASK;
		// Accepted only inside rect, with button 1 and no other buttons or modifier keys held.
		if(rect.contains(cx, cy) && mask == 0 &&
		   evt.getButton() == MouseEvent.BUTTON1) {
			ButtonModel model = getModel();
			model.setArmed(true);
			model.setPressed(true);
			table.getTableHeader().repaint();
			isPressed = true;
			isDragged = false;
		}
	}

	public void mouseReleased(MouseEvent evt) {
		cx = rx = evt.getX();
		cy = ry = evt.getY();
		if(isPressed) {
			ButtonModel model = getModel();
			model.setArmed(false);
			model.setPressed(false);
			table.getTableHeader().repaint();
			// Any drag between press and release suppresses the click, even if the pointer comes
			// back inside rect.
			if(!isDragged && rect.contains(cx, cy)) doClick();
			isPressed = false;
		}
	}

	public Component getTableCellRendererComponent(
		JTable table, Object value, boolean isSelected,
		boolean hasFocus, int row, int col) {
		// Every cell gets this same instance; only the last column asked for is kept.
		this.col = col;
		return(this);
	}

	public void paint(Graphics g) {
		// The bounds are inset by 4 pixels on each side, e.g. x=100, width=80 becomes x=104,
		// width=72, so presses near a cell edge are ignored.
		Rectangle rect = getBounds();
		rect.x += 4;
		rect.width -= 8;
		this.rect = rect;
		super.paint(g);
	}

}
