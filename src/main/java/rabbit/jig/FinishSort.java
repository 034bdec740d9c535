/*
 * Sorts the working list of finish records in place for the record table. sort passes the vector
 * to Sort.sort with this object, whose compare and swap take the vector and two indexes into it.
 * compare ranks two records by the chosen column and falls back through the other columns in a
 * fixed order until one of them differs. compareTo holds the rule for each column and applies the
 * direction flag.
 */
package rabbit.jig;

import java.util.Vector;

import rabbit.util.Sort;
import rabbit.util.SortCompare;

public class FinishSort implements SortCompare
{
	private Vector vData;
	private int col;
	private boolean isDescended;

	public FinishSort(Vector vData, int col, boolean isDescended)
		throws NoSuchFieldException
	{
		if (col < 0 || col > FinishTable.COL_COUNT)
			throw new NoSuchFieldException("Illegal column value found!(" + col + ")");

		this.vData = vData;
		this.col = col;
		this.isDescended = isDescended;
	}

	public void sort()
	{
		Sort.sort(vData, vData.size(), this);
	}

	public int compare(Object data, int prev, int next)
	{
		// The chosen column comes first, then pieces, time, size, player, date, name and path
		// break ties; when the chosen column is also in this list, its second check just repeats a
		// zero result.
		int[] cols =
		{
			col,
			FinishTable.COL_PIECES,
			FinishTable.COL_TIME,
			FinishTable.COL_SIZE,
			FinishTable.COL_PLAYER,
			FinishTable.COL_DATE,
			FinishTable.COL_NAME,
			FinishTable.COL_PATH
		};
		int cmp = 0;
		for (int i = 0, len = cols.length; i < len; i++)
		{
			// The loop stops at the first nonzero result; if every key ties, the result is 0.
			if ((cmp = compareTo(data, prev, next, cols[i])) != 0)
				break;
		}
		return cmp;
	}

	public int compareTo(Object data, int prev, int next, int col)
	{
		int cmp = 0;
		Vector vData = (Vector)data;
		FinishData pdata = (FinishData)vData.get(prev);
		FinishData ndata = (FinishData)vData.get(next);
		switch (col)
		{
		case FinishTable.COL_NAME:
			// 表示順の比較は名前の昇順/降順
			String pval = pdata.getName();
			String nval = ndata.getName();
			// The case-insensitive order decides first, and the exact order only separates names
			// that differ in case alone, such as "ABC" and "abc".
			if ((cmp = pval.compareToIgnoreCase(nval)) == 0)
				cmp = pval.compareTo(nval);
			break;
		// The size key is the area, negated so larger goes first: 40x30 (1200) against 50x20
		// (1000) gives -(200) = -200, so the 40x30 record ranks first.
		case FinishTable.COL_SIZE:
			// 表示順の比較はサイズの大きい方を上位にする(降順)
			cmp = -(pdata.getWidth() * pdata.getHeight() -
					ndata.getWidth() * ndata.getHeight());
			break;
		case FinishTable.COL_PIECES:
			// 表示順の比較はピース数の多い方を上位にする(降順)
			cmp = -(pdata.getPiecesCount() - ndata.getPiecesCount());
			break;
		case FinishTable.COL_PLAYER:
			// 表示順の比較はプレイヤー名の昇順/降順
			String pval2 = pdata.getPlayerName();
			String nval2 = ndata.getPlayerName();
			if ((cmp = pval2.compareToIgnoreCase(nval2)) == 0)
				cmp = pval2.compareTo(nval2);
			break;
		case FinishTable.COL_TIME:
			// 表示順の比較は消費時間の昇順/降順
			cmp = pdata.getTimeFormat().compareTo(ndata.getTimeFormat());
			break;
		case FinishTable.COL_DATE:
			// 表示順の比較は完了日の昇順(古い順)/降順(新しい順)
			long lcmp = pdata.getDate().getTime() - ndata.getDate().getTime();
			// The millisecond difference is reduced to its sign, because casting a long difference
			// straight to int could overflow and flip the order.
			cmp = (lcmp < 0) ? -1 : (lcmp > 0) ? 1 : 0;
			break;
		case FinishTable.COL_PATH:
			// 表示順の比較は親フル・パスの昇順/降順
			String pval3 = pdata.getParent();
			String nval3 = ndata.getParent();
			if ((cmp = pval3.compareToIgnoreCase(nval3)) == 0)
				cmp = pval3.compareTo(nval3);
			break;
		}
		// The flag flips every key, tie-breakers included, so a descending sort also reverses the
		// fallback order.
		return (isDescended == true) ? -cmp : cmp;
	}

	public void swap(Object data, int prev, int next)
	{
		Vector vData = (Vector)data;
		// set returns the element it replaced, so the old value at next lands at prev in one
		// statement.
		vData.set(prev, vData.set(next, vData.get(prev)));
	}
}
