/*
 * Provides an interactive sizing surface for the puzzle. It draws a rectangle at SCALE of the
 * chosen image size, divided into a grid of pieces. The user resizes the rectangle by dragging its
 * right or bottom 4-pixel edge, and changes the piece size by dragging inside it. width and height
 * hold the size in unscaled units, kept to the image's aspect ratio and held between a small bound
 * from JigPattern and a large bound from the desktop. pieceZoom times PATTERN_W is the piece side,
 * from which the across and down counts and the total follow. A press records the starting state,
 * each drag recomputes through setCurXY and reports to the owning JigDesign, and each resize
 * re-renders a dashed background grid into dimage.
 */
package rabbit.jig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;

import javax.swing.JPanel;

import rabbit.util.ImageCreator;
import rabbit.util.PixelsLoader;

public class JigDesignBoard extends JPanel {
	/**
	 * This factor is applied both to the drawn rectangle and to the three size bounds, and drag
	 * distances are divided by it to convert back to unscaled units.
	 */
	public final static float SCALE = 0.7f;
	private Image dimage;
	private boolean isVertical, isPressed, isDragged, isInside;
	private JigDesign jigDesign;
	private int width, height, initWidth, initHeight;
  private float wperh;
	private float pieceZoom;
	private int largeWidth, largeHeight, smallWidth, smallHeight;
  private int beginWidth, beginHeight;
  private int beginX, beginY, prevX, prevY, curX, curY;
	private float beginZoom;
  
