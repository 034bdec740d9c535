/*
 * Cuts a model image into jigsaw pieces, using a pattern image of the same size in which each
 * piece is a connected region of one color. create() reads both pixel arrays, then visits the
 * piece grid line by line, calling createPixels to flood-fill one region from a seed point and
 * build that piece's pixels and bounds. setOutLine finishes each line only once the next line
 * exists, and the finished line is then handed to listeners as a PiecesCreateEvent. The pattern
 * array is rewritten in place as regions and outline pixels are claimed, so each call depends on
 * the ones before it. cancel(), called from another thread, sets isCanceled under syncWait and
 * waits on this until create() sets isEnded.
 */
package rabbit.jig;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Stack;

import javax.swing.JDialog;

import rabbit.jig.event.PiecesCreateEvent;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.MessageDialog;
import rabbit.util.PixelsLoader;

public class PiecesCreator {

    static final boolean MAC = false;
    static final boolean DEBUG_DIALOG = false;
    static int outsideRGB = 0; // transparent black

    /**
     * Written over each pattern pixel once its run is filled, so createPixels never scans a pixel
     * twice and skips seeds that land in filled areas.
     */
    static final int backRGB = 0xFF689070;
    private Object syncWait = new Object();
    private Object syncNotify = new Object();
    boolean isCreated;
    boolean isCanceled;
    boolean isEnded; // create() has returned, by success or by failure

    WaitingTime waitingTime;

    JigDesktop jigDesktop;
    Image modelImage;
    Image patternImage;
    Dimension imageSize;
    /**
     * Piece counts across and down, read from the pattern; create() swaps their loop roles when
     * the image is taller than wide.
     */
    int nh;
    int nv;

    public PiecesCreator() {
    }

    public PiecesCreator(JigDesktop jigDesktop, JigPattern jigPattern,
                  Image modelImage) {
        this.jigDesktop = jigDesktop;
        this.modelImage = modelImage;
        patternImage = jigPattern.getImage();
        imageSize = jigPattern.getImageSize();
        nh = jigPattern.getPatternHorizontal();
        nv = jigPattern.getPatternVertical();
    }

    PiecesCreateListener listener;

    public void addPiecesCreateListener(PiecesCreateListener l) {
        // The listener is combined through EventMulticaster; create() checks it for null before
        // firing.
        listener = EventMulticaster.add(listener, l);
    }

    public void removePiecesCreateListener(PiecesCreateListener l) {
        listener = EventMulticaster.remove(listener, l);
    }

    public WaitingTime getWaitingTime() {
        // Built lazily from the desktop's piece count on the first call, then reused.
        if (waitingTime == null) {
            waitingTime = new WaitingTime(jigDesktop.getPiecesCount());
        }
        return waitingTime;
    }

    public int getNH() {
        return nh;
    }

    public int getNV() {
        return nv;
    }

    /**
     * Blocks until create() reaches its end and calls notifyAll. Returns at once if creation has
     * finished, however it ended, or a cancel was already requested.
     */
    public void cancel() {
        if (!isCanceled) {
          if (!isCreated) {
            try {
                // The flag is set under syncWait, the lock create() holds while it checks the flag
                // and fires each line event, so no event starts after this block exits.
                synchronized (syncWait) {
                  isCanceled = true;
                }
                // Waits on this, which create()'s final block notifies after setting isEnded; an
                // interrupt ends the wait silently.
                synchronized (this) {
                  while (!isEnded) wait();
                }
            } catch (InterruptedException ex) {
            }
          }
        }
    }

