package rabbit.jig;
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.MutableComboBoxModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTML;
import rabbit.jig.event.JigBoardEvent;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateEvent;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ArcButton;
import rabbit.util.FlatBorder;
import rabbit.util.HTMLTokenizer;
import rabbit.util.ImageCreator;
import rabbit.util.ImageDrawer;
import rabbit.util.ImageLoader;
import rabbit.util.ImagePane;
import rabbit.util.ImageSelectDialog;
import rabbit.util.Indicator;
import rabbit.util.Logo;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.MultiButtonControler;
import rabbit.util.MultiMenuCreator;
import rabbit.util.PixelsLoader;
import rabbit.util.RabbitConstants;
import rabbit.util.RabbitFormats;
import rabbit.util.RenderingLabel;
import rabbit.util.ResourceGettor;
import rabbit.util.SetLayout;
import rabbit.util.SetLookAndFeel;
import rabbit.util.SimpleHTMLFrame;

/**
 * Acts as its own PiecesOperator (piecesOperator is set to this), so processMouseEvent and
 * processMouseMotionEvent give executeMouseEvent and executeMouseMotionEvent the first look at
 * each mouse event on the pane. It also listens to the scroll panes and model panes made in
 * createFrame and createPane, takes board events through hintSetted and takes piece-creation
 * results through piecesCreated.
 */
