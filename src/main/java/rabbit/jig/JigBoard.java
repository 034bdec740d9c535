/*
 * Holds the pieces placed on the finished-picture board and draws them into the off-screen image
 * dimage, which paint copies to the screen. A piece joins the board through setPiece when
 * isPieceSet accepts its position. clearImage redraws the background, optional hint patterns and
 * all placed pieces, while drawBasedImage shows the saved base picture once the puzzle is done.
 * brink starts a thread that runs run, which flashes the board and waits on this object until
 * paint, seeing isBrinking, notifies it. The base image is written to a temporary file at
 * construction and read back whenever it is needed.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.IllegalComponentStateException;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Date;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import rabbit.jig.event.JigBoardEvent;
import rabbit.jig.event.JigBoardListener;
import rabbit.util.ImageCreator;

/**
 * ジグソーパズルの完成ピースを表示するボードです.
 *
 * <p>セットされたピースの描画、ヒント表示、完成時の点滅を扱います。</p>
 */
public class JigBoard extends JigModel implements Runnable
{
	/**
	 * ピースをセットできる位置のずれのしきい値
	 */
	static final int PIECE_SET = 10;

	/**
	 * ピースをセットできる位置のずれのしきい値の最小値
	 */
	static final int PIECE_SET_MIN = 10;

	/**
	 * PIECE_SETをズーム仕様に変化させた値
	 */
	int pieceSet;

	Pieces pieces = new Pieces(); // 完成ピース集合
	Point ofs = new Point(); // フレーム側から見たビューのオフセット値

	boolean isBrinking; // 点滅中を設定するフラグ
	boolean isHint; // イメージ・ヒントを表示中かを設定するフラグ

	JigBoardListener listener; // リスナー

	/**
	 * コンストラクタです.
	 *
	 * <p>初期化ではピースがまだセットされていないので、ビューは
	 * 背景色でクリアされた状態で表示されます。</p>
	 *
	 * @param jigDesktop デスクトップ
	 * @param jigframe 基本フレーム
	 * @param image ベース・イメージ
	 */
	public JigBoard(JigDesktop jigDesktop, JigFrame jigframe, final Image image)
	{
		super(jigDesktop, jigframe, image);

		// The snap tolerance scales with piece zoom but never drops below 10 pixels: zoom 0.5
		// gives round(5), which is raised to 10, and zoom 2 gives 20.
		pieceSet = Math.max(PIECE_SET_MIN,
				Math.round(PIECE_SET * jigDesktop.getPieceZoomValue()));

		// ビューの描画用イメージを作成する
		dimage = ImageCreator.createGraphicsImage(image, jigDesktop);

		// 祖先の追加・移動時にフレーム上のオフセットを更新する
		addAncestorListener(new AncestorListener()
		{
			public void ancestorAdded(AncestorEvent evt)
			{
				setOffScreen();
			}
			public void ancestorMoved(AncestorEvent evt)
			{
				setOffScreen();
			}
			public void ancestorRemoved(AncestorEvent evt)
			{
			}
		});

		// ベースイメージはパズルの完成時に表示するために保存しておく
		JigImageLoader.saveImage("baseimage.tmp", image);
		clearImage(); // ビューの初期化
	}

	public void addJigBoardListener(JigBoardListener listener)
	{
		this.listener = EventMulticaster.add(this.listener, listener);
	}

	public void removeJigBoardListener(JigBoardListener listener)
	{
		this.listener = EventMulticaster.remove(this.listener, listener);
	}

	public Image getBasedImage()
	{
		return JigImageLoader.loadImage("baseimage.tmp");
	}

	/**
	 * ビューをクリアします.
	 *
	 * <p>ビューを背景色でクリアし、セット済みのピースを描画し直します。
	 * 未完成でヒントがONの場合は、ピースの前に全ピースのパターンを描画します。</p>
	 */
	void clearImage()
	{
		Pieces pieces = this.pieces;
		int size = pieces.size();
		int cntAll = jigDesktop.getPiecesCount();
		// The body colour goes down first, then the hint patterns, then the placed pieces, so the
		// pieces cover the hints.
		clearImage(JigPattern.getBodyColor());
		Graphics g = dimage.getGraphics();

		// 完成してない状態でヒントモード時は、必ず表示させる
		if (size < cntAll && isHint == true)
		{
			// Hint patterns for all pieces are drawn only while the board is incomplete; a full
			// board shows its pieces alone.
			Pieces tpieces = jigDesktop.getPieces();

			// ピースの背景を表示する
			if (tpieces != null)
			{
				int tsize = tpieces.size();
				for (int i = 0; i < tsize; i++)
				{
					Piece piece = (Piece)tpieces.get(i);
					piece.drawPatternImage(g, null);
				}
			}
		}
		for (int i = 0; i < size; i++)
		{
			drawPiece(g, (Piece)pieces.get(i));
		}
		g.dispose();
	}

	/**
	 * ビューにパターンを設定します.
	 *
	 * @param image パターン
	 */
	public void setPattern(Image image)
	{
		Graphics g = dimage.getGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		repaint();
	}