    /*
     * create pieces
     */
    public void create() {
        try {
            try {
              // Pauses 100 ms before any work; an interrupt is only printed.
              Thread.sleep(100);
            } catch (InterruptedException ex) {
              ex.printStackTrace();
            }
            int width = imageSize.width;
            int height = imageSize.height;
            int bodyRGB = JigPattern.getBodyColor().getRGB();
            int[] mpix = PixelsLoader.getPixels(modelImage, 0, 0, width, height);
            // The image fields are cleared once their pixels are read, so a second create() call
            // has no images to read.
            modelImage = null;
            int[] ppix = PixelsLoader.getPixels(patternImage, 0, 0, width, height);
            patternImage = null;
            int len = ppix.length;
            // Model pixels outside the pattern's body color keep their RGB but get alpha byte
            // 0x80; the pattern array is not changed here.
            for (int i = 0; i < len; i++) {
              if (ppix[i] != bodyRGB) {
                mpix[i] = mpix[i] & 0xFFFFFF | 0x80000000;
              }
            }
            /*
             * create pieces
             */
            Dimension whd = new Dimension();
            Point bp = new Point();
            Point ep = new Point();
            int[][] dbpix = new int[1][];
            int[] xy = new int[2];
            int[] pxy = new int[2];
            int[] nhv = new int[2];
            int iw;
            int ih;
            // iw and ih map horizontal and vertical onto loop index 0 (outer) and 1 (inner): a
            // wide image walks columns of pieces top to bottom, a tall one walks rows left to
            // right. xy and pxy are indexed the same way, so xy[iw] is always the seed x and
            // pxy[iw] the horizontal grid index.
            if (width >= height) {
              iw = 0;
              ih = 1;
            }
            else {
              iw = 1;
              ih = 0;
            }
            nhv[iw] = nh;
            nhv[ih] = nv;
            // txy remembers, for each inner position, the far edge (ep.x or ep.y) of the piece
            // last made there, so the next outer line seeds just past it.
            int[] txy = new int[nhv[1]];
            Piece[][] pieceLines = new Piece[nhv[0]][];
            ArrayList rectangles = new ArrayList();
            // The pattern color at (1,1) is taken as the region color that createPixels floods.
            int baseRGB = ppix[1 + width];
            for (pxy[0] = 0; pxy[0] < nhv[0]; pxy[0]++) {
              Piece[] pieceLine = new Piece[nhv[1]];
              for (xy[1] = 1, pxy[1] = 0; pxy[1] < nhv[1];
                   pxy[1]++) {
                // Seeds sit one pixel past the previous pieces' bounding edges. The first piece
                // starts at (1,1); in the wide case, if the piece above ends at ep.y 40, the next
                // seed's y is 41, and its x is one past the right edge of the piece to its left.
                xy[0] = txy[pxy[1]] + 1;

                // create piece image
                int[] dmpix =
                    createPixels(dbpix, whd, bp, ep, xy[iw], xy[ih],
                                 mpix, ppix, width, rectangles, baseRGB);

                // create Piece
                pieceLine[pxy[1]] =
                    new Piece(bp.x, bp.y, dmpix, whd.width,
                              dbpix[0],
                              pxy[iw], pxy[ih], nhv[iw], nhv[ih]);
                // Records the edges that place the next seeds; ep is the bounding corner that
                // createPixels just filled in.
                if (iw == 0) {
                  txy[pxy[1]] = ep.x;
                  xy[1] = ep.y + 1;
                }
                else {
                  txy[pxy[1]] = ep.y;
                  xy[1] = ep.x + 1;
                }
              }
              // Outlines are finished one line late: the current line's createPixels has already
              // marked the shared outline pixels it took, so setOutLine only fills pixels still
              // left unmarked.
              if (pxy[0] > 0) { // make outline
                setOutLine(pieceLines[pxy[0] - 1], mpix, ppix, width,
                           pxy[0] - 1);
                synchronized (syncWait) {
                  if (isCanceled) {
                    // Stops before firing; lines already sent stay sent.
                    break;
                  }
                  // Read once into a local, so the null check and the call use the same chain.
                  PiecesCreateListener listener = this.listener;
                  if (listener != null) {
                    listener.piecesCreated(new PiecesCreateEvent(this, pieceLines[pxy[0] -
                        1]));
                  }
                }
              }
              pieceLines[pxy[0]] = pieceLine;
            }
            // After the loop pxy[0] equals the outer count, so index pxy[0]-1 is the last line,
            // which the loop never outlined or sent.
            synchronized (syncWait) {
              if (!isCanceled) {
                // make outline of last pieces
                setOutLine(pieceLines[pxy[0] - 1], mpix, ppix, width,
                           pxy[0] - 1);
                PiecesCreateListener listener = this.listener;
                if (listener != null) {
                    listener.piecesCreated(new PiecesCreateEvent(this,
                        pieceLines[pxy[0] - 1]));
                }
              }
            }
            // Also reached after a cancel, since the break only leaves the loop.
            isCreated = true;
        }
        catch (OutOfMemoryError ex) {
          // Out of memory is caught first: the desktop is cleared before reporting, and the
          // program quits unless it is already quitting.
          jigDesktop.clearAll();
          System.err.println("PiecesCreator.run: " + ex);
          if (!jigDesktop.isQuit) {
            MessageDialog.errorMessage(JigLocale.outOfMemoryError);
            jigDesktop.quit(1);
          }
        }
        catch (Exception ex) {
          ex.printStackTrace();
          if (!jigDesktop.isQuit) {
              MessageDialog.errorMessage(ex);
              jigDesktop.quit(1);
          }
        }
        catch (Error ex) {
          ex.printStackTrace();
          if (!jigDesktop.isQuit) {
              MessageDialog.errorMessage(ex);
              jigDesktop.quit(1);
          }
        }
        // Wakes a cancel() waiting on this. Only a cancel makes anyone wait; isEnded lets a
        // cancel() that comes later, or reaches its wait late, return at once.
        synchronized (syncWait) {
          isEnded = true;
          if (isCanceled) {
            synchronized (this) {
              notifyAll();
            }
          }
        }
    }
    
