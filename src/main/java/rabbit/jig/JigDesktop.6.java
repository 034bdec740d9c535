package rabbit.jig;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.net.URL;
import java.util.Hashtable;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import rabbit.jig.event.JigBoardListener;
import rabbit.jig.event.PiecesCreateListener;
import rabbit.util.ArcButton;
import rabbit.util.FlatBorder;
import rabbit.util.ImageLoader;
import rabbit.util.Indicator;
import rabbit.util.MessageDialog;
import rabbit.util.MultiButtonControler;
import rabbit.util.MultiMenuCreator;
import rabbit.util.RabbitConstants;
import rabbit.util.ResourceGettor;
import rabbit.util.SetLayout;
import rabbit.util.SetLookAndFeel;

/**
 * Desktop pane that builds the game header (menu bar, status line, piece counter, timer and frame
 * buttons) and the menu description behind it.
 */
public class JigDesktop extends JDesktopPane
	implements JigBoardListener, PiecesOperator, PiecesCreateListener,
			   MouseListener, MouseMotionListener {

	//  大：２、中：１、小：０
	int imageZoom;
	//  大：２、中：１、小：０
	int pieceZoom;
	//  無：０、灰：１、色：２
	int tapestryType;
	boolean isPropertiesExists;
	boolean isNailed;
	boolean isMuted;
	boolean isGameSaved;
	boolean isHint;
	boolean isHintSetted;
	String lookAndFeel;
	private boolean isSlowed;
	private JFrame frame;
	private JPanel pHeader;
	private ActionListener actionListener;
	private MultiButtonControler multiControler;
	private JPopupMenu popupMenu;
	private Indicator indicator;
	private JigCounter counter;
	private JLabel lStatus;

	private JigFrame panelFrame;
	private JigFrame boardFrame;

	private int piecesCount;

	private int piecesAll;
	private JLabel lHint;

	/**
	 * Builds and returns the header panel and keeps its parts in fields for later use. Load errors
	 * are reported and do not stop the build.
	 */
	public JPanel createHeader() throws IOException {
		Object[] args = createArguments();
		MultiMenuCreator multiCreator = new MultiMenuCreator(args, this);
		multiControler = (MultiButtonControler)multiCreator.getControler();
		JMenuBar menuBar = multiCreator.getMenuBar();
		JPopupMenu popupMenu = multiCreator.createPopupMenu(args);

		JigCounter counter = null;
		Indicator indicator = null;
		Object o = null;

		try {

			// A saved game keeps its existing indicator instead of creating a new one.
			if(!isGameSaved) {
				indicator = new Indicator(true);

			} else {
				indicator = this.indicator;
			}

			// ﾘｽﾅｰをセットする
			actionListener = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// The indicator's action works the same as choosing the Stop menu item.
					multiControler.getTarget("gameStop").doClick();
				}
			};
			indicator.addActionListener(actionListener);
			indicator.setOpaque(true);
			indicator.setColor(new Color(0xff00));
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
			// On any load failure, all three buttons become text buttons, so none of jbs is ever
			// null below.
			if(o != null) {
				((Throwable)o).printStackTrace();
				// fall back to text buttons
				bModel = new ArcButton(JigLocale.buttonModel);
				bBoard = new ArcButton(JigLocale.buttonBoard);
				bReset = new ArcButton(JigLocale.buttonReset);
			}
		}
		ArcButton[] jbs = {bModel, bBoard, bReset};

		// Header labels and buttons take their font from the menu bar so they match the menus.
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
					// A frame shown as an icon is restored before being selected. A vetoed change
					// is only printed.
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
		// Column 5 is kept for the hint icon. Column 6 is an empty panel with weight 1.0 that
		// takes up the spare width.
		setHintIcon();
		SetLayout.constraint(pHeader, new JPanel(), 6, 1, 1, 1, 1.0, 0.0,
					GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST, 0, 0, 0, 0, 0, 0);

		// Fields are set only after layout; until then they still hold the previous header's
		// objects.
		this.indicator = indicator;
		this.counter = counter;
		this.popupMenu = popupMenu;

		// The size menus are built but hidden.
		multiControler.getTarget("setImageSize").setVisible(false);
		multiControler.getTarget("setPieceSize").setVisible(false);


		return pHeader;
	}

	/**
	 * Draws str centered onto the loaded button image and returns that same image. frame must
	 * already be set. Throws if the resource cannot be loaded.
	 */
	Image createStringImage(String name, String str, Color fore) throws IOException, InterruptedException {
		final URL url = Jigsaw.class.getResource(name);

		Font font = frame.getFont();
		// Always 12pt plain, whatever the frame's own font size.
		font = font.deriveFont(Font.PLAIN, 12f);
		FontMetrics fm = frame.getFontMetrics(font);
		int sw = fm.stringWidth(str);
		int sh = fm.getHeight();
		Image image = ImageLoader.loadGraphicsImage(url, frame);

		int w = image.getWidth(null);
		int h = image.getHeight(null);

		// Centers the text. For example, w=80 and sw=40 give x=20; h=24, sh=16 and ascent 12 give
		// baseline y=16.
		int x = (w - sw) / 2;
		int y = (h - sh) / 2 + fm.getAscent();

		Graphics g = image.getGraphics();
		g.setFont(font);
		g.setColor(fore);
		// On a Mac the text is drawn 2px lower, twice, 1px apart, to look bold.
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
	 * Shows or hides the hint icon and resizes the frame to fit.
	 */
	void setSetHint(boolean b) {
		isHintSetted = b;
		setHintIcon();
		frame.invalidate();
		frame.repaint();
		// pack() makes the frame displayable, so it is skipped while the frame is not showing.
		if(frame.isShowing()) {
			frame.pack();
		}
	}

	/**
	 * Throws if hint.png cannot be loaded.
	 */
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
	 * Needs pHeader and lHint from createHeader(). Adding lHint again moves it, and removing it
	 * when absent has no effect.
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

	public void setStatus(String str) {
		// Null or empty text becomes a single space so the label keeps its height. The leading
		// space pads the text from the border.
		if(str == null || str.length() <= 0) str = " ";
		lStatus.setText(" " + str);
	}

	/**
	 * Builds the menu description: each menu is { type, mnemonic, enabled, command, text,
	 * entries... }. "m" is a menu, "i" an item, "r"/"R" a radio and "c"/"C" a check, with
	 * uppercase meaning selected. A null entry is a separator.
	 */
	Object[] createArguments() throws IOException {
		String language = getLanguage();

		final Object[][] program = {
				{"Metal", "lfwetal16.png"},
				{"Motif", "lfwotif16.png"},
				{"Mac", "lfwac16.png"},
				{"Windows", "lfmin16.png"}
		};

		String base = null;
		URL url = ResourceGettor.getResource("images/", this);
		if(url != null) base = url.toString();

		UIManager.LookAndFeelInfo[] infos = SetLookAndFeel.getInfo();

		String lf;
		if(lookAndFeel == null) {
			lookAndFeel = lf = SetLookAndFeel.getLookAndFeelName();

		} else {
			lf = lookAndFeel;
		}

		int count = 0;
		final int len = infos.length;
		// Five header fields, then one radio entry per installed look and feel.
		Object[] lfMenu = new Object[len + 5];
		lfMenu[count++] = "m";		// type
		lfMenu[count++] = "l";		// mnemonic
		lfMenu[count++] = "true";	// enabled
		lfMenu[count++] = "setLookAndFeel";	// command
		lfMenu[count++] = JigLocale.lookAndFeel;	// text
		Hashtable result = new Hashtable();
		int rlen = lf.length();
		// Only the first three characters are compared, so "Metal" is matched as "Met". A current
		// name shorter than three characters is compared in full.
		rlen = Math.min(rlen, 3);
		lf = lf.substring(0, rlen);
		// Each entry is { "r" or "R", mnemonic, "true", command, name, icon }; uppercase "R" marks
		// the one entry that matches the current look and feel. On a Mac without a properties
		// file, no entry is marked.
		for(int i=0, m=count; i<len; i++, m++) {
			String name = infos[i].getName();
			count = 0;
			Object[] temp = new Object[6];
			// select the entry matching the current look and feel
			int nlen = Math.min(rlen, name.length());
			if((RabbitConstants.isMac() && !isPropertiesExists) ||
				!name.substring(0, nlen).equals(lf.substring(0, nlen))) {
				temp[count++] = "r";
			} else {
				temp[count++] = "R";
				// The stored look and feel becomes the full name of the matching entry, not the
				// three-character prefix.
				lookAndFeel = name;
			}
			// first unused letter becomes the mnemonic
			String key = null;
			int j = 0, nlen2 = name.length();
			for(; j<nlen2; j++) {
				key = name.toUpperCase().substring(j, j + 1);
				if(Character.isLetter(key.charAt(0)) && result.get(key) == null) {
					result.put(key, key);
					break;
				}
			}
			temp[count++] = key;
			temp[count++] = "true";
			temp[count++] = "setLookAndFeel";
			temp[count++] = name;

			// Without a base URL the bare unknown icon name is used. Otherwise the first table
			// name found in the look and feel name picks its icon.
			String icon = "lfunknown16.png";
			if(base != null) {
				icon = base + icon;
				for(int j2=0, j2len=program.length; j2<j2len; j2++) {
					if(name.indexOf((String)program[j2][0]) >= 0) {
						icon = base + program[j2][1];
						break;
					}
				}
			}

			temp[count++] = icon;


			lfMenu[m] = temp;
		}

		// Stop is enabled only in these cases. When slowed, piecesAll is zero or less, or greater
		// than piecesCount. Otherwise piecesCount is below 100, so 80 enables it and 150 does not.
		boolean undo = false;
		if(isSlowed) {

			if(piecesAll <= 0 || piecesAll > piecesCount)
				undo = true;
		} else {
			final int limitSize = 100;
			if(limitSize > this.piecesCount) {
				undo = true;
			}
		}

		Object[] args = new Object[3];

		count = 0;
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
		gameStopItem[i++] = undo ? "true" : "false";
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

		// Five header fields plus three radio entries at indexes 5 to 7. Exactly one entry is
		// selected when imageZoom is 0, 1 or 2.
		Object[] imageSetting = new Object[8];
		i = 0;
		imageSetting[i++] = "m";		// type
		imageSetting[i++] = "i";		// mnemonic
		imageSetting[i++] = "true";	// enabled
		imageSetting[i++] = "setImageSize";	// command
		imageSetting[i++] = JigLocale.menuSettingImageSize;

		Object[] imageLarge = new Object[6];
		i = 0;
		imageLarge[i++] = imageZoom == 2 ? "R" : "r";
		imageLarge[i++] = "l";
		imageLarge[i++] = "true";
		imageLarge[i++] = "setImageLarge";
		imageLarge[i++] = JigLocale.menuSettingLarge;
		imageSetting[5] = imageLarge;

		Object[] imageMiddle = new Object[6];
		i = 0;
		imageMiddle[i++] = imageZoom == 1 ? "R" : "r";
		imageMiddle[i++] = "e";
		imageMiddle[i++] = "true";
		imageMiddle[i++] = "setImageMiddle";
		imageMiddle[i++] = JigLocale.menuSettingMiddle;
		imageSetting[6] = imageMiddle;

		Object[] imageSmall = new Object[6];
		i = 0;
		imageSmall[i++] = imageZoom == 0 ? "R" : "r";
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
		pieceLarge[i++] = pieceZoom == 2 ? "R" : "r";
		pieceLarge[i++] = "l";
		pieceLarge[i++] = "true";
		pieceLarge[i++] = "setPieceLarge";
		pieceLarge[i++] = JigLocale.menuSettingLarge;
		pieceSetting[5] = pieceLarge;

		Object[] pieceMiddle = new Object[6];
		i = 0;
		pieceMiddle[i++] = pieceZoom == 1 ? "R" : "r";
		pieceMiddle[i++] = "e";
		pieceMiddle[i++] = "true";
		pieceMiddle[i++] = "setPieceMiddle";
		pieceMiddle[i++] = JigLocale.menuSettingMiddle;
		pieceSetting[6] = pieceMiddle;

		Object[] pieceSmall = new Object[6];
		i = 0;
		pieceSmall[i++] = pieceZoom == 0 ? "R" : "r";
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
		nullTapestry[i++] = tapestryType == 0 ? "R" : "r";
		nullTapestry[i++] = "o";
		nullTapestry[i++] = "true";
		nullTapestry[i++] = "setTapestryNone";
		nullTapestry[i++] = JigLocale.menuSettingTapestryNone;
		tapestry[5] = nullTapestry;

		Object[] grayTapestry = new Object[6];
		i = 0;
		grayTapestry[i++] = tapestryType == 1 ? "R" : "r";
		grayTapestry[i++] = "r";
		grayTapestry[i++] = "true";
		grayTapestry[i++] = "setTapestryGray";
		grayTapestry[i++] = JigLocale.menuSettingTapestryGray;
		tapestry[6] = grayTapestry;

		Object[] colorTapestry = new Object[6];
		i = 0;
		colorTapestry[i++] = tapestryType == 2 ? "R" : "r";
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
		// Index 6 stays null, which puts a separator between the two help items.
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

}
