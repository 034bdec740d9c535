/*
 * Holds an ordered list of Curve pieces that form one shape, read from and written to a text file
 * of seven-number records. The offset of curve 0 is the pivot: reverse mirrors every later curve's
 * offset and direction about it, and rotate turns them about it in quarter turns. A counter
 * records the net quarter turns. getMinimumPoint and setMinimumPoint let a caller shift all
 * offsets so the smallest lands at the origin. Lookups scan in list order and return the first
 * match.
 */
package rabbit.jig;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.util.ArrayList;

import rabbit.util.ResourceGettor;

public class Uvula extends ArrayList
{
// 回転数.
	private int rotate;

// 縮小率.
	private float zoom;

// データはテキストか.
	public static final boolean DATA_IS_TEXT = true;
// uvula データのパス名.
	public static final String UVULA_PATH = "data/curve.txt";

// 回転数定数.
	public static final int ROTATE_0   = 0x0000;
	public static final int ROTATE_90  = 0x0001;
	public static final int ROTATE_180 = 0x0002;
	public static final int ROTATE_270 = 0x0003;

/**
 * 回転数を返す.
 */
	public int getRotate()
	{
		return rotate & 0x0003;
	}

/**
 * このぷにゅの向きを逆にする.
 */
	public void reverse(boolean flag)
	{
		rotate += 2;
		// Curve 0 is the mirror axis and is left as is, because the loop starts at 1. With flag
		// set, y is reflected across pos0.y, so pos0.y 10 and y 14 give 6; otherwise x is
		// reflected the same way.
		Point2D.Float pos0 = getCurve(0).getOffset();
		for(int count = size(), i = 1; i < count; i++){
			Curve curve = getCurve(i);
			reverseDir(curve, flag);
			Point2D.Float pos = curve.getOffset();
			if(flag)
				pos.y = pos0.y - (pos.y - pos0.y);
			else
				pos.x = pos0.x - (pos.x - pos0.x);
		}
	}

	/**
	 * With flag, the north and south parts of the code swap (N/S, NW/SW, NE/SE) while W and E
	 * stay. Without it, the west and east parts swap (W/E, NW/NE, SW/SE) while N and S stay. Any
	 * other code is unchanged.
	 */
	void reverseDir(Curve curve, boolean flag)
	{
		if(flag){
			switch(curve.getDir()){
			case Curve.DIR_N:
				curve.setDir(Curve.DIR_S);
				break;
			case Curve.DIR_NW:
				curve.setDir(Curve.DIR_SW);
				break;
			case Curve.DIR_SW:
				curve.setDir(Curve.DIR_NW);
				break;
			case Curve.DIR_S:
				curve.setDir(Curve.DIR_N);
				break;
			case Curve.DIR_SE:
				curve.setDir(Curve.DIR_NE);
				break;
			case Curve.DIR_NE:
				curve.setDir(Curve.DIR_SE);
				break;
			}
		}else{
			switch(curve.getDir()){
			case Curve.DIR_NW:
				curve.setDir(Curve.DIR_NE);
				break;
			case Curve.DIR_W:
				curve.setDir(Curve.DIR_E);
				break;
			case Curve.DIR_SW:
				curve.setDir(Curve.DIR_SE);
				break;
			case Curve.DIR_SE:
				curve.setDir(Curve.DIR_SW);
				break;
			case Curve.DIR_E:
				curve.setDir(Curve.DIR_W);
				break;
			case Curve.DIR_NE:
				curve.setDir(Curve.DIR_NW);
				break;
			}
		}
	}

/**
 * このぷにゅを回転する.
 * @param xy 1ならば90度,2ならば180度,...
 */
	public void rotate(int xy)
	{
		// The counter is raised before the switch, so an argument outside 1..3 still changes it
		// even though no curve moves.
		rotate += xy;
		double rad = 0.0d;
		// The angle is 2π minus xy quarter turns, so 1 gives 3π/2 and 3 gives π/2.
		switch(xy){
		case ROTATE_90: rad = Math.PI * (3.0d / 2.0d);break;
		case ROTATE_180: rad = Math.PI;break;
		case ROTATE_270: rad = Math.PI / 2.0d;break;
		default: return;
		}

		Point2D.Float pos0 = getCurve(0).getOffset();
		for(int count = size(), i = 1; i < count; i++){
			Curve curve = getCurve(i);
			int dir = curve.getDir();
			// Direction codes step by 2 per quarter turn and wrap modulo 8, so code 6 turned once
			// becomes 0. DIR_NON is kept.
			if(dir != Curve.DIR_NON)
				curve.setDir((dir + rotateToDir(xy)) & 0x0007);
			Point2D.Float pos = curve.getOffset();
			float x = pos.x - pos0.x;
			float y = pos.y - pos0.y;
			// A point on curve 0's offset stays there; its angle would be 0 / 0.
			if(x == 0 && y == 0)
				continue;
			// atan loses the quadrant, but y divided by sin(lx) is a signed radius that restores
			// it. When y is 0, the radius is x itself. For example, offset (2, 0) with xy 1 gives
			// lx 0, radius 2, and a new offset of about (0, -2) from pos0.
			double lx = Math.atan(y / x);
			double sin = Math.sin(lx);
			double xx = (sin == 0.0f) ? x : (1/sin*y);
			pos.y = (float)(pos0.y + (xx * Math.sin(lx + rad)));
			pos.x = (float)(pos0.x + (xx * Math.cos(lx + rad)));
		}
	}

