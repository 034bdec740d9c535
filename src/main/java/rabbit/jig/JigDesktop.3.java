package rabbit.jig;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.border.Border;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import rabbit.jig.event.JigBoardEvent;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ImageCreator;
import rabbit.util.ImageLoader;
import rabbit.util.ImagePane;
import rabbit.util.MessageDialog;
import rabbit.util.MultiButtonControler;
import rabbit.util.RabbitConstants;
import rabbit.util.ResourceGettor;
import rabbit.util.SetLookAndFeel;

public class JigDesktop extends JDesktopPane
	implements
		JigBoardListener,
		PiecesOperator,
		PiecesCreateListener,
		MouseListener,
		MouseMotionListener
{
	boolean isImageDesigned;
	boolean isPieceDesigned;
	float designedZoom;
	boolean isFinishedOpen;
	float finishedZoom;
	int tapestryType;
	ImagePane ipane;
	boolean isNailed;
	boolean isGameSaved;
	boolean isHint;
	boolean isHintSetted;
	boolean isBoardOpened;
	String lookAndFeel;
	private boolean isLoaded;
	private boolean isLoading;
	private Object syncWaitingLogo;
	private WaitingLogo waitingLogo;
	private JFrame frame;
	private MultiButtonControler multiControler;
	private JPopupMenu popupMenu;
	private JigCounter counter;
	private JigFrame panelFrame;
	private JigFrame boardFrame;
	private JigModel jigModel;
	private JigBoard jigBoard;
	private int piecesCount;
	private int piecesAll;
	private PiecesCreator piecesCreator;
	private PiecesOperator piecesOperator;
	private FrameCreator frameCreator;
	private Pieces pieces;
	private Pieces boardPieces;
	private boolean isSelected;
	private boolean isChanging;
	private String curPath;

	AudioClip loadAudioClip(String name) throws IOException
	{
		AudioClip audioclip = null;
		// A missing resource prints a trace and returns null instead of throwing.
		URL url = ResourceGettor.getResource(name, this);

		if (url == null)
		{
			new IOException("audio file " + name + ": Can't loaded!").printStackTrace();
		}
		else
		{
			audioclip = Applet.newAudioClip(url);
		}
		return audioclip;
	}

	/**
	 * Lets the desktop take keyboard focus, which windowOpened requests.
	 */
	public boolean isFocusTraversable()
	{
		return true;
	}

	// Right button alone, or shift with the left button, on a spot without a piece or outside the selection
	boolean isPopupCondition(MouseEvent evt)
	{
		int mask = evt.getModifiers();

		// Matches only a bare right button with no modifier bits set, or the left button alone (no
		// middle or right) while shift is held.
		if (mask == MouseEvent.BUTTON3_MASK || (mask & (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == MouseEvent.BUTTON1_MASK && evt.isShiftDown())
		{
			Component component = evt.getComponent();
			int j = evt.getX();
			int k = evt.getY();

			// While a selection exists the menu opens only outside it; without one, only where no
			// piece lies under the pointer.
			if (!isSelected && getPiece(component, j, k) == null || isSelected && !isInside(component, j, k))
			{
				return true;
			}
		}
		return false;
	}

	public void mouseClicked(MouseEvent evt)
	{
		if (isPopupCondition(evt))
		{
			popupMenu.pack();

			Dimension d = popupMenu.getPreferredSize();
			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			int x = evt.getX();
			int y = evt.getY();
			Component component = evt.getComponent();
			Point point = component.getLocationOnScreen();
			// Amount by which the menu would run past the right edge of the screen. Example: x
			// 700, component at screen x 100, menu 300 wide, screen 1024 gives 76, so x becomes
			// 624.
			int w = x + point.x + d.width - sysd.width;

			if (w > 0)
			{
				x -= w;
			}

			// The menu height is counted twice, so the menu stays at least one extra menu height
			// clear of the bottom edge. Example: y 500, component at screen y 100, menu 150 high,
			// screen 768 gives 132, so y becomes 368.
			w = y + point.y + d.height * 2 - sysd.height;

			if (w > 0)
			{
				y -= w;
			}
			popupMenu.show(component, x, y);
		}
	}

	public void mouseEntered(MouseEvent evt)
	{
	}

	public void mouseExited(MouseEvent evt)
	{
	}

	public void mousePressed(MouseEvent evt)
	{
	}

	public void mouseReleased(MouseEvent evt)
	{
	}

	public void mouseDragged(MouseEvent evt)
	{
	}

	public void mouseMoved(MouseEvent evt)
	{
	}

	protected void processMouseEvent(MouseEvent evt)
	{
		// The pieces operator gets each event first; when it returns true the event is consumed
		// and the normal listeners, including mouseClicked here, never see it.
		if (!piecesOperator.executeMouseEvent(evt))
		{
			super.processMouseEvent(evt);
		}
	}

	protected void processMouseMotionEvent(MouseEvent evt)
	{
		if (!piecesOperator.executeMouseMotionEvent(evt))
		{
			super.processMouseMotionEvent(evt);
		}
	}
	public JFrame getFrame()
	{
		return frame;
	}

	JigFrame createFrame(String title, boolean isBoard)
	{
		JigFrame jigFrame = new JigFrame(title, this, isBoard);

		setIcon(jigFrame);
		jigFrame.setClosable(false);
		jigFrame.setMaximizable(false);
		jigFrame.setIconifiable(true);
		jigFrame.setResizable(true);
		jigFrame.getAccessibleContext().setAccessibleName(jigFrame.getTitle());
		jigFrame.addPropertyChangeListener("selected", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt)
			{
				// A selection change while nailed marks the layout as changing; resetFrames and
				// windowOpened clear the flag again.
				if (isNailed())
				{
					isChanging = true;
				}
			}
		});
		jigFrame.addInternalFrameListener(new InternalFrameAdapter() {

			public void internalFrameOpened(InternalFrameEvent evt)
			{
				if (((JigFrame)evt.getSource()).isBoard())
				{
					setBoardOpened(true);
				}
			}
		});

		JigScrollPane jigScrollPane = new JigScrollPane(this, jigFrame);
		jigScrollPane.addMouseListener(this);
		jigScrollPane.addMouseMotionListener(this);

		JScrollBar horizontalBar = jigScrollPane.getHorizontalScrollBar();
		JScrollBar verticalBar = jigScrollPane.getVerticalScrollBar();

		horizontalBar.addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent evt)
			{
				repaint();
			}
		});

		verticalBar.addAdjustmentListener(new AdjustmentListener() {

			public void adjustmentValueChanged(AdjustmentEvent evt)
			{
				repaint();
			}
		});
		jigFrame.getContentPane().add(jigScrollPane);
		add(jigFrame);
		setDnD(jigFrame);
		setDnD(jigFrame.getDesktopIcon());
		setDnD(jigScrollPane);
		setDnD(horizontalBar);
		setDnD(verticalBar);
		return jigFrame;
	}

	// Uses the main window icon, reduced when it is taller than 24 pixels
	void setIcon(JigFrame jigFrame)
	{
		Image image = frame.getIconImage();

		// Both sizes are -1 while the image is not yet loaded, in which case it is used unreduced.
		int w = image.getWidth(null);
		int h = image.getHeight(null);

		if (h > 24.0F)
		{
			image = ImageCreator.reduceImage(null, image, 0, 0, w, h, Math.round(24.0F), h, true, this);
		}
		jigFrame.setFrameIcon(new ImageIcon(image));
	}

	void setBoardOpened(boolean isBoardOpened)
	{
		this.isBoardOpened = isBoardOpened;
	}

	public void hintSetted(JigBoardEvent evt)
	{
		boolean isHintSetted = evt.isHintSetted();

		// Before the board is opened every event is followed; afterwards only a switch from off to
		// on is applied.
		if (!isBoardOpened || !this.isHintSetted && isHintSetted)
		{
			setSetHint(isHintSetted);
		}
	}

	JigModel createPane(JigFrame jigframe, Image image)
	{
		setIcon(jigframe);

		JigModel jigModel;

		if (jigframe.isBoard())
		{
			jigModel = new JigBoard(this, jigframe, image);
			((JigBoard)jigModel).addJigBoardListener(this);
		}
		else
		{
			jigModel = new JigModel(this, jigframe, image);
		}
		jigframe.setModel(jigModel);

		if (RabbitConstants.isOldJDK())
		{
			jigframe.addComponentListener(new ComponentAdapter() {

				public void componentMoved(ComponentEvent evt)
				{
					repaint();
				}
			});
		}

		// Relies on the scroll pane that createFrame added as the first content child, so the
		// frame must come from createFrame.
		JScrollPane scrollPane = (JScrollPane)jigframe.getContentPane().getComponent(0);

		JViewport viewport = scrollPane.getViewport();
		viewport.setView(jigModel);

		if (!RabbitConstants.isOldJDK())
		{
			viewport.setScrollMode(JViewport.BACKINGSTORE_SCROLL_MODE);
		}
		jigframe.pack();
		jigModel.addMouseListener(this);
		jigModel.addMouseMotionListener(this);
		setDnD(jigModel);
		return jigModel;
	}

	public String getImagePath()
	{
		return curPath;
	}

	public static Rectangle getDesktopBounds()
	{
		Dimension sysd = RabbitConstants.getScreenSize(null);
		int min = Math.min(sysd.width, sysd.height);
		// Example: a 1280x1024 screen gives min 1024, size 1280x973 at (0, 25). On screens
		// narrower than 1.25 times their height the x offset goes negative.
		int w = Math.round(min * 1.25f);
		int h = Math.round(min * 0.95f);

		return new Rectangle((sysd.width - w) / 2, (sysd.height - h) / 2, w, h);
	}

	public static Dimension getDesktopSize()
	{
		Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d;

		// 80% of the screen from 800x600 up, else 90%. Example: 1024x768 gives 819x614.
		if (sysd.width >= 800 && sysd.height >= 600)
		{
			d = new Dimension(sysd.width * 8 / 10, sysd.height * 8 / 10);
		}
		else
		{
			d = new Dimension(sysd.width * 9 / 10, sysd.height * 9 / 10);
		}
		return d;
	}

	void resetFrames()
	{

		try
		{
			// Frames are restored from icons before their sizes are read and positioned; a veto is
			// only printed and layout goes on.
			if (panelFrame.isIcon())
			{
				panelFrame.setIcon(false);
			}

			if (boardFrame.isIcon())
			{
				boardFrame.setIcon(false);
			}
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}
		panelFrame.setLocation(0, 0);

		Dimension fd = frame.getSize();
		Insets insets = frame.getInsets();

		// Only horizontal insets matter because both frames are placed at y 0.
		fd.width -= (insets.left + insets.right);

		Dimension md = panelFrame.getSize();
		Dimension bd = boardFrame.getSize();
		// Example: 1000 free inner width, panel 300, board 500 gives 200, so the board sits at x
		// 400. With no room the board is right-aligned and may overlap the panel.
		int freeWidth = fd.width - md.width - bd.width;

		if (freeWidth > 0)
		{
			boardFrame.setLocation(md.width + freeWidth / 2, 0);
		}
		else
		{
			boardFrame.setLocation(fd.width - bd.width, 0);
		}

		try
		{
			boardFrame.setSelected(true);
		}
		catch (PropertyVetoException e)
		{
			e.printStackTrace();
		}

		panelFrame.setVisible(true);
		boardFrame.setVisible(true);
		repaint();
		isChanging = false;
	}

	public void windowOpened()
	{
		if (jigBoard != null)
		{
			jigBoard.setHint(isHint);
			jigBoard.repaint();
		}
		String name = SetLookAndFeel.getLookAndFeelName();

		// The look and feel is captured and its menu item selected only on the first open.
		if (lookAndFeel == null)
		{
			lookAndFeel = name;
			multiControler.getTarget(lookAndFeel, true).setSelected(true);
		}

		// Pieces are built on a separate thread; otherwise saved board pieces are restored and the
		// logo is dropped after half a second.
		if (piecesCreator != null)
		{
			new Thread(

			new Runnable() {

				public void run()
				{
					piecesCreator.create();
				}
			}).start();
		}
		else
		{
			if (boardPieces != null && jigBoard != null)
			{
				jigBoard.setPieces(boardPieces);
				counter.set(boardPieces.size());
				jigBoard.setHint(isHint);
				jigBoard.repaint();
				// Cleared so the saved pieces are restored only once.
				boardPieces = null;

				// With every piece already placed the game is not put into the ready state.
				if (piecesAll <= piecesCount)
				{
					setReady(false);
				}
			}

			new Thread() {

				public void run()
				{

					try
					{
						Thread.sleep(500);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					JigPane.setLogo(null);
				}
			}.start();
		}
		requestFocus();

		if (isImageDesigned)
		{
			multiControler.resetButtonGroup("setImageSize");
		}

		if (isPieceDesigned)
		{
			multiControler.resetButtonGroup("setPieceSize");
		}
		giveFocus(panelFrame);
		giveFocus(boardFrame);
		isChanging = false;
	}

	public void windowClosed()
	{
		quit(0);
	}

	class PathSelector implements Runnable
	{
		String path;

		PathSelector(String path)
		{
			this.path = path;
		}

		public void run()
		{
			selectPath(path);
		}
	}

	void frameCreate(String path, boolean isResized)
	{
		if (isResized)
		{
			// A resize redesigns on a background thread; otherwise loading is disabled and frames
			// are built on the calling thread.
			new Thread(new DesignRunnable(path)).start();
		}
		else
		{
			setSuccessed(false);
			setLoadImageEnabled(false);
			frameCreator = new FrameCreator(path, piecesCreator);
			frameCreator.create();
		}
	}

	/**
	 * Exactly one of jigBoard, path or finishPane is set by the constructor; run checks them in
	 * that order. This jigBoard field hides the outer one.
	 */
	class DesignRunnable implements Runnable
	{
		String path;
		JigBoard jigBoard;
		FinishPane finishPane;

		DesignRunnable(String path)
		{
			this.path = path;
		}

		DesignRunnable(JigBoard jigBoard)
		{
			this.jigBoard = jigBoard;
		}

		DesignRunnable(FinishPane finishPane)
		{
			this.finishPane = finishPane;
		}

		public void run()
		{

			if (jigBoard != null)
			{
				Image image = jigBoard.getBasedImage();
				int width = image.getWidth(null);
				int height = image.getHeight(null);
				Image iconImage = createIconImage(image);
				// Only the icon stays referenced from here while designFreedom runs.
				image = null;
				designFreedom(width, height, curPath, iconImage, multiControler.getTarget("setHint").isSelected());
			}
			else
			{
				if (path != null)
				{
					// A one-element array makes loadImage skip the wallpaper cut, which needs at
					// least two slots.
					Image[] boardImages = new Image[1];
					Image image = loadImage(boardImages, path);
					if (image != null)
					{
						int width = boardImages[0].getWidth(null);
						int height = boardImages[0].getHeight(null);
						boardImages = null;
						Image iconImage = createIconImage(image);
						image = null;
						designFreedom(width, height, cleanPath(path), iconImage, multiControler.getTarget("setHint").isSelected());
					}
				}
				else
				{
					if (finishPane != null)
					{
						finishedZoom = finishPane.getPieceZoom();
						isFinishedOpen = true;

						FinishData data = finishPane.getOpenData();
						String imagePath = finishPane.getImagePath();
						finishPane = null;
						designFreedom(data.getWidth(), data.getHeight(), imagePath, data.getIcon().getImage(), data.isHint());
					}
				}
			}
		}
	}

	void finishedImageCreate()
	{
		frameCreator = null;
	}

	public void removeAll()
	{
		// Listener removal and re-adding bracket the teardown so this desktop ends with exactly
		// one registration of itself.
		synchronized(this)
		{
			removeMouseListener(this);
			removeMouseMotionListener(this);
		}
		super.removeAll();

		if (jigModel != null)
		{
			jigModel = null;
		}

		if (jigBoard != null)
		{
			jigBoard = null;
		}

		if (panelFrame != null)
		{
			panelFrame.dispose();
			panelFrame = null;
		}

		if (boardFrame != null)
		{
			boardFrame.dispose();
			boardFrame = null;
		}
		setCursor(Cursor.getDefaultCursor());
		synchronized(this)
		{
			addMouseListener(this);
			addMouseMotionListener(this);
		}
	}

	public void clearAll()
	{
		synchronized(this)
		{
			removeMouseListener(this);
			removeMouseMotionListener(this);
		}

		if (panelFrame != null)
		{
			panelFrame.dispose();
			panelFrame = null;
		}

		if (boardFrame != null)
		{
			boardFrame.dispose();
			boardFrame = null;
		}

		// Replaced with an empty set only when it already exists; a null stays null.
		if (pieces != null)
		{
			pieces = new Pieces();
		}
		setCursor(Cursor.getDefaultCursor());
		repaint();
		synchronized(this)
		{
			addMouseListener(this);
			addMouseMotionListener(this);
		}
	}

	void resetImagePaneSize()
	{

		if (ipane != null)
		{
			Border border = getBorder();
			Insets ins;

			if (border == null)
			{
				ins = new Insets(0, 0, 0, 0);
			}
			else
			{
				ins = border.getBorderInsets(this);
			}

			Dimension d = getSize();
			// The image pane fills the desktop minus its border insets; nothing happens without an
			// image pane.
			ipane.setSize(d.width - ins.left - ins.right, d.height - ins.top - ins.bottom);
		}
	}

	String getDefaultPath() throws IOException
	{
		URL url = ResourceGettor.getResource("images/default.jpg", this);
		if (url == null)
		{
			MessageDialog.errorMessage(JigLocale.imageDefaultFileNothing);
		}
		// Null when the bundled default image is missing, after the error message is shown.
		return url == null ? null : url.toString();
	}

	public boolean createImagePane(String path) throws IOException
	{
		boolean flag = false;

		// A null path falls back to the bundled default image.
		if (path == null)
		{
			isLoading = false;
			path = getDefaultPath();
			if (path == null)
			{
				setLoading(false);
				return false;
			}
		}

		path = cleanPath(path);

		synchronized(syncWaitingLogo)
		{
			// A waiting logo appears only for a fresh load with no logo already on JigPane; any
			// earlier one is cleaned up first so at most one exists.
			if (!isGameSaved && JigPane.getLogo() == null)
			{
				if (waitingLogo != null)
				{
					waitingLogo.cleanup();
				}
				waitingLogo = new WaitingLogo(JigLocale.waitingMessage);
				waitingLogo.create();
			}
		}
		setLoading(false);
		frame.setTitle("Jigsaw[ " + toPathName(path) + " ]");

		Image image;
		// Slot 0 receives the pattern image, slot 1 the wallpaper.
		Image[] boardImages = new Image[2];

		image = loadImage(boardImages, path);
		if (image != null)
		{
			// A saved game keeps its timer and frames; only a fresh load clears them.
			if (!isGameSaved)
			{
				clearTimer();
				clearAll();
			}
			setTapestryImage(boardImages[1]);
			if (loadCurveImage(image, boardImages[0]))
			{
				curPath = path;
				isLoaded = true;
			}
			else
			{
				setLoadImageEnabled(true);
				if (isLoaded)
				{
					setGameStop();
				}
				// On failure the title reverts to the previous image, or plain "Jigsaw" if none
				// was loaded.
				frame.setTitle(curPath == null ? "Jigsaw" : "Jigsaw[ " + toPathName(curPath) + " ]");
				isLoading = false;
				synchronized(syncWaitingLogo)
				{
					if (waitingLogo != null)
					{
						waitingLogo.cleanup();
						waitingLogo = null;
					}
				}
			}
		}
		return flag;
	}

	/**
	 * Returns null on any failure; boardImages[0] is always written, null unless loading
	 * succeeded.
	 */
	Image loadImage(Image[] boardImages, String path)
	{
		runGc();

		Image image = null;
		Object loadFailure = null;

		try
		{
			try
			{
				image = ImageLoader.loadGraphicsImage(path, this);
			}
			catch (SecurityException e)
			{
				loadFailure = e;
			}
			catch (IOException e)
			{
				loadFailure = e;
			}
			catch (InterruptedException e)
			{
				loadFailure = e;
			}
		}
		catch (Throwable e)
		{
		}
		boolean flag = false;
		Image boardImage = null;

		if (loadFailure != null)
		{
			if (loadFailure instanceof SecurityException)
			{
				MessageDialog.errorMessage(toPathName(path) + "\n" + JigLocale.illegalFileLocationError + "\n" + toPathName(cleanPath(Jigsaw.getUserDir())));
				setLoadImageEnabled(false);
				multiControler.getTarget("gameOpenImage").setEnabled(true);
				multiControler.getTarget("gameDefaultImage").setEnabled(true);
			}
			else
			{
				if (loadFailure instanceof IOException)
				{
					try
					{
						// If the path parses as a URL whose file exists, the file is reported
						// unreadable; otherwise missing, and the waiting logo is dismissed. A
						// malformed URL shows the raw exception.
						URL url = new URL(path);
						if (new File(url.getFile()).exists())
						{
							MessageDialog.errorMessage(JigLocale.imageFileLoadError + "\n" + path);
						}
						else
						{
							MessageDialog.errorMessage(JigLocale.imageFileNothing + "\n" + path);
							synchronized(syncWaitingLogo)
							{
								if (waitingLogo != null)
								{
									waitingLogo.cleanup();
									waitingLogo = null;
								}
							}
						}
					}
					catch (MalformedURLException e)
					{
						MessageDialog.errorMessage(loadFailure);
					}
					setLoadImageEnabled(true);
					if (isLoaded)
					{
						setGameStop();
					}
				}
				else
				{
					MessageDialog.errorMessage(loadFailure);
				}
			}

			if (pieces != null)
			{
				pieces.clear();
			}
		}
		else if (image == null)
		{
			MessageDialog.errorMessage(JigLocale.imageFileLoadError + "\n" + path);
			setGameStop();
			if (pieces != null)
			{
				pieces.clear();
			}
		}
		else if (isLongSize(image))
		{
			MessageDialog.errorMessage(JigLocale.imageLongSizeError);
			setGameStop();
			image = null;
		}
		else
		{
			if (boardImages.length >= 2)
			{
				// Wallpaper image, cut to the screen size around its center
				Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
				int width = image.getWidth(null);
				int height = image.getHeight(null);
				// Example: a 2000x900 image on a 1280x1024 screen is cut at (360, 0) to 1280x900.
				if (width <= sysd.width && height <= sysd.height)
				{
					boardImages[1] = image;
				}
				else
				{
					int cx;
					int cw;
					if (width > sysd.width)
					{
						cx = (width - sysd.width) / 2;
						cw = sysd.width;
					}
					else
					{
						cx = 0;
						cw = width;
					}

					int cy;
					int ch;
					if (height > sysd.height)
					{
						cy = (height - sysd.height) / 2;
						ch = sysd.height;
					}
					else
					{
						cy = 0;
						ch = height;
					}
					boardImages[1] = ImageCreator.cutImage(image, cx, cy, cw, ch);
				}
			}
			Dimension dimension = getAB(image);

			// The image is rebuilt only when getAB returns unequal width and height.
			if (dimension.width != dimension.height)
			{
				Image timage = createImageForSmall(image, dimension.width, dimension.height);
				image = timage;
			}
			boardImage = createPatternImage(image);

			if (isPieceDesigned)
			{
				// The designed zoom is rechecked against the new pattern image size.
				designedZoom = JigDesignBoard.checkZoom(designedZoom, boardImage.getWidth(null), boardImage.getHeight(null));
			}
		}
		boardImages[0] = boardImage;
		return image;
	}

	void setTapestryImage(Image image)
	{
		// The wallpaper is saved first, then the current tapestry type is reapplied.
		JigImageLoader.saveImage("wallimage.tmp", image);
		setTapestry(tapestryType);
	}
}
