/*
 * Holds one jigsaw piece: its front and back ARGB pixel arrays with a row width, a home position
 * (x, y), a current position (cx, cy), a grid cell (mx, my), a quarter-turn rotation and which
 * side faces up. Drawing goes through getImage, which caches an image built by createDirImage from
 * the current side and rotation. spin, setFront and reset change that state and null the cache, so
 * the next draw rebuilds the image. saveProperties and loadProperties write and read the fields in
 * one fixed order and leave out the cached image.
 */
package rabbit.jig;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import rabbit.util.ImageCreator;

public class Piece
{
  public static final int DIR_N = 0;
  public static final int DIR_W = 1;
  public static final int DIR_S = 2;
  public static final int DIR_E = 3;

  /**
   * Current drawing position, public so callers can move the piece; x and y keep the home position
   * used by reset and by the first drawImage overload.
   */
  public int cx, cy;

  /**
   * Front pixels in row-major order with width pixels per row; the height is taken as length /
   * width throughout.
   */
  private int[] pixels;
  /**
   * Back pixels, stored already mirrored by setBackPixels.
   */
  private int[] bpixels;
  private int width;
  private int x;
  private int y;
  private int mx, my;
  /**
   * Quarter turns from DIR_N, kept in 0..3 by the masking in spin.
   */
  private int dir;
  private boolean isCorner;
  private boolean isFront;
  /**
   * Cached rendered image; null means the next getImage call rebuilds it.
   */
  private Image cimage;

  protected void finalize() throws Throwable
  {
    try
    {
      // release resources obtained by this instance
      cleanup();
    }
    finally
    {
      // ensure parent resources are released as well
      super.finalize();
    }
  }

  /**
   * After this call, anything reading pixels or bpixels (getSize, isInside, drawing) throws
   * NullPointerException, so it suits only a piece that is no longer used.
   */
  public synchronized void cleanup()
  {
    cimage = null;
    pixels = null;
    bpixels = null;
  }

  public Piece()
  {}

  public Piece( int x,
    int y,
    int[] pixels,
    int width,
    int[] bpixels,
    int mx,
    int my,
    int nh,
    int nv)
  {
    isFront = true;
    cx = this.x = x;
    cy = this.y = y;
    this.pixels = pixels;
    this.bpixels = bpixels;
    this.width = width;
    this.mx = mx;
    this.my = my;
    // A corner piece lies both in the first or last column and in the first or last row of the nh
    // by nv grid.
    isCorner = (mx == 0 || mx == nh-1) && (my == 0 || my == nv-1);
  }

  public int getWidth()
  {
    return width;
  }

  public int[] getPixels()
  {
    return pixels;
  }

  public int[] getBackPixels()
  {
    return bpixels;
  }

  public void setPixels( int[] pixels)
  {
    this.pixels = pixels;
  }

  public void setBackPixels( int[] bpixels)
  {
    // A portrait piece (width smaller than height) is flipped left-right within each row; any
    // other piece is flipped top-bottom by reversing the row order. This is the same axis choice
    // setFront uses to mirror the position. Example with width 2 and height 3: index 0 (row 0,
    // column 0) goes to j = 0 * 2 + (2 - 0 - 1) = 1.
    int len = bpixels.length;
    int[] pix = new int[len];
    if( width < len / width)
    {
      for( int i = 0; i < len; i++)
      {
        int j = i / width * width + (width - i % width - 1);
        pix[j] = bpixels[i];
      }
    }
    else
    {
      for( int i = 0; i < len; i++)
      {
        int j = (len - i - 1) / width * width + (i % width);
        pix[j] = bpixels[i];
      }
    }
    this.bpixels = pix;
  }

  private Image getImage( boolean force)
  {
    synchronized( this)
    {
      // force rebuilds the image even when a cached one exists.
      if( force || cimage == null)
      {
        if( isFront)
          cimage = createDirImage( dir, pixels, width, true);
        else
          cimage = createDirImage( dir, bpixels, width, false);
      }
      return cimage;
    }
  }

  public void drawImage( Graphics g,
   ImageObserver observer,
   boolean force)
  {
    g.drawImage( getImage( force), x, y, observer);
  }

  public void drawImage( Graphics g,
   int maxx,
   int maxy,
   ImageObserver observer,
   boolean force)
  {
    // Draws at the current position clamped into the maxx by maxy area.
    Point p = getCurPoint( maxx, maxy);
    g.drawImage( getImage( force), p.x, p.y, observer);
  }

  public void drawImage( Graphics g,
   Point p,
   ImageObserver observer,
   boolean force)
  {
    // Draws relative to the origin p, i.e. at the current position shifted by -p.
    g.drawImage( getImage( force), cx - p.x, cy - p.y, observer);
  }