  public JigDesignBoard(JigDesign design, 
      int hh, int vv,
      float zoom) {
    Dimension desktopSize = JigDesktop.getDesktopSize();
    Dimension suitedSize = JigPattern.getSuitedSize();
    // Leaves a 16-pixel margin on each axis of the desktop.
    desktopSize.width -= 16;
    desktopSize.height -= 16;
    // Fits the image's aspect ratio inside the desktop. For example, a 1000×700 area and a 400×300
    // image give 1000/400 = 2.5 against 700/300 ≈ 2.33, so the width becomes round(700/300 × 400)
    // = 933, for a large bound of 933×700.
    if ((float) desktopSize.width / hh > 
      (float) desktopSize.height / vv) {
      desktopSize.width = 
        Math.round((float) desktopSize.height / vv * hh);
    } else {
      desktopSize.height = 
        Math.round((float) desktopSize.width / hh * vv);
    }
    // Stretches the longer side of the small bound by the image's aspect ratio. For example, a
    // 400×300 image multiplies the suited width by 4/3.
    if (hh > vv) {
      suitedSize.width = Math.round((float) suitedSize.width * hh / vv);
    } else {
      suitedSize.height = Math.round((float) suitedSize.height * vv / hh);
    }
    jigDesign = design;
    width = hh;
    height = vv;
    initWidth = hh;
    initHeight = vv;
    // The aspect ratio is used by scaleImage to derive one side from the other while dragging.
    wperh = (float) hh / vv;
    largeWidth = desktopSize.width;
    largeHeight = desktopSize.height;
    smallWidth = suitedSize.width;
    smallHeight = suitedSize.height;
    pieceZoom = zoom;
    // The dashed grid image is rebuilt whenever the board's size changes, because it is rendered
    // at the component's current size.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent event) {
        setBuffer();
      }
    });
  }

  /**
   * The count across is width divided by the piece side. For example, width 800 with zoom ×
   * PATTERN_W = 100 gives 8.0; the result can be fractional.
   */
  public float getNH() {
    return width / (pieceZoom * JigPattern.PATTERN_W);
  }
  public float getNV() {
    return height / (pieceZoom * JigPattern.PATTERN_W);
  }
  /**
   * Each direction is rounded separately before multiplying. For example, 7.6 by 5.4 gives 8 × 5 =
   * 40 pieces.
   */
  public int getPiecesCount() {
    return Math.round(getNH()) * Math.round(getNV());
  }
  
	public float getZoom() {
		return pieceZoom;
	}
	
	public Dimension getDesignedSize() {
		return new Dimension(width, height);
	}

	public Dimension getImageSize() {
		return new Dimension(initWidth, initHeight);
	}

  public Dimension getScaleSize() {
    return new Dimension(Math.round(SCALE * width),
                         Math.round(SCALE * height));
  }
  
  /**
   * The preferred size equals the largest rectangle, so the scroll pane can show the full range of
   * resizing.
   */
  public Dimension getPreferredSize() {
    return getMaximumSize();
  }
  public Dimension getMaximumSize() {
    return new Dimension(Math.round(SCALE * largeWidth),
                         Math.round(SCALE * largeHeight));
  }
  public Dimension getMinimumSize() {
    return new Dimension(Math.round(SCALE * smallWidth),
                         Math.round(SCALE * smallHeight));
  }
  
  public void paint(Graphics g) {
    Dimension ss = getSize();
    g.setColor(Color.white);
    g.fillRect(0, 0, ss.width, ss.height);
    drawScale(g);
	}

  /**
   * Renders the dashed grid onto white, reads back its pixels and rebuilds the image with the
   * white made transparent. This lets drawScale lay the grid over its coloured fill.
   */
  public void setBuffer() {
    Dimension size = getSize();
    int w = size.width;
    int h = size.height;
    Image image = createImage(w, h);
    Graphics gc = image.getGraphics();
    gc.setColor(Color.white);
    gc.fillRect(0, 0, w, h);
    drawSquare(gc);
    int[] source = PixelsLoader.getPixels(image, 0, 0, w, h);
    int num = source.length;
    int[] pixels = new int[num];
    // opaque white becomes fully transparent
    for (int i = 0; i < num; i++) {
      if (source[i] == -1) {
        pixels[i] = 0x00ffffff;
      } else {
        pixels[i] = source[i];
      }
    }
    dimage = ImageCreator.createImage(pixels, w, h);
    gc.dispose();
  }
  
  public void drawSquare(Graphics g) {
    Graphics2D g2d = (Graphics2D) g;
    GeneralPath gpath = new GeneralPath();
    float[] dashes = {1, 2};
    g2d.setStroke(new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1, dashes, 0));
    Dimension max = getMaximumSize();
    // Lines are spaced about 0.49 of a pattern width, spread evenly over the maximum area. For
    // example, a 700-pixel width with p = 49 gives n1 = round(14.29) = 14 columns, with lines at
    // 700·i/14 = 50, 100, and so on.
    float p = 0.49f * JigPattern.PATTERN_W;
    int n1 = Math.round(max.width / p);
    int n2 = Math.round(max.height / p);
    g2d.setColor(Color.gray);
    for (int i = 1; i < n2; i++) {
      float y = Math.round(max.height * i / (float) n2);
      gpath.moveTo(0, y);
      gpath.lineTo(max.width, y);
    }
    for (int i = 1; i < n1; i++) {
      float x = Math.round(max.width * i / (float) n1);
      gpath.moveTo(x, 0);
      gpath.lineTo(x, max.height);
    }
    g2d.draw(gpath);
    gpath.reset();
    // Restores the default solid stroke, so that later drawing with the same Graphics is not
    // dashed.
    g2d.setStroke(new BasicStroke());
  }
  
	public void drawScale(Graphics g) {
    Dimension ss = getScaleSize();
    Dimension max = getMaximumSize();
    Dimension min = getMinimumSize();
    int x = 0, y = 0, w = ss.width, h = ss.height;
    float nph = getNH();
    float npv = getNV();
    // While the mouse is pressed, fractional counts are used so the grid lines slide smoothly.
    // Once released, the counts snap to whole pieces, matching getPiecesCount.
    if (isPressed == false) {
      nph = Math.round(nph);
      npv = Math.round(npv);
    }

    g.setColor(new Color(0x00e0d0ff));
    g.fillRect(x, y, w, h);
    g.drawImage(dimage, 0, 0, null);
    g.setColor(Color.gray);
    // The two gray outlines mark the minimum and maximum sizes the rectangle may reach.
    g.drawRect(x, y, min.width - 1, min.height - 1);
    g.drawRect(x, y, max.width - 1, max.height - 1);
    g.setColor(new Color(0x5030d0));
    // Four nested outlines draw a 4-pixel frame. It matches the 4-pixel edge band that isOnCursor
    // treats as the resize handle.
    g.drawRect(x, y, w - 1, h - 1);
    g.drawRect(x + 1, y + 1, w - 3, h - 3);
    g.drawRect(x + 2, y + 2, w - 5, h - 5);
    g.drawRect(x + 3, y + 3, w - 7, h - 7);
    // With npv at 5.4, lines are drawn for i = 1 to 5 at h·i/5.4, so the last row is only partly
    // shown.
    for (float i = 1; i < npv; i ++) {
			int y1 = Math.round(h * i / npv);
			g.drawLine(0, y1, w - 1, y1);
    }
    for (float i = 1; i < nph; i ++) {
			int x1 = Math.round(w * i / nph);
			g.drawLine(x1, 0, x1, h - 1);
    }
  }
  
  protected void processMouseEvent(MouseEvent evt) {
    int x = evt.getX(); 
    int y = evt.getY();
    switch (evt.getID()) {
      case MouseEvent.MOUSE_PRESSED:
      // A press on the edge starts a resize and records the starting scaled size. A press inside
      // starts a piece-size drag. A press elsewhere leaves isDragged false, so the drags that
      // follow are ignored.
      if (isOnCursor(x, y)) {
        isVertical = isVertical(x, y);        
        curX = x;
        prevX = x;
        beginX = x;
        curY = y;
        prevY = y;
        beginY = y;
        beginZoom = pieceZoom;
        Dimension ss = getScaleSize();
        beginWidth = ss.width;
        beginHeight = ss.height;
        isInside = false;
        isDragged = true;
      } else if (isInsideCursor(x, y)) {
        curX = x;
        prevX = x;
        beginX = x;
        curY = y;
        prevY = y;
        beginY = y;
        beginZoom = pieceZoom;
        isInside = true;
				isDragged = true;
      }
      // Set for every press, even outside the rectangle, so drawScale switches to fractional
      // counts until the release.
      isPressed = true;
      repaint();
      break;
      case MouseEvent.MOUSE_RELEASED:
			isDragged = false;
      isPressed = false;
      repaint();
			break;
      case MouseEvent.MOUSE_ENTERED:
      // The cursor is not changed while a button is held, so the resize or move cursor stays in
      // place during a drag.
      if (isPressed == false) {
        checkCursor(x, y);
      }
      break;
    }
  }

  protected void processMouseMotionEvent(MouseEvent evt) {
    int x = evt.getX();
    int y = evt.getY();
    switch (evt.getID()) {
      case MouseEvent.MOUSE_MOVED:
      checkCursor(x, y);
      break;
      case MouseEvent.MOUSE_DRAGGED:
			if (isDragged) {
        // Clears the status first, so a message remains only if this step clamps a size or zoom
        // again.
        jigDesign.setState(null);
        setCurXY(x, y);
				jigDesign.setPiecesCount(getPiecesCount());
			}
      break;
    }
  }

  void checkCursor(int x, int y) {
    if (isOnCursor(x, y)) {
      if (isVertical(x, y)) {
        setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
      } else {
        setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
      }
    } else if (isInsideCursor(x, y)) {
      setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    } else {
      setCursor(Cursor.getDefaultCursor());
    }
  }

  /**
   * Returns true within the last 4 pixels of the right edge or the bottom edge of the drawn
   * rectangle.
   */
  boolean isOnCursor(int x, int y) {
      Dimension ss = getScaleSize();
      if ((x < ss.width && x >= ss.width - 4
        && y >= 0 && y < ss.height) || 
          (y < ss.height && y >= ss.height - 4
            && x >= 0 && x < ss.width)) {
        return true;
      } else {
        return false;
      }
  }
  
  boolean isInsideCursor(int x, int y) {
    Dimension ss = getScaleSize();
    if (x >= 4 && x < ss.width - 4 
      && y >= 4 && y < ss.height - 4) {
      return true;
    }
    return false;
  }

  /**
   * The bottom band is checked first, so the bottom-right corner counts as a vertical resize.
   */
  boolean isVertical(int x, int y) {
    Dimension ss = getScaleSize();
    if (y < ss.height && y >= ss.height - 4) {
      return true;
      } else {
      return false;
    }
  }
  
  void setCurXY(int x, int y) {
    prevX = curX;
    prevY = curY;
    curX = x;
    curY = y;
    if (isInside) {
      scalePiece();
    } else {
      scaleImage();
    }
  }

  /**
   * Adds the pointer's scaled movement to the starting scaled size and divides by SCALE to get
   * unscaled units. For example, beginHeight 210 dragged 35 pixels down gives 245 / 0.7 = 350 for
   * height, and width is then wperh × 350. Each side is then held within its bounds, and the zoom
   * is recomputed from the zoom at the press.
   */
  void scaleImage() {
    if (isVertical) {
      height = Math.round((beginHeight + curY - beginY) / SCALE);
      width = Math.round(wperh * height);
    } else {
      width = Math.round((beginWidth + curX - beginX) / SCALE);
      height = Math.round(width / wperh);
    }
    boolean isLarge = false;
    boolean isSmall = false;
    if (width > largeWidth) {
      width = largeWidth;
      isLarge = true;
    } else if (width < smallWidth) {
      width = smallWidth;
      isSmall = true;
    }
    if (height > largeHeight) {
      height = largeHeight;
      isLarge = true;
    } else if (height < smallHeight) {
      height = smallHeight;
      isSmall = true;
    }
    // If one side is too large and another too small, the large-size message is shown.
    if (isLarge) {
      jigDesign.setState(JigLocale.imageSizeLarge);
    } else if (isSmall) {
			jigDesign.setState(JigLocale.imageSizeSmall);
		}
    pieceZoom = 
      checkZoom(beginZoom, width, height);
    repaint();
  }
  
  /**
   * Scales the starting zoom by how far the pointer now is from the origin, compared with where it
   * was pressed, along the axis it moved most. For example, pressing at y = 100 and dragging to y
   * = 150 mainly vertically multiplies the zoom by 1.5.
   */
  void scalePiece() {
    float zoom;
    if (Math.abs(curX - beginX) < Math.abs(curY - beginY)) {
      zoom = beginZoom * ((float) curY / beginY);
    } else {
      zoom = beginZoom * ((float) curX / beginX);
    }
    pieceZoom = 
      checkZoom(zoom, width, height);
		// If checkZoom lowered the zoom, the pieces were too large for the image; if it raised the
		// zoom, they were below the minimum.
		if (pieceZoom < zoom) {
			jigDesign.setState(JigLocale.pieceSizeLarge);
		} else if (pieceZoom > zoom) {
			jigDesign.setState(JigLocale.pieceSizeSmall);
		}
    repaint();
  }
  
	/**
	 * Returns PIECE_ZOOM_SMALL for any zoom below it, even if that leaves fewer than two pieces on
	 * a side. Otherwise it caps the zoom by each side's two-piece limit. For example, width 300
	 * with zoom × PATTERN_W = 200 gives 1.5 pieces, so the zoom is cut until the piece side is
	 * 150.
	 */
	public static float checkZoom(float zoom, int width, int height) {
    float dzoom;
    if (zoom < JigDesktop.PIECE_ZOOM_SMALL) {
      dzoom = JigDesktop.PIECE_ZOOM_SMALL;
    } else {
      float tzoom = zoom;
      // keep at least two pieces in each direction
      if (width / (zoom * JigPattern.PATTERN_W) < 2f) {
        tzoom = width / (float) JigPattern.PATTERN_W / 2f;
      }
      if (height / (zoom * JigPattern.PATTERN_W) < 2f) {
        tzoom = Math.min(tzoom, height / (float) JigPattern.PATTERN_W / 2f);
      }
      dzoom = Math.min(zoom, tzoom);
    }
		return dzoom;
	} 
	
}
