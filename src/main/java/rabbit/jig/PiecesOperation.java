/*
 * Tracks one pointer operation on the board: a single piece or a group of Pieces, the begin,
 * current and previous pointer coordinates, and selection flags. setBeginXY starts a drag and
 * setCurXY advances it, while getBounds and getSelection return rectangles spanning those points.
 * moveTo shifts the whole begin/current frame by the pointer's change since the last offset and
 * records the group's earlier area, so getMoving can return old and new areas joined. getSize
 * measures the group's box, spin rotates the group about a center, and resize refits begin and
 * current to that box.
 */
package rabbit.jig;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class PiecesOperation {
  boolean hasPiece;
  boolean isEntered;
  boolean isMoved;

  Piece piece;
  int beginX;
  int beginY;
  int curX;
  int curY;
  int prevX;
  int prevY;
  int offsetX;
  int offsetY;
  /**
   * Area the group covered just before the last moveTo; getMoving joins it with the current area.
   */
  Rectangle prevRect;
  Pieces pieces;
  boolean isSelection;
  boolean isSelected;

  public Piece getPiece() {
    return piece;
  }

  public void setPiece(Piece piece) {
    this.piece = piece;
    this.hasPiece = piece != null;
  }

  public boolean isEntered() {
    return isEntered;
  }

  public void setEntered(boolean entered) {
    this.isEntered = entered;
  }

  /**
   * Starts a drag: begin, current and previous all take the start point, and isMoved is cleared.
   */
  public void setBeginXY(int x, int y) {
    this.curX = x;
    this.prevX = x;
    this.beginX = x;
    this.curY = y;
    this.prevY = y;
    this.beginY = y;
    this.isMoved = false;
  }

  /**
   * The current point becomes the previous one, so getSelection can span the last two pointer
   * positions.
   */
  public void setCurXY(int x, int y) {
    this.prevX = this.curX; // save old
    this.prevY = this.curY;
    this.curX = x;
    this.curY = y;
    this.isMoved = true;
  }

  public int getBeginX() {
    return beginX;
  }

  public int getBeginY() {
    return beginY;
  }

  public int getCurX() {
    return curX;
  }

  public int getCurY() {
    return curY;
  }

  /**
   * get operation is moved or not
   * @return boolean
   */
  public boolean isMoved() {
    return this.isMoved;
  }

  /**
   * get bounds of mouse move
   * @return Rectangle
   */
  public Rectangle getBounds() {
    // Inclusive box of begin and current: begin (10,5) and current (7,9) give x 7, y 5, width 4,
    // height 5.
    return new Rectangle(Math.min(curX, beginX),
                         Math.min(curY, beginY),
                         Math.abs(beginX - curX) + 1,
                         Math.abs(beginY - curY) + 1);
  }

  /**
   * get selection
   * @return Rectangle
   */
  public Rectangle getSelection() {
    // Also takes in the previous point, so the box covers where the drag was one step earlier.
    int minX = Math.min(Math.min(beginX, prevX), curX);
    int minY = Math.min(Math.min(beginY, prevY), curY);
    int maxX = Math.max(Math.max(beginX, prevX), curX);
    int maxY = Math.max(Math.max(beginY, prevY), curY);
    return new Rectangle(minX, minY, maxX - minX + 1, maxY - minY + 1);
  }

  public Rectangle getMoving(int boardWidth, int boardHeight) {
    Rectangle rect = getSize(boardWidth, boardHeight, true);
    rect.add(prevRect);
    return rect;
  }

  /**
   * get previous position
   * @return int
   */
  public int getPrevX() {
    return prevX;
  }

  public int getPrevY() {
    return prevY;
  }

  /**
   * Sets the reference point that moveTo measures against; nothing moves here.
   */
  public void setOffset(int x, int y) {
    offsetX = x;
    offsetY = y;
    this.isMoved = false;
  }

  public int getOffsetX() {
    return offsetX;
  }

  public int getOffsetY() {
    return offsetY;
  }

  public void moveTo(int x, int y, int boardWidth, int boardHeight) {
    prevRect = getSize(boardWidth, boardHeight, true);
    // Offset (100,50) then moveTo(104,47) gives dx 4 and dy -3; begin and current shift by that,
    // and the offset becomes (104,47) for the next step.
    int dx = x - offsetX;
    int dy = y - offsetY;
    prevX = beginX;
    prevY = beginY;
    beginX += dx;
    beginY += dy;
    curX += dx;
    curY += dy;
    offsetX = x;
    offsetY = y;
    isMoved = true;
  }

  /**
   * get pieces
   * @return Pieces
   */
  public Pieces getPieces() {
    return pieces;
  }

  public Rectangle getSize(int boardWidth, int boardHeight, boolean current) {
    int minx = 0;
    int miny = 0;
    int maxx = 0;
    int maxy = 0;
    Pieces pcs = pieces;
    // An empty group gives (0,0,0,0); otherwise width and height run to the pieces' far edges
    // exclusively, unlike the +1 in getBounds.
    int size = pcs.size();
    if (size > 0) {
      minx = Integer.MAX_VALUE;
      miny = Integer.MAX_VALUE;
      maxx = Integer.MIN_VALUE;
      maxy = Integer.MIN_VALUE;
      for (int i = 0; i < size; i++) {
        Piece piece = (Piece) pcs.get(i);
        // current uses each piece's board position from getCurPoint; otherwise it uses the stored
        // cx and cy.
        Point point=current?piece.getCurPoint(boardWidth, boardHeight):
          new Point(piece.cx, piece.cy);
        Dimension dimention = piece.getSize();
        minx = Math.min(minx, point.x);
        miny = Math.min(miny, point.y);
        maxx = Math.max(maxx, point.x + dimention.width);
        maxy = Math.max(maxy, point.y + dimention.height);
      }
    }
    return new Rectangle(minx, miny, maxx - minx, maxy - miny);
  }

  public void resize(int boardWidth, int boardHeight, boolean current) {
    Rectangle rectangle = getSize(boardWidth, boardHeight, current);
    beginX = rectangle.x;
    beginY = rectangle.y;
    // Stores the box as inclusive corners, so curX is x + width - 1.
    curX = rectangle.x + rectangle.width - 1;
    curY = rectangle.y + rectangle.height - 1;
  }

  public void setPieces(Pieces pieces) {
    this.pieces = pieces;
  }

  public boolean isSelection() {
    return isSelection;
  }

  public void setSelection(boolean b) {
    isSelection = b;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean b) {
    isSelected = b;
  }

  public void spin(int spin, int cx, int cy, int boardWidth, int boardHeight) {
    if (spin == 0)
      return;
    Pieces pcs = pieces;
    int size = pcs.size();
    for (int i = 0; i < size; i++) {
      Piece piece = (Piece) pcs.get(i);
      Dimension dimension0 = piece.getSize();
      int ax = piece.cx;
      int ay = piece.cy;
      // axr and ayr are the center's offset from the piece's top-left corner, taken before
      // rotating, as is dimension0.
      int axr = cx - ax;
      int ayr = cy - ay;
      piece.spin(spin, piece.cx, piece.cy);
      // spin & 3 picks the quarter turn; a multiple of 4 still spins each piece but leaves its
      // position unchanged.
      switch (spin & 3) {
        case 1:
          // Center (50,50) and a piece at (40,45) that is 20 wide: axr is 10, ayr is 5, so the new
          // corner is (45, 41).
          ax = cx - ayr;
          ay = cy - (dimension0.width - axr - 1);
          break;
        case 2:
          ax = cx - (dimension0.width - axr - 1);
          ay = cy - (dimension0.height - ayr - 1);
          break;
        case 3:
          ax = cx - (dimension0.height - ayr - 1);
          ay = cy - axr;
          break;
        default:
          break;
        }
      piece.cx = ax;
      piece.cy = ay;
    }
    // Refits begin and current to the rotated group, using the stored positions.
    resize(boardWidth, boardHeight, false);
  }
}
