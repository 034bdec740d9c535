/*
 * Holds a FinishTable's saved view state: sort column and direction, each column's model index and
 * widths, the visible bounds and the selected row. The constructor keeps the given arrays and
 * Rectangle without copying, and leaves the sort fields at 0 and false.
 */
package rabbit.jig;

import java.awt.Rectangle;

/** FinishTableのプロパティ情報を保持するクラスです。<br>
 * ソート状態、各カラムの状態、表示範囲、選択行などを保管します。<br><br>
 * <div align=right>
 * FinishData<BR>FinishTableModel<BR>FinishTable
 * </div>
 * */
public class FinishProperties
{
	int sortColumn;
	boolean isDescended;
	int [] modelIndexes, minWidth, preferredWidth;
	Rectangle bounds;
	int selectedRow;


	/** 空のプロパティデータを新しく作成します。<br><br>
	 * */
	public FinishProperties() {}

	public FinishProperties(int [] modelIndexes, int [] minWidth, int [] preferredWidth,
		Rectangle bounds, int selectedRow)
	{
		this.modelIndexes = modelIndexes;
		this.minWidth = minWidth;
		this.preferredWidth = preferredWidth;
		this.bounds = bounds;
		this.selectedRow = selectedRow;
	}
}