	int rotateToDir(int xy)
	{
		return xy * 2;
	}

//--------------------
//--- 曲線管理操作 ---
//--------------------

/**
 * i番目の曲線を返す.
 */
	public Curve getCurve(int i)
	{
		return (Curve)super.get(i);
	}

/**
 * 曲線を追加する.
 */
	public void addCurve(Curve curve)
	{
		super.add(curve);
	}

/**
 * 曲線の削除.
 */
	public boolean removeCurve(Curve curve)
	{
		return super.remove(curve);
	}

/**
 * データ配列の縮小率を返す.
 */
	public float getZoom()
	{
		return zoom;
	}

/**
 * データ配列の縮小率を代入する.
 */
	public void setZoom(float zoom)
	{
		this.zoom = zoom;
	}

/**
 * データファイルからデータを読み出す.
 * zoomファクタの対応を忘れないように.
 * @param path データファイルのパス名
 * @param bZoom データを読み出すときのbackground画像の拡大率
 * @param cZoom 曲線座標の拡大率
 */
	public void load(String path, float bZoom, float cZoom)
		throws IOException, ClassNotFoundException
	{
		IOException ee = null;
		// zoom keeps only the background factor. The local bZoom is then multiplied by cZoom and
		// scales the values as they are read.
		this.zoom = bZoom;
		InputStream in = null;
		in = ResourceGettor.getInputStream(path, this);

		BufferedReader read = null;
		try{
			// Numbers are gathered seven at a time, in save's record order: direction, maxRand,
			// focus flag, then two coordinate pairs. Only the first pair becomes the curve
			// position. Tokens that are not numbers, such as braces and commas, are skipped.
			float[] buf = new float[7];
			read = new BufferedReader(new InputStreamReader(in));
			StreamTokenizer st = new StreamTokenizer(read);
			int size = 0;
			bZoom *= cZoom;
			while(st.nextToken() != StreamTokenizer.TT_EOF){
				if(st.ttype == StreamTokenizer.TT_NUMBER){
					buf[size++] = (float)st.nval;
					if(size >= buf.length){
						// With bZoom 2 and cZoom 0.5 the factor is 1, so the values pass
						// unchanged. A trailing record of fewer than seven numbers is never added.
						buf[1] *= bZoom;
						buf[3] *= bZoom;
						buf[4] *= bZoom;
						Curve curve = new Curve(buf[3], buf[4], (int)buf[0]);
						curve.setMaxRand((int)buf[1]);
						if(buf[2] != 0.0f)
							curve.setFocus(true);
						addCurve(curve);
						size = 0;
					}
				}
			}
		}catch(IOException e){
			// A read failure is kept so that the reader still closes. A close failure is reported
			// only when no earlier error was kept.
			ee = e;
		}finally{
			if(read != null)
				try{read.close();}catch(IOException e){if(ee == null)ee = e;}
		}

		if(ee != null)
			throw ee;
	}

/**
 * データファイルにデータを書き込む.
 */
	public void save(String path) throws IOException
	{
		OutputStream out = null;

		out = ResourceGettor.getOutputStream(path, this);

		PrintWriter write = new PrintWriter(new OutputStreamWriter(out));

		// Coordinates are written as held, and load multiplies them by bZoom times cZoom again
		// when reading.
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)get(i);
			Point2D.Float s = curve.getPoint(0);
			Point2D.Float e = curve.getPoint(1);
			int dir = curve.getDir();
			int maxRand = curve.getMaxRand();
			int focus = curve.hasFocus() ? 1 : 0;
			write.println("{ " + dir + ", " + maxRand + ", " + focus + ", " +
				s.x + ", " + s.y + ", " +
				e.x + ", " + e.y + ", };");
		}
		write.close();
		// PrintWriter does not throw on write errors, so checkError after close is where a failure
		// surfaces.
		if(write.checkError())
			throw new IOException(path + ": access error!");
	}

