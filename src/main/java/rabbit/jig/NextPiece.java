/*
 * Steps a cursor over an nh by nv grid, one cell per next() call, following either an inward
 * spiral along the borders (DIR_N, DIR_W, DIR_S, DIR_E) or a diagonal zigzag that bounces between
 * the bounds (the four diagonal modes). minx and miny are inclusive bounds, while maxx and maxy
 * are exclusive. As the spiral finishes each edge it shrinks these bounds and pushes the same
 * change onto a paired cursor through that cursor's setters. So setPair must be called before a
 * spiral reaches its first corner after having taken a step.
 */
package rabbit.jig;

public class NextPiece
{
  public static final int DIR_N = 0;
  public static final int DIR_W = 1;
  public static final int DIR_S = 2;
  public static final int DIR_E = 3;
  public static final int DIR_NW = 4;
  public static final int DIR_SW = 5;
  public static final int DIR_SE = 6;
  public static final int DIR_NE = 7;

  /**
   * Current mode; any value outside 0..7 is walked as DIR_N by next().
   */
  int dir;
  int x;
  int y;
  /**
   * Full grid size; the spiral picks its turn by comparing the position with half of it, not with
   * the current bounds.
   */
  int nh;
  int nv;
  /**
   * Steps taken along the current edge; zero at a turn means no new cell was covered, so the
   * bounds are left alone.
   */
  int cnt;
  int minx;
  int maxx;
  int miny;
  int maxy;
  /**
   * Zigzag phase for the diagonal modes: true while moving toward larger y.
   */
  boolean isDown;
  /**
   * Partner cursor whose bounds are narrowed together with this one's.
   */
  NextPiece pair;

  public NextPiece( int dir,
         int x,
         int y,
         int nh,
         int nv,
         boolean isDown)
  {
    this.dir = dir;
    this.x = x;
    this.y = y;
    this.nh = nh;
    this.maxx = nh;
    this.nv = nv;
    this.maxy = nv;
    this.isDown = isDown;
  }

  public void setPair( NextPiece pair)
  {
    this.pair = pair;
  }

  /**
   * Narrowing a bound also pulls the position inside it, so a cursor stays in range when its
   * partner shrinks the area.
   */
  public void setMinX( int minx)
  {
    if( x < minx)
      x = minx;
    this.minx = minx;
  }

  public void setMinY( int miny)
  {
    if( y < miny)
      y = miny;
    this.miny = miny;
  }

  /**
   * maxx is exclusive, so a position at or past it is moved to maxx - 1.
   */
  public void setMaxX( int maxx)
  {
    if( x >= maxx)
      x = maxx - 1;
    this.maxx = maxx;
  }

  public void setMaxY( int maxy)
  {
    if( y >= maxy)
      y = maxy - 1;
    this.maxy = maxy;
  }

