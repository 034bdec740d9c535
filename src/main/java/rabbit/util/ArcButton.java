/*
 * A Swing button drawn as a capsule, that is, a rectangle with half-circle ends on its long axis,
 * rendered into an off-screen image. measure sizes the component to fit the icon and text and
 * creates that image. draw repaints the image from the press, hover and enabled state, and paint
 * copies it to the screen. The mouse handlers test points against the capsule with isInside, and a
 * release inside after an armed press fires the ActionListener chain. The colour, font and image
 * setters redraw at once.
 */
package rabbit.util;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.FilteredImageSource;

import javax.swing.AbstractButton;
import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;

public class ArcButton extends AbstractButton
{
	static final boolean FILTER = false;
	/**
	 * Chain built by AWTEventMulticaster. It is null until a listener is added and is fired only
	 * from mouseReleased.
	 */
	protected ActionListener actionListener;
	/**
	 * press is set by a valid left press and cleared on every release. enter tracks the pointer
	 * being over the shape and selects the outline colour.
	 */
	boolean press, enter;
	boolean enabled = true;
	protected boolean lost = true;
	boolean cursorChanged = false;
	int enterCursor = Cursor.HAND_CURSOR;
	/**
	 * Off-screen image built by measure; draw returns early until it exists.
	 */
	private Image dimage;
	/**
	 * Pressed text and fill colours. When null, draw inverts the foreground for the text and uses
	 * the background for the fill.
	 */
	private Color pscolor, psbcolor;
	/**
	 * Outline colours while hovered and otherwise. Null means the inverted background and black,
	 * respectively.
	 */
	private Color etcolor, excolor;
	private boolean enable = true;

	private Image gray;

	public synchronized void addActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	public synchronized void removeActionListener(ActionListener l)
	{
		actionListener = AWTEventMulticaster.remove(actionListener, l);
	}

	public void addNotify()
	{
		// createImage returns null until the component is displayable, so measure runs again here
		// to build the off-screen image.
		super.addNotify();
		measure();
	}

/**
 * マウスカーソルを変化させるか.
 * デフォルトカーソルは Cursor.getDefaultCursor().
 * 変化後のカーソルは Cursor.getPredefinedCursor(enterCursor).
 */
	public void changeCursur(boolean flag)
	{
		cursorChanged = flag;
	}

/**
 * カーソル変更をする場合,変更時のカーソルを設定する.
 */
	public void setEnterCursor(int cursor)
	{
		enterCursor = cursor;
	}

/**
 * カーソル変更をする場合,変更時のデフォルトカーソルを設定する.
 */
	public void setDefaultEnterCursor()
	{
		enterCursor = Cursor.HAND_CURSOR;
	}

	public ArcButton(Image image)
	{
		this(null, image);
	}

	public ArcButton(String text)
	{
		this(text, null);
	}