    public boolean isCreated() {
        return isCreated;
    }
    
    /*
     * create a piece image
     */
    public int[] createPixels(int[][] dbpix, Dimension whd, Point bp, Point ep,
                              int x,
                              int y, int[] mpix, int[] ppix, int width,
                              ArrayList rectangles, int baseRGB) {
      // Scanline flood fill of the baseRGB region containing (x, y). Results go out through the
      // arguments: bp and ep get the bounding box with a one-pixel margin, whd its size, dbpix[0]
      // the back pixels, and the return value holds the display pixels. rectangles is scratch
      // space and is cleared first.
      rectangles.clear();
      bp.y = Integer.MAX_VALUE;
      bp.x = Integer.MAX_VALUE;
      ep.y = 0;
      ep.x = 0;
      int height = ppix.length / width;
      boolean flag = false;
      int bRGB = backRGB;
      Stack stack = new Stack();
      stack.push(new Point(x, y));
      do {
        Point sp = (Point) stack.pop();
        int sx = sp.x;
        int axr = sp.x;
        int sy = sp.y;
        // A popped point already overwritten by another run is skipped; the seed itself is never
        // compared with baseRGB.
        if (bRGB != ppix[sx + width * sy]) {
          // Extends left and right from the point while pixels equal baseRGB, leaving sx and axr
          // on the run's first and last pixels.
          do {
            sx--;
            if (sx < 0) {
              break;
            }
            int pix = ppix[sx + width * sy];
            if (baseRGB != pix) // outside the region
              break;
          } while (true);
          sx++;
          do {
            axr++;
            if (axr >= width) {
              break;
            }
            int pix = ppix[axr + width * sy];
            if (baseRGB != pix) // outside the region
              break;
          } while (true);
          axr--;
          // only outline
          rectangles.add(new Rectangle(sx - 1, sy, axr - sx + 3, 1));
          rectangles.add(new Rectangle(sx, sy - 1, axr - sx + 1, 1));
          rectangles.add(new Rectangle(sx, sy + 1, axr - sx + 1, 1));
          // calc boundary rectangle
          bp.x = Math.min(bp.x, sx - 1);
          bp.y = Math.min(bp.y, sy - 1);
          ep.x = Math.max(ep.x, axr + 1);
          ep.y = Math.max(ep.y, sy + 1);
          // replace the region
          for (int i = sx; i <= axr; i++) {
              ppix[i + sy * width] = bRGB;
          }
          // One seed is pushed per maximal stretch of baseRGB next to the run, not one per pixel.
          boolean inRun = false;

          //上から入りやすい変(i,y)のみpush
          if (sy > 0) { // check on the upper line
            for (int i = sx; i <= axr && i < width; i++) {
              int tpix = ppix[i + width * (sy - 1)];
              if (baseRGB == tpix) {
                if (!inRun) {
                  stack.push(new Point(i, sy - 1));
                  inRun = true;
                }
              }
              else {
                inRun = false;
              }
            }
          }
          //下から入りやすい辺(i,y)のみpush
          inRun = false;
          if (sy < height - 1) { // check on the lower line
            for (int i = sx; i <= axr && i < width; i++) {
              int tpix = ppix[i + width * (sy + 1)];
              if (baseRGB == tpix) {
                if (!inRun) {
                  stack.push(new Point(i, sy + 1));
                  inRun = true;
                }
              }
              else {
                inRun = false;
              }
            }
          }
        }
      }
      while (!stack.empty());
      // create piece image
      int lenx = ep.x - bp.x + 1;
      int leny = ep.y - bp.y + 1;
      int plen = lenx * leny;
      int[] dmpix = new int[plen]; // pixel for display
      int[] tbpix = new int[plen]; // pixel for temp back
      int oRGB = outsideRGB;
      // Both arrays start as outsideRGB; only pixels under the rectangles are copied in.
      for (int i = 0; i < plen; i++) {
          dmpix[i] = oRGB;
          tbpix[i] = oRGB;
      }
      int outlineRGB = JigPattern.outlineRGB;
      int outlineRGB2 = JigPattern.outlineRGB2;
      int size = rectangles.size();
      for (int i = 0; i < size; i++) {
        Rectangle rectangle = (Rectangle) rectangles.get(i);
        int rx = rectangle.x;
        int ry = rectangle.y;
        int rwidth = rectangle.width;
        // Maps the strip from board coordinates into the piece box; doff is the array offset of
        // its first pixel.
        int offx = rx - bp.x;
        int offy = ry - bp.y;
        int soff = ry * width;
        int doff = offx + offy * lenx;
        int j = 0;
        int trx = rx;
        while (j < rwidth) {
          dmpix[j + doff] = mpix[trx + soff];
          int pp = ppix[trx + soff];
          // The first copy of an outline pixel marks it in the pattern array; any later copy, by
          // this piece or a neighbor, sees the marker and still stores outlineRGB.
          if (pp == outlineRGB || pp == outlineRGB2) {
            // mark an outline pixel already taken by a piece
            ppix[trx + soff] = 0xFF0181F1;
          }
          else if (pp == 0xFF0181F1) {
            pp = outlineRGB;
          }
          tbpix[j + doff] = pp;
          j++;
          trx++;
        }
      }
      whd.width = lenx;
      whd.height = leny;
      dbpix[0] = tbpix;
      return dmpix;
    }

