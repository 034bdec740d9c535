package rabbit.jig;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateEvent;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ImageCreator;
import rabbit.util.ImagePane;
import rabbit.util.Indicator;
import rabbit.util.MessageDialog;
import rabbit.util.MultiButtonControler;
import rabbit.util.SetLayout;

public class JigDesktop extends JDesktopPane
implements JigBoardListener, PiecesOperator,
		PiecesCreateListener, MouseListener, MouseMotionListener {
	boolean isQuit,	// are you quit?
					isImageDesigned; // is an image desktop playpen design successful ?
	String _playerName;
	int designedWidth, // desktop playpen design width
					designedHeight; // desktop playpen design height
	private FinishProperties finishProperties;


	private boolean isPiecesReset;
	int imageZoom;				// image zoom flag
	ImagePane ipane;		// background tapestry panel
	boolean isMuted,				// is or not played sound
				isGameSaved,		// is or not loaded from a saved game
				isHint,					// is or not hinted
				isHintSetted;		// is the hint setted ?
	String lookAndFeel;
	boolean isLookAndFeelSetted;
	private boolean isLoading, cancelLoading;
	private Object syncFrame = new Object(), syncPaint = new Object(),
			syncLoadImage, syncWaitingLogo, syncPieces;
	private WaitingLogo waitingLogo;
	private boolean waitingDemo;
	private Demonstration demonstration;
	private GameResettor gameResettor;

	private JFrame frame;
	private AudioClip audioClipGameOver;
	private MultiButtonControler multiControler;
	private Indicator indicator;
	private JigCounter counter;
	private JigFrame panelFrame, boardFrame;
	private JigModel jigModel;
	private JigBoard jigBoard;
	private int piecesCount, piecesAll;
	private float piecesHalf;								// half of piecesAll
	private PiecesCreator piecesCreator;		// pieces creation object
	private Pieces pieces;										// saved Pieces Vector
	private int nh, nv; 										// number of horizontal and vertical
	private boolean isSelection,		// is or not rangeselection mode
					isSelected;			// is or not pieces selected
	private PiecesOperation selection;		// range selection information

	private String curPath;
	private Vector vFinishData;

	/**
	 * Builds the model frame from a 3/5 reduction, loads curve data and builds the board. A fresh
	 * game also cuts the pattern and prepares piece creation.
	 */
	boolean loadCurveImage(Image image, Image boardImage) {
		boolean flag = false;
		Uvula uvula = null;
		synchronized (syncFrame) {
			removeAll();
			panelFrame = createFrame(JigLocale.model, false);
			Image modelImage = ImageCreator.reduceImage(null, image, 0, 0, // source destination
					image.getWidth(null), image.getHeight(null),
					3, 5, true,
					this);
			jigModel = createPane(panelFrame, modelImage);
			modelImage = null;
			// uvula created
			uvula = new Uvula();
			Object obj = null;
			try {
				uvula.load("data/curve.txt", getPieceZoomValue(), 1.03f);
			} catch (IOException ioe) {
				obj = ioe;
			} catch (ClassNotFoundException cnfe) {
				obj = cnfe;
			} catch (Exception e) {
				obj = e;
			} finally {
				// Any failure to load the curve data clears everything and quits with status 1.
				if (obj != null) {
					clearAll();
					MessageDialog.errorMessage(obj);
					quit(1);
				}
			}
			boardFrame = createFrame(JigLocale.board, true);
			jigBoard = (JigBoard) createPane(boardFrame, boardImage);
		}

		// the previous states is saved by its save game
		boolean isCreate = false;
		// A saved game keeps its pieces, so no pattern or creator is made.
		if (isGameSaved) { // load to SaveGame file
			boardImage = null;
			clearCount();
			setGameStop();
		} else {
			JigPattern jigpattern = new JigPattern(boardImage, this);
			jigpattern.createImage(uvula);
			if (isHint) jigBoard.setPattern(jigpattern.getImage());

			piecesAll = jigpattern.getPatternHorizontal() * jigpattern.getPatternVertical();
			piecesHalf = (float) piecesAll / 2.0f;
			piecesCount = 0;
			clearCount();

			piecesCreator = new PiecesCreator(this, jigpattern, boardImage);
			boardImage = null;
			piecesCreator.addPiecesCreateListener(this);
			if (frame.isVisible()) isCreate = true;
		}
		resetFrames();
		flag = true;
		// Creation starts only when the main frame was visible, and only after resetFrames.
		if (isCreate) piecesCreator.create();
		return flag;
	}

	/**
	 * Returns a scale ratio a/b for sizing the image.
	 */
	Dimension getAB(Image image) {
		int a = 0, b = 0;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		boolean flag = false;

		imageZoom = getImageZoom();

		// Mode 2 fits the whole image inside the desktop, and the dimension with the larger ratio
		// governs. flag records that height governs.
		if (imageZoom == 2) {
			Dimension d = getDesktopSize();
			if ((float) width / d.width > (float) height / d.height) {
				a = d.width; b = width;
			} else {
				a = d.height; b = height;
				flag = true;
			}
		} else if (imageZoom == 0) {
			// Mode 0 scales by the smaller ratio, so the image covers the suited size plus a
			// 16-pixel border (8 per side, as cut by createPatternImage).
			Dimension sd = JigPattern.getSuitedSize();
			sd.width += 16; sd.height += 16;
			if ((float) width / sd.width < (float) height / sd.height) {
				a = sd.width; b = width;
			} else {
				a = sd.height; b = height;
			}
		} else {
			// Other modes aim at 49% of the screen, so 1920x1080 gives 941x529. An image that fits
			// and reaches that size on one side keeps a 1:1 ratio.
			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension hd = new Dimension(Math.round(0.49f * sysd.width),
			Math.round(0.49f * sysd.height));
			if (width <= hd.width && height <= hd.height &&
			(width >= hd.width || height >= hd.height)) {
				a = width; b = width;
			} else if ((float) width / hd.width > (float) height / hd.height) {
				a = hd.width; b = width;
			} else {
				a = hd.height; b = height;
			}
		}

		// A designed desktop replaces the numerator with the designed width, or the height when
		// mode 2 chose height, plus the border.
		if (isImageDesigned) {
			a = (flag ? designedHeight : designedWidth) + 16;
		}

		return new Dimension(a, b);
	}

	public static Image createPatternImage(Image image) {
		// cut an 8 pixel border from each side of the image
		int i = image.getWidth (null),
				j = image.getHeight(null);
		// Width and height must exceed 16 for the cut to leave any image.
		return ImageCreator.cutImage(image, 8, 8, i - 16, j - 16);
	}

	/**
	 * True when the image, shrunk to the desktop's longer side, still doesn't suit the pattern, or
	 * when enlarging it to the suited size would exceed that side.
	 */
	boolean isLongSize(Image image) {
		Dimension dd = getDesktopSize();
		int sysmax = Math.max(dd.width, dd.height);
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int max = Math.max(width, height);

		if (max > sysmax) {
			int w = Math.round((float) width * sysmax / max);
			int h = Math.round((float) height * sysmax / max);
			if (!JigPattern.isSuitedSize(w - 16, h - 16)) {
				return true;
			}
		} else if (!JigPattern.isSuitedSize(width - 16, height - 16)) {
			Dimension sd = JigPattern.getSuitedSize();
			sd.width += 16; sd.height += 16;
			int sw, w;
			if ((float) width / sd.width < (float) height / sd.height) {
				sw = sd.width; w = width;
			} else {
				sw = sd.height; w = height;
			}
			int rw = Math.round((float) width * sw / w);
			int rh = Math.round((float) height * sw / w);
			if (Math.max(rw, rh) > sysmax) {
				return true;
			}
		}
		return false;
	}

	Image createImageForSmall(Image image, int a, int b) {
		Image target = null;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int sw = Math.round((float) width * a / b);
		int sh = Math.round((float) height * a / b);
		// The a/b ratio is used only if the result, less its border, suits the pattern; otherwise
		// the image is scaled to cover the suited size.
		if (JigPattern.isSuitedSize(sw - 16, sh - 16)) {
			target = ImageCreator.reduceImage(null, image, 0, 0,// source destination
					width, height, a, b, true,
					this);
		} else {
			Dimension sd = JigPattern.getSuitedSize();
			sd.width += 16; sd.height += 16;
			int a2, b2;
			if ((float) width / sd.width < (float) height / sd.height) {
				a2 = sd.width; b2 = width;
			} else {
				a2 = sd.height; b2 = height;
			}
			target = ImageCreator.reduceImage(null, image, 0, 0, // source destination
					width, height, a2, b2, true,
					this);
		}
		return target;
	}


	Point toOffScreen(Component target) {
		Point tp = null, p = null;
		try {
			tp = target.getLocationOnScreen();
			p = getLocationOnScreen(); // this = desktop
		} catch (ArrayIndexOutOfBoundsException aiobe) {
			aiobe.printStackTrace();
			return new Point(0, 0);
		}
		return new Point(tp.x - p.x, tp.y - p.y); // off-screen JDesktopPane
	}

	Point toOffScreenWithBoard(Component target) {
		// An iconified board yields the MIN_VALUE sentinel, since no board position exists.
		if (boardFrame.isIcon()) return new Point(Integer.MIN_VALUE, Integer.MIN_VALUE);
		Point tp = null, bp = null;
		try {
			tp = target.getLocationOnScreen();
			bp = jigBoard.getLocationOnScreen();
		} catch (ArrayIndexOutOfBoundsException aiobe) {
			aiobe.printStackTrace();
			return new Point(0, 0);
		}
		return new Point(tp.x - bp.x, tp.y - bp.y); // off-screen JigFrame
	}

	Point toOffScreenWithComponent(Component target, Component base) {
		Point tp = target.getLocationOnScreen();
		Point bp = base.getLocationOnScreen();
		return new Point(tp.x - bp.x, tp.y - bp.y); // off-screen JigFrame
	}

	void demonstration() {
		setDemoEnabled(false);
		setReady(false);
		resetFrames();
		repaint();
		// With pieces on the desktop, the game is cancelled first, and waitingDemo makes
		// finishedCancel start the demo afterwards.
		if (piecesCount > 0) {
			waitingDemo = true;
			cancelGame();
		} else {
			if (gameResettor != null) gameResettor.cancel();
			demonstration = new Demonstration(this, demonstration);
			demonstration.create();
		}
	}

	void finishedDemo() {
		demonstration = null;
	}

	void resetPieces() {
		if (boardFrame.isIcon()) return;
		if (pieces == null) return;
		Pieces pieces1 = (Pieces) pieces.clone();
		new Pieces();
		Point point = toOffScreen(jigBoard);
		int i = pieces1.size();
		for (int j = 0; j < i; j++) {
			Piece piece = (Piece) pieces1.get(j);
			piece.reset(point.x, point.y);
		}
		pieces = pieces1;
	}


	public void downPieces() {
		try {
			// The logo is cleared half a second later on its own thread, so the drop below is not
			// held up.
			new Thread() {
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ine) { ine.printStackTrace(); }
					JigPane.setLogo(null);
				}
			}.start();
			try { boardFrame.setSelected(true); }
			catch (PropertyVetoException pve) { pve.printStackTrace(); }

			piecesHalf = (float) piecesAll / 2.0f;
			piecesCount = 0;
			clearCount();

			synchronized (syncPieces) { // down, resetPieces and mouse to use piece are need to it
				// Pieces taken from the board are appended to any already loose on the desktop.
				if (pieces == null) pieces = jigBoard.getPieces();
				else pieces.addAll(jigBoard.getPieces());
			}

			if (boardFrame.isIcon()) {
				Toolkit.getDefaultToolkit().beep();
				boardFrame.setIcon(false);
			}
			// paint picks up this flag and calls resetPieces once, on its next run.
			isPiecesReset = true;
			jigBoard.clearPieces();

			repaint();
			// Before the drop starts, the pause is shorter when hinting.
			try { Thread.sleep(isHint ? 100 : 600); }
			catch (InterruptedException ine) { }

			float zoom = getPieceZoomValue();
			Dimension dimension = getSize();
			int w = dimension.width, h = dimension.height;
			Rectangle br = boardFrame.getBounds();

			Pieces pieces1 = (Pieces) pieces.clone();
			JigModel model = boardFrame.getModel();
			Rectangle or = model.getBounds();
			Point mp = toOffScreen(model);
			or.x = mp.x; or.y = mp.y;

			int i = 0; Piece piece;
			Dimension d, pd;
			Rectangle cr = new Rectangle(), nr;
			int mvcnt = 0;
			int size = pieces1.size();
			jigBoard.setHint(isHint);
			int mx, my, cnt;

			int ntimes = 10;
			for (int n=1; n<=ntimes; n++) {
				cr = null;
				int i1 = 0, j1 = 0;
				cnt = 0;
				repaint();
				for (int k=size-1; k>=0; k--) {
					// k runs backward over the grid, with column k % nh and row k / nh.
					piece = pieces1.find(k % nh, (int)(k / nh));
					mx = piece.getMx(); my = piece.getMy();
					// From pass 4 on, about one piece in seven trades horizontal position with its
					// mirror in the same row, until 30% of the pieces have been swapped. The
					// centre column of an odd-width grid is its own mirror and is skipped.
					if (n > 3 && ((double)mvcnt / (double)size) <= 0.3 &&
							mx*2 != nh-1 && ((int)(Math.random()*100d)) % 7 == 0) {
						// swap the horizontal position with the mirrored piece
						Piece tpiece = pieces.find(nh-mx-1, my);
						int tx = tpiece.cx;
						tpiece.cx = piece.cx;
						piece.cx = tx;
						mvcnt++;
					}
					// Only pieces within one board width of the board's horizontal centre are
					// rotated and shifted sideways.
					if (Math.abs(br.x+br.width/2-piece.cx) < br.width) {
						// From pass 4, about three pieces in four are set front, and about seven
						// in eight are spun.
						if (n >= 4) { // rotate
							d = piece.getSize();
							piece.setFront(((int)(Math.random()*1000d)) % 4 != 0,
								piece.cx+d.width/2, piece.cy+d.height/2);
							if ((((int)(Math.random()*1000d)) & 7) != 0)
								piece.spin((int)(Math.random()*1000d),
									piece.cx+d.width/2, piece.cy+d.height/2);
						}
						// horizontal position
						if (n < 3)
							i = n * (((int)(Math.random()*1000d)) & 1);
						else {
							// The sideways range grows with distance from the centre column. With
							// w=800 and nh=10 there are 40 pixels per column, so mx=8 (i2=3) draws
							// from 0..119. Passes 1 and 2 shift only by 0 or n.
							int i2 = Math.abs(mx - nh/2);
							i = (int)(Math.random()*1000d) % (w/nh/2 * (i2 <= 0 ? 1 : i2));
						}
						// The offset's sign is flipped for the right half. About 79% of the time
						// it is then added, otherwise subtracted.
						if (mx*2 >= nh) i = -i;
					
							if (((int)(Math.random()*1000d)) % 100 > 20) piece.cx += i;
							else piece.cx -= i;
					
					}
					// cnt counts pieces whose top is already below the board's bottom.
					i = piece.cy - (br.y + br.height);
					if (i > 0) cnt++;
					else {
						// The fall per pass grows with n squared, so at zoom 1 it is 5, 20, 45 ...
						// pixels. From pass 3 a random extra, multiplied by nv minus the row,
						// makes upper rows fall further.
						if (n<3)
								piece.cy += (int) (zoom*n*n*5);
						else
								piece.cy += (int) (zoom*n*n*5) + ((int)(Math.random()*1000d))%20 * (nv - piece.getMy());
						i = piece.cy - (br.y + br.height);
						if (i > 0) cnt++;
					}
					pd = piece.getSize();
					if (cr == null) cr = new Rectangle(piece.cx, piece.cy, pd.width, pd.height);
					else cr.add(new Rectangle(piece.cx, piece.cy, pd.width, pd.height));
				}
				// The repaint area joins this pass's piece bounds with the previous pass's bounds
				// (the model's bounds on the first pass), so old positions are erased too.
				nr = (Rectangle) cr.clone();
				nr.add(or);
				try {
					// Each pass waits until paint has drawn this frame, because paint notifies
					// syncPaint after drawing the pieces, so the drop never runs ahead of the
					// screen.
					synchronized (syncPaint) {
						repaint(nr);
						syncPaint.wait();
					}
				} catch (InterruptedException ine) { }
				or = cr;
				// The per-pass delay shrinks as the piece count grows: 100 pieces give 12 ms, 600
				// pieces give 2 ms.
				long t = Math.round (1200.0 / piecesAll);
				try { Thread.sleep(t); }
				catch (InterruptedException ie) { }
				// The drop ends early once every piece lies below the board's bottom edge;
				// otherwise it stops after ten passes.
				if (cnt >= size) break;
			}
			repaint();
			boardFrame.repaint();
			panelFrame.repaint();
			multiControler.getTarget("gameStop").setEnabled(true);
		} catch (OutOfMemoryError oome) {
			clearAll();
			System.err.println("JigDesktop.downPieces: "+oome);
			if (!isQuit) {
				MessageDialog.errorMessage(JigLocale.outOfMemoryError);
				quit(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (!isQuit) {
				MessageDialog.errorMessage(e);
				quit(1);
			}
		} catch (Error e) {
			e.printStackTrace();
			if (!isQuit) {
				MessageDialog.errorMessage(e);
				quit(1);
			}
		}
	}

	void drawPiece(Graphics g, Piece piece) {
		Dimension d = getSize();
		piece.drawImage(g, d.width, d.height, null, false);
	}

	public void drawPieces(Graphics g) {
		if (pieces != null) {
			Pieces pieces1 = null;
			synchronized (syncPieces) { // gameStop, downPieces and mouse to use piece are need to it
				pieces1 = (Pieces) pieces.clone();
				if(pieces1 != null) {
					int i = pieces1.size();
					// Pieces are drawn from last to first, so piece 0 ends up on top.
					for (int j = i-1; j >= 0; j--) {
						Piece piece = (Piece) pieces1.get(j);
						drawPiece(g, piece);
					}
				}
			}
			// With XOR drawing, drawing the same rectangle again erases it. width-1 and height-1
			// keep the outline inside the bounds, since drawRect covers one extra pixel.
			if (isSelection) {
				g.setXORMode(Color.orange);
				Rectangle rectangle = selection.getBounds();
				g.drawRect(rectangle.x, rectangle.y, rectangle.width-1, rectangle.height-1);
				g.setXORMode(Color.orange);
			} else if (isSelected) {
				g.setXORMode(Color.orange);
				Dimension dimension = getSize();
				Rectangle rectangle1 = selection.getSize(dimension.width, dimension.height, true);
				g.drawRect(rectangle1.x, rectangle1.y, rectangle1.width-1, rectangle1.height-1);
				g.setXORMode(Color.orange);
			}
		}
	}

	/**
	 * The pane is opaque only for tapestry type 0. Other types paint the background colour and
	 * tapestry image themselves in paint.
	 */
	public boolean isOpaque() {
		if (getTapestryType() == 0) return true;
		return false;
	}

	public void paint(Graphics g) {
		if (getTapestryType() != 0) { // clear background
			Dimension d = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			if (ipane != null) ipane.paint(g);
		}
		// Array index errors from child painting are ignored, so pieces still get drawn and the
		// waiting drop still gets notified.
		try {
			super.paint(g);
		} catch (ArrayIndexOutOfBoundsException aiobe) { }
		// This reset is deferred from downPieces and runs once, on the first paint after the board
		// pieces were moved to the desktop.
		if (isPiecesReset) {
			isPiecesReset = false;
			resetPieces();
		}
		drawPieces(g);
		synchronized (syncPaint) { syncPaint.notify(); } // wakes the waiting downPieces
	}

	public void piecesCreated(PiecesCreateEvent evt) {
		synchronized (syncLoadImage) {
		// A cancelled load only wakes threads waiting on syncLoadImage and ignores the pieces.
		if (cancelLoading) { syncLoadImage.notifyAll(); return; }
		setLoadImageEnabled(true);

		jigBoard.setPieces(evt.getPieces(),
			((PiecesCreator) evt.getSource()).getWaitingTime());
		// The drop begins only after all piecesAll pieces have arrived. nh and nv must be set
		// before downPieces, which uses them for grid lookups.
		if (jigBoard.getPiecesCount() >= piecesAll) {
			nh = piecesCreator.getNH(); nv = piecesCreator.getNV();
			repaint();
			downPieces();
			if (isLookAndFeelSetted) {
				setLookAndFeel(lookAndFeel);
				isLookAndFeelSetted = false;
			}
			setLoading(true);
			piecesCreator = null;
			setSuccessed(true);
			isLoading = false;
			jigBoard.setHint(isHint);
			repaint();
			synchronized (syncWaitingLogo) {
			if (waitingLogo != null) {
				waitingLogo.cleanup(); waitingLogo = null;
			}
			}
		}
		}
	}


	public void countUp() {
		counter.up();
	}


	public void countDown() {
		counter.down();
	}


	public void clearCount() {
		counter.setMax(piecesAll);
	}


	public int getPiecesCount() {
		return piecesAll;
	}


	void cancelGame() {
		if (demonstration != null) demonstration.cancel();
		setSuccessed(false);
		setReady(false);
		gameResettor = new GameResettor(this, gameResettor);
		gameResettor.create();
	}

	void finishedCancel() {
		gameResettor = null;
		if (waitingDemo) {
			waitingDemo = false;
			setSuccessed(false);
			demonstration = new Demonstration(this, demonstration);
			demonstration.create();
		}
	}

	public void gameReset() {
		runGc();
		clearTimer();
		resetFrames();
		downPieces();
		setReady(true);
	}

	/**
	 * gameOver disables gameStop, so this holds only after every piece is counted and gameOver has
	 * run.
	 */
	public boolean isFinished() {
		if (piecesAll > 0 && piecesCount >= piecesAll &&
		!multiControler.getTarget("gameStop").isEnabled()) {
			return true;
		}
		return false;
	}


	void gameOver() {
		stopTimer();
		setReady(false);
		jigBoard.brink();
		if (!isMuted() && audioClipGameOver != null) {
			audioClipGameOver.play();
		}
		multiControler.getTarget("gameStop").setEnabled(false);
	}


	void registerPlayer() throws IOException {
		stopTimer(true);
		JLabel jlabel = new JLabel(JigLocale.enterPlayer),
		jlabel1 = new JLabel(JigLocale.youerName);
		JPanel jpanel = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		jpanel.setLayout(gb);
		final JTextField field = new JTextField(12);
		String playerName = _playerName;
		// The name defaults to the last player, then to user.name. A blank entry keeps the
		// default.
		if (playerName == null) playerName = (_playerName = System.getProperty("user.name"));
		field.setText(playerName);
		field.selectAll();
		// Focus is requested 100 ms after the field moves, once the dialog has placed it.
		field.addComponentListener(new ComponentAdapter() {
			public void componentMoved(final ComponentEvent evt) {
				final JTextField fld = (JTextField) evt.getComponent();
				new Thread(new Runnable() {
					public void run() {
						try { Thread.sleep(100); }
						catch (InterruptedException ie) { }
						fld.requestFocus();
					}
				}).start();
			}
		});
		SetLayout.constraint(jpanel, jlabel, 0, 0, 2, 1, 0., 0., 0,
		10, 8, 0, 0, 0, 0, 0);
		SetLayout.constraint(jpanel, jlabel1, 0, 1, 1, 1, 0., 0., 0,
		10, 12, 0, 16, 4, 0, 0);
		SetLayout.constraint(jpanel, field, 1, 1, 1, 1, 0., 0., 0,
		10, 12, 0, 16, 4, 0, 0);

		// the dialog is retried up to 5 times when it fails with a NullPointerException
		int i = 0;
		// After five NullPointerExceptions the loop gives up, and the default name is recorded.
		while (i < 5) {
			try {
				if (MessageDialog.select2Message(jpanel, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
					String name = field.getText().trim();
					if (name.length() > 0 && name.charAt(0) != ' ') playerName = name;
				}
				break;
			} catch (NullPointerException e) {
				e.printStackTrace();
				try { Thread.sleep(500); }
				catch (InterruptedException ine) { }
			}
			i++;
		}

		Image image = jigBoard.getBasedImage();

		int width = image.getWidth(null);
		int height = image.getHeight(null);
		ImageIcon icon = new ImageIcon(createIconImage(image));
		image = null;

		File file = new File(curPath);
		FinishData data = new FinishData(icon, width, height, piecesAll, // image size pieces count
			toPathName(file.getParent()), file.getName(), // image path, name
			playerName, new Date(), indicator.getTime(), isHintSetted); // player name, date, elapsed time, hint
		vFinishData.add(data);

		finishProperties.selectedRow = -1;
		showFinish(-1);
		_playerName = playerName;
	}

	Image createIconImage(Image image) {
		int width = image.getWidth(null); int height = image.getHeight(null);
		// The longer side is reduced to 48, so 640x480 becomes 48x36.
		int a = 48, b = Math.max(width, height);
		return ImageCreator.reduceImage(null, image, 0, 0,	width, height, a, b, true, this);
	}

}
