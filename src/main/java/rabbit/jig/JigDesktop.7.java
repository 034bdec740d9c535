package rabbit.jig;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.RenderedImage;
import java.beans.PropertyVetoException;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.JDesktopPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.MutableComboBoxModel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.html.HTML;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.HTMLTokenizer;
import rabbit.util.ImageCreator;
import rabbit.util.ImagePane;
import rabbit.util.ImageSelectDialog;
import rabbit.util.MessageDialog;
import rabbit.util.MoveWindow;
import rabbit.util.MultiButtonControler;
import rabbit.util.PixelsLoader;
import rabbit.util.RabbitConstants;
import rabbit.util.SetLookAndFeel;
import rabbit.util.SimpleHTMLFrame;

public class JigDesktop extends JDesktopPane implements
	JigBoardListener, PiecesOperator, PiecesCreateListener,
	MouseListener, MouseMotionListener {

	boolean isQuit;
	boolean isPlaying;
	boolean isImageDesigned;
	boolean isPieceDesigned;

	static boolean PROPERTIES = true;

	int imageZoom;
	int pieceZoom;
	int tapestryType;
	ImagePane ipane;
	int cntOperation;
	boolean isSuccessed;
	boolean isGameSaved;
	boolean isHint;
	String lookAndFeel;
	boolean isLookAndFeelSetted;

	private boolean isLoaded;
	private boolean isLoading;
	private Object syncFrame = new Object();
	private Object syncSaveProperties = new Object();
	private Demonstration demonstration;
	private JFrame frame;
	private SimpleHTMLFrame _helpFrame;
	private MutableComboBoxModel helpModel;
	private boolean isOpposite;
	private MultiButtonControler multiControler;
	private JPopupMenu popupMenu;
	private JigFrame panelFrame;
	private JigFrame boardFrame;
	private JigModel jigModel;
	private JigBoard jigBoard;

	private int piecesCount;
	private int piecesAll;

	private PiecesCreator piecesCreator;
	private FrameCreator frameCreator;
	private boolean isSelected;
	private PiecesOperation selection;
	private String curPath;

	class PathSelector implements Runnable {
		String path;
		PathSelector(String path) {
			this.path = path;
		}
		public void run() {
			selectPath(path);
		}
	}

	String getCurPath() {
		// A live frame creator's path takes precedence over the saved one.
		return (frameCreator != null) ? frameCreator.getPath() : curPath;
	}

	void selectPath(String path) {
		String spath = null;

		if (path.startsWith("file:")) {
			path = path.substring(5);
		}
		File file = new File(path);
		File pfile;
		// For an image inside jigsaw.jar, the chooser starts in the user directory instead of the
		// jar's folder.
		if (path.indexOf("jigsaw.jar!") < 0) {
			pfile = file.getParentFile();
		} else {
			pfile = new File(Jigsaw.getUserDir());
		}

		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setDialogTitle("Jigsaw: 画像ファイルの参照");
		fileChooser.setCurrentDirectory(pfile);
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
										// Numbers are always five digits, so sorting the names as
										// strings also sorts them numerically.
										if (name.matches("tmp[0-9]{5}.png")) {
											list.add(name);
										}
									}
								}

								len = list.size();
								// With 99999 or more numbered files, the image is silently not
								// saved.
								if (len >= 99999) return;
								int cnt = 0;
								if (len > 0) {
									String[] slist = (String[])
										list.toArray(new String[len]);
									Arrays.sort(slist, new Comparator() {
											public int compare(Object o1, Object o2) {
												return ((String)o1).compareTo((String)o2);
											}
										});
									cnt = Integer.parseInt(slist[len-1].substring(3, 8));
									// Once 99999 is taken, the first gap counting up from 1 is
									// reused. For example, 00001, 00002, 00005 ... 99999 gives min
									// = 2, so tmp00003.png is written next.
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

								// An empty folder gives cnt = 0, so the first file is
								// tmp00001.png.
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
		StringBuffer sb = new StringBuffer();
		int j = 0;
		for (int i = 0; (i = path.indexOf('%', i)) >= 0;) {
			if (j < i) sb.append(path.substring(j, i));
			try {
				char ch = (char)Integer.parseInt(path.substring(i+1, i+3), 16);
				sb.append(ch);
				// Skips the '%' and both hex digits.
				i += 3;
			} catch (NumberFormatException e) {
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
				// Drops two of the three slashes, leaving one leading '/'.
				path = path.substring(2);
			} else if (path.startsWith("//localhost/")) {
				path = path.substring(11);
			}
		} else if (path.startsWith("jar:file:")) {
			path = path.substring(9);
		}
		if (RabbitConstants.isWindows()) {
			path = path.replace('/', '\\');
			// Removes the slash left before a drive letter such as "\C:".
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
		if (demonstration != null) {
			cancelGame();
			return true;
		}
		stopTimer(true);
		// The prompt appears only when some pieces, but not all, are placed and nothing is
		// loading.
		if (!isLoading && 0 < piecesCount && piecesCount < piecesAll) {
			if (MessageDialog.select2Message(JigLocale.cancelOk, 3)
				!= JOptionPane.YES_OPTION) {
				return false;
			}
		}

		isGameSaved = false;
		if (isSelected) {
			selection.setSelected(false);
			selection = null;
			isSelected = false;
		}
		return true;
	}

	public void gameNew(ActionEvent evt) {
		if (openOk()) {
			frameCreate(getCurPath(), false);
		}
	}

	public void gameDefaultImage(ActionEvent evt) throws IOException {
		if (openOk()) {
			String path = getDefaultPath();
			if (path != null) {
				frameCreate(path, true);
			}
		}
	}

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
			// The chooser and the image dialog run on this separate thread, so the action handler
			// returns at once.
			new Thread(new PathSelector(path)).start();
		}
	}

	public void gameCancel(ActionEvent evt) {
		if (demonstration != null || openOk()) {
			cancelGame();
		}
	}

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

	public void gameQuit(ActionEvent evt) {
		frame.setVisible(false);
		frame.dispose();
	}

	public void quit(int exitCode) {
		// Makes quit idempotent. A second call, such as one from a window event, returns at once.
		if (isQuit) return;
		isQuit = true;

		try {
			stopTimer();
			runGc();

			if (panelFrame != null) panelFrame.dispose();
			if (boardFrame != null) boardFrame.dispose();

			if (PROPERTIES) {
				synchronized (syncSaveProperties) {
					// Resets the operation counter under the same lock the property saver uses.
					cntOperation = 0;
				}
				try {
					if (Jigsaw.isApplet) {
						try {
							Thread.sleep(1000L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					if (isLoaded && isPlaying) {
						if (isSuccessed) {
							// A solved state is kept in the save only for a normal exit (code 0).
							isSuccessed = (exitCode == 0);
						}
						if (isPlaying) {
							savePieces(getPiecesFile());
						}
					}
					saveProperties(getPropertiesFile());
				} catch (IOException e) {
					e.printStackTrace();
					// Errors are shown to the user only on a normal exit. Otherwise they are only
					// printed.
					if (exitCode == 0) {
						MessageDialog.errorMessage(e);
					}
				}
			}
		} catch (Exception exception){
			exception.printStackTrace();
			// Any unexpected failure still exits, but with code 2.
			exitCode = 2;
		} finally {
			// The process always exits here, even when saving fails.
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
	 * Zoom index 0 is small, 1 middle and 2 large. Any other value selects no button.
	 */
	void resetImageZoom() {
		switch (imageZoom) {
		case 0:
			multiControler.getTarget("setImageSmall").setSelected(true);
			break;
		case 1:
			multiControler.getTarget("setImageMiddle").setSelected(true);
			break;
		case 2:
			multiControler.getTarget("setImageLarge").setSelected(true);
			break;
		}
	}

	void resetPieceZoom() {
		switch (pieceZoom) {
		case 0:
			multiControler.getTarget("setPieceSmall").setSelected(true);
			break;
		case 1:
			multiControler.getTarget("setPieceMiddle").setSelected(true);
			break;
		case 2:
			multiControler.getTarget("setPieceLarge").setSelected(true);
			break;
		}
	}

	public void setImageLarge(ActionEvent evt) {
		doImageZoom(2, "setImageLarge");
	}

	public void setImageMiddle(ActionEvent evt) {
		doImageZoom(1, "setImageMiddle");
	}

	public void setImageSmall(ActionEvent evt) {
		doImageZoom(0, "setImageSmall");
	}

	public void setPieceLarge(ActionEvent evt) {
		doPieceZoom(2, "setPieceLarge");
	}

	public void setPieceMiddle(ActionEvent evt) {
		doPieceZoom(1, "setPieceMiddle");
	}

	public void setPieceSmall(ActionEvent evt) {
		doPieceZoom(0, "setPieceSmall");
	}


	void doImageZoom(int zoom, String action) {
		// Rebuilds the puzzle only when the size really changes or a designed size is in use.
		if (isImageDesigned || imageZoom != zoom) {
			if (openOk()) {
				isImageDesigned = false;
				frameCreate(getCurPath(), false);
			} else {
				// When the user declines, the buttons return to the size still in effect.
				if (isImageDesigned) {
					multiControler.resetButtonGroup("setImageSize");
				} else {
					resetImageZoom();
				}
			}
		}
	}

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

	public void setHint(ActionEvent evt) {
		synchronized (syncFrame) {
			isHint = multiControler.getTarget("setHint").isSelected();
			if (jigBoard != null) {
				jigBoard.setHint(isHint);
				jigBoard.repaint();
			}
			// The hint flag is still stored while pieces are being created or loaded. The beep
			// only signals that the board is busy.
			if (piecesCreator != null || isLoading) {
				Toolkit.getDefaultToolkit().beep();
			}
			// Marks the game as played, so quit saves the pieces.
			isPlaying = true;
		}
	}

	public void setTapestryNone(ActionEvent evt) {
		setTapestry(0); repaint();
	}

	public void setTapestryGray(ActionEvent evt) {
		setTapestry(1); repaint();
	}

	public void setTapestryColor(ActionEvent evt) {
		setTapestry(2); repaint();
	}

	/**
	 * Type 0 is none, 1 gray and 2 color. If the wall image cannot be loaded, no pane is set but
	 * the type is still recorded.
	 */
	void setTapestry(int type) {
		Image image;
		ipane = null;
		if (type != 0 && (image = JigImageLoader.loadImage("wallimage.tmp")) != null) {
			int w = image.getWidth(null);
			// The image is built from a 0x808080 base colour and an nwall of 64.
			int bcolor = 0x808080;
			int nwall = 64;
			int[] pixels = PixelsLoader.getPixels(image, 0, 0, w, image.getHeight(null));
			Image gimage;
			if (type == 1) {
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

	public void setLanguageJapanese(ActionEvent evt) {
		stopTimer(true);
		setLanguage("ja");
	}

	public void setLanguageEnglish(ActionEvent evt) {
		stopTimer(true);
		setLanguage("en");
	}

	public void setNailed(ActionEvent evt) {
	}

	public void setMuted(ActionEvent evt) {
	}

	public void setLookAndFeel(ActionEvent evt) {
		String s = ((JMenuItem)evt.getSource()).getText();
		if (demonstration != null || isLoading) {
			// applied later, once the demonstration or loading is over
			Toolkit.getDefaultToolkit().beep();
			// Records a pending change, keeping the chosen name for a later apply.
			isLookAndFeelSetted = true;
			lookAndFeel = s;
		} else {
			setLookAndFeel(s);
		}
	}

	public void setLookAndFeel() {
		setLookAndFeel(lookAndFeel);
	}

	public void setLookAndFeel(String name) {
		Object error = null;
		try {
			UIManager.LookAndFeelInfo[] infos = SetLookAndFeel.getInfo();
			ClassLoader loader = getClass().getClassLoader();
			for (int i = 0, len = infos.length; i < len; i++) {
				// An unknown name matches no entry and changes nothing.
				if (name.equals(infos[i].getName())) {
					SetLookAndFeel.set(this.getParent(), i, loader);
					if (jigModel != null) {
						try {
							// Both frames are restored from icon state before their panes are
							// replaced.
							panelFrame.setIcon(false);
							boardFrame.setIcon(false);
						} catch (PropertyVetoException e) {
							e.printStackTrace();
						}
						Pieces pieces = jigBoard.getPieces();
						Image image = jigModel.getImage();
						Image boardImage = jigBoard.getImage();
						Image basedImage = jigBoard.getBasedImage();
						// Both panes are rebuilt under the new look and feel. The pieces and
						// images are moved over from the old ones.
						jigModel = createPane(panelFrame, image);
						jigBoard = (JigBoard)createPane(boardFrame, basedImage);
						jigBoard.setPieces(pieces);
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

	public synchronized void helpJigsaw(ActionEvent evt) {
		stopTimer(true);
		// The help frame is created once and then only shown again until it is closed.
		if (_helpFrame != null) {
			_helpFrame.setVisible(true);
			return;
		}
		try {
			saveHelpData();

			String lang = getInitLanguage();
			SimpleHTMLFrame.setLanguage(lang);
			_helpFrame = new SimpleHTMLFrame(JigLocale.helpTitle);
			URL url = new File(getJigsawHome(), "help/" + lang + "/index.html").toURI().toURL();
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
			// For example, on a 1920x1080 screen min = 1080, giving 1080*4/3 = 1440, then *8/10 =
			// 1152 wide, and 918 high.
			_helpFrame.setSize(min*4/3*8/10, min*85/100);
			MoveWindow.moveTo(_helpFrame, 5);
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
	 * Keeps the help model and opposite flag, so a reopened help frame restores them.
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
		// Help is extracted only as "ja" or "en". Every other language uses the English pages.
		String langDir = (isJapanese(lang) ? "ja" : "en");
		saveHelpData(getJigsawHome(), "help/"+langDir, "index.html");
	}

	private long _exec_time = System.currentTimeMillis();
	static final boolean _HELP_DELETE_ON_EXIT = true;
	static final int HELP_BUF_SIZE = 5*1024*1024;
	static int _zcnt;

	void saveHelpData(File cdir, String ppath, String name) throws IOException {
		String cpath = toPath(ppath + "/" + name);
		File cfile = new File(cdir, cpath);
		// A file stamped with this instance's start time was already extracted during this run.
		// This check also stops the link recursion below from looping on pages that link to each
		// other.
		if (cfile.exists() && cfile.lastModified() == _exec_time) {
			return;
		}

		// Resources missing from the classpath are skipped without error, so a broken link in the
		// help never aborts the extraction.
		URL hurl = Jigsaw.class.getResource(cpath);
		if (hurl == null) {
			return;
		}
		InputStream inputStream = hurl.openStream();

		URLConnection connection = hurl.openConnection();
		int size = connection.getContentLength();
		int bsize;
		boolean defaultSize;
		// An unknown length (zero or less) falls back to the 5 MiB buffer. Resources longer than
		// the buffer are cut off at its size.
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
				// Warns only when a known length was not reached or nothing at all was read. An
				// early EOF with the default size is normal.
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
		// The stamp marks the copy as current for this run. It must come after the write, or the
		// write would overwrite it.
		cfile.setLastModified(_exec_time);

		// Only HTML pages are scanned for further resources. Images and other files end the
		// recursion here.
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
					// Reads as "no '#' in the value", so any link with a fragment is skipped
					// entirely, including same-page anchors.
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
		int i, j;
		while ((i = path.indexOf("../")) >= 0) {
			j = path.substring(0, i-1).lastIndexOf('/');
			path = path.substring(0, j+1) + path.substring(i+3);
		}
		return path;
	}

	/**
	 * Tries mkdirs up to three times, 300 ms apart, and returns false if all attempts fail.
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

}