    /*
     * set outline
     */
    void setOutLine(Piece[] p, int[] mpix, int[] ppix, int width,
                    int debugCount) {
      // For each piece, fills its still-transparent pixels that lie on outline pixels not yet
      // marked in the pattern: the pattern color goes to the back pixels, and the model pixel with
      // alpha byte 0x80 goes to the front.
      JDialog d2 = null;
      Container c2 = null;
      int outlineRGB = JigPattern.outlineRGB;
      int outlineRGB2 = JigPattern.outlineRGB2;
      int oRGB = outsideRGB;
      int len = p.length;
      for (int i = 0; i < len; i++) {
        boolean flagDebug = false;
        Piece piece = p[i];
        int lenx = piece.getWidth();
        int px = piece.getX();
        int py = piece.getY();
        int[] fpix = piece.getPixels();
        int[] bpix = piece.getBackPixels();
        int plen = fpix.length;
        for (int j = 0; j < plen; j++) {
          if (fpix[j] == oRGB) {
            // j runs row by row through the piece box; with width 17, j 40 is local (6, 2), which
            // is then shifted by the piece position to a board index.
            int k = (px + j % lenx) + (py + j / lenx) * width;
            int pp = ppix[k];
            if (pp == outlineRGB || pp == outlineRGB2) {
              bpix[j] = pp;
              fpix[j] = mpix[k] & 0xFFFFFF | 0x80000000;
            }
          }
        }
        piece.setPixels(fpix);
        piece.setBackPixels(bpix);
      }
    }

}
