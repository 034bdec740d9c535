/*
 * A header renderer that is a JButton and also listens to the mouse, so that a header cell behaves
 * like a pressed button. paint stores the cell bounds, narrowed by 4 on each side, in rect; the
 * mouse handlers test positions against it. A press with only the left button arms the model. A
 * release inside rect with no drag calls doClick. The resulting fireActionPerformed shows the
 * ascending icon on first activation and toggles ascending and descending after that.
 */
package rabbit.jig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class FinishHeaderRenderer extends JButton implements TableCellRenderer, MouseListener, MouseMotionListener
{
	/**
	 * col is the last column rendered; index is the model column used for alignment. current,
	 * press and release hold the latest mouse coordinates.
	 */
	int col = -1, index, 
		currentX, pressX, releaseX,
		currentY, pressY, releaseY, modifiers;
	boolean isPressed, isDragged, isActivated, isDescended;
	ImageIcon ascendIcon, descendIcon;
	FinishTable table;
	Rectangle rect;

	public FinishHeaderRenderer(FinishTable table, String text, ImageIcon ai, ImageIcon di, int index)
	{
		super(text);

		this.index = index;
		this.ascendIcon = ai;
		this.descendIcon = di;
		this.table = table;
		rect = new Rectangle();

		int pos = ((FinishTableModel)table.getModel()).getHorizontalAlignment(index);
		this.setHorizontalAlignment(pos);
		this.setHorizontalTextPosition(pos);
	}

	/**
	 * The sort state changes before listeners are told, so they read the new isDescended.
	 */
	protected void fireActionPerformed(ActionEvent evt)
	{
		if(isActivated == false)
			setActivated(true);
		else
			setDescended(!isDescended());

		super.fireActionPerformed(evt);
	}


	/**
	 * Activating always starts out ascending; deactivating removes the icon.
	 */
	public void setActivated(boolean boo)
	{
		isActivated = boo;

		if(boo == true)
		{
			setIcon(ascendIcon);
			setDescended(false);
		}
		else
		{
			setIcon(null);
		}
	}
	public boolean isDescended()
	{
		return isDescended;
	}
	public ImageIcon getAscendedIcon()
	{
		return ascendIcon;
	}
	public ImageIcon getDescendedIcon()
	{
		return descendIcon;
	}
	public void setDescended(boolean boo)
	{
		setIcon(boo ? descendIcon : ascendIcon);
		isDescended = boo;
	}


	public void mouseMoved(MouseEvent evt)
	{
		currentX = evt.getX(); currentY = evt.getY();
	}
	public void mouseDragged(MouseEvent evt)
	{
		currentX = evt.getX(); currentY = evt.getY();
		isDragged = true;
	}
	public void mouseEntered(MouseEvent evt)
	{
		currentX = evt.getX(); currentY = evt.getY();
		if(rect.contains(currentX, currentY))
			table.getTableHeader().repaint();
	}
	public void mouseExited(MouseEvent evt)
	{
		int x = evt.getX(), y = evt.getY();
		// Repaints only when the pointer goes from inside rect to outside it.
		if(rect.contains(currentX, currentY) && !rect.contains(x, y))
			table.getTableHeader().repaint();
		currentX = x; currentY = y;
	}
	public void mouseClicked(MouseEvent evt)
	{
		currentX = evt.getX(); currentY = evt.getY();
		if(rect.contains(currentX, currentY))
			table.getTableHeader().repaint();
	}
	public void mousePressed(MouseEvent evt)
	{
		currentX = pressX = evt.getX(); currentY = pressY = evt.getY();
		modifiers = evt.getModifiers();

		// The masked buttons must equal BUTTON1 alone; left and right pressed together leave
		// BUTTON3 set, and no press is taken.
		if(rect.contains(currentX, currentY) && (modifiers & (InputEvent.BUTTON3_MASK | InputEvent.BUTTON2_MASK | InputEvent.BUTTON1_MASK)) == InputEvent.BUTTON1_MASK)
		{
			ButtonModel model = getModel();
			model.setArmed(true);
			model.setPressed(true);
			table.getTableHeader().repaint();
			isPressed = true;
			isDragged = false;
		}
	}
	public void mouseReleased(MouseEvent evt)
	{
		currentX = releaseX = evt.getX(); currentY = releaseY = evt.getY();
		if(isPressed == true)
		{
			ButtonModel model = getModel();
			model.setArmed(false);
			model.setPressed(false);
			table.getTableHeader().repaint();

			// Any drag between press and release cancels the click.
			if(isDragged == false && rect.contains(currentX, currentY))
				doClick();

			isPressed = false;
		}
	}

	/**
	 * Every cell of this renderer returns the same button; only col changes.
	 */
	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int col)
	{
		this.col = col;
		return this;
	}
	public void paint(Graphics g)
	{
		// Cell bounds narrowed 4 on each side: x 100, width 80 gives x 104, width 72.
		Rectangle rect = getBounds();

		rect.x += 4;
		rect.width -= 8;
		this.rect = rect;

		super.paint(g);
	}
}
