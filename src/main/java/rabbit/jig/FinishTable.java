/*
 * Shows the finish records as a table, with one header renderer and one cell renderer per column,
 * then sizes the columns from their content. The constructor gives each view column the model
 * index saved in the properties, installs the renderers and calls setWidth. setWidth measures
 * header and cell text and writes minimum and preferred widths back into those same properties.
 * Focus row and column are plain fields read and written by callers, and only the player column
 * accepts edits.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicBorders;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rabbit.util.RabbitConstants;
import rabbit.util.ResourceGettor;

/**
 * 完成記録を表すテーブルです.
 *
 * <p>この記録テーブルでは以下のカラムをサポートしています。<br>
 * <ul>
 * <li>{@link #COL_NAME} 完成名(ファイル名)が設定されます.</li>
 * <li>{@link #COL_SIZE} サイズ(幅x高さ)が設定されます.</li>
 * <li>{@link #COL_PIECES} ピース数が設定されます.</li>
 * <li>{@link #COL_PLAYER} プレイヤー名が設定されます.</li>
 * <li>{@link #COL_TIME} プレイ時間が設定されます.</li>
 * <li>{@link #COL_DATE} 完成日・時が設定されます.</li>
 * <li>{@link #COL_PATH} ピース・ファイルの親パスが設定されます.</li>
 * </ul>
 * <p>FinishTableのプロパティや入っているデータは、このクラスを使ってアクセスできます.</p>
 */
public class FinishTable extends JTable
{
	/**
	 * Model indexes of the seven columns; COL_COUNT is their number, and FinishSort and the model
	 * use these values to pick a column.
	 */
	public static final int COL_NAME = 0;
	public static final int COL_SIZE = 1;
	public static final int COL_PIECES = 2;
	public static final int COL_PLAYER = 3;
	public static final int COL_TIME = 4;
	public static final int COL_DATE = 5;
	public static final int COL_PATH = 6;
	public static final int COL_COUNT = 7;

	/**
	 * -1 means no cell has focus yet.
	 */
	protected int focusRow = -1;
	protected int focusColumn = -1;