  /**
   * Draws only the back's outline-coloured pixels, in the pattern colour, at the home position,
   * and writes 0 everywhere else. It uses the same mirroring as setBackPixels, and builds a new
   * image on every call without caching it.
   */
  public void drawPatternImage( Graphics g,
   ImageObserver observer)
  {
    int[] bpix = bpixels;
    int len = bpix.length;
    int[] pix = new int[len];
    int outlineRGB = JigPattern.outlineRGB;
    int outlineRGB2 = JigPattern.outlineRGB2;
    int pRGB = JigPattern.patternRGB;
    if( width < len / width)
    {
      for( int i = 0; i < len; i++)
      {
        int j = i / width * width + (width - i % width - 1);
        if( bpix[i] == outlineRGB || bpix[i] == outlineRGB2)
          pix[j] = pRGB;
        else
          pix[j] = 0;
      }
    }
    else
    {
      for( int i = 0; i < len; i++)
      {
        int j = (len - i - 1) / width * width + (i % width);
        if( bpix[i] == outlineRGB || bpix[i] == outlineRGB2)
          pix[j] = pRGB;
        else
          pix[j] = 0;
      }
    }
    Image image = ImageCreator.createImage( pix, width, bpixels.length / width);
    g.drawImage( image, x, y, observer);
  }

  public Dimension getSize( Dimension s)
  {
    // Odd directions are quarter turns, so width and height swap.
    if( (dir & 1) == 0)
    {
      s.width = width;
      s.height = pixels.length / width;
    }
    else
    {
      s.width = pixels.length / width;
      s.height = width;
    }
    return s;
  }

  public Dimension getSize()
  {
    return getSize( new Dimension());
  }

  public int getDir()
  {
    return dir;
  }

  public boolean isFront()
  {
    return isFront;  
  }

