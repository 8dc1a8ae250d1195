/*
 * Positions windows on the default screen. moveTo places a window at one of nine anchor positions
 * named by the constants, moveToXY clamps a requested point, and adjustInsets clamps a rectangle's
 * origin and returns it without moving anything. Each method reads the screen size from Toolkit
 * and the insets of the default device's configuration again on each call. main builds a demo
 * frame with a button per anchor and spinners for an explicit point.
 */
package rabbit.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class MoveWindow {
	/**
	 * Direction codes for moveTo; any value outside 0–8 falls through to the default branches and
	 * lands at the bottom-right corner.
	 */
	public static final int NORTH = 0;
	public static final int SOUTH = 1;
	public static final int WEST = 2;
	public static final int EAST = 3;
	public static final int NORTHWEST = 4;
	public static final int NORTHEAST = 5;
	public static final int SOUTHWEST = 6;
	public static final int SOUTHEAST = 7;
	public static final int CENTER = 8;


	public static void main(String[] args) {
	     try {
			        final JFrame frame = new JFrame("MoveWindow");
                                
		        final String AL_XY = "XY";
                        final String AL_NW = "NW";
                        final String AL_NORTH = "NORTH";
                        final String AL_NE = "NE";

                        final String AL_WEST = "WEST";
                        final String AL_CENTER = "CENTER";
                        final String AL_EAST = "EAST";

                        final String AL_SW = "SW";
                        final String AL_SOUTH = "SOUTH";
                        final String AL_SE = "SE";

			String[] alignments = new String[] {AL_NW, AL_NORTH, AL_NE, AL_WEST, AL_CENTER, AL_EAST, AL_SW, AL_SOUTH, AL_SE};

			final JSpinner spX = new JSpinner();
			final JSpinner spY = new JSpinner();
			
			final JLabel lX = new JLabel(String.valueOf(0), JLabel.RIGHT);
			final JLabel lY = new JLabel(String.valueOf(0), JLabel.RIGHT);
			
			ActionListener listener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					JButton button = (JButton)evt.getSource();
					String text = button.getText();
					if (AL_XY.equals(text)) {
						moveToXY(frame, ((Integer) spX.getValue()).intValue(), ((Integer) spY.getValue()).intValue());
					} else {
						// Button text is mapped to a direction constant; any text not matched
						// earlier becomes SOUTHEAST.
						moveTo(frame, (AL_NW.equals(text)) ? NORTHWEST 
								: (AL_NORTH.equals(text)) ? NORTH 
										: (AL_NE.equals(text)) ? NORTHEAST
												: (AL_WEST.equals(text)) ? WEST
														: (AL_CENTER.equals(text)) ? CENTER
																: (AL_EAST.equals(text)) ? EAST
																		: (AL_SW.equals(text)) ? SOUTHWEST
																				: (AL_SOUTH.equals(text)) ? SOUTH
																						: SOUTHEAST);
					}
				}
			};
			
			// The spinner models are created when the frame opens, with upper bounds set to the
			// screen size minus the right and bottom insets; the labels show those maxima.
			frame.addWindowListener(new WindowAdapter() {
				public void windowOpened(WindowEvent arg0) {
					Dimension sysd = RabbitConstants.getScreenSize(null);
					GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();		        
					GraphicsDevice dgd = ge.getDefaultScreenDevice();
					GraphicsConfiguration dgc = dgd.getDefaultConfiguration(); 
					Insets ins = Toolkit.getDefaultToolkit().getScreenInsets(dgc);
					int maxx = sysd.width - ins.right;
					int maxy = sysd.height -  ins.bottom;
					SpinnerNumberModel modelX = new SpinnerNumberModel(100, 0, maxx, 1);
					SpinnerNumberModel modelY = new SpinnerNumberModel(100, 0, maxy, 1);
					
					lX.setText(String.format("(%d)", maxx));
					lY.setText(String.format("(%d)", maxy));

					spX.setModel(modelX);
					spY.setModel(modelY);
				}
			});

			JButton bXY = new JButton(AL_XY);
			bXY.addActionListener(listener);
			JPanel panel = new JPanel();
			// Five rows of three: a blank cell and the two maximum labels, then the XY button and
			// the spinners, then the nine alignment buttons from NW to SE, laid out like the
			// screen positions.
			panel.setLayout(new GridLayout(5, 3));
			panel.add(new JPanel());
 			panel.add(lX);
			panel.add(lY);
			panel.add(bXY);
			panel.add(spX);
			panel.add(spY);
			for(int i = 0, len = alignments.length; i < len; i++) {
				JButton button = new JButton(alignments[i]);
				button.addActionListener(listener);
				panel.add(button);
			}

			frame.getContentPane().add(panel);
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.pack();
			frame.setVisible(true);
	      } catch( Exception e ) {
	         e.printStackTrace();
	      }
	}

	public static void toCenter(Window window) {
		moveTo(window, CENTER);
	}
	
	public static void moveTo(Window window, int type) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();		        
                GraphicsDevice dgd = ge.getDefaultScreenDevice();
                GraphicsConfiguration dgc = dgd.getDefaultConfiguration(); 
		Insets ins = toolkit.getScreenInsets(dgc);

		Dimension sysd = toolkit.getScreenSize();
		Dimension wd = window.getSize();

		int x = 0;
		switch(type) {
		case NORTH:
		case SOUTH:
		case CENTER:
			// Centers over the full screen width, ignoring insets; for example, a 400-wide window
			// on a 1920 screen gets x = 760.
			x = (sysd.width - wd.width) / 2;
			break;
		case WEST:
		case NORTHWEST:
		case SOUTHWEST:
			x = ins.left;
			break;
		case NORTHEAST:
		case EAST:
		case SOUTHEAST:
		default:
			// Puts the right edge against the right inset: with no inset, 1920 − 400 = 1520.
			x = sysd.width - wd.width - ins.right;
			break;
		}

		int y = 0;
		switch(type) {
		case NORTH:
		case NORTHWEST:
		case NORTHEAST:
			y = ins.top;
			break;
		case WEST:
		case EAST:
		case CENTER:
			y = (sysd.height - wd.height) / 2;
			break;
		case SOUTH:
		case SOUTHWEST:
		case SOUTHEAST:
		default:
			// Puts the bottom edge against the bottom inset, for example just above a taskbar
			// counted in the insets.
			y = sysd.height - wd.height - ins.bottom;
			break;
		}
		window.setLocation(x, y);
	}

	public static void moveToXY(Window window, int x, int y) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();		        
                GraphicsDevice dgd = ge.getDefaultScreenDevice();
                GraphicsConfiguration dgc = dgd.getDefaultConfiguration(); 
		Insets ins = toolkit.getScreenInsets(dgc);

		Dimension sysd = toolkit.getScreenSize();
		Dimension wd = window.getSize();

		// The upper bound is applied first and the inset minimum last, so if the window is larger
		// than the usable area, the top-left corner stays on screen. For example, x = 5000 with a
		// 400-wide window on a 1920 screen and no right inset gives 1520.
		x = Math.min(x, sysd.width - wd.width - ins.right);
		y = Math.min(y, sysd.height - wd.height - ins.bottom);
		window.setLocation(Math.max(x, ins.left), Math.max(y, ins.top));
	}

	/**
	 * Uses the same clamping as moveToXY but returns the point instead of moving a window. The
	 * left and top checks run last, so they win when the rectangle is wider or taller than the
	 * usable area.
	 */
	public static Point adjustInsets(int x, int y, int width, int height) {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice dgd = ge.getDefaultScreenDevice();
		GraphicsConfiguration dgc = dgd.getDefaultConfiguration(); 
		Insets ins = toolkit.getScreenInsets(dgc);
		Dimension sysd = toolkit.getScreenSize();
		if(x + width > sysd.width - ins.right)
			x = sysd.width - ins.right - width;
		if(x < ins.left)
			x = ins.left;
		if(y + height > sysd.height - ins.bottom)
			y = sysd.height - ins.bottom - height;
		if(y < ins.top)
			y = ins.top;
		return new Point(x, y);
	}
	
}
