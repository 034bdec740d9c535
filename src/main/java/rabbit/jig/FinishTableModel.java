/*
 * Keeps two lists of finish records for the table: vData holds the committed records, and vDataNew
 * holds clones that the table shows, sorts, edits and deletes from. hData maps each working clone
 * to its committed counterpart, so isModified can compare player names. apply commits the working
 * list by rebuilding vData from fresh clones, and getDatas hands out a copy of the committed list.
 * Edits and removals stay out of vData until apply runs.
 */
package rabbit.jig;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import rabbit.util.MessageDialog;
import rabbit.util.RabbitFormats;

/**
 * 完成記録データとの連携を行う完成記録用のTableModelです.
 *
 * <p>すべての完成記録はこのクラスを通してTableModel上で管理されます。
 * <code>JTable</code>の全メソッドがサポートされ、それらはすべてJTableから呼び出されます。</p>
 */
public class FinishTableModel extends AbstractTableModel
{
	private Vector vData; // 完成記録のベクタ
	private Vector vDataNew; // 完成記録ユーザデータのベクタ
	private Hashtable hData; // key=vDataNew, data=vData
	private FinishProperties prop; // 完成記録のすべてのプロパティ

	/**
	 * コンストラクタです.
	 *
	 * <p>TableModelは、カラムのプロパティをあらわすpropとデータをあらわす
	 * vDataによって構成されます。ここで指定したVectorのデータが、<code>JTable</code>で表示可能な
	 * データです。このVectorに格納できるデータは、{@link FinishData}のインスタンスのみです.</p>
	 *
	 * @param prop 完成記録の全プロパティ
	 * @param vData 完成記録のベクタ
	 */
	public FinishTableModel(FinishProperties prop, Vector vData)
	{
		this.prop = prop;

		// Each record is cloned, so table edits touch only the clones; the originals stay in a
		// shallow copy of the caller's vector.
		Vector vDataNew = new Vector();
		Hashtable hData = new Hashtable();
		int size = vData.size();
		for (int i = 0; i < size; i++)
		{
			FinishData data = (FinishData)vData.get(i);
			FinishData ndata = (FinishData)data.clone();
			vDataNew.add(ndata);
			hData.put(ndata, data);
		}
		this.vData = (Vector)vData.clone();
		this.vDataNew = vDataNew;
		this.hData = hData;
	}

	/**
	 * 全プロパティを取得します.
	 *
	 * @return 全プロパティ
	 */
	public FinishProperties getProperties()
	{
		return prop;
	}

	/**
	 * 行を指定して完成記録データを取得します.
	 *
	 * @param row 行
	 * @return 完成記録データ
	 */
	public FinishData getData(int row)
	{
		if (row < 0 || row >= vDataNew.size())
			return null;

		return (FinishData)vDataNew.get(row);
	}

	/**
	 * 行を指定して完成記録データを削除します.
	 *
	 * @param row 行
	 */
	public void removeData(int row)
	{
		if (row < 0 || row >= vDataNew.size())
			return;

		vDataNew.remove(row);
		// The row leaves only the working list; vData and hData keep the record until apply
		// rebuilds them.
		fireTableRowsDeleted(row, row);
	}

	public int getColumnCount()
	{
		return FinishTable.COL_COUNT;
	}

	public String getColumnName(int col)
	{
		// The name is looked up through prop.modelIndexes[col], the same array the table uses to
		// give model indexes to its view columns.
		return JigLocale.finishColumnNames[prop.modelIndexes[col]];
	}

	public Class getColumnClass(int col)
	{
		// getHorizontalAlignment right-aligns the columns reported here as Number: size, pieces
		// and time.
		switch (col)
		{
		case FinishTable.COL_SIZE:
		case FinishTable.COL_PIECES:
		case FinishTable.COL_TIME:
			return Number.class;
		default:
		}
		return String.class;
	}

