/*
 * Holds one segment of a piece outline: points[0] is the end point and points[1] the control
 * point. draw appends that segment to a GeneralPath, shifted by (x, y). In auto mode the control
 * point is made from the path's current point, pushed in the chosen direction by a random amount
 * of up to maxRand. Otherwise setNextPoint must first fill the control point to get a curve;
 * before that a straight line is drawn.
 */
package rabbit.jig;

import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;

public class Curve
{
	/**
	 * isSetted turns true once setNextPoint has filled the last slot, and draw then curves through
	 * points[1].
	 */
	boolean isSetted,
	hasFocus;
	/**
	 * index is the next slot setNextPoint writes; it starts at 1 because slot 0 is the end point.
	 * setMaxRand keeps maxRand above zero.
	 */
	int index = 1, dir = DIR_NON, maxRand = 1;

	public static final int DIR_NON = -1;
	public static final int DIR_N = 0,
	DIR_NW = 1,
	DIR_W = 2,
	DIR_SW = 3,
	DIR_S = 4,
	DIR_SE = 5,
	DIR_E = 6,
	DIR_NE = 7;

	Point2D.Float [] points;


	public Curve()
	{
		setPoints();
	}
	public Curve(float x, float y)
	{
		this();
		points[0].x = x; points[0].y = y;
	}
	public Curve(float x, float y, int dir)
	{
		this(x, y);
		setDir(dir);
	}

	/**
	 * Copies coordinates into the new Curve's own points, so the two curves do not share Point2D
	 * objects.
	 */
	public Object clone()
	{
		Curve curve = new Curve();

		for(int k = 0, kEnd = points.length; k < kEnd; k++)
		{
			curve.points[k].x = points[k].x;
			curve.points[k].y = points[k].y;
		}

		curve.hasFocus = hasFocus;
		curve.isSetted = isSetted;

		curve.index = index;
		curve.dir = dir;
		curve.maxRand = maxRand;

		return curve;
	}
	private void setPoints()
	{
		points = new Point2D.Float [2];
		for(int k = 0, kEnd = points.length; k < kEnd; k++)
			points[k] = new Point2D.Float();
	}

	public int getDir()
	{
		return dir;
	}
	public static boolean isDir(int dir)
	{
		switch(dir)
		{
			case DIR_N : case DIR_NW : case DIR_W : case DIR_SW :
			case DIR_S : case DIR_SE : case DIR_E : case DIR_NE :
				return true;
		}
		return false;
	}
	public void setDir(int dir)
	{
		// Values other than the eight directions and DIR_NON are silently ignored.
		if(isDir(dir) || dir == DIR_NON)
			this.dir = dir;
	}
	public int getMaxRand()
	{
		return maxRand;
	}
	public void setMaxRand(int maxRand)
	{
		if(maxRand > 0)
			this.maxRand = maxRand;
	}

	public boolean isInside(float x, float y)
	{
		Point2D.Float p0 = points[0];
		// Hit test on the end point only: a square of under 3 units either way on each axis.
		if(Math.abs(x - p0.x) < 3 && Math.abs(y - p0.y) < 3)
			return true;
		else
			return false;
	}
	public boolean hasFocus()
	{
		return hasFocus;
	}
	public void setFocus(boolean boo)
	{
		hasFocus = boo;
	}

	public Point2D.Float getPoint(int i)
	{
		return points[i];
	}
	public void setPoint(int i, float x, float y)
	{
		points [i].x = x;
		points [i].y = y;
	}
	public Point2D.Float getOffset()
	{
		return points[0];
	}
	public void setOffset(float x, float y)
	{
		points[0].x = x;
		points[0].y = y;
	}

	/**
	 * With two slots this always writes points[1]. The first call sets index to 2 and isSetted to
	 * true. Later calls wrap back to 1.
	 */
	public void setNextPoint(float x, float y)
	{
		int i = index;
		if(i >= points.length)
			i = 1;

		points[i].x = x;
		points[i].y = y;

		i++;
		if(i >= points.length)
			isSetted = true;

		index = i;
	}
	public boolean isSetted()
	{
		return isSetted;
	}

	public void draw(GeneralPath gp, float x, float y, boolean isAuto)
	{
		// A double, so the % and /2 below are floating point; for maxRand 1 the half is 0.5, not
		// 0.
		double maxRand = this.maxRand;

		if(isAuto)
		{
			// The path must already have a current point, or getCurrentPoint returns null.
			// Subtracting (x, y) puts it in the same local space as points.
			Point2D.Float p1 = (Point2D.Float)gp.getCurrentPoint();
			p1.x -= x; p1.y -= y;

			float absx = Math.abs(p1.x - points[0].x),
			absy = Math.abs(p1.y - points[0].y),
			minx = Math.min(p1.x, points[0].x),
			miny = Math.min(p1.y, points[0].y);

			// Midpoint of current and end point: current (10,0) and end (2,4) give (6,2).
			p1.x = minx + absx / 2;
			p1.y = miny + absy / 2;

			switch(dir)
			{
				case DIR_NW :
					// Each offset is max(random % maxRand, maxRand/2), so it lies in [maxRand/2,
					// maxRand); for maxRand 10 it is 5 up to just under 10. Each axis gets its own
					// draw. DIR_NON matches no case and leaves the midpoint as it is.
					p1.x -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					p1.y -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
				case DIR_NE :
					p1.x += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					p1.y -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;

				case DIR_SE :
					p1.x += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					p1.y += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
				case DIR_SW :
					p1.x -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					p1.y += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;

				case DIR_W :
					p1.x -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
				case DIR_E :
					p1.x += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
				case DIR_N :
					p1.y -= Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
				case DIR_S :
					p1.y += Math.max((Math.random() * 1000) % maxRand, maxRand / 2);
					break;
			}

			// Adds (x, y) back to return to path coordinates.
			gp.quadTo(p1.x + x, p1.y + y, points[0].x + x, points[0].y + y);
		}

		else if(isSetted())
			gp.quadTo(points[1].x + x, points[1].y + y, points[0].x + x, points[0].y + y);
		else
			gp.lineTo(points[0].x + x, points[0].y + y);
	}
}
