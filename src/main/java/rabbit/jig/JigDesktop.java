package rabbit.jig;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MutableComboBoxModel;
import javax.swing.border.BevelBorder;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ImageDrawer;
import rabbit.util.ImagePane;
import rabbit.util.Indicator;
import rabbit.util.Logo;
import rabbit.util.MessageDialog;
import rabbit.util.MultiButtonControler;
import rabbit.util.RabbitConstants;
import rabbit.util.ResourceGettor;
import rabbit.util.SimpleHTMLFrame;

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

    public static final int BUTTON_MASK = 28;
	public static final int OFFSET = 8;
    public static final float PIECE_ZOOM_SMALL  = 0.7f;
    public static final float PIECE_ZOOM_MIDDLE = 1.0f;
    public static final float PIECE_ZOOM_LARGE  = 1.4f;
    public static final float HALF_COUNT_MIN    = 3.0f;
    public static final int TIMER_RGB = 0x00FF00;

	int autoCount;
	boolean isQuit;
	boolean isPlaying;
	boolean isImageDesigned;
	boolean isPieceDesigned;
	String language  = Jigsaw.getUserLanguage();
    String initLanguage;
	String _playerName;
	int designedWidth;
	int designedHeight;
	float designedZoom;
	boolean isFinishedOpen;
	float finishedZoom;
    private boolean isSlowed;
    private FinishProperties finishProperties;
    private boolean isPiecesReset;	
	static boolean PROPERTIES = true;

	static final int SAVED_INTERVAL = 500; 
	static final int SAVED_TIME_INTERVAL = 1800000; 

    static final int IMAGE_SMALL = 0; 
    static final int IMAGE_MIDDLE = 1; 
    static final int IMAGE_LARGE = 2; 
    int imageZoom;
	
	static final int PIECE_SMALL = 0; 
	static final int PIECE_MIDDLE = 1; 
	static final int PIECE_LARGE = 2; 
	int pieceZoom;
	
	static final int TAPESTRY_NONE = 0; 
	static final int TAPESTRY_GRAY = 1; 
	static final int TAPESTRY_COLOR = 2; 
    int tapestryType;

    ImagePane ipane;

    int cntOperation;

    boolean isPropertiesExists;
    boolean isPiecesDataExists;
    boolean isFinishDataExists;

	boolean isSuccessed;
	boolean isNailed;
	boolean isMuted;
	boolean isGameSaved;
	boolean isHint;
	boolean isHintSetted;	
	boolean isBoardOpened;
	String lookAndFeel;
	boolean isLookAndFeelSetted;
	
    private boolean isLoaded;
    private boolean isLoading;
    private boolean cancelLoading;
    private Object syncFrame = new Object();
    private Object syncPaint = new Object();
    private Object syncLoadImage;
    private Object syncWaitingLogo;
    private Object syncPieces;
    private Object syncSaveProperties = new Object();

    private WaitingLogo waitingLogo;
    private boolean waitingDemo;		

    private OperationMonitor opeMonitor;
    
    private Demonstration demonstration;
    private GameResettor gameResettor;

	private JFrame frame;
	private JPanel pHeader;
	private JDialog designDialog;
	private String designPath;
	private JigDesign jigDesign;
	private SimpleHTMLFrame _helpFrame;
	private MutableComboBoxModel helpModel;
	
	private ActionListener actionListener; 
    private boolean isOpposite;
    
	private AudioClip audioClipPut;
	private AudioClip audioClipHalfway;
	private AudioClip audioClipGameOver;	
	
	private MultiButtonControler multiControler;
	private JPopupMenu popupMenu;

	private Indicator indicator;
	private JigCounter counter;
	private JLabel lStatus;

	private JigFrame panelFrame;
	private JigFrame boardFrame;
	private JigModel jigModel;
	private JigBoard jigBoard;
	private int piecesCount;
	private int piecesAll;
	private float piecesHalf;

	private PiecesCreator piecesCreator;
	private PiecesOperator piecesOperator;
	private FrameCreator frameCreator;
    private Hashtable hClient;
	private Pieces pieces;
	private Pieces boardPieces;
	private int nh;
	private int nv;

	private boolean isPressed;
	private Component enteredComponent;
	private boolean isSelection;
	private boolean isSelected;
	private PiecesOperation selection;
	private boolean isChanging;
	private boolean canDoMoving;

	private ImageIcon aboutIcon;

    private JLabel lHint;
    private String curPath;
    
    private Vector vFinishData;
    private static String[] suffix;
    private Hashtable hSuffix;
    
	static {
    	// PNG is accepted only when the JDK is not old; the table lists the image file suffixes
    	// that are accepted.
    	String[] tmp = RabbitConstants.isOldJDK()
           ? new String[]{ ".gif", ".jpg", ".jpeg" }
           : new String[]{ ".gif", ".jpg", ".jpeg", ".png"  };
        suffix = tmp;
	}
	
	public JigDesktop(JFrame frame) {  	
        this.frame = frame; 

        // The desktop is its own pieces operator from the start.
        piecesOperator = this;

        hSuffix = new Hashtable();
        // Each suffix maps to itself so it can be looked up by key.
        for (String suf: suffix) hSuffix.put(suf, suf);
        
        try {
            JigLocale.setting(getLanguage());
            if (!Jigsaw.isApplet || !RabbitConstants.isMac()) MessageDialog.addFrame(frame);
                            
			Jigsaw.setMessages();

			isQuit = false;

			addComponentListener(new ComponentAdapter() {
					public void componentResized(ComponentEvent evt) { resetImagePaneSize(); }
					public void componentMoved(ComponentEvent evt) {}
				});

			vFinishData = new Vector();


			isSlowed = true;

			imageZoom = IMAGE_MIDDLE;
			pieceZoom = PIECE_MIDDLE;
			tapestryType = TAPESTRY_NONE;

        
			syncLoadImage = new Object();

			syncWaitingLogo = new Object();
			syncPieces = new Object();

			setBorder(new BevelBorder(BevelBorder.LOWERED));

			if (PROPERTIES) {
                File pfile = getPropertiesFile();
                File pifile = getPiecesFile();
                File ffile = getFinishDataFile();
                File[] files = new File[]{ pfile, pifile, ffile };
                // Each file is loaded in turn; a failure is reported and the rest are still
                // loaded; only bad finish data is reset to empty.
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
                // The language comes from the properties file; with none, the user language is
                // stored and read back so later code can rely on a non-null value.
                String lang = getInitLanguage();
                if (lang == null) { 
                    setLanguage(Jigsaw.getUserLanguage());
                    lang = getInitLanguage();
                }
                JigLocale.setting(lang);
                Jigsaw.setMessages();
                
                cleanErrorLog();
			}
            setDnD(this);

			hClient = new Hashtable();


			URL url = ResourceGettor.getResource("images/about.png", this);
			if (url != null) {
				aboutIcon = new ImageIcon(url);
			}


			audioClipPut = loadAudioClip("audio/put.wav");
			audioClipHalfway = loadAudioClip("audio/halfway.wav");
			audioClipGameOver = loadAudioClip("audio/gameover.wav");
			// Sound is all or nothing: if any clip failed to load, all three are dropped and the
			// mute control is disabled.
			if (audioClipPut == null || audioClipHalfway == null || audioClipGameOver == null) { 
                audioClipPut = null;
				audioClipHalfway = null;
				audioClipGameOver = null;
                multiControler.getTarget("setMuted").setEnabled(false);
			}

            opeMonitor = new OperationMonitor();
            new Thread(opeMonitor).start();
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
        private boolean isCanceled;

        public void cancel() {
            isCanceled = true;
        }

        public void run() {
            do {
                try {
                    // SAVED_TIME_INTERVAL is 1800000 ms, i.e. 30 minutes; cancel() is noticed only
                    // when this sleep ends, and an interrupt only starts the next sleep.
                    Thread.sleep(SAVED_TIME_INTERVAL);
                    int cnt;
                    // The counter is read and cleared under the lock, but doSave() runs outside
                    // it, so counting operations is not held up by a save.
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


    class GameResettor implements Runnable {
        private Object syncWait = new Object();
        private boolean isFinished;
        private boolean isCanceled;
        
        JigDesktop jigDesktop;

        /**
         * Creating a resettor first cancels the previous one, so that call blocks until the
         * earlier reset has finished.
         */
        public GameResettor(JigDesktop jigdesktop, GameResettor before) {
            jigDesktop = jigdesktop;
            if (before != null) before.cancel();
        }

        /**
         * Blocks the caller until run() reaches its end and calls notifyAll; it returns at once if
         * the reset has already finished, so a finished resettor never leaves its caller waiting.
         */
        void cancel() {
            synchronized (syncWait) {
                if (isFinished) return;
                isCanceled = true;
            }
            synchronized (this) {
                try { wait(); } catch(InterruptedException e) {}
            }
        }

        void create() {
            new Thread(this).start();
        }

        public void run() {
            // Success is cleared before the reset so a failure never leaves it set.
            jigDesktop.setSuccessed(false);
            
            try {
                jigDesktop.gameReset();        
            } catch(OutOfMemoryError e) {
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

            // A pending look-and-feel change is applied only after the reset ends, then cleared.
            if (isLookAndFeelSetted) {
                setLookAndFeel(lookAndFeel);
                isLookAndFeelSetted = false;
            }
            
            // isCanceled and isFinished are only read and written together under syncWait; a
            // cancelled run wakes the waiting cancel() instead of reporting success.
            synchronized (syncWait) {
                if (isCanceled) synchronized (this) { notifyAll(); }
                else            setSuccessed(true);
                jigDesktop.finishedCancel();
                isFinished = true;
            }
        }
    }

    class Demonstration implements Runnable {
        static final int AUTO_SYCLE = 450;
        
        private Object syncWait = new Object();
        private boolean isFinished;
        private boolean isCanceled;
        JigDesktop jigDesktop;

        /**
         * Creating a demonstration cancels the previous one, so that call blocks until the earlier
         * run has finished.
         */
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
                try { wait(); } catch(InterruptedException e) {}
            }
        }

        void create() {
            new Thread(this).start();
        }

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
                // Cycles through the six start settings, one per demonstration: 0,1,...,5,0,...
                int[][] t = steps[autoCount++ % steps.length];
                NextPiece[] p = new NextPiece[]{
                                    new NextPiece(t[0][0], t[0][1], t[0][2], nh, nv, false),
                                    new NextPiece(t[1][0], t[1][1], t[1][2], nh, nv, true)};
                p[0].setPair(p[1]);
                p[1].setPair(p[0]);

                Dimension dim = new Dimension();
                Pieces ps = jigDesktop.pieces;
                Rectangle r = new Rectangle();
                Rectangle tr = new Rectangle();
                long iTime = new Date().getTime();
                long bTime = iTime;
                // Even-numbered placements use the first walker and odd-numbered ones the second
                // (i&1).
                for (int i = 0; i < piecesAll; i++) {
    				NextPiece nextPiece = p[i&1];
    				int size = ps.size();

                    // r becomes the union of all loose pieces' bounds before this placement, so
                    // the repaint also clears the spot the placed piece leaves.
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
                    
                    // Tries at most 10 positions, moving the walker after each failure; after the
                    // loop the walker moves on once more, whether or not a piece was placed.
                    int j = 0;
                    while (j < 10 && !(setOnePiece(nextPiece.x, nextPiece.y, dim, r,
                                         isCanceled ? 0: waitingTime.getNextTime()))) {
    					nextPiece.next();
                        j++;
    				}

                    if (j > 3) {
                        System.err.println("JigDesktop.Demonstration.run: retry "
                                           + j + " times");
                    }

    				nextPiece.next();
                }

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

			// Fewer placed pieces than piecesAll means some placements failed all 10 tries, so
			// game over is skipped.
			if (piecesCount < piecesAll) {
                System.err.println("Demonstration.run: piecesCount("
                                   + piecesCount + ") < piecesAll("+piecesAll+")");
			}else {
                jigDesktop.repaint();
                try {
                    // Short pause so the final repaint is seen before gameOver().
                    Thread.sleep(150L);
                } catch(InterruptedException e) {}
				
                if (!isCanceled) gameOver();
			}

            if (isLookAndFeelSetted) {
                if (!isCanceled) {
                    try {
                        // Leaves the finished board on screen for 2 seconds before the look and
                        // feel changes; skipped when cancelled.
                        Thread.sleep(2000L);
                    } catch(InterruptedException e) {}
                }
                setLookAndFeel(lookAndFeel);
            isLookAndFeelSetted = false;
            }
            
            setDemoEnabled(true);
            // A cancelled run wakes the waiting cancel() instead of reporting success; isFinished
            // is set last so later cancel() calls return at once.
            synchronized (syncWait) {
                if (isCanceled) synchronized (this) { notifyAll(); }
                else            setSuccessed(true);
                jigDesktop.finishedDemo();
                isFinished = true;
            } 
        }
        
        /**
         * Returns false when no piece is at (x, y) or the board refuses it; on success the piece
         * leaves the loose set and the counters go up.
         */
        boolean setOnePiece(int x, int y, Dimension dim, Rectangle r, long t
                            ) {
             boolean flag = false;
             Piece piece = jigDesktop.pieces.find(x, y);
             if (piece != null) {
                 piece.getSize(dim);
                 // Turns the piece face up and spins it by minus its direction around its centre,
                 // which brings it back to direction 0 before placing.
                 piece.setFront(true, piece.cx, piece.cy);
                 piece.spin(-piece.getDir(),
                            piece.cx+(dim.width/2),piece.cy+(dim.height/2));
    			 if (jigBoard.setPiece(piece, piece.getX(), piece.getY())) {
                     Point p = jigBoard.getOffScreen();
                     piece.getSize(dim);
                     jigDesktop.pieces.remove(piece);
                     // The board position is shifted by the board's off-screen origin so r is in
                     // desktop coordinates.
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
	
	class WaitingLogo {
	    Logo wlogo;

	    /**
	     * Disposes the logo window if cleanup() was never called.
	     */
	    protected void finalize() throws Throwable {
	        try {
	            cleanup();
            } finally {
    		    super.finalize();
    		}
        }

    	/**
    	 * Can be called more than once; after the first call wlogo is null and nothing more
    	 * happens.
    	 */
    	public synchronized void cleanup() {
    	    if (wlogo != null) {
    	        wlogo.setVisible(false);
    	        wlogo.dispose();
    	        wlogo = null;
            }
    	}

    	public WaitingLogo(String message) {
            try {
                URL url =Jigsaw.class.getResource("images/waiting.png");
                BufferedImage image = ImageIO.read(url);
                // Text is drawn only for a non-Japanese current language; otherwise the image is
                // shown as loaded.
                if (!isJapanese(getLanguage())) {
                    Font font = null;
                    if (isJapanese(getInitLanguage())) {
                        // When the initial language is Japanese, a fixed font name is used instead
                        // of the frame font.
                        font = new Font("\uff2d\uff33 \uff30\u660e\u671d", Font.BOLD, 24);
                    }else {
                        font = frame.getFont().deriveFont(Font.BOLD, 24f);
                    }
                    FontMetrics fm = frame.getFontMetrics(font);
                    // message must contain '\n'; the text before and after the first one forms two
                    // lines, and without it substring throws.
                    int i = message.indexOf('\n');
                    String message1 = message.substring(0, i);
                    String message2 = message.substring(i+1);
                    int w = Math.max(fm.stringWidth(message1), fm.stringWidth(message2));
                    // Each line takes the font height plus OFFSET; x centres the wider line and y
                    // centres both lines, e.g. a 200-pixel-high image with font height 30 gives h
                    // = 38 and y = 62 + ascent.
                    int h = fm.getHeight() + OFFSET;
                    int width =image.getWidth(null);
                    int height =image.getHeight(null);
                    int x = (width - w) / 2;
                    int y = (height - h*2) / 2 + fm.getAscent();
                    // The colour at (10,10) fills the area inside an OFFSET (8 pixel) margin,
                    // covering the image's own content but keeping its edge; the image must be at
                    // least 11 by 11.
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
            // If reading the image fails, wlogo stays null and create() shows nothing.
            wlogo = new Logo(frame, image, true);
            
            } catch(IOException e) { e.printStackTrace(); }
        }

        void create() { if (wlogo != null) wlogo.setVisible(true); }
    }

}