	/**
	 * ビューをクリアします.
	 *
	 * @param color 色
	 */
	void clearImage(Color color)
	{
		Graphics g = dimage.getGraphics();
		Dimension dimension = getPreferredSize();
		g.setColor(color);
		g.fillRect(0, 0, dimension.width, dimension.height);
		g.dispose();
	}

	/**
	 * ヒントモードを取得します.
	 *
	 * @return ヒントモード
	 */
	public boolean isHint()
	{
		return isHint;
	}

	/**
	 * ヒントモードを設定します.
	 *
	 * @param isHint ヒントモード
	 */
	public void setHint(boolean isHint)
	{
		boolean flag = false;
		if (this.isHint != isHint)
			flag = true;

		this.isHint = isHint;
		// A finished puzzle with hints off shows the base picture; every other state is redrawn
		// from the pieces.
		if (jigDesktop.isFinished() == true && isHint == false)
			drawBasedImage();
		else
			clearImage();

		// The listener hears only real changes, not repeated calls with the same value.
		if (flag == true)
		{
			JigBoardListener listener = this.listener;
			if (listener != null)
				listener.hintSetted(new JigBoardEvent(this, isHint));
		}
	}

	/**
	 * 完成ピース集合のいずれかと引数のピースが接しているかを調べます.
	 *
	 * @param piece ピース
	 * @return 接している場合true
	 */
	boolean isTouch(Piece piece)
	{
		Pieces pieces = null;
		// 完成ピース集合のコピーに対して調べる
		pieces = (Pieces)this.pieces.clone();
		// Walking a copy keeps pieces added during the scan from changing the list being walked.
		int size = pieces.size();
		for (int i = 0; i < size; i++)
		{
			if (piece.isTouch((Piece)pieces.get(i)) == true)
				return true;
		}
		return false;
	}

	/**
	 * ピースを完成ピース集合にセットできるかを調べます.
	 *
	 * @param piece ピース
	 * @param x ピースのX位置
	 * @param y ピースのY位置
	 * @return セットできる場合true
	 */
	public boolean isPieceSet(Piece piece, int x, int y)
	{
		// A piece sets only when it is face up, facing north, within pieceSet pixels of x and y on
		// both axes, and is either a corner or touching a placed piece; with pieceSet 10, an
		// offset of 9 passes and 10 fails.
		if (piece.isFront() == true && piece.getDir() == Piece.DIR_N &&
			Math.abs(x - piece.getX()) < pieceSet &&
			Math.abs(y - piece.getY()) < pieceSet && (piece.isCorner() == true ||
			isTouch(piece) == true))
			return true;

		return false;
	}

	/**
	 * ピースの集合中への設定をサポートします.
	 *
	 * @param piece ピース
	 * @param x ピースのX位置
	 * @param y ピースのY座標
	 */
	public boolean setPiece(Piece piece, int x, int y)
	{
		if (isPieceSet(piece, x, y) == true)
		{
			// The piece is added even when it is not drawn, so getPiecesCount still counts it.
			pieces.add(piece);
			// 完成後はヒント表示中の場合のみ描画する
			if (isHint == true || jigDesktop.isFinished() == false)
			{
				Graphics g = dimage.getGraphics();
				drawPiece(g, piece);
				g.dispose();
			}
			return true;
		}
		return false;
	}

	/**
	 * ピースの集合中への設定をサポートします.
	 *
	 * <p>このメソッドは、{@link #setPiece(Piece, int, int)}の処理を、
	 * 呼び出し側が所有する描画用グラフィック・オブジェクトで行う場合に利用します.</p>
	 *
	 * @param piece ピース
	 * @param x ピースのX座標
	 * @param y ピースのY座標
	 * @param g ユーザが生成した呼び出し者側で<b>必ず</b>破棄するグラフィック・オブジェクト
	 */
	public boolean setPiece(Piece piece, int x, int y, Graphics g)
	{
		if (isPieceSet(piece, x, y) == true)
		{
			pieces.add(piece);
			// 完成後はヒント表示中の場合のみ描画する
			if (isHint == true || jigDesktop.isFinished() == false)
			{
				drawPiece(g, piece);
			}
			return true;
		}
		return false;
	}

	/**
	 * フレーム上のオフセットの設定を行います.
	 */
	void setOffScreen()
	{
		try
		{
			synchronized (ofs)
			{
				// An iconified frame keeps the last offset, and a component state exception also
				// leaves the old value in place.
				if (frame.isIcon() == false) ofs = jigDesktop.toOffScreen(this);
			}
		}
		catch (IllegalComponentStateException e)
		{
		}
	}

	/**
	 * フレーム上のオフセットを取得します.
	 *
	 * @return ビューのオフセット
	 */
	Point getOffScreen()
	{
		synchronized (ofs)
		{
			// Callers get a copy, so they can't change the stored offset.
			return (Point)ofs.clone();
		}
	}