  /**
   * Moves one cell. In the spiral modes, reaching the end of an edge removes that edge's row or
   * column from the bounds of both cursors and turns toward the grid's far half. Example with nh =
   * 6: going north in column 1 and hitting miny, 1 < 3, so minx becomes 2, x becomes 2 and the
   * cursor turns east.
   */
  public void next()
  {
    switch( dir)
    {
    default:
    case DIR_N: // ^^
      if( y > miny)
      {
        y--;
        cnt++;
        break;
      }
      else
      if( x < nh / 2)
      {
        if( cnt > 0)
        {
          x++;
          pair.setMinX( minx = x);
        }
        dir = DIR_E;
      }
      else
      {
        if( cnt > 0)
        {
          // maxx is exclusive, so setting it to x first and then stepping left excludes the
          // finished column.
          pair.setMaxX( maxx = x);
          x--;
        }
        dir = DIR_W;
      }
      // Snapping to the edge also keeps y on the bound when the turn happens without a counted
      // step.
      y = miny;
      cnt = 0;
      break;
    case DIR_W: // <<
      if( x > minx)
      {
        x--;
        cnt++;
        break;
      }
      else
      if( y < nv / 2)
      {
        if( cnt > 0)
        {
          y++;
          pair.setMinY( miny = y);
        }
        dir = DIR_S;
      }
      else
      {
        if( cnt > 0)
        {
          pair.setMaxY( maxy = y);
          y--;
        }
        dir = DIR_N;
      }
      x = minx;
      cnt = 0;
      break;
    case DIR_S: // vv
      if( y + 1 < maxy)
      {
        y++;
        cnt++;
        break;
      }
      else
      if( x < nh / 2)
      {
        if( cnt > 0)
        {
          x++;
          pair.setMinX( minx = x);
        }
        dir = DIR_E;
      }
      else
      {
        if( cnt > 0)
        {
          pair.setMaxX( maxx = x);
          x--;
        }
        dir = DIR_W;
      }
      y = maxy - 1;
      cnt = 0;
      break;
    case DIR_E: // >>
      if( x + 1 < maxx)
      {
        x++;
        cnt++;
        break;
      }
      else
      if( y < nv / 2)
      {
        if( cnt > 0)
        {
          y++;
          pair.setMinY( miny = y);
        }
        dir = DIR_S;
      }
      else
      {
        if( cnt > 0)
        {
          pair.setMaxY( maxy = y);
          y--;
        }
        dir = DIR_N;
      }
      x = maxx - 1;
      cnt = 0;
      break;
    // Diagonal modes never change the bounds; at an edge they shift one cell along it and flip
    // isDown, giving a back-and-forth diagonal scan.
    case DIR_NW:
      if( isDown)
      {
        if( x > minx)
        {
          x--;
          if( y + 1 < maxy)
            y++;
          else
            isDown = false;
        }
        else
        {
          if( y > miny)
            y--;
          isDown = false;
        }
      }
      else
      if( x + 1 < maxx)
      {
        if( y > miny)
        {
          x++;
          y--;
        }
        else
        {
          x--;
          isDown = true;
        }
      }
      else
      {
        if( y > miny)
          y--;
        else
          x--;
        isDown = true;
      }
      break;
    case DIR_SW:
      if( isDown)
      {
        if( x + 1 < maxx)
        {
          if( y + 1 < maxy)
          {
            x++;
            y++;
          }
          else
          {
            x--;
            isDown = false;
          }
        }
        else
        {
          if( y + 1 < maxy)
            y++;
          else
            x--;
          isDown = false;
        }
      }
      else
      if( x > minx)
      {
        x--;
        if( y > miny)
          y--;
        else
          isDown = true;
      }
      else
      {
        if( y + 1 < maxy)
          y++;
        isDown = true;
      }
      break;
    case DIR_SE:
      if( isDown)
      {
        if( x > minx)
        {
          if( y + 1 < maxy)
          {
            x--;
            y++;
          }
          else
          {
            x++;
            isDown = false;
          }
        }
        else
        {
          if( y + 1 < maxy)
            y++;
          else
            x++;
          isDown = false;
        }
      }
      else
      if( x + 1 < maxx)
      {
        if( y > miny)
        {
          x++;
          y--;
        }
        else
        {
          x++;
          isDown = true;
        }
      }
      else
      {
        if( y + 1 < maxy)
          y++;
        isDown = true;
      }
      break;
    case DIR_NE:
      if( isDown)
      {
        if( x + 1 < maxx)
        {
          x++;
          if( y + 1 < maxy)
            y++;
          else
            isDown = false;
        }
        else
        {
          if( y > miny)
            y--;
          isDown = false;
        }
      }
      else
      if( x > minx)
      {
        if( y > miny)
        {
          x--;
          y--;
        }
        else
        {
          x++;
          isDown = true;
        }
      }
      else
      {
        if( y > miny)
          y--;
        else
          x++;
        isDown = true;
      }
      break;
    }
  }

  public int getDir()
  {
    return dir;
  }

  public int getX()
  {
    return x;
  }

  public int getY()
  {
    return y;
  }

  public int getMaxX()
  {
    return maxx;
  }

  public int getMaxY()
  {
    return maxy;
  }
}