	public FinishTable(FinishTableModel model) throws IOException
	{
		super(model);

		// Rows are a fixed 32 pixels, and with automatic resizing off each column keeps the width
		// that setWidth gives it.
		setRowHeight(32);
		setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		// 昇順・降順アイコンの取得
		ImageIcon ascend = null, descend = null;
		// A missing image leaves the icon null.
		URL url = ResourceGettor.getResource("images/ascend.png", this);
		if (url != null)
			ascend = new ImageIcon(url);

		url = ResourceGettor.getResource("images/descend.png", this);
		if (url != null)
			descend = new ImageIcon(url);

		TableColumnModel columnModel = getColumnModel();
		columnModel.setColumnMargin(0);
		int cnt = columnModel.getColumnCount();
		FinishProperties prop = model.getProperties();
		int[] modelIndexes = prop.modelIndexes;
		JTableHeader header = getTableHeader();
		// View position i takes model index modelIndexes[i], so the column order stored in the
		// properties comes back; for example, {0,6,...} shows the path column second.
		for (int i = 0; i < cnt; i++)
		{
			TableColumn column = columnModel.getColumn(i);
			int mi = modelIndexes[i];
			column.setModelIndex(mi);
			String text = (String)column.getHeaderValue();
			FinishHeaderRenderer hRenderer =
				new FinishHeaderRenderer(this, text, ascend, descend, mi);
			Insets bins = hRenderer.getBorder().getBorderInsets(hRenderer);
			// A header border taller than 10 pixels in total is replaced by an etched border on
			// the old JDK or by a button border otherwise.
			if (bins.top + bins.bottom > 10)
			{
				if (RabbitConstants.isOldJDK() == true)
					hRenderer.setBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.white,
														Color.darkGray));
				else
					hRenderer.setBorder(BasicBorders.getButtonBorder());
			}
			hRenderer.setMargin(new Insets(0, 4, 0, 4));
			column.setHeaderRenderer(hRenderer);
			// Every renderer listens to the whole header, so each one receives clicks and moves
			// over all the columns.
			header.addMouseListener(hRenderer);
			header.addMouseMotionListener(hRenderer);
			column.setCellRenderer(new FinishCellRenderer(this, mi));
		}
		setWidth();
	}

	/**
	 * Each view column's minimum width is the larger of what its header needs and its widest
	 * measured cell. Preferred widths are derived only when the properties have none yet, so
	 * widths already stored there survive. Both arrays are indexed by view position.
	 */
	public void setWidth()
	{
		FinishTableModel model = (FinishTableModel)getModel();
		FinishProperties prop = model.getProperties();
		FontMetrics fm = null;
		Graphics g = null;

		TableColumnModel columnModel = getColumnModel();
		int cnt = columnModel.getColumnCount();
		int[] hwidth = new int[cnt];

		for (int i = 0; i < cnt; i++)
		{
			TableColumn column = columnModel.getColumn(i);
			int mi = column.getModelIndex();
			FinishHeaderRenderer hRenderer =
				(FinishHeaderRenderer)column.getHeaderRenderer();
			if (fm == null)
			{
				// Font metrics and graphics come from the first header renderer and are reused for
				// every header.
				fm = hRenderer.getFontMetrics(hRenderer.getFont());
				g = hRenderer.getGraphics();
			}
			String text = (String)column.getHeaderValue();
			Rectangle2D r2 = fm.getStringBounds(text, g);
			// Adding 0.5 before the cast rounds the text width to the nearest pixel, so 39.6
			// becomes 40.
			int sw = (int)(0.5 + r2.getWidth());
			int gap = 4;
			RabbitConstants.isAfterJDK("1.4");
			Insets hins = hRenderer.getInsets();
			Insets mins = hRenderer.getMargin();
			int kw = hRenderer.getAscendedIcon().getImage().getWidth(null);
			// A header needs the sort icon width, a 4-pixel gap, the text width, the insets and
			// the margins; icon 16, text 40, insets 2+2 and margins 4+4 give 16+4+40+4+8 = 72.
			hwidth[i] = kw + gap + sw + hins.left + hins.right + mins.left + mins.right;
		}
		// Clearing fm makes the cell pass fetch metrics from a cell label instead of using the
		// header font.
		fm = null;
		if (g != null)
			g.dispose();

		int rcnt = getRowCount();
		for (int row = 0; row < rcnt; row++)
		{
			for (int i = 0; i < cnt; i ++)
			{
				TableColumn column = columnModel.getColumn(i);
				int mi = column.getModelIndex();
				// Path, name and player cells are not measured, so those columns keep their
				// header-based minimum.
				if (mi == COL_PATH || mi == COL_NAME || mi == COL_PLAYER)
					continue;

				FinishCellRenderer renderer = (FinishCellRenderer)column.getCellRenderer();
				Object value = model.getValueAt(row, mi);
				// Each cell is rendered to a panel, and its width is the panel insets plus, for
				// each label, the text width, the icon width, the label insets and the layout
				// insets.
				JPanel panel =
					(JPanel)renderer.getTableCellRendererComponent(this, value, false, false,
																	row, i);
				GridBagLayout gb = (GridBagLayout)panel.getLayout();
				Insets pins = panel.getInsets();
				int w = pins.left + pins.right;
				Component[] comps = panel.getComponents();
				for (int j = 0, len = comps.length; j < len; j++)
				{
					JLabel label = (JLabel)comps[j];
					GridBagConstraints gbc = gb.getConstraints(label);
					Insets lins = gbc.insets;
					Insets cins = label.getInsets();
					String text = label.getText();
					ImageIcon icon = (ImageIcon)label.getIcon();
					int tw = 0, iw = 0;
					if (text != null)
					{
						if (fm == null)
						{
							fm = label.getFontMetrics(label.getFont());
							g = label.getGraphics();
						}
						Rectangle2D r2 = fm.getStringBounds(text, g);
						tw = (int)(0.5 + r2.getWidth());
					}
					if (icon != null)
					{
						// An icon counts as FinishData.ICON_WIDTH, whatever the size of its image.
						iw = FinishData.ICON_WIDTH;
					}
					w += tw + iw + cins.left + cins.right + lins.left + lins.right;
				}
				hwidth[i] = Math.max(hwidth[i], w);
			}
		}
		if (g != null)
		{
			g.dispose();
			g = null;
		}

		prop.minWidth = hwidth;
		// This runs only when no preferred widths are stored yet; later calls keep the stored
		// ones.
		if (prop.preferredWidth == null)
		{
			int[] minWidth = prop.minWidth;
			// Preferred widths start as a copy of the minimums, so the change to the path column
			// below leaves minWidth untouched.
			prop.preferredWidth = minWidth.clone();
			int allw = 0;
			for (int i = 0, len = minWidth.length; i < len; i++)
				allw += minWidth[i];

			Dimension sysd = Toolkit.getDefaultToolkit().getScreenSize();
			// The path column, at its view position, takes what remains of the screen width.
			// Example: screen 1280, total minimum 600, path minimum 100 gives 1280 - 600 + 100 - 4
			// = 776.
			int pv = convertColumnIndexToView(COL_PATH);
			int pw = -4 + sysd.width - allw + minWidth[pv];
			prop.preferredWidth[pv] = pw;
		}

		int preferredWidth[] = prop.preferredWidth;
		int minWidth[] = prop.minWidth;
		// Both arrays are applied by view position, the same way they were measured.
		for (int i = 0; i < cnt; i++)
		{
			TableColumn column = columnModel.getColumn(i);
			int mi = column.getModelIndex();
			column.setPreferredWidth(preferredWidth[i]);
			column.setMinWidth(minWidth[i]);
		}
	}

	/**
	 * 行を指定して完成記録データを取得します.
	 *
	 * @param row テーブルの行
	 * @return 完成記録データ
	 */
	public FinishData getData(int row)
	{
		return ((FinishTableModel)getModel()).getData(row);
	}

	/**
	 * 行を指定して完成記録データを削除します.
	 *
	 * @param row テーブルの行
	 */
	public void removeData(int row)
	{
		((FinishTableModel)getModel()).removeData(row);
	}

	/**
	 * 現在フォーカスのある行を取得します.
	 *
	 * @return フォーカスのある行
	 */
	public int getFocusRow()
	{
		return focusRow;
	}

	/**
	 * 現在フォーカスのある列を取得します.
	 *
	 * @return フォーカスのある列
	 */
	public int getFocusColumn()
	{
		return focusColumn;
	}

	/**
	 * フォーカスのある行を設定します.
	 *
	 * @param row フォーカス行
	 */
	public void setFocusRow(int row)
	{
		focusRow = row;
	}

	void setMovedFocus(int row, int col)
	{
		if (row != focusRow || col != focusColumn)
		{
			this.focusRow = row;
			this.focusColumn = col;
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		// col arrives as a view index and is mapped to its model index, so the player column stays
		// editable wherever it has been moved.
		col = getColumnModel().getColumn(col).getModelIndex();
		switch (col)
		{
		case COL_PLAYER:
			return true;
		default:
		}
		return false;
	}
}