	/**
	 * ピースを順にセットします.
	 *
	 * <p>ピースを1つセットするごとに、WaitingTimeの示す時間だけ待機します。</p>
	 *
	 * @param apiece ピース
	 * @param waitingTime 待機時間の配置
	 */
	public void setPieces(final Piece[] apiece, WaitingTime waitingTime)
	{
		Graphics g = dimage.getGraphics();
		for (int j = 0, len = apiece.length; j < len; j++)
		{
			// The desktop counter advances for every piece, including one that isPieceSet rejects.
			jigDesktop.countUp();
			Piece piece = apiece[j];
			setPiece(piece, piece.getX(), piece.getY(), g);

			Dimension d = piece.getSize();
			// Only the piece's own rectangle is repainted for each step.
			repaint(new Rectangle(piece.getX(), piece.getY(), d.width, d.height));
			try
			{
				long ntime = waitingTime.getNextTime();
				// A zero or negative wait skips sleeping, and an interrupt only cuts the current
				// pause short.
				if (ntime > 0) Thread.sleep(ntime);
			}
			catch (InterruptedException e)
			{
				// 中断された場合は次のピースへ進む
			}
		}
		g.dispose();
	}

	/**
	 * ピースを取得します.
	 *
	 * @return ピースのインスタンス
	 */
	public Pieces getPieces()
	{
		return (Pieces)pieces.clone();
	}

	/**
	 * ピースの数を取得します.
	 *
	 * <p>getPieces().size()と異なり、完成ピース集合のクローンを生成しません。</p>
	 *
	 * @return ピースの数
	 */
	public int getPiecesCount()
	{
		return pieces.size();
	}

	/**
	 * 完成ピース集合をセットします.
	 *
	 * @param pieces 完成ピース集合
	 */
	public void setPieces(Pieces pieces)
	{
		Graphics g = dimage.getGraphics();
		int size = pieces.size();
		for (int i = 0; i < size; i++)
		{
			Piece piece = (Piece)pieces.get(i);
			// Pieces that pass the check are drawn, but they are added to the set that is replaced
			// just below.
			setPiece(piece, piece.getX(), piece.getY(), g);
		}
		// クライアントから見た場合、すべてのピースは
		// セットされたことになる
		this.pieces = pieces;
		g.dispose();
		repaint();
	}

	/**
	 * 完成ピース集合をクリアします.
	 */
	public void clearPieces()
	{
		// A new empty set replaces the old one, so copies handed out by getPieces are left
		// unchanged.
		pieces = new Pieces();
		clearImage();
	}

	/**
	 * ベース・イメージを描画します.
	 *
	 * <p>通常、ベース・イメージの描画は、該当するパズルが完成したときに行われます。
	 * ヒントモードの場合、ベース・イメージは表示されません。</p>
	 */
	public void drawBasedImage()
	{
		Image image = getBasedImage();
		if (image != null)
		{
			Graphics g = dimage.getGraphics();
			g.drawImage(image, 0, 0, null);
			g.dispose();
		}
		repaint();
	}

	/**
	 * パズルの完成を表す点滅を行います.
	 *
	 * <p>点滅処理用のスレッドを自身で起動します。</p>
	 */
	public void brink()
	{
		new Thread(this).start();
	}

	public void run()
	{
		Image image = getBasedImage();
		if (image != null)
		{
			Color color = new Color(0xe0d0ff);
			Graphics g = dimage.getGraphics();
			// The flag is set before the lock is taken, so paint starts notifying as soon as the
			// first repaint lands.
			isBrinking = true;
			synchronized (this)
			{
				// The board flashes three times, each time a solid fill with the fixed colour
				// followed by the base picture.
				for (int i = 0; i < 3; i++)
				{
					long bTime = new Date().getTime();
					clearImage(color);
					repaint();
					try
					{
						// Waits until paint runs after the repaint, so each frame is really shown
						// before the next step, or a second when the board is not painted. The
						// pauses wait too, so paint can take the lock meanwhile.
						wait(1000);
						wait(50);
					}
					catch (InterruptedException e)
					{
					}
					g.drawImage(image, 0, 0, null);
					repaint();
					try
					{
						wait(1000);
						long nTime = new Date().getTime();
						// Each cycle is padded to 200 + 120*i ms after bTime, with at least 10 ms:
						// for i = 1 with 150 ms elapsed, it waits 170 ms more.
						long wtime = 200 + 120 * i - nTime + bTime;
						wait((wtime < 10) ? 10 : wtime);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
			isBrinking = false;
			g.dispose();
		}
		// With hints on, the flash ends by redrawing background, hints and pieces instead of
		// leaving the base picture.
		if (isHint == true)
		{
			clearImage();
			repaint();
		}
	}

	void drawPiece(Graphics g, Piece piece)
	{
		piece.drawImage(g, null, false);
	}

	public void paint(Graphics g)
	{
		g.drawImage(dimage, 0, 0, null);
		// While run is flashing, each paint wakes its wait, so the next step follows the frame
		// just shown.
		if (isBrinking == true)
		{
			synchronized (this)
			{
				notify();
			}
		}
	}
}