  public void setFront( boolean isFront, int maxx, int maxy)
  {
    synchronized( this)
    {
      if( this.isFront != isFront)
      {
        Dimension size = getSize();
        // Turning over mirrors the current position: left-right around maxx for a portrait extent,
        // top-bottom around maxy otherwise. Example with maxx = 100, cx = 40 and width 20: cx
        // becomes 100 - (40 + 20 - 100) + 1 = 141.
        if( size.width < size.height)
        {
          cx = maxx - (cx + size.width - maxx) + 1;
        }
        else
        {
          cy = maxy - (cy + size.height - maxy) + 1;
        }
        this.isFront = isFront;
        cimage = null;
      }
    }
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public int getMx()
  {
    return mx;
  }

  public int getMy()
  {
    return my;
  }

  public boolean isCorner()
  {
    return isCorner;
  }

  public boolean isTouch( Piece p)
  {
    if( (mx == p.mx && (my + 1 == p.my || my - 1 == p.my)) ||
      (my == p.my && (mx + 1 == p.mx || mx - 1 == p.mx)))
      return true;
    return false;
  }

  public void reset( int x, int y)
  {
    synchronized( this)
    {
      // (x, y) is an offset added to the home position.
      cx = x + this.x;
      cy = y + this.y;
      // The cache is dropped only when the rotation or the side actually changes.
      if( dir != DIR_N || !isFront)
      {
        cimage = null;
        dir = DIR_N;
        isFront = true;
      }
    }
  }

  /**
   * Rotates by cnt quarter turns around the point (maxx, maxy), moving cx and cy as well as
   * changing dir. Masking with 3 makes negative counts turn the other way (cnt = -1 acts as 3).
   * Example with maxx = maxy = 10, cx = 4, cy = 6 and width 3: tx = 6 and ty = 4, so one turn
   * gives cx = 6 and cy = 10 - (3 - 6 - 1) = 14.
   */
  public void spin( int cnt, int maxx, int maxy)
  {
    if( (cnt & 3) == 0)
      return;

    synchronized( this)
    {
      if( (cnt & 3) != 0)
      {
        int tx = maxx - cx;
        int ty = maxy - cy;
        Dimension size = getSize();
        int width = size.width;
        int height = size.height;
        switch( cnt & 3)
        {
        case 1:
          cx = maxx - ty;
          cy = maxy - (width - tx - 1);
          break;
        case 2:
          cx = maxx - (width - tx - 1);
          cy = maxy - (height - ty - 1);
          break;
        case 3:
          cx = maxx - (height - ty - 1);
          cy = maxy - tx;
          break;
        default:
          System.err.println( "Piece.spin: " + mx + "x" + my + ": dir " + dir + " + cnt " + (cnt&3) + "->" + ((dir + cnt) & 3) + ": illegal!");
          break;
        }
        dir = (dir + cnt) & 3;
        cimage = null;
      }
    }
  }

  /**
   * Works in two passes: the pixels are first rotated into npix for dir, and only then are the
   * edge pixels shaded, so the dark bottom and right and the light top and left stay in screen
   * orientation whatever the rotation.
   */
  Image createDirImage( int dir, int[] pixels, int width, boolean isFront)
  {
    int length = pixels.length;
    int[] npix = new int[length];
    int nwid, nhei;

    switch( dir)
    {
    default:
      // An unknown dir is reported and then falls through to DIR_N, copying the pixels unrotated.
      System.err.println( "Piece.createDirImage: " + mx + "x" + my + ": dir " + dir + ": illegal!");
    case DIR_N:
      {
        nwid = width;
        for( int i = 0; i < length; i++)
          npix[i] = pixels[i];
      }
      break;
    case DIR_W:
      {
        // Output rows are source columns: j steps down one column by adding width, and on running
        // past the end jumps to the top of the column to its left by subtracting length + 1. With
        // width 3 and height 2 the read order is 2, 5, 1, 4, 0, 3.
        nwid = length / width;
        for( int i = 0, j = -1; i < length; i++)
        {
          j += width;
          if( j >= length)
            j -= length + 1;
          npix[i] = pixels[j];
        }
      }
      break;
    case DIR_S:
      {
        nwid = width;
        // Reading the array backwards gives the half turn.
        for( int i = 0, j = length - 1; i < length; i++, j--)
          npix[i] = pixels[j];
      }
      break;
    case DIR_E:
      {
        // Mirror of DIR_W: walks the columns upward from the bottom, starting at the leftmost
        // column; width 3 and height 2 read 3, 0, 4, 1, 5, 2.
        nwid = length / width;
        for( int i = 0, j = length; i < length; i++)
        {
          j -= width;
          if( j < 0)
            j += length + 1;
          npix[i] = pixels[j];
        }
      }
      break;
    }
    nhei = length / nwid;

    int oRGB = PiecesCreator.outsideRGB;
    for( int y = 0, y_nwid = 0; y < nhei; y++, y_nwid += nwid)
    {
      // Only pixels whose alpha byte is exactly 0x80 are tested, and the first matching test wins,
      // in the order bottom edge, right edge, top edge, left edge.
      for( int x = 0; x < nwid; x++)
        if( (npix[x + y_nwid] & 0xff000000) == 0x80000000)
        {
          int rgb = npix[x + y_nwid] & 0x00ffffff;
          int r = (rgb >> 16) & 0xff;
          int g = (rgb >> 8) & 0xff;
          int b = rgb & 0xff;
          // Bottom edge: the last row, or outside below and a non-0x80 inside pixel above. This
          // pixel drops to 55% and the one above to 90%, so r = 200 gives 110 and 180.
          if( y + 1 >= nhei ||
            (npix[x + y_nwid + nwid] == oRGB &&
            (y > 0 && npix[x + y_nwid - nwid] != oRGB &&
            (npix[x + y_nwid - nwid] & 0xff000000) != 0x80000000)))
          {
            npix[x + y_nwid] =
              0xff000000 |
              ((int)(0.55f * r) << 16) |
              ((int)(0.55f * g) << 8) |
              ((int)(0.55f * b));
            if( y > 0)
              npix[x + y_nwid - nwid] =
                0xff000000 |
                ((int)(0.9f * r) << 16) |
                ((int)(0.9f * g) << 8) |
                ((int)(0.9f * b));
          }
          else
          if( x + 1 >= nwid ||
            (npix[x + 1 + y_nwid] == oRGB &&
            (npix[x - 1 + y_nwid] != oRGB &&
            (npix[x - 1 + y_nwid] & 0xff000000) != 0x80000000)))
          {
            npix[x + y_nwid] =
              0xff000000 |
              ((int)(0.55f * r) << 16) |
              ((int)(0.55f * g) << 8) |
              ((int)(0.55f * b));
            if( x > 0)
              npix[x - 1 + y_nwid] =
                0xff000000 |
                ((int)(0.9f * r) << 16) |
                ((int)(0.9f * g) << 8) |
                ((int)(0.9f * b));
          }
          else
          if( y == 0 ||
            (npix[x + y_nwid - nwid] == oRGB &&
            (npix[x + y_nwid + nwid] != oRGB &&
            (npix[x + y_nwid + nwid] & 0xff000000) != 0x80000000)))
          {
            // The top edge lightens the pixel below, not this one; the +1 and the larger factors
            // for dark colours keep black from staying black. A channel of 20 (max under 32) gives
            // min(255, 2.5 * 21) = 52, and an all-black pixel gives 5 * 1 = 5 per channel. Because
            // the pixel below becomes fully opaque before the scan reaches it, it is no longer
            // tested as a 0x80 pixel.
            float fm = 1.2f;
            if( Math.max( Math.max( r, g), b) < 8)
              fm = 5.0f;
            else
            if( Math.max( Math.max( r, g), b) < 32)
              fm = 2.5f;
            if( y + 1 < nhei)
              npix[x + y_nwid + nwid] =
              0xff000000 |
              (Math.min( 255, (int)(fm * (r+1))) << 16) |
              (Math.min( 255, (int)(fm * (g+1))) << 8) |
              (Math.min( 255, (int)(fm * (b+1))));
          }
          else
          if( x == 0 ||
            (npix[x - 1 + y_nwid] == oRGB &&
            (npix[x + 1 + y_nwid] != oRGB &&
            (npix[x + 1 + y_nwid] & 0xff000000) != 0x80000000)))
          {
            // The left edge works like the top edge on the pixel to the right, with smaller boost
            // factors.
            float fm = 1.2f;
            if( Math.max( Math.max( r, g), b) < 8)
              fm = 3.0f;
            else
            if( Math.max( Math.max( r, g), b) < 32)
              fm = 1.5f;
            if( x + 1 < nwid)
              npix[x + 1 + y_nwid] =
                0xff000000 |
                (Math.min( 255, (int)(fm * (r+1))) << 16) |
                (Math.min( 255, (int)(fm * (g+1))) << 8) |
                (Math.min( 255, (int)(fm * (b+1))));
          }
        }
    }

    return ImageCreator.createImage( npix, nwid, nhei);
  }

  /**
   * Clamps the current position so the rotated extent fits within 0..maxx and 0..maxy without
   * changing cx or cy; setCurPoint stores the result.
   */
  public Point getCurPoint( int maxx, int maxy)
  {
    int x = cx;
    int y = cy;

    Dimension size = getSize();

    if( x < 0)
      x = 0;
    else
    if( x + size.width > maxx)
      x = maxx - size.width;
    if( y < 0)
      y = 0;
    else
    if( y + size.height > maxy)
      y = maxy - size.height;
    return new Point( x, y);
  }

  public void setCurPoint( int maxx, int maxy)
  {
    Point p = getCurPoint( maxx, maxy);
    cx = p.x;
    cy = p.y;
  }

  /**
   * Maps the point back through the rotation into unrotated piece coordinates, and for the back
   * through the same mirror that setBackPixels uses. It then tests the front pixel array, so both
   * sides are hit-tested against one shape. The bounds checks come before pixels[i] in the
   * condition, so an index computed from a point outside the piece is never read.
   */
  public boolean isInside( int mx, int my,
    int maxx, int maxy)
  {
    Point p = getCurPoint( maxx, maxy);

    int width = this.width;
    int height = pixels.length / width;

    getSize();

    int x, y;
    int dir = getDir();
    switch( dir)
    {
    default:
      x = mx - p.x;
      y = my - p.y;
      break;
    case DIR_N:
      x = mx - p.x;
      y = my - p.y;
      break;
    case DIR_W:
      x = width - (my - p.y) - 1;
      y = mx - p.x;
      break;
    case DIR_S:
      x = width - (mx - p.x) - 1;
      y = height - (my - p.y) - 1;
      break;
    case DIR_E:
      x = my - p.y;
      y = height - (mx - p.x) - 1;
      break;
    }

    int i;

    if( isFront)
      i = x + y * width;
    else
    if( width >= pixels.length / width)
      i = x % width + (height - y - 1) * width;
    else
      i = width - x - 1 + y * width;
    if( x < 0 || x >= width || y < 0 || y >= height ||
      pixels[i] == PiecesCreator.outsideRGB)
      return false;
    return true;
  }

  public String toString()
  {
    return "rabbit.jig.Piece[x " + x +
      ": y " + y + ": cx " + cx + ": cy " + cy +
      ": mx " + mx + ": my " + my + "]";
  }

  /**
   * loadProperties must read the fields in exactly this order.
   */
  public void saveProperties( ObjectOutputStream oos) throws IOException
  {
    oos.writeBoolean( isCorner);
    oos.writeBoolean( isFront);
    oos.writeInt( width);
    oos.writeInt( dir);
    oos.writeInt( x);
    oos.writeInt( y);
    oos.writeInt( cx);
    oos.writeInt( cy);
    oos.writeInt( mx);
    oos.writeInt( my);
    oos.writeObject( pixels);
    oos.writeObject( bpixels);
  }

  public void loadProperties( ObjectInputStream ois) throws IOException, ClassNotFoundException
  {
    isCorner = ois.readBoolean();
    isFront = ois.readBoolean();
    width = ois.readInt();
    dir = ois.readInt();
    x = ois.readInt();
    y = ois.readInt();
    cx = ois.readInt();
    cy = ois.readInt();
    mx = ois.readInt();
    my = ois.readInt();
    pixels = (int[]) ois.readObject();
    bpixels = (int[]) ois.readObject();
  }
}