//------------------------
//--- 内部データ管理操作 ---
//------------------------

/**
 * 座標 x,y に該当する曲線を見つける.
 * @param x, y 座標
 * @return 該当曲線
 */
	public Curve getCurve(float x, float y)
	{
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)super.get(i);
			if(curve.isInside(x, y))
				return curve;
		}
		return null;
	}

/**
 * フォーカスが当てられている曲線を返す.
 * フォーカスが当てられてなかったら null を返す.
 * @return フォーカスが当てられている曲線
 */
	public Curve getFocusCurve()
	{
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)super.get(i);
			if(curve.hasFocus())
				return curve;
		}
		return null;
	}

/**
 * 内部データの最大座標位置を返す.
 * @return 最大座標位置
 */
	public Point2D.Float getMaximumPoint()
	{
		// Because the search starts at 0, neither axis of the result is ever negative, and an
		// empty list gives (0, 0).
		float x = 0.0f;
		float y = 0.0f;
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)super.get(i);
			Point2D.Float c = curve.getOffset();
			x = Math.max(c.x, x);
			y = Math.max(c.y, y);
		}
		return new Point2D.Float(x, y);
	}

/**
 * 内部データの最小座標位置を返す.
 * @return 最小座標位置
 */
	public Point2D.Float getMinimumPoint()
	{
		// The search starts near the largest float, so an empty list returns that value on both
		// axes.
		float x = 3.402823E38f;
		float y = 3.402823E38f;
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)super.get(i);
			Point2D.Float c = curve.getOffset();
			x = Math.min(c.x, x);
			y = Math.min(c.y, y);
		}
		return new Point2D.Float(x, y);
	}

/**
 * このぷにゅの最小座標位置を設定する.
 * @param min 最小座標位置
 */
	public void setMinimumPoint(Point2D.Float min)
	{
		// Passing the result of getMinimumPoint moves the smallest coordinates to 0 on each axis.
		for(int count = size(), i = 0; i < count; i++){
			Curve curve = (Curve)super.get(i);
			Point2D.Float c = curve.getOffset();
			c.x -= min.x;
			c.y -= min.y;
		}
	}

/**
 * このぷにゅをコピーします.
 * @return コピーされたぷにゅ
 */
	public Object clone()
	{
		Uvula uvula = new Uvula();
		uvula.rotate = rotate;
		uvula.zoom = zoom;
		// The copy holds each curve's clone() result rather than the original Curve objects.
		for(int count = size(), i = 0; i < count; i++)
			uvula.add(getCurve(i).clone());
		return uvula;
	}
}
