/*
 * Draws each cell of a FinishTable as one shared JPanel that holds this label, plus an icon label
 * in column 0. getTableCellRendererComponent sets the text and picks the colors from selection,
 * focus, modified state and editability. It also records the cell, which the panel's paint reads
 * to draw a focus frame. The frame is drawn when the cell has focus, or when the table itself
 * lacks focus and this is the table's stored focus cell.
 */
package rabbit.jig;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import rabbit.util.SetLayout;

/* ファイナリングVIEWで使用する、カラムを描写するクラスです。<br>
 * フォーカスの枠線、カラムの色替えなどの処理を行います。<br><br>
 * */
public class FinishCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Built only for column 0; FinishData values must reach only that renderer, since other
	 * columns leave it null.
	 */
	private JLabel ilabel;
	private JPanel panel;
	/**
	 * The cell last handed out. The panel's paint reads them, so they must be set before the panel
	 * is returned.
	 */
	protected int frow, fcol;
	protected boolean hasFocus;
	FinishTable fTable;

	/**
	 * Static, so every renderer shares one palette; each constructor reassigns it through
	 * setColors.
	 */
	protected static Color focusLine,
	focusForeground,
	focusBackground,
	focusModifierForeground,
	focusModifierBackground,

	selectedForeground,
	selectedBackground,
	selectedModifierForeground,
	selectedModifierBackground,

	modifierForeground,
	modifierBackground,

	uneditableForeground,
	uneditableBackground,

	editableForeground,
	editableBackground;

	public FinishCellRenderer(FinishTable table, int col)
	{
		fTable = table;
		setColors();

		panel = new JPanel()
		{
			public void paint(Graphics g)
			{
				super.paint(g);

				// When the table has lost focus, the frame still marks the remembered focus cell.
				if(hasFocus || (!fTable.hasFocus() && frow == fTable.getFocusRow() && fcol == fTable.getFocusColumn()))
				{
					Dimension d = getSize();
					g.setColor(focusLine);
					g.drawRect(0, 0, d.width - 1, d.height - 1);
				}
			}
		};
		panel.setLayout(new GridBagLayout());

		// The renderer label is the text part of the panel.
		SetLayout.constraint(panel, this,
			1, 0, 1, 1, 1d, 1d,
			GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST,
			0, 4, 0, 4, 0, 0);

		if(col == 0)
		{
			ilabel = new JLabel();
			ilabel.setHorizontalAlignment(JLabel.CENTER);

			Insets ins = ilabel.getInsets();
			// Fixed square of ICON_WIDTH plus the label's insets, used as both preferred and
			// minimum size; with zero insets that is 48 by 48.
			Dimension d = new Dimension(FinishData.ICON_WIDTH + ins.left + ins.right,
				FinishData.ICON_WIDTH + ins.top + ins.bottom);
			ilabel.setPreferredSize(d);
			ilabel.setMinimumSize(d);

			SetLayout.constraint(panel, ilabel,
				0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NONE, GridBagConstraints.CENTER,
				0, 4, 0, 0, 0, 0);
		}

		// Only CENTER, LEFT and RIGHT are copied; any other value keeps the default alignment.
		switch(((FinishTableModel)table.getModel()).getHorizontalAlignment(col))
		{
			case CENTER : setHorizontalAlignment(CENTER); break;
			case LEFT : setHorizontalAlignment(LEFT); break;
			case RIGHT : setHorizontalAlignment(RIGHT); break;
		}
	}

	void setColors()
	{
		focusLine = Color.yellow;
		focusForeground = new Color(0xf0f0ff);
		focusBackground = new Color(0x6050ff);
		focusModifierForeground = Color.white;
		focusModifierBackground = new Color(0x20a020);

		selectedForeground = new Color(0xd0d0e0);
		selectedBackground = new Color(0x504080);
		selectedModifierForeground = Color.white;
		selectedModifierBackground = new Color(0x208020);

		modifierForeground = Color.black;
		modifierBackground = new Color(0xc8c0ff);

		uneditableForeground = Color.darkGray;
		uneditableBackground = new Color(0xc0c0d8);

		editableForeground = new Color(0x080810);
		editableBackground = new Color(0xe0e0ff);
	}

	public Component getTableCellRendererComponent(JTable table, Object value,
		boolean isSelected, boolean hasFocus, int row, int col)
	{
		// Any value that is not FinishData is cast to String; other types throw
		// ClassCastException.
		if(value instanceof FinishData)
		{
			FinishData data = (FinishData)value;
			ilabel.setIcon(data.getIcon());
			setText(data.getName());
		}
		else
			setText((String)value);

		FinishTable fTable = (FinishTable)table;
		FinishTableModel model = (FinishTableModel)table.getModel();
		// isModified takes the model column, which can differ from the view column once columns
		// are reordered.
		int mcol = table.getColumnModel().getColumn(col).getModelIndex();

		if(isSelected == true)
		{
			if(hasFocus == true)
			{
				// Passes the focused view cell to the table, which the panel's frame test reads
				// back through getFocusRow and getFocusColumn.
				fTable.setMovedFocus(row, col);

				if(model.isModified(row, mcol))
				{
					panel.setForeground(focusModifierForeground);
					panel.setBackground(focusModifierBackground);
				}
				else
				{
					panel.setForeground(focusForeground);
					panel.setBackground(focusBackground);
				}
			}
			else
			{
				if(model.isModified(row, mcol))
				{
					panel.setForeground(selectedModifierForeground);
					panel.setBackground(selectedModifierBackground);
				}
				else
				{
					panel.setForeground(selectedForeground);
					panel.setBackground(selectedBackground);
				}
			}
		}
		else
		{
			// A modified cell takes its colors before editability is checked.
			if(model.isModified(row, mcol))
			{
				panel.setForeground(modifierForeground);
				panel.setBackground(modifierBackground);
			}
			else if(fTable.isCellEditable(row, col) == false)
			{
				panel.setForeground(uneditableForeground);
				panel.setBackground(uneditableBackground);
			}
			else
			{
				panel.setForeground(editableForeground);
				panel.setBackground(editableBackground);
			}

		}

		// Stored last, for the panel's paint.
		this.hasFocus = hasFocus;
		frow = row; fcol = col;
		return panel;
	}
}
