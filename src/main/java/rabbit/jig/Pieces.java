/*
 * A Vector of Piece objects with a lookup by grid cell.
 */
package rabbit.jig;

import java.util.Vector;

public class Pieces extends Vector
{
  /**
   * Scans a clone and returns the first piece at (mx, my), or null if none matches.
   */
  public Piece find( int mx, int my)
  {
    Pieces pieces = (Pieces) clone();
    for( int i = 0, n = pieces.size(); i < n; i++)
    {
      Piece piece = (Piece) pieces.get( i);
      if( piece.getMx() == mx &&
        piece.getMy() == my)
        return piece;
    }
    return null;
  }

  public String toString()
  {
    return "rabbit.jig.Pieces[count " + elementCount +
      ": capacity increment " + capacityIncrement + "]";
  }
}