	public int getHorizontalAlignment(int col)
	{
		Class colClass = getColumnClass(col);
		if (colClass == Number.class)
			return SwingConstants.RIGHT;

		return SwingConstants.LEFT;
	}

	/**
	 * ヘッダ・レンダラーに対応するカラムで完成記録データをソートします.
	 *
	 * <p>ソートしたカラムと昇順/降順はプロパティに記録されます。</p>
	 */
	public void sortData(FinishHeaderRenderer renderer, TableColumnModel columnModel)
	{
		try
		{
			int cnt = columnModel.getColumnCount();
			for (int i = 0; i < cnt; i++)
			{
				TableColumn column = columnModel.getColumn(i);
				// The renderer is matched by identity, so only the clicked header drives the sort;
				// the working list is reordered in place, and the column and direction are saved
				// to the properties.
				if (renderer == column.getHeaderRenderer())
				{
					int mi = column.getModelIndex();
					boolean descended = renderer.isDescended();
					FinishSort fsort = new FinishSort(vDataNew, mi, descended);
					fsort.sort();
					prop.sortColumn = mi;
					prop.isDescended = descended;
					return;
				}
			}
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
			MessageDialog.errorMessage(e);
		}
	}

	/**
	 * 編集中のデータを完成記録のデータに反映します.
	 */
	public void apply()
	{
		Vector vDataNew = this.vDataNew;
		Vector vData = this.vData;
		Hashtable hData = this.hData;

		// Clearing and refilling keeps the same vector and table objects, and each commit stores
		// new clones, so later edits to working rows don't reach committed ones.
		vData.clear();
		hData.clear();

		int size = vDataNew.size();
		for (int i = 0; i < size; i++)
		{
			FinishData ndata = (FinishData)vDataNew.get(i);
			FinishData data = (FinishData)ndata.clone();
			vData.add(data);
			hData.put(ndata, data);
		}
	}

	/**
	 * TableModelのデータを取得します.
	 *
	 * @return データ
	 */
	public Vector getDatas()
	{
		return (Vector)vData.clone();
	}

	public boolean isModified(int row, int col)
	{
		switch (col)
		{
		// Only player names can change, so only that column can report a change; working "Bob"
		// against committed "bob" counts as modified because equals is case-sensitive.
		case FinishTable.COL_PLAYER:
			FinishData ndata = (FinishData)vDataNew.get(row);
			FinishData data = (FinishData)hData.get(ndata);
			return !ndata.getPlayerName().equals(data.getPlayerName());
		default:
		}
		return false;
	}

	///////////////////////////////////////
	// JTableからのサポート用メソッド群
	//////////////////////////////////////

	public int getRowCount()
	{
		return vDataNew.size();
	}

	public Object getValueAt(int row, int col)
	{
		FinishData data = (FinishData)vDataNew.get(row);
		switch (col)
		{
		case FinishTable.COL_NAME:
			// The name column yields the whole record instead of a string, which leaves its
			// display to the cell renderer.
			return data;
		case FinishTable.COL_SIZE:
			// For example, 640 by 480 gives "640x480".
			return data.getWidth() + "x" + data.getHeight();
		case FinishTable.COL_PIECES:
			return String.valueOf(data.getPiecesCount());
		case FinishTable.COL_PLAYER:
			return data.getPlayerName();
		case FinishTable.COL_TIME:
			return data.getTimeFormat();
		case FinishTable.COL_DATE:
			return RabbitFormats.getDateFormat(data.getDate());
		case FinishTable.COL_PATH:
			return data.getParent();
		}
		return null;
	}

	public void setValueAt(Object value, int row, int col)
	{
		FinishData data = (FinishData)vDataNew.get(row);
		switch (col)
		{
		// Only the player column is written, matching isCellEditable; any other column ignores the
		// value.
		case FinishTable.COL_PLAYER:
			data.setPlayerName((String)value);
			break;
		}
	}
}
