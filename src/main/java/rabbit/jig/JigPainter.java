package rabbit.jig;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import rabbit.util.ImageCreator;
import rabbit.util.Logo;
import rabbit.util.LogoPainter;
import rabbit.util.PixelsLoader;

/** The painter */
public class JigPainter implements Runnable, LogoPainter {
    /** interval time of milli-second */
    static final int INTERVAL = 70;
	/** The using component. */
	private Component component;
	/** The last created image. */
    Image nimage;
    /** Label having animaton. */
    JLabel label;
    /** The original pixels. */
	int[] pixels;
	/** The pixels drawn so far over the background color. */
	int[] pix;
	/** The image widzh. */
	int width;
	/**
	 * Positions to drop out by each count:
	 * start row, start column, row step, column shift per row, column step.
	 */
	int[][] pos;
	/** The count while dropping out. */
	int drawCount;
	/** Construstructor of painter.
	 * @param image The using image.
	 * @param component The using component.
	 */
	public JigPainter(Image image, Component component) {
		// Twelve steps, each applied once in row order after the border frame.
		pos = new int[][] {
			{0, 0, 4, 4, 8},
			{0, 4, 4, 4, 8},
			{2, 2, 4, 0, 4},

			{0, 2, 2, 2, 4},
			{1, 1, 2, 2, 4},
			{1, 3, 2, 2, 4},
			{0, 1, 2, 2, 4},

			{0, 3, 2, 2, 4},
			{1, 2, 2, 2, 4},
			{1, 0, 4, 0, 4},

			{3, 2, 4, 4, 8},
			{3, 6, 4, 4, 8},
		};
		// -1 means the next frame copies only the border.
		drawCount = -1;
		this.component = component;
		width = image.getWidth(null);
		pixels = PixelsLoader.getPixels(image, 0, 0, width, image.getHeight(null));
		pix = new int[pixels.length];
		setBgcolor(pix);
	}

	/** Construstructor of painter.
	 * @param label The using label.
	 * @param pixels The pixels of image using.
	 * @param width The witdh of using image.
	 * @param component The using component.
	 */
	public JigPainter(JLabel label, int[] pixels, int width, Component component) {
		pos = new int[][] {
			{0, 0, 4, 4, 8},
			{0, 4, 4, 4, 8},
			{2, 2, 4, 0, 4},

			{0, 2, 2, 2, 4},
			{1, 1, 2, 2, 4},
			{1, 3, 2, 2, 4},
			{0, 1, 2, 2, 4},

			{0, 3, 2, 2, 4},
			{1, 2, 2, 2, 4},
			{1, 0, 4, 0, 4},

			{3, 2, 4, 4, 8},
			{3, 6, 4, 4, 8},
		};
		drawCount = -1;
		this.component = component;
		this.label = label;
		this.pixels = pixels;
		this.width = width;
		pix = new int[pixels.length];
		setBgcolor(pix);
	}

	void setBgcolor(int[] pix) {
    	// Example: row 0 is 0xfffff040, row 1 is 0xff01f040 and row 2 is 0xff02f040. Red is capped
    	// at 0xff from row 255 on. A zero width makes "% w" throw ArithmeticException.
    	int rgb = 0xfffff040;
    	int val;
    	int w = width;
    	int len = pix.length;
    	// The red component grows by one with each row.
    	for (int i = 0, cnt = 0; i < len; ) {
    		pix[i] = rgb;
    		if (++i % w != 0) continue;
    		cnt++;
    		val = Math.min(0xff, cnt);
    		rgb = rgb & 0xff00ffff | val << 16;
    	}
	}
	
	@Override
	public void run() {
        // Only valid with the label constructor: the label must hold an ImageIcon, and frames are
        // drawn into that icon's own image.
        ImageIcon icon =(ImageIcon)label.getIcon();
        Image comp = icon.getImage();
        Graphics g = comp.getGraphics();
        // Shows 13 frames (the border plus 12 steps), 70 ms apart, about 0.9 s in all.
        for (;;) {
	    	Image image = nextImage();
	    	if (image == null) break;
            try {
                g.drawImage(image, 0, 0, null);
                icon.setImage(comp);
                label.repaint();
                // An interrupt only cuts this pause short; the loop goes on with the next frame.
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) { }
        }
        g.dispose();
        // Threads waiting on this painter are woken only after the last frame, with label already
        // cleared.
        label = null;
    	synchronized(this) { notifyAll(); }
    }
	
	Image nextImage() {
        // Once all steps are drawn, the pixel arrays are dropped and every later call returns
        // null.
        if (drawCount >= pos.length) {
            pixels = null;
            pix = null;
            return null;
        }
        int len = pixels.length;
        int w = width;
        int h = len / w;
        // Copies the first and last row and the first and last column.
        if (drawCount < 0) {
           int i = 0;
           for (i = 0; i < w; i++) {
               pix[i] = pixels[i];
               pix[i + w * (h - 1)] = pixels[i + w * (h - 1)];
           }
           for (i = 0; i < len; i += w) {
               pix[i] = pixels[i];
               pix[i + w - 1] = pixels[i + w - 1];
           }
        } else {
            int[] p = pos[drawCount];
            int y = p[0];
            int x = p[1];
            int ny = p[2];
            int nx = p[3];
            int step = p[4];
            // Example, pos[0] with width 16: rows 0, 4, 8 and so on. Row 0 gets columns 0 and 8,
            // and the loop ends at x=16. The next row then starts at (16+4)%8=4, giving columns 4
            // and 12. The shift depends on width modulo step.
            for (; y < h; y += ny) {
                for (; x < w; x += step) {
                    int offset = x + y * w;
                    pix[offset] = pixels[offset];
                }
                x = (x + nx) % step;
            }
        }
        drawCount++;
        nimage = ImageCreator.createImage(pix, w, len / w);
        return nimage;
    }
	/**
	 * Paint the logo.
	 * @param g The graphics to paint the logo image.
	 * @param logo The using logo.
	 */
	@Override
	public void paintLogo(Graphics g, final Logo logo) {
		Image image = nextImage();
		if (image == null) return;

        // The clip leaves out the outermost pixel ring, which holds the border copied in the first
        // frame.
        g.setClip(1, 1, image.getWidth(null)-2, image.getHeight(null)-2);
        g.drawImage(image, 0, 0, null);

        // The logo is stopped right after the last step; later calls find no image and return
        // early.
        if (drawCount >= pos.length) {
        	logo.stopPainter();
        }
	}
}
