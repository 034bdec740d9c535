/*
 * Shows a list of FinishData records in a FinishTable inside a dialog, with a thumbnail of the
 * focused row, a read-only field with the focused cell's text, buttons and a popup menu to open,
 * select all and remove rows, and OK, Cancel and Apply buttons. Row selection is kept in two
 * places, the table's selection model and each FinishData's selection and anchor flags, and
 * setSelectionFromTable and setSelectionToTable copy it between them so a sort keeps the same
 * items selected. Opening a row sets imagePath, computes pieceZoom from the row's size and piece
 * count, and hides the dialog; the caller then reads isOpenImage, getImagePath, getPieceZoom and
 * getOpenData. getProperties writes column order, widths, dialog bounds and the focused row back
 * into the shared FinishProperties.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rabbit.util.FlatBorder;
import rabbit.util.ImageDrawer;
import rabbit.util.ImageLoader;
import rabbit.util.MessageDialog;
import rabbit.util.MultiLabel;
import rabbit.util.RabbitConstants;
import rabbit.util.ResourceGettor;
import rabbit.util.SetLayout;

/**
 * Listens to the table's string editor so that a finished edit enables Apply only when the model
 * reports the focused cell as modified.
 */
public class FinishPane
	extends JPanel
	implements CellEditorListener {

	/** zoom */
	private float pieceZoom;

	/** not open / open */
	private boolean isOpenImage;

	/** row number of open */
	private int selectedRow;

	/** path of the open image */
	private String imagePath;

	private boolean isReverse;

	/** true while a mouse button is pressed on the table */
	private boolean isPressed;

	private JDialog dialog;
 	private FinishTable table;
	private JLabel iconLabel;
	private JTextField focusText;
	private JButton bOpenImage;
	private JButton bSelectAll;
	private JButton bRemove;
	private JButton bOk;
	private JButton bCancel;
	private JButton bApply;
	private JPopupMenu popupMenu;
	private JMenuItem miOpenImage;
	private JMenuItem miSelectAll;
	private JMenuItem miRemove;
	private JScrollPane ssp;
	private ListSelectionListener listSelectionListener;
	private FinishProperties prop;

	/**
	 * Static, so it is shared by all instances and reassigned by every constructor; it colors the
	 * header renderers, all panel backgrounds and the fill of the guide image.
	 */
	private static Color bgColor;
	private static Color bgColorTable;

	private String message;
	private String language;
	/**
	 * Header renderer last used for sorting; a click on another header deactivates it so only one
	 * header shows as active.
	 */
	private FinishHeaderRenderer activeButton;

	/**
	 * Constructor.
	 */
	public FinishPane(JDialog dialog, FinishProperties prop, Vector vData, int selectedRow, String message, String language) throws IOException {

		this.dialog = dialog;
		this.prop = prop;
		bgColor = new Color(0xD0D4FF);
		bgColorTable = Color.lightGray;
		this.message = message;
		this.language = language;

		// A negative argument falls back to the row stored by saveModelIndexes in the properties.
		if (selectedRow < 0) {
			selectedRow = prop.selectedRow;
		}

		// initialize selections
		int size = vData.size();
		// Clears every flag first, so the only flags set are those from selectRow below, which
		// setSelectionToTable then restores after sorting.
		for (int i = 0; i < size; i++) {
			FinishData data = (FinishData) vData.get(i);
			data.setSelection(false);
			data.setAnchorSelection(false);
		}

		// construct table
		FinishTableModel model = new FinishTableModel(prop, vData);
		// Moving the focus cell also refreshes the thumbnail and the focus text; when getData
		// yields null for the row, both are cleared.
		table = new FinishTable(model) {
			void setMovedFocus(int row, int col) {
				super.setMovedFocus(row, col);
				FinishData data = table.getData(row);
				if (data == null) {
					iconLabel.setIcon(null);
					setFocusText(-1, -1);
				} else {
					iconLabel.setIcon(data.getIcon());
					setFocusText(row, col);
				}
			}
		};
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Registers editingStopped on the String editor, which decides whether an edit enables
		// Apply.
		table.getDefaultEditor(String.class).addCellEditorListener(this);

		// Scrolling to the selected row needs a laid-out viewport, so it waits until the window
		// has opened.
		dialog.addWindowListener(
			new WindowAdapter() {
				public void windowOpened(WindowEvent evt) {
					resetRowPosition();
					table.requestFocus();
				}
			}
		);

		TableColumnModel columnModel = table.getColumnModel();
		int cnt = columnModel.getColumnCount();
		for (int i = 0; i < cnt; i++) {
			TableColumn column = columnModel.getColumn(i);
			// Each column must already carry a FinishHeaderRenderer; the cast and the calls below
			// rely on it.
			FinishHeaderRenderer hRenderer = (FinishHeaderRenderer)column.getHeaderRenderer();
			hRenderer.setBackground(bgColor);
			hRenderer.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (table.getRowCount() >= 0) {
							FinishHeaderRenderer renderer = (FinishHeaderRenderer)evt.getSource();
							// Deactivates the previously active header before sorting with the
							// clicked one, then scrolls so the selected row stays in view.
							if (activeButton != null && activeButton != renderer) {
								activeButton.setActivated(false);
							}
							sortWithColumn(renderer);
							resetRowPosition();
						}
					}
				}
			);
		}

		// Any change in the model counts as an unapplied change.
		model.addTableModelListener(
			new TableModelListener() {
				public void tableChanged(TableModelEvent evt) {
					bApply.setEnabled(true);
				}
			}
		);

		setComponents();
		createPopupMenu();

		// Keeps the table's focus row equal to the selection anchor. While a selection is still
		// adjusting, only the thumbnail follows the anchor (when no mouse button is held); once
		// adjusting ends the selection is copied into the data flags. Open and Remove are enabled
		// only while at least one row is selected.
		listSelectionListener =
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent evt) {
					int anchor = table.getSelectionModel().getAnchorSelectionIndex();
					if (anchor != table.getFocusRow()) {
						table.setFocusRow(anchor);
					}
					if (evt.getValueIsAdjusting()) {
						if (!isPressed) {
							setLabelIcon(table.isRowSelected(anchor) ? anchor : -1);
						}
					} else {
						setSelectionFromTable();
					}
					int rowCount = table.getSelectedRowCount();
					bOpenImage.setEnabled(rowCount > 0);
					miOpenImage.setEnabled(rowCount > 0);
					bRemove.setEnabled(rowCount > 0);
					miRemove.setEnabled(rowCount > 0);
				}
			};

		table.getSelectionModel().addListSelectionListener(listSelectionListener);

		this.selectedRow = selectedRow;
		if (selectedRow >= 0) {
			// Puts the column selection anchor on the player column so the focus cell starts in
			// that column; the lead index is also set except on old JDKs.
			ListSelectionModel listSelectionModel = columnModel.getSelectionModel();
			int col = table.convertColumnIndexToView(FinishTable.COL_PLAYER);
			listSelectionModel.setAnchorSelectionIndex(col);
			if (!RabbitConstants.isOldJDK()) listSelectionModel.setLeadSelectionIndex(col);
		}

		// The saved sort column is a model index, so it is converted to a view index to find its
		// header.
		if (prop.sortColumn >= 0) {
			// sort with the saved sort column
			int col = table.convertColumnIndexToView(prop.sortColumn);
			TableColumn selcol = columnModel.getColumn(col);
			FinishHeaderRenderer renderer = (FinishHeaderRenderer)selcol.getHeaderRenderer();
			renderer.setActivated(true);
			renderer.setDescended(prop.isDescended);
			sortWithColumn(renderer);

			// With no row given, the row with the latest date is picked; the comparison is strict,
			// so among equal dates the earliest row wins, e.g. dates 1, 3, 3 give row 1. Every row
			// must have a non-null date.
			if (selectedRow < 0) {
				int rcnt = table.getRowCount();
				if (rcnt > 0) {
					selectedRow = 0;
					Date date = table.getData(0).getDate();
					for (int i = 1; i < rcnt; i++) {
						Date tdate = table.getData(i).getDate();
						if (date.compareTo(tdate) < 0) {
							date = tdate;
							selectedRow= i;
						}
					}
				}
			}
			if (selectedRow >= 0) selectRow(selectedRow);
		}

		// Moves the focus cell to the first row flagged as anchor, in the player column, which
		// through the overridden setMovedFocus also shows its thumbnail and text.
		if (selectedRow >= 0) {
			int rcnt = table.getRowCount();
			for (int i = 0; i < rcnt; i++) {
				FinishData data = table.getData(i);
				int col = table.convertColumnIndexToView(FinishTable.COL_PLAYER);
				if (data.isAnchorSelection()) {
					table.setMovedFocus(i, col);
					break;
				}
			}
		}

		// Press may select the row under the pointer before release shows the popup; a double
		// click counts only when the modifier mask is exactly the left button, so a shifted or
		// other-button double click does not open.
		table.addMouseListener(
			new MouseAdapter() {
				public void mousePressed(MouseEvent evt) {
					selectingRow(evt);
					isPressed = true;
				}
				public void mouseReleased(MouseEvent evt) {
					showPopup(evt);
					isPressed = false;
				}
				public void mouseClicked(MouseEvent evt) {
					int mask = evt.getModifiers();
					if (mask == MouseEvent.BUTTON1_MASK && evt.getClickCount() >= 2) {
						doOpenImage();
					}
				}
			}
		);
	}

	/**
	 * Sets the background of components.
	 * @param cont the container
	 * @param bgcolor the color to set
	 */
	static public void setBackgroundAll(Container cont, Color bgcolor) {
		// Recurses through nested containers; text fields are skipped so they keep their own
		// background.
		Component[] cmps = cont.getComponents();
		int len = cmps.length;
		for (int i = 0; i < len; i++) {
			Component cmp = cmps[i];
			if (!(cmp instanceof JTextField)) cmp.setBackground(bgcolor);
			if (cmp instanceof Container) setBackgroundAll((Container)cmp, bgcolor);
		}
	}

	/**
	 * Selects a row
	 */
	public void selectRow(int row) {
		// The row must exist, because the data returned for it is used without a null check.
		setLabelIcon(row);
		FinishData data = table.getData(row);
		data.setSelection(true);
		data.setAnchorSelection(true);
		table.setRowSelectionInterval(row, row);
	}

	/**
	 * Gets data vector in table model
	 * @return the data vector
	 */
	public Vector getDatas() {
		return ((FinishTableModel)table.getModel()).getDatas();
	}

	/**
	 * Saves column ordering and column size
	 */
	public void saveModelIndexes() {
		FinishProperties prop = this.prop;

		TableColumnModel columnModel = table.getColumnModel();
		int len = columnModel.getColumnCount();
		// Index i is the view position and the stored value its model index, so the column order
		// survives; the property arrays need at least as many entries as there are columns.
		for (int i = 0; i < len; i++) {
			TableColumn column = columnModel.getColumn(i);
			int mi = column.getModelIndex();
			prop.modelIndexes[i] = mi;
			prop.minWidth[i] = column.getMinWidth();
			prop.preferredWidth[i] = column.getPreferredWidth();
		}

		prop.bounds = dialog.getBounds();
		int focusRow = table.getFocusRow();
		int row = table.getSelectedRow();
		// The focus row is saved only while some row is selected; otherwise -1 is stored.
		prop.selectedRow = (row < 0) ? -1 : focusRow;
	}

	/**
	 * Gets <code>FinishProperties</code>
	 * @return <code>FinishProperties</code>
	 */
	public FinishProperties getProperties() {
		// Saves first so the returned properties reflect the current columns, bounds and focus.
		saveModelIndexes();
		return prop;
	}

	/**
	 * Called when editing is stopped.
	 */
	public void editingStopped(ChangeEvent evt) {
		FinishTableModel model = (FinishTableModel)table.getModel();
		int col = table.getFocusColumn();
		// The focus column is a view index, so it is mapped to the model index before asking the
		// model whether that cell changed.
		int mcol = table.getColumnModel().getColumn(col).getModelIndex();
		if (model.isModified(table.getFocusRow(), mcol)) bApply.setEnabled(true);
	}

	/**
	 * Called when editing is canceled.
	 */
	public void editingCanceled(ChangeEvent evt) {
	}

	/**
	 * Gets the default button.
	 * @return the default button
	 */
	public JButton getDefaultButton() {
		return bOk;
	}

	/**
	 * Creates components.
	 * @exception IOException when error occured
	 */
	void setComponents() throws IOException {
		JDialog dialog = this.dialog;

		// create bounds image icon label
		iconLabel = new JLabel();
		iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
		iconLabel.setBorder(BorderFactory.createEtchedBorder());
		Insets ins = iconLabel.getInsets();
		// The label is square: ICON_WIDTH in both directions plus the etched border's insets.
		Dimension d = new Dimension(
				FinishData.ICON_WIDTH + ins.left + ins.right,
				FinishData.ICON_WIDTH + ins.top + ins.bottom);
		iconLabel.setPreferredSize(d);
		iconLabel.setMinimumSize(d);

		// load a image with application message displayed
		JLabel glabel = null;
		Image image = null;
		URL url = ResourceGettor.getResource("images/guide_finish.png", this);
		if (url != null) {
			dialog.pack();

			try {
				image = ImageLoader.loadGraphicsImage(url, dialog);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// A load failure only prints its trace and leaves image null, so the text label below is
		// used instead.
		if (image != null) {
			// draw application message on the image

			Font font = null;
			if (JigDesktop.isJapanese(language)) {
				font = new Font("ＭＳ Ｐ明朝", Font.BOLD, 16);
			} else {
				font = dialog.getFont().deriveFont(Font.BOLD, 14f);
			}
			FontMetrics fm = dialog.getFontMetrics(font);

			// The message must contain a newline; without one, indexOf returns -1 and substring(0,
			// -1) throws.
			int i = message.indexOf('\n');
			String message1 = message.substring(0, i);
			String message2 = message.substring(i + 1);

			int tw = Math.max(fm.stringWidth(message1), fm.stringWidth(message2));
			int h = fm.getHeight();
			int width = image.getWidth(null);
			int height = image.getHeight(null);
			int x = 0;
			// Centers the two text lines vertically and gives the baseline of the first, e.g.
			// image height 60 and line height 20 give 10 plus the ascent; on Mac the text moves 2
			// pixels lower.
			int y = (height - h * 2) / 2 + fm.getAscent();
			if (RabbitConstants.isMac()) y += 2;
			// Fills the whole image with bgColor, draws each line in white one pixel down and
			// right as a shadow, draws the dark text over it, then blurs the result.
			Graphics g = image.getGraphics();
			g.setColor(bgColor);
			g.fillRect(0, 0, width, height);
			g.setFont(font);
			g.setColor(Color.white);
			g.drawString(message1, x + 1, y + 1);
			g.drawString(message2, x + 1, y + h + 1);
			g.setColor(new Color(0x302080));
			g.drawString(message1, x, y);
			g.drawString(message2, x, y + h);
			ImageDrawer.drawBlur((Graphics2D)g, image, 0.6f);
			glabel = new JLabel(new ImageIcon(image));
		} else {
			// GUI: Display instructive message if the fancy image missing
			glabel = new MultiLabel(JigLocale.finishGuide);
			glabel.setFont(glabel.getFont().deriveFont(16f));
			glabel.setForeground(FinishCellRenderer.selectedBackground);
 		}

		// create other components
		focusText = new JTextField() {
			// Null or empty text is replaced by a space and every text is trimmed, so null shows
			// as an empty field.
			public void setText(String text) {
				if (text == null || text.length() <= 0) text = " ";
				super.setText(text.trim());
			}

			// Always returns the same color, whatever setBackground was given.
			public Color getBackground() {
				return new Color(0xF0F0FF);
 			}
		};
		focusText.setEditable(false);

		focusText.setBorder(new FlatBorder());

		// scroll pane of the table
		JScrollPane sp = ssp = new JScrollPane(table);
		sp.setBorder(new BevelBorder(BevelBorder.LOWERED));

		// GUI: buttons
		bOk = new JButton(JigLocale.ok);
		bCancel = new JButton(JigLocale.cancel);
		bApply = new JButton(JigLocale.apply);
		bOpenImage = new JButton(JigLocale.openImageM);
		bSelectAll = new JButton(JigLocale.selectAllM);
		bRemove = new JButton(JigLocale.removeM);
		Insets bins = bRemove.getBorder().getBorderInsets(bRemove);
		int padx = 0;
		int pady = 0;
		// When the look and feel gives the side buttons a tall border (vertical insets over 10),
		// their borders are replaced; on old JDKs an etched border is used and the lost height is
		// made up with 30 by 6 pixels of internal padding.
		if (bins.top + bins.bottom > 10) {
			if (RabbitConstants.isOldJDK()) {
				bOpenImage.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, Color.darkGray));
				bSelectAll.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, Color.darkGray));
				bRemove.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white, Color.darkGray));
				padx = 30;
				pady = 6;
			} else {
				bOpenImage.setBorder(BasicBorders.getButtonBorder());
				bSelectAll.setBorder(BasicBorders.getButtonBorder());
				bRemove.setBorder(BasicBorders.getButtonBorder());
			}
		}
		bOpenImage.setMargin(new Insets(0, 8, 0, 8));
		bSelectAll.setMargin(new Insets(0, 8, 0, 8));
		bRemove.setMargin(new Insets(0, 8, 0, 8));
		bOpenImage.setHorizontalAlignment(SwingConstants.LEFT);
		bSelectAll.setHorizontalAlignment(SwingConstants.LEFT);
		bRemove.setHorizontalAlignment(SwingConstants.LEFT);
		bApply.setEnabled(false);
		bOpenImage.setEnabled(false);
		bSelectAll.setEnabled(table.getRowCount() > 0);
		bRemove.setEnabled(false);
 		bOpenImage.setMnemonic('o');
 		bSelectAll.setMnemonic('a');
  		bRemove.setMnemonic('d');

		// Text widths of OK and Cancel give the extra internal width for OK and Apply below, e.g.
		// Cancel 40 pixels and OK 16 add 24 pixels so they come close to Cancel's width.
		FontMetrics fm = getFontMetrics(getFont());
		int wOk = fm.stringWidth(bOk.getText());
		int wCancel = fm.stringWidth(bCancel.getText());

		// ----- define actions -----
			// ok
		bOk.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeOperation(true);
				}
			}
		);

			// cancel
		bCancel.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					closeOperation(false);
				}
			}
		);

			// apply
		bApply.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// Commits the model changes, then disables Apply until the next change.
					setEnvironment();
					bApply.setEnabled(false);
					table.requestFocus();
				}
			}
		);

			// open image
		bOpenImage.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doOpenImage();
				}
			}
		);

			// select all
		bSelectAll.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doSelectAll();
				}
			}
		);

			// delete
		bRemove.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doRemove();
				}
			}
		);

		// ----- create panels -----
		JPanel pFocus = new JPanel();
		pFocus.setLayout(new GridLayout());
		pFocus.add(focusText);

		//   panel for bounds image and buttons
		JPanel pGuide = new JPanel();
		//   panel for buttons
		JPanel pButtons = new JPanel();
		//   panel for the guide panel and the table
		JPanel pBody = new JPanel();
		//   panel for ok, cancel and apply buttons
		JPanel pTail = new JPanel();

		// add border
		pGuide.setBorder(BorderFactory.createEtchedBorder());

		// set GridBagLayout
		GridBagLayout gb = new GridBagLayout();
		// GridBagLayout keeps constraints per component, so the one instance serves all five
		// containers.
		setLayout(gb);
		pGuide.setLayout(gb);
		pButtons.setLayout(gb);
		pBody.setLayout(gb);
		pTail.setLayout(gb);

		// ----- locate components -----

			// bounds image icon label
		SetLayout.constraint(pGuide, iconLabel, 0, 0, 1, 1, 0, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								2, 2, 2, 2, 0, 0);

			// label image
		SetLayout.constraint(pGuide, glabel, 1, 0, 1, 1, 1, 1,
								GridBagConstraints.NONE, GridBagConstraints.WEST,
								4, 8, 2, 0, 0, 0);

		SetLayout.constraint(pButtons, bOpenImage, 0, 0, 1, 1, 1, 0,
								GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, padx, pady);
		SetLayout.constraint(pButtons, bSelectAll, 0, 1, 1, 1, 1, 0,
								GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
								4, 0, 0, 0, padx, pady);
		SetLayout.constraint(pButtons, bRemove, 0, 2, 1, 1, 1, 0,
								GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, padx, pady);
		SetLayout.constraint(pGuide, pButtons, 2, 0, 1, 2, 0, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								2, 2, 2, 2, 0, 0);

			// text field for focused piece name
		SetLayout.constraint(pGuide, pFocus, 0, 1, 2, 1, 1, 0,
								GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
								2, 2, 2, 2, 0, 0);

			// bounds image icon label and buttons
		SetLayout.constraint(pBody, pGuide, 0, 0, 1, 1, 1, 0,
								GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, 0, 0);
			// scrollpane
		SetLayout.constraint(pBody, sp, 0, 1, 1, 1, 1, 1,
								GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, 0, 0);

		SetLayout.constraint(pTail, bOk, 0, 0, 1, 1, 0, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								4, 8, 4, 0, wCancel - wOk, 0);
		SetLayout.constraint(pTail, bCancel, 1, 0, 1, 1, 0, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								4, 4, 4, 0, 0, 0);
		SetLayout.constraint(pTail, bApply, 2, 0, 1, 1, 0, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								4, 4, 4, 8, wCancel - wOk, 0);
		// An empty panel with horizontal weight takes up the extra width so the three buttons stay
		// at the left.
		SetLayout.constraint(pTail, new JPanel(), 3, 0, 1, 1, 1, 0,
								GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, 0, 0);

		SetLayout.constraint(this, pBody, 0, 0, 1, 1, 1, 1,
								GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, 0, 0);
		SetLayout.constraint(this, pTail, 0, 1, 1, 1, 1, 0,
								GridBagConstraints.HORIZONTAL, GridBagConstraints.NORTHWEST,
								0, 0, 0, 0, 0, 0);

		// Backgrounds are set after all components are added so the recursion reaches each of
		// them; the table's viewport then gets its own color.
		setBackgroundAll(this, bgColor);
		sp.getViewport().setBackground(bgColorTable);
	}

	/**
	 * Creates a pop up menu.
	 */
	void createPopupMenu() {
		JPopupMenu popupMenu = new JPopupMenu();
		JMenuItem miOpenImage = new JMenuItem(JigLocale.openImageM, 'o');
		JMenuItem miSelectAll = new JMenuItem(JigLocale.selectAllM, 'a');
		JMenuItem miRemove = new JMenuItem(JigLocale.removeM, 'd');

		popupMenu.add(miOpenImage);
		popupMenu.addSeparator();
		popupMenu.add(miSelectAll);
		popupMenu.add(miRemove);

		// Starts in the same enabled states as the matching buttons; the selection listener and
		// doRemove keep both in step.
		miOpenImage.setEnabled(false);
		miSelectAll.setEnabled(table.getRowCount() > 0);
		miRemove.setEnabled(false);

		// ----- define actions -----
		miOpenImage.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doOpenImage();
				}
			}
		);
		miSelectAll.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doSelectAll();
				}
			}
		);
		miRemove.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					doRemove();
				}
			}
		);

		this.popupMenu = popupMenu;
		this.miOpenImage = miOpenImage;
		this.miSelectAll = miSelectAll;
		this.miRemove = miRemove;
	}

	/**
	 * Selects a row.
	 * @param evt mouse event
	 */
	public void selectingRow(MouseEvent evt) {
		// if right button is clicked, or left button with shift
	    int mask = evt.getModifiers();
		// Since && binds tighter than ||, this matches the right button alone, or the left button
		// without the middle or right one while Shift is down. A row already selected is left
		// alone so a popup over a multiple selection keeps it.
		if ( mask == MouseEvent.BUTTON3_MASK|| (mask & (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == MouseEvent.BUTTON1_MASK && evt.isShiftDown()) {
			int row = table.rowAtPoint(new Point(evt.getX(), evt.getY()));
			if (row >= 0 && !table.isRowSelected(row)) selectRow(row);
		}
	}

	/**
	 * Pops up a menu.
	 * @param evt mouse event
	 */
	public void showPopup(MouseEvent evt) {
		// if right button is clicked, or left button with shift
    	int mask = evt.getModifiers();
		if ( mask == MouseEvent.BUTTON3_MASK || (mask & (MouseEvent.BUTTON1_MASK | MouseEvent.BUTTON2_MASK | MouseEvent.BUTTON3_MASK)) == MouseEvent.BUTTON1_MASK && evt.isShiftDown()) {
 			popupMenu.pack();
			Dimension d = popupMenu.getPreferredSize();
			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			int x = evt.getX();
			int y = evt.getY();
			Component cmp = evt.getComponent();
			Point point = cmp.getLocationOnScreen();

			// Moves the menu left by the amount it would pass the screen's right edge, e.g. screen
			// width 1024, component at 900, click at 100 and menu width 80 give 56, so x becomes
			// 44; vertically twice the menu height is kept as margin.
			int w = x + point.x + d.width - sysd.width;
			if (w > 0) x -= w;
			w = y + point.y + d.height * 2 - sysd.height;
			if (w > 0) y -= w;

			popupMenu.show(cmp, x, y);
		}
	}

	/**
	 * Applies to the open of the image.
	 */
	void doOpenImage() {
		File file = null;
		try {
			// Opens the focus row, not the whole selection.
			int row = table.getFocusRow();
			FinishData data = table.getData(row);
			if (data != null) {
	 			String parent = data.getParent().replace('\\', '/');
 				String userDir = JigDesktop.toPathName(JigDesktop.cleanPath(Jigsaw.getUserDir())).replace('\\', '/');
				// Both parent forms name the built-in images folder, as a resource path or as a
				// path inside the jar in the user directory; for those the image path is taken
				// from the class resource only when none is set yet.
				if (parent.equals("rsrc:rabbit/jig/images") || parent.equals(userDir + "/jigsaw.jar!/rabbit/jig/images")) {
					// open a sample image if the file is in jar file or rsrc
					String path = getImagePath();
					if (path == null) imagePath = Jigsaw.class.getResource("images/" + data.getName()).toString();
					setOpenImage(data);
					dialog.setVisible(false);
				} else {
					file = new File(data.getParent(), data.getName());
					if (!file.exists()) {
						MessageDialog.errorMessage(JigLocale.fileNotFoundError + "\n" + file.getPath());
					} else {
						// Other files must exist on disk; their path is stored as a URL string
						// before the dialog is hidden.
						imagePath = file.toURL().toExternalForm();
						setOpenImage(data);
						dialog.setVisible(false);
					}
				}
			}
		} catch (SecurityException e) {
			MessageDialog.errorMessage(file.getPath() + "\n" + JigLocale.illegalFileLocationError + "\n" + JigDesktop.toPathName(JigDesktop.cleanPath(Jigsaw.getUserDir())));
		} catch (IOException e) {
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
	}

	/**
	 * Sets the image opened.
	 * @param data data of the image
	 */
	public void setOpenImage(FinishData data) {
		int cnt = data.getPiecesCount();
		int w = data.getWidth();
		int h = data.getHeight();
		int min = Math.min(w, h);
		int max = Math.max(w, h);

		// n is the piece count along the long side: with nmax*nmin = cnt and nmax/nmin = max/min,
		// nmax = sqrt(cnt*max/min). The search bisects n between the truncated estimate and one
		// more, for at most 10 steps, until the rounded grid holds exactly cnt pieces. For cnt 12,
		// 400 by 300: start 4 and 5; n 4.5 gives 5 by 3 = 15, too many; n 4.25 gives 4 by 3 = 12
		// and stops with zoom 400 / 4.25 / PATTERN_W.
		float minn = (int)Math.sqrt((double)cnt * max / min);
		float maxn = minn + 1;

		float zoom = 0;
		for (int i = 0; i < 10 && minn < maxn; i++) {
			float n = (maxn + minn) / 2;
			zoom = max / n / JigPattern.PATTERN_W;

			int nmax = Math.round(max / (zoom * JigPattern.PATTERN_W));
			int nmin = Math.round(min / (zoom * JigPattern.PATTERN_W));
			int c = nmin * nmax;
			if (c < cnt) {
				minn = n;
			} else if (c > cnt) {
				maxn = n;
			} else {
				break;
			}
		}
		pieceZoom = zoom;
		isOpenImage = true;
	}

	/**
	 * Gets the finish data which is to be opened.
	 */
	public FinishData getOpenData() {
		// Uses the focus row, the same row doOpenImage opened.
		return table.getData(table.getFocusRow());
	}

	/**
	 * Gets the zoom
	 */
	public float getPieceZoom() {
		return pieceZoom;
	}

	/**
	 * Gets boolean value about opening a finished image.
	 */
	public boolean isOpenImage() {
		return isOpenImage;
	}

	/**
	 * Gets the path of the image
	 */
	public String getImagePath() {
		return imagePath;
	}

	/**
	 * Selects all rows in the list.
	 */
	 void doSelectAll() {
		table.selectAll();
	}

	/**
	 * Removes the selected files.
	 */
	 void doRemove() {
		// After removal Select All is enabled only if rows remain, and focus returns to the table
		// for keyboard use.
		deleteSelectedData();
		boolean enabled = table.getRowCount() > 0;
		bSelectAll.setEnabled(enabled);
		miSelectAll.setEnabled(enabled);
		table.requestFocus();
	}

	/**
	 * Deletes selected data from the table.
	 */
	public void deleteSelectedData() {
		int[] rows = table.getSelectedRows();
		int len = rows.length;
		// getSelectedRows is ascending, so removing from the end keeps the remaining indexes
		// valid, e.g. rows 1 and 3 remove 3 and then 1.
		for (int i = len - 1; i >= 0; i--) {
			table.removeData(rows[i]);
		}

		// delete thumbnails in jigsaw home that are no longer referenced
		try {
			// Deletes every file in the "gif" folder under the jigsaw home that is not named by a
			// remaining row whose cleaned parent is that folder, except the image of the game in
			// progress, which is still referenced.
			File pdir = new File(JigDesktop.getJigsawHome(), "gif");
			String ppath = pdir.getPath();
			ArrayList list = new ArrayList();
			FinishTableModel model = (FinishTableModel)table.getModel();
			len = table.getRowCount();
			for (int i = 0; i < len; i++) {
				FinishData data = model.getData(i);
				String parent = JigDesktop.cleanPath(data.getParent());
				if (ppath.equals(parent)) {
					list.add(data.getName());
				}
			}
			File cur = new File(Jigsaw.jigPane.jigDesktop.getImagePath());
			// The current image's parent is normalized the same way as the stored paths before it
			// is compared with the folder.
			if (ppath.equals(JigDesktop.cleanPath(JigDesktop.toPathName(cur.getParent())))) list.add(cur.getName());
			File[] flist = pdir.listFiles();
			// listFiles returns null when the folder is missing, and then nothing is deleted.
			if (flist != null) {
				len = flist.length;
				for (int i = 0; i < len; i++) {
					if (list.indexOf(flist[i].getName()) < 0) flist[i].delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Clears the thumbnail and focus text, and enables Apply because the removal reaches the
		// environment only when applied.
		setLabelIcon(-1);
		bApply.setEnabled(true);
		table.clearSelection();
		table.revalidate();
		table.repaint();
	}

	/**
	 * Sorts with specified column.
	 * @param hRenderer header renderer
	 */
	public void sortWithColumn(FinishHeaderRenderer hRenderer) {
		FinishTableModel model = (FinishTableModel)table.getModel();
		model.sortData(hRenderer, table.getColumnModel());
		// After the model reorders its items, the flags each item carries rebuild the selection at
		// the new positions.
		setSelectionToTable();
		table.revalidate();
		table.repaint();

		activeButton = hRenderer;
	}

	/**
	 * Resets row view position.
	 */
	public void resetRowPosition() {
		Rectangle cr = table.getCellRect(table.getSelectedRow(), 0, false);
		JViewport vp = ssp.getViewport();
		Rectangle vr = vp.getViewRect();

		// Three cases: a view shorter than three rows centers the selected row; if the row above
		// it is hidden above the view, the view moves so that row shows at the top; if the row
		// below is hidden below, the view moves so it shows at the bottom, capped at the table
		// height. E.g. row height 16 at y 160 in a view at 0 of height 100 gives a new position of
		// 92.
		if (vr.height < cr.height * 3) {
			vp.setViewPosition(new Point(0, cr.y - (vr.height - cr.height) / 2));
		} else if (cr.y - cr.height < vr.y) {
			vp.setViewPosition(new Point(0, Math.max(0, cr.y - cr.height)));
		} else if (cr.y + cr.height * 2 > vr.y + vr.height) {
			Rectangle tr = table.getBounds();
			vp.setViewPosition(new Point(0, Math.min(tr.height, cr.y + cr.height * 2) - vr.height));
		}
	}

	/**
	 * Sets the table selections to <code>FinishData</code>.
	 */
	public void setSelectionFromTable() {
		ListSelectionModel model = table.getSelectionModel();
		int anchor = model.getAnchorSelectionIndex();
		int size = table.getRowCount();
		for (int i = 0; i < size; i++) {
			FinishData data = table.getData(i);
			data.setSelection(model.isSelectedIndex(i));
			// Exactly one row, the anchor, gets the anchor flag; all others lose it.
			data.setAnchorSelection(i == anchor);
		}
	}

	/**
	 * Sets <code>FinishData</code> to table selections.
	 */
	public void setSelectionToTable() {
		ListSelectionModel model = table.getSelectionModel();
		// The listener is removed so the steps below do not call setSelectionFromTable, which
		// would overwrite the flags of rows not yet added with false.
		model.removeListSelectionListener(listSelectionListener);
		model.clearSelection();
		int anchor = -1;
		int size = table.getRowCount();
		for (int i = 0; i < size; i++) {
			FinishData data = table.getData(i);
			if (data.isSelection()) model.addSelectionInterval(i, i);
			if (data.isAnchorSelection()) anchor = i;
		}
		// When several items are flagged as anchor, the last one wins.
		if (anchor >= 0) model.setAnchorSelectionIndex(anchor);

		model.addListSelectionListener(listSelectionListener);
	}

	/**
	 * Sets icon to the icon label.
	 * @param row row number
	 */
	public void setLabelIcon(int row) {
		FinishData data = table.getData(row);
		if (data == null) {
			iconLabel.setIcon(null);
			setFocusText(-1, -1);
		} else {
			// With data present, only the icon changes; the focus text is left as it was.
			iconLabel.setIcon(data.getIcon());
		}
	}

	/**
	 * Sets the text of the focused cell to text field.
	 * @param row row number
	 * @param col column number
	 */
	public void setFocusText(int row, int col) {
		String text = null;
		if (row >= 0) {
			// The view column is mapped to a model index; a FinishData cell shows its name and any
			// other value is cast to String.
			int mcol = table.getColumnModel().getColumn(col).getModelIndex();
			Object value = table.getModel().getValueAt(row, mcol);
			if (value instanceof FinishData) {
				text = ((FinishData)value).getName();
			} else {
				text = (String)value;
			}
		}
		focusText.setText(text);
	}

	/**
	 * Applies to environment.
	 */
	protected void setEnvironment() {
		((FinishTableModel)table.getModel()).apply();
		repaint();
	}

	/**
	 * Closes operation.
	 * @param setEnvironment true if sets environment
	 */
	void closeOperation(boolean setEnvironment) {
		// OK applies the model changes before hiding; Cancel only hides, so changes already
		// applied with Apply stay.
		if (setEnvironment) setEnvironment();
		dialog.setVisible(false);
	}

}