	public ArcButton(String text, Image image)
	{
		// waitImage runs first so that gray exists before setDisabledIcon. With a null image, gray
		// stays null and no disabled icon is set.
		waitImage(image);
		super.setText(text);
		if(image != null)
			super.setIcon(new ImageIcon(image));
		if(gray != null)
			super.setDisabledIcon(new ImageIcon(gray));
		setModel(new DefaultButtonModel());
		addComponentListener(new ArcButtonComponentAdapter(this));
		addMouseMotionListener(new ArcButtonMouseMotionAdapter(this));
		addMouseListener(new MouseListener(){
			public void mouseEntered(MouseEvent e){
				// Hover counts only when the entry point lies inside the capsule, not merely
				// inside the bounding rectangle.
				if(isInside(e.getPoint())){
					if(cursorChanged)
						setCursor(Cursor.getPredefinedCursor(enterCursor));
					enter = true;
					draw();
					repaint();
				}
			}
			public void mouseExited(MouseEvent e){
				if(cursorChanged)
					setCursor(Cursor.getDefaultCursor());
				enter = false;
				draw();
				repaint();
			}
			public void mousePressed(MouseEvent e){
				// Only a left press on an enabled button that is not a popup trigger and lands
				// inside the shape arms the button.
				if(isEnabled() && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0 &&
					!e.isPopupTrigger() && isInside(e.getPoint())){
					press = true;
					draw();
					repaint();
				}
			}
			public void mouseReleased(MouseEvent e){
				// The action fires only when the press was armed and the release also lands inside
				// the shape, so dragging out before releasing cancels it.
				if(press){
					if(isInside(e.getPoint()) && actionListener != null)
						actionListener.actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, null));
				}
				press = false;
				draw();
				repaint();
			}
			public void mouseClicked(MouseEvent e){
				if(!isInside(e.getPoint()))
					return;
			}
		});
	}

	/**
	 * Blocks until the image has loaded, printing a message if loading is interrupted, fails or
	 * aborts. It then builds gray from the image through GrayFilter.
	 */
	void waitImage(Image image)
	{
		if(image == null)
			return;
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(image, 0);
		try{
			mt.waitForAll();
		}catch(InterruptedException e){
			System.out.println("not loaded!: " + e);
		}
		int status = mt.statusAll(false);
		if((status & MediaTracker.ERRORED) != 0 ||
			(status & MediaTracker.ABORTED) != 0)
			System.out.println("not loaded!");
		GrayFilter gf = new GrayFilter();
		FilteredImageSource src = new FilteredImageSource(
			image.getSource(), gf);
		gray = createImage(src);
	}

	/**
	 * Along the long axis, a point near either end must fall within a circle of radius (short side
	 * minus 4) / 2, and a point between the ends must lie at least 2 pixels inside the long edges.
	 * For example, width 100 and height 20 give r 8. Point (3, 8) is 5 from the centre (8, 8), so
	 * it is inside.
	 */
	public boolean isInside(Point p)
	{
		Dimension size = getSize();
		int width = size.width;
		int height = size.height;
		int x = p.x;
		int y = p.y;

		if(width > height){
			if(x < height / 2 - 2){  //leftside
				int r, rx, ry;

				r = (height - 4) / 2;
				rx = Math.abs(x - r);
				ry = Math.abs(y - r);
				if((rx * rx) + (ry * ry) <= (r * r))
					return true;
			}else if(x >= (width - height / 2)){  //rightside
				int r, rx, ry;

				r = (height - 4) / 2;
				rx = Math.abs(x - (width - (height / 2)));
				ry = Math.abs(y - r);
				if((rx * rx) + (ry * ry) <= (r * r))
					return true;
			}else if((y >= 2) && (y < (height - 2))){ //inside rect
				return true;
			}
		}else{
			if(y < width / 2 - 2){ //topside
				int r, ry, rx;

				r = (width - 4) / 2;
				ry = Math.abs(y - r);
				rx = Math.abs(x - r);
				if((ry * ry) + (rx * rx) <= (r * r))
					return true;
			}else if(y >= (-width / 2 + height)){ //bottomside
				int r, ry, rx;

				r = (width - 4) / 2;
				ry = Math.abs(y - (2 + height - width / 2));
				rx = Math.abs(x - r);
				if((ry * ry) + (rx * rx) <= (r * r))
					return true;
			}else if((x >= 2) && (x < (width - 2))){
				return true;
			}
		}
		return false;
	}

	public void paint(Graphics g)
	{
		// Only copies what draw prepared, so a state change shows only after draw and then
		// repaint.
		g.drawImage(dimage, 0, 0, null);
	}

	public void draw()
	{
		if(dimage == null)
			return;

		// A press shifts the inner fill, icon and text one pixel right and down.
		boolean prs = press;
		int incr = prs ? 1 : 0;
		Graphics g = dimage.getGraphics();
		Graphics2D g2d = (Graphics2D)g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING,
			RenderingHints.VALUE_RENDER_QUALITY);

		Color b = getParent().getBackground();
		g.setColor(b);
		g.fillRect(0, 0, dimage.getWidth(null), dimage.getHeight(null));

		Dimension size = getSize();
		int width = size.width;
		int height = size.height;

		if(!enter)
			g.setColor((excolor == null) ? Color.black : excolor);
		else{
			Color ecol;
			if(etcolor != null)
				ecol = etcolor;
			else{
				b = getBackground();
				int rgb = b.getRGB();
				// Inverts each RGB channel, so white becomes black. The result is opaque.
				rgb = ((~rgb >> 16 & 0xff) << 16 | (~rgb >> 8 & 0xff) << 8 | (~rgb & 0xff));
				ecol = new Color(rgb);
			}
			g.setColor(ecol);
		}
	    // The full capsule is filled in the outline colour, then a capsule inset by 2 pixels is
	    // filled in the fill colour, which leaves a 2-pixel ring.
	    if(width > height) {
			g.fillArc(0, 0, height, height, 90, 180); // left circle
			g.fillRect(height / 2, 0, width - height + 1, height); // rect
			g.fillArc(width - height, 0, height, height, 90, -180); // right circle
			g.setColor((prs && (psbcolor != null)) ? psbcolor : getBackground());
			g.fillArc(incr + 2, incr + 2, height - 4, height - 4, 90, 180); // left circle
			g.fillRect((height / 2) + incr - 2, incr + 2, width - height + 4, height - 4); // rect
			g.fillArc(width - height + incr + 2, incr + 2, height - 4, height - 4, 90, -180); // right circle
	    }else{
			g.fillArc(0, 0, width, width, 0, 180); // top circle
			g.fillRect(0, width / 2, width, height - width + 1); // rect
			g.fillArc(0, height - width, width, width, 0, -180); // bottom circle
			g.setColor((prs && (psbcolor != null)) ? psbcolor : getBackground());
			g.fillArc(incr + 2, incr + 2, width - 4, width - 4, 0, 180); // top circle
			g.fillRect(incr + 2, (width / 2) + incr - 2, width - 4, height - width + 4); // rect
			g.fillArc(incr + 2, height - width + incr + 2, width - 4, width - 4, 0, -180); // bottom circle
	    }

	    String label = getText();
		ImageIcon icon = null;
		// The pressed icon is used while pressed, the disabled icon when disabled, and the normal
		// icon whenever the chosen one is null.
		if(prs)
			icon = (ImageIcon)getPressedIcon();
		else if(!isEnabled())
			icon = (ImageIcon)getDisabledIcon();
		if(icon == null)
			icon = (ImageIcon)getIcon();
		Image image = null;
		if(icon != null)
			image = icon.getImage();

		FontMetrics fm = null;
        int lwidth = 0;
	    if(label != null){
			fm = getFontMetrics(getFont());
			lwidth = fm.stringWidth(label);
			if(!prs)
				g.setColor(getForeground());
			else{
				Color pcol;
				if(pscolor != null)
					pcol = pscolor;
				else{
					b = getForeground();
					int rgb = b.getRGB();
					rgb = ((~rgb >> 16 & 0xff) << 16) | (~rgb >> 8 & 0xff) << 8 | (~rgb & 0xff);
					pcol = new Color(rgb);
				}
				g.setColor(pcol);
			}
		}
	    int iwidth = 0;
		int x = 0;
		if(image != null){
			iwidth = image.getWidth(null);
			int iheight = image.getHeight(null);
			// Icon and label are centred as one block. A 40-wide label and a 16-wide icon on a
			// 100-wide button put the icon at x 22 and the text at 40.
			x = (width - (lwidth + iwidth)) / 2;
	    	g.drawImage(image, x + incr, (height - iheight) / 2 + incr, null);
	    }
	    if(label != null){
	    	int xx;
	    	if(iwidth != 0)
	    		xx = incr + 2 + (x + iwidth);
	    	else
	    		xx = incr + (width - lwidth) / 2;
			g.drawString(label, xx,
				incr + ((height - fm.getHeight()) / 2)
				+ fm.getAscent());
		}
		if(!lost)
			drawFocus(g);
		g.dispose();
	}

	void drawFocus(Graphics g)
	{
	}

	/**
	 * Sizing has side effects: the first call creates the image, every call redraws, and the
	 * returned size is the current one that measure may have enlarged.
	 */
	public Dimension getPreferredSize()
	{
		if(dimage == null)
			measure();
		draw();
		repaint();
		return new Dimension(getSize());
	}

	public Dimension getMinimumSize()
	{
		if(dimage == null)
			measure();
		draw();
		repaint();
		return new Dimension(getSize());
	}

	protected void imageFilter(Image image)
	{
	}

	protected void measure()
	{
		Font font = getFont();
		String label = getText();
		Image image = null;
		ImageIcon icon = (ImageIcon)getIcon();
		if(icon != null)
			image = icon.getImage();
		FontMetrics fm = (font == null) ? null : getFontMetrics(font);
		int fheight, lwidth;
		if(fm == null){
			fheight = 0;
			lwidth = 0;
		}else{
			fheight = fm.getHeight();
			lwidth = (label == null) ? 0 : fm.stringWidth(label);
		}
		int iheight, iwidth;
		if(image != null){
			iwidth = image.getWidth(null);
			iheight = image.getHeight(null);
		}else{
			iwidth = 0;
			iheight = 0;
		}
		// Height is the taller of icon and font plus 8. Width is 8 plus the icon and label widths,
		// plus a 2-pixel gap when both are present. A 16x16 icon with a 40-wide label and font
		// height 14 gives 66 by 24. The component only grows to these values.
		int elh = ((iheight > fheight) ? 4 + iheight : 4 + fheight) + 4;
		Dimension size = getSize();
		int w = size.width;
		int h = size.height;
		int elw = 8;
		if(iwidth > 0)
			elw += iwidth;
		if(lwidth > 0)
			if(iwidth > 0)
				elw += lwidth + 2;
			else
				elw += lwidth;
		if((w != elw) ||
			(h != elh))
			super.setSize(Math.max(w, elw), Math.max(h, elh));
		dimage = createImage(Math.max(w, elw), Math.max(h, elh));
	}

	public void setSize(int width, int height)
	{
		super.setSize(width, height);
	}

	public void setSize(Dimension size)
	{
		super.setSize(size);
	}

	public Image getImage()
	{
		ImageIcon icon = (ImageIcon)getIcon();
		if(icon != null)
			return icon.getImage();
		return null;
	}

	/**
	 * Waits for the image, rebuilds gray, installs both icons, resizes, then redraws.
	 */
	public void setImage(Image image)
	{
		waitImage(image);
		setIcon(new ImageIcon(image));
		setDisabledIcon(new ImageIcon(gray));
		measure();
		draw();
		repaint();
	}

	public void setFont(Font font)
	{
		super.setFont(font);
		measure();
		draw();
		repaint();
	}

	public void setForeground(Color color)
	{
		// new Color(getRGB()) keeps only the RGB bits, so the stored colour is opaque. The other
		// colour setters do the same.
		super.setForeground(new Color(color.getRGB()));
		draw();
		repaint();
	}

	public void setBackground(Color color)
	{
		super.setBackground(new Color(color.getRGB()));
		draw();
		repaint();
	}

/**
 * 押し込んでいる時の色を設定する.
 */
	public void setPressForeground(Color col)
	{
		pscolor = new Color(col.getRGB());
		draw();
		repaint();
	}

	public void setPressBackground(Color col)
	{
		psbcolor = new Color(col.getRGB());
		draw();
		repaint();
	}

	public void setEnterBackground(Color col)
	{
		etcolor = new Color(col.getRGB());
		draw();
		repaint();
	}

	public void setExitBackground(Color col)
	{
		excolor = new Color(col.getRGB());
		draw();
		repaint();
	}

	public void setEnabled(boolean b)
	{
		enabled = b;
		super.setEnabled(b);
		draw();
		repaint();
	}
}