@SuppressWarnings("serial")
public class JigDesktop extends JDesktopPane
                        implements JigBoardListener,
                                   PiecesOperator, 
                                   PiecesCreateListener, 
    						       MouseListener,
								   MouseMotionListener {

	static final int _TONE_BEEP = 64;
	static final int _TONE_BEEP2A = 63;
	static final int _TONE_BEEP2B = 65;
	static final int _TONE_BEEP3SO = 67;	
	static final int _TONE_BEEP3LA = 69;	
	static final int _TONE_BEEP3SI = 71;	
	static final int _TONE_BEEP3DO = 72;	

    /**
     * 28 is the sum of the library's BUTTON1 (16), BUTTON2 (8) and BUTTON3 (4) masks, so modifiers
     * & BUTTON_MASK keeps only the button bits and drops shift and control. Because the result is
     * then compared with exactly BUTTON1_MASK or BUTTON3_MASK, a press with two buttons held
     * matches neither case.
     */
    public static final int BUTTON_MASK = 28;
	/**
	 * Margin in WaitingLogo: the message box is filled OFFSET pixels in from each edge of the logo
	 * image, and OFFSET is added to the font height as the gap between its two text lines.
	 */
	public static final int OFFSET = 8;
    /**
     * Scale factors returned by getPieceZoomValue for PIECE_SMALL, PIECE_MIDDLE and PIECE_LARGE,
     * unless a finished-record zoom or a designed zoom takes precedence there.
     */
    public static final float PIECE_ZOOM_SMALL  = 0.7f;
    public static final float PIECE_ZOOM_MIDDLE = 1.0f;
    public static final float PIECE_ZOOM_LARGE  = 1.4f;
    /**
     * Lower bound for the halfway sound: it plays only while at least 3 pieces remain, and the
     * halving loop in loadPieces stops once the threshold drops below 3.
     */
    public static final float HALF_COUNT_MIN    = 3.0f;
    /**
     * Colour that setReady gives the timer indicator each time it runs.
     */
    public static final int TIMER_RGB = 0x00FF00;

	/**
	 * Incremented by each Demonstration run and taken modulo the number of start settings, so
	 * successive demonstrations cycle through the six walker set-ups.
	 */
	int autoCount;
	/**
	 * Set by setSuccessed, startTimer, stopTimer(false) and setHint; quit saves the pieces file
	 * only while both this and isLoaded are true.
	 */
	boolean isPlaying;
	boolean isPieceDesigned;
	/**
	 * Current language; setLanguage keeps the first value it is given in initLanguage, and a later
	 * different value changes only this field and asks for a restart.
	 */
	String language  = Jigsaw.getUserLanguage();
    String initLanguage;
	String _playerName;
	/**
	 * designedZoom applies while isPieceDesigned is set; finishedZoom applies while isFinishedOpen
	 * is set, which designFreedom clears right after reading the zoom, so a record's zoom only
	 * seeds the design dialog.
	 */
	float designedZoom;
	boolean isFinishedOpen;
	float finishedZoom;
    /**
     * Set true in the constructor and not reloaded from the properties file; the branches that
     * read it as false stop play once 100 pieces are placed and show JigLocale.shareWare.
     */
    private boolean isSlowed;
    private FinishProperties finishProperties;
    /**
     * Set by downPieces after moving board pieces back to the loose list; the next paint clears it
     * and calls resetPieces, so the reset happens on the painting thread with the board's current
     * offset.
     */
    private boolean isPiecesReset;	
	/**
	 * Gates both reading the three data files in the constructor and writing them in quit.
	 */
	static boolean PROPERTIES = true;

	/**
	 * Operations counted by nextOperation; the 500th triggers an immediate save and restarts the
	 * timed monitor.
	 */
	static final int SAVED_INTERVAL = 500; 
	/**
	 * Sleep of OperationMonitor between checks, in milliseconds: 1800000 ms is 30 minutes.
	 */
	static final int SAVED_TIME_INTERVAL = 1800000; 

    /**
     * Values of imageZoom; the same menu group is read back by getImageZoom, where no selection
     * counts as IMAGE_LARGE.
     */
    static final int IMAGE_SMALL = 0; 
    static final int IMAGE_MIDDLE = 1; 
    static final int IMAGE_LARGE = 2;
	
	static final int PIECE_SMALL = 0; 
	static final int PIECE_MIDDLE = 1; 
	static final int PIECE_LARGE = 2;
	
	static final int TAPESTRY_NONE = 0; 
	static final int TAPESTRY_GRAY = 1; 
	static final int TAPESTRY_COLOR = 2;

    /**
     * Operations since the last save; nextOperation increments it and OperationMonitor reads and
     * zeroes it, both under syncSaveProperties, while setReady and quit also reset it.
     */
    int cntOperation;

    /**
     * Set by the three loaders when the matching file exists; createArguments uses
     * isPropertiesExists to skip preselecting a look and feel on Mac on a first start.
     */
    boolean isPropertiesExists;
    boolean isPiecesDataExists;
    boolean isFinishDataExists;

	/**
	 * savePieces writes the piece lists only while this is true, and quit clears it on a nonzero
	 * exit code so a failed run saves an empty game.
	 */
	boolean isSuccessed;
	/**
	 * Value restored from the properties file; the live nailed state is read from the setNailed
	 * menu item by isNailed().
	 */
	boolean isNailed;	
	/**
	 * Cleared by FrameCreator before a new image loads and set when the board frame opens;
	 * hintSetted uses it to decide whether a board report may change the hint mark.
	 */
	boolean isBoardOpened;
	/**
	 * Name of the look and feel to apply; while isLookAndFeelSetted is true the change waits until
	 * a demonstration, reset or piece creation ends.
	 */
	String lookAndFeel;
	boolean isLookAndFeelSetted;
	
    /**
     * isLoading marks an image load or piece creation in progress; cancelLoading is the handshake
     * flag FrameCreator sets before waiting on syncLoadImage for piecesCreated to notify it.
     */
    private boolean isLoaded;
    private boolean isLoading;
    private boolean cancelLoading;
    /**
     * Lock for cntOperation and for cancelling and replacing opeMonitor.
     */
    private Object syncSaveProperties = new Object();

    /**
     * Window shown while an image loads; created, replaced and disposed only under
     * syncWaitingLogo.
     */
    private WaitingLogo waitingLogo;
    /**
     * Set when a demonstration must wait for a reset; finishedCancel starts the demonstration once
     * the GameResettor ends.
     */
    private boolean waitingDemo;		

    /**
     * Replaced whenever nextOperation reaches SAVED_INTERVAL, so the 30-minute timer starts over
     * after each count-triggered save.
     */
    private OperationMonitor opeMonitor;
    
    /**
     * Non-null while a demonstration or reset thread runs; finishedDemo and finishedCancel set
     * them back to null, and savePieces writes an empty game while a demonstration is set.
     */
    private Demonstration demonstration;
    private GameResettor gameResettor;

	private JFrame frame;
	private JPanel pHeader;
	/**
	 * Dialog, image path and design view of the open design dialog, kept so closeDesign can read
	 * the chosen size and zoom and load that path.
	 */
	private JDialog designDialog;
	private String designPath;
	private JigDesign jigDesign;
	/**
	 * Help window; helpModel and isOpposite are taken from it when it closes and handed to the
	 * next one.
	 */
	private SimpleHTMLFrame _helpFrame;
	private MutableComboBoxModel helpModel;
	
	/**
	 * Clicks the gameStop item when the timer indicator is activated; setReady adds it when play
	 * is ready and removes it otherwise.
	 */
	private ActionListener actionListener; 
    private boolean isOpposite;
    
	/**
	 * Sound clips; the constructor keeps all three or none, and every play call checks for null.
	 */
	private AudioClip audioClipPut;
	private AudioClip audioClipHalfway;
	private AudioClip audioClipGameOver;	
	
	/**
	 * Menu items by command name; isReady, isStopped, isNailed, isMuted, getImageZoom and
	 * getPieceZoom read item state from it, so it must be built by createHeader before they are
	 * used.
	 */
	private MultiButtonControler multiControler;
	private JPopupMenu popupMenu;

	/**
	 * Timer display, placed-piece counter and status line; all three are created in createHeader.
	 */
	private Indicator indicator;
	private JigCounter counter;
	private JLabel lStatus;

	private JigFrame panelFrame;
	private JigFrame boardFrame;
	private JigModel jigModel;
	private JigBoard jigBoard;
	/**
	 * piecesCount is the number of pieces placed on the board and piecesAll the total; the game is
	 * complete when the first reaches the second.
	 */
	private int piecesCount;
	private int piecesAll;
	/**
	 * Always this object; mouse handling goes through the PiecesOperator methods.
	 */
	private PiecesOperator piecesOperator;
	/**
	 * Non-null while a FrameCreator thread is loading, so getCurPath reports the path being loaded
	 * instead of the last finished one.
	 */
	private FrameCreator frameCreator;
    /**
     * One PiecesOperation per component class name, so all components of the same class share one
     * drag state.
     */
    private Hashtable hClient;
	/**
	 * Board pieces read from a saved game; windowOpened hands them to jigBoard and then drops this
	 * reference.
	 */
	private Pieces boardPieces;

	/**
	 * isPressed tracks a held button; enteredComponent is the component last given a hand cursor
	 * during a press or drag; isChanging blocks drags after a nailed frame changes selection until
	 * the next press or release; canDoMoving records whether the current press may move pieces.
	 */
	private boolean isPressed;
	private Component enteredComponent;
	private boolean isChanging;
	private boolean canDoMoving;

	private ImageIcon aboutIcon;

    private JLabel lHint;
    /**
     * Cleaned path of the image of the current game, written to both data files and used for the
     * finish record.
     */
    private String curPath;
    
    /**
     * FinishData records shown by showFinish; the dialog's list replaces this vector when it
     * closes.
     */
    private Vector vFinishData;
    /**
     * Image file extensions, with PNG left out on old JDKs; hSuffix maps each extension to itself.
     */
    private static String[] suffix;
    private Hashtable hSuffix;

	boolean isQuit,	// are you quit?
					isImageDesigned; // is an image desktop playpen design successful ?
	int designedWidth, // desktop playpen design width
					designedHeight; // desktop playpen design height
	int imageZoom;				// image zoom flag
	ImagePane ipane;		// background tapestry panel
	boolean isMuted,				// is or not played sound
				isGameSaved,		// is or not loaded from a saved game
				isHint,					// is or not hinted
				isHintSetted;		// is the hint setted ?
	/**
	 * syncFrame guards rebuilding the frames and changing the hint; syncPaint lets downPieces wait
	 * until paint has run; syncLoadImage carries the load-cancel handshake; syncWaitingLogo guards
	 * waitingLogo; syncPieces guards the loose piece list and file reads and writes.
	 */
	private Object syncFrame = new Object(), syncPaint = new Object(),
			syncLoadImage, syncWaitingLogo, syncPieces;
	/**
	 * Halfway threshold: when the number of remaining pieces falls to this value or below, the
	 * halfway sound plays and the threshold is halved. With 96 pieces it starts at 48, so the
	 * sound plays at 48, 24, 12, 6 and 3 remaining.
	 */
	private float piecesHalf;								// half of piecesAll
	/**
	 * Non-null from the moment loadCurveImage builds it until piecesCreated sees every piece
	 * delivered.
	 */
	private PiecesCreator piecesCreator;		// pieces creation object
	/**
	 * Loose pieces on the desktop; index 0 is on top, because drawPieces draws from the last index
	 * down to 0 and getPiece returns the first hit from index 0.
	 */
	private Pieces pieces;										// saved Pieces Vector
	private int nh, nv; 										// number of horizontal and vertical
	/**
	 * isSelection is true while a selection rectangle is being dragged; isSelected is true while a
	 * group of pieces is selected; selection holds either.
	 */
	private boolean isSelection,		// is or not rangeselection mode
					isSelected;			// is or not pieces selected
	private PiecesOperation selection;		// range selection information
	//  大：２、中：１、小：０
	int pieceZoom;
	//  無：０、灰：１、色：２
	int tapestryType;
    
	static {
    	// PNG is left out when RabbitConstants reports an old JDK.
    	suffix = RabbitConstants.isOldJDK()
           ? new String[]{ ".gif", ".jpg", ".jpeg" }
           : new String[]{ ".gif", ".jpg", ".jpeg", ".png"  };
	}
	
	/**
	 * Order matters: the locale is set before the data files are read so their error messages are
	 * localized, the files are read before the menus exist so only plain fields are set, and the
	 * autosave thread starts last. Any exception or error here shows a message and ends the
	 * program with code 1.
	 */
	public JigDesktop(JFrame frame) {  	
        this.frame = frame; 

        piecesOperator = this;

        // Each suffix is its own key and value.
        hSuffix = new Hashtable();
        for (String suf: suffix) hSuffix.put(suf, suf);
        
        try {
            // Uses the language field's start value, the user language; it is set again after the
            // properties file may have changed it.
            JigLocale.setting(getLanguage());
            // Registers the frame with MessageDialog unless running as an applet on Mac.
            if (!Jigsaw.isApplet || !RabbitConstants.isMac()) MessageDialog.addFrame(frame);
                            
			Jigsaw.setMessages();

			isQuit = false;

			// Keeps the wallpaper pane the same size as this pane whenever the pane is resized.
			addComponentListener(new ComponentAdapter() {
					public void componentResized(ComponentEvent evt) { resetImagePaneSize(); }
					public void componentMoved(ComponentEvent evt) {}
				});

			vFinishData = new Vector();


			// Nothing in this class sets it back to false.
			isSlowed = true;

			imageZoom = IMAGE_MIDDLE;
			pieceZoom = PIECE_MIDDLE;
			tapestryType = TAPESTRY_NONE;

        
			syncLoadImage = new Object();

			syncWaitingLogo = new Object();
			syncPieces = new Object();

			setBorder(new BevelBorder(BevelBorder.LOWERED));

			// Reads properties first, then the saved game, then the finish records. A failure in
			// one file is reported with its path and the next file is still read; only a
			// finish-data failure is followed by resetting the finish defaults.
			if (PROPERTIES) {
                File pfile = getPropertiesFile();
                File pifile = getPiecesFile();
                File ffile = getFinishDataFile();
                File[] files = new File[]{ pfile, pifile, ffile };
                for (int i = 0; i < files.length; i++) {
                    Exception exc = null;
    				try {
    				    if (files[i] == pfile) {
    				        loadProperties(pfile);
    				    } else if (files[i] == pifile) {
                            loadPieces(pifile);                        
    				    } else {
    				        loadFinishData(ffile);
    				    }
    				} catch (IOException e) { exc = e; }
                      catch (ClassNotFoundException e) { exc = e; }
    				if (exc != null) {
                        exc.printStackTrace();
                        MessageDialog.errorMessage(JigLocale.illegalFileError +"\n"+ files[i].getPath());
                        if (files[i] == ffile) resetFinishData();
                    }
                }
                // initLanguage stays null when the properties file ended before its language
                // entry; the user language then becomes the initial one.
                String lang = getInitLanguage();
                if (lang == null) { 
                    setLanguage(Jigsaw.getUserLanguage());
                    lang = getInitLanguage();
                }
                JigLocale.setting(lang);
                Jigsaw.setMessages();
                
                // Offers to delete crash logs from the user directory.
                cleanErrorLog();
			}
            // Drops onto the bare pane also open images; the frames and panes get their own drop
            // targets as they are created.
            setDnD(this);

			hClient = new Hashtable();


			URL url = ResourceGettor.getResource("images/about.png", this);
			if (url != null) {
				aboutIcon = new ImageIcon(url);
			}


			audioClipPut = loadAudioClip("audio/put.wav");
			audioClipHalfway = loadAudioClip("audio/halfway.wav");
			audioClipGameOver = loadAudioClip("audio/gameover.wav");
			// Sound is all or nothing: if any clip failed to load, all three are dropped, and
			// createHeader disables the mute control.
			if (audioClipPut == null || audioClipHalfway == null || audioClipGameOver == null) { 
                audioClipPut = null;
				audioClipHalfway = null;
				audioClipGameOver = null;
			}

            // Started once here; nextOperation replaces it after each count-triggered save.
            opeMonitor = new OperationMonitor();
            new Thread(opeMonitor).start();
            // Background colour follows the current season from getSeasonColor.
            setBackground(getSeasonColor());
        }catch(Exception e) {
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}catch(Error e) {
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
	}

    // Saves periodically while operations have been counted since the last save.
    class OperationMonitor implements Runnable {
        /**
         * Set by cancel; run checks it under syncSaveProperties after each sleep, so a cancelled
         * monitor ends at the end of its current sleep without saving.
         */
        private boolean isCanceled;

        public void cancel() {
            isCanceled = true;
        }

        /**
         * After each 30-minute sleep it takes the operation count and zeroes it under the lock,
         * then saves outside the lock if any operation was counted and the program is not
         * quitting. An interrupt only restarts the sleep.
         */
        public void run() {
            do {
                try {
                    Thread.sleep(SAVED_TIME_INTERVAL);
                    int cnt;
                    synchronized (syncSaveProperties) {
                        if (isCanceled) break;

                        cnt = cntOperation;
                        if (cntOperation > 0) cntOperation = 0;
                    }
                    if (cnt > 0 && !isQuit) doSave();

                } catch(InterruptedException e) {}

            } while(true);
        }
    }


    /**
     * Resets the current game on its own thread. Creating one cancels the previous resettor first,
     * which blocks until that one's run has ended.
     */
    class GameResettor implements Runnable {
        private Object syncWait = new Object();
        private boolean isFinished;
        private boolean isCanceled;
        
        JigDesktop jigDesktop;

        /**
         * before.cancel() waits until the earlier run finishes, so two resets never run at once.
         */
        public GameResettor(JigDesktop jigdesktop, GameResettor before) {
            jigDesktop = jigdesktop;
            if (before != null) before.cancel();
        }

        /**
         * Returns at once if the run already finished; otherwise marks it cancelled and waits on
         * this until run sets isFinished. run does not stop early, so cancel waits for the whole
         * reset; the flag only keeps the cancelled run from reporting success.
         */
        void cancel() {
            synchronized (syncWait) {
                if (isFinished) return;
                isCanceled = true;
            }
            synchronized (this) {
                try { while (!isFinished) wait(); } catch(InterruptedException e) {}
            }
        }

        void create() {
            new Thread(this).start();
        }

        /**
         * Clears success before the reset so savePieces writes no half-reset game meanwhile.
         */
        public void run() {
            jigDesktop.setSuccessed(false);
            
            try {
                jigDesktop.gameReset();        
            } catch(OutOfMemoryError e) {
                // Out of memory frees the frames and pieces first so the message dialog can still
                // be shown, then quits with code 1 unless a quit is already under way.
                jigDesktop.clearAll();        
                System.err.println("JigDesktop.GameResettor.run: " + e);
                if (!isQuit) {
                    MessageDialog.errorMessage(JigLocale.outOfMemoryError);
                    jigDesktop.quit(1);
                }
            } catch(Exception e) {
    			e.printStackTrace();
                if (!isQuit) {
                    MessageDialog.errorMessage(e);
    			    jigDesktop.quit(1);
                }
            } catch(Error e) {
    			e.printStackTrace();
                if (!isQuit) {
                    MessageDialog.errorMessage(e);
    			    jigDesktop.quit(1);
                }
            }

            // Applies a look and feel chosen while the reset was running.
            if (isLookAndFeelSetted) {
                setLookAndFeel(lookAndFeel);
                isLookAndFeelSetted = false;
            }
            
            // isCanceled and isFinished are written together under syncWait. A cancelled run sets
            // isFinished under this as well before it wakes cancel(), so a cancel() that reaches
            // its wait late returns at once; a run that was not cancelled reports success.
            synchronized (syncWait) {
                if (isCanceled) synchronized (this) { isFinished = true; notifyAll(); }
                else            setSuccessed(true);
                jigDesktop.finishedCancel();
                isFinished = true;
            }
        }
    }

    /**
     * Solves the puzzle automatically. Two NextPiece walkers, linked to each other, take turns
     * naming grid positions; setOnePiece finds the loose piece there, turns it face up, undoes its
     * rotation and places it on the board, pausing between pieces.
     */
    class Demonstration implements Runnable {
        static final int AUTO_SYCLE = 450;
        
        private Object syncWait = new Object();
        private boolean isFinished;
        private boolean isCanceled;
        JigDesktop jigDesktop;

        public Demonstration(JigDesktop jigdesktop, Demonstration before) {
            jigDesktop = jigdesktop;
            if (before != null) before.cancel();
        }

        void cancel() {
            synchronized (syncWait) {
                if (isFinished) return;
                isCanceled = true;
            }
            synchronized (this) {
                try { while (!isFinished) wait(); } catch(InterruptedException e) {}
            }
        }

        void create() {
            new Thread(this).start();
        }

        /**
         * Frees memory, then clears the timer and starts it again so the demonstration is timed
         * from zero; WaitingTime supplies the pause before each next piece.
         */
        public void run() {
            runGc();
            WaitingTime waitingTime = new WaitingTime(piecesAll);
				
            jigDesktop.setSuccessed(false);
            jigDesktop.setReady(false);
            jigDesktop.clearTimer();
            jigDesktop.startTimer();
            
            try {
                // start settings of the two alternating piece walkers, chosen in turn per demo
                int[][][] steps = new int[][][]{
                                      {{ 3,0,  0}, 
    								   { 2,0,  1}},
    								  {{ 2,0,  0}, 
    							       { 0,nh-1,nv-1}},
    								  {{ 6,0,  0}, 
    							       { 4,nh-1,nv-1}},
    								  {{ 1,nh-1,0}, 
    							       { 2,nh-1,1}},
    								  {{ 0,0,  nv-1}, 
    							       { 2,nh-1,0}},
    								  {{ 5,nh-1,0},
    							       { 7,0,  nv-1}}};
                // autoCount++ % 6 picks the next of the six start settings, so the seventh
                // demonstration repeats the first.
                int[][] t = steps[autoCount++ % steps.length];
                // Both walkers get the same nh and nv; only the last argument differs, false for
                // the first and true for the second.
                NextPiece[] p = new NextPiece[]{
                                    new NextPiece(t[0][0], t[0][1], t[0][2], nh, nv, false),
                                    new NextPiece(t[1][0], t[1][1], t[1][2], nh, nv, true)};
                // setPair links the two walkers in both directions.
                p[0].setPair(p[1]);
                p[1].setPair(p[0]);

                Dimension dim = new Dimension();
                Pieces ps = jigDesktop.pieces;
                Rectangle r = new Rectangle();
                Rectangle tr = new Rectangle();
                long iTime = new Date().getTime();
                long bTime = iTime;
                // One turn per piece: even turns use walker 0 and odd turns walker 1 (i & 1).
                for (int i = 0; i < piecesAll; i++) {
    				NextPiece nextPiece = p[i&1];
    				int size = ps.size();

                    // Builds r as the union of the bounds of all loose pieces, so the repaint
                    // after a placement covers every piece still lying around plus the placed one.
                    // With no loose pieces r keeps its previous value.
                    for (int j = 0; j < size; j++) {
                        Piece piece = (Piece)ps.get(j);
                        piece.getSize(dim);
                        tr.x = piece.cx;
                        tr.y = piece.cy;
                        tr.width = dim.width;
                        tr.height = dim.height;
                        if (j == 0) 
                            r.setBounds(tr);
                        else
                            r.add(tr);
                    }
                    
                    // Up to 10 attempts per turn, each failed one moving the walker on. Once
                    // cancelled the pause is 0, so a cancelled demonstration places the remaining
                    // pieces at once instead of stopping.
                    int j = 0;
                    while (j < 10 && !(setOnePiece(nextPiece.x, nextPiece.y, dim, r,
                                         isCanceled ? 0: waitingTime.getNextTime()))) {
    					nextPiece.next();
                        j++;
    				}

                    // More than three retries on one turn is logged.
                    if (j > 3) {
                        System.err.println("JigDesktop.Demonstration.run: retry "
                                           + j + " times");
                    }

    				// Moves the walker on after its turn, so its next turn starts at a new
    				// position.
    				nextPiece.next();
                }

                // Success is reported only by a run that was not cancelled.
                if (!isCanceled) {
                    jigDesktop.setSuccessed(true);
                }
                
			}catch(OutOfMemoryError e) {
			    jigDesktop.clearAll();        
                System.err.println("JigDesktop.Demonstration.run: " + e);
                if (!isQuit) {
                    MessageDialog.errorMessage(JigLocale.outOfMemoryError);
                    jigDesktop.quit(1);
                }
			}catch(Exception e) {
				e.printStackTrace();
                if (!isQuit) {
				    MessageDialog.errorMessage(e);
				    jigDesktop.quit(1);
                }
            }catch(Error e) {
                e.printStackTrace();
                if (!isQuit) {
                    MessageDialog.errorMessage(e);
                    jigDesktop.quit(1);
                }
            }

			// gameOver runs only when all pieces were placed and the run was not cancelled; the
			// short pause lets the final repaint show first.
			if (piecesCount < piecesAll) {
                System.err.println("Demonstration.run: piecesCount("
                                   + piecesCount + ") < piecesAll("+piecesAll+")");
			}else {
                jigDesktop.repaint();
                try {
                    Thread.sleep(150L);
                } catch(InterruptedException e) {}
				
                if (!isCanceled) gameOver();
			}

            // A deferred look and feel is applied after a 2-second pause, skipped for a cancelled
            // run.
            if (isLookAndFeelSetted) {
                if (!isCanceled) {
                    try {
                        Thread.sleep(2000L);
                    } catch(InterruptedException e) {}
                }
                setLookAndFeel(lookAndFeel);
            isLookAndFeelSetted = false;
            }
            
            // Re-enables the auto-play menu item that demonstration() disabled.
            setDemoEnabled(true);
            // A cancelled run wakes the waiting cancel() instead of reporting success; isFinished
            // is set last so later cancel() calls return at once, and before the wake-up as well
            // for a cancel() that reaches its wait late.
            synchronized (syncWait) {
                if (isCanceled) synchronized (this) { isFinished = true; notifyAll(); }
                else            setSuccessed(true);
                jigDesktop.finishedDemo();
                isFinished = true;
            } 
        }
        
        /**
         * Returns true only when a loose piece exists at grid position (x, y) and the board
         * accepts it. The piece is first turned face up and spun back by its own direction around
         * its centre, so it lies the way the board expects; t is the pause in milliseconds after
         * the repaint, 0 for none.
         */
        boolean setOnePiece(int x, int y, Dimension dim, Rectangle r, long t
                            ) {
             boolean flag = false;
             Piece piece = jigDesktop.pieces.find(x, y);
             if (piece != null) {
                 piece.getSize(dim);
                 piece.setFront(true, piece.cx, piece.cy);
                 piece.spin(-piece.getDir(),
                            piece.cx+(dim.width/2),piece.cy+(dim.height/2));
    			 if (jigBoard.setPiece(piece, piece.getX(), piece.getY())) {
                     // The board's offset on the desktop turns the piece's board coordinates into
                     // desktop coordinates for the repaint area.
                     Point p = jigBoard.getOffScreen();
                     piece.getSize(dim);
                     // Removed from the loose list before the repaint so the placed piece is not
                     // drawn a second time over the board.
                     jigDesktop.pieces.remove(piece);
                     int tx = piece.getX() + p.x;
                     int ty = piece.getY() + p.y;
                     r.add(tx, ty);
                     r.add(tx+dim.width, ty+dim.height);
                     jigDesktop.repaint(r.x, r.y, r.width, r.height);
                     if (t > 0) {
                         try {
                             Thread.sleep(t);
                         } catch(InterruptedException e) {}
                     }

                     // Counter and piecesCount move together here, as in a manual placement.
                     counter.up();
                     piecesCount++;
                     flag = true;
    			}else {
        			System.err.println("Demonstration.setOnePiece: jigBoard.setPiece false: abs(x:"+piece.getX()+"-piece.x:"+piece.getX()+")<12: abs(y:"+piece.getY()+"-piece.y:"+piece.getY()+")<12: isCorner "+piece.isCorner()+": isTouch "+jigBoard.isTouch(piece)+": dir "+piece.getDir()+": isFront "+piece.isFront()+": "+piece);
    			}
    		}
    		return flag;
    	}
    }
	
	/**
	 * Window shown while an image loads. For languages other than Japanese, the two-line message
	 * is painted over the picture and blurred.
	 */
	class WaitingLogo {
	    Logo wlogo;

	    /**
	     * Disposes the window if the object is collected without an explicit cleanup.
	     */
	    protected void finalize() throws Throwable {
	        try {
	            cleanup();
            } finally {
    		    super.finalize();
    		}
        }

    	/**
    	 * Synchronized and idempotent: a second call finds wlogo null and does nothing.
    	 */
    	public synchronized void cleanup() {
    	    if (wlogo != null) {
    	        wlogo.setVisible(false);
    	        wlogo.dispose();
    	        wlogo = null;
            }
    	}

    	/**
    	 * The message must contain a newline; without one, indexOf returns -1 and substring(0, -1)
    	 * throws, which the IOException handler does not catch.
    	 */
    	public WaitingLogo(String message) {
            try {
                URL url =Jigsaw.class.getResource("images/waiting.png");
                BufferedImage image = ImageIO.read(url);
                if (!isJapanese(getLanguage())) {
                    Font font = null;
                    // A fixed font name is used when the initial language is Japanese but the
                    // current one is not; otherwise the frame font, bold at 24 points.
                    if (isJapanese(getInitLanguage())) {
                        font = new Font("\uff2d\uff33 \uff30\u660e\u671d", Font.BOLD, 24);
                    }else {
                        font = frame.getFont().deriveFont(Font.BOLD, 24f);
                    }
                    FontMetrics fm = frame.getFontMetrics(font);
                    int i = message.indexOf('\n');
                    String message1 = message.substring(0, i);
                    String message2 = message.substring(i+1);
                    // Centres the wider line: with a 400 by 200 image, a font height of 30 and an
                    // ascent of 24, h is 38, the first baseline is (200 - 76) / 2 + 24 = 86 and
                    // the second is 124.
                    int w = Math.max(fm.stringWidth(message1), fm.stringWidth(message2));
                    int h = fm.getHeight() + OFFSET;
                    int width =image.getWidth(null);
                    int height =image.getHeight(null);
                    int x = (width - w) / 2;
                    int y = (height - h*2) / 2 + fm.getAscent();
                    // The colour of pixel (10, 10) fills the inner area, covering the picture
                    // except an OFFSET-wide frame, so the text stands on a plain background.
                    int rgb = image.getRGB(10,10);
                    int R = (rgb >> 16) & 0xFF;
                    int G = (rgb >>  8) & 0xFF;
                    int B = rgb & 0xFF;
                    Graphics g = image.getGraphics();
                    g.setColor(new Color(R, G, B));
                    g.fillRect(OFFSET, OFFSET, width-OFFSET*2, height-OFFSET*2);
                    g.setFont(font);
                    g.setColor(Color.white);
                    g.drawString(message1, x, y);
                    g.drawString(message2, x, y+h);
                    ImageDrawer.drawBlur((Graphics2D)g, image, 0.6f);

                }
            // Created in every language; only the drawing above is skipped for Japanese.
            wlogo = new Logo(frame, image, true);
            
            } catch(IOException e) { e.printStackTrace(); }
        }

        /**
         * Shows nothing when the image could not be read, because wlogo stays null.
         */
        void create() { if (wlogo != null) wlogo.setVisible(true); }
    }

	
	/**
	 * Loads a new image on its own thread. A load already in progress is cancelled first, then the
	 * previous PiecesCreator is cancelled, the waiting logo and the timer are stopped, and
	 * createImagePane builds the new game.
	 */
	class FrameCreator implements Runnable
	{
		String path;
		PiecesCreator piecesCreator;
		public FrameCreator(String path, PiecesCreator piecesCreator)
		{
			this.path = path;
			this.piecesCreator = piecesCreator;
		}
		
		void create()
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		
		public void run()
		{
			PiecesCreator p;
			// wait releases syncLoadImage, so piecesCreated can enter, see cancelLoading and
			// notifyAll; the flag is cleared again once this thread wakes.
			synchronized(syncLoadImage)
			{
				if (isLoading)
				{
					cancelLoading = true;
					try
					{
						syncLoadImage.wait();
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					cancelLoading = false;
				}
				// Resets the hint-used mark to the current hint setting for the new game.
				setSetHint(isHint);
				isBoardOpened = false;
				isLoading = true;
				p = piecesCreator;
			}

			// The previous creator is cancelled outside the lock, and piecesCount goes back to 0
			// for the new game.
			if (p != null)
			{
				p.cancel();
				piecesCount = 0;
			}

			synchronized (syncWaitingLogo)
			{
				if (waitingLogo != null)
				{
					waitingLogo.cleanup();
					waitingLogo = null;
				}
			}

			// gameStop(ActionEvent) stops the indicator while the gameStop item is selected, so an
			// unselected item means the timer may be running; it is stopped directly here.
			if (!isStopped())
			{
				stopTimer();
			}

			try
			{
				createImagePane(path);
			}
			catch (IOException e2)
			{
				e2.printStackTrace();
			}

			// Clears frameCreator so getCurPath reports curPath again.
			finishedImageCreate();
		}
		
		public String getPath()
		{
			return(path);
		}
	}
	

	/**
	 * Opens a dropped file on its own thread; the constructor brings the main window to the front
	 * first.
	 */
	class DnDOperator implements Runnable
	{
		File target;
		
		public DnDOperator(File target)
		{
			this.target = target;
			frame.toFront();
		}
		
		void create()
		{
			Thread thread = new Thread(this);
			thread.start();
		}
		
		public void run()
		{
			String s = null;
			try
			{
				s = cleanPath(target.toURL().toString());
				// Only regular files are opened, and only after openOk allows abandoning the
				// current game.
				if (target.isFile())
				{
					if (openOk())
					{
						selectImage(target);
					}
				}
			}
			catch (MalformedURLException e)
			{
				e.printStackTrace();
			}
			catch (SecurityException e1)
			{
				MessageDialog.errorMessage(
						toPathName(target.getPath()) + "\n" +
						JigLocale.illegalFileLocationError + "\n" +
						toPathName(cleanPath(Jigsaw.getUserDir()))
				);
			}
		}
	}

	/**
	 * Three rounds of finalization and collection, run before memory-heavy steps such as loading
	 * an image, a demonstration, a reset or quitting.
	 */
	void runGc()
	{
		System.runFinalization();
		System.gc();
		System.runFinalization();
		System.gc();
		System.runFinalization();
		System.gc();
	}
	
	/**
	 * Returns the first flavour that carries a list of files, or null, so only file drops are
	 * accepted.
	 */
	DataFlavor getSupported(DataFlavor[] dataFlavors)
	{
		DataFlavor result = null;
		int size = dataFlavors.length;
		for (int i = 0; i < size; i++)
		{
			if (dataFlavors[i].isFlavorJavaFileListType())
			{
				return(dataFlavors[i]);
			}
		}
		return(result);
	}
	
	/**
	 * Adds a copy-only drop target to the component. All three callbacks ignore events while
	 * loading images is disabled, which setLoadImageEnabled tracks through the gameOpenImage item.
	 */
	void setDnD(Component component)
	{
		DropTarget dt = new DropTarget(component, DnDConstants.ACTION_COPY,
			new DropTargetListener()
			{
				// dragEnter accepts without looking at the flavours; dragOver rejects unsupported
				// data on the next move.
				public void dragEnter(DropTargetDragEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					dtde.acceptDrag(DnDConstants.ACTION_COPY);
				}
				
				public void dragExit(DropTargetEvent dte) {}
				
				public void dragOver(DropTargetDragEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
					if (getSupported(dataFlavors) != null)
						dtde.acceptDrag(DnDConstants.ACTION_COPY);
					else
						dtde.rejectDrag();
				}
				
				public void drop(DropTargetDropEvent dtde)
				{
					if (!isLoadImageEnabled())
						return;
					DataFlavor[] dataFlavors = dtde.getCurrentDataFlavors();
					Transferable t = dtde.getTransferable();
					DataFlavor dataFlavor = null;
					// The drop is accepted before the data is read, and dropComplete(true) runs in
					// finally even if reading failed.
					if ((dataFlavor = getSupported(dataFlavors)) != null)
					{
						dtde.acceptDrop(DnDConstants.ACTION_COPY);
						Collection files = null;
						try
						{
							files = (Collection)t.getTransferData(dataFlavor);
						}
						catch (UnsupportedFlavorException e)
						{
							e.printStackTrace();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
						finally
						{
							// Only the first dropped file is used; an empty collection would make
							// o[0] throw.
							dtde.dropComplete(true);
							if (files != null)
							{
								// only the first dropped file is opened
								Object[] o = files.toArray();
								File file = (File)o[0];
								DnDOperator dnDOperator = new DnDOperator(file);
								dnDOperator.create();
							}
						}
					}
				}
				
				public void dropActionChanged(DropTargetDragEvent dtde) {}
			}
		);
	}

	/**
	 * Looks for files named hs_err_pid*.log in the user directory. At the first match it lists
	 * that file and every later match with its date and asks once; any answer other than 0 returns
	 * without deleting, otherwise this and each later match are deleted as the loop goes on.
	 */
	void cleanErrorLog()
	{
		try
		{
			boolean isConfirmed = false;
			String userPathName = toPathName(Jigsaw.getUserDir());
			String userDir = cleanPath(userPathName);
			String[] children = new File(userDir).list();
			int length = children.length;
			for (int i = 0; i < length; i++)
			{
				String name = children[i];
				if (!name.startsWith("hs_err_pid") || !name.endsWith(".log"))
				{
					continue;
				}
				if (!isConfirmed)
				{
					JTable table;
					{
						Vector rows = new Vector();
						{
							// The table starts at the current match, because earlier names were
							// already skipped as non-matching.
							for (int j = i; j < length; j++)
							{
								String logName = children[j];
								if (!logName.startsWith("hs_err_pid") || !logName.endsWith(".log"))
								{
									continue;
								}

								File file = new File(userDir, logName);
								long modified = file.lastModified();
								String date = RabbitFormats.getDateFormat(new Date(modified));
								Vector row = new Vector();
								
								row.add(logName);
								row.add(date);
								
								rows.add(row);
							}
						}

						Vector col = new Vector();
						{
							col.add(JigLocale.fileName);
							col.add(JigLocale.timeStamp);
						}
						// Cells can be neither edited nor selected; the table only displays.
						table = new JTable(rows, col)
						{
							public boolean isCellEditable(int row, int column)
							{
								return(false);
							}
							public boolean isCellSelected(int row, int column)
							{
								return(false);
							}
						};
					}
					
					JTextField pathField = new JTextField(Jigsaw.getUserDir());
					pathField.setEditable(false);
					JPanel pathPanel = new JPanel();
					JPanel mainPanel = new JPanel();
					{
						GridBagLayout gr = new GridBagLayout();
						pathPanel.setLayout(gr);
						mainPanel.setLayout(gr);
						SetLayout.constraint(pathPanel, new JLabel(JigLocale.path),
							0, 0, 1, 1, 0, 0, GridBagConstraints.HORIZONTAL,
							GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(pathPanel, pathField, 1, 0, 1, 1, 1,
							0, GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, new JLabel(JigLocale.removeLogFiles),
							0, 0, 1, 1, 1, 0, GridBagConstraints.BOTH,
							GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, pathPanel, 0, 1, 1, 1, 1, 0,
							GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 2, 2, 0, 0, 0, 0);
						SetLayout.constraint(mainPanel, new JScrollPane(table), 0, 2, 1, 1, 1, 1,
							GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 2, 0, 0, 0, 0, 0);
					}
						
					// Only answer 0 continues to the deletion.
					int answer = MessageDialog.select2Message(
						1, mainPanel,
						JOptionPane.WARNING_MESSAGE
					);
					if (answer != 0)
					{
						return;
					}
					isConfirmed = true;
				}

				File file = new File(userDir, name);
				file.delete();
			}
		}
		catch (SecurityException e)
		{
			e.printStackTrace();
			MessageDialog.errorMessage(JigLocale.illegalPolicyError);
		}
	}

	/**
	 * Reports the current size, so a layout never resizes the pane to fit its internal frames.
	 */
	public Dimension getPreferredSize()
	{
		return(getSize());
	}

	/**
	 * Returns the jigsaw folder under the user home, creating it when missing. When a non-folder
	 * exists with that name, an error is shown and the program exits with code 1.
	 */
	static File getJigsawHome()
		throws IOException
	{
		File file = new File(Jigsaw.getUserHome(), "jigsaw");
		if (!file.exists())
		{
			file.mkdirs();
		}
		else if (!file.isDirectory())
		{
			MessageDialog.errorMessage(
				JigLocale.fileExistsError + "\n" + file.getCanonicalPath()
			);
			Jigsaw.exit(1);
		}
		return(file);
	}

	/**
	 * Reads the ten game values in the order saveGameProperties writes them; both the properties
	 * file and the pieces file embed this block, so the two methods must change together.
	 */
	void loadGameProperties(ObjectInputStream input)
		throws IOException, ClassNotFoundException
	{
		curPath = (String)input.readObject();
		setImageZoom(input.readInt());
		setPieceZoom(input.readInt());
		isImageDesigned = input.readBoolean();
		isPieceDesigned = input.readBoolean();
		designedWidth = input.readInt();
		designedHeight = input.readInt();
		designedZoom = input.readFloat();
		isHint = input.readBoolean();
		isHintSetted = input.readBoolean();
	}
	
	/**
	 * Writes the image path, image and piece zoom, both designed flags, designed width, height and
	 * zoom, and both hint flags; the zooms come from the menu items, not from the fields.
	 */
	void saveGameProperties(ObjectOutputStream output)
		throws IOException
	{
		output.writeObject(getImagePath());
		output.writeInt(getImageZoom());
		output.writeInt(getPieceZoom());
		output.writeBoolean(isImageDesigned);
		output.writeBoolean(isPieceDesigned);
		output.writeInt(designedWidth);
		output.writeInt(designedHeight);
		output.writeFloat(designedZoom);
		output.writeBoolean(isHint);
		output.writeBoolean(isHintSetted);
	}

	/**
	 * The file may be missing, which loadProperties handles; an existing entry that is a folder or
	 * read-only ends the program with code 1 after a message.
	 */
	File getPropertiesFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, ".properties");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	/**
	 * Reads under syncPieces in the order saveProperties writes: frame bounds, OS arch, the game
	 * block, OS name, OS version, Java version, muted, runtime version, look and feel, vendor,
	 * slowed, user language, nailed, then tapestry, language and player name. Without a file only
	 * the language is set.
	 */
	void loadProperties(File file)
		throws IOException, ClassNotFoundException
	{
		synchronized(syncPieces)
		{
			isPropertiesExists = false;
			if (!file.exists())
			{
				setLanguage(Jigsaw.getUserLanguage());
			}
			else
			{
				isPropertiesExists = true;
				ObjectInputStream input = new ObjectInputStream(
					new GZIPInputStream(new FileInputStream(file))
				);
				// Restores the main window's position and size.
				frame.setBounds((Rectangle)input.readObject());

				// the stored platform values are compared but not enforced
				String a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				String b = Jigsaw.getOsArch();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);
				loadGameProperties(input);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				else
				{
					// Only the part before the first space is kept, so "Mac OS X" becomes "Mac".
					int i;
					if ((i = a.indexOf(' ')) > 0)
					{
						a = a.substring(0, i);
					}
				}
				b = Jigsaw.getOsName();
				if (b == null)
				{
					b = "";
				}
				else
				{
					int i;
					if ((i = b.indexOf(' ')) > 0)
					{
						b = b.substring(0, i);
					}
				}
				a.equals(b);

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				b = Jigsaw.getOsVersion();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);

				// The saved Java version is read and discarded before the muted flag.
				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				setMuted(input.readBoolean());

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				// Restored into the field only; it is applied when the window opens or the menus
				// are built.
				lookAndFeel = (String)input.readObject();

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}

				// the stored slowed flag is skipped
				input.readBoolean();

				a = (String)input.readObject();
				if (a == null)
				{
					a = "";
				}
				b = Jigsaw.getUserLanguage();
				if (b == null)
				{
					b = "";
				}
				a.equals(b);
				// Stores the flag for createArguments to preselect the nailed check item.
				setNailed(input.readBoolean());

				// entries missing in older files are left at their defaults
				try
				{
					// Files written before these entries existed end here; the end-of-stream
					// IOException is swallowed and the fields keep their defaults.
					tapestryType = input.readInt();
					setLanguage((String)input.readObject());
					_playerName = (String)input.readObject();
					if (_playerName == null)
					{
						// A missing player name falls back to the system user name.
						_playerName = System.getProperty("user.name");
					}
				}
				catch (IOException e)
				{
				}
				input.close();
			}
		}
	}

	/**
	 * Writes the same sequence loadProperties reads, under syncPieces; the slowed flag is written
	 * but skipped when read back.
	 */
	void saveProperties(File file)
		throws IOException
	{
		synchronized(syncPieces)
		{
			ObjectOutputStream output = new ObjectOutputStream(
				new GZIPOutputStream(new FileOutputStream(file))
			);
			output.writeObject(frame.getBounds());
			output.writeObject(Jigsaw.getOsArch());
			saveGameProperties(output);
			output.writeObject(Jigsaw.getOsName());
			output.writeObject(Jigsaw.getOsVersion());
			output.writeObject(Jigsaw.getJavaVersion());
			output.writeBoolean(isMuted());
			output.writeObject(Jigsaw.getJavaRuntimeVersion());
			output.writeObject(lookAndFeel);
			output.writeObject(Jigsaw.getJavaVendor());
			output.writeBoolean(isSlowed);
			output.writeObject(Jigsaw.getUserLanguage());
			output.writeBoolean(isNailed());
			output.writeInt(getTapestryType());
			output.writeObject(getLanguage());
			output.writeObject(_playerName);
			output.flush();
			output.close();
		}
	}
	
	/**
	 * Same checks as getPropertiesFile, for the saved game file.
	 */
	File getPiecesFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, "imagepieces");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	/**
	 * Reads the game block, then four ints, the loose pieces, the placed-piece count and pieces,
	 * and finally the timer state. The piece lists are adopted only when the stored total is above
	 * zero, since savePieces writes zeros when there is no finished game to keep.
	 */
	void loadPieces(File file)
		throws IOException, ClassNotFoundException
	{
		synchronized(syncPieces)
		{
			if (!file.exists())
			{
				return;
			}
			ObjectInputStream input = new ObjectInputStream(
				new GZIPInputStream(new FileInputStream(file))
			);
			loadGameProperties(input);
			
			int nh = input.readInt();
			int nv = input.readInt();
			int piecesAll = input.readInt();
			int size = input.readInt();
			Pieces pieces = new Pieces();
			
			for (int i = 0; i < size; i++)
			{
				Piece piece = new Piece();
				
				piece.loadProperties(input);
				
				pieces.add(piece);
			}
			Pieces boardPieces = new Pieces();
			
			int piecesCount = input.readInt();
			for (int i = 0; i < piecesCount; i++)
			{
				Piece piece = new Piece();
				
				piece.loadProperties(input);

				boardPieces.add(piece);
			}
			
			if (piecesAll > 0)
			{
				this.pieces = pieces;
				this.boardPieces = boardPieces;

				isGameSaved = true;
			}
			// Counts are assigned even for an empty saved game, where they are all zero.
			this.nh = nh;
			this.nv = nv;
			this.piecesAll = piecesAll;
			this.piecesCount = piecesCount;
			
			// Recomputes the halfway threshold below the remaining count: with 40 pieces and 25
			// placed, 15 remain, y goes 40, 20, 10 and stops at 10, the next threshold under 15.
			int rest = piecesAll - piecesCount;
			
			float y = piecesAll;
			while (y >= HALF_COUNT_MIN)
			{
				y = y / 2;
				if (y < rest)
					break;
			}
			piecesHalf = y;

			// The saved timer state is read into a new Indicator, which createHeader reuses for a
			// saved game.
			try
			{
				indicator = new Indicator();
			}
			catch (InterruptedException e2)
			{
				e2.printStackTrace();
				MessageDialog.errorMessage(e2);
			}
			indicator.loadProperties(input);
			input.close();
			// A restored game counts as created successfully, so savePieces will write it again on
			// the next save.
			if (piecesAll > 0)
			{
				isSuccessed = true;
			}
			else
			{
				isPlaying = true;
			}
		}
	}

	/**
	 * Writes, under syncPieces, the layout loadPieces reads. When there are no pieces, a creator
	 * or demonstration is running, or the game was not created successfully, five zeros stand for
	 * the two grid sizes, the total, the loose count and the placed count.
	 */
	void savePieces(File file)
		throws IOException
	{
		synchronized(syncPieces)
		{
			ObjectOutputStream output = new ObjectOutputStream(
				new GZIPOutputStream(new FileOutputStream(file))
			);

			saveGameProperties(output);
			
			Pieces pieces = this.pieces;
			// indicator must already exist, since its state is written in both branches.
			if (pieces == null || piecesCreator != null || demonstration != null || !isSuccessed)
			{
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
				output.writeInt(0);
			}
			else
			{
				output.writeInt(nh);
				output.writeInt(nv);
				output.writeInt(piecesAll);
				int size = pieces.size();
				output.writeInt(size);
				for (int i = 0; i < size; i++)
				{
					Piece piece = (Piece)pieces.get(i);
					piece.saveProperties(output);
				}
				// Placed pieces come from the live board, not from the boardPieces field.
				JigBoard jigBoard = this.jigBoard;
				if (jigBoard != null)
				{
					Pieces boardPieces = jigBoard.getPieces();
					int piecesCount = boardPieces.size();
					output.writeInt(piecesCount);
					for (int i = 0; i < piecesCount; i++)
					{
						Piece piece = (Piece)boardPieces.get(i);
						piece.saveProperties(output);
					}
				}
				else
				{
					// With no board yet, no piece is placed; the count still stands before the
					// indicator, as loadPieces reads it.
					output.writeInt(0);
				}
			}
			indicator.saveProperties(output);

			output.flush();
			output.close();
		}
	}

	/**
	 * Same checks as getPropertiesFile, for the finish records.
	 */
	File getFinishDataFile()
	{
		File result = null;
		try
		{
			result = getJigsawHome();
			result = new File(result, "finishplayers");
			if (result.exists())
			{
				if (!result.isFile())
				{
					MessageDialog.errorMessage(
						JigLocale.notFileError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
				else if (!result.canWrite())
				{
					MessageDialog.errorMessage(
						JigLocale.readOnlyError + "\n" + result.getCanonicalPath()
					);
					Jigsaw.exit(1);
				}
			}
		}
		catch (IOException e)
		{
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
		return(result);
	}

	/**
	 * Reads sort column, sort direction, column order, column widths, dialog bounds, the record
	 * count and records, then the selected row; files without the row keep -1. Records are
	 * appended to the existing vector.
	 */
	void loadFinishData(File file)
		throws IOException, ClassNotFoundException
	{
		isFinishDataExists = false;
		finishProperties = new FinishProperties();
		finishProperties.selectedRow = -1;
		if (file.exists())
		{
			isFinishDataExists = true;
			ObjectInputStream input = new ObjectInputStream(
				new GZIPInputStream(new FileInputStream(file))
			);

			finishProperties.sortColumn = input.readInt();
			finishProperties.isDescended = input.readBoolean();
			finishProperties.modelIndexes = (int[])input.readObject();
			finishProperties.preferredWidth = (int[])input.readObject();
			finishProperties.bounds = (Rectangle)input.readObject();

			Vector vFinishData = this.vFinishData;
			int finishCount = input.readInt();
			for (int i = 0; i < finishCount; i++)
			{
				FinishData finishData = new FinishData();
				finishData.loadProperties(input);
				vFinishData.add(finishData);
			}
			// Older files end before the selected row; the IOException is ignored.
			try
			{
				finishProperties.selectedRow = input.readInt();
			}
			catch (IOException e)
			{
			}
			input.close();
		}
		else
		{
			resetFinishData();
		}
	}
	
	/**
	 * Defaults: sort by pieces, seven columns in model order, no selected row. On screens larger
	 * than 800 by 600 the dialog is a 4:3 box: 1920 by 1080 gives x 96, y 108, width 1080 * 4 / 3
	 * * 9 / 10 = 1296 and height 864; smaller screens get 80% of each side, offset by 10%.
	 */
	void resetFinishData()
	{
		finishProperties.sortColumn = FinishTable.COL_PIECES;
		finishProperties.modelIndexes = new int[]{0, 1, 2, 3, 4, 5, 6};
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		if (dim.width > 800 && dim.height > 600)
		{
			finishProperties.bounds = new Rectangle(
				dim.width / 20, dim.height / 10,
				dim.height * 4 / 3 * 9 / 10, dim.height * 8 / 10
			);
		}
		else
		{
			finishProperties.bounds = new Rectangle(
				dim.width / 10, dim.height / 10,
				dim.width * 8 / 10, dim.height * 8 / 10
			);
		}
		finishProperties.selectedRow = -1;
	}
	
	/**
	 * Writes the layout loadFinishData reads; column widths are stored as null when there are no
	 * records.
	 */
	void saveFinishData(File file)
		throws IOException
	{
		ObjectOutputStream output = new ObjectOutputStream(
			new GZIPOutputStream(new FileOutputStream(file))
		);
		
		output.writeInt(finishProperties.sortColumn);
		output.writeBoolean(finishProperties.isDescended);
		output.writeObject(finishProperties.modelIndexes);
		int finishCount = vFinishData.size();
		if (finishCount <= 0)
		{
			finishProperties.preferredWidth = null;
		}
		output.writeObject(finishProperties.preferredWidth);
		output.writeObject(finishProperties.bounds);
		
		Vector vFinishData = this.vFinishData;
		output.writeInt(finishCount);
		for (int i = 0; i < finishCount; i++)
		{
			FinishData finishData = (FinishData)vFinishData.get(i);
			finishData.saveProperties(output);
		}
		output.writeInt(finishProperties.selectedRow);
		output.close();
	}
	
	/**
	 * A copy made by Pieces.clone, so a caller can iterate while the original list changes; null
	 * when there is no list.
	 */
	Pieces getPieces()
	{
		return(pieces == null ? null : (Pieces)pieces.clone());
	}

	/**
	 * Returns null, after printing a stack trace, when the resource is missing.
	 */
	AudioClip loadAudioClip(String name) throws IOException
	{
		AudioClip audioclip = null;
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
	 * Lets the pane take keyboard focus, which processKeyEvent needs for Escape.
	 */
	public boolean isFocusTraversable()
	{
		return true;
	}

	// Right button alone, or shift with the left button, on a spot without a piece or outside the selection
	boolean isPopupCondition(MouseEvent evt)
	{
		int mask = evt.getModifiers();

		if (mask == MouseEvent.BUTTON3_MASK || (mask & (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == MouseEvent.BUTTON1_MASK && evt.isShiftDown())
		{
			Component component = evt.getComponent();
			int j = evt.getX();
			int k = evt.getY();

			// && binds tighter than ||: without a selection, the point must miss every piece; with
			// one, the point must lie outside it.
			if (!isSelected && getPiece(component, j, k) == null || isSelected && !isInside(component, j, k))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Shows the popup at the click, shifted left by the amount it would pass the screen's right
	 * edge; the vertical check uses twice the menu height. With a 1280-wide screen, a click at
	 * screen x 1200 and a 150-wide menu, w is 70 and the menu moves 70 pixels left.
	 */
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
			int w = x + point.x + d.width - sysd.width;

			if (w > 0)
			{
				x -= w;
			}

			w = y + point.y + d.height * 2 - sysd.height;

			if (w > 0)
			{
				y -= w;
			}
			popupMenu.show(component, x, y);
		}
	}

	/**
	 * Press, release, drag and move are handled through executeMouseEvent and
	 * executeMouseMotionEvent, so these listener methods have nothing to do.
	 */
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

	/**
	 * When executeMouseEvent consumes the event, the pane's own listeners, mouseClicked among
	 * them, are not told about it.
	 */
	protected void processMouseEvent(MouseEvent evt)
	{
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

	/**
	 * Builds an internal frame that can be iconified and resized but not closed or maximized, with
	 * a JigScrollPane as its single content component, which createPane later looks up at index 0.
	 */
	JigFrame createFrame(String title, boolean isBoard)
	{
		JigFrame jigFrame = new JigFrame(title, this, isBoard);

		setIcon(jigFrame);
		jigFrame.setClosable(false);
		jigFrame.setMaximizable(false);
		jigFrame.setIconifiable(true);
		jigFrame.setResizable(true);
		jigFrame.getAccessibleContext().setAccessibleName(jigFrame.getTitle());
		// While frames are nailed, a change of frame selection sets isChanging, which stops drags
		// until the next press or release.
		jigFrame.addPropertyChangeListener("selected", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt)
			{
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

		// Scrolling repaints the whole desktop, because loose pieces are drawn over the frames by
		// paint.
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
		// Drops are accepted on the frame, its icon, its scroll pane and both scroll bars.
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

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		if (h > 24.0F)
		{
			image = ImageCreator.reduceImage(null, image, 0, 0, w, h, Math.round(24.0F), h, true, this);
		}
		jigFrame.setFrameIcon(new ImageIcon(image));
	}

	/**
	 * Only the board frame's open event sets this; FrameCreator clears it.
	 */
	void setBoardOpened(boolean isBoardOpened)
	{
		this.isBoardOpened = isBoardOpened;
	}

	/**
	 * Updates the hint mark before the board is open, or when the board first reports the hint
	 * used; once the mark is set and the board is open, a false report does not clear it.
	 */
	public void hintSetted(JigBoardEvent evt)
	{
		boolean isHintSetted = evt.isHintSetted();

		if (!isBoardOpened || !this.isHintSetted && isHintSetted)
		{
			setSetHint(isHintSetted);
		}
	}

	/**
	 * The board frame gets a JigBoard that reports to this object; the model frame gets a plain
	 * JigModel. Either is put in the viewport of the scroll pane createFrame added, and this
	 * object listens to its mouse events.
	 */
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

		// On old JDKs moving a frame repaints the desktop; newer JDKs use backing-store scrolling
		// instead.
		if (RabbitConstants.isOldJDK())
		{
			jigframe.addComponentListener(new ComponentAdapter() {

				public void componentMoved(ComponentEvent evt)
				{
					repaint();
				}
			});
		}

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

	/**
	 * A centred rectangle 1.25 times the shorter screen side wide and 0.95 times it high: on 1920
	 * by 1080 that is 1350 by 1026 at (285, 27).
	 */
	public static Rectangle getDesktopBounds()
	{
		Dimension sysd = RabbitConstants.getScreenSize(null);
		int min = Math.min(sysd.width, sysd.height);
		int w = Math.round(min * 1.25f);
		int h = Math.round(min * 0.95f);

		return new Rectangle((sysd.width - w) / 2, (sysd.height - h) / 2, w, h);
	}

	/**
	 * 80% of each screen side on screens at least 800 by 600, otherwise 90%; 1920 by 1080 gives
	 * 1536 by 864.
	 */
	public static Dimension getDesktopSize()
	{
		Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d;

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

	/**
	 * De-iconifies both frames, puts the model at the top left and centres the board in the space
	 * left to its right, or right-aligns it when there is no room. With a 1500-wide frame
	 * interior, a 600-wide model and a 700-wide board, 200 pixels remain and the board goes to x
	 * 700. Both frames must exist.
	 */
	void resetFrames()
	{

		try
		{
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

		fd.width -= (insets.left + insets.right);

		Dimension md = panelFrame.getSize();
		Dimension bd = boardFrame.getSize();
		int freeWidth = fd.width - md.width - bd.width;

		if (freeWidth > 0)
		{
			boardFrame.setLocation(md.width + freeWidth / 2, 0);
		}
		else
		{
			boardFrame.setLocation(fd.width - bd.width, 0);
		}

		// The board ends up as the selected frame.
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

	/**
	 * Run once the main window shows; createHeader must have run. A pending PiecesCreator starts
	 * here on a new thread, because loadCurveImage delays it while the window is hidden; otherwise
	 * saved board pieces are handed to the board and the logo is cleared after half a second.
	 */
	public void windowOpened()
	{
		if (jigBoard != null)
		{
			jigBoard.setHint(isHint);
			jigBoard.repaint();
		}
		// Without a saved look and feel, the current one is recorded and its radio item selected.
		String name = SetLookAndFeel.getLookAndFeelName();

		if (lookAndFeel == null)
		{
			lookAndFeel = name;
			multiControler.getTarget(lookAndFeel, true).setSelected(true);
		}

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
				boardPieces = null;

				// A restored game that was already complete is not made ready to play.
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

		// A designed image or piece size clears the matching radio group, since no fixed size
		// applies.
		if (isImageDesigned)
		{
			multiControler.resetButtonGroup("setImageSize");
		}

		if (isPieceDesigned)
		{
			multiControler.resetButtonGroup("setPieceSize");
		}
		// Selects the model frame and then the board, leaving the board selected.
		giveFocus(panelFrame);
		giveFocus(boardFrame);
		isChanging = false;
	}

	public void windowClosed()
	{
		quit(0);
	}

	/**
	 * Runs selectPath off the event thread.
	 */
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

	/**
	 * isResized true opens the design dialog for the path first; false loads it right away with
	 * the current settings, disabling the load menu items and cancelling any current creator.
	 */
	void frameCreate(String path, boolean isResized)
	{
		if (isResized)
		{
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
	 * Opens the design dialog from one of three sources: the current board image, an image path,
	 * or a finish record. Each gives designFreedom an image size, an icon image and a hint flag.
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

			// The board's based image gives the size; the hint flag comes from the menu item.
			if (jigBoard != null)
			{
				Image image = jigBoard.getBasedImage();
				int width = image.getWidth(null);
				int height = image.getHeight(null);
				Image iconImage = createIconImage(image);
				image = null;
				designFreedom(width, height, curPath, iconImage, multiControler.getTarget("setHint").isSelected());
			}
			else
			{
				if (path != null)
				{
					// A one-slot array makes loadImage skip building a wallpaper; the size is that
					// of the pattern image, with its 8-pixel border already cut.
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
						// The record's zoom is passed through getPieceZoomValue, which
						// designFreedom reads before clearing isFinishedOpen.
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

	/**
	 * Removes the internal frames and clears the model, board and frame references. This pane's
	 * own mouse listeners are removed first and added again last, so afterwards it is registered
	 * once as its own mouse and motion listener.
	 */
	public void removeAll()
	{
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

	/**
	 * Like removeAll but keeps the child components: disposes both frames, empties the loose
	 * pieces if a list existed and repaints. Used before a new game and after running out of
	 * memory.
	 */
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

	/**
	 * Sizes the wallpaper pane to this pane minus the border insets; an 800 by 600 pane with
	 * 2-pixel insets on each side gives 796 by 596.
	 */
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
			ipane.setSize(d.width - ins.left - ins.right, d.height - ins.top - ins.bottom);
		}
	}

	/**
	 * URL string of the bundled default image, or null after an error message.
	 */
	String getDefaultPath() throws IOException
	{
		URL url = ResourceGettor.getResource("images/default.jpg", this);
		if (url == null)
		{
			MessageDialog.errorMessage(JigLocale.imageDefaultFileNothing);
		}
		return url == null ? null : url.toString();
	}

	/**
	 * Loads the image at path, or the default image when path is null, and rebuilds the frames and
	 * pieces. Returns true when loadCurveImage succeeds; false when the default is missing, the
	 * image cannot be loaded or the frames cannot be built.
	 */
	public boolean createImagePane(String path) throws IOException
	{
		boolean flag = false;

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

		// The waiting logo is skipped when restoring a saved game or while a JigPane logo is
		// already showing.
		synchronized(syncWaitingLogo)
		{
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
		// Disables play, cancel and auto play while loading.
		setLoading(false);
		frame.setTitle("Jigsaw[ " + toPathName(path) + " ]");

		Image image;
		// loadImage fills slot 0 with the board pattern image and slot 1 with the wallpaper image.
		Image[] boardImages = new Image[2];

		image = loadImage(boardImages, path);
		if (image != null)
		{
			// A restored game keeps its timer and frames; a new game starts from zero.
			if (!isGameSaved)
			{
				clearTimer();
				clearAll();
			}
			setTapestryImage(boardImages[1]);
			// On failure, the load menu items, the stop item, the window title and the logo are
			// put back as before.
			if (loadCurveImage(image, boardImages[0]))
			{
				curPath = path;
				isLoaded = true;
				flag = true;
			}
			else
			{
				setLoadImageEnabled(true);
				if (isLoaded)
				{
					setGameStop();
				}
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
	 * Returns the scaled image for the model, or null on failure. On success boardImages[0]
	 * receives the pattern image with an 8-pixel border cut, and, when the array has two slots,
	 * boardImages[1] receives the wallpaper. Failures show a message and empty the loose pieces.
	 */
	Image loadImage(Image[] boardImages, String path)
	{
		runGc();

		Image image = null;
		Object loadFailure = null;

		// Any other Throwable is swallowed, leaving image null, so it is reported by the
		// null-image branch below.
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
			// A security refusal disables loading except opening another image or the default
			// image.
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
						URL url = new URL(path);
						// Tells a file that exists but cannot be read apart from a missing one;
						// only the missing case also closes the waiting logo.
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
					// An I/O failure re-enables loading and, if a game had been loaded, restores
					// the stop item.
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
			// isLongSize decided no suitable pattern size fits on the desktop.
			MessageDialog.errorMessage(JigLocale.imageLongSizeError);
			setGameStop();
			image = null;
		}
		else
		{
			// The wallpaper is the image itself when it fits on the screen; otherwise its centre
			// is cut to screen size. A 3000 by 1000 image on a 1920 by 1080 screen gives a cut at
			// (540, 0), 1920 by 1000.
			if (boardImages.length >= 2)
			{
				// Wallpaper image, cut to the screen size around its center
				Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
				int width = image.getWidth(null);
				int height = image.getHeight(null);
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
			// getAB gives target and source lengths; the image is scaled by their ratio, and equal
			// values mean no scaling.
			Dimension dimension = getAB(image);

			if (dimension.width != dimension.height)
			{
				image = createImageForSmall(image, dimension.width, dimension.height);
			}
			// The pattern is 16 pixels smaller in each dimension than the scaled image.
			boardImage = createPatternImage(image);

			// A designed zoom is checked against the new pattern size by JigDesignBoard.checkZoom.
			if (isPieceDesigned)
			{
				designedZoom = JigDesignBoard.checkZoom(designedZoom, boardImage.getWidth(null), boardImage.getHeight(null));
			}
		}
		boardImages[0] = boardImage;
		return image;
	}

	/**
	 * Saves the wallpaper to a temporary file and rebuilds the wallpaper pane from it with the
	 * current type; setTapestry reads that file back.
	 */
	void setTapestryImage(Image image)
	{
		JigImageLoader.saveImage("wallimage.tmp", image);
		setTapestry(tapestryType);
	}

	/**
	 * Builds the model frame from a reduced copy of the image, loads the piece curve data, builds
	 * the board frame, and for a new game cuts the pattern and prepares a PiecesCreator. Failing
	 * to load the curve data clears everything and quits with code 1.
	 */
	boolean loadCurveImage(Image image, Image boardImage) {
		boolean flag = false;
		Uvula uvula = null;
		// syncFrame keeps setHint from touching the board while frames are replaced.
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
				// Curve data is scaled by the current piece zoom.
				uvula.load("data/curve.txt", getPieceZoomValue(), 1.03f);
			} catch (IOException ioe) {
				obj = ioe;
			} catch (ClassNotFoundException cnfe) {
				obj = cnfe;
			} catch (Exception e) {
				obj = e;
			} finally {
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
		// A restored game takes its pieces from the saved file, so no pattern is cut; only the
		// counter max and the stop item are set.
		if (isGameSaved) { // load to SaveGame file
			boardImage = null;
			clearCount();
			setGameStop();
		} else {
			JigPattern jigpattern = new JigPattern(boardImage, this);
			jigpattern.createImage(uvula);
			// With the hint on, the board shows the cut pattern as a guide.
			if (isHint) jigBoard.setPattern(jigpattern.getImage());

			// Total pieces is the pattern's horizontal count times its vertical count: 12 by 8
			// gives 96, with the halfway threshold at 48.
			piecesAll = jigpattern.getPatternHorizontal() * jigpattern.getPatternVertical();
			piecesHalf = piecesAll / 2.0f;
			piecesCount = 0;
			clearCount();

			piecesCreator = new PiecesCreator(this, jigpattern, boardImage);
			boardImage = null;
			piecesCreator.addPiecesCreateListener(this);
			// Creation starts right away only while the window shows; otherwise windowOpened
			// starts it.
			if (frame.isVisible()) isCreate = true;
		}
		// Frames are arranged before creation starts.
		resetFrames();
		flag = true;
		if (isCreate) piecesCreator.create();
		return flag;
	}

	/**
	 * Returns a width as target length and height as source length; callers scale the image by
	 * width / height. Large fits the desktop size along the tighter side; small fits JigPattern's
	 * suited size plus 16 along the looser side; middle fits 49% of the screen, with no scaling
	 * when the image already lies within it and touches one limit.
	 */
	Dimension getAB(Image image) {
		int a = 0, b = 0;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		boolean flag = false;

		imageZoom = getImageZoom();

		// flag records that height governs, so a designed height replaces the target; it is only
		// set in this branch.
		if (imageZoom == IMAGE_LARGE) {
			Dimension d = getDesktopSize();
			if ((float) width / d.width > (float) height / d.height) {
				a = d.width; b = width;
			} else {
				a = d.height; b = height;
				flag = true;
			}
		} else if (imageZoom == IMAGE_SMALL) {
			Dimension sd = JigPattern.getSuitedSize();
			sd.width += 16; sd.height += 16;
			if ((float) width / sd.width < (float) height / sd.height) {
				a = sd.width; b = width;
			} else {
				a = sd.height; b = height;
			}
		} else {
			// On a 1920 by 1080 screen the box is 941 by 529; a 2000 by 1000 image is governed by
			// width (2.13 against 1.89), giving a = 941 and b = 2000, so the image becomes 941 by
			// 471.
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

		// A designed size overrides the target; the 16 pixels make up for the border
		// createPatternImage removes.
		if (isImageDesigned) {
			a = (flag ? designedHeight : designedWidth) + 16;
		}

		return new Dimension(a, b);
	}

	/**
	 * The result is 16 pixels smaller in each dimension, which is why the size checks elsewhere
	 * add or subtract 16.
	 */
	public static Image createPatternImage(Image image) {
		// cut an 8 pixel border from each side of the image
		int i = image.getWidth (null),
				j = image.getHeight(null);
		return ImageCreator.cutImage(image, 8, 8, i - 16, j - 16);
	}

	/**
	 * Returns true when the image cannot become a suitable pattern within the desktop. An image
	 * larger than the desktop's longer side is first scaled to it and tested; an image that
	 * already fits but is not suitable is scaled to the suited size as in IMAGE_SMALL and rejected
	 * if its longer side then passes the desktop's.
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

	/**
	 * Scales by a / b when the result, minus the border, is suitable for JigPattern; otherwise
	 * scales to the suited size as getAB does for IMAGE_SMALL.
	 */
	Image createImageForSmall(Image image, int a, int b) {
		Image target = null;
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		int sw = Math.round((float) width * a / b);
		int sh = Math.round((float) height * a / b);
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


	/**
	 * Offset of target relative to this pane, for turning component coordinates into desktop
	 * coordinates. getLocationOnScreen needs both components to be showing.
	 */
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
		// An iconified board returns a far-off sentinel point instead of an offset.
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

	/**
	 * Offset of target relative to base; both must be showing.
	 */
	Point toOffScreenWithComponent(Component target, Component base) {
		Point tp = target.getLocationOnScreen();
		Point bp = base.getLocationOnScreen();
		return new Point(tp.x - bp.x, tp.y - bp.y); // off-screen JigFrame
	}

	/**
	 * With pieces already on the board, the game is reset first through cancelGame, and
	 * finishedCancel starts the demonstration when waitingDemo is set; otherwise any running reset
	 * is cancelled and the demonstration starts at once.
	 */
	void demonstration() {
		setDemoEnabled(false);
		setReady(false);
		resetFrames();
		repaint();
		if (piecesCount > 0) {
			waitingDemo = true;
			cancelGame();
		} else {
			if (gameResettor != null) gameResettor.cancel();
			demonstration = new Demonstration(this, demonstration);
			demonstration.create();
		}
	}

	/**
	 * Called at the end of Demonstration.run.
	 */
	void finishedDemo() {
		demonstration = null;
	}

	/**
	 * Called from paint after downPieces: resets each loose piece relative to the board's desktop
	 * offset. Works on a copy and then swaps the list in; skipped while the board is iconified or
	 * there are no pieces.
	 */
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


	/**
	 * Scatters the pieces: board pieces rejoin the loose list, the board is cleared, and over up
	 * to 10 rounds every piece is pushed sideways and downward, flipped and spun from round 4 on,
	 * until all lie below the board. Each round waits for a paint before the next.
	 */
	public void downPieces() {
		try {
			// Clears the JigPane logo half a second later on a separate thread.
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

			piecesHalf = piecesAll / 2.0f;
			piecesCount = 0;
			clearCount();

			// syncPieces keeps painting and mouse handling off the list while board pieces are
			// added to it.
			synchronized (syncPieces) { // down, resetPieces and mouse to use piece are need to it
				if (pieces == null) pieces = jigBoard.getPieces();
				else pieces.addAll(jigBoard.getPieces());
			}

			if (boardFrame.isIcon()) {
				Toolkit.getDefaultToolkit().beep();
				boardFrame.setIcon(false);
			}
			// paint resets the loose pieces next time it runs, before the animation moves them.
			isPiecesReset = true;
			jigBoard.clearPieces();

			repaint();
			// A shorter pause with the hint on.
			try { Thread.sleep(isHint ? 100 : 600); }
			catch (InterruptedException ine) { }

			float zoom = getPieceZoomValue();
			Dimension dimension = getSize();
			int w = dimension.width, h = dimension.height;
			Rectangle br = boardFrame.getBounds();

			// Positions are changed on the pieces of a copied list while painting uses the live
			// list.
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

			// k runs from the last grid index to 0, looking pieces up at column k % nh and row k /
			// nh.
			int ntimes = 10;
			for (int n=1; n<=ntimes; n++) {
				cr = null;
				int i1 = 0, j1 = 0;
				cnt = 0;
				repaint();
				for (int k=size-1; k>=0; k--) {
					piece = pieces1.find(k % nh, k / nh);
					mx = piece.getMx(); my = piece.getMy();
					// From round 4 on, while at most 30% of pieces have swapped, a piece off the
					// middle column swaps its x position with its mirror-image column partner with
					// a 1-in-7 chance.
					if (n > 3 && ((double)mvcnt / (double)size) <= 0.3 &&
							mx*2 != nh-1 && ((int)(Math.random()*100d)) % 7 == 0) {
						// swap the horizontal position with the mirrored piece
						Piece tpiece = pieces.find(nh-mx-1, my);
						int tx = tpiece.cx;
						tpiece.cx = piece.cx;
						piece.cx = tx;
						mvcnt++;
					}
					// Only pieces within one board width of the board's centre are moved sideways
					// or turned.
					if (Math.abs(br.x+br.width/2-piece.cx) < br.width) {
						if (n >= 4) { // rotate
							d = piece.getSize();
							// Face up in 3 of 4 draws; spun by a random amount in 7 of 8 draws.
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
							int i2 = Math.abs(mx - nh/2);
							// From round 3 the shift is random, up to half a column width times
							// the distance from the middle column, at least one column's worth; in
							// rounds 1 and 2 it is 0 or n.
							i = (int)(Math.random()*1000d) % (w/nh/2 * (i2 <= 0 ? 1 : i2));
						}
						// Columns in the right half get a negative shift.
						if (mx*2 >= nh) i = -i;
					
							// In 79 of 100 draws the shift is added to cx, otherwise subtracted.
							if (((int)(Math.random()*1000d)) % 100 > 20) piece.cx += i;
							else piece.cx -= i;
					
					}
					// A piece already below the board bottom is only counted; others move down by
					// zoom * n * n * 5, plus a random amount per remaining row from round 3, so
					// with zoom 1.0 the first two rounds move 5 and 20 pixels.
					i = piece.cy - (br.y + br.height);
					if (i > 0) cnt++;
					else {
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
				// Repaints the union of last round's and this round's bounds.
				nr = (Rectangle) cr.clone();
				nr.add(or);
				try {
					synchronized (syncPaint) {
						repaint(nr);
						// Waits until paint ends and notifies syncPaint.
						syncPaint.wait();
					}
				} catch (InterruptedException ine) { }
				or = cr;
				// Pause per round is 1200 / piecesAll milliseconds: 96 pieces give 13 ms.
				long t = Math.round (1200.0 / piecesAll);
				try { Thread.sleep(t); }
				catch (InterruptedException ie) { }
				// Stops early once every piece is below the board.
				if (cnt >= size) break;
			}
			repaint();
			boardFrame.repaint();
			panelFrame.repaint();
			// Scattering done, the stop item is enabled.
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

	/**
	 * The pane size is passed to every piece drawing call.
	 */
	void drawPiece(Graphics g, Piece piece) {
		Dimension d = getSize();
		piece.drawImage(g, d.width, d.height, null, false);
	}

	/**
	 * Draws a copy of the loose list from the last index to 0 under syncPieces, so index 0 lands
	 * on top; then an orange XOR outline of either the rectangle being dragged or the selected
	 * group.
	 */
	public void drawPieces(Graphics g) {
		if (pieces != null) {
			Pieces pieces1 = null;
			synchronized (syncPieces) { // gameStop, downPieces and mouse to use piece are need to it
				pieces1 = (Pieces) pieces.clone();
				if(pieces1 != null) {
					int i = pieces1.size();
					for (int j = i-1; j >= 0; j--) {
						Piece piece = (Piece) pieces1.get(j);
						drawPiece(g, piece);
					}
				}
			}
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
	 * Opaque only without a wallpaper, because paint then draws its own background.
	 */
	public boolean isOpaque() {
		if (getTapestryType() == TAPESTRY_NONE) return true;
		return false;
	}

	/**
	 * With a wallpaper, paint draws the background, so the look's own background, which Nimbus
	 * paints even when the pane is not opaque, is left out.
	 */
	protected void paintComponent(Graphics g) {
		if (getTapestryType() == TAPESTRY_NONE) super.paintComponent(g);
	}

	/**
	 * With a wallpaper, fills the background and paints the wallpaper pane before the frames;
	 * loose pieces are drawn after the frames, so they lie above them. Ends by waking a downPieces
	 * waiting on syncPaint.
	 */
	public void paint(Graphics g) {
		if (getTapestryType() != TAPESTRY_NONE) { // clear background
			Dimension d = getSize();
			g.setColor(getBackground());
			g.fillRect(0, 0, d.width, d.height);
			if (ipane != null) ipane.paint(g);
		}
		// An ArrayIndexOutOfBoundsException from the child painting is swallowed so the pieces
		// still get drawn.
		try {
			super.paint(g);
		} catch (ArrayIndexOutOfBoundsException aiobe) { }
		if (isPiecesReset) {
			isPiecesReset = false;
			resetPieces();
		}
		drawPieces(g);
		synchronized (syncPaint) { syncPaint.notify(); } // wakes the waiting downPieces
	}

	/**
	 * Takes pieces from the creator under syncLoadImage. While a cancel is pending it only wakes
	 * the waiting FrameCreator. Once the board holds all pieces it records the grid counts,
	 * scatters the pieces, applies a deferred look and feel, enables play, reports success and
	 * closes the waiting logo.
	 */
	public void piecesCreated(PiecesCreateEvent evt) {
		synchronized (syncLoadImage) {
		if (cancelLoading) { syncLoadImage.notifyAll(); return; }
		setLoadImageEnabled(true);

		jigBoard.setPieces(evt.getPieces(),
			((PiecesCreator) evt.getSource()).getWaitingTime());
		if (jigBoard.getPiecesCount() >= piecesAll) {
			nh = piecesCreator.getNH(); nv = piecesCreator.getNV();
			repaint();
			// The scatter runs on this callback's thread while syncLoadImage is held, so a new
			// FrameCreator waits until it ends.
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


	/**
	 * The counter's maximum is the total number of pieces.
	 */
	public void clearCount() {
		counter.setMax(piecesAll);
	}


	/**
	 * Returns the total, piecesAll, not the number placed.
	 */
	public int getPiecesCount() {
		return piecesAll;
	}


	/**
	 * Stops a running demonstration (cancel waits for its thread to end), clears success and
	 * readiness, and starts a GameResettor, whose constructor waits for any previous one.
	 */
	void cancelGame() {
		if (demonstration != null) demonstration.cancel();
		setSuccessed(false);
		setReady(false);
		gameResettor = new GameResettor(this, gameResettor);
		gameResettor.create();
	}

	/**
	 * Called at the end of GameResettor.run; starts a demonstration that demonstration() queued.
	 */
	void finishedCancel() {
		gameResettor = null;
		if (waitingDemo) {
			waitingDemo = false;
			setSuccessed(false);
			demonstration = new Demonstration(this, demonstration);
			demonstration.create();
		}
	}

	/**
	 * Run by GameResettor: timer to zero, frames rearranged, every piece scattered again, play
	 * ready.
	 */
	public void gameReset() {
		runGc();
		clearTimer();
		resetFrames();
		downPieces();
		setReady(true);
	}

	/**
	 * True once every piece is placed and gameOver has disabled the stop item.
	 */
	public boolean isFinished() {
		if (piecesAll > 0 && piecesCount >= piecesAll &&
		!multiControler.getTarget("gameStop").isEnabled()) {
			return true;
		}
		return false;
	}


	/**
	 * Stops the timer and play, lets the board react through brink, plays the final sound unless
	 * muted, and disables the stop item so isFinished reports true.
	 */
	void gameOver() {
		stopTimer();
		setReady(false);
		jigBoard.brink();
		if (!isMuted() && audioClipGameOver != null) {
			audioClipGameOver.play();
		}
		multiControler.getTarget("gameStop").setEnabled(false);
	}


	/**
	 * Asks for the player's name and adds a finish record with the image size, piece count, image
	 * folder and name, date, elapsed time and whether the hint was used, then shows the finish
	 * list. curPath must be set.
	 */
	void registerPlayer() throws IOException {
		stopTimer(true);
		JLabel jlabel = new JLabel(JigLocale.enterPlayer),
		jlabel1 = new JLabel(JigLocale.youerName);
		JPanel jpanel = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		jpanel.setLayout(gb);
		// Pre-filled with the last name or the system user name, fully selected.
		final JTextField field = new JTextField(12);
		String playerName = _playerName;
		if (playerName == null) playerName = (_playerName = System.getProperty("user.name"));
		field.setText(playerName);
		field.selectAll();
		// Each time the field moves, focus returns to it 100 ms later from another thread.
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
		// The dialog is retried up to five times when it throws NullPointerException, half a
		// second apart.
		while (i < 5) {
			try {
				if (MessageDialog.select2Message(jpanel, JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
					String name = field.getText().trim();
					// A blank entry keeps the default name.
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

		// Folder and file name come from the current image path.
		File file = new File(curPath);
		FinishData data = new FinishData(icon, width, height, piecesAll, // image size pieces count
			toPathName(file.getParent()), file.getName(), // image path, name
			playerName, new Date(), indicator.getTime(), isHintSetted); // player name, date, elapsed time, hint
		vFinishData.add(data);

		// Opens the list with no row selected; the name used is remembered for the next game.
		finishProperties.selectedRow = -1;
		showFinish(-1);
		_playerName = playerName;
	}

	/**
	 * Scales so the longer side becomes FinishData.ICON_WIDTH, the ratio a / b as in
	 * createImageForSmall.
	 */
	Image createIconImage(Image image) {
		int width = image.getWidth(null); int height = image.getHeight(null);
		int a = FinishData.ICON_WIDTH, b = Math.max(width, height);
		return ImageCreator.reduceImage(null, image, 0, 0,	width, height, a, b, true, this);
	}

	
	/**
	 * Shows the finish records in a modal dialog at the saved bounds, with negative positions
	 * moved to 0. When the dialog closes, its records and settings replace the current ones and
	 * are saved; a save failure ends the program with code 1.
	 */
	public void showFinish(int selectedRow) throws IOException {
		JDialog dialog = new JDialog(frame, JigLocale.finishDataTitle, true);
		FinishPane finishPane = new FinishPane(dialog, finishProperties, vFinishData, selectedRow, JigLocale.finishGuide, getInitLanguage());
		dialog.getRootPane().setDefaultButton(finishPane.getDefaultButton());
		Container c = dialog.getContentPane();
		c.setLayout(new GridLayout());
		c.add(finishPane);
		dialog.pack();
		if (finishProperties.bounds.x < 0) finishProperties.bounds.x = 0;
		if (finishProperties.bounds.y < 0) finishProperties.bounds.y = 0;
		dialog.setBounds(finishProperties.bounds);
		MoveWindow.moveToXY(dialog, finishProperties.bounds.x, finishProperties.bounds.y);
		dialog.setVisible(true);
		vFinishData = finishPane.getDatas();
		finishProperties = finishPane.getProperties();
		dialog.dispose();
		try {
			saveFinishData(getFinishDataFile());
			// When the user chose to open a record's image and openOk agrees, the design dialog
			// opens for it on a new thread.
			if (finishPane.isOpenImage() && openOk()) new Thread(new DesignRunnable(finishPane)).start();
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
			Jigsaw.exit(1);
		}
	}

	/**
	 * Converts the component's point to desktop coordinates and returns the first piece in the
	 * list containing it, which is the topmost; null when there is none or no list.
	 */
	public Piece getPiece(Component component, int x, int y) {
		if (pieces != null) {
			Point point = toOffScreen(component);
			int px = x + point.x, py = y + point.y;
			Dimension d = getSize();
			int w = d.width, h = d.height;
			Pieces ps = (Pieces) pieces.clone();
			for (int loop = 0, size = ps.size(); loop < size; loop++) {
				Piece p = (Piece) ps.get(loop);
				if (p.isInside(px, py, w, h)) return p;
			}
			return null;
		} else return null;
	}

	/**
	 * Moves by a delta, not to a position.
	 */
	public void movePiece(Piece p, int x, int y) {
		p.cx += x;
		p.cy += y;
	}

	/**
	 * Repaints the piece's new area extended back by the move: a piece now at (100, 50), 40 by 30,
	 * dragged from (10, 10) to (15, 12) gives a repaint of (95, 48, 45, 32), covering the old
	 * position as well.
	 */
	void repaintPiece(Piece p, int bx, int by, int ax, int ay) {
		Dimension d = getSize();
		Point point = p.getCurPoint(d.width, d.height);
		d = p.getSize();
		int x = ax > bx ? point.x - (ax - bx) : point.x;
		int y = ay > by ? point.y - (ay - by) : point.y;
		repaint(x, y, d.width + Math.abs(ax - bx), d.height + Math.abs(ay - by));
	}

	/**
	 * Unnailed, any component may move pieces; nailed, only the desktop itself or a frame's pane
	 * whose frame is already selected, and not while a selection change is pending.
	 */
	boolean canDoMoving(Component component) {
		boolean flag = false;
		if (!isNailed()) flag = true;
		else if (component instanceof JigDesktop) flag = true;
		else if (!isChanging && component instanceof MouseProcessor) flag = ((MouseProcessor) component).getFrame().isSelected();
		return flag;
	}
	
	/**
	 * Returns true when it consumed the event, so listeners do not see it. While play is not
	 * ready, a press that would not open the popup only beeps, and false lets the popup still
	 * work.
	 */
	public boolean executeMouseEvent(MouseEvent evt) {
		if (!isReady()) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_PRESSED:
				if (!isPopupCondition(evt)) {
					Toolkit.getDefaultToolkit().beep();
					if (demonstration == null && gameResettor == null) if (!isSlowed && piecesCount < piecesAll && piecesCount >= 100) MessageDialog.warningMessage(JigLocale.shareWare);
				}
				break;
			}
			return false;
		}
		
		boolean flag = false;
		int x = evt.getX();
		int y = evt.getY();
		Component component = evt.getComponent();
		// mouse button bits of the modifiers
		int trigger = evt.getModifiers() & BUTTON_MASK;
		
		// Drag state is shared per component class name.
		PiecesOperation operation = (PiecesOperation) hClient.get(component.getClass().getName());
		if (operation == null) {
			operation = new PiecesOperation();
			hClient.put(component.getClass().getName(), operation);
		}
		
		switch (evt.getID()) {
		case MouseEvent.MOUSE_PRESSED:
			switch (trigger) {
			case InputEvent.BUTTON1_MASK:
			case InputEvent.BUTTON3_MASK:
				
				// A second press while one is held ends the pending selection change.
				if (isPressed) isChanging = false;
				isPressed = true;
				
				if (component instanceof MouseProcessor) giveFocus(((MouseProcessor) component).getFrame());

				// When moving is not allowed, presses on pieces or the selection are swallowed and
				// other presses pass on.
				if (!canDoMoving(component)) {
					canDoMoving = false;
					if (isSelected && isInside(component, x, y) || !isSelected && getPiece(component, x, y) != null) return true;
					return false;
				}

				if (isSelected) {
					if (isInside(component, x, y)) {
						// stopTimer(false) makes the gameStop item unselected, which starts the
						// timer if it was stopped.
						stopTimer(false);
						// After a move, the group is brought to the top with fixed positions
						// before the next drag.
						if (selection.isMoved()) setCurPoints(selection.getPieces());
						Point point = toOffScreen(component);
						x += point.x;
						y += point.y;
						selection.setOffset(x, y);
						canDoMoving = true;
						flag = true;
					} else if (trigger == InputEvent.BUTTON1_MASK) {
						// A left press outside the group ends the selection; a right press outside
						// leaves it and does nothing more.
						selection.setSelected(false);
						selection = null;
						isSelected = false;
					} else break;
					repaint();
				}
				
				if (isSelected) break;
				
				Piece p = getPiece(component, x, y);
				if (p == null) {
					// A left press on empty space starts a selection rectangle, except on a frame
					// border or scroll bar.
					if (trigger == InputEvent.BUTTON1_MASK && !(component instanceof JigFrame) && !(component instanceof JScrollBar)) {
						Point point = toOffScreen(component);
						x += point.x;
						y += point.y;
						operation.setBeginXY(x, y);
						operation.setSelection(true);
						isSelection = true;
						component.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
						selection = operation;
						repaint(x, y, 1, 1);
						flag = true;
					}
					break;
				}
				
				// Left button, or right button without shift, picks the piece up: it moves to
				// index 0 so it draws on top, and the timer starts.
				if (trigger == InputEvent.BUTTON1_MASK || !evt.isShiftDown()) {
					stopTimer(false);
					Dimension d = getSize();
					p.setCurPoint(d.width, d.height);
					operation.setPiece(p);
					operation.setBeginXY(x, y);
					pieces.remove(p);
					pieces.add(0, p);
					repaintPiece(p, x, y, x, y);
					canDoMoving = true;
					flag = true;
				}
				
				break;
			}
			break;
			
		case MouseEvent.MOUSE_RELEASED:
			// Release always ends the press and any pending selection change.
			isPressed = isChanging = false;

			if (isSelection) {
				component.setCursor(Cursor.getDefaultCursor());
				if (enteredComponent != null) {
					enteredComponent.setCursor(Cursor.getDefaultCursor());
					enteredComponent = null;
				}
				selection.setSelection(false);
				isSelection = false;
				Rectangle r = selection.getBounds();
				// A single piece or none is no selection; two or more become a group sized to
				// their bounds.
				Pieces ps = getSelectionPieces(r);
				if (ps.size() > 1) {
					Dimension d = getSize();
					selection.setPieces(ps);
					selection.resize(d.width, d.height, true);
					selection.setSelected(true);
					isSelected = true;
				} else selection = null;
				repaint();
				requestFocus();
				flag = true;
				break;
			}
			
			if (!canDoMoving) break;
			
			// On a selected group: a drag is finished by resizing the outline; a click rotates the
			// group, left one step forward, left with shift or right alone one step back.
			if (isSelected) {
				if (isInside(component, x, y)) {
					Dimension d = getSize();
					if (selection.isMoved()) selection.resize(d.width, d.height, false);
					else {
						Point point = toOffScreen(component);
						switch (evt.getModifiers() & BUTTON_MASK) {
						case InputEvent.BUTTON3_MASK:
							if (!evt.isShiftDown()) selection.spin(-1, x + point.x, y + point.y, d.width, d.height);
							break;
							
						case InputEvent.BUTTON1_MASK:
							selection.spin(evt.isShiftDown() ? -1 : 1, x + point.x, y + point.y, d.width, d.height);
							break;
						}
						repaint();
					}
					flag = true;
				}
				requestFocus();
				nextOperation();
				break;
			}
			
			Piece p = operation.getPiece();
			if (p == null) break;

			// Board-relative coordinates decide whether the board accepts the piece.
			Point point = toOffScreenWithBoard(this);
			if (jigBoard.setPiece(p, p.cx + point.x, p.cy + point.y)) {
				counter.up();
				pieces.remove(p);
				// The last piece starts a thread that ends the game and, after 2 seconds, asks for
				// the player's name.
				if (++piecesCount >= piecesAll) {
					new Thread(
						new Runnable() {
							public void run() {
								gameOver();
								try {
									Thread.sleep(2000);
								} catch (InterruptedException e) { }
								try {
									registerPlayer();
								} catch (IOException e) {
									e.printStackTrace();
									MessageDialog.errorMessage(e);
								}
							}
						}
					).start();
				} else {
					if (!isMuted()) {
						int rem = piecesAll - piecesCount;
						// With 96 pieces the halfway sound plays at 48, 24, 12, 6 and 3 remaining;
						// after that the threshold is 1.5 and every remaining count is below 3.
						if (rem >= HALF_COUNT_MIN && rem <= piecesHalf) {
							if (audioClipHalfway != null) audioClipHalfway.play();
							piecesHalf /= 2;
						} else {
							if (audioClipPut != null) audioClipPut.play();
						}
					}
					// With isSlowed false, the 100th placed piece stops play and shows
					// JigLocale.shareWare.
					if (!isSlowed && piecesCount >= 100) {
						Toolkit.getDefaultToolkit().beep();
						repaint();
						setReady(false);
						MessageDialog.warningMessage(JigLocale.shareWare);
					}
				}
				repaint();
			} else if (!operation.isMoved()) {
				// A click without movement turns the piece: a face-up piece, or any piece with
				// control held, spins like a group; a face-down piece is turned face up. The
				// repaint covers both the old and the new bounds.
				Dimension d = getSize();
				Point pointBegin = p.getCurPoint(d.width, d.height);
				Dimension sizeBegin = p.getSize();
				Point point1 = toOffScreen(component);
				if (p.isFront() || evt.isControlDown()) {
					switch (trigger) {
					case InputEvent.BUTTON3_MASK:
						if (!evt.isShiftDown()) p.spin(-1, x + point1.x, y + point1.y);
						break;
						
					case InputEvent.BUTTON1_MASK:
						p.spin(evt.isShiftDown() ? -1 : 1, x + point1.x, y + point1.y);
						break;
					}
				} else p.setFront(true, x + point1.x, y + point1.y);
				point1 = p.getCurPoint(d.width, d.height);
				Dimension size = p.getSize();
				int nx = point1.x > pointBegin.x ? pointBegin.x : point1.x;
				int ny = point1.y > pointBegin.y ? pointBegin.y : point1.y;
				repaint(nx, ny, Math.max(point1.x + size.width, pointBegin.x + sizeBegin.width) - nx, Math.max(point1.y + size.height, pointBegin.y + sizeBegin.height) - ny);
			}
			// The cursor shows a hand only if the pointer is still over a piece.
			if (operation.isEntered() && getPiece(component, x, y) != null) component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			else component.setCursor(Cursor.getDefaultCursor());
			operation.setPiece(null);
			if (enteredComponent != null) {
				Point point1 = toOffScreenWithComponent(enteredComponent, component);
				if (getPiece(enteredComponent, x - point1.x, y - point1.y) == null) enteredComponent.setCursor(Cursor.getDefaultCursor());
				else enteredComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				enteredComponent = null;
			}
			// Each release counts toward the next autosave.
			nextOperation();
			flag = true;
			break;
			
		case MouseEvent.MOUSE_ENTERED:
			if (isSelection) {
				component.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
				flag = true;
			} else if (isSelected) {
				// Enter during a press or over the group gives a hand cursor; without nailing, the
				// frame under the pointer is selected.
				if (!isChanging && (isInside(component, x, y) || isPressed)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					enteredComponent = component;
					flag = true;
				}
				if (!isNailed()) giveFocus(component);
			} else {
				operation.setEntered(true);
				if (!isChanging && (getPiece(component, x, y) != null || isPressed)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					enteredComponent = component;
					flag = true;
				}
				if (!isNailed()) giveFocus(component);
			}
			break;
			
		case MouseEvent.MOUSE_EXITED:
			component.setCursor(Cursor.getDefaultCursor());
			operation.setEntered(false);
			enteredComponent = null;
			flag = true;
			break;
		}
		
		return flag;
	}

	/**
	 * Counts one operation; the 500th resets the count, replaces the timed monitor so its 30
	 * minutes start over, and saves on a new thread unless the program is quitting.
	 */
	void nextOperation() {
		boolean flag;
		synchronized (syncSaveProperties) {
			flag = ++cntOperation >= SAVED_INTERVAL;
			if (cntOperation >= SAVED_INTERVAL) {
				cntOperation = 0;
				opeMonitor.cancel();
				opeMonitor = new OperationMonitor();
				new Thread(opeMonitor).start();
			}
		}
		if (flag && !isQuit) new Thread(
			new Runnable() {
				public void run() {
					doSave();
				}
			}
		).start();
	}

	/**
	 * Remembers whether the timer was stopped, stops it during the save, shows the saving message,
	 * and after a 100 ms pause writes the pieces file; the timer restarts only if it was running
	 * before and no quit is under way.
	 */
	void doSave() {
		boolean isStopped = isStopped();
		stopTimer();
		setStatus(JigLocale.propertiesSaving);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) { }
		try {
			savePieces(getPiecesFile());
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
		setStatus(null);
		if (!isQuit && !isStopped) startTimer();
	}

	/**
	 * Returns false, leaving the event to listeners, while play is not ready, a selection change
	 * is pending or the component may not move pieces.
	 */
	public boolean executeMouseMotionEvent(MouseEvent evt) {
		if (!isReady()) return false;
		if (isChanging) return false;
		
		boolean flag = false;
		int x = evt.getX();
		int y = evt.getY();
		Component component = evt.getComponent();

		if (!canDoMoving(component)) return false;

		PiecesOperation operation = (PiecesOperation) hClient.get(component.getClass().getName());
		if (operation == null) {
			operation = new PiecesOperation();
			hClient.put(component.getClass().getName(), operation);
		}
		if (isSelection) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_DRAGGED:
				Point point = toOffScreen(component);
				x += point.x;
				y += point.y;
				Dimension d = getSize();
				// The rectangle end is kept inside the pane: at most width - 1 and height - 1.
				operation.setCurXY(Math.min(x, d.width - 1), Math.min(y, d.height - 1));
				selection = operation;
				flag = true;
				Rectangle r = operation.getSelection();
				repaint(r.x, r.y, r.width, r.height);
				break;
			}
		} else if (isSelected) {
			switch (evt.getID()) {
			case MouseEvent.MOUSE_MOVED:
				if (!isNailed()) giveFocus(component);
				// Over the group or a piece the cursor is a hand; elsewhere the default.
				if (isInside(component, x, y)) {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				} else if (getPiece(component, evt.getX(), evt.getY()) == null) component.setCursor(Cursor.getDefaultCursor());
				else {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				}
				break;
				
			case MouseEvent.MOUSE_DRAGGED:
				if (!isNailed()) giveFocus(enteredComponent);

				switch (evt.getModifiers() & BUTTON_MASK) {
				case InputEvent.BUTTON1_MASK:
					// The offset is read before moveTo, so the pieces move by the distance from
					// the previous pointer position.
					Pieces pieces = selection.getPieces();
					int offX = selection.getOffsetX();
					int offY = selection.getOffsetY();
					Dimension d = getSize();

					Point point = toOffScreen(component);
					x += point.x;
					y += point.y;
					
					selection.moveTo(x, y, d.width, d.height);
					selection.resize(d.width, d.height, false);
					movePieces(pieces, x - offX, y - offY);
					Rectangle r = selection.getMoving(d.width, d.height);
					repaint(r.x, r.y, r.width + 1, r.height + 1);
					break;
				}
				break;
			}
		} else {
			// Without a held piece only the cursor and frame focus change.
			Piece p = operation.getPiece();
			if (p == null) {
				if (getPiece(component, evt.getX(), evt.getY()) == null) component.setCursor(Cursor.getDefaultCursor());
				else {
					component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					flag = true;
				}
				switch (evt.getID()) {
				case MouseEvent.MOUSE_MOVED:
					if (!isNailed()) giveFocus(component);
					break;
					
				case MouseEvent.MOUSE_DRAGGED:
					if (!isNailed()) giveFocus(enteredComponent);
					break;
				}
			} else {
				switch (evt.getID()) {
				case MouseEvent.MOUSE_DRAGGED:
					if (!isNailed()) giveFocus(enteredComponent);
					// A single piece moves by the change from the last pointer position, in the
					// component's own coordinates, and the new position is stored for the next
					// event.
					int bx = operation.getCurX();
					int by = operation.getCurY();
					movePiece(p, x - bx, y - by);
					operation.setCurXY(x, y);
					repaintPiece(p, bx, by, x, y);
					break;
				}
				component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				flag = true;
			}
		}	
		return flag;
	}

	/**
	 * Selects the frame of a pane under the pointer unless the popup is open; other components,
	 * and null, are ignored.
	 */
	void giveFocus(Component component) {
		if (popupMenu.isVisible()) return;
		if (component instanceof MouseProcessor) {
			try {
				((MouseProcessor) component).getFrame().setSelected(true);
			} catch (PropertyVetoException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the menu bar and popup from createArguments, the timer and counter, the status line,
	 * three image buttons and the hint icon slot, and returns the header panel. A restored game
	 * keeps the Indicator read from the file, with its elapsed time.
	 */
	public JPanel createHeader() throws IOException {
		Object[] args = createArguments();
		MultiMenuCreator multiCreator = new MultiMenuCreator(args, this);
		multiControler = multiCreator.getControler();
		// Without sounds the mute item is disabled.
		if (audioClipPut == null) multiControler.getTarget("setMuted").setEnabled(false);
		JMenuBar menuBar = multiCreator.getMenuBar();
		JPopupMenu popupMenu = multiCreator.createPopupMenu(args);

		JigCounter counter = null;
		Indicator indicator = null;
		Object o = null;

		try {

			if(!isGameSaved) {
				indicator = new Indicator(true);

			} else {
				indicator = this.indicator;
			}

			// ﾘｽﾅｰをセットする
			actionListener = new ActionListener() {
				// Activating the indicator clicks the stop item, toggling the timer.
				public void actionPerformed(ActionEvent evt) {
					multiControler.getTarget("gameStop").doClick();
				}
			};
			indicator.addActionListener(actionListener);
			indicator.setOpaque(true);
			indicator.setColor(new Color(TIMER_RGB));
			indicator.setBackground(new Color(0x4020));
			indicator.setBorder(new BevelBorder(BevelBorder.LOWERED));

			// countを追加
			counter = new JigCounter();
			counter.setOpaque(true);
			counter.setColor(new Color(0xff00));
			counter.setBackground(new Color(0x4020));;
			counter.setBorder(new BevelBorder(BevelBorder.LOWERED));

		} catch (IOException ie) {
			o = ie;
		} catch (InterruptedException ie) {
			o = ie;
		} finally {
			if(o != null) {
				((Throwable)o).printStackTrace();
				MessageDialog.errorMessage(o);
			}
		}

		ArcButton bModel = null;
		ArcButton bBoard = null;
		ArcButton bReset = null;
		o = null;
		try {
			// ヒント表示
			lHint = createHintIcon(this);

			Color fore = new Color(0xe0d4e8);
			Color pfore = new Color(0xf000);
			// Each button has a normal and a pressed image with the text drawn in.
			Image imageModel = createStringImage("images/button.png", JigLocale.buttonModel, fore);
			Image imagePModel = createStringImage("images/buttonp.png", JigLocale.buttonModel, pfore);
			Image imageBoard = createStringImage("images/button.png", JigLocale.buttonBoard, fore);
			Image imagePBoard = createStringImage("images/buttonp.png", JigLocale.buttonBoard, pfore);
			Image imageReset = createStringImage("images/button.png", JigLocale.buttonReset, fore);
			Image imagePReset = createStringImage("images/buttonp.png", JigLocale.buttonReset, pfore);

			bModel = new ArcButton(imageModel);
			bBoard = new ArcButton(imageBoard);
			bReset = new ArcButton(imageReset);

			bModel.setPressedIcon(new ImageIcon(imagePModel));
			bBoard.setPressedIcon(new ImageIcon(imagePBoard));
			bReset.setPressedIcon(new ImageIcon(imagePReset));

			bModel.setToolTipText(JigLocale.frontModel);
			bBoard.setToolTipText(JigLocale.frontBoard);
			bReset.setToolTipText(JigLocale.resetFrames);

		} catch (IOException ie) {
			o = ie;
		} catch (InterruptedException ie) {
			o = ie;
		} finally {
			if(o != null) {
				((Throwable)o).printStackTrace();
				// fall back to text buttons
				bModel = new ArcButton(JigLocale.buttonModel);
				// When the images fail, plain text buttons take their place.
				bBoard = new ArcButton(JigLocale.buttonBoard);
				bReset = new ArcButton(JigLocale.buttonReset);
			}
		}
		ArcButton[] jbs = {bModel, bBoard, bReset};

		Font mfont = menuBar.getFont();
		Font dfont = mfont.deriveFont(Font.BOLD);

		final int len = jbs.length;
		for(int i=0; i<len; i++) {
			ArcButton b = jbs[i];
			b.setFont(dfont);
			b.setBackground(new Color(0x4000b8));
			b.setForeground(Color.white);
			b.setPressForeground(new Color(0x80ff60));
			b.setPressBackground(new Color(0x7030e0));
			b.setEnterBackground(new Color(0x9050ff));
			b.setExitBackground(new Color(0x200080));
		}

		bModel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					if(panelFrame.isIcon())
						panelFrame.setIcon(false);
					panelFrame.setSelected(true);
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
			}
		});

		bBoard.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					if(boardFrame.isIcon())
						boardFrame.setIcon(false);
					boardFrame.setSelected(true);
				} catch (PropertyVetoException e) {
					e.printStackTrace();
				}
			}
		});

		bReset.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				resetFrames();
			}
		});

		JLabel timeLabel = new JLabel(JigLocale.time);
		timeLabel.setForeground(menuBar.getForeground());
		timeLabel.setFont(mfont);

		JLabel countLabel = new JLabel(JigLocale.count);
		countLabel.setForeground(menuBar.getForeground());
		countLabel.setFont(mfont);

		//create status field
		JPanel pIndicator = new JPanel();
		pIndicator.setBorder(BorderFactory.createEtchedBorder());
		lStatus = new JLabel(" ");
		lStatus.setOpaque(true);
		lStatus.setBackground(new Color(0xe0e0e0));
		lStatus.setBorder(new FlatBorder());

		// Menu bar and status line fill the first row; indicator, buttons, hint icon slot (column
		// 5) and a stretching filler (column 6) fill the second.
		JPanel pHeader = new JPanel();
		JPanel pMenuBar = new JPanel();
		GridBagLayout gb = new GridBagLayout();
		pIndicator.setLayout(gb);
		pHeader.setLayout(gb);
		pMenuBar.setLayout(gb);
		SetLayout.constraint(pIndicator, countLabel, 0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 6, 0, 0, 0, 0);
		SetLayout.constraint(pIndicator, counter, 1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 2, 0, 0, 0, 0);
		SetLayout.constraint(pIndicator, timeLabel, 2, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 12, 0, 0, 0, 0);
		SetLayout.constraint(pIndicator, indicator, 3, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 0, 2, 0, 2, 0, 0);

		SetLayout.constraint(pMenuBar, menuBar, 0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
		SetLayout.constraint(pMenuBar, lStatus, 1, 0, 1, 1, 1.0, 0.0,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, 4, 8, 2, 4, 0, -2);
		SetLayout.constraint(pHeader, pMenuBar, 0, 0, 7, 1, 1.0, 0.0,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);
		// 後で使う
		this.pHeader = pHeader;
		SetLayout.constraint(pHeader, pIndicator, 1, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.WEST, 0, 2, 0, 0, 0, 0);
		SetLayout.constraint(pHeader, bModel, 2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.WEST, 2, 8, 2, 0, 0, 0);
		SetLayout.constraint(pHeader, bBoard, 3, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.WEST, 2, 2, 2, 0, 0, 0);
		SetLayout.constraint(pHeader, bReset, 4, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.BOTH, GridBagConstraints.WEST, 2, 2, 2, 0, 0, 0);
		// Needs this.pHeader, assigned just above.
		setHintIcon();
		SetLayout.constraint(pHeader, new JPanel(), 6, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);

		// Fields are assigned only at the end, so other code sees the new indicator, counter and
		// popup together.
		this.indicator = indicator;
		this.counter = counter;
		this.popupMenu = popupMenu;

		// Image and piece size menus are built but hidden.
		multiControler.getTarget("setImageSize").setVisible(false);
		multiControler.getTarget("setPieceSize").setVisible(false);


		return pHeader;
	}

	/**
	 * Loads a button image and draws str centred with font height and ascent: on an 80 by 24
	 * image, a 40-wide string of height 16 and ascent 12 starts at x 20 with baseline 16.
	 */
	Image createStringImage(String name, String str, Color fore) throws IOException, InterruptedException {
		final URL url = Jigsaw.class.getResource(name);

		Font font = frame.getFont();
		font = font.deriveFont(Font.PLAIN, 12f);
		FontMetrics fm = frame.getFontMetrics(font);
		int sw = fm.stringWidth(str);
		int sh = fm.getHeight();
		Image image = ImageLoader.loadGraphicsImage(url, frame);

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		int x = (w - sw) / 2;
		int y = (h - sh) / 2 + fm.getAscent();

		Graphics g = image.getGraphics();
		g.setFont(font);
		g.setColor(fore);
		// On Mac the text is drawn twice, one pixel apart, 2 pixels lower.
		if(RabbitConstants.isMac()) {
			g.drawString(str, x, y + 2);
			// 太く表示するため
			g.drawString(str, x + 1, y + 2);
		} else {
			g.drawString(str, x, y);
		}

		return image;
	}


	boolean getSetHint() {
		return isHintSetted;
	}

	/**
	 * Sets the hint-used mark and shows or hides its icon; while the window shows, pack resizes it
	 * for the changed header.
	 */
	void setSetHint(boolean b) {
		isHintSetted = b;
		setHintIcon();
		frame.invalidate();
		frame.repaint();
		if(frame.isShowing()) {
			frame.pack();
		}
	}

	public static JLabel createHintIcon(Component comp) throws IOException, InterruptedException {
		JLabel lHint = new JLabel(
				new ImageIcon(
						ImageLoader.loadImage(
								ResourceGettor.getResource("images/hint.png", comp),
								comp)));
		lHint.setBorder(BorderFactory.createEtchedBorder());
		return lHint;
	}

	/**
	 * Adds the hint icon in column 5 of the header or removes it; pHeader must exist.
	 */
	void setHintIcon() {
		if(isHintSetted) {
			SetLayout.constraint(pHeader, lHint, 5, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.NONE, GridBagConstraints.WEST, 0, 8, 0, 0, 0, 0);
		} else {
			pHeader.remove(lHint);
		}
		pHeader.revalidate();
		pHeader.repaint();
	}

	/**
	 * Null or empty shows a blank; text always gets a leading space.
	 */
	public void setStatus(String str) {
		if(str == null || str.length() <= 0) str = " ";
		lStatus.setText(" " + str);
	}

	/**
	 * Builds the menus as nested Object arrays: type, mnemonic, enabled, command and text, then an
	 * icon or submenu entries. "m" entries are menus, "r" and "c" radio and check items with the
	 * upper-case letter marking a preselected one, and null separators. Command strings equal the
	 * names of this class's handler methods, such as gameNew.
	 */
	Object[] createArguments() throws IOException {
		String language = getLanguage();

		final Object[][] lookAndFeelIcons = {
				{"Metal", "lfwetal16.png"},
				{"Motif", "lfwotif16.png"},
				{"Mac", "lfwac16.png"},
				{"Windows", "lfmin16.png"}
		};

		String base = null;
		URL url = ResourceGettor.getResource("images/", this);
		if(url != null) base = url.toString();

		UIManager.LookAndFeelInfo[] infos = SetLookAndFeel.getInfo();

		// lookAndFeel is filled from the current look and feel when nothing was saved.
		String lf;
		if(lookAndFeel == null) {
			lookAndFeel = lf = SetLookAndFeel.getLookAndFeelName();

		} else {
			lf = lookAndFeel;
		}

		int count = 0;
		final int len = infos.length;
		// Five header slots plus one per installed look and feel.
		Object[] lfMenu = new Object[len + 5];
		lfMenu[count++] = "m";		// type
		lfMenu[count++] = "l";		// mnemonic
		lfMenu[count++] = "true";	// enabled
		lfMenu[count++] = "setLookAndFeel";	// command
		lfMenu[count++] = JigLocale.lookAndFeel;	// text
		Hashtable usedMnemonics = new Hashtable();
		// The current look and feel is matched on at most its first three characters: "Metal"
		// matches on "Met".
		int rlen = lf.length();
		rlen = Math.min(rlen, 3);
		lf = lf.substring(0, rlen);
		for(int i=0, m=count; i<len; i++, m++) {
			String name = infos[i].getName();
			count = 0;
			Object[] temp = new Object[6];
			// select the entry matching the current look and feel
			int nlen = Math.min(rlen, name.length());
			// On Mac without a properties file no entry is preselected.
			if((RabbitConstants.isMac() && !isPropertiesExists) ||
				!name.substring(0, nlen).equals(lf.substring(0, nlen))) {
				temp[count++] = "r";
			} else {
				temp[count++] = "R";
				lookAndFeel = name;
			}
			// first unused letter becomes the mnemonic
			String key = null;
			// Mnemonic is the first letter of the name not yet used by an earlier entry.
			int j = 0, nlen2 = name.length();
			for(; j<nlen2; j++) {
				key = name.toUpperCase().substring(j, j + 1);
				if(Character.isLetter(key.charAt(0)) && usedMnemonics.get(key) == null) {
					usedMnemonics.put(key, key);
					break;
				}
			}
			temp[count++] = key;
			temp[count++] = "true";
			temp[count++] = "setLookAndFeel";
			temp[count++] = name;

			// Icons are picked by a part of the name; without an image folder URL the unknown icon
			// is a bare file name.
			String icon = "lfunknown16.png";
			if(base != null) {
				icon = base + icon;
				for(int j2=0, j2len=lookAndFeelIcons.length; j2<j2len; j2++) {
					if(name.indexOf((String)lookAndFeelIcons[j2][0]) >= 0) {
						icon = base + lookAndFeelIcons[j2][1];
						break;
					}
				}
			}

			temp[count++] = icon;


			lfMenu[m] = temp;
		}

		// The stop item starts enabled only for an unfinished or absent game, and with isSlowed
		// false only below 100 placed pieces.
		boolean stopEnabled = false;
		if(isSlowed) {

			if(piecesAll <= 0 || piecesAll > piecesCount)
				stopEnabled = true;
		} else {
			final int limitSize = 100;
			if(limitSize > this.piecesCount) {
				stopEnabled = true;
			}
		}

		Object[] args = new Object[3];

		count = 0;
		// Five header slots and ten entries, counting two separators.
		Object[] gameMenu = new Object[15];
		gameMenu[count++] = "m";		// type
		gameMenu[count++] = "g";		// mnemonic
		gameMenu[count++] = "true";	// enabled
		gameMenu[count++] = "game";	// command
		gameMenu[count++] = JigLocale.menuGame;

		Object[] gameOpenItem = new Object[6];
		int i = 0;
		gameOpenItem[i++] = "i";
		gameOpenItem[i++] = "o";
		gameOpenItem[i++] = "true";
		gameOpenItem[i++] = "gameOpenImage";
		gameOpenItem[i++] = JigLocale.menuGameOpen;
		gameMenu[count++] = gameOpenItem;

		Object[] gameDefaultItem = new Object[6];
		i = 0;
		gameDefaultItem[i++] = "i";
		gameDefaultItem[i++] = "d";
		gameDefaultItem[i++] = "true";
		gameDefaultItem[i++] = "gameDefaultImage";
		gameDefaultItem[i++] = JigLocale.menuGameDefault;
		gameMenu[count++] = gameDefaultItem;

		Object[] gameNewItem = new Object[6];
		i = 0;
		gameNewItem[i++] = "i";
		gameNewItem[i++] = "n";
		gameNewItem[i++] = "true";
		gameNewItem[i++] = "gameNew";
		gameNewItem[i++] = JigLocale.menuGameNew;
		gameMenu[count++] = gameNewItem;

		Object[] gameCancelItem = new Object[6];
		i = 0;
		gameCancelItem[i++] = "i";
		gameCancelItem[i++] = "r";
		gameCancelItem[i++] = "true";
		gameCancelItem[i++] = "gameCancel";
		gameCancelItem[i++] = JigLocale.menuGameRetry;
		gameMenu[count++] = gameCancelItem;

		Object[] gameStopItem = new Object[6];
		i = 0;
		gameStopItem[i++] = "C";
		gameStopItem[i++] = "t";
		gameStopItem[i++] = stopEnabled ? "true" : "false";
		gameStopItem[i++] = "gameStop";
		gameStopItem[i++] = JigLocale.menuGameStop;
		gameMenu[count++] = gameStopItem;

		// separator
		gameMenu[count++] = null;

		Object[] gameAutoItem = new Object[6];
		i = 0;
		gameAutoItem[i++] = "i";
		gameAutoItem[i++] = "a";
		gameAutoItem[i++] = "true";
		gameAutoItem[i++] = "gameAuto";
		gameAutoItem[i++] = JigLocale.menuGameAuto;
		gameMenu[count++] = gameAutoItem;

		Object[] gameFinishItem = new Object[6];
		i = 0;
		gameFinishItem[i++] = "i";
		gameFinishItem[i++] = "f";
		gameFinishItem[i++] = "true";
		gameFinishItem[i++] = "gameFinish";
		gameFinishItem[i++] = JigLocale.menuGameFinish;
		gameMenu[count++] = gameFinishItem;

		// separator
		gameMenu[count++] = null;

		Object[] gameQuitItem = new Object[6];
		i = 0;
		gameQuitItem[i++] = "i";
		gameQuitItem[i++] = "q";
		gameQuitItem[i++] = "true";
		gameQuitItem[i++] = "gameQuit";
		gameQuitItem[i++] = JigLocale.menuGameQuit;
		gameMenu[count++] = gameQuitItem;

		args[0] = gameMenu;

		count = 0;
		Object[] settingMenu = new Object[16];
		settingMenu[count++] = "m";
		settingMenu[count++] = "s";
		settingMenu[count++] = "true";
		settingMenu[count++] = "set";
		settingMenu[count++] = JigLocale.menuSetting;

		// Radio submenus use fixed slots 5 to 7 after the five header slots.
		Object[] imageSetting = new Object[8];
		i = 0;
		imageSetting[i++] = "m";		// type
		imageSetting[i++] = "i";		// mnemonic
		imageSetting[i++] = "true";	// enabled
		imageSetting[i++] = "setImageSize";	// command
		imageSetting[i++] = JigLocale.menuSettingImageSize;

		Object[] imageLarge = new Object[6];
		i = 0;
		imageLarge[i++] = imageZoom == IMAGE_LARGE ? "R" : "r";
		imageLarge[i++] = "l";
		imageLarge[i++] = "true";
		imageLarge[i++] = "setImageLarge";
		imageLarge[i++] = JigLocale.menuSettingLarge;
		imageSetting[5] = imageLarge;

		Object[] imageMiddle = new Object[6];
		i = 0;
		imageMiddle[i++] = imageZoom == IMAGE_MIDDLE ? "R" : "r";
		imageMiddle[i++] = "e";
		imageMiddle[i++] = "true";
		imageMiddle[i++] = "setImageMiddle";
		imageMiddle[i++] = JigLocale.menuSettingMiddle;
		imageSetting[6] = imageMiddle;

		Object[] imageSmall = new Object[6];
		i = 0;
		imageSmall[i++] = imageZoom == IMAGE_SMALL ? "R" : "r";
		imageSmall[i++] = "a";
		imageSmall[i++] = "true";
		imageSmall[i++] = "setImageSmall";
		imageSmall[i++] = JigLocale.menuSettingSmall;
		imageSetting[7] = imageSmall;

		settingMenu[count++] = imageSetting;


		Object[] pieceSetting = new Object[8];
		i = 0;
		pieceSetting[i++] = "m";		// type
		pieceSetting[i++] = "p";		// mnemonic
		pieceSetting[i++] = "true";	// enabled
		pieceSetting[i++] = "setPieceSize";	// command
		pieceSetting[i++] = JigLocale.menuSettingPieceSize;

		Object[] pieceLarge = new Object[6];
		i = 0;
		pieceLarge[i++] = pieceZoom == PIECE_LARGE ? "R" : "r";
		pieceLarge[i++] = "l";
		pieceLarge[i++] = "true";
		pieceLarge[i++] = "setPieceLarge";
		pieceLarge[i++] = JigLocale.menuSettingLarge;
		pieceSetting[5] = pieceLarge;

		Object[] pieceMiddle = new Object[6];
		i = 0;
		pieceMiddle[i++] = pieceZoom == PIECE_MIDDLE ? "R" : "r";
		pieceMiddle[i++] = "e";
		pieceMiddle[i++] = "true";
		pieceMiddle[i++] = "setPieceMiddle";
		pieceMiddle[i++] = JigLocale.menuSettingMiddle;
		pieceSetting[6] = pieceMiddle;

		Object[] pieceSmall = new Object[6];
		i = 0;
		pieceSmall[i++] = pieceZoom == PIECE_SMALL ? "R" : "r";
		pieceSmall[i++] = "a";
		pieceSmall[i++] = "true";
		pieceSmall[i++] = "setPieceSmall";
		pieceSmall[i++] = JigLocale.menuSettingSmall;
		pieceSetting[7] = pieceSmall;

		settingMenu[count++] = pieceSetting;

		Object[] freedomMenu = new Object[6];
		i = 0;
		freedomMenu[i++] = "i";
		freedomMenu[i++] = "f";
		freedomMenu[i++] = "true";
		freedomMenu[i++] = "setFreedom";
		freedomMenu[i++] = JigLocale.menuSettingFreedom;

		settingMenu[count++] = freedomMenu;

		// separator
		settingMenu[count++] = null;

		Object[] hintMenu = new Object[6];
		i = 0;
		// Check items start in the state of their field.
		hintMenu[i++] = isHint ? "C" : "c";
		hintMenu[i++] = "t";
		hintMenu[i++] = "true";
		hintMenu[i++] = "setHint";
		hintMenu[i++] = JigLocale.menuSettingHint;

		settingMenu[count++] = hintMenu;

		Object[] anchorMenu = new Object[6];
		i = 0;
		anchorMenu[i++] = isNailed ? "C" : "c";
		anchorMenu[i++] = "n";
		anchorMenu[i++] = "true";
		anchorMenu[i++] = "setNailed";
		anchorMenu[i++] = JigLocale.menuSettingNailed;

		settingMenu[count++] = anchorMenu;

		Object[] muteMenu = new Object[6];
		i = 0;
		muteMenu[i++] = isMuted ? "C" : "c";
		muteMenu[i++] = "m";
		muteMenu[i++] = "true";
		muteMenu[i++] = "setMuted";
		muteMenu[i++] = JigLocale.menuSettingMuted;

		settingMenu[count++] = muteMenu;

		// separator
		settingMenu[count++] = null;

		Object[] tapestry = new Object[8];
		i = 0;
		tapestry[i++] = "m";
		tapestry[i++] = "w";
		tapestry[i++] = "true";
		tapestry[i++] = "setTapestry";
		tapestry[i++] = JigLocale.menuSettingTapestry;

		Object[] nullTapestry = new Object[6];
		i = 0;
		// The wallpaper radio matching tapestryType starts selected.
		nullTapestry[i++] = tapestryType == TAPESTRY_NONE ? "R" : "r";
		nullTapestry[i++] = "o";
		nullTapestry[i++] = "true";
		nullTapestry[i++] = "setTapestryNone";
		nullTapestry[i++] = JigLocale.menuSettingTapestryNone;
		tapestry[5] = nullTapestry;

		Object[] grayTapestry = new Object[6];
		i = 0;
		grayTapestry[i++] = tapestryType == TAPESTRY_GRAY ? "R" : "r";
		grayTapestry[i++] = "r";
		grayTapestry[i++] = "true";
		grayTapestry[i++] = "setTapestryGray";
		grayTapestry[i++] = JigLocale.menuSettingTapestryGray;
		tapestry[6] = grayTapestry;

		Object[] colorTapestry = new Object[6];
		i = 0;
		colorTapestry[i++] = tapestryType == TAPESTRY_COLOR ? "R" : "r";
		colorTapestry[i++] = "c";
		colorTapestry[i++] = "true";
		colorTapestry[i++] = "setTapestryColor";
		colorTapestry[i++] = JigLocale.menuSettingTapestryColor;
		tapestry[7] = colorTapestry;

		settingMenu[count++] = tapestry;


		Object[] languageSetting = new Object[7];
		i = 0;
		languageSetting[i++] = "m";		// type
		languageSetting[i++] = "u";		// mnemonic
		languageSetting[i++] = "true";	// enabled
		languageSetting[i++] = "setLanguage";	// command
		languageSetting[i++] = JigLocale.menuSettingLanguage;

		Object[] jp = new Object[6];
		i = 0;
		// The language radio follows the current language, not the initial one.
		jp[i++] = isJapanese(language) ? "R" : "r";
		jp[i++] = "j";
		jp[i++] = "true";
		jp[i++] = "setLanguageJapanese";
		jp[i++] = JigLocale.menuSettingJapanese;
		languageSetting[5] = jp;

		Object[] en = new Object[6];
		i = 0;
		en[i++] = isEnglish(language) ? "R" : "r";
		en[i++] = "e";
		en[i++] = "true";
		en[i++] = "setLanguageEnglish";
		en[i++] = JigLocale.menuSettingEnglish;
		languageSetting[6] = en;

		settingMenu[count++] = languageSetting;
		settingMenu[count++] = lfMenu;

		args[1] = settingMenu;

		count = 0;
		// Slot 6 stays null, which marks a separator between the two help items.
		Object[] helpMenu = new Object[8];
		helpMenu[count++] = "m";		// type
		helpMenu[count++] = "h";		// mnemonic
		helpMenu[count++] = "true";	// enabled
		helpMenu[count++] = "help";	// command
		helpMenu[count++] = JigLocale.menuHelp;

		//ヘルプ
		Object[] jigsawHelp = new Object[6];
		count = 0;
		jigsawHelp[count++] = "i";
		jigsawHelp[count++] = "j";
		jigsawHelp[count++] = "true";
		jigsawHelp[count++] = "helpJigsaw";
		jigsawHelp[count++] = JigLocale.menuHelpJigsaw;
		jigsawHelp[count++] = base != null ? base + "help16.png" : null;
		helpMenu[5] = jigsawHelp;

		//バージョン情報
		Object[] aboutHelp = new Object[6];
		count = 0;
		aboutHelp[count++] = "i";
		aboutHelp[count++] = "a";
		aboutHelp[count++] = "true";
		aboutHelp[count++] = "helpAbout";
		aboutHelp[count++] = JigLocale.menuHelpAbout;
		aboutHelp[count++] = base != null ? base + "helpabout16.png" : null;
		helpMenu[7] = aboutHelp;

		args[2] = helpMenu;

		return args;
	}

	/**
	 * While a load is running its path wins, so repeated actions use the image being loaded.
	 */
	String getCurPath() {
		return (frameCreator != null) ? frameCreator.getPath() : curPath;
	}

	/**
	 * Opens a file chooser for one image file, starting in the folder of path, or in the user
	 * directory when path points inside jigsaw.jar; an approved choice goes to selectImage.
	 */
	void selectPath(String path) {
		String spath = null;

		if (path.startsWith("file:")) {
			path = path.substring(5);
		}
		File file = new File(path);
		File pfile;
		if (path.indexOf("jigsaw.jar!") < 0) {
			pfile = file.getParentFile();
		} else {
			pfile = new File(Jigsaw.getUserDir());
		}

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Jigsaw: 画像ファイルの参照");
		fileChooser.setCurrentDirectory(pfile);
		// Names are matched case-insensitively on four image extensions.
		fileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				String name = file.getName().toLowerCase();
				if (name.endsWith(".png") || name.endsWith(".jpg")
					|| name.endsWith(".jpeg") || name.endsWith(".gif")) {
					return true;
				} else {
					return false;
				}
			}
			public String getDescription() {
				return "画像ファイル .png .jpg .jpeg .gif";
			}
		});
		fileChooser.setDialogType(JFileChooser.OPEN_DIALOG);
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setCurrentDirectory(pfile);
		if (file.isFile()) {
			fileChooser.setSelectedFile(file);
		}
		int ans = fileChooser.showOpenDialog(frame);

		File sfile = fileChooser.getSelectedFile();
		if (ans == JFileChooser.APPROVE_OPTION && sfile != null) {
			selectImage(sfile);
		}
	}


	/**
	 * Lets the user pick the image region in ImageSelectDialog and saves it as PNG in the gif
	 * folder under the jigsaw home, then opens the design dialog for that file.
	 */
	void selectImage(File sfile) {
		try {
			new ImageSelectDialog(frame, JigLocale.imageSelect) {
					public void selected(ImageSelectDialog.Data data) {
						if (data != null) {
							try {
								File hdir = getJigsawHome();
								File cdir = new File(hdir, "gif");
								cdir.mkdirs();

								ArrayList list = new ArrayList();
								File[] flist = cdir.listFiles();
								int len = flist.length;
								for (int i = 0; i < len; i++) {
									if (flist[i].isFile()) {
										String name = flist[i].getName();
										// Only files named tmp plus five digits are counted.
										if (name.matches("tmp[0-9]{5}.png")) {
											list.add(name);
										}
									}
								}

								len = list.size();
								// With 99999 numbered files nothing is saved.
								if (len >= 99999) return;
								int cnt = 0;
								if (len > 0) {
									String[] slist = (String[])
										list.toArray(new String[len]);
									// Zero-padded names sort in numeric order.
									Arrays.sort(slist, new Comparator() {
											public int compare(Object o1, Object o2) {
												return ((String)o1).compareTo((String)o2);
											}
										});
									// The next number follows the highest: with tmp00001, tmp00002
									// and tmp00005 the new file is tmp00006. At 99999 the first
									// gap is used instead: 00001, 00002 and 00004 give min 2, so
									// tmp00003.
									cnt = Integer.parseInt(slist[len-1].substring(3, 8));
									if (cnt >= 99999) {
										int min = 0;
										for (int i = 0; i < len; i++) {
											int max = Integer.parseInt(slist[i].substring(3, 8));
											if (min + 1 < max) break;
											min = max;
										}
										cnt = min;
									}
								}

								File dfile = new File(cdir, String.format("tmp%05d.png", cnt+1));
								ImageIO.write((RenderedImage)data.image, "png", dfile);
								frameCreate("file:" + cleanPath(toPathName(dfile.getPath())), true);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}.setImages(new Object[]{ sfile });
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes %XX escapes in a path; a malformed escape keeps its '%'.
	 */
	public static String cleanPath(String path) {
		// Each escape becomes one char, so "a%20b" becomes "a b" and the two escapes of a
		// multi-byte UTF-8 character become two chars; "100%" keeps its '%' because the two hex
		// digits are missing.
		StringBuffer sb = new StringBuffer();
		int j = 0;
		for (int i = 0; (i = path.indexOf('%', i)) >= 0;) {
			if (j < i) sb.append(path.substring(j, i));
			try {
				char ch = (char)Integer.parseInt(path.substring(i+1, i+3), 16);
				sb.append(ch);
				i += 3;
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				sb.append('%');
				i += 1;
			}
			j = i;
		}
		sb.append(path.substring(j));
		return sb.toString();
	}

	/**
	 * Turns a file: or jar:file: URL string into a local path name.
	 */
	public static String toPathName(String path) {
		if (path.startsWith("file:")) {
			path = path.substring(5);
			if (path.startsWith("///")) {
				path = path.substring(2);
			} else if (path.startsWith("//localhost/")) {
				path = path.substring(11);
			}
		} else if (path.startsWith("jar:file:")) {
			path = path.substring(9);
		}
		if (RabbitConstants.isWindows()) {
			path = path.replace('/', '\\');
			if (path.charAt(0) == '\\') {
				path = path.substring(1);
			}
		}
		return path;
	}

	/**
	 * Asks before abandoning a game in progress and clears the selection.
	 */
	boolean openOk() {
		// A running demonstration is cancelled and the action may proceed without asking.
		if (demonstration != null) {
			cancelGame();
			return true;
		}
		stopTimer(true);
		// Asks only when a started, unfinished game would be lost and no load is running.
		if (!isLoading && 0 < piecesCount && piecesCount < piecesAll) {
			if (MessageDialog.select2Message(JigLocale.cancelOk, JOptionPane.QUESTION_MESSAGE)
				!= JOptionPane.YES_OPTION) {
				return false;
			}
		}

		// The next load makes a new game instead of restoring the saved one.
		isGameSaved = false;
		if (isSelected) {
			selection.setSelected(false);
			selection = null;
			isSelected = false;
		}
		return true;
	}

	/**
	 * Rebuilds the game from the current image with the current menu settings.
	 */
	public void gameNew(ActionEvent evt) {
		if (openOk()) {
			frameCreate(getCurPath(), false);
		}
	}

	/**
	 * The default image goes through the design dialog.
	 */
	public void gameDefaultImage(ActionEvent evt) throws IOException {
		if (openOk()) {
			String path = getDefaultPath();
			if (path != null) {
				frameCreate(path, true);
			}
		}
	}

	/**
	 * The chooser starts from the current image, or the user home when there is none, and runs on
	 * its own thread.
	 */
	public void gameOpenImage(ActionEvent evt) {
		if (openOk()) {
			String path = curPath;
			if (path == null) {
				path = Jigsaw.getUserHome();
			} else {
				try {
					path = new URL(path).toString();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
			new Thread(new PathSelector(path)).start();
		}
	}

	/**
	 * With a demonstration running, the question is skipped.
	 */
	public void gameCancel(ActionEvent evt) {
		if (demonstration != null || openOk()) {
			cancelGame();
		}
	}

	/**
	 * Called when the stop item is clicked: a selected item stops the timer, an unselected one
	 * starts it.
	 */
	public void gameStop(ActionEvent evt) {
		if (isStopped()) {
			stopTimer();
		} else {
			startTimer();
		}
	}

	public void gameAuto(ActionEvent evt) {
		if (openOk()) {
			setSuccessed(false);
			demonstration();
		}
	}

	public void gameFinish(ActionEvent evt) throws IOException {
		stopTimer(true);
		showFinish(-1);
	}

	/**
	 * Hides and disposes the main window.
	 */
	public void gameQuit(ActionEvent evt) {
		frame.setVisible(false);
		frame.dispose();
	}

	/**
	 * Runs once: stops the timer, disposes both frames, saves the game and the properties when
	 * PROPERTIES is set, and always calls Jigsaw.exit. A nonzero code clears success first, so the
	 * saved game is empty; any exception changes the code to 2.
	 */
	public void quit(int exitCode) {
		if (isQuit) return;
		isQuit = true;

		try {
			stopTimer();
			runGc();

			if (panelFrame != null) panelFrame.dispose();
			if (boardFrame != null) boardFrame.dispose();

			if (PROPERTIES) {
				synchronized (syncSaveProperties) {
					// Zeroing the count keeps a count-triggered save from following.
					cntOperation = 0;
				}
				try {
					// An applet waits a second before saving.
					if (Jigsaw.isApplet) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (isLoaded && isPlaying) {
						if (isSuccessed) {
							isSuccessed = (exitCode == 0);
						}
						if (isPlaying) {
							savePieces(getPiecesFile());
						}
					}
					// A save error is shown only on a normal exit.
					saveProperties(getPropertiesFile());
				} catch (IOException e) {
					e.printStackTrace();
					if (exitCode == 0) {
						MessageDialog.errorMessage(e);
					}
				}
			}
		} catch (Exception exception){
			exception.printStackTrace();
			exitCode = 2;
		} finally {
			Jigsaw.exit(exitCode);
		}
	}

	public void setImageZoom(int zoom) {
		imageZoom = zoom;
	}

	public void setPieceZoom(int zoom) {
		pieceZoom = zoom;
	}

	/**
	 * Puts the image size radio back on the current field value after the user declined to abandon
	 * the game.
	 */
	void resetImageZoom() {
		switch (imageZoom) {
		case IMAGE_SMALL:
			multiControler.getTarget("setImageSmall").setSelected(true);
			break;
		case IMAGE_MIDDLE:
			multiControler.getTarget("setImageMiddle").setSelected(true);
			break;
		case IMAGE_LARGE:
			multiControler.getTarget("setImageLarge").setSelected(true);
			break;
		}
	}

	void resetPieceZoom() {
		switch (pieceZoom) {
		case PIECE_SMALL:
			multiControler.getTarget("setPieceSmall").setSelected(true);
			break;
		case PIECE_MIDDLE:
			multiControler.getTarget("setPieceMiddle").setSelected(true);
			break;
		case PIECE_LARGE:
			multiControler.getTarget("setPieceLarge").setSelected(true);
			break;
		}
	}

	public void setImageLarge(ActionEvent evt) {
		doImageZoom(IMAGE_LARGE, "setImageLarge");
	}

	public void setImageMiddle(ActionEvent evt) {
		doImageZoom(IMAGE_MIDDLE, "setImageMiddle");
	}

	public void setImageSmall(ActionEvent evt) {
		doImageZoom(IMAGE_SMALL, "setImageSmall");
	}

	public void setPieceLarge(ActionEvent evt) {
		doPieceZoom(PIECE_LARGE, "setPieceLarge");
	}

	public void setPieceMiddle(ActionEvent evt) {
		doPieceZoom(PIECE_MIDDLE, "setPieceMiddle");
	}

	public void setPieceSmall(ActionEvent evt) {
		doPieceZoom(PIECE_SMALL, "setPieceSmall");
	}


	/**
	 * Acts when a design is active or the size differs: if openOk agrees, the design is dropped
	 * and the current image rebuilt, with getAB reading the new size from the menu; otherwise the
	 * menu is restored.
	 */
	void doImageZoom(int zoom, String action) {
		if (isImageDesigned || imageZoom != zoom) {
			if (openOk()) {
				isImageDesigned = false;
				frameCreate(getCurPath(), false);
			} else {
				if (isImageDesigned) {
					multiControler.resetButtonGroup("setImageSize");
				} else {
					resetImageZoom();
				}
			}
		}
	}

	/**
	 * Same as doImageZoom for piece size.
	 */
	void doPieceZoom(int zoom, String action) {
		if (isPieceDesigned || pieceZoom != zoom) {
			if (openOk()) {
				isPieceDesigned = false;
				frameCreate(getCurPath(), false);
			} else {
				if (isPieceDesigned) {
					multiControler.resetButtonGroup("setPieceSize");
				} else {
					resetPieceZoom();
				}
			}
		}
	}

	/**
	 * Applies the menu's hint state to the board under syncFrame; during creation or loading it
	 * beeps.
	 */
	public void setHint(ActionEvent evt) {
		synchronized (syncFrame) {
			isHint = multiControler.getTarget("setHint").isSelected();
			if (jigBoard != null) {
				jigBoard.setHint(isHint);
				jigBoard.repaint();
			}
			if (piecesCreator != null || isLoading) {
				Toolkit.getDefaultToolkit().beep();
			}
			isPlaying = true;
		}
	}

	public void setTapestryNone(ActionEvent evt) {
		setTapestry(TAPESTRY_NONE); repaint();
	}

	public void setTapestryGray(ActionEvent evt) {
		setTapestry(TAPESTRY_GRAY); repaint();
	}

	public void setTapestryColor(ActionEvent evt) {
		setTapestry(TAPESTRY_COLOR); repaint();
	}

	/**
	 * Builds the wallpaper from the temporary image saved by setTapestryImage: a gray version or a
	 * masked colour version. The type is stored even when no image can be read, and paint then
	 * only fills the background colour.
	 */
	void setTapestry(int type) {
		Image image;
		ipane = null;
		if (type != TAPESTRY_NONE && (image = JigImageLoader.loadImage("wallimage.tmp")) != null) {
			int w = image.getWidth(null);
			int bcolor = 0x808080;
			int nwall = 64;
			int[] pixels = PixelsLoader.getPixels(image, 0, 0, w, image.getHeight(null));
			Image gimage;
			if (type == TAPESTRY_GRAY) {
				gimage = ImageCreator.createGrayImage(pixels, w, bcolor, nwall);
			} else {
				gimage = ImageCreator.createMaskImage(pixels, w, bcolor, nwall);
			}
			pixels = null;
			ipane = new ImagePane(gimage);
			resetImagePaneSize();
		}
		tapestryType = type;
	}

	/**
	 * The language change takes effect after a restart; setLanguage says so when it differs from
	 * the initial one.
	 */
	public void setLanguageJapanese(ActionEvent evt) {
		stopTimer(true);
		setLanguage("ja");
	}

	public void setLanguageEnglish(ActionEvent evt) {
		stopTimer(true);
		setLanguage("en");
	}

	/**
	 * The nailed state is read from the check item itself by isNailed, so there is nothing to do
	 * here.
	 */
	public void setNailed(ActionEvent evt) {
	}

	public void setMuted(ActionEvent evt) {
	}

	public void setLookAndFeel(ActionEvent evt) {
		// The item's text is the look-and-feel name.
		String s = ((JMenuItem)evt.getSource()).getText();
		if (demonstration != null || isLoading) {
			// applied later, once the demonstration or loading is over
			Toolkit.getDefaultToolkit().beep();
			isLookAndFeelSetted = true;
			lookAndFeel = s;
		} else {
			setLookAndFeel(s);
		}
	}

	public void setLookAndFeel() {
		setLookAndFeel(lookAndFeel);
	}

	/**
	 * Applies the named look and feel to the window tree, and rebuilds the model and board panes
	 * with their pieces and images, so they pick it up. The help window and the popup, outside the
	 * tree, are updated separately. An unknown name changes nothing.
	 */
	public void setLookAndFeel(String name) {
		Object error = null;
		try {
			UIManager.LookAndFeelInfo[] infos = SetLookAndFeel.getInfo();
			ClassLoader loader = getClass().getClassLoader();
			for (int i = 0, len = infos.length; i < len; i++) {
				if (name.equals(infos[i].getName())) {
					SetLookAndFeel.set(this.getParent(), i, loader);
					if (jigModel != null) {
						try {
							panelFrame.setIcon(false);
							boardFrame.setIcon(false);
						} catch (PropertyVetoException e) {
							e.printStackTrace();
						}
						Pieces pieces = jigBoard.getPieces();
						Image image = jigModel.getImage();
						Image boardImage = jigBoard.getImage();
						Image basedImage = jigBoard.getBasedImage();
						jigModel = createPane(panelFrame, image);
						jigBoard = (JigBoard)createPane(boardFrame, basedImage);
						jigBoard.setPieces(pieces);
						// While pieces are still being created, only the hint pattern is put back,
						// and only with the hint on.
						if (piecesCreator == null) {
							jigBoard.setHint(isHint);
							jigBoard.repaint();
						} else if (isHint) {
							jigBoard.setPattern(boardImage);
						}
					}
					if (_helpFrame != null) {
						SetLookAndFeel.set(_helpFrame, i, loader);
					}
					SetLookAndFeel.set(popupMenu, i, loader);
					lookAndFeel = name;
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			error = e;
		} catch (IllegalAccessException e) {
			error = e;
		} catch (InstantiationException e) {
			error = e;
		} catch (UnsupportedLookAndFeelException e) {
			error = e;
		} finally {
			if (error != null) {
				((Throwable)error).printStackTrace();
				MessageDialog.errorMessage(error);
			}
		}
	}

	/**
	 * Shows the help window, reusing an open one. The help pages are copied from the program
	 * resources into the jigsaw home and opened in Japanese or English by the initial language,
	 * sized 4:3 of 80% of the shorter screen side (1152 by 918 on 1920 by 1080).
	 */
	public synchronized void helpJigsaw(ActionEvent evt) {
		stopTimer(true);
		if (_helpFrame != null) {
			_helpFrame.setVisible(true);
			return;
		}
		try {
			saveHelpData();

			String lang = getInitLanguage();
			SimpleHTMLFrame.setLanguage(lang);
			_helpFrame = new SimpleHTMLFrame(JigLocale.helpTitle);
			URL url = new File(getJigsawHome(), "help/" + (isJapanese(lang) ? "ja" : "en") + "/index.html").toURI().toURL();
			_helpFrame.setURL(url);
			if (helpModel != null) {
				_helpFrame.setModel(helpModel);
				_helpFrame.setOpposite(isOpposite);
			}
			_helpFrame.setIconImage(frame.getIconImage());
			_helpFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			_helpFrame.addWindowListener(new WindowAdapter() {
					public void windowClosed(WindowEvent evt) {
						clearHelpFrame();
					}
				});
			_helpFrame.pack();
			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			int min = Math.min(sysd.width, sysd.height);
			_helpFrame.setSize(min*4/3*8/10, min*85/100);
			MoveWindow.moveTo(_helpFrame, 5);
			// An ArrayIndexOutOfBoundsException when showing is answered by a second attempt from
			// another thread.
			try {
				_helpFrame.setVisible(true);
			} catch (ArrayIndexOutOfBoundsException e) {
				new Thread(new Runnable() {
						public void run() {
							retryHelp();
						}
					}).start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(JigLocale.helpCanNotOpenError + "\n" + e);
		}
	}

	void retryHelp() {
		if (_helpFrame != null) {
			_helpFrame.setVisible(true);
		}
	}

	/**
	 * Keeps the help view's model and setting for the next window.
	 */
	synchronized void clearHelpFrame() {
		if (_helpFrame != null) {
			helpModel = _helpFrame.getModel();
			isOpposite = _helpFrame.isOpposite();
			_helpFrame.dispose();
			_helpFrame = null;
		}
	}

	public void saveHelpData() throws IOException {
		String lang = getInitLanguage();
		String langDir = (isJapanese(lang) ? "ja" : "en");
		saveHelpData(getJigsawHome(), "help/"+langDir, "index.html");
	}

	// Whole seconds, so that the stamp reads back the same on a file system that keeps seconds only.
	private long _exec_time = System.currentTimeMillis() / 1000 * 1000;
	/**
	 * Copied files are deleted when the program exits; a resource is copied up to 5 MB.
	 */
	static final boolean _HELP_DELETE_ON_EXIT = true;
	static final int HELP_BUF_SIZE = 5*1024*1024;

	/**
	 * Copies one help resource into cdir and, for HTML, the pages, images and frames it links,
	 * recursively. A file already written during this run, recognised by its timestamp, is
	 * skipped, which also stops link cycles.
	 */
	void saveHelpData(File cdir, String ppath, String name) throws IOException {
		String cpath = toPath(ppath + "/" + name);
		File cfile = new File(cdir, cpath);
		if (cfile.exists() && cfile.lastModified() == _exec_time) {
			return;
		}

		URL hurl = Jigsaw.class.getResource(cpath);
		if (hurl == null) {
			return;
		}
		InputStream inputStream = hurl.openStream();

		// The content length sizes the buffer; an unknown length uses the 5 MB maximum.
		URLConnection connection = hurl.openConnection();
		int size = connection.getContentLength();
		int bsize;
		boolean defaultSize;
		if (size <= 0) {
			bsize = HELP_BUF_SIZE;
			defaultSize = true;
		} else {
			bsize = Math.min(size, HELP_BUF_SIZE);
			defaultSize = false;
		}
		byte[] buf = new byte[bsize];
		BufferedInputStream bis = new BufferedInputStream(inputStream);

		if (_HELP_DELETE_ON_EXIT) {
			cfile.deleteOnExit();
		}

		int rlen = 0;
		while (rlen < bsize) {
			int rcnt = bis.read(buf, rlen, bsize - rlen);
			if (rcnt >= 0) {
				rlen += rcnt;
			} else {
				// An early end is logged when fewer bytes than announced arrived, or none.
				if ((defaultSize == false && rlen < size) || rlen == 0) {
					System.err.println("Unexpected EOF found! " +
									   "size(" + size + ") " +
									   "read(" + rlen + ") " +
									   "hurl " + hurl);
				}
				break;
			}
		}

		bis.close();

		File pdir = cfile.getParentFile();
		if (pdir.exists() == false) {
			makeDirs(pdir);
		}
		FileOutputStream fos;
		BufferedOutputStream bos = new BufferedOutputStream(fos = new FileOutputStream(cfile));
		bos.write(buf, 0, rlen);
		bos.close();
		fos.close();
		// The run's timestamp marks the file as done for this run.
		cfile.setLastModified(_exec_time);

		if (!name.toLowerCase().endsWith(".html")) {
			return;
		}

		// Find html files from <a href=""> and images and frames from <img src=""> and <frame src="">.
		bis = new BufferedInputStream(new ByteArrayInputStream(buf, 0, rlen));
		HTMLTokenizer tok = new HTMLTokenizer(bis, true, rlen);
		while (tok.nextToken() != -1) {
			if (tok.ttype == 2 && tok.isEndTag == false) {
				if (tok.tag == HTML.Tag.A) {
					String value = tok.attrs.get(HTML.Attribute.HREF);
					// Reads as (0 <= indexOf('#')) == false: only links without a '#' are
					// followed.
					if (value != null && 0 <= value.indexOf('#') == false) {
						saveHelpData(cdir, ppath, value);
					}
				} else if (tok.tag == HTML.Tag.IMG || tok.tag == HTML.Tag.FRAME) {
					String value = tok.attrs.get(HTML.Attribute.SRC);
					if (value != null) {
						saveHelpData(cdir, ppath, value);
					}
				}
			}
		}
	}

	// Resolves "../" segments against the preceding directory.
	String toPath(String path) {
		// "help/en/../img/a.png" becomes "help/img/a.png".
		int i, j;
		while ((i = path.indexOf("../")) >= 0) {
			j = path.substring(0, i-1).lastIndexOf('/');
			path = path.substring(0, j+1) + path.substring(i+3);
		}
		return path;
	}

	/**
	 * Up to three attempts, 300 ms apart.
	 */
	boolean makeDirs(File dir) {
		if (dir.exists()) return true;
		boolean success = false;
		for (int i = 0; i < 3; i++) {
			if (dir.mkdirs()) {
				success = true;
				break;
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return success;
	}

    public void helpAbout(ActionEvent evt)
    {
        stopTimer(true);
        RenderingLabel aboutLabel = new RenderingLabel(JigLocale.aboutMessage);
        aboutLabel.setBorder(new EtchedBorder(EtchedBorder.LOWERED));        
        MessageDialog.informationMessage(aboutLabel, aboutIcon);
    }

    /**
     * The load menu items are switched together; isLoadImageEnabled reads only the open item.
     */
    void setLoadImageEnabled(boolean isEnabled)
    {
        multiControler.getTarget("gameOpenImage").setEnabled(isEnabled);
        multiControler.getTarget("gameDefaultImage").setEnabled(isEnabled);
        multiControler.getTarget("gameNew").setEnabled(isEnabled);
        multiControler.getTarget("setImageSize").setEnabled(isEnabled);
        multiControler.getTarget("setPieceSize").setEnabled(isEnabled);
        multiControler.getTarget("setFreedom").setEnabled(isEnabled);
        multiControler.getTarget("setTapestry").setEnabled(isEnabled);
    }

    boolean isLoadImageEnabled()
    {
        return multiControler.getTarget("gameOpenImage").isEnabled();
    }

    void setDemoEnabled(boolean isEnabled)
    {
        multiControler.getTarget("gameAuto").setEnabled(isEnabled);
        if (!isSlowed) multiControler.getTarget("setPasswd").setEnabled(isEnabled);
    }

    public boolean isSuccessed()
    {
        return isSuccessed;
    }
    public void setSuccessed(boolean isSuccess)
    {
        isPlaying = true;
        isSuccessed = isSuccess;
    }
    /**
     * Ready to play means the stop item is enabled.
     */
    public boolean isReady()
    {
        return multiControler.getTarget("gameStop").isEnabled();
    }
    /**
     * Re-enables loading controls; the stop item is enabled only while an unfinished game exists,
     * and with isSlowed false at 100 placed pieces play is not ready.
     */
    void setGameStop()
    {
        setLoading(true);
        if (isSlowed || piecesCount < 100) {
            multiControler.getTarget("gameStop").setEnabled(piecesAll > 0 && piecesAll > piecesCount);
        } else {
            setReady(false);
        }
    }
    /**
     * Play, cancel and auto play are switched together.
     */
    public void setLoading(boolean isEnable)
    {
        setReady(isEnable);
        multiControler.getTarget("gameCancel").setEnabled(isEnable);
        multiControler.getTarget("gameAuto").setEnabled(isEnable);
    }

    public void setGameOver()
    {
        setLoading(true);
        multiControler.getTarget("gameStop").setEnabled(piecesAll > 0 && piecesAll > piecesCount);
    }

    /**
     * Resets the indicator colour, stops the timer, zeroes the operation count and sets the stop
     * item. The indicator is clickable and carries a tooltip only while play is ready, and the
     * tooltip only while pieces remain.
     */
    public void setReady(boolean isEnable)
    {
        indicator.setColor(new Color(TIMER_RGB));
        stopTimer(true);
        cntOperation = 0;
        multiControler.getTarget("gameStop").setEnabled(isEnable);
        indicator.setToolTipText(
            isEnable && counter.get() < counter.getMax() ? JigLocale.startTimer : null);
        if (isEnable) {
            indicator.addActionListener(actionListener);
            indicator.setEnabled(true);
        } else {
            indicator.removeActionListener(actionListener);
            indicator.setEnabled(false);
        }
    }

    /**
     * stopTimer(true) leaves the stop item selected and stopTimer(false) unselected, clicking it
     * only when it is in the other state; false also marks the game as playing.
     */
    public void stopTimer(boolean stopTimer)
    {
        if (!stopTimer) isPlaying = true;
        if (!isStopped() == stopTimer) multiControler.getTarget("gameStop").doClick();
    }

    public boolean isStopped()
    {
        return multiControler.getTarget("gameStop").isSelected();
    }


    public static boolean isJapanese(String language)
    {
        return "ja".equals(language);
    }
    public static boolean isEnglish(String language)
    {
        return "en".equals(language);
    }

    public String getLanguage()
    {
        return language;
    }
    public String getInitLanguage()
    {
        return initLanguage;
    }
    /**
     * The first language becomes initLanguage; a later different one shows the restart message.
     */
    public void setLanguage(String language)
    {
        if (initLanguage == null) {
            initLanguage = language;
        } else if (!initLanguage.equals(language)) {
            MessageDialog.informationMessage(JigLocale.pleaseReactivate);
        }
        this.language = language;
    }

    /**
     * Reads the live menu item; the field only carries the stored value.
     */
    public boolean isNailed()
    {
        return multiControler.getTarget("setNailed").isSelected();
    }
    public void setNailed(boolean isNail)
    {
        isNailed = isNail;
    }
    public boolean isMuted()
    {
        return multiControler.getTarget("setMuted").isSelected();
    }
    public void setMuted(boolean isMute)
    {
        isMuted = isMute;
    }

    void clearTimer()
    {
        indicator.clearTimer();
    }
    void startTimer()
    {
        isPlaying = true;
        indicator.startTimer();
        if (isReady()) indicator.setToolTipText(JigLocale.stopTimer);
    }
    void stopTimer()
    {
        indicator.stopTimer();
        indicator.setToolTipText(JigLocale.startTimer);
    }
    /**
     * With neither small nor middle selected, as after a design clears the group, the result is
     * IMAGE_LARGE.
     */
    int getImageZoom()
    {
        return multiControler.getTarget("setImageSmall").isSelected() ? IMAGE_SMALL :
               multiControler.getTarget("setImageMiddle").isSelected() ? IMAGE_MIDDLE : IMAGE_LARGE;
    }
    int getPieceZoom()
    {
        return multiControler.getTarget("setPieceSmall").isSelected() ? PIECE_SMALL :
               multiControler.getTarget("setPieceMiddle").isSelected() ? PIECE_MIDDLE : PIECE_LARGE;
    }
    int getTapestryType()
    {
        return tapestryType;
    }

    /**
     * Returns the loose pieces touching rc, bottom-most first. For each piece whose bounds overlap
     * rc, the border of the overlap area is scanned, top and bottom rows then left and right
     * columns, and the piece is taken once its shape covers any border point.
     */
    Pieces getSelectionPieces(Rectangle rc)
    {
        Pieces ret = new Pieces();
        Pieces pieces = this.pieces;
        Dimension boardSize = getSize();
        for (int icnt = 0, cnt = pieces.size(); icnt < cnt; icnt++) {
            Piece piece = (Piece)pieces.get(cnt - 1 - icnt);
            Point p = piece.getCurPoint(boardSize.width, boardSize.height);
            Dimension sz = piece.getSize();
            Rectangle rec = rc.intersection(new Rectangle(p.x, p.y, sz.width, sz.height));
            if (rec.width > 0 && rec.height > 0) {
                int rW = rec.x + rec.width, rH = rec.y + rec.height;
                // a piece is selected when its shape touches an edge of the overlap area
            compLoop:
                {
                    for (int x = rec.x; x < rW; x++) {
                        if (piece.isInside(x, rec.y, boardSize.width, boardSize.height)
                        ||  piece.isInside(x, rH - 1, boardSize.width, boardSize.height)) {
                            ret.add(piece);
                            break compLoop;
                        }
                    }
                    for (int y = rec.y; y < rH; y++) {
                        if (piece.isInside(rec.x, y, boardSize.width, boardSize.height)
                        ||  piece.isInside(rW - 1, y, boardSize.width, boardSize.height)) {
                            ret.add(piece);
                            break compLoop;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Escape ends a group selection and repaints; the key still reaches the default handling.
     */
    protected void processKeyEvent(KeyEvent e)
    {
        switch (e.getID()) {
        case KeyEvent.KEY_PRESSED:
            switch (e.getKeyCode()) {
            case KeyEvent.VK_ESCAPE:
                if (isSelected) {
                    selection.setSelected(false);
                    selection = null;
                    isSelected = false;
                    repaint();
                }
                super.processKeyEvent(e);
                return;
            }
        }
        super.processKeyEvent(e);
    }

    /**
     * While a group is selected the pane takes focus back unless the popup is open, so Escape
     * keeps working.
     */
    protected void processFocusEvent(FocusEvent e)
    {
        super.processFocusEvent(e);
        if (e.getID() == FocusEvent.FOCUS_LOST) {
            if (isSelected && !popupMenu.isVisible()) {
                requestFocus();
            }
        }
    }

    /**
     * A finished record's zoom wins, then a designed zoom, then the fixed zoom for pieceZoom.
     */
    public float getPieceZoomValue()
    {
        return isFinishedOpen ? finishedZoom : isPieceDesigned ? designedZoom : pieceZoom == PIECE_SMALL ? PIECE_ZOOM_SMALL
                  : pieceZoom == PIECE_MIDDLE ? PIECE_ZOOM_MIDDLE : PIECE_ZOOM_LARGE;
    }

    /**
     * selection must be set; the point is tested against the group outline in desktop coordinates.
     */
    boolean isInside(Component compo, int x, int y)
    {
        Point p = toOffScreen(compo);
        x += p.x;
        y += p.y;
        Dimension boardSize = getSize();
        return selection.getSize(boardSize.width, boardSize.height, true).contains(x, y);
    }

    public void movePieces(Pieces pieces, int x, int y)
    {
        for (int i = 0, cnt = pieces.size(); i < cnt; i++) {
            Piece piece = (Piece)pieces.get(i);
            movePiece(piece, x, y);
        }
    }

    /**
     * Each piece of ps is moved to index 0 in turn, so the last piece of ps ends on top.
     */
    public void setCurPoints(Pieces ps)
    {
        Dimension size = getSize();
        int boardWidth = size.width;
        int boardHeight = size.height;
        for (int i = 0, cnt = ps.size(); i < cnt; i++) {
            Piece piece = (Piece)ps.get(i);
            piece.setCurPoint(boardWidth, boardHeight);
            pieces.remove(piece);
            pieces.add(0, piece);
        }
    }

    /**
     * Opens the design dialog for the current board image on a new thread.
     */
    public void setFreedom(ActionEvent evt)
    {
        if (!openOk()) return;
        new Thread(new DesignRunnable(jigBoard)).start();
    }

    /**
     * Shows the modal design dialog for an image of w by h at the current piece zoom; setVisible
     * blocks until it closes. designDialog, designPath and jigDesign are set first because
     * closeDesign reads them.
     */
    void designFreedom(int w, int h, String path, Image image, boolean isHint)
    {
        Throwable error = null;
        JDialog dlg;
        JigDesign view;
        try {
            if (_helpFrame != null) clearHelpFrame();
            float zoom = getPieceZoomValue();
            isFinishedOpen = false;
            // isFinishedOpen is cleared after the zoom is read, so a record's zoom affects only
            // this dialog.
            view = new JigDesign(this, w, h, zoom, image, isHint);
            dlg = new JDialog(frame, JigLocale.setFreedomTitle + "[ "
                        + toPathName(path) + " ]", true);
            dlg.getRootPane().setDefaultButton(view.getDefaultButton());
            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            dlg.addWindowListener(
                new WindowAdapter() {
                    public void windowClosed(WindowEvent evt)
                    {
                        closeDesign(false);
                    }
                }
            );
            Container contentPane = dlg.getContentPane();
            contentPane.setLayout(new GridLayout());
            contentPane.add(view);
            dlg.pack();
            MoveWindow.toCenter(dlg);
            designDialog = dlg;
            designPath = path;
            jigDesign = view;
            dlg.setVisible(true);
            return;
        } catch (IOException e) {
            error = e;
        } catch (InterruptedException e) {
            error = e;
        } finally {
            if (error != null) {
                error.printStackTrace();
                MessageDialog.errorMessage(error);
            }
        }
    }

    /**
     * On OK, takes the designed zoom and size, clears both size radio groups, sets both designed
     * flags, matches the hint item to the design and loads the image; in any case closes the
     * dialog. The windowClosed listener calls it again with false, which returns at once when
     * designDialog is already null.
     */
    void closeDesign(boolean isOk)
    {
        if (designDialog == null) return;
        if (isOk) {
            designedZoom = jigDesign.getZoom();
            Dimension sz = jigDesign.getDesignedSize();
            designedWidth = sz.width;
            designedHeight = sz.height;
            multiControler.resetButtonGroup("setImageSize");
            multiControler.resetButtonGroup("setPieceSize");
            isImageDesigned = true;
            isPieceDesigned = true;
            AbstractButton bHint = multiControler.getTarget("setHint");
            boolean isNowHint = bHint.isSelected();
            boolean isDesignedHint = jigDesign.isHint();
            // Clicking the hint item runs setHint, so the board and field follow the design.
            if ((isNowHint && !isDesignedHint) || (!isNowHint && isDesignedHint)) {
                bHint.doClick();
            }
            frameCreate(designPath, false);
        }
        designDialog.setVisible(false);
        designDialog.dispose();
        designDialog = null;
        jigDesign = null;
    }
    
    /**
     * Added to the month before the season is computed.
     */
    static int _monthShift;
    static int getSeasonIndex()
    {
        // Calendar.MONTH counts from 0, so with _monthShift at 0 March to May give 0, June to August 1,
        // September to November 2, and December to February 3. For example, June is (5 + 10) / 3 =
        // 5, and 5 % 4 = 1. _monthShift shifts the month before the division.
        return ((Calendar.getInstance().get(Calendar.MONTH) + 10 + _monthShift) / 3) % 4;
    }
    
    /**
     * The default label shares case 0.
     */
    static Color getSeasonColor()
    {
        switch (getSeasonIndex()) {
        default:
        case 0:
            return new Color(192, 240, 128);
        case 1:
            return new Color(192, 200, 255);
        case 2:
            return new Color(255, 192, 128);
        case 3:
            return new Color(208, 208, 224);
        }
    }
    
    /**
     * Halves each channel of the season colour: (192, 240, 128) becomes (96, 120, 64).
     */
    static Color getSeasonLigthColor()
    {
        Color color = getSeasonColor();
        return new Color(
            Math.round(color.getRed() * 0.5F),
            Math.round(color.getGreen() * 0.5F),
            Math.round(color.getBlue() * 0.5F));
    }
}
